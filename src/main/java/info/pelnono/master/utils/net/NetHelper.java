/*
 * Sends requests to paths under AppConfig.URL_Base and routes their replies to one NetInterface.
 * Each public method picks a method code and an optional body, then baseRequest builds a
 * StringRequest, adds the common headers, attaches any non-empty body and queues it through
 * AppContext under the caller's what key. One listener serves every request: success goes to
 * doSuccess, error code 406 to do406Code, any other error to doError.
 */
package info.pelnono.master.utils.net;

import android.text.TextUtils;

import info.pelnono.master.AppConfig;
import info.pelnono.master.AppContext;
import info.pelnono.master.utils.LogUtil;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.utils.volley.RequestListener;
import info.pelnono.master.utils.volley.StringRequest;

public class NetHelper {
    AppContext app;

    NetInterface netInterface;
    StringRequest request;
    String requestUrl;
    /**
     * Set once in the constructor, so the helper keeps that version string for its lifetime.
     */
    String appVersion = "";
    /**
     * Re-read from UserUtil on every request, so a session stored or cleared after construction
     * takes effect on the next call.
     */
    String session_hash = "";

    public NetHelper(AppContext app, NetInterface netInterface) {
        this.app = app;
        this.netInterface = netInterface;
        appVersion = app.getAppVersion() + "";

    }

    /**
     * Shared by all requests this helper queues, and also the handle that closeRequest cancels by.
     */
    private RequestListener<String> listener = new RequestListener<String>() {
        @Override
        protected void onSuccess(int i, String response) {
            LogUtil.i("response", response);
            netInterface.doSuccess(i, response);
        }

        @Override
        protected void onError(int i, int code, String message) {
            LogUtil.i("message", code + message);
            // 406 gets its own callback; every other code goes to doError.
            if (code == 406) {
                netInterface.do406Code(i, message);
            } else {
                netInterface.doError(i, code, message);
            }
        }
    };

    /**
     * 网络请求基类
     *
     * @param url               网络地址
     * @param body              body参数
     * @param postMethod        请求方式（0 GET，1 POST，2 PUT，3 DELETE）
     * @param what              每个请求方式的Key
     */
    @SuppressWarnings("unchecked")
    private void baseRequest(String url, String body, int postMethod, @SuppressWarnings("rawtypes") int what) {
        // url is a path appended directly to the base, so callers pass only the part after it;
        // requestUrl and request hold just the latest call.
        requestUrl = AppConfig.URL_Base + url;
        request = null;
        request = new StringRequest(postMethod, requestUrl, listener);
        //添加通用请求头
        request.putHeader("app-version", appVersion);
        request.putHeader("os-version", AppConfig.osVersion);
        request.putHeader("platform", "0");
        session_hash = UserUtil.getSessionHash(app);
        // TextUtils.isEmpty is true for null and for an empty string, so with no stored session
        // the header is left off entirely.
        if (!TextUtils.isEmpty(session_hash)) {
            request.putHeader("H-SESSION-HASH", session_hash);
        }
        // GET, DELETE and the body-less POST pass null here, so those requests carry no body.
        if (!TextUtils.isEmpty(body)) {
            LogUtil.i("body",body);
            request.putBody(body);
        }
        app.addRequestQueue(what, request, listener);
    }

    public void postRequest(String url, String body, @SuppressWarnings("rawtypes") int what) {
        baseRequest(url, body, 1, what);
    }

    /**
     * Same as postRequest with a null body: a POST carrying headers only.
     */
    public void postRequestPutHeader(String url,@SuppressWarnings("rawtypes") int what) {
        baseRequest(url, null, 1, what);
    }
    public void deleteRequestPutHeader(String url,@SuppressWarnings("rawtypes") int what) {
        baseRequest(url, null, 3, what);
    }
    public void postRequestPutHeader(String url, String body, @SuppressWarnings("rawtypes") int what) {
        baseRequest(url, body, 1, what);
    }

    public void putRequestPutHeader(String url,String body,@SuppressWarnings("rawtypes") int what) {
        baseRequest(url, body, 2, what);
    }

    public void getRequest(String url, @SuppressWarnings("rawtypes") int what) {
        baseRequest(url, null, 0, what);
    }
    public void getRequestPutHeader(String url, @SuppressWarnings("rawtypes") int what){

        baseRequest(url,null,0,what);
    }

    /**
     * 取消使用当前监听的请求
     */
    public void closeRequest() {
        app.cancelRequest(listener);
    }

}
