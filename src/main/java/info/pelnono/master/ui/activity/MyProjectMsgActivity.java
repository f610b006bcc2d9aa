/*
 * Lists discussion messages for the user's sites, with pull-to-refresh. Every load sends request
 * 1037 to "/account/discuss". doSuccess parses the full reply into a DiscussListBean and replaces
 * the list contents, and the adapter shares that same list. doError stops the spinner and shows a
 * failure toast for request 1037. swipeRefreshLayout and netHelper are fields of the base
 * activity.
 */
package info.pelnono.master.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.MyProjectMsgAdapter;
import info.pelnono.master.bean.DiscussListBean;
import info.pelnono.master.bean.ResultDiscussBean;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MyProjectMsgActivity extends NetWorkBaseActivity {

    ListView lv_my_message;
    List<ResultDiscussBean> datelist;
    MyProjectMsgAdapter adapter;
    DiscussListBean discussListBean;

    @Override
    public void initObject(Bundle savedInstanceState) {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_my_progress_msg;
    }

    @Override
    public void initView() {
        lv_my_message = (ListView) findViewById(R.id.lv_my_progress_msg);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refersh);
    }

    @Override
    public void initData() {
        datelist = new ArrayList<>();
        setBack();
        setTitle("我的工地消息");
        asynLoadData();
        adapter = new MyProjectMsgAdapter(app, datelist, this);
        lv_my_message.setAdapter(adapter);
        // The spinner is shown until doSuccess or doError turns it off.
        swipeRefreshLayout.setRefreshing(true);
        asynLoadData();
    }

    @Override
    public void initListener() {
        super.initListener();
        // A pull runs the same full reload, so refreshed data replaces the old list.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                asynLoadData();
            }
        });
    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        netHelper.getRequestPutHeader("/account/discuss", 1037);
    }

    @Override
    public void doSuccess(int what, String result) {
        super.doSuccess(what, result);
        // doSuccess does not check `what`, so any successful reply here is parsed as a discussion
        // list.
        swipeRefreshLayout.setRefreshing(false);
        discussListBean = JSON.parseObject(result,DiscussListBean.class);
        // 每次加载都返回完整列表，先清空旧数据
        datelist.clear();
        datelist.addAll(discussListBean.getResults());
        // resetData receives the same list object the adapter was built with, now holding the new
        // results.
        adapter.resetData(datelist);
    }

    @Override
    public void doError(int what, int errorCode, String errorMessage) {
        super.doError(what, errorCode, errorMessage);
        switch (what) {
            case 1037:
                // Only a failure of the discussion request stops the spinner and shows a toast.
                // Other codes fall through to the base handling alone.
                swipeRefreshLayout.setRefreshing(false);
                UIHelper.showToastShort(app, "加载失败");
                break;
            default:
                break;
        }
    }
}
