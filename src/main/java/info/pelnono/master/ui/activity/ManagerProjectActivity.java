/*
 * Shows the ongoing and finished projects of one designer or decorator, using the intent extras
 * read in initObject. initData attaches two grid adapters over the two project lists and calls
 * asynLoadData. asynLoadData sends two GET requests, and doSuccess uses their request codes 1081
 * and 1083 to route each response to the ongoing or the history list and grid. getUser_2 changes
 * the booking button for a logged-in account and runs again on every EventBus String event.
 * Tapping a grid item opens the project home page, and the booking and chat buttons run their
 * actions through UserUtil.isGoToLogin.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.ProjectGridAdapter;
import info.pelnono.master.bean.MangerProjectResultsBean;
import info.pelnono.master.bean.UserBean;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.ui.fragment.SelectManageProductFragment;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.DeviceUtil;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.widget.MultiStateView;
import info.pelnono.master.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ManagerProjectActivity extends NetWorkBaseActivity {
    LinearLayout ll_consult;
    MyGridView grid_project_doing;
    MyGridView grid_project_ending;
    RelativeLayout rl_chat;
    LinearLayout ll_consult_l;
    TextView tv_consult;
    TextView tv_img3;
    ImageView iv_img3;
    RelativeLayout rl_appointment_m;
    TextView tv_is_doing;
    TextView tv_is_jungon;
    ProjectGridAdapter projectGridAdapterD;
    ProjectGridAdapter projectGridAdapterE;
    /**
     * doSuccess replaces these lists with each parsed response and passes the same list to its
     * adapter, so the click listeners can look up the tapped item with get(position).
     */
    List<MangerProjectResultsBean> projectBeanDoing = new ArrayList<>();
    List<MangerProjectResultsBean> projectBeanEnding = new ArrayList<>();
    /**
     * These extras come from the intent; usertype selects the request paths and button labels, and
     * state controls the consult notice.
     */
    String uuid;
    String name = "";
    String usertype = "";
    String state;
    String avatar;
    ScrollView sl_project_ll;
    View v_l3;
    View v_l2;
    View v_l1;
    RelativeLayout rl_appointment;
    /**
     * Created on the first booking tap and reused on later taps.
     */
    SelectManageProductFragment selectManageProductFragment;
    UserBean user;

    @Override
    public void initObject(Bundle savedInstanceState) {
        usertype = getIntent().getStringExtra("usertype");
        uuid = getIntent().getStringExtra("uuid");
        name = getIntent().getStringExtra("name");
        avatar = getIntent().getStringExtra("avatar");
        state = getIntent().getStringExtra("state");
    }

    @Override
    public int getLayout() {
        return R.layout.activity_manager_project_list;
    }

    @Override
    public void initView() {
        v_l3 = findViewById(R.id.v_l3);
        v_l2 = findViewById(R.id.v_l2);
        v_l1 = findViewById(R.id.v_l1);
        iv_img3 = (ImageView) findViewById(R.id.iv_img3);
        tv_img3 = (TextView) findViewById(R.id.tv_img3);
        tv_consult = (TextView) findViewById(R.id.tv_consult);
        ll_consult = (LinearLayout) findViewById(R.id.ll_consult);
        ll_consult_l = (LinearLayout) findViewById(R.id.ll_consult_l);
        rl_appointment_m = (RelativeLayout) findViewById(R.id.rl_appointment_m);
        sl_project_ll = (ScrollView) findViewById(R.id.sl_project_ll);
        grid_project_doing = (MyGridView) findViewById(R.id.grid_project_doing);
        grid_project_ending = (MyGridView) findViewById(R.id.grid_project_ending);

        rl_chat = (RelativeLayout) findViewById(R.id.rl_chat);
        rl_appointment = (RelativeLayout) findViewById(R.id.rl_appointment);
        tv_is_doing = (TextView) findViewById(R.id.tv_is_doing);
        tv_is_jungon = (TextView) findViewById(R.id.tv_is_jungon);
        multiStateView = (MultiStateView) findViewById(R.id.multiStateView);
        // Both grids get the screen width minus DeviceUtil.dip2px(mActivity, 40f); for example, if
        // that call returns 120 on a 1080-pixel screen, each grid is 960 pixels wide.
        LinearLayout.LayoutParams pp = (LinearLayout.LayoutParams) grid_project_doing.getLayoutParams();
        int img = DensityUtil.getScreenWidth(mActivity) - DeviceUtil.dip2px(mActivity, 40f);
        pp.width = img;
        grid_project_doing.setLayoutParams(pp);
        LinearLayout.LayoutParams pps = (LinearLayout.LayoutParams) grid_project_ending.getLayoutParams();
        pps.width = img;
        grid_project_ending.setLayoutParams(pps);
    }

    @Override
    public void initData() {
        setBack();
        setTitle(name + "的工地");
        // Both adapters start with the empty lists, and later data reaches them only through
        // resetData in doSuccess.
        projectGridAdapterD = new ProjectGridAdapter(app, projectBeanDoing, this);
        grid_project_doing.setAdapter(projectGridAdapterD);

        projectGridAdapterE = new ProjectGridAdapter(app, projectBeanEnding, this);
        grid_project_ending.setAdapter(projectGridAdapterE);
        // getUser_2 must run after asynLoadData because both set ll_consult and rl_appointment_m;
        // in the reverse order, a DECORATOR page would show the consult row again for a non-user
        // account.
        asynLoadData();
        getUser_2();
    }

    public void getUser_2() {
        if (UserUtil.isLogin(app)) {
            user = UserUtil.readUser(app);
            // If UIHelper.IsUser rejects the account's realm, the consult row is hidden and the
            // booking button is shown with new colours and an icon; its label depends on usertype.
            if (!UIHelper.IsUser(user.getRealm())) {
                ll_consult.setVisibility(View.GONE);
                rl_appointment_m.setVisibility(View.VISIBLE);
                rl_appointment_m.setBackgroundResource(R.color.yu_yue);
                tv_img3.setTextColor(getResources().getColor(R.color.white));
                if ("DESIGNER".equals(usertype)) {
                    tv_img3.setText("预约装修");
                } else {
                    tv_img3.setText("预约工长");
                }
                iv_img3.setImageDrawable(getResources().getDrawable(R.drawable.my_yuyue_b));
            }
        }
    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        // Comparing against the literal first also handles a null extra; any usertype other than
        // DESIGNER or DECORATOR sends no request and leaves both button areas unchanged.
        if ("DESIGNER".equals(usertype)) {
            ll_consult.setVisibility(View.GONE);
            rl_appointment_m.setVisibility(View.VISIBLE);
            // Both requests are sent at once, so responses 1081 and 1083 may arrive in either
            // order and each is handled on its own.
            netHelper.getRequest("/designer/" + uuid + "/project/doing", 1081);
            netHelper.getRequest("/designer/" + uuid + "/project/history", 1083);
        } else if ("DECORATOR".equals(usertype)) {
            ll_consult.setVisibility(View.VISIBLE);
            rl_appointment_m.setVisibility(View.GONE);
            netHelper.getRequest("/decorator/" + uuid + "/project/doing", 1081);
            netHelper.getRequest("/decorator/" + uuid + "/project/history", 1083);
        }
    }

    @Override
    public void doSuccess(int what, String response) {
        super.doSuccess(what, response);
        // The notice is hidden for a PARTNER state; any other state, including null, shows a
        // "stopped cooperating" text worded for a designer or a foreman.
        if ("PARTNER".equals(state)) {
            tv_consult.setVisibility(View.GONE);
        } else {
            tv_consult.setVisibility(View.VISIBLE);
            if ("DESIGNER".equals(usertype)) {
                tv_consult.setText("该设计师已停止合作");
            } else {
                tv_consult.setText("该工长已停止合作");
            }
        }
        // State 0 is set on every successful response, before the response is dispatched by its
        // request code.
        multiStateView.setViewState(0);
        if (1081 == what) {
            try {
                // If parsing throws, the catch leaves the previous list in place and the grid
                // unchanged.
                projectBeanDoing = JSON.parseArray(response, MangerProjectResultsBean.class);
                // A non-empty list shows the divider v_l1 and the section heading and fills the
                // grid; an empty list hides the ongoing grid.
                if (projectBeanDoing.size() > 0) {
                    if (projectBeanDoing.size() <= 0 && projectBeanEnding.size() <= 0) {
                        multiStateView.setViewState(2);
                    } else if (projectBeanDoing != null && projectBeanDoing.size() > 0) {
                        v_l1.setVisibility(View.VISIBLE);
                        tv_is_doing.setVisibility(View.VISIBLE);
                        projectGridAdapterD.resetData(projectBeanDoing);
                    }
                } else {
                    grid_project_doing.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (1083 == what) {
            try {
                projectBeanEnding = JSON.parseArray(response, MangerProjectResultsBean.class);
                // Same pattern for history: a non-empty list shows dividers v_l2 and v_l3 and the
                // heading, and an empty one hides the finished grid.
                if (projectBeanEnding.size() > 0) {
                    if (projectBeanDoing.size() <= 0 && projectBeanEnding.size() <= 0) {
                        multiStateView.setViewState(2);
                    } else if (projectBeanEnding != null && projectBeanEnding.size() > 0) {
                        v_l2.setVisibility(View.VISIBLE);
                        v_l3.setVisibility(View.VISIBLE);
                        tv_is_jungon.setVisibility(View.VISIBLE);
                        projectGridAdapterE.resetData(projectBeanEnding);
                    }
                } else {
                    grid_project_ending.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs after each of the two responses, so the page returns to the top once the later grid
        // has been filled.
        sl_project_ll.smoothScrollTo(0, 0);
    }

    @Override
    public void initListener() {
        super.initListener();
        grid_project_ending.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, ProjectHomePageActivity.class);
                // The project id is passed as the "projectId" extra to ProjectHomePageActivity.
                intent.putExtra("projectId", projectBeanEnding.get(position).getId());
                mActivity.startActivity(intent);
            }
        });
        grid_project_doing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, ProjectHomePageActivity.class);
                intent.putExtra("projectId", projectBeanDoing.get(position).getId());
                mActivity.startActivity(intent);
            }
        });
        rl_appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action runs through UserUtil.isGoToLogin and opens the fragment only if
                // UIHelper.IsUser accepts user's realm; this button loads through asynLoadData,
                // while rl_appointment_m below uses asynLoadDesignerData.
                UserUtil.isGoToLogin(app, mActivity, new Runnable() {
                    @Override
                    public void run() {
                        if (UIHelper.IsUser(user.getRealm())) {
                            if (selectManageProductFragment == null) {
                                selectManageProductFragment = new SelectManageProductFragment();
                            }
                            // The data is loaded before each show, so a reused fragment is
                            // refreshed for the same uuid and usertype.
                            selectManageProductFragment.asynLoadData(uuid, usertype);
                            selectManageProductFragment.show(getSupportFragmentManager(), "selectManageProductFragment");
                        }
                    }
                });
            }
        });
        rl_appointment_m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserUtil.isGoToLogin(app, mActivity, new Runnable() {
                    @Override
                    public void run() {
                        if (UIHelper.IsUser(user.getRealm())) {
                            if (selectManageProductFragment == null) {
                                selectManageProductFragment = new SelectManageProductFragment();
                            }
                            selectManageProductFragment.asynLoadDesignerData(uuid, usertype);
                            selectManageProductFragment.show(getSupportFragmentManager(), "selectManageProductFragment");
                        }
                    }
                });
            }
        });
        rl_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserUtil.isGoToLogin(app, mActivity, new Runnable() {
                    @Override
                    public void run() {
                        // The chat opens with the uuid, avatar and name from this screen's intent
                        // extras.
                        UIHelper.toChat(ManagerProjectActivity.this, uuid, avatar, name);
                    }
                });
            }
        });
    }

    @Override
    public void doError(int what, int code, String message) {
        super.doError(what, code, message);
        // Any failed request, either 1081 or 1083, switches the whole page to state 1.
        multiStateView.setViewState(1);
    }

    /**
     * Any String posted on the EventBus, whatever its value, reapplies getUser_2 on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(String code) {
        getUser_2();
    }
}
