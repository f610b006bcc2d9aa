package info.pelnono.master.utils;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import info.pelnono.master.bean.ShareBean;

/**
 * Requests to WeChat: sign-in, and sharing a web page to a chat or to the timeline. The answers
 * come back through wxapi.WXEntryActivity.
 */
public class WeiXinShareUtil {

    public static void weixinLogin(IWXAPI api) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        api.sendReq(req);
    }

    /**
     * scene: SendMessageToWX.Req.WXSceneSession or WXSceneTimeline.
     */
    public static boolean shareWebPage(IWXAPI api, ShareBean shareBean, int scene) {
        WXWebpageObject webpage = new WXWebpageObject(shareBean.getUrl());
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = shareBean.getTitle();
        message.description = shareBean.getContent();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        return api.sendReq(req);
    }
}
