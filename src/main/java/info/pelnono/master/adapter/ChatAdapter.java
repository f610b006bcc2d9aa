/*
 * Turns a list of Talk objects into chat rows. getItem reverses the index, and getView fills one
 * row per position from the Talk it returns. Whether the talk is the user's own decides the row's
 * side, which avatar slot is shown and loaded, the bubble color, and whether the sending spinner
 * or failure mark may appear. The avatars and the resend callback come from setters and are read
 * on every bind, so rows bound before a setter call keep the old value until they are bound again.
 */
package info.pelnono.master.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.chat.Talk;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.MyViewHolder;

import java.util.List;

/**
 * Rows of a chat with a manager. The list holds the newest talk first and is shown oldest at the
 * top. The user's own talks (from CUSTOMER) sit on the right with their send state; a failed one
 * is sent again by tapping its mark.
 */
public class ChatAdapter extends BasicAdapter<Talk> {

    /**
     * Receives the Talk whose failure mark was tapped, as the same object held in the list.
     */
    public interface AgainSendInterface {
        void againSend(Talk talk);
    }

    /**
     * Kept apart from context because the image viewer is started from this activity.
     */
    private final Activity activity;
    private String managerAvatar;
    private String customerAvatar;
    /**
     * Null is allowed. It is checked at tap time, so a tap before the setter is called does
     * nothing.
     */
    private AgainSendInterface againSendInterface;

    public ChatAdapter(Context context, List<Talk> list, Activity activity) {
        super(context, list);
        this.activity = activity;
    }

    public void setManagerAvatar(String managerAvatar) {
        this.managerAvatar = managerAvatar;
    }

    public void setCustomerAvatar(String customerAvatar) {
        this.customerAvatar = customerAvatar;
    }

    public void setAgainSendInterface(AgainSendInterface againSendInterface) {
        this.againSendInterface = againSendInterface;
    }

    @Override
    public Talk getItem(int position) {
        // Reverses the order. With 5 talks, position 0 reads list index 4 and position 4 reads
        // index 0, so the last element of the list becomes the top row.
        return list.get(list.size() - 1 - position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows may be recycled, so every visibility below is set for both outcomes. Skipping one
        // would leave whatever the row last showed.
        MyViewHolder holder = MyViewHolder.get(context, convertView, parent, R.layout.adapter_chat_item, position);
        final Talk talk = getItem(position);
        // Only the exact string CUSTOMER marks the user's own talk. A null or any other fromType
        // is drawn as the manager's.
        boolean mine = "CUSTOMER".equals(talk.getFromType());

        TextView tv_chat_time = holder.getView(R.id.tv_chat_time);
        tv_chat_time.setVisibility(talk.isShowTime() ? View.VISIBLE : View.GONE);
        tv_chat_time.setText(talk.getFormatTime());

        LinearLayout ll_chat_row = holder.getView(R.id.ll_chat_row);
        ll_chat_row.setGravity((mine ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        ImageView avatarLeft = holder.getView(R.id.iv_chat_avatar_left);
        ImageView avatarRight = holder.getView(R.id.iv_chat_avatar_right);
        avatarLeft.setVisibility(mine ? View.GONE : View.VISIBLE);
        avatarRight.setVisibility(mine ? View.VISIBLE : View.GONE);
        if (mine) {
            // The avatar is null until setCustomerAvatar is called, and the load is repeated on
            // each bind.
            GlideUtil.loadImage(context, customerAvatar, "-thumb", avatarRight);
        } else {
            GlideUtil.loadImage(context, managerAvatar, "-thumb", avatarLeft);
        }

        // The spinner and the failure mark show only on the user's own talks. A manager talk shows
        // neither, whatever its send status.
        holder.getView(R.id.pb_chat_sending).setVisibility(mine && talk.getSendStatus() == Talk.SendStatus.SENDING ? View.VISIBLE : View.GONE);
        View tv_chat_fail = holder.getView(R.id.tv_chat_fail);
        tv_chat_fail.setVisibility(mine && talk.getSendStatus() == Talk.SendStatus.FAIL ? View.VISIBLE : View.GONE);
        // A new listener is set on each bind so that a tap resends the Talk now shown, not the one
        // a recycled row showed before.
        tv_chat_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (againSendInterface != null) {
                    againSendInterface.againSend(talk);
                }
            }
        });

        TextView tv_chat_text = holder.getView(R.id.tv_chat_text);
        ImageView iv_chat_image = holder.getView(R.id.iv_chat_image);
        // Only type IMAGE shows a picture, with content as its image. Any other type, null
        // included, shows content as text.
        if ("IMAGE".equals(talk.getType())) {
            tv_chat_text.setVisibility(View.GONE);
            iv_chat_image.setVisibility(View.VISIBLE);
            GlideUtil.loadImage(context, talk.getContent(), "-thumb", iv_chat_image);
            iv_chat_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row shows the small thumb. The tap hands the full content to the viewer
                    // with index 0 and the tapped view.
                    UIHelper.start2ShowImg2(activity, null, talk.getContent(), 0, v);
                }
            });
        } else {
            iv_chat_image.setVisibility(View.GONE);
            tv_chat_text.setVisibility(View.VISIBLE);
            tv_chat_text.setText(talk.getContent());
            // The bubble color is set only in this text branch. Own talks get green and the
            // manager's get white, on every bind, so recycled rows never keep the other color.
            tv_chat_text.setBackgroundColor(Color.parseColor(mine ? "#A0E75A" : "#FFFFFF"));
        }
        return holder.getConvertView();
    }
}
