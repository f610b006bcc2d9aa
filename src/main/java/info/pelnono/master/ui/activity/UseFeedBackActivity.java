/*
 * Collects free-text usage feedback and posts it with device details to the server. The send
 * button in the title bar stays disabled until the text reaches 10 characters. Tapping it shows
 * the loading dialog and calls asynLoadData, which builds a JSON body and posts it to "/feedback"
 * with request code 1049. A success shows a thank-you toast and closes the screen, while an error
 * only shows a failure toast.
 */
package info.pelnono.master.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import info.pelnono.master.AppConfig;
import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.utils.DeviceIdUtil;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 使用反馈
 */

public class UseFeedBackActivity extends NetWorkBaseActivity {

    EditText et_use_feed;

    @Override
    public void initObject(Bundle savedInstanceState) {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_use_feed;
    }

    @Override
    public void initView() {
        et_use_feed=(EditText)findViewById(R.id.et_use_feed);
    }

    @Override
    public void initData() {
        setTitle("使用反馈");
        setBack();

    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        String mParam=null;
        try {
            // The device fields and platform 0 match the body WelcomeActivity sends to
            // "/account/device", with the trimmed feedback text added as "content".
            mParam=new JSONStringer().object()
                    .key("deviceToken").value(DeviceIdUtil.readDeviceId(this))
                    .key("platform").value(0)
                    .key("osVersion").value(AppConfig.osVersion)
                    .key("appVersion").value(app.getAppVersion())
                    .key("deviceModel").value(AppConfig.deviceModel)
                    .key("content").value(et_use_feed.getText().toString().trim())
                    .endObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If building the JSON throws, mParam is still null when this call is made.
        netHelper.postRequest("/feedback", mParam,1049);
    }

    @Override
    public void initListener() {
        super.initListener();
        setRightTextViewOnClick("发送", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDialog.show();
                asynLoadData();
            }
        });

        // The button starts disabled in the dark colour, and only the watcher below can enable it.
        setRightTextViewIsCanClick(false,R.color.text_dark);
        et_use_feed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is not trimmed here, so spaces count: 9 characters keep send disabled
                // and 10 enable it.
                if(et_use_feed.getText().toString().length()>9){
                    setRightTextViewIsCanClick(true,R.color.text_title);
                }else{
                    setRightTextViewIsCanClick(false,R.color.text_dark);
                }
            }
        });
    }

    @Override
    public void doSuccess(int what, String result) {
        super.doSuccess(what, result);
        // The what code is not checked because this screen issues only request 1049.
        UIHelper.showToastShort(app,"谢谢您的支持");
        finish();
    }

    @Override
    public void doError(int what, int reason, String result) {
        super.doError(what, reason, result);
        UIHelper.showToastShort(app,"请求失败");
    }
}
