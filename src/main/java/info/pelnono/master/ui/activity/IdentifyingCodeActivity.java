/*
 * Runs a phone-number login screen: the user asks for an SMS code, types it in, and the app posts
 * both with a device token, while a WeiXin login path runs alongside. Requests and replies meet in
 * doSuccess and doError by request id: 1002 sends the code, 1001 is the SMS login and 1018 the
 * WeiXin login. Both login ids end in login(), which saves the account and picks where to go next.
 * The WeiXin code arrives as an EventBus string and lands in the same code field as the typed SMS
 * code. A text watcher enables the buttons only for an 11-character number, and the get-code
 * button stays off while the 60-second TimeCount runs.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.AccountBean;
import info.pelnono.master.ui.EventPostCode;
import info.pelnono.master.ui.EventPostLoginResult;
import info.pelnono.master.ui.activity.base.BaseActivity;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.ui.activity.web.DefaultWebActivity;
import info.pelnono.master.utils.DeviceIdUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.StringUtils;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.utils.WeiXinShareUtil;
import info.pelnono.master.utils.net.NetHelper;
import info.pelnono.master.widget.TimeCount;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONStringer;

public class IdentifyingCodeActivity extends NetWorkBaseActivity {

    EditText et_mobile;
    EditText et_code;
    TextView tv_getcode;
    TextView tv_login;

    LinearLayout ll_agreement;
    TextView tv_agreement;
    TextView tv_register;
    ImageView img_bird;
    TextView tv_protocol;
    /**
     * Read from the mobile field on each click and reused by asynLoadData.
     */
    String mobile;
    String password;
    /**
     * Countdown started after a code is sent; the watcher reads isRun and onDestroy cancels it.
     */
    TimeCount time;
    /**
     * Holds either the typed SMS code or the WeiXin code from the event; cleared after a failed
     * WeiXin login.
     */
    String code;
    LinearLayout ll_code_login;
    LinearLayout ll_wx;
    /**
     * Simple class name of the screen that led here; passed to the register and profile screens
     * and used by login() to choose the exit path.
     */
    private String intoClassName = "";
    String intoType = "";

    @Override
    public void initObject(Bundle savedInstanceState) {
        intoType = getIntent().getStringExtra("intotype");
        intoClassName = getIntent().getStringExtra("intoClassName");
    }

    @Override
    public int getLayout() {
        return R.layout.activity_identfire_code;
    }

    @Override
    public void initView() {
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_getcode = (TextView) findViewById(R.id.tv_getcode);
        tv_login = (TextView) findViewById(R.id.tv_login);

        ll_agreement = (LinearLayout) findViewById(R.id.ll_agreement);
        tv_register = (TextView) findViewById(R.id.tv_register);
        img_bird = (ImageView) findViewById(R.id.img_bird);
        tv_protocol = (TextView) findViewById(R.id.tv_protocol);
        ll_code_login = (LinearLayout) findViewById(R.id.ll_code_login);
        ll_wx = (LinearLayout) findViewById(R.id.ll_wx);
    }

    @Override
    public void initData() {
        setBack();
        GlideUtil.loadImage(this, R.drawable.login_bottom_bg, img_bird);
    }

    @Override
    public void initListener() {
        super.initListener();
        // Both fields share one watcher, so a change in either re-checks both buttons.
        et_mobile.addTextChangedListener(myTextWatcher);
        et_code.addTextChangedListener(myTextWatcher);
        tv_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobile = et_mobile.getText().toString().trim();
                // Only a number that passes StringUtils.isPhoneNumeric is sent; the reply arrives
                // under id 1002.
                if (StringUtils.isPhoneNumeric(mobile)) {
                    loadDialog.show();
                    // Creates netHelper here if it does not exist yet, since this request does not
                    // go through asynLoadData.
                    if (netHelper == null)
                        netHelper = new NetHelper(app, IdentifyingCodeActivity.this);
                    try {
                        JSONStringer stringer = new JSONStringer();
                        // The body is a JSON object holding only the mobile number.
                        stringer.object()
                                .key("mobile").value(mobile)
                                .endObject();
                        String body = stringer.toString();
                        netHelper.postRequest("/sms/login", body, 1002);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    UIHelper.showToastShort(app, "请输入正确的手机号!");
                }
            }
        });
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobile = et_mobile.getText().toString().trim();
                code = et_code.getText().toString().trim();
                // Checks run in order: a bad number is reported before an empty code, and in
                // neither case is anything sent.
                if (!StringUtils.isPhoneNumeric(mobile)) {
                    UIHelper.showToastShort(app, "您输入的手机号有误!");
                    return;
                } else if (TextUtils.isEmpty(code)) {
                    UIHelper.showToastShort(app, "请输入验证码!");
                    return;
                }
                loadDialog.show();
                asynLoadData();
            }
        });
        ll_code_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IdentifyingCodeActivity.this, LoginActivity.class));
            }
        });
        ll_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //从开放平台获取授权code
                if (BaseActivity.isWeixinAvilible(app)) {
                    loadDialog.show();
                    WeiXinShareUtil.weixinLogin(api);
                    new Thread(new MyThread()).start();
                } else {
                    UIHelper.showToastShort(app, "请安装微信");
                }
            }
        });
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // intoClassName is forwarded to registration only when it is non-empty.
                if (!TextUtils.isEmpty(intoClassName)) {
                    startActivity(new Intent(IdentifyingCodeActivity.this, RegisterActivity.class).putExtra("intoClassName", intoClassName));
                } else {
                    startActivity(new Intent(IdentifyingCodeActivity.this, RegisterActivity.class));
                }
            }
        });
    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        JSONStringer stringer = null;
        String body = "";
        // Posts the typed mobile, code and device token under id 1001; if building the JSON
        // throws, body stays empty and that empty body is still posted.
        try {
            stringer = new JSONStringer();
            stringer.object()
                    .key("mobile").value(mobile)
                    .key("code").value(code)
                    .key("deviceToken").value(DeviceIdUtil.readDeviceId(this))
                    .endObject();
            body = stringer.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netHelper.postRequest("/account/login?loginType=SMS", body, 1001);

    }

    /**
     * 微信登录
     * @param code
     */
    public void loginWeiXin(String code) {
        // The parent's asynLoadData makes netHelper when no code was asked for yet; this class's
        // override would send the SMS login.
        super.asynLoadData();
        // Same body as the SMS login without the mobile number; the reply comes back under id
        // 1018.
        JSONStringer stringer = null;
        String body = "";
        try {
            stringer = new JSONStringer();
            stringer.object()
                    .key("code").value(code)
                    .key("deviceToken").value(DeviceIdUtil.readDeviceId(this))
                    .endObject();
            body = stringer.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netHelper.postRequest("/account/wechatLogin", body, 1018);
    }

    @Override
    public void doSuccess(int what, String response) {
        switch (what) {
            case 1001:
            // Both login ids share login(), which also closes the loading dialog.
            case 1018:
                login(response);
                break;
            case 1002:
                dismissLoadDialog();
                // Counts down 60000 ms in 1000 ms ticks on tv_getcode (60 ticks), greys the button
                // and clears the code field so that a fresh code is typed.
                time = new TimeCount(60000, 1000, tv_getcode);
                time.start();
                tv_getcode.setBackgroundResource(R.drawable.shape_unclick);
                UIHelper.showToastShort(app, "验证码发送成功!");
                et_code.setText("");
                break;

        }
    }

    public void login(String response) {
        try {
            // SMS_LOGIN_SUCCESS is posted first, for both login ids, before the response is
            // parsed.
            EventBus.getDefault().post(EventPostCode.SMS_LOGIN_SUCCESS);
            MobclickAgent.onEvent(app, "login");
            dismissLoadDialog();
            AccountBean accountBean = JSON.parseObject(response, AccountBean.class);
            UserUtil.saveAccount(app, accountBean);
            UIHelper.showToastShort(app, "登录成功");
            EventBus.getDefault().post(EventPostCode.LOGIN_SUCCESS);
            // Arriving from DefaultWebActivity just closes. Otherwise an account that
            // UIHelper.IsUser accepts but lacks an avatar or nickname goes to
            // PerfectUserInfoActivity. A complete one posts EventPostLoginResult for the calling
            // screen, and accounts IsUser rejects simply finish.
            if (DefaultWebActivity.class.getSimpleName().equals(intoClassName)) {
                finish();
            } else {
                if (UIHelper.IsUser(accountBean.getUser().getRealm())) {
                    if (TextUtils.isEmpty(accountBean.getUser().getAvatar()) || TextUtils.isEmpty(accountBean.getUser().getNickname())) {
                        if (!TextUtils.isEmpty(intoClassName)) {
                            startActivity(new Intent(this, PerfectUserInfoActivity.class).putExtra("intoClassName", intoClassName));
                        } else {
                            startActivity(new Intent(this, PerfectUserInfoActivity.class));
                        }
                        finish();
                    } else {
                        if (!TextUtils.isEmpty(intoClassName)) {
                            EventBus.getDefault().post(new EventPostLoginResult(intoClassName));
                        }
                        finish();
                    }
                } else {
                    finish();
                }
            }

        } catch (Exception e) {
            // A failure while parsing or reading the user is printed and leaves the screen open.
            e.printStackTrace();
        }

    }

    @Override
    public void doError(int what, int code, String message) {
        // Every failure closes the dialog and shows a toast; a WeiXin failure also clears code.
        switch (what) {
            case 1002:
                dismissLoadDialog();
                UIHelper.showToastShort(app, "验证码发送失败,请稍后重试!");
                break;
            case 1001:
                dismissLoadDialog();
                UIHelper.showToastShort(app, "登录失败,请稍后重试!!");
                break;
            case 1018:
                dismissLoadDialog();
                this.code = "";
                UIHelper.showToastShort(app, "登录失败,请稍后重试!!");
                break;
        }
    }

    TextWatcher myTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Get-code is enabled only for exactly 11 characters and no running countdown; 10
            // digits, or a countdown still running, keep it grey and disabled.
            if ((et_mobile.getText().toString().trim().length() == 11) && (time == null || !time.isRun)) {
                tv_getcode.setBackgroundResource(R.drawable.login_shape_light);
                tv_getcode.setEnabled(true);
            } else {
                tv_getcode.setBackgroundResource(R.drawable.shape_unclick);
                tv_getcode.setEnabled(false);
            }
            // Login is enabled only for 11 characters plus a non-empty code.
            if ((et_mobile.getText().toString().trim().length() == 11) && et_code.getText().toString().trim().length() > 0) {
                tv_login.setBackgroundResource(R.drawable.login_shape_light);
                tv_login.setEnabled(true);
            } else {
                tv_login.setBackgroundResource(R.drawable.shape_unclick);
                tv_login.setEnabled(false);
            }
        }
    };


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(String codestr) {
        // Strings containing WX_LOGIN carry the authorization code; removing the marker leaves the
        // code, which is stored and sent by loginWeiXin. The dialog is shown only if it is not
        // already showing.
        if (codestr.contains(EventPostCode.WX_LOGIN)) {
            code = codestr.replace(EventPostCode.WX_LOGIN, "");
            if (loadDialog != null && !loadDialog.isShowing()) {
                loadDialog.show();
            }
            loginWeiXin(code);
        }
    }

    /**
     * Sleeps 3 s off the main thread, then sends what=1 to handler, which closes the loading
     * dialog on the main thread.
     */
    public class MyThread implements Runnable {
        @Override
        public void run() {
            try {
                Thread.sleep(3000);
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                dismissLoadDialog();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Cancels the countdown so it stops updating tv_getcode once the screen is gone.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }
}
