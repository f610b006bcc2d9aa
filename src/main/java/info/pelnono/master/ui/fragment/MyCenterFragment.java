/*
 * Builds the personal-center screen inside MainActivity: a pull-to-zoom scroll view with a header
 * (avatar, name, edit link, message button), a blurred zoom image behind it, and a content area of
 * rows, plus extra rows added at runtime from AppConfig.menuList. The base fragment's hooks drive
 * it: initObject registers on EventBus and opens the "Message" preferences, initView inflates and
 * sizes the views, initData asks for CALL_PHONE and fetches the account, and onResume repaints the
 * header from the stored user. Network replies come back through doSuccess and doError, keyed by
 * 1046 for the account and 1044 for the project list. A UserBean posted on EventBus repaints the
 * header too.
 */
package info.pelnono.master.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.makeramen.roundedimageview.RoundedImageView;

import info.pelnono.master.AppConfig;
import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.MineMenu;
import info.pelnono.master.bean.Project;
import info.pelnono.master.bean.RegionsBean;
import info.pelnono.master.bean.UserBean;
import info.pelnono.master.ui.RequestCode;
import info.pelnono.master.ui.activity.GoodsCartActivity;
import info.pelnono.master.ui.activity.LoginActivity;
import info.pelnono.master.ui.activity.MainActivity;
import info.pelnono.master.ui.activity.MyAppointmentActivity;
import info.pelnono.master.ui.activity.MyChatActivity;
import info.pelnono.master.ui.activity.MyCollectionActivity;
import info.pelnono.master.ui.activity.MyDiscussActivity;
import info.pelnono.master.ui.activity.MyMessagCenterActivity;
import info.pelnono.master.ui.activity.MyOrderActivity;
import info.pelnono.master.ui.activity.MyProjectActivity;
import info.pelnono.master.ui.activity.MySettingActivity;
import info.pelnono.master.ui.activity.NoneProjectActivity;
import info.pelnono.master.ui.activity.PerfectUserActivity;
import info.pelnono.master.ui.fragment.base.BaseFragment;
import info.pelnono.master.utils.CacheHelper;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.DeviceUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.LogUtil;
import info.pelnono.master.utils.StringUtils;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.widget.PullToZoom.PullToZoomScrollViewEx;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 人物中心Fragment
 */
public class MyCenterFragment extends BaseFragment implements OnClickListener {

    View contentView;
    View view;
    View headView;
    LinearLayout ll_all;

    TextView tv_userName, tv_edit;
    RoundedImageView img_head;
    RelativeLayout rl_order, rl_cart, rl_phone, rl_chat, rl_project, rl_setting, rl_message_top;
    ImageView zoomView, red_push, img_has_talk, iv_chat;
    LinearLayout ll_appointment, ll_collection, ll_my_topic, ll_top_hor;

    PullToZoomScrollViewEx scroll_view;

    float zoom = 1;
    int num = 0;
    MainActivity mActivity;
    List<RegionsBean> citylist = new ArrayList<>();

    /**
     * Current user, set in onResume when logged in and replaced by a parsed 1046 reply; the avatar
     * and project click handlers read its avatar and id from here.
     */
    UserBean user;
    private CacheHelper<List<RegionsBean>> cacheHelper = new CacheHelper<>();
    private CacheHelper<List<Project>> projectCacheHelper = new CacheHelper<>();
    /**
     * Both dialogs are built on first need and then reused; the first offers the service call, the
     * second points to the app settings page after a permanent permission denial.
     */
    MaterialDialog mMaterialDialog;
    MaterialDialog mMaterialDialog2;

    /**
     * Preferences file "Message"; num reads its hasNotify and hasTALK flags to show the two badge
     * images, and the message-center click clears hasNotify.
     */
    SharedPreferences mySharedPreferences;

    @Override
    public void initObject() {
        // Paired with the unregister in onDestroy, so UserBean events stop reaching this fragment
        // once it is destroyed.
        EventBus.getDefault().register(this);
        // The cast requires the host to be MainActivity, whose loadDialog and dismissLoadDialog
        // the project fetch uses; any other host throws ClassCastException here.
        mActivity = (MainActivity) getActivity();
        mySharedPreferences = getActivity().getSharedPreferences("Message",
                Activity.MODE_PRIVATE);
    }

    @Override
    public View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_mycenter, null);
        scroll_view = (PullToZoomScrollViewEx) view.findViewById(R.id.scroll_view);

        headView = inflater.inflate(R.layout.my_center_head, null);
        tv_edit = (TextView) headView.findViewById(R.id.tv_edit);
        red_push = (ImageView) headView.findViewById(R.id.red_push);
        img_head = (RoundedImageView) headView.findViewById(R.id.img_head_mes);
        tv_userName = (TextView) headView.findViewById(R.id.tv_userName);
        rl_message_top = (RelativeLayout) headView.findViewById(R.id.rl_message_top);
        scroll_view.setHeaderView(headView);

        zoomView = (ImageView) inflater.inflate(R.layout.layout_mycenter_zoom, null);
        scroll_view.setZoomView(zoomView);

        contentView = inflater.inflate(R.layout.layout_mycenter_content, null);
        ll_collection = (LinearLayout) contentView.findViewById(R.id.ll_collection);
        rl_project = (RelativeLayout) contentView.findViewById(R.id.rl_project);
        rl_chat = (RelativeLayout) contentView.findViewById(R.id.rl_chat);
        iv_chat = (ImageView) contentView.findViewById(R.id.iv_chat);
        img_has_talk = (ImageView) contentView.findViewById(R.id.img_has_talk);
        rl_phone = (RelativeLayout) contentView.findViewById(R.id.rl_phone);
        ll_top_hor = (LinearLayout) contentView.findViewById(R.id.ll_top_hor);
        ll_my_topic = (LinearLayout) contentView.findViewById(R.id.ll_my_topic);
        rl_setting = (RelativeLayout) contentView.findViewById(R.id.rl_setting);
        rl_order = (RelativeLayout) contentView.findViewById(R.id.rl_order);
        rl_cart = (RelativeLayout) contentView.findViewById(R.id.rl_cart);
        ll_appointment = (LinearLayout) contentView.findViewById(R.id.ll_appointment);
        ll_all = (LinearLayout) contentView.findViewById(R.id.ll_all);
        scroll_view.setScrollContentView(contentView);

        scroll_view.setParallax(false);
        // Header height is 0.435 of the screen width, truncated to int: on a 1080 px wide screen,
        // 1080 × 0.435 = 469.8, so 469 px.
        scroll_view.setHeaderLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (DensityUtil.getScreenWidth(mActivity) * 0.435)));

        scroll_view.setOverScrollMode(View.OVER_SCROLL_NEVER);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_top_hor.getLayoutParams();
        // The top row's height is a quarter of the screen width, e.g. 270 px on a 1080 px screen,
        // so its look stays the same across devices.
        layoutParams.height = (int) (DensityUtil.getScreenWidth(mActivity) * 0.25);
        ll_top_hor.setLayoutParams(layoutParams);

        // Must run after rl_message_top has been found above, since isNeus rebuilds that view's
        // layout params.
        isNeus();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any exception while reading or painting the user is caught and printed, so a bad stored
        // user leaves the screen as it was instead of crashing the resume.
        try {
            if (UserUtil.isLogin(app)) {
                tv_edit.setVisibility(View.VISIBLE);
                user = UserUtil.readUser(app);
                update(user);
            } else {
                // Logged out: placeholder text, default head in both image views, and both badges
                // hidden, so nothing from a previous session stays visible.
                tv_userName.setText("点击登录");
                tv_edit.setVisibility(View.GONE);
                GlideUtil.loadImage(app, R.drawable.default_head, img_head);
                GlideUtil.loadBlurImage(app, R.drawable.default_head, zoomView);
                red_push.setVisibility(View.GONE);
                img_has_talk.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        // The result of this request is delivered to onRequestPermissionsResult under code
        // OPEN_APPPERMISSION.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // 没有这个权限
            ActivityCompat.requestPermissions(
                    mActivity, new String[]{Manifest.permission.CALL_PHONE}, RequestCode.OPEN_APPPERMISSION);
        }
        // The account is fetched only for a logged-in user; doSuccess under 1046 parses and stores
        // it but does not call update itself.
        if (UserUtil.isLogin(app)) {
            asynLoadData();
        }
        if (CollectionUtils.isNonempty(AppConfig.menuList)) {
            for (final MineMenu mineMenu : AppConfig.menuList) {
                // Each menu entry gets its own inflated row, and the loop variable is final, so
                // every row's listener opens its own entry's link.
                View view = mActivity.getLayoutInflater().inflate(R.layout.layout_minemenu, null);
                TextView tv_menu = (TextView) view.findViewById(R.id.tv_menu);
                tv_menu.setText(mineMenu.getTitle());
                // The insert position is index + 2, clamped to 2..5: index 0 → 2, index 1 → 3,
                // index 5 → 7 → 5, index -3 → -1 → 2, so these rows always land among the first
                // children of ll_all.
                ll_all.addView(view, mineMenu.getIndex() + 2 <= 2 ? 2 : mineMenu.getIndex() + 2 >= 5 ? 5 : mineMenu.getIndex() + 2);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.toWebview(mActivity, mineMenu.getLink(), mineMenu.getTitle(), false);
                    }
                });
            }
        }
    }

    private void update(UserBean user) {
        LogUtil.v("Nmae", user.getNickname());
        // An empty or null nickname falls back to the mobile number passed through
        // StringUtils.getHideMobile.
        if (TextUtils.isEmpty(user.getNickname())) {
            tv_userName.setText(StringUtils.getHideMobile(user.getMobile()));
        } else {
            tv_userName.setText(user.getNickname());
        }
        GlideUtil.loadImage(app, user.getAvatar(), "-thumb", img_head);
        GlideUtil.loadBlurImage(app, user.getAvatar(), zoomView);

        // Both branches set every affected view and the top row's weight sum (2 when hidden, 4
        // when shown), so switching between user kinds in either direction leaves no stale state.
        if (!UIHelper.IsUser(user.getRealm())) {
            ll_top_hor.setWeightSum(2);
            tv_edit.setVisibility(View.GONE);
            rl_chat.setVisibility(View.GONE);
            ll_appointment.setVisibility(View.GONE);
            rl_project.setVisibility(View.GONE);
        } else {
            ll_top_hor.setWeightSum(4);
            tv_edit.setVisibility(View.VISIBLE);
            rl_chat.setVisibility(View.VISIBLE);
            ll_appointment.setVisibility(View.VISIBLE);
            rl_project.setVisibility(View.VISIBLE);
        }
        // Badges are refreshed from preferences on every header repaint, so they follow the stored
        // flags after each onResume or user event.
        num();
    }

    /**
     * The DeviceUtil.PRE_CUPCAKE flag picks the margins for the message button: when false, 15 dp
     * top, right and bottom; when true, 30 dp top and 7 dp right with no bottom margin.
     */
    public void isNeus() {
        if (!DeviceUtil.PRE_CUPCAKE) {
            // The copy constructor picked here takes a plain ViewGroup.LayoutParams, so only width
            // and height carry over and any XML rules are dropped; this is why ALIGN_PARENT_RIGHT
            // is added again below.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(rl_message_top.getLayoutParams());
            lp.setMargins(0, DeviceUtil.dip2px(app, 15), DeviceUtil.dip2px(app, 15), DeviceUtil.dip2px(app, 15));
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rl_message_top.setLayoutParams(lp);
        } else {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(rl_message_top.getLayoutParams());
            lp.setMargins(0, DeviceUtil.dip2px(app, 30), DeviceUtil.dip2px(app, 7), 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rl_message_top.setLayoutParams(lp);
        }

    }

    public void num() {
        // Missing flags read as false, so a fresh install shows no badges. hasNotify is cleared
        // when the message center is opened; nothing in this class clears hasTALK.
        if (mySharedPreferences.getBoolean("hasNotify", false)) {
            red_push.setVisibility(View.VISIBLE);
        } else {
            red_push.setVisibility(View.GONE);
        }
        if (mySharedPreferences.getBoolean("hasTALK", false)) {
            img_has_talk.setVisibility(View.VISIBLE);
        } else {
            img_has_talk.setVisibility(View.GONE);
        }
    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        // GET on "/account" tagged 1046; doError does not handle 1046, so a failed fetch leaves
        // the current header untouched.
        netHelper.getRequestPutHeader("/account", 1046);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initListener() {
        // Header and content rows all share this fragment's onClick. The rows added in initData
        // carry their own listeners instead.
        ll_collection.setOnClickListener(this);
        rl_project.setOnClickListener(this);
        rl_setting.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        ll_appointment.setOnClickListener(this);
        tv_userName.setOnClickListener(this);
        rl_order.setOnClickListener(this);
        rl_cart.setOnClickListener(this);
        rl_message_top.setOnClickListener(this);
        rl_chat.setOnClickListener(this);
        ll_my_topic.setOnClickListener(this);
        rl_phone.setOnClickListener(this);
        img_head.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_chat:
                // The action goes to UserUtil.isGoToLogin as a Runnable; most rows below follow
                // the same pattern, while settings, the avatar and the user name handle login
                // themselves.
                UserUtil.isGoToLogin(app, mActivity, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(mActivity, MyChatActivity.class));
                    }
                });
                break;
            // img_head was found by R.id.img_head_mes in initView, so this case is the avatar.
            // Logged in, it opens the avatar viewer from the user field; otherwise it opens login
            // with the slide-from-top animation.
            case R.id.img_head_mes:
                if (UserUtil.isLogin(app)) {
                    UIHelper.start2ShowImg2(mActivity, null, user.getAvatar(), 0, v);
                } else {
                    Intent intenthead = new Intent(mActivity, LoginActivity.class);
                    intenthead.putExtra("intotype", "centerFragment");
                    startActivity(intenthead);
                    // overridePendingTransition has to follow startActivity at once to apply to
                    // that transition.
                    mActivity.overridePendingTransition(R.anim.activity_open_top, R.anim.anim_keep);
                }
                break;
            case R.id.rl_project:
                UserUtil.isGoToLogin(app, mActivity, new Runnable() {
                    @Override
                    public void run() {
                        // The project list is read first from the cache key "ProjectList" + user
                        // id, which is the same key doSuccess writes under 1044, so after one
                        // fetch later taps need no network request.
                        projectCacheHelper.openObject("ProjectList" + user.getId(), new CacheHelper.CacheListener<List<Project>>() {
                            @Override
                            public void onRead(List<Project> object) {
                                if (CollectionUtils.isNonempty(object)) {
                                    // A saved selected project wins over the first cached one. The
                                    // address extra is community followed by address with no
                                    // separator, e.g. "Garden" + "3-101" gives "Garden3-101".
                                    Project selectProject = (Project) app.readObject("CURRENT_SELECT_PROJECTNAME" + user.getId());
                                    Intent intent = new Intent(mActivity, MyProjectActivity.class);
                                    if (null == selectProject) {
                                        intent.putExtra("address", object.get(0).getInfo().getCommunity() + object.get(0).getInfo().getAddress());
                                        intent.putExtra("id", object.get(0).getId());
                                    } else {
                                        intent.putExtra("address", selectProject.getInfo().getCommunity() + selectProject.getInfo().getAddress());
                                        intent.putExtra("id", selectProject.getId());
                                    }
                                    startActivity(intent);
                                } else {
                                    // An empty or missing cache triggers a fetch, and doSuccess
                                    // then opens either the project screen or NoneProjectActivity.
                                    getProjectList();
                                }
                            }
                        });
                    }
                });
                break;
            case R.id.ll_collection:
                UserUtil.isGoToLogin(app, mActivity, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(mActivity, MyCollectionActivity.class));
                    }
                });
                break;
            case R.id.ll_my_topic:
                UserUtil.isGoToLogin(app, mActivity, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(mActivity, MyDiscussActivity.class));
                    }
                });
                break;
            case R.id.ll_appointment:
                UserUtil.isGoToLogin(app, mActivity, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(mActivity, MyAppointmentActivity.class));
                    }
                });
                break;
            case R.id.rl_cart:
                UserUtil.isGoToLogin(app, mActivity, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(mActivity, GoodsCartActivity.class));
                    }
                });
                break;
            case R.id.rl_order:
                UserUtil.isGoToLogin(app, mActivity, new Runnable() {
                    @Override
                    public void run() {
                        Intent intentname = new Intent(mActivity, MyOrderActivity.class);
                        startActivity(intentname);
                    }
                });
                break;
            case R.id.rl_phone:
                // The dialog is built once; its listeners refer to the field, so later clicks
                // reuse the same instance.
                if (mMaterialDialog == null) {
                    mMaterialDialog = new MaterialDialog(mActivity)
                            .setTitle("客服电话")
                            .setMessage("400-000-0000")
                            .setPositiveButton("呼叫", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // ACTION_CALL needs CALL_PHONE, so the call is placed here
                                    // only when already granted. Otherwise the permission is
                                    // requested, and a later grant places the call from
                                    // onRequestPermissionsResult.
                                    mMaterialDialog.dismiss();
                                    //检查是否获得了权限（Android6.0运行时权限）
                                    if (ContextCompat.checkSelfPermission(mActivity,
                                            Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        // 没有获得授权，申请授权
                                        ActivityCompat.requestPermissions(mActivity,
                                                new String[]{Manifest.permission.CALL_PHONE}, RequestCode.OPEN_APPPERMISSION);
                                    } else {
                                        //拨打电话
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-000-0000"));
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            // Exceptions from starting the call, such as a missing
                                            // dialer activity, are caught and printed, so the tap
                                            // then does nothing visible.
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            })
                            .setNegativeButton("取消", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();
                                }
                            });
                }
                mMaterialDialog.show();
                break;
            case R.id.rl_setting:
                // Settings opens without a login check, unlike the other rows.
                startActivity(new Intent(mActivity, MySettingActivity.class));
                break;
            case R.id.rl_message_top:
                UserUtil.isGoToLogin(app, mActivity, new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared before the message center opens, so the badge is
                        // gone when num runs again on return; commit writes it synchronously.
                        mySharedPreferences.edit().putBoolean("hasNotify", false).commit();
                        startActivity(new Intent(mActivity, MyMessagCenterActivity.class));
                    }
                });
                break;
            case R.id.tv_userName:
                // Only acts when logged out; a tap on the name of a logged-in user does nothing.
                if (!UserUtil.isLogin(app)) {
                    Intent intentname = new Intent(mActivity, LoginActivity.class);
                    intentname.putExtra("intotype", "centerFragment");
                    startActivity(intentname);
                    mActivity.overridePendingTransition(R.anim.activity_open_top, R.anim.anim_keep);
                }
                break;
            case R.id.tv_edit:
                UserUtil.isGoToLogin(app, mActivity, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(mActivity, PerfectUserActivity.class));
                    }
                });
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code OPEN_APPPERMISSION is the one used for CALL_PHONE both in initData and in
        // the dialog's call button, so a grant from either path places a call here.
        if (requestCode == RequestCode.OPEN_APPPERMISSION && grantResults.length > 0) {
            // Only one permission is requested under this code, so grantResults[0] is its result.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //拨打电话
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
                startActivity(intent);
            } else {
                // A false rationale after a denial means the system will not show the prompt
                // again, e.g. after "don't ask again". Only then is the settings dialog shown; a
                // plain denial shows nothing.
                boolean shouldShowRequestPermissionRationale
                        = ActivityCompat.shouldShowRequestPermissionRationale
                        (mActivity, Manifest.permission.CALL_PHONE);
                if (!shouldShowRequestPermissionRationale) {
                    //用户已拒绝且不再询问，引导到设置页
                    if (mMaterialDialog2 == null) {
                        mMaterialDialog2 = new MaterialDialog(mActivity)
                                .setTitle("提示")
                                .setMessage("请打开拨打电话权限!")
                                .setPositiveButton("确定", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mMaterialDialog2.dismiss();
                                        try {
                                            // The "package:" URI with this app's package name
                                            // opens this app's details page, where the permission
                                            // can be switched on.
                                            Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                    Uri.parse("package:" + mActivity.getPackageName()));//跳到该包名的程序的详情页面
                                            myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
                                            // FLAG_ACTIVITY_NEW_TASK starts the settings page as a
                                            // separate task from this app's stack.
                                            myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(myAppSettings);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                    mMaterialDialog2.show();
                }
            }
        }
    }

    @Override
    public void doSuccess(int what, String response) {
        if (what == 1046) {
            try {
                // A parse failure is caught and printed, so the user field and stored user keep
                // their previous values.
                user = JSON.parseObject(response, UserBean.class);
                UserUtil.updateUser(app, user);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (what == 1044) {
            try {
                projectList = JSON.parseArray(response, Project.class);
                mActivity.dismissLoadDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A non-empty list is cached under the key the project click reads first, and the
            // first project is opened; a null or empty list leads to NoneProjectActivity.
            if (CollectionUtils.isNonempty(projectList)) {
                projectCacheHelper.saveObject("ProjectList" + user.getId(), projectList);
                Intent intent = new Intent(mActivity, MyProjectActivity.class);
                intent.putExtra("address", projectList.get(0).getInfo().getCommunity() + projectList.get(0).getInfo().getAddress());
                intent.putExtra("id", projectList.get(0).getId());
                // The reply can arrive after the fragment has been detached, and startActivity on
                // a detached fragment throws IllegalStateException, so it is skipped then.
                if (isAdded()) {
                    startActivity(intent);
                }
            } else if (isAdded()) {
                startActivity(new Intent(mActivity, NoneProjectActivity.class));
            }
        }
    }

    @Override
    public void doError(int what, int code, String message) {
        // Only the project fetch shows feedback on failure: it closes the loading dialog opened in
        // getProjectList and shows a toast.
        if (what == 1044) {
            mActivity.dismissLoadDialog();
            UIHelper.showToastShort(app, "工地获取失败,请稍后重试!");
        }
    }

    /**
     * MAIN thread mode makes update touch views on the UI thread. The posted user only repaints
     * the header and is not stored in the user field.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserBean user) {
        update(user);
    }

    /**
     * Latest parsed 1044 reply; null until the first project fetch succeeds.
     */
    List<Project> projectList = null;

    //获取所有工地
    private void getProjectList() {
        // The loading dialog is dismissed when the 1044 response arrives, in doSuccess or doError.
        mActivity.loadDialog.show();
        // The base class's asynLoadData is called directly, because this class's override would
        // also send another "/account" request.
        super.asynLoadData();
        netHelper.getRequestPutHeader("/project", 1044);
    }
}
