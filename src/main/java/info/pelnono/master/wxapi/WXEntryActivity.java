/*
 * Activity that receives WeChat SDK callbacks. initData creates and registers the API object, then
 * hands the launching intent to it; onNewIntent hands later intents to the same object. The SDK
 * then calls onReq or onResp on this activity. onResp turns pay and login results into EventBus
 * posts and closes the screen after every response.
 */
package info.pelnono.master.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import info.pelnono.master.R;
import info.pelnono.master.ui.EventPostCode;
import info.pelnono.master.ui.activity.base.BaseActivity;
import info.pelnono.master.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends BaseActivity implements
        IWXAPIEventHandler {

    public int code;
    public String codestr = "";
    public IWXAPI api;

    @Override
    public void initObject(Bundle savedInstanceState) {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_back;
    }

    @Override
    public void initView() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        setVisible(true);
    }


    @Override
    public void initData() {
        // The same app id string is used both to create and to register the API object.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void initListener() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent() in step with the intent just handed to the
        // SDK.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    public void onReq(BaseReq req) {
        // Request type 1 is matched but does nothing, as does every other type.
        switch (req.getType()) {
            case 1:
                break;
        }
    }

    public void onResp(BaseResp resp) {
        LogUtil.v("BaseReq=====================================", "333333333333333");
        // A pay result goes to the order screens as 支付成功, 支付已取消 or 支付失败. Otherwise only
        // errCode 0 with an auth response posts anything; every other result just closes.
        if (resp instanceof PayResp) {
            EventBus.getDefault().post(resp.errCode == 0 ? "支付成功" : resp.errCode == -2 ? "支付已取消" : "支付失败");
        }
        switch (resp.errCode) {
            case 0:
                // Reached only for errCode 0, so a cancelled or failed login posts nothing and the
                // subscriber just never receives a code.
                if (resp instanceof SendAuth.Resp) {
                    this.codestr = ((SendAuth.Resp) resp).code;
                    // The code is appended directly to the WX_LOGIN prefix, so subscribers must
                    // split the prefix off to recover it.
                    EventBus.getDefault().post(EventPostCode.WX_LOGIN + codestr);

                } else if (resp instanceof SendMessageToWX.Resp) {

                }
                break;

            default:
                break;
        }
        // Runs for every response type and error code, so this activity never stays open after a
        // result.
        finish();
    }
}
