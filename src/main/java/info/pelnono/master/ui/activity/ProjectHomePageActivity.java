/*
 * Shows one construction project's public page: a header with the project's details, crew avatars
 * and stage grid, above a paged feed of site updates, plus share and appointment actions.
 * asynLoadData sends three GET requests by request code: 1073 for the project info, 1071 for the
 * first feed page and 1042 for share data. doSuccess routes each reply by that code. The header
 * stays hidden until the 1073 reply fills it. Scrolling to the footer pages the feed with code
 * 1072. The appointment button is driven by the tri-state isAppointment flag, which is set by the
 * 11165 reply and by EventBus events.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.DecoInfoAdapter;
import info.pelnono.master.adapter.ProjectHomeAdapter;
import info.pelnono.master.bean.BuildSiteResultsBean;
import info.pelnono.master.bean.BuildingSiteLiveBean;
import info.pelnono.master.bean.CheckPointListBean;
import info.pelnono.master.bean.DecoLiveInfoBean;
import info.pelnono.master.bean.ShareBean;
import info.pelnono.master.bean.UserBean;
import info.pelnono.master.ui.EventPostCode;
import info.pelnono.master.ui.activity.base.BaseActivity;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.ui.fragment.AppointmentProjectFragment;
import info.pelnono.master.ui.fragment.AppointmentSuccessFragment;
import info.pelnono.master.utils.DeviceUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.LoadMoreListencer;
import info.pelnono.master.utils.StringUtils;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.utils.net.NetHelper;
import info.pelnono.master.utils.net.NetInterface;
import info.pelnono.master.widget.MyGridView;
import info.pelnono.master.widget.WeiXinSharePopupWindow;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * Every URL is built from projectId. The info reply replaces decoLiveInfoBean, and the click
 * handlers read whichever value is current.
 */
public class ProjectHomePageActivity extends NetWorkBaseActivity {


    ListView buildlist;
    View headerView;
    /**
     * Feed rows shown by adapter. A 1071 reply swaps in a new list object, and later 1072 pages
     * are appended to that new list.
     */
    List<BuildSiteResultsBean> data = new ArrayList<>();
    ProjectHomeAdapter adapter;
    LoadMoreListencer listencer;

    TextView tv_name, tv_style, tv_area, tv_price,iv_projectAddress;
    RelativeLayout ll_aderss_project;
    ImageView iv_into;
    private LinearLayout ll_head_right;
    private AppointmentProjectFragment appointmentProjectFragment;
    AppointmentSuccessFragment appointmentSuccessFragment;

    RelativeLayout rl_bottom, rl_designer;
    TextView tv_yuyue;
    ImageView iv_yuyue;

    /**
     * Starts as an empty bean, so the listeners and the scroll title can read it before the info
     * reply arrives.
     */
    DecoLiveInfoBean decoLiveInfoBean = new DecoLiveInfoBean();//装修信息
    /**
     * Stage checkpoints for gv_stage. Reassigned from the info reply just before initGrid builds
     * the grid adapter.
     */
    List<CheckPointListBean> DecoInfolist = new ArrayList<>();
    RoundedImageView img_owner, img_manager, img_xunjian, img_guwen;//业主,工长,巡检,顾问
    MyGridView gv_stage;//施工状态


    /**
     * Holds 0.0 and is not read in this class. The map screen takes its coordinates from
     * decoLiveInfoBean instead.
     */
    Double latitude = 0.0, lontitude = 0.0;
    private long projectId;
    UserBean user;

    WeiXinSharePopupWindow weiXinSharePopupWindow;//分享

    @Override
    public void initObject(Bundle savedInstanceState) {
        // The scroll listener does two jobs: it pages the feed and toggles the title text.
        listencer = new LoadMoreListencer(app) {
            @Override
            public void loadMore() {
                // Creates a helper if none exists yet, with the application acting as its
                // NetInterface.
                if (netHelper == null) {
                    netHelper = new NetHelper(app, (NetInterface) app);
                }
                // Uses the last loaded row's time as the lastTime cursor, so data must hold at
                // least one row when paging starts. The reply comes back as code 1072 and is
                // appended.
                netHelper.getRequest("/project/"+projectId+"/decoLive?lastTime=" +
                        data.get(data.size() - 1).getTime(), 1072);
            }

            @Override
            public void firstItemIsShow(boolean isShow) {
                super.firstItemIsShow(isShow);
            }

            @Override
            public void stopScroll() {
                super.stopScroll();
            }

            @Override
            public void scroll() {
                super.scroll();
                // Only acts while the header is the first visible row. Once the header has
                // scrolled fully away, the title keeps its last value.
                if (buildlist.getFirstVisiblePosition() < 1) {
                    // Example: the 30 dp threshold is converted to pixels by dip2px. If the header
                    // has scrolled further than that, the title shows the community name.
                    // Scrolling back within the threshold clears the title.
                    int Y = BaseActivity.getScrollY(buildlist);
                    int ny = DeviceUtil.dip2px(app, 30);
                    if (Y > ny) {//头部已滑过阈值,显示小区名
                        if (decoLiveInfoBean != null)
                            setTitle(decoLiveInfoBean.getCommunity());
                    } else {
                        setTitle("");
                    }
                }
            }
        };
        // Defaults to 0 when the caller passes no projectId, and that 0 then goes into every
        // request path.
        projectId=getIntent().getLongExtra("projectId",0);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_build_homepage;
    }

    @Override
    public void initView() {
        rl_bottom= (RelativeLayout) findViewById(R.id.rl_bottom);
        tv_yuyue = (TextView) findViewById(R.id.tv_yuyue);
        iv_yuyue = (ImageView) findViewById(R.id.iv_yuyue);

        buildlist = (ListView) findViewById(R.id.lv_building_list);
        // Inflated with no parent, then attached as a ListView header below.
        headerView = getLayoutInflater().inflate(R.layout.building_site_head, null);
        tv_name = (TextView) headerView.findViewById(R.id.tv_name);
        tv_style = (TextView) headerView.findViewById(R.id.tv_style);
        tv_area = (TextView) headerView.findViewById(R.id.tv_area);
        tv_price = (TextView) headerView.findViewById(R.id.tv_price);
        iv_projectAddress = (TextView) headerView.findViewById(R.id.iv_projectAddress);
        ll_head_right = (LinearLayout) headerView.findViewById(R.id.ll_head_right);
        img_owner = (RoundedImageView) headerView.findViewById(R.id.img_owner);
        img_manager = (RoundedImageView) headerView.findViewById(R.id.img_manager);
        img_xunjian = (RoundedImageView) headerView.findViewById(R.id.img_xunjian);
        rl_designer = (RelativeLayout) headerView.findViewById(R.id.rl_designer);
        ll_aderss_project = (RelativeLayout) headerView.findViewById(R.id.ll_aderss_project);
        iv_into = (ImageView) headerView.findViewById(R.id.iv_into);
        img_guwen = (RoundedImageView) headerView.findViewById(R.id.img_guwen);
        gv_stage = (MyGridView) headerView.findViewById(R.id.gv_stage);

        // The header and the load-more footer are added before setAdapter is called in initData.
        // ListView on older platform versions requires that order.
        buildlist.addHeaderView(headerView);
        buildlist.addFooterView(listencer.getLoadView());
        buildlist.setOverScrollMode(ListView.OVER_SCROLL_NEVER);


        weiXinSharePopupWindow = new WeiXinSharePopupWindow(this, api);
    }

    /**
     * Fills the crew avatars and the stage grid from the current decoLiveInfoBean. The designer
     * slot is made visible only when a designer uid is present.
     */
    public void initGrid(){
        GlideUtil.loadImage(app, decoLiveInfoBean.getCustomerAvatar(), "none", img_owner);
        GlideUtil.loadImage(app, decoLiveInfoBean.getManagerAvatar(), "none", img_manager);
        GlideUtil.loadImage(app, decoLiveInfoBean.getInspectorAvatar(), "none", img_xunjian);
        if (!TextUtils.isEmpty(decoLiveInfoBean.getDesignerUid())) {
            rl_designer.setVisibility(View.VISIBLE);
            GlideUtil.loadImage(app, decoLiveInfoBean.getDesignerAvatar(), "none", img_guwen);
        }

        //设置列数
        gv_stage.setNumColumns(decoLiveInfoBean.getCheckPointList().size());
        DecoInfoAdapter adapter = new DecoInfoAdapter(app, DecoInfolist, ProjectHomePageActivity.this);
        gv_stage.setAdapter(adapter);

    }


    //判断是否登录并且是用户
    public void getUser_2() {
        // Runs again on every EventBus event. Once the bar is disabled and restyled, nothing in
        // this class turns it back on.
        if (UserUtil.isLogin(app)) {
            user = UserUtil.readUser(app);
            if (!UIHelper.IsUser(user.getRealm())) {//代表是工头
                rl_bottom.setBackgroundResource(R.color.yu_yue);
                rl_bottom.setEnabled(false);
                tv_yuyue.setTextColor(getResources().getColor(R.color.white));
                iv_yuyue.setImageDrawable(getResources().getDrawable(R.drawable.my_yuyue_b));
            }
        }
    }

    @Override
    public void initData() {
        MobclickAgent.onEvent(app, "into_projectHomePage");
        // Stays hidden until the 1073 info reply sets it visible. If that parse fails, the header
        // stays hidden.
        headerView.setVisibility(View.GONE);
        setBack();
        setBackHome();
        adapter = new ProjectHomeAdapter(this, data);

        buildlist.setAdapter(adapter);
        loadDialog.show();

        // The role check runs first. The appointment status is then requested only for logged-in
        // users.
        getUser_2();
        asynLoadData();
        isAppointment();
    }

    @Override
    public void asynLoadData() {
        // Runs the base-class step before using netHelper.
        super.asynLoadData();
        netHelper.getRequest("/project/"+projectId+"/info", 1073);
        netHelper.getRequest("/project/"+projectId+"/decoLive", 1071);
        // getBody builds the share query and declares JSON and encoding exceptions. These are only
        // logged, so a failure leaves the share data unset.
        try {
            netHelper.getRequest("/home/share" + getBody("DECO_PROJECT", projectId, "", "", ""), 1042);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether the current user has already booked this project (code 11165). The request is
     * sent only when logged in; otherwise isAppointment stays null.
     */
    public void isAppointment(){
        if(UserUtil.isLogin(app)) {
            // Runs the base asynLoadData step before the request, as asynLoadData itself does.
            super.asynLoadData();
            netHelper.getRequestPutHeader("/project/"+projectId+"/appointed", 11165);
        }
    }


    @Override
    public void initListener() {
        super.initListener();
        setBackGround(this);
        buildlist.setOnScrollListener(listencer);
        //点击头像进入对应用户主页
        img_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.toAllUser(ProjectHomePageActivity.this, decoLiveInfoBean.getManagerUid(), "MANAGER");
            }
        });
        img_owner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an owner of type CUSTOMER opens a profile. Taps on other owner types do
                // nothing.
                if("CUSTOMER".equals(decoLiveInfoBean.getCustomerType()))
                  UIHelper.toAllUser(ProjectHomePageActivity.this, decoLiveInfoBean.getCustomerId(), "HOME_USER");
            }
        });
        img_xunjian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.toAllUser(ProjectHomePageActivity.this, decoLiveInfoBean.getInspectorUid(), "INSPECTOR");
            }
        });
        img_guwen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.toAllUser(ProjectHomePageActivity.this, decoLiveInfoBean.getDesignerUid(), "DESIGNER");
            }
        });
        setRightImageViewOnClick1(R.drawable.share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the share popup only when the static isShare flag is set; otherwise shows
                // a failure toast.
                if (WeiXinSharePopupWindow.isShare)
                    weiXinSharePopupWindow.showAtLocation(ProjectHomePageActivity.this.getLayoutInflater().inflate(R.layout.activity_perfect_userinfo, null), Gravity.BOTTOM, 0, 0);
                else
                    UIHelper.showToastShort(app, "请求失败！");
            }
        });
        ll_aderss_project.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both coordinates are needed. Without them the tap does nothing, matching iv_into
                // being hidden when there is no latitude.
                if(decoLiveInfoBean.getLatitude()!=null && decoLiveInfoBean.getLongitude()!=null) {
                    // Builds a summary from the fields that are present, each followed by " · ".
                    // For example, room type "A", area 120 and an amount of 0 give "A · 120M² · ".
                    String  RoomType = "", M = "", total = "";
                    if (decoLiveInfoBean.getRoomType() != null)
                        RoomType = decoLiveInfoBean.getRoomType() + " · ";
                    if (decoLiveInfoBean.getGrossArea() != null)
                        M = decoLiveInfoBean.getGrossArea() + "M² · ";
                    if (decoLiveInfoBean.getTotalAmount() > 0)
                        total = StringUtils.getWANPriceString(decoLiveInfoBean.getTotalAmount()) + " · ";

                    Intent intent = new Intent(ProjectHomePageActivity.this, ProjectMapActivity.class);
                    intent.putExtra("latitude", decoLiveInfoBean.getLatitude());
                    intent.putExtra("lontitude", decoLiveInfoBean.getLongitude());
                    intent.putExtra("isProjectHome", true);
                    intent.putExtra("projectId", projectId);
                    intent.putExtra("adress", RoomType + M + total);
                    intent.putExtra("community", decoLiveInfoBean.getCommunity());
                    ProjectHomePageActivity.this.startActivity(intent);
                }
            }
        });
        //预约监听
        rl_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action runs after the login check. If the status is still unknown (null), it
                // only re-requests it, so the user must tap again after the reply arrives.
                UserUtil.isGoToLogin(app, ProjectHomePageActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        if(isAppointment==null)
                            isAppointment();
                        else if(isAppointment)
                            UIHelper.showToastShort(app,"您已预约过,可在我的预约界面查看哦!");
                        else {
                            // The fragment is created once and reused on later taps.
                            if (appointmentProjectFragment == null) {
                                appointmentProjectFragment = new AppointmentProjectFragment();
                            }
                            // Without info or its template, template id 0 is sent; without info, an empty community.
                            if(decoLiveInfoBean!=null)
                               appointmentProjectFragment.setData(decoLiveInfoBean.getTemplateProject()!=null?decoLiveInfoBean.getTemplateProject().getId():0,"PROJECT",decoLiveInfoBean.getCommunity(),String.valueOf(projectId));
                            else
                               appointmentProjectFragment.setData(0,"PROJECT","",String.valueOf(projectId));

                            appointmentProjectFragment.show(getSupportFragmentManager(), "yuyue");
                        }
                    }
                });

            }
        });



    }

    /**
     * null means unknown: not logged in or no 11165 reply yet. true means already booked, and
     * false means a booking is allowed.
     */
    Boolean isAppointment=null;

    @Override
    public void doSuccess(int what, String response) {
        super.doSuccess(what, response);
        // First page: the parsed list replaces data outright, then the footer state is updated
        // from hasMore.
        if (what == 1071) {
            try {
                BuildingSiteLiveBean buildingSiteList = JSON.parseObject(response, BuildingSiteLiveBean.class);
                if (buildingSiteList != null) {
                    data = buildingSiteList.getResults();
                    adapter.resetData(data);
                    setLoadMore(buildingSiteList.isHasMore());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (what == 1072) {
            try {
                BuildingSiteLiveBean buildingSiteList = JSON.parseObject(response, BuildingSiteLiveBean.class);
                if (buildingSiteList != null) {
                    data.addAll(buildingSiteList.getResults());
                    adapter.resetData(data);
                    setLoadMore(buildingSiteList.isHasMore());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (what == 1073) {
            try {
                // If latitude is missing, the arrow is hidden, and the address row's click handler
                // also refuses to open the map.
                decoLiveInfoBean = JSON.parseObject(response, DecoLiveInfoBean.class);
                if(decoLiveInfoBean.getLatitude()!=null){
                    iv_into.setVisibility(View.VISIBLE);
                }else{
                    iv_into.setVisibility(View.GONE);
                }
                //业主及家装信息
                headerView.setVisibility(View.VISIBLE);
                tv_name.setText(decoLiveInfoBean.getCommunity());
                // An empty room type keeps the layout's own text. Area and price instead fall back
                // to zero text.
                if (!TextUtils.isEmpty(decoLiveInfoBean.getRoomType())) {
                    tv_style.setText(decoLiveInfoBean.getRoomType());
                }
                if (decoLiveInfoBean.getGrossArea()!=null) {
                    tv_area.setText(decoLiveInfoBean.getGrossArea() + "m²");
                }else
                    tv_area.setText("0m²");

                iv_projectAddress.setText(decoLiveInfoBean.getProjectAddress());

                if (decoLiveInfoBean.getTotalAmount() > 0) {
                    tv_price.setText(StringUtils.getWANPriceString(decoLiveInfoBean.getTotalAmount()));
                } else {
                    tv_price.setText("0万");
                }

                // The grid list must be assigned before initGrid, because initGrid's adapter reads
                // DecoInfolist.
                DecoInfolist = decoLiveInfoBean.getCheckPointList();
                initGrid();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (what == 1042) {
            try {
                ShareBean sh = JSON.parseObject(response, ShareBean.class);
                weiXinSharePopupWindow.setShard(this, sh, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (what == 11165) {
            // Unlike the other branches, this parse is not wrapped in a try block.
            isAppointment=JSON.parseObject(response).getBoolean("appointed");
        }
    }

    @Override
    public void doError(int what, int code, String message) {
        super.doError(what, code, message);
    }



    /**
     * Reports the page result to the listener. When no more pages exist, the footer shows the
     * end-of-feed text instead.
     */
    private void setLoadMore(boolean hasmore) {
        listencer.onCompleteLoad(hasmore);
        if (!hasmore) {
            listencer.setNoMoreText("工地动态持续更新中\n敬请期待~");
        }
    }


    /**
     * Handles EventBus string codes on the main thread. Every event re-checks the user's role
     * first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(String code) {
        getUser_2();
        if (EventPostCode.SEND_LIVE_COMMUNION_SUCCESS.equals(code)) {
            // After a new live post, only the first feed page is reloaded, which replaces all
            // paged rows.
            netHelper.getRequest("/project/"+projectId+"/decoLive", 1071);
        } else if (EventPostCode.APPOINTMENT_PROJECT_SUCCESS.equals(code)) {
            // Marks the project as booked locally, so the next button tap shows the already-booked
            // toast without a request.
            isAppointment=true;
            if (appointmentSuccessFragment == null) {
                appointmentSuccessFragment = new AppointmentSuccessFragment();
            }
            appointmentSuccessFragment.show(getSupportFragmentManager(), "appointmentSuccessFragment");
        }
    }

}
