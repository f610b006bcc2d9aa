/*
 * Shows a report web page for one check point and, when the caller allows it, a bottom bar that
 * opens a slide-up acceptance panel. In the panel the user rates, comments, enters a mobile
 * number, requests an SMS code and submits. The intent extras read in initObject decide the page,
 * the title, the check point id used in both request paths, and whether the bar is shown. Network
 * results return through doSuccess and doError, keyed by the request ids 1002 (SMS code) and 1048
 * (confirm). One TextWatcher on the three inputs keeps the get-code and submit buttons enabled or
 * disabled. A clickable span in the agreement text offers a phone call guarded by the CALL_PHONE
 * runtime permission.
 */
package info.pelnono.master.ui.activity.web;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.ui.RequestCode;
import info.pelnono.master.ui.activity.base.BaseWebActivity;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.InputMethodUtil;
import info.pelnono.master.utils.StringUtils;
import info.pelnono.master.utils.ViewAnim;
import info.pelnono.master.utils.net.NetHelper;
import info.pelnono.master.widget.TimeCount;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 报告
 */
public class CheckReportActivity extends BaseWebActivity {

    String url = "";
    String title;
    /**
     * Defaults to 0 when the extra is absent; it is placed in both request paths, so id 7 gives
     * "/checkPoint/7/sms" and "/checkPoint/7/confirm".
     */
    long checkPointId;
    LinearLayout ll_check;
    RelativeLayout rl_bottom;
    private TextView tv_close;
    private View view_bg;
    RatingBar ratingBar;
    private EditText et_comment;
    private EditText et_mobile;
    private TextView tv_getcode;
    private EditText et_code;
    private TextView tv_submit;
    private TextView tv_agreement;
    /**
     * initData shows the bottom bar and wires the agreement link only when this is true.
     */
    boolean canCheck;
    RelativeLayout rl_all;
    /**
     * Set true when the close animation starts and false when it ends, so closeCheckView ignores
     * repeated taps on the background, the close button or the back key while the panel is sliding
     * away.
     */
    boolean isRunCloseAnim = false;


    /**
     * Built on the first tap of the agreement link and reused afterwards; mMaterialDialog2 is
     * built lazily in the same way for the permission-denied case.
     */
    MaterialDialog mMaterialDialog;
    MaterialDialog mMaterialDialog2;

    /**
     * Holds the number that passed validation when the code was requested; asynLoadData reads
     * et_mobile again instead of this field.
     */
    String mobile;
    /**
     * Null until the first successful SMS request; afterTextChanged reads its isRun flag to keep
     * the get-code button disabled during the countdown, and onDestroy cancels it.
     */
    TimeCount time;


    @Override

    public void initObject(Bundle savedInstanceState) {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        checkPointId = getIntent().getLongExtra("checkPointId", 0L);
        canCheck = getIntent().getBooleanExtra("canCheck", false);

    }

    @Override

    public int getLayout() {
        return R.layout.activity_project_report;
    }

    @Override

    public void initView() {
        setBack();
        setTitle(title);
        mWebView = (WebView) findViewById(R.id.webview);
        ll_check = (LinearLayout) findViewById(R.id.ll_check);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        view_bg = findViewById(R.id.view_bg);
        tv_close = (TextView) findViewById(R.id.tv_close);
        et_comment = (EditText) findViewById(R.id.et_comment);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        tv_getcode = (TextView) findViewById(R.id.tv_getcode);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        rl_all = (RelativeLayout) findViewById(R.id.rl_all);


        initWebView();
    }

    @Override

    public void initData() {
        // The report page loads whether or not acceptance is allowed.
        loadUrl(url);
        if (canCheck) {
            rl_bottom.setVisibility(View.VISIBLE);
            // The spans use character offsets into the trimmed agreement text, so that text must
            // be at least 26 characters long or setSpan throws.
            SpannableString spannableString = new SpannableString(tv_agreement.getText().toString().trim());
            NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan();
            spannableString.setSpan(new Clickable(new View.OnClickListener() {
                @TargetApi(23)
                @Override
                public void onClick(final View view) {
                    if (mMaterialDialog == null) {
                        // The dialog is created once; later taps only show it again.
                        mMaterialDialog = new MaterialDialog(CheckReportActivity.this)
                                .setTitle("提示")
                                .setMessage("400-000-0000")
                                .setPositiveButton("呼叫", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mMaterialDialog.dismiss();
                                        // CALL_PHONE is a runtime permission from API 23. If it is
                                        // not granted, the call is placed later in
                                        // onRequestPermissionsResult, which matches request code
                                        // OPEN_APPPERMISSION.
                                        if (ContextCompat.checkSelfPermission(CheckReportActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(CheckReportActivity.this, new String[]{Manifest.permission.CALL_PHONE}, RequestCode.OPEN_APPPERMISSION);
                                        } else {
                                            try {
                                                // Any exception from starting the call, such as no
                                                // app handling ACTION_CALL, is only logged.
                                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "400-000-0000"));
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                })
                                .setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mMaterialDialog.dismiss();

                                    }
                                });
                    }
                    mMaterialDialog.show();
                }
            }), 15, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(mNoUnderlineSpan, 14, 26, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tv_agreement.setText(spannableString);
            // LinkMovementMethod is needed for the ClickableSpan to receive taps; the transparent
            // highlight stops the tapped range from being tinted.
            tv_agreement.setMovementMethod(LinkMovementMethod.getInstance());
            tv_agreement.setHighlightColor(getResources().getColor(android.R.color.transparent));
        }
    }

    @Override

    public void initListener() {
        // All three fields share one watcher, so an edit in any of them re-evaluates both buttons
        // together.
        et_comment.addTextChangedListener(myTextWatcher);
        et_mobile.addTextChangedListener(myTextWatcher);
        et_code.addTextChangedListener(myTextWatcher);
        rl_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCheckView();
            }
        });
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeCheckView();
            }
        });
        ll_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //截断点击事件
            }
        });
        view_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeCheckView();
            }
        });
        tv_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed number is kept in the mobile field and sent in the request body.
                mobile = et_mobile.getText().toString().trim();
                if (!StringUtils.isPhoneNumeric(mobile)) {
                    UIHelper.showToastShort(app, "请输入正确的手机号!");
                    return;
                }
                // The loading dialog is dismissed in doSuccess or doError for this request.
                loadDialog.show();
                // Created on first use; the id 1002 routes the reply to the matching case in
                // doSuccess and doError.
                if (netHelper == null)
                    netHelper = new NetHelper(app, CheckReportActivity.this);
                try {
                    String body = new JSONStringer().object()
                            .key("mobile").value(mobile)
                            .endObject().toString();
                    netHelper.postRequestPutHeader("/checkPoint/" + checkPointId + "/sms", body, 1002);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rating of 0 means no star was chosen. The mobile, comment and code rules are
                // enforced earlier, because the watcher disables this button until they are met.
                if (ratingBar.getRating() == 0) {
                    UIHelper.showToastShort(app, "给个5星好评吧!");
                    return;
                }
                loadDialog.show();
                asynLoadData();
            }
        });
    }

    /**
     * 开启验收面板
     */
    private void openCheckView() {
        // Both animators run for 300 ms and start together: the panel slides from one screen
        // height below its place up to 0 while view_bg fades from transparent to opaque.
        ViewAnim.colorAnim(rl_all, 0xFFFFFFFF, 0x70000000);
        ll_check.setVisibility(View.VISIBLE);
        view_bg.setVisibility(View.VISIBLE);
        ObjectAnimator objectAnimator = null;
        objectAnimator = ObjectAnimator.
                ofFloat(ll_check, "translationY", new float[]{(float) DensityUtil.getScreenHeight(this), 0});
        objectAnimator.setDuration(300).start();
        objectAnimator = ObjectAnimator.ofFloat(view_bg, "alpha", new float[]{0, 1.0f});
        objectAnimator.setDuration(300).start();
    }

    /**
     * 关闭验收面板
     */
    private void closeCheckView() {
        if (!isRunCloseAnim) {
            // The keyboard is closed first so it does not stay over the page after the panel
            // leaves.
            InputMethodUtil.closeInputMethod(app, this);
            ViewAnim.colorAnim(rl_all, 0x70000000, 0xFFFFFFFF);
            ObjectAnimator objectAnimator = null;
            objectAnimator = ObjectAnimator.
                    ofFloat(ll_check, "translationY", new float[]{0, (float) DensityUtil.getScreenHeight(this)});
            objectAnimator.setDuration(300);
            // The panel and background are hidden only when the slide ends, so they stay visible
            // while they move; rl_all is then reset to the white background.
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    isRunCloseAnim = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    isRunCloseAnim = false;
                    ll_check.setVisibility(View.GONE);
                    view_bg.setVisibility(View.GONE);
                    rl_all.setBackgroundColor(getResources().getColor(R.color.white));
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            objectAnimator.start();
            // This fade is not tracked by isRunCloseAnim; it runs for the same 300 ms as the
            // slide.
            objectAnimator = ObjectAnimator.ofFloat(view_bg, "alpha", new float[]{1.0f, 0});
            objectAnimator.setDuration(300).start();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open panel instead of leaving the page.
        if (ll_check.getVisibility() == View.VISIBLE)
            closeCheckView();
        else
            finish();
    }

    @Override
    public void asynLoadData() {
        // The body sends the trimmed comment, the float rating as score, the trimmed mobile and
        // the trimmed code.
        super.asynLoadData();
        try {
            String body = new JSONStringer().object()
                    .key("evaluation").value(et_comment.getText().toString().trim())
                    .key("score").value(ratingBar.getRating())
                    .key("mobile").value(et_mobile.getText().toString().trim())
                    .key("code").value(et_code.getText().toString().trim())
                    .endObject().toString();
            // The id 1048 routes the reply to the acceptance cases in doSuccess and doError.
            netHelper.postRequestPutHeader("/checkPoint/" + checkPointId + "/confirm", body, 1048);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void doSuccess(int what, String response) {
        super.doSuccess(what, response);
        // The loading dialog is dismissed for every request id before the per-id handling.
        dismissLoadDialog();
        switch (what) {
            case 1002:
                // A 60 000 ms countdown with 1000 ms ticks is bound to tv_getcode; while it runs,
                // afterTextChanged keeps the button disabled.
                time = new TimeCount(60 * 1000, 1000, tv_getcode);
                time.setCompleteRes(0);
                time.start();
                tv_getcode.setTextColor(getResources().getColor(R.color.text_dark));
                UIHelper.showToastShort(app, "验证码发送成功!");
                // Clearing the field removes any old code and fires the watcher, which disables
                // submit until a new code is typed.
                et_code.setText("");
                break;
            case 1048:
                UIHelper.showToastShort(app, "验收成功!");
                // Reloading shows the accepted report; hiding the bottom bar removes the way to
                // open the panel again.
                mWebView.reload();
                rl_bottom.setVisibility(View.GONE);
                closeCheckView();
                break;
        }
    }

    @Override
    public void doError(int what, int code, String message) {
        // On failure no countdown starts, so the get-code button stays usable for another try.
        super.doError(what, code, message);
        dismissLoadDialog();
        switch (what) {
            case 1002:
                UIHelper.showToastShort(app, "验证码发送失败,请稍后重试");
                break;
            case 1048:
                UIHelper.showToastShort(app, "操作失败,请稍后重试");
                break;
        }
    }

    TextWatcher myTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The number must be exactly 11 characters, counted before trimming, and no countdown
            // may be running; for example, 10 characters or a running timer disables the button.
            if (et_mobile.getText().toString().length() == 11 && (time == null || !time.isRun)) {
                tv_getcode.setTextColor(getResources().getColor(R.color.text_title));
                tv_getcode.setEnabled(true);

            } else {
                tv_getcode.setTextColor(getResources().getColor(R.color.text_dark));
                tv_getcode.setEnabled(false);
            }
            // Submit needs an 11-character mobile plus a non-empty comment and code; the rating is
            // checked only when the button is tapped.
            if (et_mobile.getText().toString().length() == 11 && et_comment.getText().toString().length() > 0 && et_code.getText().toString().length() > 0) {
                tv_submit.setBackgroundResource(R.drawable.login_shape_light);
                tv_submit.setTextColor(getResources().getColor(R.color.text_title));
                tv_submit.setEnabled(true);
            } else {
                tv_submit.setBackgroundResource(R.drawable.shape_unclick);
                tv_submit.setTextColor(getResources().getColor(R.color.text_dark));
                tv_submit.setEnabled(false);
            }
        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted permission request delivers an empty grantResults, so the length check
        // prevents reading index 0.
        if (requestCode == RequestCode.OPEN_APPPERMISSION && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //权限回调
                try {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "400-000-0000"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(CheckReportActivity.this, Manifest.permission.CALL_PHONE)) {
                // Permission Denied
                if (mMaterialDialog2 == null) {
                    // Reached when the permission is denied and no rationale should be shown, as
                    // after the user chose not to be asked again; the dialog sends the user to the
                    // app's settings page to grant it by hand.
                    mMaterialDialog2 = new MaterialDialog(CheckReportActivity.this)
                            .setTitle("提示")
                            .setMessage("请打开拨打电话权限!")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog2.dismiss();
                                    try {
                                        Intent mIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                                        // 注意就是"package",不用改成自己的包名
                                        mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                        // NEW_TASK opens the settings screen as its own task.
                                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(mIntent);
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

    /**
     * 自定义点击字符串
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        /**
         * Clickable adapts a View.OnClickListener to a ClickableSpan, so the span's click is
         * forwarded to the wrapped listener.
         */
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        /**
         * 重写父类点击事件
         */
        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }
    }

    /**
     * Draws its range in the orange text colour with the underline turned off, so the link looks
     * like coloured text rather than a default underlined link.
     */
    public class NoUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.text_orange));
            ds.setUnderlineText(false);
        }
    }

    @Override
    protected void onDestroy() {
        if (time != null) {
            // Stops the countdown so it does not keep updating tv_getcode after the activity is
            // destroyed.
            time.cancel();
        }
        super.onDestroy();
    }
}
