/*
 * Shows one decorator's home page as a single ListView: a header with the profile, rating and
 * project / house-case tabs hosted in fragments, then footers for paging evaluations, a nested
 * list of actions ("动态") and a load-more indicator. asynLoadData sends the profile request (1080)
 * and the actions request (1084) together, and doSuccess dispatches each reply by its request
 * code. The two replies can arrive in either order, so each branch checks what the other has
 * already set up (Evaluationlist, managerAssessAdapter, foot visibility) before it decides which
 * adapter the main list shows. Evaluations page by the last item's confirmTime (1082) and actions
 * by the last item's operateTime (1095), with isclick1 / isclick blocking a repeat request until a
 * reply or an error comes back. Taps on house cases fetch the case (1004) and open either the
 * detail page or the image viewer, depending on toActivityType.
 */
package info.pelnono.master.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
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
import info.pelnono.master.adapter.ManagerAssessAdapter;
import info.pelnono.master.adapter.ManagerHomePageAdapter;
import info.pelnono.master.adapter.ManagerHorizontalAdapter;
import info.pelnono.master.bean.CoordinateList;
import info.pelnono.master.bean.HouseAllCaseBean;
import info.pelnono.master.bean.ManagerAllBean;
import info.pelnono.master.bean.ManagerEvaluationBean;
import info.pelnono.master.bean.ManagerHomePageBean;
import info.pelnono.master.bean.ManagerHorizonBean;
import info.pelnono.master.bean.ManagerHouseCaseBean;
import info.pelnono.master.bean.ManagerProjectBean;
import info.pelnono.master.bean.ResetEvaluationBean;
import info.pelnono.master.bean.TagLocationBean;
import info.pelnono.master.bean.TemplateProject;
import info.pelnono.master.bean.UserBean;
import info.pelnono.master.bean.goods.ProductBeandeImage;
import info.pelnono.master.ui.activity.base.BaseActivity;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.ui.fragment.AppointmentManageFragment;
import info.pelnono.master.ui.fragment.AppointmentSuccessFragment;
import info.pelnono.master.ui.fragment.HorizontalManagerFragment;
import info.pelnono.master.ui.fragment.SelectManageProductFragment;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.DeviceUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.LoadMoreListencer;
import info.pelnono.master.utils.LogUtil;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.utils.net.NetHelper;
import info.pelnono.master.utils.net.NetInterface;
import info.pelnono.master.widget.MultiStateView;
import info.pelnono.master.widget.MyListView;
import info.pelnono.master.widget.SimpleRatingBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @description 管家首页
 */
public class ManagerHomePageActivity extends NetWorkBaseActivity
        implements ManagerHorizontalAdapter.Onclick, ManagerAssessAdapter.Onclick {

    /**
     * X1 and Y1 are the list scroll offsets recorded in onScrollStateChanged and reapplied by
     * scrollTo after more evaluations are appended. Y is the header scroll distance that decides
     * whether the title shows the manager's name.
     */
    int X1;
    int Y;
    int Y1;
    int one;

    LinearLayout ll_consult;
    TextView tv_consult;
    ListView lv_manager_home;
    RelativeLayout rl_chat;
    RelativeLayout rl_appointment;
    ManagerHomePageAdapter homePageAdapter;
    TextView tv_yuyue;
    ImageView iv_yuyue;


    View head;
    View foot;

    LinearLayout ll_project_all;
    View v_ll;
    LinearLayout ll_head_project;
    LinearLayout ll_house_case_all;
    LinearLayout ll_roung;
    TextView tv_comment;

    RoundedImageView img_manger_head;
    TextView tv_manger_name;
    ImageView img_manager_tag;
    TextView tv_manger_introduce;
    SimpleRatingBar ratingBar;
    TextView tv_name_coment;
    /**
     * The label text that the layout gives tv_name_coment, saved in initView so it can be put back
     * after the actions branch of doSuccess replaces it with "动态".
     */
    CharSequence nameComentText;
    TextView tv_owner_coment;
    RelativeLayout rl_owner_coment;

    TextView tv_project_all;
    TextView tv_project_all_1;
    TextView tv_house_case_all;
    TextView tv_house_case_all_1;
    View view_line1;
    View view_line;
    MyListView lv_manager_foot;
    LinearLayout ll_roung_d;
    TextView tv_dt_num;//动态的数量
    TextView tv_dt_a;//" / "
    TextView tv_rong_t;//容错文字
    LinearLayout dt_ll;//动态容器


    /**
     * Each fragment is created once, on first use, and then reused; the two tab fragments are only
     * shown or hidden after that.
     */
    HorizontalManagerFragment horzFragmentP;
    HorizontalManagerFragment horzFragmentH;
    AppointmentManageFragment appointmentManageFragment;
    AppointmentSuccessFragment appointmentSuccessFragment;
    SelectManageProductFragment selectManageProductFragment;

    String uuid;
    UserBean user;
    /**
     * These start as empty instances and are replaced wholesale by parsed responses, so reads made
     * before a reply arrives hit an empty bean rather than a null field.
     */
    ManagerAllBean managerAllBean = new ManagerAllBean();
    ManagerProjectBean managerProjectBean = new ManagerProjectBean();
    ManagerHouseCaseBean managerHouseCaseBean = new ManagerHouseCaseBean();
    ManagerEvaluationBean managerEvaluationBean = new ManagerEvaluationBean();
    ManagerHomePageBean managerHomePageBean = new ManagerHomePageBean();
    ManagerAssessAdapter managerAssessAdapter;
    /**
     * Scroll listener on the main list: loadMore pages the actions, scroll updates the title, and
     * getLoadView supplies the last footer.
     */
    LoadMoreListencer listencer;
    int currIndex = 0;
    private int selectPosition = 0;

    /**
     * The evaluation list behind homePageAdapter: the profile reply (1080) replaces it with the
     * bean's own list, and each 1082 reply appends to it.
     */
    List<ResetEvaluationBean> Evaluationlist = new ArrayList<>();
    boolean ismore = false;

    LinearLayout ll_null_c;
    View view_more;
    LinearLayout rl_ismore;
    /**
     * Set just before a 1004 request, so the reply knows whether to open the house-case detail
     * page or the image viewer.
     */
    private int toActivityType;
    private final int TO_HOUSE_CASE = 1;
    private final int TO_HOUSE_IMAGE = 2;
    /**
     * houseCaseImageId is the tapped image id from load(); positions becomes that image's index in
     * the fetched list and keeps its previous value when no id matches.
     */
    int houseCaseImageId;
    int positions;
    private boolean isOpenComment = false;
    HouseAllCaseBean houseAllCaseBean = new HouseAllCaseBean();
    /**
     * Tag positions indexed as [image][product][coordinate], parallel to the fetched image list
     * and rebuilt by genVirtualData for each image-viewer request.
     */
    private List<List<List<TagLocationBean>>> infosList = new ArrayList<List<List<TagLocationBean>>>();


    @Override
    public void initObject(Bundle savedInstanceState) {
        // The decorator id; every request path in this activity is built from it.
        uuid = getIntent().getStringExtra("uuid");
        listencer = new LoadMoreListencer(app) {

            @Override
            public void loadMore() {
                moreAction();
            }

            @Override
            public void scroll() {
                // Only while the header row is still the first visible item is the header scroll
                // measured. Past 110 dp the manager's name becomes the title; otherwise the title
                // is cleared. For example, if dip2px turns 110 dp into 330 px, a header scrolled
                // 400 px shows the name and one scrolled 200 px shows nothing.
                if (lv_manager_home.getFirstVisiblePosition() < 1) {
                    Y = BaseActivity.getScrollY(lv_manager_home);
                    int ny = DeviceUtil.dip2px(app, 110);
                    if (Y > ny) {
                        // The profile may not have loaded yet, so the manager is checked before
                        // its name is read.
                        if (managerAllBean != null) {
                            if (managerAllBean.getManager() != null) {
                                setTitle(managerAllBean.getManager().getName());
                            }
                        }
                    } else {
                        setTitle("");
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                // Recorded on every scroll-state change so the 1082 branch can return the list to
                // this offset after resetting its adapter.
                X1 = view.getScrollX();//获取到ListView的滚动距离
                Y1 = view.getScrollY();
            }

        };
    }

    @Override
    public int getLayout() {
        return R.layout.activity_manager_homepage;
    }

    @Override
    public void initView() {
        ll_consult = (LinearLayout) findViewById(R.id.ll_consult);
        tv_consult = (TextView) findViewById(R.id.tv_consult);
        lv_manager_home = (ListView) findViewById(R.id.lv_manager_home);
        rl_chat = (RelativeLayout) findViewById(R.id.rl_chat);
        rl_appointment = (RelativeLayout) findViewById(R.id.rl_appointment);
        tv_yuyue = (TextView) findViewById(R.id.tv_yuyue);
        iv_yuyue = (ImageView) findViewById(R.id.iv_yuyue);
        //---头部
        head = getLayoutInflater().inflate(R.layout.item_homepager_head, null);
        foot = getLayoutInflater().inflate(R.layout.item_manager_trends, null);

        //---控件
        ll_project_all = (LinearLayout) head.findViewById(R.id.ll_project_all);
        v_ll = head.findViewById(R.id.v_ll);
        ll_head_project = (LinearLayout) head.findViewById(R.id.ll_head_project);
        ll_house_case_all = (LinearLayout) head.findViewById(R.id.ll_house_case_all);
        ll_roung = (LinearLayout) head.findViewById(R.id.ll_roung);
        tv_comment = (TextView) head.findViewById(R.id.tv_comment);

        img_manger_head = (RoundedImageView) head.findViewById(R.id.img_manger_head);
        img_manager_tag = (ImageView) head.findViewById(R.id.img_manager_tag);
        tv_manger_name = (TextView) head.findViewById(R.id.tv_manger_name);
        tv_name_coment = (TextView) head.findViewById(R.id.tv_name_coment);
        // Saved before anything changes the label, so the original text can be restored later.
        nameComentText = tv_name_coment.getText();
        tv_owner_coment = (TextView) head.findViewById(R.id.tv_owner_coment);
        rl_owner_coment = (RelativeLayout) head.findViewById(R.id.rl_owner_coment);
        tv_manger_introduce = (TextView) head.findViewById(R.id.tv_manger_introduce);
        ratingBar = (SimpleRatingBar) head.findViewById(R.id.ratingBar);
        // The base-class state view: every successful reply sets state 0, and a failed profile
        // request sets state 1.
        multiStateView = (MultiStateView) this.findViewById(R.id.multiStateView);
        tv_house_case_all = (TextView) head.findViewById(R.id.tv_house_case_all);
        tv_project_all_1 = (TextView) head.findViewById(R.id.tv_project_all_1);
        tv_house_case_all_1 = (TextView) head.findViewById(R.id.tv_house_case_all_1);
        tv_project_all = (TextView) head.findViewById(R.id.tv_project_all);
        //底部
        lv_manager_foot = (MyListView) foot.findViewById(R.id.lv_manager_foot);
        ll_roung_d = (LinearLayout) foot.findViewById(R.id.ll_roung_d);
        tv_rong_t = (TextView) foot.findViewById(R.id.tv_rong_t);
        dt_ll = (LinearLayout) foot.findViewById(R.id.dt_ll);
        tv_dt_num = (TextView) foot.findViewById(R.id.tv_dt_nums);
        tv_dt_a = (TextView) foot.findViewById(R.id.tv_dt_a);

        view_line = head.findViewById(R.id.view_line_aas);
        view_line1 = head.findViewById(R.id.view_line_aad);
        // From here on, list position 0 is the header, which the scroll callback relies on when it
        // checks getFirstVisiblePosition.
        lv_manager_home.addHeaderView(head);

        view_more = getLayoutInflater().inflate(R.layout.item_more_evaluate, null);
        rl_ismore = (LinearLayout) view_more.findViewById(R.id.rl_ismore);
        ll_null_c = (LinearLayout) view_more.findViewById(R.id.ll_null_c);

        // Footers appear in the order they are added: more-evaluations control, actions panel,
        // then the load-more indicator.
        lv_manager_home.addFooterView(view_more);
        lv_manager_home.addFooterView(foot);
        lv_manager_home.addFooterView(listencer.getLoadView());
        lv_manager_home.setOverScrollMode(View.OVER_SCROLL_NEVER); //从而隐藏有边缘模糊和滚动块
        lv_manager_foot.setOverScrollMode(View.OVER_SCROLL_NEVER); //从而隐藏有边缘模糊和滚动块
    }
    View  view_loadmore;
    TextView tv_load;//"加载更多"
    ImageView iv_img_sanjaio;//箭头
    LinearLayout ll_load;//容器

    /**
     * Inflates the load-more layout and keeps its arrow, text and container in fields; the arrow
     * field is also hidden in the 1084 branch when the actions reply parses to null.
     */
    public View footview()
    {
        view_loadmore = LayoutInflater.from(app).inflate(R.layout.layout_loadmore, null);
        tv_load= (TextView) view_loadmore.findViewById(R.id.tv_load);
        iv_img_sanjaio = (ImageView) view_loadmore.findViewById(R.id.iv_img_sanjaio);
        ll_load= (LinearLayout) view_loadmore.findViewById(R.id.ll_load);
        iv_img_sanjaio.setVisibility(View.VISIBLE);
        return view_loadmore;
    }
    @Override
    public void initData() {
        MobclickAgent.onEvent(app, "into_Manager");
        setBack();
        setBackHome();
        setBackGround(this);

        homePageAdapter = new ManagerHomePageAdapter(app, Evaluationlist, this);
        lv_manager_home.setAdapter(homePageAdapter);
        getUser_2();
        asynLoadData();
    }

    /**
     * Loads the stored user when one is logged in; the click handlers later read this user field.
     * When UIHelper.IsUser rejects the user's realm, the chat and appointment buttons are
     * restyled. This also runs on every String EventBus event, so the styling follows login
     * changes.
     */
    public void getUser_2() {
        if (UserUtil.isLogin(app)) {
            user = UserUtil.readUser(app);
            if (!UIHelper.IsUser(user.getRealm())) {
                rl_chat.setBackgroundResource(R.color.regist);
                rl_appointment.setBackgroundResource(R.color.yu_yue);
                tv_yuyue.setTextColor(getResources().getColor(R.color.white));
                iv_yuyue.setImageDrawable(getResources().getDrawable(R.drawable.my_yuyue_b));
            }
        }

    }

    public void initinfo() {


        // Everything below depends on the manager block, so a reply without it leaves the header
        // as the layout drew it.
        if (managerAllBean.getManager() != null) {
            GlideUtil.loadImage(app, managerAllBean.getManager().getAvatar(), "none", img_manger_head);
            img_manager_tag.setVisibility(View.VISIBLE);
            // PARTNER managers get the chat / appointment bar; any other status shows the single
            // tv_consult view instead.
            if ("PARTNER".equals(managerAllBean.getManager().getStatus())) {
                tv_consult.setVisibility(View.GONE);
                ll_consult.setVisibility(View.VISIBLE);
            } else {
                tv_consult.setVisibility(View.VISIBLE);
                ll_consult.setVisibility(View.GONE);
            }


            tv_manger_name.setText(managerAllBean.getManager().getName());
            // The star value is halved for the bar, so a star of 7 shows 3.5.
            ratingBar.setRating(managerAllBean.getManager().getStar() / 2.0f);
            // An empty or null description hides the introduction instead of showing a blank line.
            if (("").equals(managerAllBean.getManager().getDescript()) || managerAllBean.getManager().getDescript() == null) {
                tv_manger_introduce.setVisibility(View.GONE);
            } else {
                tv_manger_introduce.setVisibility(View.VISIBLE);
                tv_manger_introduce.setText(managerAllBean.getManager().getDescript());
            }
            // With no evaluations, the comment summary, its divider, the more button and the end
            // marker are all hidden.
            if (managerAllBean.getEvaluation() == null || managerAllBean.getEvaluation().getCount() == 0) {
                rl_owner_coment.setVisibility(View.GONE);
                v_ll.setVisibility(View.GONE);
                rl_ismore.setVisibility(View.GONE);
                ll_null_c.setVisibility(View.GONE);
            } else {
                rl_owner_coment.setVisibility(View.VISIBLE);
                tv_owner_coment.setText(" / " + managerAllBean.getEvaluation().getCount());
            }
            if (managerAllBean.getHouseCase().getCount() == 0) {
                ll_house_case_all.setVisibility(View.GONE);
            }

            // Tab labels show " / count", for example " / 12" for twelve projects.
            tv_project_all.setText(" / " + managerAllBean.getProject().getCount());
            tv_house_case_all.setText(" / " + managerAllBean.getHouseCase().getCount());

            if (managerAllBean.getHouseCase() == null && managerAllBean.getProject() == null && managerAllBean.getProject().getCount() == 0 && managerAllBean.getHouseCase().getCount() == 0) {
                ll_head_project.setVisibility(View.GONE);
            }
        }


    }


    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void initListener() {
        // Attaches click handlers for paging, the tabs, appointment, chat, the avatar and the
        // actions retry, then attaches the scroll listener.
        super.initListener();

        // Requests the evaluations after the last loaded one's confirmTime, so Evaluationlist must
        // hold at least one item while this control can be tapped. isclick1 blocks double taps
        // until doSuccess or doError sets it back to true.
        rl_ismore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //查询某一条之后的评论
                if (isclick1) {
                    netHelper.getRequest("/decorator/" + uuid + "/evaluation?lastConfirmTime="
                            + Evaluationlist.get(Evaluationlist.size() - 1).getConfirmTime(), 1082);
                    isclick1 = false;
                }

            }
        });
        // The house-case tab uses index 1 both for the fragment swap and for the label styling;
        // the project tab uses index 0.
        ll_house_case_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setTabSelection(1);
                switchPage(1);

            }
        });
        ll_project_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTabSelection(0);
                switchPage(0);

            }
        });
        // Only inside the Runnable given to UserUtil.isGoToLogin, and only for users
        // UIHelper.IsUser accepts, is the product picker shown. It is created once and reloaded
        // with this decorator and "MANAGER" on each tap.
        rl_appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //管家
                UserUtil.isGoToLogin(app, mActivity, new Runnable() {
                    @Override
                    public void run() {
                        if (UIHelper.IsUser(user.getRealm())) {
                            if (selectManageProductFragment == null) {
                                selectManageProductFragment = new SelectManageProductFragment();
                            }
                            selectManageProductFragment.asynLoadData(uuid, "MANAGER");
                            selectManageProductFragment.show(getSupportFragmentManager(), "selectManageProductFragment");
                        }
                    }
                });

            }
        });
        rl_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens chat with the manager's avatar and name, so the profile must have loaded
                // before this runs.
                UserUtil.isGoToLogin(app, mActivity, new Runnable() {
                    @Override
                    public void run() {
                        if (UIHelper.IsUser(user.getRealm())) {
                            UIHelper.toChat(ManagerHomePageActivity.this, uuid, managerAllBean.getManager().getAvatar(), managerAllBean.getManager().getName());
                        }
                    }
                });

            }
        });
        img_manger_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a preview of the avatar image, only once a manager has been loaded.
                if (managerAllBean.getManager() != null) {
                    UIHelper.start2ShowImg2(mActivity, null, managerAllBean.getManager().getAvatar(), 0, v);
                }
            }
        });
        // Retry for the actions panel: shows the loading dialog and repeats the actions request,
        // and both the success and the error branch for 1084 dismiss that dialog.
        ll_roung_d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                loadDialog.show();
                netHelper.getRequest("/decorator/" + uuid + "/action", 1084);


            }
        });
        // The same listener is attached again in the 1084 branch after the main list's adapter is
        // swapped.
        lv_manager_home.setOnScrollListener(listencer);

    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        netHelper.getRequest("/decorator/" + uuid, 1080);
        netHelper.getRequest("/passport/" + uuid + "/action", 1084);

    }

    /**
     * isclick guards the action paging (1095) and isclick1 guards the evaluation paging (1082);
     * doError sets both back to true for any failed request.
     */
    boolean isclick = true;
    boolean isclick1 = true;

    @Override
    public void doSuccess(int what, String response) {
        super.doSuccess(what, response);
        multiStateView.setViewState(0);
        switch (what) {
            case 1082://查看更多的评论

                isclick1 = true;
                try {
                    // This local shadows the field of the same name; only its results and hasMore
                    // flag are used.
                    ManagerEvaluationBean managerEvaluationBean = JSON.parseObject(response, ManagerEvaluationBean.class);
                    ismore = managerEvaluationBean.isHasMore();
                    LogUtil.v("ismore", ismore + "");
                    // The size before appending, recorded here and not used further below.
                    int lists = Evaluationlist.size();

                    Evaluationlist.addAll(managerEvaluationBean.getResults());

                    homePageAdapter.resetData(Evaluationlist);
                    // Resetting the adapter can move the list, so the offset recorded in
                    // onScrollStateChanged is reapplied.
                    lv_manager_home.scrollTo(X1, Y1);
                    // When the server reports nothing more, the more button goes away and the end
                    // marker ll_null_c appears.
                    if (!ismore) {
                        rl_ismore.setVisibility(View.GONE);
                        ll_null_c.setVisibility(View.VISIBLE);
                    } else {
                        ll_null_c.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1080:

                try {
                    // If parsing fails, the previous bean (at first the empty one) stays in place
                    // and the steps below read it.
                    managerAllBean = JSON.parseObject(response, ManagerAllBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The adapter from initData still points at the old list, so the new list reaches
                // the screen through the new adapter set further down.
                Evaluationlist = managerAllBean.getEvaluation().getResults();
                try {
                    initinfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The server's hasMore flag is always overwritten here: a count of 3 or more sets
                // it true and any other count sets it false. For example, a count of 2 gives false
                // and a count of 5 gives true.
                ismore = managerAllBean.getEvaluation().isHasMore();
                if (managerAllBean.getEvaluation().getCount() > 0 && managerAllBean.getEvaluation().getCount() != 1 && managerAllBean.getEvaluation().getCount() != 2) {
                    if (managerAllBean.getEvaluation().getCount() > 2) {

                        ismore = true;
                    }
                } else {
                    ismore = false;
                }

                if (!ismore) {
                    rl_ismore.setVisibility(View.GONE);
                    ll_null_c.setVisibility(View.VISIBLE);
                } else {
                    ll_null_c.setVisibility(View.GONE);
                }

                // Evaluations take over the main list. If the actions reply came first and,
                // finding no evaluations, hid foot and put the actions into the main list, this
                // moves them back into the footer list, restores the label and the action count,
                // and updates the load-more state.
                if (Evaluationlist != null && Evaluationlist.size() != 0) {
                    homePageAdapter = new ManagerHomePageAdapter(app, Evaluationlist, this);
                    lv_manager_home.setAdapter(homePageAdapter);
                    if (managerAssessAdapter != null && foot.getVisibility() == View.GONE) {
                        foot.setVisibility(View.VISIBLE);
                        view_more.setVisibility(View.VISIBLE);
                        tv_name_coment.setText(nameComentText);
                        lv_manager_foot.setAdapter(managerAssessAdapter);
                        tv_dt_a.setVisibility(View.VISIBLE);
                        tv_dt_num.setText(" / " + managerHomePageBean.getCount());
                        listencer.onCompleteLoad(managerHomePageBean.isHasMore());
                    }
                } else {
                    // An empty evaluation list hides the end marker, so no "no more" line shows
                    // under an empty list.
                    ll_null_c.setVisibility(View.GONE);
                }

                // Shows the project tab once the profile exists; it builds horzFragmentP from
                // managerAllBean on first call. switchPage is not called, so the tab labels keep
                // their layout styling.
                setTabSelection(0);

                // Checked after both the profile and the actions replies, so whichever arrives
                // last sees both counts.
                isRoung();
                break;
            case 1084:
                // The dialog is dismissed first because this code also answers the retry in
                // initListener, which shows it.
                dismissLoadDialog();
                try {
                    managerHomePageBean = JSON.parseObject(response, ManagerHomePageBean.class);
                    if (managerHomePageBean != null) {
                        // A parsed reply hides the retry panel, and the actions get their own
                        // adapter.
                        ll_roung_d.setVisibility(View.GONE);
                        managerAssessAdapter = new ManagerAssessAdapter(app, managerHomePageBean.getResults(), this, this);
                        // With no evaluations, whether none exist or the profile reply has not
                        // arrived yet, the actions become the main list's content. The header
                        // label switches to "动态" with the action count, and the actions footer and
                        // the more-evaluations view are hidden.
                        if (Evaluationlist == null || Evaluationlist.size() == 0) {

                            foot.setVisibility(View.GONE);
                            rl_owner_coment.setVisibility(View.VISIBLE);
                            v_ll.setVisibility(View.VISIBLE);
                            tv_name_coment.setText("动态");
                            tv_owner_coment.setText(" / " + managerHomePageBean.getCount());
                            lv_manager_home.setAdapter(managerAssessAdapter);
                            lv_manager_home.setOnScrollListener(listencer);
                            view_more.setVisibility(View.GONE);
                        } else {
                            //动态
                            lv_manager_foot.setAdapter(managerAssessAdapter);
                            tv_dt_a.setVisibility(View.VISIBLE);
                            tv_dt_num.setText(" / " + managerHomePageBean.getCount());
                            listencer.onCompleteLoad(managerHomePageBean.isHasMore());
                        }


                    } else {
                        // A null parse result shows the "还没有任何动态呢" placeholder with the retry
                        // panel and hides the arrow.
                        tv_rong_t.setText("还没有任何动态呢");
                        ll_roung_d.setVisibility(View.VISIBLE);
                        iv_img_sanjaio.setVisibility(View.GONE);

                    }
                    isRoung();
                } catch (Exception e) {
                    e.printStackTrace();

                }

                break;
            case 1095://加载更多的动态

                try {
                    // Set back to true first so a later scroll can request the next page even if
                    // handling this one fails.
                    isclick = true;
                    ManagerHomePageBean managerHomePageBeans = JSON.parseObject(response, ManagerHomePageBean.class);
                    // New actions are appended to the list held by managerHomePageBean, which is
                    // the list that moreAction reads its last operateTime from.
                    managerHomePageBean.getResults().addAll(managerHomePageBeans.getResults());
                    managerAssessAdapter.resetData(managerHomePageBean.getResults());
                    listencer.onCompleteLoad(managerHomePageBeans.isHasMore());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 1004:
                // One reply serves both targets; toActivityType, set by load or housecase, picks
                // which screen opens.
                houseAllCaseBean = JSON.parseObject(response, HouseAllCaseBean.class);
                if (toActivityType == TO_HOUSE_CASE) {
                    Intent intent = new Intent(this, HouseDetailsActivity.class);
                    intent.putExtra("houseAllCaseBean", houseAllCaseBean);
                    intent.putExtra("type", "getAll");  //在HouseDetailsActivity页面为了判断不重新请求数据
                    intent.putExtra("isOpenComment", isOpenComment);  //判断是否打开评论
                    dismissLoadDialog();
                    startActivity(intent);
                } else if (toActivityType == TO_HOUSE_IMAGE) {
                    // Tag positions are rebuilt from the new image list, then the index of the
                    // tapped image is found by comparing ids.
                    infosList.clear();
                    genVirtualData();
                    for (int i = 0; i < houseAllCaseBean.getImageList().size(); i++) {
                        if (houseAllCaseBean.getImageList().get(i).getId() == houseCaseImageId) {
                            positions = i;
                            break;
                        }
                    }
                    Intent intent = new Intent(this, HouseImageActivity.class);
                    Bundle b = new Bundle();
                    // The image list and the nested tag lists travel in the Bundle as
                    // Serializable, cast from their List types.
                    b.putSerializable("data", (Serializable) houseAllCaseBean.getImageList()); // 图片list
                    b.putInt("position", positions); // 显示第几页
                    b.putLong("templateProjectId", houseAllCaseBean.getHouseCase().getInfo().getTemplateProjectId());
                    b.putString("templateProjectName", houseAllCaseBean.getHouseCase().getInfo().getTemplateProjectName());
                    b.putLong("houseCaseId", houseAllCaseBean.getHouseCase().getId());
                    b.putSerializable("dataloaction", (Serializable) infosList);
                    b.putString("type", "type");
                    intent.putExtras(b);
                    dismissLoadDialog();
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Collapses the page into an empty state when the manager has a project block and a house-case
     * block with zero items in each and also has zero actions. Called from both the 1080 and the
     * 1084 branch.
     */
    public void isRoung() {
        if (managerAllBean != null && managerHomePageBean != null) {
            if (managerAllBean.getHouseCase() == null && managerAllBean.getProject() == null && managerHomePageBean == null) {
                ll_roung.setVisibility(View.GONE);
            }
            if (managerAllBean.getProject() != null && managerAllBean.getHouseCase() != null && managerAllBean.getProject().getCount() == 0 && managerAllBean.getHouseCase().getCount() == 0 && managerHomePageBean.getCount() == 0) {
                ll_head_project.setVisibility(View.GONE);
                gone();
            }
        }
    }

    /**
     * Hides the project tabs, the actions panel, the retry panel and the comment summary, and
     * stretches ll_roung to fill the screen with "还没有任何动态呢". Its height is the screen height minus
     * 180 dp minus (status bar + 100 dp). For example, with a 1920 px screen, a 72 px status bar
     * and 3 px per dp: 1920 − 540 − (72 + 300) = 1008 px.
     */
    public void gone() {
        ll_head_project.setVisibility(View.GONE);
        dt_ll.setVisibility(View.GONE);
        ll_roung_d.setVisibility(View.GONE);
        rl_owner_coment.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_roung.getLayoutParams();
        //取控件当前的布局参数
        params.height = DensityUtil.getScreenHeight(this) - DeviceUtil.dip2px(this, 180) - (DeviceUtil.getStatusHeight(this) + DeviceUtil.dip2px(this, 100));
        //设置布局参数
        ll_roung.setLayoutParams(params);
        ll_roung.setVisibility(View.VISIBLE);
        tv_comment.setText("还没有任何动态呢");
    }

    /**
     * Called by the listener's loadMore. Pages the actions from the last loaded one's operateTime,
     * so the actions list must be non-empty. isclick allows one request at a time until the 1095
     * reply or an error sets it back to true. A NetHelper is created if the field is still null.
     */
    public void moreAction() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (netHelper == null) {
                    netHelper = new NetHelper(app, (NetInterface) app);
                }
                if (isclick) {

                    netHelper.getRequest("/decorator/" + uuid + "/action?lastOperateTime="
                                    + managerHomePageBean.getResults().get(managerHomePageBean.getResults().size() - 1).getOperateTime(),
                            1095);
                    isclick = false;
                }
            }
        }).start();

    }


    @Override
    public void doError(int what, int code, String message) {
        super.doError(what, code, message);
        isclick = true;
        isclick1 = true;
        switch (what) {
            case 1095:

                listencer.loadError();
                return;
            case 1080:
                multiStateView.setViewState(1);
                ll_consult.setVisibility(View.GONE);

                tv_consult.setVisibility(View.GONE);
                return;
            case 1084:
                dismissLoadDialog();
                break;
        }

    }


    @SuppressLint("NewApi")
    public void setTabSelection(int index) {
        selectPosition = index;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        hideFragments(transaction);
        switch (index) {
            case 0://工程
                if (horzFragmentP == null) {
                    List<ManagerHorizonBean> listData = new ArrayList<>();
                    managerProjectBean = managerAllBean.getProject();
                    String Name = "";
                    if (managerAllBean.getManager() != null) {
                        Name = managerAllBean.getManager().getName();
                    }
                    ManagerHorizonBean horizonBean;
                    if (managerProjectBean != null && managerProjectBean.getResults() != null) {
                        // Each project becomes a horizontal item typed "PROJECT", using its report
                        // image as the picture key.
                        for (int i = 0; i < managerProjectBean.getResults().size(); i++) {
                            horizonBean = new ManagerHorizonBean();
                            horizonBean.setId(managerProjectBean.getResults().get(i).getId());
                            horizonBean.setKey(managerProjectBean.getResults().get(i).getReportImage());
                            horizonBean.setAddress(managerProjectBean.getResults().get(i).getAddress());
                            horizonBean.setType("PROJECT");
                            horizonBean.setName(Name);
                            listData.add(horizonBean);
                            LogUtil.v("MANAGER", 0 + managerProjectBean.getResults().get(i).getAddress());
                        }
                    }
                    horzFragmentP = new HorizontalManagerFragment();
                    horzFragmentP = horzFragmentP.initDate(0, listData, uuid, managerAllBean.getManager().getAvatar(), managerAllBean.getManager().getStatus());
                    transaction.add(R.id.fragment_container, horzFragmentP);
                } else {
                    transaction.show(horzFragmentP);
                }
                break;
            case 1://实景
                if (horzFragmentH == null) {
                    List<ManagerHorizonBean> listData = new ArrayList<>();
                    managerHouseCaseBean = managerAllBean.getHouseCase();
                    ManagerHorizonBean horizonBean;
                    if (managerHouseCaseBean != null && managerHouseCaseBean.getResults() != null) {
                        // Each house case becomes an item typed "HOUSE_CASE", using its cover
                        // image as the picture key.
                        for (int i = 0; i < managerHouseCaseBean.getResults().size(); i++) {
                            horizonBean = new ManagerHorizonBean();
                            horizonBean.setId(managerHouseCaseBean.getResults().get(i).getId());
                            horizonBean.setKey(managerHouseCaseBean.getResults().get(i).getCoverImage());
                            horizonBean.setAddress(managerHouseCaseBean.getResults().get(i).getAddress());
                            horizonBean.setType("HOUSE_CASE");
                            listData.add(horizonBean);
                            LogUtil.v("MANAGER", 1 + managerHouseCaseBean.getResults().get(i).getAddress());
                        }

                    }

                    horzFragmentH = new HorizontalManagerFragment();
                    horzFragmentH = horzFragmentH.initDate(1, listData, uuid, managerAllBean.getManager().getAvatar(), managerAllBean.getManager().getStatus());
                    transaction.add(R.id.fragment_container, horzFragmentH);
                } else {
                    transaction.show(horzFragmentH);
                }
                break;
        }

        transaction.commitAllowingStateLoss();
    }

    @SuppressLint("NewApi")
    private void hideFragments(FragmentTransaction transaction) {

        if (horzFragmentP != null) {
            transaction.hide(horzFragmentP);
        }
        if (horzFragmentH != null) {
            transaction.hide(horzFragmentH);
        }

    }

    /**
     * The chosen tab's labels take the title color, and its second label is 18 sp; the other tab's
     * labels take the dark color at 12 sp. The underline moves to the chosen tab.
     */
    private void switchPage(int i) {
        if (i == 0) {

            tv_project_all.setTextColor(getResources().getColor(R.color.text_title));
            tv_project_all_1.setTextColor(getResources().getColor(R.color.text_title));
            tv_project_all_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

            tv_house_case_all_1.setTextColor(getResources().getColor(R.color.text_dark));
            tv_house_case_all_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv_house_case_all.setTextColor(getResources().getColor(R.color.text_dark));

            view_line.setVisibility(View.VISIBLE);
            view_line1.setVisibility(View.GONE);
        } else if (i == 1) {


            tv_project_all_1.setTextColor(getResources().getColor(R.color.text_dark));
            tv_project_all_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv_project_all.setTextColor(getResources().getColor(R.color.text_dark));

            tv_house_case_all.setTextColor(getResources().getColor(R.color.text_title));
            tv_house_case_all_1.setTextColor(getResources().getColor(R.color.text_title));
            tv_house_case_all_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

            view_line.setVisibility(View.GONE);
            view_line1.setVisibility(View.VISIBLE);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(TemplateProject templateProject) {
        if (appointmentManageFragment == null) {
            appointmentManageFragment = new AppointmentManageFragment();
        }
        if (templateProject != null) {
            appointmentManageFragment.setData(uuid, templateProject.getId(), ("DECORATOR"), managerAllBean.getManager().getName(), templateProject.getName(), uuid + "");
            appointmentManageFragment.show(getSupportFragmentManager(), "ManagerHomePageActivity");
        }

    }

    @Override
    public void housecase(int p, long oid) {
        //实景
        toActivityType = TO_HOUSE_CASE;
        isOpenComment = false;
        loadDialog.show();
        netHelper.getRequest("/houseCase/" + oid, 1004);
    }

    /**
     * Appends, for each image, one list per product of tag positions. Images with no products get
     * an empty list, so infosList stays index-aligned with the image list. Both coordinates are
     * fractions scaled by the screen width and then shifted 14 dp up and left. For example, width
     * 1080, x 0.5, y 0.25 and 14 dp = 42 px give left 540 and top 270. Then bm = 1080 − 228 = 852
     * > 0, so the tag is kept with margins 498 and 228.
     */
    private void genVirtualData() {
        for (int i = 0; i < houseAllCaseBean.getImageList().size(); i++) {
            int tagCount = houseAllCaseBean.getImageList().get(i).getProductList() == null ? 0 : houseAllCaseBean.getImageList().get(i).getProductList().size();
            if (tagCount > 0) {

                List<List<TagLocationBean>> Locationlist = new ArrayList<List<TagLocationBean>>();
                for (int j = 0; j < tagCount; j++) {
                    ProductBeandeImage p = houseAllCaseBean.getImageList().get(i).getProductList().get(j);
                    List<TagLocationBean> temp = new ArrayList<>();
                    for (int z = 0; z < p.getCoordinateList().size(); z++) {


                        TagLocationBean tagInfo = new TagLocationBean();
                        CoordinateList corlist = p.getCoordinateList().get(z);


                        float x = corlist.getXValue();
                        float y = corlist.getYValue();
                        float d = DensityUtil.getScreenWidth(mActivity);
                        int leftmargin = (int) (d * x);
                        int toptmargin = (int) (y * d);
                        float bm = d - Float.valueOf((toptmargin - DeviceUtil.dip2px(mActivity, 14)));
                        // A tag whose shifted top reaches the screen width is dropped; its product
                        // still gets a list, possibly empty.
                        if (bm > 0) {
                            tagInfo.setLeftMargin(leftmargin - DeviceUtil.dip2px(mActivity, 14));
                            tagInfo.setTopMargin(toptmargin - DeviceUtil.dip2px(mActivity, 14));
                            tagInfo.setBottomMargin(0);
                            tagInfo.setRightMargin(0);
                            temp.add(tagInfo);
                        }
                    }


                    Locationlist.add(temp);
                }
                infosList.add(Locationlist);
            } else {
                List<List<TagLocationBean>> Locationlist = new ArrayList<List<TagLocationBean>>();

                infosList.add(Locationlist);

            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(String event) {
        getUser_2();
        if ("yuyue_success".equals(event)) {
            if (appointmentSuccessFragment == null) {
                appointmentSuccessFragment = new AppointmentSuccessFragment();
            }
            appointmentSuccessFragment.show(getSupportFragmentManager(), "appointmentSuccessFragment");
        }
    }

    @Override
    public void load(String type, long oid) {
        if ("HOUSE_CASE".equals(type)) {
            //实景
            toActivityType = TO_HOUSE_CASE;
            isOpenComment = false;
            loadDialog.show();
            netHelper.getRequest("/houseCase/" + oid, 1004);
        } else if ("HOUSE_CASE_IMAGE".equals(type)) {
            //实景大图预览
            toActivityType = TO_HOUSE_IMAGE;
            loadDialog.show();
            // Kept as an int because it is compared with the image ids when the 1004 reply
            // arrives.
            houseCaseImageId = (int) oid;
            netHelper.getRequest("/houseCaseImage/" + oid + "/houseCase", 1004);
        } else if ("HOUSE_CASE_D".equals(type)) {

            //实景 个人打开评论
            toActivityType = TO_HOUSE_CASE;
            isOpenComment = true;
            loadDialog.show();
            netHelper.getRequest("/houseCase/" + oid, 1004);
        }
    }
}
