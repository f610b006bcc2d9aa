/*
 * Routes a WebView's page navigations through the server so that an app link can open a native
 * screen instead of loading in place. initWebView must run once mWebView is set: it configures the
 * view, exposes JsInteration to scripts as "control" and installs two clients. Any http or https
 * navigation, whether it comes from a tapped link, from a hash change reported by the bridge, or
 * from a script call, is stopped, saved in interceptUrl and posted to "/home/url" as request 1043.
 * doSuccess then starts a native or web activity from the reply, or reloads interceptUrl in place.
 * Pages ask for user data through requestMobile or requestUser, which ensure login and a bound
 * mobile number, then fetch "/home/encrypt" (request 1115) and hand its content to the page's
 * named callback.
 */
package info.pelnono.master.ui.activity.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;

import info.pelnono.master.AppConfig;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.AnalyseURLBean;
import info.pelnono.master.bean.HouseAllCaseBean;
import info.pelnono.master.bean.TagLocationBean;
import info.pelnono.master.bean.UserBean;
import info.pelnono.master.ui.RequestCode;
import info.pelnono.master.ui.activity.BundingMobileActivity;
import info.pelnono.master.ui.activity.CommunionDetailsActivity;
import info.pelnono.master.ui.activity.GoodsInfoActivity;
import info.pelnono.master.ui.activity.HouseDetailsActivity;
import info.pelnono.master.ui.activity.HouseImageActivity;
import info.pelnono.master.ui.activity.LoginActivity;
import info.pelnono.master.ui.activity.web.CheckReportActivity;
import info.pelnono.master.ui.activity.web.DefaultWebActivity;
import info.pelnono.master.ui.activity.web.JsInteration;
import info.pelnono.master.ui.activity.web.ProjectProcessActivity;
import info.pelnono.master.ui.activity.web.WebOnClickInterface;
import info.pelnono.master.utils.LogUtil;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.utils.net.NetHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public abstract class BaseWebActivity extends NetWorkBaseActivity implements WebOnClickInterface {
    public WebView mWebView;
    public View view;
    /**
     * The last http or https URL sent to "/home/url". doSuccess reloads it when the reply says no
     * new page is needed, and passes it to the product booking screen.
     */
    protected String interceptUrl = "";
    /**
     * 是否是商品搜索结果页面
     */
    public boolean isGoodsPager = false;
    /**
     * 加载状态
     */
    public final int LOAD_WAIT = 0;
    public final int LOADING = 1;
    public final int LOAD_SUCCESS = 2;
    public final int LOAD_FAIL = 3;
    /**
     * loadUrl sets LOADING, either error callback sets LOAD_FAIL, and reaching 100% progress sets
     * LOAD_SUCCESS unless the status is already LOAD_FAIL. A failure therefore sticks until the
     * next loadUrl call.
     */
    public int loadStatus = LOAD_WAIT;


    /*
     * 是否支持分享
     */
    public boolean canShare = false;
    private static final String TAG = "BaseWebActivity";
    /**
     * WebView 的设置
     */
    WebSettings settings;
    /**
     * The progress script adds this prefix to links that start with AppConfig.URL_H5, and
     * shouldOverrideUrlLoading removes it again.
     */
    private static final String InterceptString = "master:";
    /**
     * Holds the script function named by the latest requestMobile or requestUser call and is read
     * when the 1115 reply arrives. A second request made before that reply replaces the first
     * name.
     */
    private String callbackMethod = null;

    public void initWebView() {
        settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // String.replace changes every occurrence of "Android" in the default user agent, so the
        // app token comes just before each one.
        settings.setUserAgentString(settings.getUserAgentString().replace("Android", "pangniao_app_android " + "Android"));
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDisplayZoomControls(false);
        // Scripts reach this object as window.control. The hashchange handler added in
        // onPageStarted calls control.interceptUrl.
        mWebView.addJavascriptInterface(new JsInteration(this), "control");
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        settings.setLoadsImagesAutomatically(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress can reach 100 more than once for a page. Running the script again does
                // no harm: a link already prefixed starts with "master:", so its indexOf(URL_H5)
                // is no longer 0 and it is not prefixed a second time.
                if (newProgress >= 100) {
                    if (loadStatus != LOAD_FAIL) {
                        loadStatus = LOAD_SUCCESS;
                    }
                    // Goods result pages never show the dialog (see showProgress), so they have
                    // nothing to dismiss here.
                    if (!isGoodsPager) {
                        dismissLoadDialog();
                    }
                    // 给站内链接加上拦截前缀，以便在 shouldOverrideUrlLoading 中解析
                    view.loadUrl("javascript: var allLinks = document.getElementsByTagName('a'); " +
                            "if (allLinks) {var i;for (i=0; i<allLinks.length; i++) {var link = allLinks[i];" +
                            "var target = link.getAttribute('target');" +
                            " if(link.getAttribute('href').indexOf('" + AppConfig.URL_H5 + "')==0){" +
                            "" +
                            "link.setAttribute('href','" + InterceptString + "'" +
                            " + link.getAttribute('href'));" +
                            "}}}");
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.v(TAG, "当前加载的url = " + url);
                // Runs at each page start, so that every new document reports its hash changes to
                // interceptUrl through the bridge.
                view.loadUrl("javascript:window.onhashchange = function() { control.interceptUrl(location.href); };");
                showProgress();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                LogUtil.d(TAG, "onReceivedSslError");
                // Marked as failed so that the later progress of 100 cannot turn the status into
                // LOAD_SUCCESS. The load is cancelled instead of proceeding.
                loadStatus = LOAD_FAIL;
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadStatus = LOAD_FAIL;
                LogUtil.d(TAG, description + "-- error code " + errorCode + " of " + failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.i(TAG, "shouldOverrideUrlLoading:" + url);
                // replace removes every "master:" in the string, not only the leading one. For
                // example, "master:" followed by an H5 address becomes the plain H5 address, which
                // then passes the scheme check below.
                if (url.startsWith(InterceptString)) {
                    url = url.replace(InterceptString, "");
                }
                // Other schemes return false, so the WebView handles them itself. http and https
                // addresses never load directly: they are loaded only by doSuccess when the server
                // finds no separate page.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    interceptUrl = url;
                    // Posted, so the load is stopped and the dialog shown on the view's thread
                    // after this method has returned true.
                    view.post(new Runnable() {

                        @Override
                        public void run() {
                            mWebView.stopLoading();
                            showProgress();
                        }
                    });
                    // The helper is created on first use and shared with the subclass and with
                    // NetWorkBaseActivity, which closes it in onDestroy.
                    if (netHelper == null) {
                        netHelper = new NetHelper(app, BaseWebActivity.this);
                    }

                    try {
                        String body = new JSONStringer().object()
                                .key("url").value(url)
                                .endObject().toString();
                        // Sends the body {"url": "..."}. The 1043 code routes the reply to the
                        // matching case in doSuccess.
                        netHelper.postRequestPutHeader("/home/url", body, 1043);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, which then closes any pending requests.
        // A failure here is logged so that super still runs.
        try {
            if (mWebView != null) {
                mWebView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    public void loadUrl(String url) {
        // Resetting to LOADING clears a LOAD_FAIL left by an earlier page.
        loadStatus = LOADING;
        mWebView.loadUrl(url);
    }

    /**
     * <strong>Description:</strong><br>显示图片
     *
     * @param imageKey
     * @param position
     */
    @Override
    public void showImage(List<String> imageKey, int position) {
        UIHelper.start2ShowImg2(BaseWebActivity.this, imageKey, null, position, null);
    }

    @Override
    public void redirect(String title, String ulr) {
        // Uses the same screen and the same "title" and "url" extras as the CHECK_POINT reply in
        // doSuccess.
        Intent intent = new Intent(this, CheckReportActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", ulr);
        startActivity(intent);
    }

    @Override
    public void requestMobile(String callbackMethod) {
        // The check runs on the WebView's thread. With no user or no session hash, login starts
        // for JIABOHUI_LOGIN. A user without a mobile number starts binding for
        // JIABOHUI_BINDMOBILE. Both paths continue in onActivityResult, and otherwise encrypt runs
        // at once.
        this.callbackMethod = callbackMethod;
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                UserBean userBean = UserUtil.readUser(app);
                if (userBean == null || TextUtils.isEmpty(UserUtil.getSessionHash(app))) {
                    startActivityForResult(new Intent(BaseWebActivity.this, LoginActivity.class).putExtra
                            ("intoClassName", mActivity.getClass().getSimpleName()), RequestCode.JIABOHUI_LOGIN);
                } else {
                    if (!userBean.isHasMobile()) {
                        startActivityForResult(new Intent(mActivity, BundingMobileActivity.class),
                                RequestCode.JIABOHUI_BINDMOBILE);
                    } else {
                        encrypt();
                    }
                }
            }
        });

    }

    @Override
    public void requestUser(String callbackMethod) {
        // Runs the same login, mobile and encrypt sequence as requestMobile. Both end with the
        // same 1115 reply.
        this.callbackMethod = callbackMethod;
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                UserBean userBean = UserUtil.readUser(app);
                if (userBean == null || TextUtils.isEmpty(UserUtil.getSessionHash(app))) {
                    startActivityForResult(new Intent(BaseWebActivity.this, LoginActivity.class).putExtra
                            ("intoClassName", mActivity.getClass().getSimpleName()), RequestCode.JIABOHUI_LOGIN);
                } else {
                    if (!userBean.isHasMobile()) {
                        startActivityForResult(new Intent(mActivity, BundingMobileActivity.class),
                                RequestCode.JIABOHUI_BINDMOBILE);
                    } else {
                        encrypt();
                    }
                }
            }
        });
    }

    @Override
    public void interceptUrl(String url) {
        LogUtil.i(TAG, "interceptUrl:" + url);
        if (url.startsWith("http://") || url.startsWith("https://")) {
            interceptUrl = url;
            if (mWebView != null) {
                mWebView.post(new Runnable() {

                    @Override
                    public void run() {
                        mWebView.stopLoading();
                        showProgress();
                    }
                });
            }
            if (netHelper == null) {
                netHelper = new NetHelper(app, this);
            }

            try {
                String body = new JSONStringer().object()
                        .key("url").value(interceptUrl)
                        .endObject().toString();
                netHelper.postRequestPutHeader("/home/url", body, 1043);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void encrypt() {
        if (netHelper == null) {
            netHelper = new NetHelper(app, this);
        }
        try {
            // Sends no body. The reply goes to case 1115 of doSuccess, and a failure goes to
            // doError, which shows the failure toast.
            netHelper.postRequestPutHeader("/home/encrypt", 1115);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // On goods search pages, back leaves the activity instead of walking the WebView history.
        if (mWebView.canGoBack() && !isGoodsPager) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void doSuccess(int what, String o) {
        // super is not called, so the load dialog is dismissed only where a branch does so. The
        // two house-case branches keep it open until the follow-up 1004 reply arrives.
        switch (what) {
            case 1043:
                AnalyseURLBean analyseURLBean = JSON.parseObject(o, AnalyseURLBean.class);
                if (analyseURLBean.isNewPage()) {
                    if (analyseURLBean.isNativePage()) {
                        if (netHelper == null) {
                            netHelper = new NetHelper(app, this);
                        }
                        // Both house-case types need a second request with code 1004.
                        // toActivityType records which screen that reply should open.
                        if ("HOUSE_CASE".equals(analyseURLBean.getType())) {
                            toActivityType = TO_HOUSE_CASE;
                            netHelper.getRequest("/houseCase/" + analyseURLBean
                                    .getOid(), 1004);

                        } else if ("HOUSE_CASE_IMAGE".equals(analyseURLBean.getType())) {
                            toActivityType = TO_HOUSE_IMAGE;
                            // The long oid is narrowed to int and later compared with the image
                            // ids in the 1004 reply.
                            houseCaseImageId = (int) analyseURLBean.getOid();
                            netHelper.getRequest("/houseCaseImage/" + analyseURLBean
                                    .getOid() + "/houseCase", 1004);

                        } else if ("DECO_PRODUCT".equals(analyseURLBean.getType())) {
                            dismissLoadDialog();
                            UIHelper.start2YuYue(this, analyseURLBean.getOid(), analyseURLBean.getTitle(),
                                    "HOME_WEB", interceptUrl, "");

                        } else if ("DISCUSS".equals(analyseURLBean.getType())) {

                            dismissLoadDialog();
                            Intent i = new Intent(this, CommunionDetailsActivity.class);
                            i.putExtra("id", analyseURLBean.getOid());
                            startActivity(i);
                        } else if ("JC_PRODUCT".equals(analyseURLBean.getType())) {

                            dismissLoadDialog();
                            Intent i = new Intent(this, GoodsInfoActivity.class);
                            i.putExtra("goodsId", analyseURLBean.getOid());
                            startActivity(i);
                        }
                    } else {
                        // Web page types open a dedicated web activity with the server's URL. A
                        // type not listed here dismisses the dialog and opens nothing.
                        dismissLoadDialog();
                        if ("SUBJECT".equals(analyseURLBean.getType())) {
                            Intent intent = new Intent(this, DefaultWebActivity.class);
                            intent.putExtra("title", analyseURLBean.getTitle());
                            intent.putExtra("url", analyseURLBean.getUrl());
                            intent.putExtra("id", analyseURLBean.getOid());
                            intent.putExtra("canShare", true);
                            startActivity(intent);
                        } else if ("DECO_PROCESS".equals(analyseURLBean.getType())) {
                            Intent intent = new Intent(this, ProjectProcessActivity.class);
                            intent.putExtra("url", analyseURLBean.getUrl());
                            intent.putExtra("id", analyseURLBean.getOid());
                            startActivity(intent);
                        } else if ("CHECK_POINT".equals(analyseURLBean.getType())) {
                            Intent intent = new Intent(this, CheckReportActivity.class);
                            intent.putExtra("url", analyseURLBean.getUrl());
                            intent.putExtra("title", analyseURLBean.getTitle());
                            startActivity(intent);
                        }
                    }
                } else {
                    // No new page is needed, so the intercepted URL loads in this same WebView.
                    mWebView.loadUrl(interceptUrl);
                }
                break;

            case 1115://获取用户加密信息
                try {
                    // The callback name is spliced into script text, so it must be a plain or
                    // dotted identifier, such as onUser or app.onUser. Null, or anything with
                    // parentheses, spaces or quotes, gets the toast instead, and so does a page
                    // shown from another host than the app's own H5 pages.
                    if (!isCallbackName(callbackMethod) || !isOwnPage(mWebView.getUrl())) {
                        UIHelper.showToastShort(app, "用户信息获取失败,请稍后重试!");
                        break;
                    }
                    // JSONObject.quote turns the content into a quoted script string. For example,
                    // content abc"d with callback app.onUser gives
                    // javascript:app.onUser("abc\"d");.
                    mWebView.loadUrl("javascript:" + callbackMethod + "(" + JSONObject.quote(JSON.parseObject(o)
                            .getString("content")) + ");");
                } catch (Exception e) {
                    e.printStackTrace();
                    UIHelper.showToastShort(app, "用户信息获取失败,请稍后重试!");
                }
                break;

            case 1004:
                // Dismissing again later in the image branch has no further effect on the already
                // dismissed dialog.
                dismissLoadDialog();
                HouseAllCaseBean houseAllCaseBean = JSON.parseObject(o, HouseAllCaseBean.class);
                if (toActivityType == TO_HOUSE_CASE) {
                    Intent intent1 = new Intent(this, HouseDetailsActivity.class);
                    intent1.putExtra("houseAllCaseBean", houseAllCaseBean);
                    intent1.putExtra("type", "getAll");
                    startActivity(intent1);
                } else if (toActivityType == TO_HOUSE_IMAGE) {
                    // Finds the index of the image whose id matches houseCaseImageId. If no image
                    // matches, positions keeps its earlier value, which starts at 0.
                    for (int i = 0; i < houseAllCaseBean.getImageList().size(); i++) {
                        if (houseAllCaseBean.getImageList().get(i).getId() == houseCaseImageId) {
                            positions = i;
                            break;
                        }
                    }
                    Intent intent2 = new Intent(this, HouseImageActivity.class);
                    Bundle bundle2 = new Bundle();
                    // The cast is needed because putSerializable takes a Serializable and
                    // getImageList returns a List.
                    bundle2.putSerializable("data", (Serializable) houseAllCaseBean.getImageList());
                    bundle2.putInt("position", positions);
                    bundle2.putLong("templateProjectId", houseAllCaseBean.getHouseCase().getInfo().getTemplateProjectId());
                    bundle2.putString("templateProjectName", houseAllCaseBean.getHouseCase().getInfo().getTemplateProjectName());
                    bundle2.putLong("houseCaseId", houseAllCaseBean.getHouseCase().getId());
                    bundle2.putString("houseCaseTitle", houseAllCaseBean.getHouseCase().getTitle());
                    // No tags are laid out here: one empty tag list per image, as the image page reads one for each.
                    ArrayList<List<List<TagLocationBean>>> locations = new ArrayList<>();
                    for (int i = 0; i < houseAllCaseBean.getImageList().size(); i++) {
                        locations.add(new ArrayList<List<TagLocationBean>>());
                    }
                    bundle2.putSerializable("dataloaction", locations);
                    intent2.putExtras(bundle2);
                    dismissLoadDialog();
                    startActivity(intent2);
                }
                break;

        }
    }

    /**
     * Each dot-separated part must start with a letter, "_" or "$" and go on with word characters
     * or "$". So "onUser" and "app.onUser" pass, while "1x", "a..b" and "f()" fail.
     */
    private static boolean isCallbackName(String name) {
        return name != null && name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    }

    /**
     * For example, URL_H5 + "/page" passes, while URL_H5 alone fails because it has no slash after
     * it.
     */
    private static boolean isOwnPage(String url) {
        // As the link script in onProgressChanged, a page under URL_H5 is the app's own; the slash
        // keeps a longer host name that merely starts with it out.
        return url != null && url.startsWith(AppConfig.URL_H5 + "/");
    }

    /**
     * Set by the HOUSE_CASE_IMAGE branch of the 1043 reply and read when the 1004 reply arrives.
     */
    int houseCaseImageId;

    int positions;
    /**
     * 0 matches neither constant, so a 1004 reply opens nothing. The value is never reset, so it
     * stays as the last 1043 reply set it.
     */
    int toActivityType = 0;
    private final int TO_HOUSE_CASE = 1;
    private final int TO_HOUSE_IMAGE = 2;

    @Override
    public void doError(int what, int code, String message) {
        // super tears down the load dialog. Only the user-data request adds a toast, because the
        // page's callback would otherwise never be called.
        super.doError(what, code, message);
        if (what == 1115) {
            UIHelper.showToastShort(app, "用户信息获取失败,请稍后重试!");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK continues the sequence. A cancelled login or binding leaves the page's
        // callback without a reply.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RequestCode.JIABOHUI_LOGIN:
                    // After the 200 ms delay the saved user is read again. A user still without a
                    // mobile number goes on to binding, and otherwise encrypt runs. Unlike
                    // requestMobile, no session hash is checked here.
                    mWebView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UserBean userBean = UserUtil.readUser(app);
                            if (userBean == null) {
                                UIHelper.showToastShort(app, "用户信息获取失败,请稍后重试!");
                            } else {
                                if (!userBean.isHasMobile()) {
                                    startActivityForResult(new Intent(mActivity, BundingMobileActivity.class),
                                            RequestCode.JIABOHUI_BINDMOBILE);
                                } else {
                                    encrypt();
                                }
                            }
                        }
                    }, 200);

                    break;

                case RequestCode.JIABOHUI_BINDMOBILE:
                    mWebView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A successful binding goes straight to encrypt without reading the
                            // user again.
                            encrypt();
                        }
                    }, 200);
                    break;
            }
        }
    }

    /**
     * 显示进度条
     */
    private void showProgress() {
        // Goods result pages keep loading without the dialog, and their progress callback skips
        // the dismiss to match.
        if (!isGoodsPager) {
            loadDialog.show();
        }
    }
}
