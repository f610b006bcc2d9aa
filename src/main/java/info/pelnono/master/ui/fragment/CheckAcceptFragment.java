/*
 * Check-point list for the project currently chosen in MyProjectActivity. Each load requests
 * "/project/{projectId}/checkPoint" through the inherited netHelper with request code 1022, parses
 * the reply into CheckPoint items and pushes them into the adapter. A load runs on every onResume,
 * on pull-to-refresh and on switchProject. Tapping a row opens CheckReportActivity with a report
 * URL built from the check point id, depending on its status.
 */
package info.pelnono.master.ui.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;

import info.pelnono.master.AppConfig;
import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.CheckAcceptAdapter;
import info.pelnono.master.bean.CheckPoint;
import info.pelnono.master.ui.activity.MyProjectActivity;
import info.pelnono.master.ui.activity.web.CheckReportActivity;
import info.pelnono.master.ui.fragment.base.BaseFragment;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.widget.MultiStateView;

import java.util.ArrayList;
import java.util.List;

/**
 * 验收报告
 */
public class CheckAcceptFragment extends BaseFragment{

    MyProjectActivity mActivity;

    ListView lv_data;
    CheckAcceptAdapter adapter;
    SwipeRefreshLayout refersh;

    @Override
    public void initObject() {
        // The cast throws if any other activity hosts this fragment; each load reads projectId
        // from it.
        mActivity = (MyProjectActivity) getActivity();
    }

    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_checkaccept,null);
        lv_data=(ListView)view.findViewById(R.id.lv_data);
        multiStateView=(MultiStateView)view.findViewById(R.id.multiStateView);
        refersh=(SwipeRefreshLayout)view.findViewById(R.id.refersh);
        return view;
    }

    @Override
    public void initData() {
        if(adapter==null){
            // The adapter is built once and reused if the view is recreated; later data reaches it
            // through resetData.
            adapter =new CheckAcceptAdapter(mActivity,check_point_list);
        }
        lv_data.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from CheckReportActivity fetches the list again.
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

        lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The status decides whether and how the report opens. REJECT, PAID, CONFIRM and
                // CHECKING open it with canCheck false, CHECKED opens it with canCheck true, and
                // any other status does nothing.
                status = check_point_list.get(position).getStatus();
                checkPointId = check_point_list.get(position).getId();
                Intent intent = new Intent(mActivity, CheckReportActivity.class);
                intent.putExtra("title", "验收报告");
                intent.putExtra("checkPointId", checkPointId);
                // For example, id 42 gives AppConfig.URL_H5 + "/#/index/checkPoint/42/report".
                intent.putExtra("url", AppConfig.URL_H5 + "/#/index/checkPoint/" + checkPointId + "/report");
                if("REJECT".equals(status) || "PAID".equals(status) || "CONFIRM".equals(status) || "CHECKING".equals(status)){
                    intent.putExtra("canCheck", false);
                    mActivity.startActivity(intent);
                } else if("CHECKED".equals(status)){
                    intent.putExtra("canCheck", true);
                    mActivity.startActivity(intent);
                }
            }
        });
    }

    /**
     * The last tapped row's id and status, overwritten on each click.
     */
    long checkPointId;
    String status;

    List<CheckPoint> check_point_list=new ArrayList<>();

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        netHelper.getRequest("/project/" + mActivity.projectId + "/checkPoint",1022);
    }

    public void switchProject() {
        // 切换为加载状态
        multiStateView.setViewState(3);
        // Reads mActivity.projectId afresh, so the host should set the new project before calling
        // this.
        asynLoadData();
    }

    @Override
    public void doSuccess(int what, String response) {
        super.doSuccess(what, response);
        try {
            refersh.setRefreshing(false);
            multiStateView.setViewState(0);
            // The field is replaced by the parsed list rather than merged, and the same list goes
            // to the adapter, so item clicks index into what is shown. If parsing throws,
            // resetData is skipped, but refreshing has already stopped and the state is already 0.
            check_point_list = JSON.parseArray(response, CheckPoint.class);
            adapter.resetData(check_point_list);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void doError(int what, int code, String message) {
        super.doError(what, code, message);
        refersh.setRefreshing(false);
        // With nothing loaded yet, state 1 replaces the list. If earlier data is on screen, it
        // stays and only a toast appears.
        if(!CollectionUtils.isNonempty(check_point_list)){
            multiStateView.setViewState(1);
        }else{
            UIHelper.showToastShort(app, R.string.service_error);
        }
    }
}
