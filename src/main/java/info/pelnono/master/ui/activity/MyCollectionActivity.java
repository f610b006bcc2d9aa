/*
 * Shows the user's collected house cases in a paged list, and lets them open an active case or
 * cancel a collection. asynLoadData asks for the first page with code 1015, and the scroll
 * listener's loadMore asks for the next page with code 1025. Cancelling sends a delete with code
 * 1013. doSuccess and doError pick their branch from that code. lastTime is a paging cursor shared
 * by the first-page and next-page replies, and an event-bus Boolean of false reloads everything
 * from the first page.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.MyCollectionAdapter;
import info.pelnono.master.bean.MyCollectionBean;
import info.pelnono.master.bean.ResultsMyCollectionBean;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.utils.LoadMoreListencer;
import info.pelnono.master.utils.net.NetHelper;
import info.pelnono.master.widget.MultiStateView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyCollectionActivity extends NetWorkBaseActivity {
    ListView lv_my_collection;
    MyCollectionAdapter adapter;
    List<ResultsMyCollectionBean> listData = new ArrayList<>();
    LoadMoreListencer listencer;
    /**
     * Paging cursor: the collect time of the last loaded item. It stays null until a first page
     * with at least one result has been parsed.
     */
    Long lastTime;
    SwingBottomInAnimationAdapter swingBottomInAnimationAdapter;
    View view;

    @Override
    public void initObject(Bundle savedInstanceState) {
        // The listener calls loadMore for the next page, and the reply comes back through
        // doSuccess or doError under code 1025.
        listencer = new LoadMoreListencer(app) {
            @Override
            public void loadMore() {
                // Builds netHelper on demand, with this activity as the callback target, so the
                // reply reaches this class's doSuccess and doError.
                if (netHelper == null)
                    netHelper = new NetHelper(app, MyCollectionActivity.this);
                // Asks for items after the cursor. For example, if the last shown item has collect
                // time 500, the path ends in lastTime=500.
                netHelper.getRequestPutHeader("/collection/houseCase?lastTime=" + lastTime, 1025);
            }
        };

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public int getLayout() {
        return R.layout.activity_my_collection;
    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        // Code 1015 marks a first-page load, whose reply replaces the whole list and resets the
        // cursor.
        netHelper.getRequestPutHeader("/collection/houseCase", 1015);
    }

    @Override
    public void initView() {
        lv_my_collection = (ListView) findViewById(R.id.lv_my_collection);
        multiStateView = (MultiStateView) findViewById(R.id.multiStateView);
        // The header and footer shift list positions, so the click handler reads items through
        // parent.getAdapter() rather than indexing listData.
        lv_my_collection.addHeaderView(getLayoutInflater().inflate(R.layout.view_head, null));
        lv_my_collection.addFooterView(listencer.getLoadView());
    }

    @Override
    public void initData() {
        setTitle("我的收藏");
        setBack();
        adapter = new MyCollectionAdapter(app, listData, this);
        ListAnimation(lv_my_collection,adapter);
        multiStateView.setEmptyText("您还没有收藏呢!");
        asynLoadData();

    }

    @Override
    public void initListener() {
        super.initListener();
        lv_my_collection.setOnScrollListener(listencer);
        lv_my_collection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Through the wrapping adapter, a tap on the header or footer yields null,
                    // which the check below filters out. Any cast or lookup failure is caught and
                    // only logged.
                    ResultsMyCollectionBean data = (ResultsMyCollectionBean) parent.getAdapter().getItem(position);
                    // Only cases whose status is "ON" open the detail screen. A tap on any other
                    // case does nothing.
                    if (data != null && "ON".equals(data.getHouseCase().getStatus())) {
                        Intent intent = new Intent(app, HouseDetailsActivity.class);
                        intent.putExtra("homeListBean", data.getHouseCase());
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        adapter.setCancelListencer(new MyCollectionAdapter.OnCancelCollectionListencer() {
            @Override
            public void cancle(long id) {
                // The dialog shown here is dismissed in the 1015 branch, after the reload that a
                // successful delete triggers.
                loadDialog.show();
                if (netHelper == null)
                    netHelper = new NetHelper(app, MyCollectionActivity.this);
                netHelper.deleteRequestPutHeader("/houseCase/" + id + "/collection", 1013);
            }
        });
    }

    @Override
    public void doSuccess(int what, String response) {
        switch (what) {
            // 取消收藏成功
            case 1013:
                // After a cancel succeeds, the first page is reloaded instead of removing the row
                // locally, so the list and the paging cursor are reset together.
                asynLoadData();
                break;
            case 1015:
                dismissLoadDialog();
               MyCollectionBean accountBean = null;
                try {
                    accountBean = JSON.parseObject(response, MyCollectionBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (accountBean != null) {
                    // The 1025 branch appends to listData and only notifies the adapter, so it
                    // relies on the adapter holding this same list object.
                    listData = new ArrayList<>();
                    listData.addAll(accountBean.getResults());
                    adapter.resetData(listData);
                    if (accountBean != null && accountBean.getResults().size()>0) {
                        // The cursor moves to the newest page's last item. If three results come
                        // back, it takes the collect time of index 2.
                        lastTime = accountBean.getResults().get(accountBean.getResults().size() - 1).getCollectTime();
                    }
                    listencer.onCompleteLoad(accountBean.isHasMore());
                }
                // State 0 shows the list and state 2 shows the empty text set in initData. If
                // parsing failed, the adapter's old count decides.
                if (adapter.getCount() > 0) {
                    multiStateView.setViewState(0);
                } else {
                    multiStateView.setViewState(2);
                }
                break;
            case 1025:
                MyCollectionBean accountBean1 = JSON.parseObject(response, MyCollectionBean.class);
                // An empty next page leaves lastTime unchanged, so the cursor still points at the
                // last item already shown.
                if (accountBean1.getResults().size() > 0) {
                    lastTime = accountBean1.getResults().get(accountBean1.getResults().size() - 1).getCollectTime();
                }
                listData.addAll(accountBean1.getResults());
                adapter.notifyDataSetChanged();
                listencer.onCompleteLoad(accountBean1.isHasMore());
                break;
        }
    }

    @Override
    public void doError(int what, int code, String message) {
        super.doError(what, code, message);
        switch (what) {
            case 1013:
                UIHelper.showToastShort(app, "取消收藏失败!");
                break;
            case 1015:
                // A failed first-page load switches to state 1, while a failed delete only shows a
                // toast.
                multiStateView.setViewState(1);
                break;
            case 1025:
                // A failed next-page load is handed back to the scroll listener instead of
                // changing the page state.
                listencer.loadError();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(Boolean isCollection) {
        // Only false, meaning a collection was removed elsewhere, reloads with the dialog shown. A
        // true event is ignored.
        if (isCollection == false) {
            loadDialog.show();
            asynLoadData();
        }
    }
}
