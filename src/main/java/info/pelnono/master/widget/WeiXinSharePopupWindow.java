/*
 * Shows a bottom sheet with two WeChat targets and a cancel entry. The caller first passes content
 * through setShard; a tap on a target sends that content as a web page to the matching scene, then
 * the sheet closes itself. setShard also writes the static isShare flag, which all instances
 * share, so it reflects the last call on any of them.
 */
package info.pelnono.master.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;

import info.pelnono.master.R;
import info.pelnono.master.bean.ShareBean;
import info.pelnono.master.utils.WeiXinShareUtil;

/**
 * Bottom sheet that shares the page set by setShard to a WeChat chat or to the timeline.
 */
public class WeiXinSharePopupWindow extends PopupWindow {

    /**
     * True once share content with a link has been set, so the sheet can be shown.
     */
    public static boolean isShare = false;

    /**
     * Kept for the whole life of the sheet and handed to WeiXinShareUtil on every share.
     */
    private final IWXAPI api;
    /**
     * Replaced by each setShard call; used only as the context of the analytics event.
     */
    private Activity activity;
    private ShareBean shareBean;
    private String event;

    public WeiXinSharePopupWindow(Activity activity, IWXAPI api) {
        super(activity);
        this.activity = activity;
        this.api = api;
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_share_weixin, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, here fully transparent (colour 0), lets the outside touch set
        // below close the sheet.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setAnimationStyle(R.style.anim_view);
        view.findViewById(R.id.tv_wx_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Session scene: the page goes to a single chat.
                share(SendMessageToWX.Req.WXSceneSession);
            }
        });
        view.findViewById(R.id.tv_wx_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Timeline scene: the page goes to the user's timeline.
                share(SendMessageToWX.Req.WXSceneTimeline);
            }
        });
        view.findViewById(R.id.tv_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destory();
            }
        });
    }

    /**
     * event: analytics event sent on each share, or empty for none.
     */
    public void setShard(Activity activity, ShareBean shareBean, String event) {
        this.activity = activity;
        this.shareBean = shareBean;
        this.event = event;
        // True only for a bean whose url is non-empty; a bean with url "" or a null bean gives
        // false.
        isShare = shareBean != null && !TextUtils.isEmpty(shareBean.getUrl());
    }

    private void share(int scene) {
        // With no content set, a tap only closes the sheet and logs no event.
        if (shareBean != null) {
            if (!TextUtils.isEmpty(event)) {
                MobclickAgent.onEvent(activity, event);
            }
            WeiXinShareUtil.shareWebPage(api, shareBean, scene);
        }
        // Runs whether or not anything was sent, so every tap on a target closes the sheet.
        destory();
    }

    public void destory() {
        dismiss();
    }
}
