/*
 * Lists the user's own discussion topics, with pull-to-refresh and paging by the last topic id.
 * asynLoadData fetches the first page with code 1037, and loadMore fetches the next page with code
 * 1039. doSuccess parses every reply the same way, clears datelist only for 1037, then appends the
 * results and passes hasMore to the load-more listener. Taps on rows, or on items and tags inside
 * the adapter, open the topic detail or a tag search. Any non-empty String event reloads the first
 * page.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.MyDiscussAdapter;
import info.pelnono.master.bean.DiscussListBean;
import info.pelnono.master.bean.ResultDiscussBean;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.LoadMoreListencer;
import info.pelnono.master.utils.net.NetHelper;
import info.pelnono.master.utils.net.NetInterface;
import info.pelnono.master.widget.MultiStateView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyDiscussActivity extends NetWorkBaseActivity {
    ListView lv_topic;
    DiscussListBean discussListBean;
    /**
     * Backing list for the adapter. Index 0 matches list position 1, because an empty header view
     * sits at position 0.
     */
    List<ResultDiscussBean> datelist;
    MyDiscussAdapter adapter;

    LoadMoreListencer listencer;
    @Override
    public void initObject(Bundle savedInstanceState) {
        listencer=new LoadMoreListencer(app) {
            @Override
            public void loadMore() {
                if (netHelper == null)
                    netHelper = new NetHelper(app,(NetInterface) app);
                // The cursor is the id of the last loaded topic, so datelist must be non-empty
                // here. For example, if the last id is 42, the path ends in lastId=42.
                netHelper.getRequestPutHeader("/account/discuss?lastId="+datelist.get(datelist.size()-1).getId(), 1039);
            }
        };
    }

    @Override
    public int getLayout() {
        return R.layout.activity_my_topic;
    }

    @Override
    public void initView() {
        lv_topic= (ListView) findViewById(R.id.lv_topic);
        multiStateView=(MultiStateView)findViewById(R.id.multiStateView);
        swipeRefreshLayout= (SwipeRefreshLayout) findViewById(R.id.refersh);
        // This blank header takes position 0, which is why the row click handler subtracts one
        // from the position.
        lv_topic.addHeaderView(new View(this));
        lv_topic.addFooterView(listencer.getLoadView());

    }

    @Override
    public void initData() {
        datelist=new ArrayList<>();
        setBack();
        setTitle("我的话题");
        multiStateView.setEmptyText("您还没有话题呢,快去发表看看吧!");
        asynLoadData();
        adapter=new MyDiscussAdapter(app,datelist,this);
        lv_topic.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        super.initListener();
        lv_topic.setOnScrollListener(listencer);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                asynLoadData();
            }
        });

        lv_topic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // header and footer views are not list items
                if (position < 1 || position > datelist.size()) {
                    return;
                }
                // With 3 topics, positions 1 to 3 map to datelist indexes 0 to 2. The header (0)
                // and the footer (4) were rejected above.
                Intent i=new Intent(MyDiscussActivity.this,CommunionDetailsActivity.class);
                i.putExtra("id",datelist.get(position-1).getId());
                MyDiscussActivity.this.startActivity(i);
            }
        });
        adapter.setOnClick(new MyDiscussAdapter.OnClickListener() {
            @Override
            public void tagType(String tag) {
                UIHelper.toCommunionSearchDetail(MyDiscussActivity.this,tag);

            }

            @Override
            public void clickItem(int position) {
                try {
                    Intent i=new Intent(MyDiscussActivity.this,CommunionDetailsActivity.class);
                    // clickItem gets an index straight from the adapter with no header offset, so
                    // it indexes datelist directly. A bad index is caught and only logged.
                    i.putExtra("id",datelist.get(position).getId());
                    MyDiscussActivity.this.startActivity(i);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        netHelper.getRequestPutHeader("/account/discuss",1037);
    }

    @Override
    public void doSuccess(int what, String response) {
        super.doSuccess(what, response);
        try{
            // Every reply is parsed as a DiscussListBean whatever its code. A parse failure leaves
            // null, which skips the append step below.
            discussListBean = JSON.parseObject(response, DiscussListBean.class);
        }catch (Exception e){
            discussListBean = null;
            e.printStackTrace();
        }
        switch (what) {
            case 1037:
                // Ends the pull-to-refresh spinner on any first-page reply, whether or not it has
                // results.
                swipeRefreshLayout.setRefreshing(false);
                if (discussListBean!=null && CollectionUtils.isNonempty(discussListBean.getResults())) {
                    multiStateView.setViewState(0);
                } else {
                    multiStateView.setViewState(2);
                }
                // Only a first-page reply clears the list, so a refresh replaces the topics while
                // a 1039 page is appended after them.
                datelist.clear();
                break;
        }
        if (discussListBean!=null) {
            // hasMore is passed to the listener for both codes, so a refresh also resets the
            // load-more state.
            listencer.onCompleteLoad(discussListBean.isHasMore());
            if (CollectionUtils.isNonempty(discussListBean.getResults())) {
                datelist.addAll(discussListBean.getResults());
                // The adapter is reset only when there are new results. An empty refresh clears
                // datelist but leaves the adapter unnotified.
                adapter.resetData(datelist);
            }
        }
    }

    @Override
    public void doError(int what, int code, String message) {
        super.doError(what, code, message);
        switch (what) {
            case 1037:
                UIHelper.showToastShort(app, "加载失败");
                // A failed first load shows a toast and the error state, and stops the refresh
                // spinner.
                multiStateView.setViewState(1);
                swipeRefreshLayout.setRefreshing(false);
                break;
            case 1039:
                // A failed next page is handed back to the listener, and the shown topics are
                // kept.
                listencer.loadError();
                break;

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(String success) {
        // Any non-empty string event triggers a full reload from the first page.
        if (!TextUtils.isEmpty(success)) {
            asynLoadData();
        }
    }
}
