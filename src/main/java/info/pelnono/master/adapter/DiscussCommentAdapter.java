/*
 * Binds each comment row of a discussion list: avatar, name, time, comment text, an optional
 * nested image list and a role icon. A comment that answers another one gets a reply prefix naming
 * the target's author. Tapping the avatar opens the author's user page. Tapping an image opens a
 * viewer over all image keys of that row. The reply button and the row body are forwarded to the
 * optional OnClickCallbcak set through setOnClickCallbcak; with none set, those two taps do
 * nothing.
 */
package info.pelnono.master.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.CommentInfoBean2;
import info.pelnono.master.bean.CommunionImage;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.DateUtil;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.MyViewHolder;
import info.pelnono.master.utils.StringUtils;
import info.pelnono.master.widget.MyListView;
import info.pelnono.master.widget.TextViewFixTouchConsume;

import java.util.ArrayList;
import java.util.List;

public class DiscussCommentAdapter extends BasicAdapter<CommentInfoBean2> {

    /**
     * Holds the image keys of the last tapped image list; it is rebuilt from scratch on every tap.
     */
    List<String> keys = null;

    Activity mActivity;
    int imageWidth;//图片宽度

    public DiscussCommentAdapter(Context context, List<CommentInfoBean2> list, Activity activity) {
        super(context, list);
        this.mActivity = activity;
        // The screen width minus a 40-dip margin, times 0.667. For example, on a 1080-pixel screen
        // where dipToPx gives 120, this yields (1080 - 120) * 0.667 = 640.32, which the int cast
        // truncates to 640.
        imageWidth = (int) ((DensityUtil.getScreenWidth(activity) - DensityUtil.dipToPx(context, 40)) * 0.667);//图片固定为 imageWidth*(2/3)
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyViewHolder viewHolder = MyViewHolder.get(context, convertView,
                parent, R.layout.discuss_comment_list_item, position);
        RoundedImageView img_head = viewHolder.getView(R.id.img_head_mes);
        TextView tv_name = viewHolder.getView(R.id.tv_name);//姓名
        TextViewFixTouchConsume tv_comment = viewHolder.getView(R.id.tv_comment);//评论
        TextView tv_time = viewHolder.getView(R.id.tv_time);//时间
        MyListView lv_image=viewHolder.getView(R.id.lv_image);
        TextView tv_reply = viewHolder.getView(R.id.tv_reply);//回复
        RelativeLayout rl_all = viewHolder.getView(R.id.rl_all);//整体点击
        ImageView img_type = viewHolder.getView(R.id.img_usertype);
        // The reply listener reads the position back from this tag at click time, so the callback
        // receives the position this view was last bound to.
        tv_reply.setTag(position);
        //获取数据
        CommentInfoBean2 infoBean = list.get(position);
        if (infoBean != null) {
            GlideUtil.loadImage(mActivity, infoBean.getUserAvatar(), "none", img_head);//头像
            //图片
            if (CollectionUtils.isNonempty(infoBean.getImageList())) {
                // The item click listener reads the image list from this tag, so a recycled nested
                // list opens the images of the row it now shows.
                lv_image.setTag(infoBean.getImageList());
                lv_image.setVisibility(View.VISIBLE);
                // A recycled row already owns a nested adapter, so its data is swapped with
                // resetData instead of a new adapter being created on each bind.
                if(lv_image.getAdapter()==null){
                    //设置adapter
                    CommunionDatailImageAdapter imageAdapter=new CommunionDatailImageAdapter(context, infoBean.getImageList(),imageWidth);
                    lv_image.setAdapter(imageAdapter);
                }else{
                    ((CommunionDatailImageAdapter)lv_image.getAdapter()).resetData(infoBean.getImageList());
                }
            } else {
                lv_image.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(infoBean.getUserName())) {
                tv_name.setText(infoBean.getUserName());//名字
            } else {
                tv_name.setText("");
            }
            tv_time.setText(DateUtil.getStandardDate(infoBean.getCreateTime()));//时间
            //评论
            if (infoBean.getTargetCommentResp() != null) {
                String name = "";
                if (!TextUtils.isEmpty(infoBean.getTargetCommentResp().getUserName())) {
                    name = infoBean.getTargetCommentResp().getUserName();
                }
                // The text is the reply word, then the target's name (or an empty string if it has
                // none), a colon and the content, all passed through StringUtils.formatContent.
                SpannableString spannableString = StringUtils.formatContent(mActivity, "回复" + " " + name + " " + ": " + " " + infoBean.getContent());
                // Characters 0 to 3, the two-character reply word plus the following space, are
                // colored text_dark. The flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text
                // inserted at either edge does not take the color.
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_dark)), 0, 3, 33);
                tv_comment.setText(spannableString);
                tv_comment.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                tv_comment.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
            } else {
                StringUtils.setHyperText(mActivity, tv_comment, infoBean.getContent());
            }
            //设置身份图标宽
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img_type.getLayoutParams();
            // Only the five user types MANAGER, DECORATOR, INSPECTOR, ASSISTANT and DESIGNER show
            // the role icon; any other value, including null, hides it.
            if (!"MANAGER".equals(infoBean.getUserType()) && !"DECORATOR".equals(infoBean.getUserType()) && !"INSPECTOR".equals(infoBean.getUserType()) && !"ASSISTANT".equals(infoBean.getUserType()) && !"DESIGNER".equals(infoBean.getUserType())) {
                img_type.setVisibility(View.GONE);
            } else {
                // Gives the icon a 3:1 box; for example, a height of 20 pixels yields a width of
                // 60. The height is left unchanged, so rebinding a recycled view gives the same
                // width.
                layoutParams.width = layoutParams.height * 3;
                img_type.setVisibility(View.VISIBLE);
                GlideUtil.loadImage(mActivity, infoBean.getPassportIcon(), "none", img_type);
            }
            img_type.setLayoutParams(layoutParams);
        }
        //点击头像
        img_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the item from the list at click time, so the uuid and user type come from
                // whatever the list holds at this index when tapped.
                UIHelper.toAllUser(mActivity, list.get(position).getUuid(), list.get(position).getUserType());
            }
        });
        //图片
        lv_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list comes from the parent's tag, set during binding; an empty or missing
                // list makes the tap do nothing. Here position is the tapped image's index, not
                // the row's, and it is passed as the starting image.
                if(CollectionUtils.isNonempty((List<CommunionImage>)parent.getTag())){
                    keys = new ArrayList<>();
                    for (CommunionImage image : (List<CommunionImage>)parent.getTag()) {
                        keys.add(image.getImageKey());
                    }
                    UIHelper.start2ShowImg2(mActivity, keys, null, position, view);
                }
            }
        });
        //回复
        tv_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickCallbcak != null) {
                    onClickCallbcak.reply((Integer) v.getTag());
                }
            }
        });
        //点击整体关闭输入框
        rl_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickCallbcak != null) {
                    onClickCallbcak.closeInput();
                }
            }
        });
        return viewHolder.getConvertView();
    }

    private OnClickCallbcak onClickCallbcak;

    public void setOnClickCallbcak(OnClickCallbcak onClickCallbcak) {
        this.onClickCallbcak = onClickCallbcak;
    }

    /**
     * Hooks for the host: reply receives the adapter position of the comment being answered, and
     * closeInput is called when the row body is tapped.
     */
    public interface OnClickCallbcak {
        void reply(int position);
        void closeInput();
    }
}
