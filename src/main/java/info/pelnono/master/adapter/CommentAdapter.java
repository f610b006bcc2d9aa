/*
 * Binds each CommentInfoBean to a comment row: avatar, name, relative time, text and an optional
 * badge image. A comment that targets another comment is shown as a reply line with a colored
 * prefix. Tapping the avatar opens the commenter's user page through UIHelper, using the uuid and
 * user type read when the row was bound.
 */
package info.pelnono.master.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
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
import info.pelnono.master.bean.CommentInfoBean;
import info.pelnono.master.utils.DateUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.MyViewHolder;

import java.util.List;

public class CommentAdapter extends BasicAdapter<CommentInfoBean> {
    /**
     * Activity used for Glide loads and UIHelper navigation, separate from the inherited context
     * used for inflation and colors.
     */
    Activity mActivity;

    public CommentAdapter(Context context, List<CommentInfoBean> list, Activity activity) {
        super(context, list);
        this.mActivity = activity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyViewHolder myHolder = MyViewHolder.get(context, convertView, parent, R.layout.comment_list_item, position);
        RoundedImageView img_head = myHolder.getView(R.id.img_head_mes);
        TextView tv_name = myHolder.getView(R.id.tv_name);
        TextView tv_comment = myHolder.getView(R.id.tv_comment);
        TextView tv_time = myHolder.getView(R.id.tv_time);
       final ImageView img_type = myHolder.getView(R.id.img_usertype);
        // Reads the list directly rather than through getItem.
        CommentInfoBean messageBean = list.get(position);
        if (messageBean != null) {
            GlideUtil.loadImage(mActivity, messageBean.getUserAvatar(), "none", img_head);
            if (!TextUtils.isEmpty(messageBean.getUserName())) {
                tv_name.setText(messageBean.getUserName());
            } else {
                // Blank or null names show a masked placeholder.
                tv_name.setText("***");
            }
            tv_time.setText(DateUtil.getStandardDate(messageBean.getCreateTime()));
            if (messageBean.getTargetCommentResp() != null) {
                // Stays empty when the target has no name, giving "回复  :  " in front of the text.
                String name = "";
                if (!TextUtils.isEmpty(messageBean.getTargetCommentResp().getUserName())) {
                    name = messageBean.getTargetCommentResp().getUserName();
                }
                String str = "回复 " + name + " :  " + messageBean.getContent();
                SpannableString ss = new SpannableString(str);
                // Colors only characters 0 to 2, the reply word and its space; e.g. in "回复 A :
                // hi" just "回复 " turns dark and the name keeps the default color.
                ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_dark)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_comment.setText(ss);
            } else {
                tv_comment.setText(messageBean.getContent());
            }
            if(!TextUtils.isEmpty(messageBean.getPassportIcon())){
                RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)img_type.getLayoutParams();
                // The badge is sized three times as wide as it is tall, using the height from the
                // layout.
                layoutParams.width=layoutParams.height*3;
                img_type.setVisibility(View.VISIBLE);
                GlideUtil.loadImage(mActivity, messageBean.getPassportIcon(), "none", img_type);
                img_type.setLayoutParams(layoutParams);
            }else{
                // Hidden rather than left blank, so a recycled row never shows an earlier
                // comment's badge.
                img_type.setVisibility(View.GONE);
            }
        }
        // Captured as finals so the click listener keeps this row's values even after the holder
        // is reused for another row.
        final String uuid = messageBean.getUuid();
        final String type=messageBean.getUserType();
        img_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.toAllUser(mActivity, uuid,type);
            }
        });

        return myHolder.getConvertView();
    }
}
