/*
 * Shows a project's construction process in a WebView and offers sharing it. initData records an
 * analytics event, requests share info (1042) and loads either the intent's "url" extra or an H5
 * path built from the "id" extra. The 1042 response configures the share popup that the title
 * bar's right button opens.
 */
package info.pelnono.master.ui.activity.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import info.pelnono.master.AppConfig;
import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.ShareBean;
import info.pelnono.master.ui.activity.base.BaseWebActivity;
import info.pelnono.master.widget.WeiXinSharePopupWindow;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class ProjectProcessActivity extends BaseWebActivity {

    long projectId;
    WeiXinSharePopupWindow weiXinSharePopupWindow;


    @Override
    public void initObject(Bundle savedInstanceState) {
        // Defaults to 0 when the intent has no "id" extra.
        projectId = getIntent().getLongExtra("id", 0);

    }

    @Override
    public int getLayout() {
        return R.layout.activity_project_process;
    }

    @Override
    public void initView() {

        // Created first so the share button can use it once listeners are set.
        weiXinSharePopupWindow = new WeiXinSharePopupWindow(this, api);
        setBack();
        setTitle("施工过程");
        mWebView = (WebView) findViewById(R.id.webview);
        initWebView();

    }

    @Override
    public void initData() {
        // Recorded each time initData runs.
        MobclickAgent.onEvent(app, "look_decoProcess");
        asynLoadData();
        // TextUtils.isEmpty covers both null and "", so a missing extra falls back to the built
        // path, e.g. id 7 gives URL_H5 + "/#/index/decoProcess/7".
        if (TextUtils.isEmpty(getIntent().getStringExtra("url"))) {
            loadUrl(AppConfig.URL_H5 + "/#/index/decoProcess/" + projectId);
        } else {
            loadUrl(getIntent().getStringExtra("url"));
        }

    }


    @Override
    public void initListener() {
        setRightImageViewOnClick1(R.drawable.share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens only when the static isShare flag is set, anchored to the bottom
                // with no offset.
                if (WeiXinSharePopupWindow.isShare) {
                    weiXinSharePopupWindow.showAtLocation(getLayoutInflater().inflate(
                            R.layout.activity_perfect_userinfo, null), Gravity.BOTTOM,
                            0, 0);
                } else {
                    UIHelper.showToastShort(app, "请求失败！");
                }
            }
        });

    }

    @Override
    public void redirect(String title, String url) {
        super.redirect(title, url);
    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        try {
            // If building the query fails, the share request is skipped and the page still loads.
            netHelper.getRequest("/home/share" + getBody("DECO_PROCESS", projectId, "", "", ""), 1042);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
    }

    @Override
    public void doSuccess(int what, String response) {
        super.doSuccess(what, response);
        switch (what) {
            case 1042:
                try {
                    ShareBean sh = JSON.parseObject(response, ShareBean.class);
                    weiXinSharePopupWindow.setShard(this, sh, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    @Override
    public void doError(int what, int code, String message) {
        super.doError(what, code, message);
        // Only the share request gets its own toast here; other failures are left to the base
        // class.
        switch (what) {
            case 1042:
                UIHelper.showToastShort(app, "获取分享信息失败");
                break;
        }
    }
}
