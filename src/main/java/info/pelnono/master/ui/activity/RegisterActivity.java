/*
 * Runs phone-number sign-up in two network steps: a verification-code request, then an
 * account-creation request, each tagged with a request code. Results come back through doSuccess
 * or doError, which switch on that code. The mobile, code and password fields are filled by the
 * click handlers and later read by asynLoadData. The shared TextWatcher enables or disables both
 * buttons as the user types, using the countdown started after a code is sent. On success the
 * account is saved, an optional follow-up screen opens, and both the login screen and this one
 * close.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.AccountBean;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.ui.activity.manager.ActivitysManagement;
import info.pelnono.master.ui.activity.web.DefaultWebActivity;
import info.pelnono.master.utils.DeviceIdUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.StringUtils;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.utils.net.NetHelper;
import info.pelnono.master.widget.TimeCount;

import org.json.JSONException;
import org.json.JSONStringer;

public class RegisterActivity extends NetWorkBaseActivity {

    EditText et_mobile,et_code,et_password;
    TextView tv_getcode,tv_submit,tv_agreement;

    /**
     * Copied from the inputs only when a button is clicked; asynLoadData reads these fields rather
     * than the EditTexts, so the request carries the values from the moment of the submit click.
     */
    String mobile,code,password;

    LinearLayout ll_agreement;

    ImageView img_bird;
    TextView tv_protocol;

    /**
     * Stays null until the first code request succeeds, so the watcher and onDestroy both
     * null-check it.
     */
    TimeCount time;


    /**
     * The "" defaults are replaced in initObject, and getStringExtra returns null when the extra
     * is missing, so both fields can end up null.
     */
    String intoType = "";
    String intoClassName = "";
    @Override
    public void initObject(Bundle savedInstanceState) {
        intoType = getIntent().getStringExtra("intotype");
        intoClassName = getIntent().getStringExtra("intoClassName");
    }

    @Override
    public int getLayout() {
        return R.layout.activity_register;
    }

    @Override
    public void initView() {
        // Reads intoType, so it depends on initObject having set it first. "centerFragment" gives
        // a close icon, null gives the standard back action, and any other non-null value installs
        // neither.
        if (intoType != null) {
            if (intoType.equals("centerFragment")) {
                setLeftImgageView(R.drawable.clouse, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        } else {
            setBack();
        }
        et_mobile=(EditText)findViewById(R.id.et_mobile);
        et_code=(EditText)findViewById(R.id.et_code);
        et_password=(EditText)findViewById(R.id.et_password);
        tv_getcode=(TextView)findViewById(R.id.tv_getcode);
        tv_submit=(TextView)findViewById(R.id.tv_submit);
        ll_agreement=(LinearLayout) findViewById(R.id.ll_agreement);
        img_bird=(ImageView)findViewById(R.id.img_bird);
        tv_protocol=(TextView)findViewById(R.id.tv_protocol);
    }

    @Override
    public void initData() {
        setTitle("注册");
        GlideUtil.loadImage(this, R.drawable.login_bottom_bg,img_bird);
    }

    @Override
    public void initListener() {
        et_mobile.addTextChangedListener(myTextWatcher);
        et_code.addTextChangedListener(myTextWatcher);
        et_password.addTextChangedListener(myTextWatcher);
        tv_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobile=et_mobile.getText().toString().trim();
                // Clicks are checked with isPhoneNumeric, while the watcher only checks for 11
                // characters.
                if(!StringUtils.isPhoneNumeric(mobile)){
                    UIHelper.showToastShort(app,"请输入正确的手机号!");
                }else {
                    loadDialog.show();
                    // Created lazily on the first code request; the submit path goes through
                    // asynLoadData, which uses the same netHelper.
                    if (netHelper == null) {
                        netHelper = new NetHelper(app, RegisterActivity.this);
                    }
                    try {
                        // The body is {"mobile": mobile}, and 1002 tags the reply for doSuccess
                        // and doError.
                        String mBody = new JSONStringer().object().key("mobile").value(mobile).endObject().toString();
                        netHelper.postRequest("/sms/signUp", mBody, 1002);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobile=et_mobile.getText().toString().trim();
                code=et_code.getText().toString().trim();
                password=et_password.getText().toString().trim();
                // Checks run in order and stop at the first failure with a toast. The password
                // only has to be non-empty here, although the watcher keeps submit disabled below
                // 6 characters.
                if(!StringUtils.isPhoneNumeric(mobile)){
                    UIHelper.showToastShort(app,"您输入的手机号有误!");
                }else if(TextUtils.isEmpty(code)){
                    UIHelper.showToastShort(app,"请输入验证码!");
                }else if(TextUtils.isEmpty(password)){
                    UIHelper.showToastShort(app,"请输入密码!");
                }else {
                    loadDialog.show();
                    asynLoadData();
                }
            }
        });
        tv_protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(RegisterActivity.this, DefaultWebActivity.class);
                mIntent.putExtra("title", "用户协议");
                mIntent.putExtra("url", "http://docs.vendor.example/user_contract.html");
                startActivity(mIntent);
            }
        });
    }

    @Override
    public void asynLoadData() {
        // Sends mobile, code, password and the stored device id as deviceToken, tagged 1003.
        super.asynLoadData();
        try {
            String mBody = new JSONStringer().object().key("mobile").value(mobile).key("code").value(code).key("password").
                    value(password).key("deviceToken").value(DeviceIdUtil.readDeviceId(app)).endObject().toString();
            netHelper.postRequest("/account", mBody, 1003);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doSuccess(int what, String results) {
        dismissLoadDialog();
        switch (what){
            case 1002:
                // The timer gets 60000 and 1000 along with the get-code view. Its isRun flag then
                // keeps the watcher from re-enabling the button while the timer runs.
                time=new TimeCount(60000,1000,tv_getcode);
                time.start();
                tv_getcode.setBackgroundResource(R.drawable.shape_unclick);
                //验证码发送成功!
                UIHelper.showToastShort(app,"验证码发送成功!");
                // Clears any earlier code so the user enters the one just sent.
                et_code.setText("");
                break;
            case 1003:
                //注册成功!
                UIHelper.showToastShort(app,"注册成功!");
                try {
                    // If parsing or saving throws, the catch skips the navigation and finish
                    // below, and the screen stays open after the success toast.
                    AccountBean mBean = JSON.parseObject(results, AccountBean.class);
                    UserUtil.saveAccount(app, mBean);
                    // Example: intoClassName "DefaultWebActivity" opens nothing further. A null or
                    // empty value opens PerfectUserInfoActivity with no extra. Any other name is
                    // forwarded to it as "intoClassName".
                    if (!DefaultWebActivity.class.getSimpleName().equals(intoClassName)) {
                        if (!TextUtils.isEmpty(intoClassName)) {
                            startActivity(new Intent(this, PerfectUserInfoActivity.class).putExtra("intoClassName", intoClassName));
                        }else {
                            startActivity(new Intent(this, PerfectUserInfoActivity.class));
                        }
                    }
                    //登录进入页面结束
                    ActivitysManagement.getManagement().finishActivity(LoginActivity.class);
                    // Runs after the login screen is closed through the manager, so neither stays
                    // on the back stack.
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
        }
    }

    @Override
    public void doError(int what, int code, String msg) {
        // The dialog is dismissed before the switch, so failures with other request codes also
        // clear it.
        dismissLoadDialog();
        switch (what){
            case 1002:
                //验证码发送失败,请稍后重试
                UIHelper.showToastShort(app,"验证码发送失败,请稍后重试");
                break;
            case 1003:
                //注册失败!请稍后重试
                UIHelper.showToastShort(app,"注册失败!请稍后重试");
                break;

        }
    }

    TextWatcher myTextWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Example: 11 characters typed and no timer running turns the button on. During the
            // countdown it stays off even if the number is retyped.
            if(et_mobile.getText().toString().trim().length()==11&&(time==null||!time.isRun)){
                //验证码还可以点击
                tv_getcode.setBackgroundResource(R.drawable.login_shape_light);
                tv_getcode.setEnabled(true);
            }else {
                tv_getcode.setBackgroundResource(R.drawable.shape_unclick);
                tv_getcode.setEnabled(false);
            }
            // Submit needs exactly 11 phone characters, a non-empty code and a password of at
            // least 6 characters after trimming.
            if(et_mobile.getText().toString().trim().length()==11&&et_code.getText().toString().trim().length()>0&&
                    et_password.getText().toString().trim().length()>=6){
                tv_submit.setBackgroundResource(R.drawable.login_shape_light);
                tv_submit.setEnabled(true);
            }else {
                tv_submit.setBackgroundResource(R.drawable.shape_unclick);
                tv_submit.setEnabled(false);
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
        // The slide-down exit only applies when the screen was opened with "centerFragment"; other
        // entries keep the default transition.
        if (intoType != null) {
            if (intoType.equals("centerFragment")) {
                overridePendingTransition(0, R.anim.activity_close_bottom);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a countdown that may still be running, so its tick callbacks stop touching
        // tv_getcode after the screen is gone.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }
}
