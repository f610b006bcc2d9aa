// Stand-in for the WeChat SDK's WXAPIFactory (sign-in, share and pay services: not rebuilt).
// sendReq answers at once by starting the app's <package>.wxapi.WXEntryActivity with the answer
// in the intent; handleIntent there hands it to onResp. Sign-in answers with a fresh auth code,
// a share with success, a payment unpaid (cancelled, errCode -2).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

public final class WXAPIFactory {
    static final String EXTRA_TYPE = "wxapi.resp.type";
    static final String EXTRA_ERR_CODE = "wxapi.resp.errCode";
    static final String EXTRA_TRANSACTION = "wxapi.resp.transaction";
    static final String EXTRA_CODE = "wxapi.resp.code";
    static final String EXTRA_STATE = "wxapi.resp.state";
    /** The API level reported: high enough for payments. */
    static final int SUPPORT_API = 0x22000001;

    private WXAPIFactory() {
    }

    /**
     * The appId is ignored.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context);
    }

    private static final class StandInApi implements IWXAPI {
        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            // Always true, with no check that WeChat is installed, unlike the SDK.
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            // A fixed level whether or not WeChat is installed, unlike the SDK, which reads it
            // from the installed app.
            return SUPPORT_API;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Intent answer = new Intent();
            // WeChat is never opened: the answer goes straight to the app's own WXEntryActivity.
            answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
            if (!(context instanceof Activity)) {
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            answer.putExtra(EXTRA_TYPE, req.getType());
            answer.putExtra(EXTRA_TRANSACTION, req.transaction);
            if (req instanceof SendAuth.Req) {
                answer.putExtra(EXTRA_ERR_CODE, BaseResp.ERR_OK);
                answer.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
                answer.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            } else if (req instanceof PayReq) {
                // A payment always comes back as cancelled by the user, so nothing is ever paid.
                answer.putExtra(EXTRA_ERR_CODE, BaseResp.ERR_USER_CANCEL);
            } else {
                answer.putExtra(EXTRA_ERR_CODE, BaseResp.ERR_OK);
            }
            try {
                context.startActivity(answer);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            int type = intent.getIntExtra(EXTRA_TYPE, 0);
            BaseResp resp;
            if (type == SendAuth.TYPE) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                resp = auth;
            } else if (type == PayReq.TYPE) {
                resp = new PayResp();
            } else {
                resp = new SendMessageToWX.Resp();
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ERR_OK);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            // Only onResp is ever called here; onReq never is.
            handler.onResp(resp);
            return true;
        }
    }
}
