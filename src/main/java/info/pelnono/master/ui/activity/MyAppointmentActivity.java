/*
 * Lists the current user's appointments. initData attaches the adapter and calls asynLoadData,
 * which sends a GET to /appointment under request code 1088 and sets the item click handler.
 * doSuccess replaces the list and chooses the view state by whether it is empty. A tapped PROJECT
 * appointment opens its project page, and any other appointment with a template project opens the
 * booking flow through UIHelper.start2YuYue.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.MyAppointmentAdapter;
import info.pelnono.master.bean.AppointmentBean;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.LoadMoreListencer;
import info.pelnono.master.utils.net.NetHelper;
import info.pelnono.master.widget.MultiStateView;

import java.util.List;

public class MyAppointmentActivity extends NetWorkBaseActivity {
    ListView lv_my_yuyue;
    List<AppointmentBean> datelist;
    MyAppointmentAdapter adapter;
    LoadMoreListencer listencer;
    @Override
    public void initObject(Bundle savedInstanceState) {
        listencer = new LoadMoreListencer(app) {
            @Override
            public void loadMore() {
                if (netHelper == null) {
                    netHelper = new NetHelper(app, MyAppointmentActivity.this);
                }
            }
        };
    }

    @Override
    public int getLayout() {
        return R.layout.activity_resver_yuyue;
    }

    @Override
    public void initView() {
        lv_my_yuyue = (ListView) findViewById(R.id.lv_my_yuyue);
        multiStateView = (MultiStateView) findViewById(R.id.multiStateView);
        // The empty header takes position 0, so the click handler gets items through
        // parent.getAdapter(), which wraps the header, and not by indexing datelist.
        lv_my_yuyue.addHeaderView(new View(this));

    }

    @Override
    public void initData() {
        setTitle("我的预约");
        setBack();
        adapter = new MyAppointmentAdapter(app, datelist, this);
        lv_my_yuyue.setAdapter(adapter);
        asynLoadData();
    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        netHelper.getRequestPutHeader("/appointment", 1088);
        // The listener is set again on each load and replaces the previous one.
        lv_my_yuyue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppointmentBean bean = (AppointmentBean) parent.getAdapter().getItem(position);
                if ("PROJECT".equals(bean.getFromType())) {
                    Intent intent = new Intent(MyAppointmentActivity.this, ProjectHomePageActivity.class);
                    // fromRefer must hold a decimal number such as "42"; otherwise Long.valueOf
                    // throws NumberFormatException.
                    intent.putExtra("projectId", Long.valueOf(bean.getFromRefer()));
                    startActivity(intent);
                } else {
                    if (bean != null && bean.getTemplateProject() != null) {
                        UIHelper.start2YuYue(MyAppointmentActivity.this, bean.getTemplateProject().getId(), bean.getTemplateProject().getName(), "MY_APPOINTMENT", bean.getTemplateProject().getId() + "", bean.getTemplateProject().getName());
                    }
                }
            }
        });
    }

    @Override
    public void initListener() {
        super.initListener();
    }

    @Override
    public void doSuccess(int what, final String response) {
        super.doSuccess(what, response);
        // A null or empty result sets state 2 and any item sets state 0; the adapter receives the
        // parsed result in both cases.
        datelist = JSON.parseArray(response, AppointmentBean.class);
        if (datelist != null && CollectionUtils.isNonempty(datelist)) {
            multiStateView.setViewState(0);
        } else {
            multiStateView.setViewState(2);
        }
        adapter.resetData(datelist);
    }

    @Override
    public void doError(int what, int code, String message) {
        super.doError(what, code, message);
        multiStateView.setViewState(1);
    }
}
