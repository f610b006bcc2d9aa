/*
 * Signs a user in, either with a phone number and password or with a WeChat authorization code,
 * and then decides where to go next. Each route posts a JSON body through netHelper under its own
 * request id: 1001 for phone login, 1018 for WeChat. doSuccess and doError dispatch on that id.
 * The WeChat code comes back as a String event on the default EventBus, handled by onUserEvent.
 * The intoType and intoClassName extras, read in initObject, are shared state: they choose the
 * close button in initView and the screens opened after login, and in finish they set the result
 * and the exit animation.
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONStringer;

public class LoginActivity extends NetWorkBaseActivity {

    EditText et_mobile;
    EditText et_password;
    TextView tv_login;
    TextView tv_register;
    TextView tv_getpassword;
    ImageView img_bird;
    String mobile;
    String password;
    LinearLayout ll_wx;
    LinearLayout ll_code_login;
    /**
     * Holds the last WeChat authorization code taken from an event; the 1018 error branch resets
     * it to empty.
     */
    String code = "";

    /**
     * Null when the intotype extra is absent; the value "centerFragment" turns on a close button
     * and a bottom close animation.
     */
    String intoType = "";
    String regionId = "";
    /**
     * Simple class name of the screen that opened login. It is forwarded to the register,
     * code-login and profile screens; when it equals DefaultWebActivity's simple name, finish
     * reports RESULT_OK.
     */
    private String intoClassName = "";


    /**
     * Dismisses the load dialog when a message with what 1 arrives; MyThread sends one about 3
     * seconds after a WeChat click.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                dismissLoadDialog();
            }
        }
    };


    @Override
    public void initObject(Bundle savedInstanceState) {
        intoType = getIntent().getStringExtra("intotype");
        intoClassName = getIntent().getStringExtra("intoClassName");
    }


    @Override
    public int getLayout() {
        return R.layout.activity_login;
    }


    @Override
    public void initView() {
        // Only a null intoType gets the normal back action; a non-null value other than
        // "centerFragment" gets neither a close button nor back here.
        if (intoType != null) {
            if (intoType.equals("centerFragment")) {

                setLeftTextViewOnClick("关闭", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }
        } else {
            setBack();
        }
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_password = (EditText) findViewById(R.id.et_password);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_getpassword = (TextView) findViewById(R.id.tv_getpassword);
        img_bird = (ImageView) findViewById(R.id.img_bird);
        ll_wx = (LinearLayout) findViewById(R.id.ll_wx);
        ll_code_login = (LinearLayout) findViewById(R.id.ll_code_login);
    }

    @Override
    public void initData() {
        GlideUtil.loadImage(this, R.drawable.login_bottom_bg, img_bird);
    }

    @Override
    public void initListener() {
        et_mobile.addTextChangedListener(myTextWatcher);
        et_password.addTextChangedListener(myTextWatcher);
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in fields because login() reads them later, when it builds the request
                // body.
                mobile = et_mobile.getText().toString().trim();
                password = et_password.getText().toString().trim();
                // The phone number is checked first and the password second; only when both pass
                // is the dialog shown and the request sent.
                if (!StringUtils.isPhoneNumeric(mobile)) {
                    UIHelper.showToastShort(app, "请输入正取的手机号!");
                } else if (TextUtils.isEmpty(password)) {
                    UIHelper.showToastShort(app, "请输入密码!");
                } else {
                    // The dialog is dismissed again in login(String) on success or in doError on
                    // failure.
                    loadDialog.show();
                    asynLoadData();
                }
            }
        });

        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // intoClassName is forwarded only when it is non-empty.
                if (!TextUtils.isEmpty(intoClassName)) {
                    startActivity(new Intent(LoginActivity.this, RegisterActivity.class).putExtra("intoClassName", intoClassName));
                } else {
                    startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                }
            }
        });

        tv_getpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ResetPasswordActivity.class));
            }
        });

        ll_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the authorization starts, the login itself continues only when onUserEvent
                // receives the code.
                if (BaseActivity.isWeixinAvilible(app)) {
                    loadDialog.show();
                    WeiXinShareUtil.weixinLogin(api);
                    new Thread(new MyThread()).start();
                } else {
                    UIHelper.showToastShort(app, "请安装微信");
                }
            }
        });

        ll_code_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(LoginActivity.this, IdentifyingCodeActivity.class);
                // Both extras are passed even when null, under the keys that screen reads.
                it.putExtra("intotype", intoType);
                it.putExtra("intoClassName", intoClassName);
                startActivity(it);
            }
        });
    }


    @Override
    public void asynLoadData() {
        super.asynLoadData();
        login();
    }

    public void login() {
        String json = "";
        try {
            // The body is an object with mobile, password and deviceToken keys; if building it
            // throws, json stays empty and the request is still posted.
            json = new JSONStringer().object().key("mobile").value(mobile).key("password").value(password).key("deviceToken").value(DeviceIdUtil.readDeviceId(this)).endObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netHelper.postRequest("/account/login?loginType=MOBILE", json, 1001);
    }


    /**
     * Calls the base asynLoadData directly, because this class's override would also send the
     * phone login.
     */
    public void loginWeiXin(String code) {
        super.asynLoadData();
        String json = "";
        try {
            json = new JSONStringer().object().key("code").value(code).key("deviceToken").value(DeviceIdUtil.readDeviceId(this)).endObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netHelper.postRequest("/account/wechatLogin", json, 1018);
    }


    @Override
    public void doSuccess(int what, String result) {
        // Both login routes share the same success handling; any other id is ignored.
        switch (what) {
            case 1001:
                login(result);
                break;
            case 1018:
                login(result);
                break;
        }
    }

    public void login(String result) {
        try {
            MobclickAgent.onEvent(app, "login");
            dismissLoadDialog();
            // Any exception from here on is caught and printed, which leaves this screen open.
            AccountBean accountBean = JSON.parseObject(result, AccountBean.class);

            // 缓存用户信息
            UserUtil.saveAccount(app, accountBean);

            UIHelper.showToastShort(app, "登录成功");

            // Posts LOGIN_SUCCESS to the default bus before any navigation or finish.
            EventBus.getDefault().post(EventPostCode.LOGIN_SUCCESS);


            // 从网页页面进入时直接关闭
            if (DefaultWebActivity.class.getSimpleName().equals(intoClassName)) {
                finish();

            } else {

                // Only accounts whose realm passes IsUser are checked for a profile; every other
                // account simply closes the screen.
                if (UIHelper.IsUser(accountBean.getUser().getRealm())) {
                    //判断昵称头像是否完善
                    if (TextUtils.isEmpty(accountBean.getUser().getAvatar()) || TextUtils.isEmpty(accountBean.getUser().getNickname())) {

                        if (!TextUtils.isEmpty(intoClassName)) {
                            startActivity(new Intent(this, PerfectUserInfoActivity.class).putExtra("intoClassName", intoClassName));
                        } else {
                            startActivity(new Intent(this, PerfectUserInfoActivity.class));
                        }

                        finish();

                    } else {
                        if (!TextUtils.isEmpty(intoClassName)) {
                            // With a complete profile and a known caller, the caller's name is
                            // posted so that screen can react to the login.
                            EventBus.getDefault().post(new EventPostLoginResult(intoClassName));
                        }
                        finish();
                    }
                } else {
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doError(int what, int code, String error) {
        // Both ids dismiss the dialog and show the same toast; 1018 also clears the stored WeChat
        // code. Unknown ids do nothing.
        switch (what) {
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

    /**
     * Shared by both input fields, so the button state is recomputed after any edit to either one.
     */
    TextWatcher myTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


        }

        @Override
        public void afterTextChanged(Editable s) {

            // The phone number is trimmed here but the password is not. A password of only spaces
            // therefore enables the button, and the click handler then rejects it as empty.
            // Example: 11 digits plus "a" enables the button; 10 digits disables it.
            if (et_mobile.getText().toString().trim().length() == 11&&et_password.getText().toString().length()>0) {
                tv_login.setBackgroundResource(R.drawable.login_shape_light);
                tv_login.setEnabled(true);

            }  else
            {
                tv_login.setBackgroundResource(R.drawable.shape_unclick);
                tv_login.setEnabled(false);
            }

        }
    };


    /**
     * Runs off the main thread and hands the dismissal to handler, which handles it on the looper
     * it was created on.
     */
    public class MyThread implements Runnable {
        @Override
        public void run() {
            try {
                // 等待3秒
                Thread.sleep(3000);
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(String code) {

        // The event string carries the WX_LOGIN marker. Removing the marker leaves the bare code,
        // so marker plus "abc" gives "abc".
        if (code.contains(EventPostCode.WX_LOGIN)) {
            this.code = code.replace(EventPostCode.WX_LOGIN, "");
            // Shows the dialog only if it is not already showing, because the click may have shown
            // it and the timer may have dismissed it.
            if (loadDialog != null && !loadDialog.isShowing()) {
                loadDialog.show();
            }
            loginWeiXin(this.code);
        } else if (code.contains(EventPostCode.SMS_LOGIN_SUCCESS)) {
            // A successful SMS login on the code-login screen also closes this screen.
            finish();
        }
    }


    @Override
    public void finish() {
        // Only a web caller gets RESULT_OK; for any other caller the result is left unchanged.
        if (DefaultWebActivity.class.getSimpleName().equals(intoClassName)) {
            setResult(RESULT_OK);
        }
        super.finish();
        // The animation is overridden after super.finish so the close transition applies, with no
        // enter animation (0), and only for the "centerFragment" entry.
        if (intoType != null) {
            if (intoType.equals("centerFragment")) {
                overridePendingTransition(0, R.anim.activity_close_bottom);
            }
        }

    }
}
