/*
 * Base activity for screens that talk to the server through NetHelper, receiving its replies
 * through the NetInterface callbacks. Success and error callbacks tear down the load dialog. A 406
 * reply dismisses it, puts multiStateView in state 1 and shows a toast with the reply's "MESSAGE"
 * field, but request 1042 gets only the dismissal. Tapping the error view sets state 3 and calls
 * asynLoadData, which creates netHelper on first use, so subclasses should call it first before
 * they send their requests. onDestroy closes pending requests unless isCancelNetWork is set.
 */
package info.pelnono.master.ui.activity.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import info.pelnono.master.UIHelper;
import info.pelnono.master.utils.net.NetHelper;
import info.pelnono.master.utils.net.NetInterface;
import info.pelnono.master.widget.MultiStateView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

public abstract class NetWorkBaseActivity extends BaseActivity implements NetInterface {


    public MultiStateView multiStateView;

    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * 是否取消与后台的网络请求
     */
    public boolean isCancelNetWork = false;
    /**
     * Created on first use by asynLoadData or by subclass code, and shared by all requests the
     * activity makes.
     */
    public NetHelper netHelper;

    @Override
    public void initListener() {
        if (multiStateView != null) {
            multiStateView.setErrorOnclick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is switched before reloading so the view changes at once while
                    // asynLoadData runs.
                    multiStateView.setViewState(3);
                    asynLoadData();
                }
            });
        }
        initRefreshView();
    }

    @Override
    public void initRefreshView() {

    }

    @Override
    public void doSuccess(int what, String o) {
        destoryLoadDialog();
    }

    @Override
    public void doError(int what, int code, String message) {
        destoryLoadDialog();
    }

    @Override
    public void do406Code(int what, String message) {
        dismissLoadDialog();
        // For request 1042 the dialog is dismissed, but the view state and the toast are left
        // alone.
        if (1042 != what) {
            try {
                if (multiStateView != null) {
                    multiStateView.setViewState(1);
                }
                // A message that fails to parse, or the state change throwing, is only logged, and
                // no toast is shown.
                JSONObject jsonObject = JSON.parseObject(message);
                UIHelper.showToastShort(app, jsonObject.getString("MESSAGE"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // When isCancelNetWork is true, requests still in flight are left open after the
            // activity is destroyed.
            if (netHelper != null && !isCancelNetWork) {
                netHelper.closeRequest();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <strong>Description:</strong><br>加载数据
     */
    public void asynLoadData() {
        if (netHelper == null) {
            netHelper = new NetHelper(app, this);
        }
    }

    /**
     * <strong>Description:</strong><br>显示list列表动画效果
     *
     * @param list
     * @param baseAdapter
     */
    public void ListAnimation(ListView list, BaseAdapter baseAdapter) {
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(baseAdapter);
        swingBottomInAnimationAdapter.setAbsListView(list);

        assert swingBottomInAnimationAdapter.getViewAnimator() != null;
        // Each animation setting is 100 ms: the start delay, the length and the gap between items.
        swingBottomInAnimationAdapter.getViewAnimator().setInitialDelayMillis(100);
        swingBottomInAnimationAdapter.getViewAnimator().setAnimationDurationMillis(100);
        swingBottomInAnimationAdapter.getViewAnimator().setAnimationDelayMillis(100);

        list.setAdapter(swingBottomInAnimationAdapter);
        swingBottomInAnimationAdapter.reset();
    }

    /**
     * <strong>Description:</strong><br>判断网络状态
     *
     * @param activity
     * @return boolean
     */
    public static boolean isNetworkAvailable(Context activity) {
        boolean found = false;
        ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context
                .CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
            if (networkInfo != null && networkInfo.length > 0) {
                // Returns true as soon as one network reports CONNECTED. A missing service or an
                // empty list gives false.
                for (int i = 0; i < networkInfo.length; i++) {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        found = true;
                        break;
                    }
                }
            }
        }
        return found;
    }

    /**
     * <strong>Description:</strong><br>String转换
     *
     * @param type
     * @param id
     * @param content
     * @param key
     * @param title
     * @return String
     * @throws JSONException
     * @throws UnsupportedEncodingException
     */
    public String getBody(String type, long id, String content, String key, String title) throws JSONException,
            UnsupportedEncodingException {
        // Empty or null values are omitted, and the others are URL-encoded, but type is not. For
        // example, type "A", id 5, content "a b", key "" and title null give
        // "?type=A&content=a+b&oid=5". An id of 0 drops "&oid".
        content = TextUtils.isEmpty(content) ? "" : "&content=" + URLEncoder.encode(content, "UTF-8");
        key = TextUtils.isEmpty(key) ? "" : "&image=" + URLEncoder.encode(key, "UTF-8");
        title = TextUtils.isEmpty(title) ? "" : "&title=" + URLEncoder.encode(title, "UTF-8");
        return "?type=" + type + content + key + title + (id == 0 ? "" : "&oid=" + id);
    }
}
