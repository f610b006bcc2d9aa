/*
 * Lists the logged-in user's construction projects from a single "/project" request (code 1044)
 * sent with the request header. Swipe-to-refresh repeats that request. The results go into a
 * MultiStateView: state 0 when rows exist, 2 when the list is empty, and 1 on a request error.
 * Tapping a row opens MyProjectActivity with the combined community and address text and the
 * project id. When exactly one project comes back, the screen opens it directly and closes itself.
 */
package info.pelnono.master.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import info.pelnono.master.R;
import info.pelnono.master.adapter.BasicAdapter;
import info.pelnono.master.bean.Project;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.MyViewHolder;
import info.pelnono.master.widget.MultiStateView;

import java.util.ArrayList;
import java.util.List;

public class ProjectListActivity extends NetWorkBaseActivity {


    SwipeRefreshLayout refershLayout;
    ListView lv_data;

    List<Project> projectList = new ArrayList<>();
    MyProjectAdapter mAdapter;

    @Override
    public void initObject(Bundle savedInstanceState) {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_projectlist;
    }

    @Override
    public void initView() {
        multiStateView = (MultiStateView) findViewById(R.id.multiStateView);
        refershLayout = (SwipeRefreshLayout) findViewById(R.id.refershLayout);
        lv_data = (ListView) findViewById(R.id.lv_data);
        // A 15 dp spacer header. It occupies list position 0, so item positions are offset by one.
        View view = new View(this);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(app, 15)));
        view.setBackgroundColor(getResources().getColor(R.color.main_background_color));
        lv_data.addHeaderView(view);
        setBack();
        setTitle("我家工地");
    }

    @Override
    public void initData() {
        mAdapter = new MyProjectAdapter(app, projectList);
        lv_data.setAdapter(mAdapter);
        multiStateView.setEmptyText("您还没有工地呢!");
        asynLoadData();

    }

    @Override
    public void initListener() {
        super.initListener();
        refershLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                asynLoadData();
            }
        });
        lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Reads through the wrapping header adapter, which accounts for the header
                    // offset. The spacer header yields null and is skipped.
                    Project project = (Project) parent.getAdapter().getItem(position);
                    if (project != null) {
                        Intent intent = new Intent(ProjectListActivity.this, MyProjectActivity.class);
                        intent.putExtra("address", project.getInfo().getCommunity() + project.getInfo().getAddress());
                        intent.putExtra("id", project.getId());
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        netHelper.getRequestPutHeader("/project", 1044);

    }

    @Override
    public void doSuccess(int what, String response) {
        super.doSuccess(what, response);
        // Refreshing is stopped before parsing. If parsing throws, projectList keeps its previous
        // contents and the state below is chosen from them.
        try {
            refershLayout.setRefreshing(false);
            projectList = JSON.parseArray(response, Project.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // There is only one request code, so every success reply is treated as the project list.
        if (CollectionUtils.isNonempty(projectList)) {
            mAdapter.resetData(projectList);
            multiStateView.setViewState(0);
            //只有一个工地时直接进入
            if (projectList.size() == 1) {
                Intent intent = new Intent(this, MyProjectActivity.class);
                intent.putExtra("address", projectList.get(0).getInfo().getCommunity() + projectList.get(0).getInfo().getAddress());
                intent.putExtra("id", projectList.get(0).getId());
                startActivity(intent);
                finish();
            }
        } else {
            // An empty or null list shows the empty state, whose text was set in initData.
            multiStateView.setViewState(2);
        }
    }

    @Override
    public void doError(int what, int code, String message) {
        super.doError(what, code, message);
        refershLayout.setRefreshing(false);
        // Any request error stops the spinner and switches to state 1, whatever was shown before.
        multiStateView.setViewState(1);
    }

    /**
     * Binds each project row to its community and address text, joined with no separator.
     */
    public class MyProjectAdapter extends BasicAdapter<Project> {

        public MyProjectAdapter(Context context, List<Project> list) {
            super(context, list);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // MyViewHolder.get receives convertView, so recycled rows can be reused.
            MyViewHolder myViewHolder = MyViewHolder.get(context, convertView, parent, R.layout.project_lv_item, position);
            TextView tv_address = (TextView) myViewHolder.getView(R.id.tv_address);
            tv_address.setText(list.get(position).getInfo().getCommunity() + list.get(position).getInfo().getAddress());
            return myViewHolder.getConvertView();

        }
    }


}
