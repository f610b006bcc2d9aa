/*
 * Binds a phone number to the account when the stored user has none, or replaces the one it has.
 * That mode comes from the UserBean read in initData and steers the labels, button rules, request
 * body and messages. The text watcher enables the code button and the submit button as the fields
 * fill. The code button posts the mobile to /sms/bindMobile under tag 1047, and success starts a
 * 60-second countdown on that button. Submit sends the mobile, the code and, in bind mode, the
 * password to /account/mobile under tag 1014; success posts and saves the returned UserBean and
 * finishes with RESULT_OK.
 */
package info.pelnono.master.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.UserBean;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.utils.StringUtils;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.utils.net.NetHelper;
import info.pelnono.master.widget.TimeCount;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 绑定/更换手机
 */
public class BundingMobileActivity extends NetWorkBaseActivity {
    @Override
    public void initObject(Bundle savedInstanceState) {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_bunding_mobile;
    }

    EditText ed_your_moiable;
    EditText ed_get_validate;
    EditText ed_set_new_password;
    TextView tv_right_hi;
    TextView tv_re_bunding;
    RelativeLayout ll_set_new_password;
    TextView tv_title_mobile;
    /**
     * Read once in initData and not refreshed here. The watcher, request builders and response
     * handlers all branch on its isHasMobile, so initData must run before any input or click.
     */
    UserBean userBean;
    @Override
    public void initView() {
        ed_your_moiable = (EditText) findViewById(R.id.ed_your_moiable);
        ed_get_validate = (EditText) findViewById(R.id.ed_get_validate);
        ed_set_new_password = (EditText) findViewById(R.id.ed_set_new_password);
        tv_right_hi = (TextView) findViewById(R.id.tv_right_hi);
        tv_re_bunding = (TextView) findViewById(R.id.tv_re_bunding);
        ll_set_new_password = (RelativeLayout) findViewById(R.id.ll_set_new_password);
        tv_title_mobile = (TextView) findViewById(R.id.tv_title_mobile);
    }
    @Override
    public void initData() {
        setBack();
        userBean= UserUtil.readUser(app);
        // With no mobile yet, the screen is in bind mode with the password row shown. Otherwise it
        // is in change mode, showing the current number masked when it is non-empty and hiding the
        // password row.
        if (!userBean.isHasMobile()) {
            setTitle("绑定手机号");
            tv_title_mobile.setText("绑定手机号后，可以手机号登录");
            ll_set_new_password.setVisibility(View.VISIBLE);
            tv_re_bunding.setText("完成绑定");
            ed_your_moiable.setHint("您的手机号");
        } else {
            setTitle("我的手机");
            if(!TextUtils.isEmpty(userBean.getMobile()))
                tv_title_mobile.setText("您的手机号："+ StringUtils.getHideMobile(userBean.getMobile()));
            ll_set_new_password.setVisibility(View.GONE);
            tv_re_bunding.setText("确认修改");
            ed_your_moiable.setHint("新的手机号");
        }
        ed_your_moiable.addTextChangedListener(myTextWatcher);
        ed_get_validate.addTextChangedListener(myTextWatcher);
        ed_set_new_password.addTextChangedListener(myTextWatcher);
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
            // The code button is active only for exactly 11 trimmed characters while no countdown
            // is running. A null time counts as not running, so before the first send 11
            // characters are enough.
            if (ed_your_moiable.getText().toString().trim().length() == 11
                    && (time == null || !time.isRun)) {
                tv_right_hi.setTextColor(getResources().getColor(R.color.text_title));
                tv_right_hi.setEnabled(true);
            } else {
                tv_right_hi.setTextColor(getResources().getColor(R.color.text_dark));
                tv_right_hi.setEnabled(false);
            }
            // Bind mode also needs a trimmed password of at least 6 characters: with an
            // 11-character mobile and code "1234", password "abc12" keeps submit disabled and
            // "abc123" enables it. Change mode ignores the password field.
            if (!userBean.isHasMobile()) {
                if (ed_your_moiable.getText().toString().trim().length() == 11&&
                        ed_get_validate.getText().toString().trim().length() > 0 &&
                        ed_set_new_password.getText().toString().trim().length()>=6) {
                    tv_re_bunding.setBackgroundResource(R.drawable.login_shape_light);
                    tv_re_bunding.setEnabled(true);
                } else {
                    tv_re_bunding.setBackgroundResource(R.drawable.shape_unclick);
                    tv_re_bunding.setEnabled(false);
                }
            } else {
                if (ed_your_moiable.getText().toString().trim().length() == 11&&
                        ed_get_validate.getText().toString().trim().length() > 0) {
                    tv_re_bunding.setBackgroundResource(R.drawable.login_shape_light);
                    tv_re_bunding.setEnabled(true);
                } else {
                    tv_re_bunding.setBackgroundResource(R.drawable.shape_unclick);
                    tv_re_bunding.setEnabled(false);
                }
            }
        }
    };

    /**
     * These hold the trimmed inputs, taken in the click handlers and read by asynLoadData and
     * bindMobile; they stay empty until a click sets them.
     */
    String mobile = "";
    String password = "";
    String code = "";

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        try {
            // Both branches PUT to the same path under tag 1014. The only difference is the
            // password key, sent only when binding: {"mobile":..,"code":..,"password":..} versus
            // {"mobile":..,"code":..}.
            if (!userBean.isHasMobile()) {
                String tempParam = new JSONStringer().object().key("mobile").value(mobile)
                        .key("code").value(code)
                        .key("password").value(password)
                        .endObject().toString();
                netHelper.putRequestPutHeader("/account/mobile",
                        tempParam,
                        1014);
            } else {
                String tempParam = new JSONStringer().object().key("mobile").value(mobile)
                        .key("code").value(code)
                        .endObject().toString();
                netHelper.putRequestPutHeader("/account/mobile",
                        tempParam,
                        1014);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the mobile to /sms/bindMobile; doSuccess under tag 1047 then starts the countdown
     * and clears the code field.
     */
    public void bindMobile() throws JSONException {
        super.asynLoadData();
        String tempParam = new JSONStringer().object().key("mobile").value(mobile).endObject().toString();
        netHelper.postRequest("/sms/bindMobile",tempParam,1047);
    }
    @Override
    public void initListener() {
        super.initListener();
        tv_right_hi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The watcher only checks length, so StringUtils.isPhoneNumeric checks the number
                // again before any request.
                mobile = ed_your_moiable.getText().toString().trim();
                if (!StringUtils.isPhoneNumeric(mobile)) {
                    UIHelper.showToastShort(app, "请输入正确的手机号!");
                } else {
                    loadDialog.show();
                    // netHelper may not exist yet, and bindMobile dereferences it, so it is
                    // created here on demand.
                    if (netHelper == null) {
                        netHelper = new NetHelper(app, BundingMobileActivity.this);
                    }
                    try {
                        bindMobile();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        tv_re_bunding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobile = ed_your_moiable.getText().toString().trim();
                code = ed_get_validate.getText().toString().trim();
                password = ed_set_new_password.getText().toString().trim();
                // Checks run in the order mobile, code, then password, and the password is
                // required only in bind mode; in change mode an empty password passes.
                if (!StringUtils.isPhoneNumeric(mobile)) {
                    UIHelper.showToastShort(app, "请输入正确的手机号!");
                } else if (TextUtils.isEmpty(code)) {
                    UIHelper.showToastShort(app, "请输入验证码!");
                } else if (TextUtils.isEmpty(password)&&!userBean.isHasMobile()){
                    UIHelper.showToastShort(app, "请输入密码!");
                } else {
                    loadDialog.show();
                    asynLoadData();
                }
            }
        });
    }
    /**
     * Null until the first successful code send; the watcher reads it to keep the code button off
     * during the countdown.
     */
    TimeCount time;
    @Override
    public void doSuccess(int what, String response) {
        super.doSuccess(what, response);
        switch (what) {
            case 1014:
                // The toast text depends on the mode. The user is posted on EventBus, saved and
                // the screen finished only if the response parses to a non-null UserBean;
                // otherwise the screen stays open.
                if (!userBean.isHasMobile()) {
                    UIHelper.showToastShort(app, "绑定成功");
                } else {
                    UIHelper.showToastShort(app, "修改成功");
                }
                UserBean bean = JSON.parseObject(response,UserBean.class);
                if (bean != null) {
                    EventBus.getDefault().post(bean);
                    UserUtil.updateUser(BundingMobileActivity.this.app, bean);
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 1047:
                destoryLoadDialog();
                // 60000ms in 1000ms steps drives a 60-step countdown on tv_right_hi. Clearing the
                // code field afterwards fires the watcher, which disables submit because the code
                // is now empty.
                time = new TimeCount(60000L, 1000L, tv_right_hi);
                time.setCompleteRes(0);
                time.start();
                UIHelper.showToastShort(app, "验证码发送成功!");
                ed_get_validate.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void doError(int what, int code, String message) {
        super.doError(what, code, message);
        switch (what) {
            case 1014:
                UIHelper.showToastShort(app, "操作失败,请稍后重试!");
                break;
            case 1047:
                UIHelper.showToastShort(app, "发送失败,请稍后重试!");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a running countdown so it does not keep updating tv_right_hi after the screen is
        // gone.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }
}
