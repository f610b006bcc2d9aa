/*
 * Exposes methods to a WebView's JavaScript and forwards each call to the WebOnClickInterface
 * passed to the constructor. preview and redirect first parse their string as a JSON object and
 * hand on selected fields. interceptUrl, requestMobile and requestUser pass the raw string through
 * unchanged. Exceptions from parsing or from the callback are caught and printed, so a malformed
 * payload does not propagate back into the script call.
 */
package info.pelnono.master.ui.activity.web;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import info.pelnono.master.utils.LogUtil;

import java.util.List;

public class JsInteration {
    WebOnClickInterface webOnClickInterface;
    /**
     * Holds the image list parsed by the most recent successful preview call; null until then.
     */
    List<String> keyList = null;

    public JsInteration(WebOnClickInterface onClickListener) {
        this.webOnClickInterface = onClickListener;
    }

    @JavascriptInterface
    public void preview(String params) {

        try {
            // Expects a payload like {"images":[...],"index":2}; images is read back as a JSON
            // string and parsed into a list of strings.
            JSONObject jsonObject = JSON.parseObject(params);
            keyList = JSON.parseArray(jsonObject.getString("images"), String.class);
            // fastjson's getIntValue yields 0 when "index" is absent, so the viewer then opens at
            // the first image.
            int index = jsonObject.getIntValue("index");
            webOnClickInterface.showImage(keyList, index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void redirect(String params) {

        try {
            LogUtil.i("zzj", params);
            JSONObject jsonObject = JSON.parseObject(params);
            // Missing "title" or "url" keys arrive at the callback as null rather than failing
            // here.
            webOnClickInterface.redirect(jsonObject.getString("title"), jsonObject.getString("url"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void interceptUrl(String params) {

        try {
            LogUtil.i("zzj", params);
            webOnClickInterface.interceptUrl(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void requestMobile(String params) {
        try {
            webOnClickInterface.requestMobile(params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void requestUser(String params) {
        try {
            webOnClickInterface.requestUser(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
