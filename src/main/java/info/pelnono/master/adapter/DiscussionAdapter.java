/*
 * Binds each row of a discussion list: comment text, post time, author name, avatar and an
 * optional role icon. An entry that targets another communication gets a reply prefix with the
 * target's name. The icon appears only when the entry carries a non-empty passport icon URL.
 * Tapping the avatar opens the author's user page with the entry's user id and account type.
 */
package info.pelnono.master.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.Communication;
import info.pelnono.master.utils.DateUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.MyViewHolder;

import java.util.List;

/**
 * 讨论区域
 */

public class DiscussionAdapter extends BasicAdapter<Communication> {

    Activity mActivity;

    public DiscussionAdapter(Context context, List<Communication> list, Activity activity) {
        super(context, list);
        this.mActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder myViewHolder = MyViewHolder.get(context, convertView, parent, R.layout.progress_discussion_listview_item, position);
        TextView tv_time = myViewHolder.getView(R.id.tv_time);
        TextView tv_name = myViewHolder.getView(R.id.tv_name);
        TextView tv_comment = myViewHolder.getView(R.id.tv_comment);
        RoundedImageView img_head = myViewHolder.getView(R.id.img_head);
        final ImageView img_type = myViewHolder.getView(R.id.img_type);
        //获取数据
        final Communication communication = list.get(position);
        if (communication != null) {
            //评论
            if (communication.getTargetCommunicationTO() == null) {
                tv_comment.setText(communication.getContent());
            } else {
                // A plain SpannableString of the reply word, the target's name, a colon and the
                // content; no other formatting pass is applied to it.
                SpannableString spannableString = new SpannableString("回复" + " " + communication.getTargetCommunicationTO().getName() + " : " + communication.getContent());
                // Characters 0 to 3, the reply word and its trailing space, are colored text_dark;
                // the flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_dark)), 0, 3, 33);
                tv_comment.setText(spannableString);
            }
            tv_time.setText(DateUtil.getStandardDate(communication.getPostTime()));
            tv_name.setText(communication.getName());
            // An empty or null icon URL hides the icon, so whether a role is shown depends on this
            // field rather than on the account type.
            if (!TextUtils.isEmpty(communication.getPassportIcon())) {
                img_type.setVisibility(View.VISIBLE);
                android.widget.RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img_type.getLayoutParams();
                // The width is set to three times the unchanged height, so repeated binds of a
                // recycled row keep the same 3:1 size.
                layoutParams.width = layoutParams.height * 3;
                img_type.setLayoutParams(layoutParams);
                GlideUtil.loadImage(mActivity, communication.getPassportIcon(), "none", img_type);
            } else {
                img_type.setVisibility(View.GONE);
            }
        }
        GlideUtil.loadImage(mActivity, communication.getAvatar(), "none", img_head);
        // The type and the entry are captured for the listener; the listener is replaced on each
        // bind, so a recycled row opens the user it now shows.
        final String type = communication.getAccountType();
        //点击头像
        img_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.toAllUser(mActivity, communication.getUserId(), type);
            }
        });
        return myViewHolder.getConvertView();
    }
}
