/*
 * Shows one filtered list of the user's orders, with pull-to-refresh, paging and a tap that opens
 * the order's details. The filter code comes in through the arguments set by Initent. It picks the
 * status query used by both the first-page request, answered under 1052, and the cursor-based
 * next-page request, answered under 1065. A first page replaces listdata with a fresh list, while
 * a next page appends to it; pageList remembers which list a page was asked for. The first page is
 * requested again on each resume and whenever the fragment becomes visible to the user.
 */
package info.pelnono.master.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.MyOrderAdapter;
import info.pelnono.master.bean.goods.MyOrderBean2;
import info.pelnono.master.bean.goods.ResultOrderBean;
import info.pelnono.master.ui.activity.MyOrderActivity;
import info.pelnono.master.ui.activity.OrderDetailActivity;
import info.pelnono.master.ui.fragment.base.BaseFragment;
import info.pelnono.master.utils.LoadMoreListencer;
import info.pelnono.master.utils.LogUtil;
import info.pelnono.master.utils.net.NetHelper;
import info.pelnono.master.utils.net.NetInterface;
import info.pelnono.master.widget.MultiStateView;

import java.util.ArrayList;
import java.util.List;

public class MyOrderFragment extends BaseFragment {
    private static final String ORDER_TYPE = "myordertype";
    ListView lv_data;
    MyOrderAdapter adapter;
    int type = 0;//全部0 未付款1 已付款2 已通知3
    MyOrderActivity mActivity;
    /**
     * Backs the adapter. Each first-page response replaces it with a new list object, so no
     * reference to it should be held across a reload.
     */
    List<ResultOrderBean> listdata = new ArrayList<ResultOrderBean>();
    LoadMoreListencer listencer;
    SwipeRefreshLayout refersh;
    /**
     * Set to listdata when a next page is requested; doSuccess compares it to listdata by
     * identity, not by content.
     */
    List<ResultOrderBean> pageList;

    @Override
    public void initObject() {
        mActivity = (MyOrderActivity) getActivity();
        // Fired by the scroll listener when the footer load view is reached. The cursor is the id
        // of the last loaded order, so with type 1 and a last id of 57 the request is
        // /order?status=UNPAID&cursor=57.
        listencer = new LoadMoreListencer(app) {
            @Override
            public void loadMore() {
                // Creates netHelper if it is still null when paging starts.
                if (MyOrderFragment.this.netHelper == null) {
                    MyOrderFragment.this.netHelper = new NetHelper(MyOrderFragment.this.app, (NetInterface) MyOrderFragment.this.app);
                }
                // A type outside 0 to 3 sends no request.
                switch (type) {
                    case 0:
                        MyOrderFragment.this.netHelper.getRequestPutHeader("/order?cursor=" + listdata.get(listdata.size() - 1).getId(), 1065);
                        break;
                    case 1:
                        MyOrderFragment.this.netHelper.getRequestPutHeader("/order?status=UNPAID&cursor=" + listdata.get(listdata.size() - 1).getId(), 1065);
                        break;
                    case 2:
                        MyOrderFragment.this.netHelper.getRequestPutHeader("/order?status=PAID&cursor=" + listdata.get(listdata.size() - 1).getId(), 1065);
                        break;
                    case 3:
                        MyOrderFragment.this.netHelper.getRequestPutHeader("/order?status=NOTIFIED&cursor=" + listdata.get(listdata.size() - 1).getId(), 1065);
                        break;
                }
                // Recorded after the request goes out, so the 1065 reply can check that it still
                // belongs to the current list.
                pageList = listdata;
            }

            @Override
            public void firstItemIsShow(boolean isShow) {
                super.firstItemIsShow(isShow);

            }

            @Override
            public void stopScroll() {
                super.stopScroll();

            }
        };
    }

    /**
     * Stores the filter code in the arguments, where initData reads it back; a fragment built
     * without these arguments has no filter to read.
     */
    public static MyOrderFragment Initent(int type) {
        MyOrderFragment fragment = new MyOrderFragment();
        Bundle args = new Bundle();
        args.putInt(ORDER_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_my_order, null);
        lv_data = (ListView) view.findViewById(R.id.lv_data);
        // An empty header view shifts every row down by one list position, and onItemClick undoes
        // that shift.
        lv_data.addHeaderView(new View(mActivity));
        multiStateView = (MultiStateView) view.findViewById(R.id.multiStateView);
        refersh = (SwipeRefreshLayout) view.findViewById(R.id.refersh);
        // The paging listener's load view sits at the foot of the list.
        lv_data.addFooterView(listencer.getLoadView());
        lv_data.setOverScrollMode(View.OVER_SCROLL_NEVER);
        return view;
    }

    @Override
    public void initData() {
        type = getArguments().getInt(ORDER_TYPE);
        LogUtil.v("type", String.valueOf(type));
        // The adapter starts on the field's initial empty list and is handed each replacement list
        // through resetData.
        adapter = new MyOrderAdapter(mActivity, listdata, type);
        lv_data.setAdapter(adapter);
    }


    @Override
    public void asynLoadData() {
        super.asynLoadData();
        switch (type) {
            case 0:
                netHelper.getRequestPutHeader("/order", 1052);
                break;
            case 1:
                netHelper.getRequestPutHeader("/order?status=UNPAID", 1052);
                break;
            case 2:
                netHelper.getRequestPutHeader("/order?status=PAID", 1052);
                break;
            case 3:
                netHelper.getRequestPutHeader("/order?status=NOTIFIED", 1052);
                break;
        }
    }

    @Override
    public void initListener() {
        lv_data.setOnScrollListener(listencer);
        refersh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                asynLoadData();
            }
        });
        lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(app, OrderDetailActivity.class);
                // Position 0 is the header and size+1 is the footer, so both are ignored; tapping
                // position 3 opens listdata index 2.
                if (position < 1 || position > listdata.size()) {
                    return;
                }
                intent.putExtra("id", listdata.get(position - 1).getId());
                startActivity(intent);
            }
        });
        multiStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the state view shows loading and requests the first page again.
                multiStateView.setViewState(MultiStateView.ViewState.VIEW_STATE_LOADING);
                asynLoadData();
            }
        });
    }

    @Override
    public void doSuccess(int what, String response) {
        super.doSuccess(what, response);
        switch (what) {
            case 1052:
                MyOrderBean2 myOrderBean = JSON.parseObject(response, MyOrderBean2.class);
                // The parsed list becomes a new listdata object, which makes any pageList taken
                // earlier stale, so a late 1065 reply is dropped.
                listdata = myOrderBean.getResult();
                adapter.resetData(listdata);
                refersh.setRefreshing(false);
                // Tells the paging listener whether more pages exist.
                listencer.onCompleteLoad(myOrderBean.isHasMore());
                if (adapter.getCount() <= 0) {
                    multiStateView.setViewState(MultiStateView.ViewState.VIEW_STATE_EMPTY);
                } else {
                    multiStateView.setViewState(MultiStateView.ViewState.VIEW_STATE_CONTENT);
                }
                break;
            case 1065:
                // A page asked for on a list that a reloaded first page has since replaced is dropped.
                if (pageList != listdata) {
                    break;
                }
                MyOrderBean2 myOrderBeans = JSON.parseObject(response, MyOrderBean2.class);
                listencer.onCompleteLoad(myOrderBeans.isHasMore());
                List<ResultOrderBean> data = myOrderBeans.getResult();
                // Appends in place, so listdata keeps its identity and later pages still match
                // pageList.
                listdata.addAll(data);
                adapter.resetData(listdata);
                break;
        }

    }

    @Override
    public void doError(int what, int code, String message) {
        super.doError(what, code, message);
        refersh.setRefreshing(false);
        // The error state is shown only when nothing is displayed; rows that are already loaded
        // stay visible on failure.
        if (adapter.getCount() <= 0) {
            multiStateView.setViewState(MultiStateView.ViewState.VIEW_STATE_ERROR);
        }
        switch (what) {
            case 1052:
                UIHelper.showToastShort(app, "请求失败");
                break;
            case 1065:
                // A failed next page is reported to the paging listener rather than through a
                // toast.
                listencer.loadError();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first page on every return to the fragment, which discards any pages
        // appended earlier.
        asynLoadData();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                // Requests data only while the fragment is visible; any exception is printed and
                // then ignored.
                if (isVisible()) {
                    asynLoadData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
