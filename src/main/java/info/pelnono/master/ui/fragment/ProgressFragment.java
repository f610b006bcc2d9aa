/*
 * Shows the live reports of the project selected in MyProjectActivity, with pull-to-refresh and
 * paging. asynLoadData fetches the first page under 1021, and the scroll listener fetches later
 * pages under 1024 using the id of the last report received. doSuccess then either replaces or
 * extends list. switchProject clears the rows so a new projectId can load and scrolls back to the
 * top once the reply arrives. updateComm patches one report's communications in place.
 */
package info.pelnono.master.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import info.pelnono.master.R;
import info.pelnono.master.adapter.ProgressAdapter;
import info.pelnono.master.bean.Communication;
import info.pelnono.master.bean.DailyReport;
import info.pelnono.master.ui.activity.MyProjectActivity;
import info.pelnono.master.ui.fragment.base.BaseFragment;
import info.pelnono.master.utils.LoadMoreListencer;
import info.pelnono.master.widget.MultiStateView;

import java.util.ArrayList;
import java.util.List;

public class ProgressFragment extends BaseFragment {

    ListView lv_data;
    MyProjectActivity mActivity;
    ProgressAdapter adapter;
    List<DailyReport> list = new ArrayList<DailyReport>();
    SwipeRefreshLayout refersh;
    /**
     * Set by switchProject so that the next successful response scrolls back to the top.
     */
    boolean isSwitch = false;
    boolean hasMore = false;
    /**
     * Id of the last report in the most recent page, sent as lastId when paging; it is reset to 0
     * after an empty page.
     */
    long lastReportId = 0;
    public LoadMoreListencer loadMoreListencer;

    @Override
    public void initObject() {
        mActivity = (MyProjectActivity) getActivity();
    }

    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_progress, null);
        lv_data = (ListView) view.findViewById(R.id.lv_data);
        multiStateView = (MultiStateView) view.findViewById(R.id.multiStateView);
        refersh = (SwipeRefreshLayout) view.findViewById(R.id.refersh);
        return view;
    }

    @Override
    public void initData() {
        if (adapter == null) {
            adapter = new ProgressAdapter(mActivity, list);
        }
        lv_data.setAdapter(adapter);
        // The first page is requested as soon as the adapter is attached.
        asynLoadData();
    }

    @Override
    public void initListener() {
        refersh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                asynLoadData();
            }
        });
        // Scrolling to the end asks for the reports after lastReportId; they come back under 1024.
        loadMoreListencer = new LoadMoreListencer(app) {
            @Override
            public void loadMore() {
                netHelper.getRequest("/project/" + mActivity.projectId + "/liveReport?lastId=" + lastReportId, 1024);
            }
        };
        lv_data.setOnScrollListener(loadMoreListencer);
    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        netHelper.getRequest("/project/" + mActivity.projectId + "/liveReport", 1021);
    }

    public void switchProject() {
        isSwitch = true;
        // The old project's rows are cleared at once, so they are not shown while the new project
        // loads.
        adapter.clear();
        multiStateView.setViewState(MultiStateView.ViewState.VIEW_STATE_LOADING);
        asynLoadData();
    }

    @Override
    public void doSuccess(int what, String response) {
        super.doSuccess(what, response);
        try {

        // The reply must carry both hasMore and itemList; otherwise list and hasMore stay
        // unchanged, but the adapter and state view are still refreshed below.
        JSONObject jsonObject= JSON.parseObject(response);
        if(jsonObject.containsKey("hasMore")&&jsonObject.containsKey("itemList"))       {
            hasMore=jsonObject.getBooleanValue("hasMore");
            List<DailyReport> lReports = JSON.parseArray(jsonObject.getString("itemList"), DailyReport.class);
            if(lReports!=null&&lReports.size()>0){
                lastReportId=lReports.get(lReports.size()-1).getId();
            }else{
                lastReportId=0;
            }
            if(what==1024){
            list.addAll(lReports);
            }else if(what==1021){
                // A first page replaces the list object, while a later page appends to it.
                list=lReports;
            }
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also runs after a parse failure, so the refresh spinner and the state view still settle.
        adapter.resetData(list);
        // loadMoreListencer is created in initListener, so initListener must have run before any
        // response arrives.
        loadMoreListencer.onCompleteLoad(hasMore);
        if (isSwitch) {
            lv_data.setSelection(0);
            isSwitch = false;
        }
        refersh.setRefreshing(false);
        if (adapter.getCount() <= 0) {
            multiStateView.setViewState(MultiStateView.ViewState.VIEW_STATE_EMPTY);
        } else {
            multiStateView.setViewState(MultiStateView.ViewState.VIEW_STATE_CONTENT);
        }
    }

    @Override
    public void doError(int what, int code, String message) {
        super.doError(what, code, message);
        refersh.setRefreshing(false);
        if (adapter.getCount() <= 0) {
            multiStateView.setViewState(MultiStateView.ViewState.VIEW_STATE_ERROR);
        }
    }

    /**
     * Adds a communication, newest first, to the report with the given id and raises its total
     * count by one. With [A, B] and a count of 5, adding C gives [C, A] and a count of 6.
     */
    public void updateComm(Communication communication, long id) {
        for (DailyReport report : list) {
            if (report.getId() == id) {
                if (report.getCommunicationCount() == 0) {
                    List<Communication> commList = new ArrayList<>();
                    commList.add(communication);
                    report.setCommunications(commList);
                } else if (report.getCommunicationCount() == 1) {
                    List<Communication> commList = report.getCommunications();
                    commList.add(0, communication);
                    report.setCommunications(commList);
                } else if (report.getCommunicationCount() >= 2) {
                    List<Communication> commList = report.getCommunications();
                    // set returns the previous first entry, which moves to the second slot, and
                    // the old second entry is dropped.
                    Communication communication2=commList.set(0, communication);
                    commList.set(1,communication2);
                    report.setCommunications(commList);
                }
                report.setCommunicationCount(report.getCommunicationCount() + 1);
            }
        }
        // Redraws the rows so the changed counts and lists appear.
        adapter.notifyDataSetChanged();
    }
}
