/*
 * Shows one template project on a two-page snap layout. The top page holds a WebView with the H5
 * detail page, the name, the city and a booking button; the bottom page lists all projects grouped
 * by city. initData sends requests for share info (1042), the project list (1066), the project
 * detail (1067) and, when logged in, the appointment status (1068); doSuccess dispatches on these
 * codes to fill the share popup, the list adapter, the city text and the booking button. Choosing
 * a project in the list replaces templateProject, reloads the page and asks for that project's
 * appointment status again. Because yuYueAdapter is created in initData, initListener depends on
 * initData having run first.
 */
package info.pelnono.master.ui.activity.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import info.pelnono.master.AppConfig;
import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.YuYueAdapter;
import info.pelnono.master.bean.CityProject;
import info.pelnono.master.bean.ShareBean;
import info.pelnono.master.bean.TemplateProject;
import info.pelnono.master.bean.UserBean;
import info.pelnono.master.ui.EventPostCode;
import info.pelnono.master.ui.EventPostLoginResult;
import info.pelnono.master.ui.activity.base.BaseWebActivity;
import info.pelnono.master.ui.fragment.YuYueFragment;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.DeviceUtil;
import info.pelnono.master.utils.LogUtil;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.widget.McoyScrollView;
import info.pelnono.master.widget.McoySnapPageLayout;
import info.pelnono.master.widget.MyListView;
import info.pelnono.master.widget.WeiXinSharePopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProductDetailActivity extends BaseWebActivity {

    McoySnapPageLayout mcoySnapPageLayout;

    private TextView tv_yuyue, tv_name, tv_city;
    private LinearLayout ll_yuyue, ll_top;
    private ImageView iv_complete;
    private MyListView lv_data;

    /**
     * Both pages are built in initView before setSnapPages; mcoyScrollView is assigned inside the
     * TopPage constructor and is read later by the WebView touch listener and by isAtBottom.
     */
    private TopPage topPage = null;
    private BottomPage bottomPage = null;
    private McoyScrollView mcoyScrollView = null;

    /**
     * Starts empty so the adapter has a list before the 1066 response replaces it.
     */
    private List<CityProject> cityProjects = new ArrayList<>();

    /**
     * Null until the 1067 response or a list selection; the booking click shows nothing while it
     * is null.
     */
    private TemplateProject templateProject;
    UserBean user;

    /**
     * The id from the intent, default 0; it is not updated when another project is picked, so code
     * that uses it still refers to the first project.
     */
    long templateProjectId;

    /**
     * fromTitle and fromRefer are passed to the booking fragment; switchProject overwrites them
     * with the chosen project's name and id.
     */
    String fromType, fromTitle, fromRefer, templateProjectName;
    YuYueAdapter yuYueAdapter;
    private YuYueFragment yuYueFragment;
    WeiXinSharePopupWindow weiXinSharePopupWindow;

    @Override
    public void initObject(Bundle savedInstanceState) {
        templateProjectId = getIntent().getLongExtra("templateProjectId", 0);
        fromType = getIntent().getStringExtra("fromType");
        fromTitle = getIntent().getStringExtra("fromTitle");
        fromRefer = getIntent().getStringExtra("fromRefer");
        templateProjectName = getIntent().getStringExtra("templateProjectName");
    }

    @Override
    public int getLayout() {
        return R.layout.activity_productdetail;
    }

    @Override
    public void initView() {
        // initDetailLayout must run before initWebView because it is what assigns mWebView, and
        // both pages must exist before setSnapPages.
        setBack();
        setTitle("套餐详情");
        mcoySnapPageLayout = (McoySnapPageLayout) findViewById(R.id.flipLayout);
        initDetailLayout();
        initSelectLayout();
        initWebView();
        mcoySnapPageLayout.setSnapPages(topPage, bottomPage);
        weiXinSharePopupWindow = new WeiXinSharePopupWindow(this, api);
    }

    @Override
    public void initData() {

        // getProductList calls super.asynLoadData directly, bypassing this class's override, so
        // the 1067, 1042 and 1068 requests are not sent a second time.
        asynLoadData();
        getProductList();
        getUser_2();

        // For example, templateProjectId 42 loads AppConfig.URL_H5 + "/#/index/decoProduct/42".
        loadUrl(AppConfig.URL_H5 + "/#/index/decoProduct/" + templateProjectId);
        tv_name.setText(templateProjectName);
        yuYueAdapter = new YuYueAdapter(app, cityProjects);
        lv_data.setAdapter(yuYueAdapter);

    }

    /**
     * Greys out and disables the booking button for a logged-in user whose realm fails
     * UIHelper.IsUser; it never re-enables the button, so it is called after state changes to
     * reapply that restriction.
     */
    public void getUser_2() {
        if (UserUtil.isLogin(app)) {
            user = UserUtil.readUser(app);
            if (!UIHelper.IsUser(user.getRealm())) {
                tv_yuyue.setTextColor(getResources().getColor(R.color.white));
                ll_yuyue.setBackgroundResource(R.drawable.shape_unclick);
                ll_yuyue.setEnabled(false);
            }
        }
    }

    @Override
    public void initListener() {

        ll_yuyue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserUtil.isGoToLogin(app, ProductDetailActivity.this, ProductDetailActivity.this.getClass().getSimpleName(), new Runnable() {
                    @Override
                    public void run() {
                        // The fragment is created on first use and reused for later clicks.
                        if (yuYueFragment == null) {
                            yuYueFragment = new YuYueFragment();
                        }
                        // setData receives the currently selected project, so after a switch the
                        // booking goes to the new project.
                        if (templateProject != null) {
                            yuYueFragment.setData(templateProject.getId(), fromType, fromTitle, templateProject.getName(), fromRefer);
                            yuYueFragment.show(getSupportFragmentManager(), "yuyue");
                        }
                    }
                });
            }
        });

        mcoySnapPageLayout.setPageSnapListener(new McoySnapPageLayout.PageSnapedListener() {
            @Override
            public void onSnapedCompleted(int derection) {
            }
        });
        yuYueAdapter.setOnSwitchProjectListencer(new YuYueAdapter.OnSwitchProjectListencer() {
            @Override
            public void switchProject(TemplateProject temp) {
                yuYueAdapter.setSelectId(temp.getId());
                yuYueAdapter.notifyDataSetChanged();
                // Snaps back to the detail page and resets the WebView scroll before loading the
                // new project's page.
                mcoySnapPageLayout.snapToPrev();
                mWebView.setScrollY(0);
                loadUrl(AppConfig.URL_H5 + "/#/index/decoProduct/" + temp.getId());
                templateProject = temp;
                fromTitle = templateProject.getName();
                tv_name.setText(templateProject.getName());
                // fromRefer becomes the id as text, e.g. id 57 gives "57".
                fromRefer = templateProject.getId() + "";
                tv_city.setText("所属城市: " + templateProject.getCity().getName());
                //判断是否预约
                if (UserUtil.isLogin(app)) {
                    netHelper.getRequestPutHeader("/templateProject/" + templateProject.getId() + "/appointed", 1068);
                }
            }
        });

        setRightImageViewOnClick1(R.drawable.share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens only when the static isShare flag is set; otherwise a failure
                // toast is shown. dip2px converts the 50dp vertical offset to pixels for this
                // device.
                if (WeiXinSharePopupWindow.isShare) {
                    weiXinSharePopupWindow.showAtLocation(getLayoutInflater().inflate(
                            R.layout.activity_perfect_userinfo, null), Gravity.BOTTOM,
                            0, DeviceUtil.dip2px(app, 50));
                } else {
                    UIHelper.showToastShort(app, "获取分享信息失败！");
                }
            }
        });
    }

    private void getProductList() {
        super.asynLoadData();
        netHelper.getRequest("/templateProject", 1066);
    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        netHelper.getRequest("/templateProject/" + templateProjectId, 1067);
        try {
            // getBody can throw; catching here still lets the appointment request below be sent.
            netHelper.getRequest("/home/share" + getBody("DECO_PRODUCT", templateProjectId, "", "", ""), 1042);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //判断是否预约
        if (UserUtil.isLogin(app)) {
            netHelper.getRequestPutHeader("/templateProject/" + templateProjectId + "/appointed", 1068);
        }
    }

    @Override
    public void doSuccess(int what, String response) {
        super.doSuccess(what, response);
        switch (what) {
            case 1042:
                try {
                    ShareBean sh = JSON.parseObject(response, ShareBean.class);
                    weiXinSharePopupWindow.setShard(this, sh, "relay_houseCase");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1066:
                try {
                    // If parsing throws, cityProjects keeps its previous contents and the checks
                    // below run on those.
                    cityProjects = JSON.parseArray(response, CityProject.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Expands every city group that contains the initial project id; e.g. if id 42
                // sits in the second city's list, only cityProjects.get(1) is opened.
                if (CollectionUtils.isNonempty(cityProjects)) {
                    for (int i = 0; i < cityProjects.size(); i++) {
                        for (TemplateProject templateProject : cityProjects.get(i).getTemplateProjects()) {
                            if (templateProjectId == templateProject.getId()) {
                                cityProjects.get(i).setOpen(true);
                            }
                        }
                    }
                    yuYueAdapter.setSelectId(templateProjectId);
                    yuYueAdapter.resetData(cityProjects);
                }

                break;
            case 1067:
                try {
                    // A parse failure leaves templateProject at its earlier value, so the city
                    // text is not changed.
                    templateProject = JSON.parseObject(response, TemplateProject.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (templateProject != null && templateProject.getCity() != null) {
                    tv_city.setText("所属城市: " + templateProject.getCity().getName());
                }

                break;
            case 1068:
                // A missing "appointed" key makes the Boolean unboxing throw inside the try,
                // leaving isSuccess false, so the button is shown as bookable.
                boolean isSuccess = false;
                try {
                    isSuccess = JSON.parseObject(response).getBoolean("appointed");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isSuccess) {
                    tv_yuyue.setText("预约成功");
                    iv_complete.setVisibility(View.VISIBLE);
                    ll_yuyue.setBackgroundResource(R.drawable.shape_unclick);
                    ll_yuyue.setEnabled(false);
                } else {
                    tv_yuyue.setText("预约装修");
                    iv_complete.setVisibility(View.GONE);
                    ll_yuyue.setBackgroundResource(R.drawable.login_shape_light);
                    ll_yuyue.setEnabled(true);
                }
                // Runs after the button has been re-enabled so that the realm restriction still
                // wins.
                getUser_2();
                break;
        }
    }

    @Override
    public void doError(int what, int code, String message) {
        // Every failed request shows the same toast, whatever its request code.
        super.doError(what, code, message);
        UIHelper.showToastShort(app, "请求失败!");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key down closes the share popup if it is showing, otherwise finishes; returning
        // true keeps the event from super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (weiXinSharePopupWindow.isShowing()) {
                weiXinSharePopupWindow.destory();
            }else{
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @TargetApi(23)
    private void initDetailLayout() {
        View view_detail = getLayoutInflater().inflate(R.layout.layout_yuyue_detail, null);
        mWebView = (WebView) view_detail.findViewById(R.id.webview);
        tv_name = (TextView) view_detail.findViewById(R.id.tv_name);
        tv_city = (TextView) view_detail.findViewById(R.id.tv_city);
        tv_yuyue = (TextView) view_detail.findViewById(R.id.tv_yuyue);
        ll_yuyue = (LinearLayout) view_detail.findViewById(R.id.ll_yuyue);
        iv_complete = (ImageView) view_detail.findViewById(R.id.iv_complete);
        topPage = new TopPage(this, view_detail);
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:

                        // Pixels left below the visible part of the page: e.g. content 1000 at
                        // scale 1.5 is 1500, minus height 800 plus scrollY 690 leaves 10, which is
                        // within 20, so the outer scroll view may take over the gesture; otherwise
                        // the WebView keeps it.
                        if (mWebView.getContentHeight() * mWebView.getScale() - (mWebView.getHeight() + mWebView.getScrollY()
                        ) <= 20) {

                            mcoyScrollView.requestDisallowInterceptTouchEvent(false);
                            break;
                        } else {
                            mcoyScrollView.requestDisallowInterceptTouchEvent(true);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:

                        // Releases the hold on up or cancel so the next gesture starts with the
                        // parent free to intercept.
                        mcoyScrollView.requestDisallowInterceptTouchEvent(false);

                        break;
                    default:

                }
                // Returning false lets the WebView handle the touch itself as well.
                return false;
            }
        });
    }

    private void initSelectLayout() {
        View view_content = getLayoutInflater().inflate(R.layout.layout_yuyue_bottom, null);
        lv_data = (MyListView) view_content.findViewById(R.id.lv_data);
        ll_top = (LinearLayout) view_content.findViewById(R.id.ll_top);
        bottomPage = new BottomPage(this, view_content);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Top page of the snap layout; its constructor also assigns the activity's mcoyScrollView.
     */
    public class TopPage implements McoySnapPageLayout.McoySnapPage {
        private View rootView = null;
        private Context context;

        public TopPage(Context context, View rootView) {
            this.context = context;
            this.rootView = rootView;

            //滑动嵌套处理
            mcoyScrollView = (McoyScrollView) rootView.findViewById(R.id.product_scrollview);
            // Every branch is empty and false is returned, so this listener does not consume
            // touches.
            mcoyScrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            break;
                        case MotionEvent.ACTION_MOVE:


                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                    }

                    return false;
                }
            });
        }

        @Override
        public View getRootView() {
            return rootView;
        }

        @Override
        public boolean isAtTop() {
            // Reports the top page as at its top regardless of scroll position.
            return true;
        }

        @Override
        public boolean isAtBottom() {
            int scrollY = mcoyScrollView.getScrollY();
            int height = mcoyScrollView.getHeight();
            int scrollViewMeasuredHeight = mcoyScrollView.getChildAt(0).getMeasuredHeight();
            // E.g. scrollY 300 plus height 700 reaches a child measured at 1000, so the page
            // counts as at its bottom.
            return (scrollY + height) >= scrollViewMeasuredHeight;
        }
    }

    /**
     * Bottom page holding the grouped project list inside scroll_view.
     */
    public class BottomPage implements McoySnapPageLayout.McoySnapPage {

        private View rootView = null;
        private Context context;
        private ScrollView scroll_view;

        public BottomPage(Context context, View rootView) {
            this.context = context;
            this.rootView = rootView;
            scroll_view = (ScrollView) rootView.findViewById(R.id.scroll_view);
        }

        @Override
        public View getRootView() {
            return rootView;
        }

        @Override
        public boolean isAtTop() {
            LogUtil.i("getScrollY", "" + scroll_view.getScrollY());
            // At top only when scroll_view has not been scrolled down.
            return scroll_view.getScrollY() <= 0;
        }

        @Override
        public boolean isAtBottom() {
            // Reports false in every case.
            return false;
        }
    }

    /**
     * EventBus delivers this on the main thread. "yuyue_success" marks the button as booked and
     * closes the booking fragment; LOGIN_SUCCESS re-queries appointment status after 200 ms.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(String type) {
        getUser_2();
        if ("yuyue_success".equals(type)) {
            tv_yuyue.setText("预约成功");
            iv_complete.setVisibility(View.VISIBLE);
            ll_yuyue.setBackgroundResource(R.drawable.shape_unclick);
            ll_yuyue.setEnabled(false);
            yuYueFragment.dismiss();
        } else if (EventPostCode.LOGIN_SUCCESS.equals(type)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Prefers the currently selected project and falls back to the intent id when
                    // none has loaded.
                    netHelper.getRequestPutHeader("/templateProject/" + (templateProject != null ? templateProject.getId() : templateProjectId) + "/appointed", 1068);
                }
            }, 200);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(EventPostLoginResult result) {
    }

    /**
     * Left empty, so interceptUrl calls from the page have no effect on this screen.
     */
    @Override
    public void interceptUrl(String url) {

    }

}
