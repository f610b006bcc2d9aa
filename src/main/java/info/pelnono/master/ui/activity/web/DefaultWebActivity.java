/*
 * Shows a full-screen web page under a title bar. When it is a subject or sharing is allowed, it
 * also loads the subject details (1045) and share data (1042) and adds a share button. A
 * successful subject reply that allows comments requests the comment count (1044) and adds a
 * button that opens CommentActivity. The field num carries the count between the count label, the
 * extras sent to CommentActivity and the value returned in onActivityResult. The back key first
 * closes a showing share popup, and finish adds a close animation when the page was opened from
 * the bottom.
 */
package info.pelnono.master.ui.activity.web;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.ShareBean;
import info.pelnono.master.bean.Subject;
import info.pelnono.master.ui.RequestCode;
import info.pelnono.master.ui.activity.CommentActivity;
import info.pelnono.master.ui.activity.base.BaseWebActivity;
import info.pelnono.master.widget.WeiXinSharePopupWindow;

/**
 * 默认webview占满界面且带有标题栏的界面
 */

public class DefaultWebActivity extends BaseWebActivity {


    private String title = "";
    protected String url = "";
    /**
     * Read from the "id" extra, defaulting to 0; it is placed in the subject, share and
     * comment-count requests.
     */
    private long subjectId = 0;
    boolean isOpenComment = false;
    /**
     * The comment count last received from the server or returned by CommentActivity; it starts at
     * 0.
     */
    int num = 0;
    boolean isSubject = false; //判断是否是活动
    boolean canShare = false;//判断是否允许分享
    boolean isOpenFromBottom = false;//是否从底部Push进来的

    @Override

    public void initObject(Bundle savedInstanceState) {
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        isSubject = getIntent().getBooleanExtra("isSubject", false);
        canShare = getIntent().getBooleanExtra("canShare", false);
        subjectId = getIntent().getLongExtra("id", 0);
        isOpenComment = getIntent().getBooleanExtra("isOpenComment", false);
        isOpenFromBottom = getIntent().getBooleanExtra("isOpenFromBottom", false);
    }

    @Override

    public int getLayout() {
        return R.layout.activity_project_process;
    }

    @Override

    public void initView() {
        mWebView = (WebView) findViewById(R.id.webview);
        initWebView();
        // Created here so that onKeyDown and the share callbacks always find a popup.
        weiXinSharePopupWindow = new WeiXinSharePopupWindow(this, api);
    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        // Alongside the subject request, the share data is requested as well.
        netHelper.getRequest("/subject/" + subjectId, 1045);
        asynLoadShar();
    }

    @Override

    public void initData() {
        loadUrl(url);
    }

    WeiXinSharePopupWindow weiXinSharePopupWindow;

    public void asynLoadShar() {
        // This calls the base method directly, because this class's asynLoadData calls
        // asynLoadShar and would otherwise loop.
        super.asynLoadData();
        try {
            netHelper.getRequest("/home/share" + getBody("SUBJECT", subjectId, "", "", ""), 1042);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void getCommentCount() {
        // The base method is called directly, because this class's asynLoadData would issue the
        // subject and share requests again.
        super.asynLoadData();
        try {
            netHelper.getRequest("/subject/" + subjectId + "/commentCount", 1044);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override

    public void initListener() {
        super.initListener();
        setLeftTextViewOnClick("关闭", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Network loading and the share button are only set up for subjects or shareable pages.
        if (isSubject || canShare) {
            asynLoadData();
            setRightImageViewOnClick1(R.drawable.share, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup's static isShare flag decides between showing the popup and a
                    // failure toast.
                    if (WeiXinSharePopupWindow.isShare)
                        weiXinSharePopupWindow.showAtLocation(getLayoutInflater().inflate(R.layout.activity_perfect_userinfo, null), Gravity.BOTTOM, 0, 0);
                    else
                        UIHelper.showToastShort(app, "获取分享信息失败！");

                }
            });
        }
        if (!TextUtils.isEmpty(title))
            setTitle(title);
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
            case 1044:
                //评论数量
                try {
                    // Reads the integer "count", turns it into text and parses it back. For
                    // example, {"count":12} gives "12" and then 12. A missing count gives null,
                    // and unboxing it into num throws; the catch leaves num unchanged.
                    num = (Integer) JSON.parse(String.valueOf(JSON.parseObject(response).getInteger("count")));
                    setRight2TextView(num + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1045:
                //获得活动信息
                try {
                    Subject subject = JSON.parseObject(response, Subject.class);
                    // The count request and the comment button are only added when the subject
                    // allows comments.
                    if (subject.isAllowComment()) {
                        getCommentCount();
                        setRightImageViewOnClick2(R.drawable.sg_mesage, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(DefaultWebActivity.this, CommentActivity.class);
                                intent.putExtra("type", "subject");
                                intent.putExtra("id", subjectId);
                                intent.putExtra("count", num);
                                // Request code UPDATE_COUNT is matched in onActivityResult to read
                                // back the updated count.
                                startActivityForResult(intent, RequestCode.UPDATE_COUNT);
                                overridePendingTransition(0, 0);
                            }
                        });
                        if (isOpenComment) {
                            // When the page was opened with isOpenComment, the comments screen
                            // opens by itself after 500 ms; num may still be 0 if the count reply
                            // has not arrived yet.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(DefaultWebActivity.this, CommentActivity.class);
                                    intent.putExtra("type", "subject");
                                    intent.putExtra("id", subjectId);
                                    intent.putExtra("count", num);
                                    startActivityForResult(intent, RequestCode.UPDATE_COUNT);
                                    overridePendingTransition(0, 0);
                                }
                            }, 500);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void doError(int what, int code, String message) {
        super.doError(what, code, message);
        // Only a share failure is reported; a failed subject or count request simply leaves those
        // buttons absent.
        switch (what) {
            case 1042:
                UIHelper.showToastShort(app, "请求失败");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back press is handled here and consumed by returning true; other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (weiXinSharePopupWindow.isShowing())
                weiXinSharePopupWindow.destory();
            else
                onBackPressed();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is overridden after super.finish, so the page exits with the bottom close
        // animation.
        if (isOpenFromBottom) {
            overridePendingTransition(0, R.anim.activity_close_bottom);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The count is read back only for an OK result from the UPDATE_COUNT request, and it
        // defaults to 0 if the extra is missing.
        if (resultCode == RESULT_OK && RequestCode.UPDATE_COUNT == requestCode) {
            num = data.getIntExtra("count", 0);
            setRight2TextView(num + "");
        }
    }
}
