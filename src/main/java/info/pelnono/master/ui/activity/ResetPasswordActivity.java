/*
 * Resets a password by phone number, reusing the sign-up layout with the agreement row hidden. The
 * get-code button posts the mobile number tagged 1002. Submit posts mobile, code and new password
 * tagged 1014. doSuccess and doError branch on those tags. The shared TextWatcher gates both
 * buttons with the same rules as sign-up, including the running countdown. After a successful
 * reset the returned account is saved when it parses, and the screen closes.
 */
package info.pelnono.master.ui.activity;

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
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.StringUtils;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.utils.net.NetHelper;
import info.pelnono.master.widget.TimeCount;

import org.json.JSONException;
import org.json.JSONStringer;

public class ResetPasswordActivity extends NetWorkBaseActivity {

    EditText et_mobile,et_code,et_password;
    TextView tv_getcode,tv_submit;

    String mobile,code,password;

    LinearLayout ll_agreement;

    ImageView img_bird;

    /**
     * Null until a code request succeeds; read by the watcher and cancelled in onDestroy.
     */
    TimeCount time;
    @Override
    public void initObject(Bundle savedInstanceState) {

    }

    @Override
    public int getLayout() {
        // Shares the sign-up layout, so every view looked up in initView must exist in it;
        // initData adjusts the parts that differ.
        return R.layout.activity_register;
    }

    @Override
    public void initView() {
        setBack();
        et_mobile=(EditText)findViewById(R.id.et_mobile);
        et_code=(EditText)findViewById(R.id.et_code);
        et_password=(EditText)findViewById(R.id.et_password);
        tv_getcode=(TextView)findViewById(R.id.tv_getcode);
        tv_submit=(TextView)findViewById(R.id.tv_submit);
        ll_agreement=(LinearLayout) findViewById(R.id.ll_agreement);
        img_bird=(ImageView)findViewById(R.id.img_bird);
    }

    @Override
    public void initData() {
        GlideUtil.loadImage(this, R.drawable.login_bottom_bg,img_bird);
        // Hides the sign-up agreement row and reuses the password box as the new-password input.
        ll_agreement.setVisibility(View.GONE);
        et_password.setHint("重置密码");
        setTitle("重置密码");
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
                if(!StringUtils.isPhoneNumeric(mobile)){
                    UIHelper.showToastShort(app,"请输入正确的手机号!");
                }else {
                    loadDialog.show();
                    // Built lazily on the first code request and reused later by asynLoadData.
                    if (netHelper == null) {
                        netHelper = new NetHelper(app, ResetPasswordActivity.this);
                    }
                    try {
                        String mBody = new JSONStringer().object().key("mobile").value(mobile).endObject().toString();
                        // Uses a different SMS endpoint from sign-up, but the body is the same
                        // {"mobile": mobile}.
                        netHelper.postRequest("/sms/password", mBody, 1002);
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
                if(!StringUtils.isPhoneNumeric(mobile)){
                    UIHelper.showToastShort(app,"请输入正确的手机号!");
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
    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        try {
            // The key is "newPassword", and unlike sign-up no device token is sent.
            String mBody = new JSONStringer().object().key("mobile").value(mobile).key("code").value(code).key("newPassword").
                    value(password).endObject().toString();
            netHelper.postRequest("/account/password", mBody, 1014);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doSuccess(int what, String results) {
        // The dialog is cleared before either branch runs, so it is gone even for request codes
        // the switch ignores.
        destoryLoadDialog();
        switch (what){
            case 1002:
                // Starts the countdown that blocks the get-code button in the watcher until isRun
                // turns false.
                time=new TimeCount(60000,1000,tv_getcode);
                time.start();
                tv_getcode.setBackgroundResource(R.drawable.shape_dark);
                //验证码发送成功!
                UIHelper.showToastShort(app,"验证码发送成功!");
                et_code.setText("");
                break;
            case 1014:
                UIHelper.showToastShort(app,"密码修改成功,请重新登录!");
                // A parse or save failure is only printed; finish below still runs, so the screen
                // closes either way.
                try{
                    AccountBean mBean = JSON.parseObject(results, AccountBean.class);
                    UserUtil.saveAccount(app, mBean);
                }catch (Exception e){
                    e.printStackTrace();
                }
                finish();
                break;
        }
    }

    @Override
    public void doError(int what, int code, String msg) {
        // Each failure shows its own toast; the inputs are left as they are so the user can retry.
        destoryLoadDialog();
        switch (what){
            case 1002:
                //验证码发送失败,请稍后重试
                UIHelper.showToastShort(app,"验证码发送失败,请稍后重试");
                break;
            case 1014:
                //密码修改失败!请稍后重试
                UIHelper.showToastShort(app,"密码修改失败!请稍后重试");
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
            // Same gate as sign-up: 11 characters and no running countdown enable the get-code
            // button.
            if(et_mobile.getText().toString().trim().length()==11&&(time==null||!time.isRun)){
                //验证码还可以点击
                tv_getcode.setBackgroundResource(R.drawable.login_shape_light);
                tv_getcode.setEnabled(true);
            }else {
                tv_getcode.setBackgroundResource(R.drawable.shape_unclick);
                tv_getcode.setEnabled(false);
            }
            // Example: a phone with 11 characters, code "1" and a 5-character password leave
            // submit disabled until a sixth character is typed.
            if(et_mobile.getText().toString().trim().length()==11&&et_code.getText().toString().trim().length()>0&&
                    et_password.getText().toString().trim().length()>=6){
                tv_submit.setBackgroundResource((R.drawable.login_shape_light));
                tv_submit.setEnabled(true);
            }else {
                tv_submit.setBackgroundResource(R.drawable.shape_unclick);
                tv_submit.setEnabled(false);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Cancels any pending countdown so it stops updating tv_getcode after the screen is
        // destroyed.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }




}
