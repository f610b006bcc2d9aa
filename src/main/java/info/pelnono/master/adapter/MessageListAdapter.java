/*
 * Binds a list of MyMessageBean messages to swipeable rows and reports deletions back to the
 * caller through OnClick. generateView inflates a row and wires its delete button once. fillValues
 * then runs on every bind: it writes the row's position into the delete button's tag and uses the
 * message type to choose which views to show and fill. Comment-style messages (DISCUSS, REPLY,
 * COMMENT, LIVE_REPORT_COMMENT) show an avatar, an author, the comment text and the item that was
 * commented on. Notification-style messages show only their content and push time. Because rows
 * are reused, the branches set visibility themselves instead of relying on the layout's defaults.
 */
package info.pelnono.master.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.makeramen.roundedimageview.RoundedImageView;

import info.pelnono.master.AppContext;
import info.pelnono.master.R;
import info.pelnono.master.bean.MyMessageBean;
import info.pelnono.master.bean.UserBean;
import info.pelnono.master.utils.DateUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.UserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The swipe library asks for a new row through generateView and fills it through fillValues, and
 * getCount sets how many rows exist.
 */
public class MessageListAdapter extends BaseSwipeAdapter {
    /**
     * The constructor replaces this empty default with the caller's own list reference, so
     * getCount and fillValues read whatever the caller later puts in that list.
     */
    List<MyMessageBean> list = new ArrayList<>();
    private Context mContext;
    UserBean userBean;
    OnClick mOnClick;

    public MessageListAdapter(Context mContext, List<MyMessageBean> list, OnClick mOnClick) {
        this.mContext = mContext;
        this.list = list;
        this.mOnClick = mOnClick;
        userBean = UserUtil.readUser(AppContext.getInstance());
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Returns null rather than a message; callers that need the data index into the list they
     * passed in, since OnClick.delete also receives only a position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when a message is removed and do not stay stable
        // across data changes.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Names the swipe container inside item_my_message that the swipe library opens and closes
        // for this row.
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // Inflated with a null parent, so the root's XML layout params are not applied; fillValues
        // looks up the child views by id on each bind.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_my_message, null);
        LinearLayout ll_delete = (LinearLayout) v.findViewById(R.id.ll_delete);
        // The position travels in the view tag, set again in fillValues when a row is reused, so
        // the listener passes the position of the message the row shows to OnClick.delete.
        ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnClick.delete((Integer) view.getTag());
            }
        });

        return v;
    }

    @Override
    public void fillValues(int position, View convertView) {
        RoundedImageView img_head_mes = (RoundedImageView) convertView.findViewById(R.id.img_head_mes);
        TextView tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
        TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView tv_my_coment = (TextView) convertView.findViewById(R.id.tv_my_coment);
        TextView tv_coment_title = (TextView) convertView.findViewById(R.id.tv_coment_title);
        TextView tv_coment_name = (TextView) convertView.findViewById(R.id.tv_coment_name);
        LinearLayout ll_center_s = (LinearLayout) convertView.findViewById(R.id.ll_center_s);
        TextView tv_time1 = (TextView) convertView.findViewById(R.id.tv_time1);
        TextView tv_description = (TextView) convertView.findViewById(R.id.tv_description);
        ImageView img_type = (ImageView) convertView.findViewById(R.id.img_type);
        // For example, a reused row that moves from showing message 3 to showing message 7 now
        // reports 7 when its delete button is tapped.
        convertView.findViewById(R.id.ll_delete).setTag(position);
        // Hidden up front because only CHECK_POINT_NOTIFICATION with a non-null description shows
        // it; without this, a reused row would keep an old description.
        tv_description.setVisibility(View.GONE);
        MyMessageBean myMessageBean = list.get(position);
        // Comment on a topic: the author, comment, time and topic text all come from the snapshot,
        // so this branch needs the snapshot, its comment and its topic to be present.
        if (myMessageBean.getType().equals("DISCUSS")) {
            tv_name.setTextColor(mContext.getResources().getColor(R.color.text_orange));
            ll_center_s.setVisibility(View.VISIBLE);
            tv_coment_title.setVisibility(View.VISIBLE);
            tv_comment.setVisibility(View.VISIBLE);
            img_head_mes.setVisibility(View.VISIBLE);
            tv_time.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(myMessageBean.getSnapshot().getComment().getPassportIcon())) {
                img_type.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) img_type.getLayoutParams();
                // The badge is made three times as wide as its layout height, so a badge 20 px
                // high becomes 60 px wide; the changed params are applied after the image load is
                // started.
                lp.width = lp.height * 3;
                GlideUtil.loadImage(mContext, myMessageBean.getSnapshot().getComment().getPassportIcon(), "none", img_type);
                img_type.setLayoutParams(lp);
            } else {
                img_type.setVisibility(View.GONE);
            }
            // Fixed labels meaning "left a comment:" and a topic marker.
            tv_coment_title.setText("留下了一条评论：");
            tv_coment_name.setText("话题@");
            tv_name.setText(myMessageBean.getSnapshot().getComment().getUserName());
            tv_comment.setText(myMessageBean.getSnapshot().getComment().getContent());
            // Shows the comment's own creation time, while the other comment branches show the
            // message's push time.
            tv_time.setText(DateUtil.getStandardDate(myMessageBean.getSnapshot().getComment().getCreateTime()));
            tv_my_coment.setText(myMessageBean.getSnapshot().getTopic().getContent());
            GlideUtil.loadImage(mContext, myMessageBean.getSnapshot().getComment().getUserAvatar(), "none", img_head_mes);
        } else if ("REPLY".equals(myMessageBean.getType()) || "COMMENT".equals(myMessageBean.getType())) {
            // storyType decides which kind of item was commented on, and with it the label and
            // fields below; it is read from extras, which must be non-null for these two types.
            String type = myMessageBean.getExtras().getStoryType();
            tv_name.setTextColor(mContext.getResources().getColor(R.color.text_orange));
            ll_center_s.setVisibility(View.VISIBLE);
            tv_coment_title.setVisibility(View.VISIBLE);
            tv_comment.setVisibility(View.VISIBLE);
            img_head_mes.setVisibility(View.VISIBLE);
            tv_time.setVisibility(View.VISIBLE);
            // Cleared first, so a storyType below that writes nothing (e.g. SUBJECT) shows an empty row.
            tv_time.setText("");
            tv_name.setText("");
            tv_comment.setText("");
            tv_my_coment.setText("");
            tv_coment_name.setText("");
            tv_coment_title.setText("");
            // Default avatar until a branch below loads the commenter's image, so a reused row
            // does not show the previous author's avatar.
            img_head_mes.setImageResource(R.drawable.default_head);
            // With no snapshot, the badge keeps its earlier value.
            if (myMessageBean.getSnapshot() != null) {
                if (!TextUtils.isEmpty(myMessageBean.getSnapshot().getComment().getPassportIcon())) {
                    img_type.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) img_type.getLayoutParams();
                    lp.width = lp.height * 3;
                    GlideUtil.loadImage(mContext, myMessageBean.getSnapshot().getComment().getPassportIcon(), "none", img_type);
                    img_type.setLayoutParams(lp);
                } else {
                    img_type.setVisibility(View.GONE);
                }
            }

            // Any other storyType (e.g. SUBJECT) keeps the texts cleared above.
            if ("HOUSE_CASE".equals(type)) {
                // Label for a model-house item; the push time is set even when the snapshot is
                // missing.
                tv_coment_name.setText("@样板房： ");
                tv_time.setText(DateUtil.getStandardDate(myMessageBean.getPushTime()));
                if (myMessageBean.getSnapshot() != null) {
                    tv_name.setText(myMessageBean.getSnapshot().getComment().getUserName());
                    tv_comment.setText(myMessageBean.getSnapshot().getComment().getContent());
                    GlideUtil.loadImage(mContext, myMessageBean.getSnapshot().getComment().getUserAvatar(), "none", img_head_mes);

                    tv_my_coment.setText(myMessageBean.getSnapshot().getTopic().getContent());
                    // A non-null target comment means this comment answers another one, so the
                    // title reads "replied to you:"; otherwise it reads "left a comment:".
                    if (myMessageBean.getSnapshot().getComment().getTargetCommentResp() != null) {
                        tv_coment_title.setText("回复了你：");
                    } else {
                        tv_coment_title.setText("留下了一条评论：");
                    }
                }
            } else if ("HOUSE_CASE_IMAGE".equals(type)) {
                tv_time.setText(DateUtil.getStandardDate(myMessageBean.getPushTime()));
                // Same filling as HOUSE_CASE; only the label differs, naming a model-house image.
                tv_coment_name.setText("@样板房图片： ");
                if (myMessageBean.getSnapshot() != null) {
                    tv_name.setText(myMessageBean.getSnapshot().getComment().getUserName());
                    tv_comment.setText(myMessageBean.getSnapshot().getComment().getContent());
                    GlideUtil.loadImage(mContext, myMessageBean.getSnapshot().getComment().getUserAvatar(), "none", img_head_mes);

                    tv_my_coment.setText(myMessageBean.getSnapshot().getTopic().getContent());
                    if (myMessageBean.getSnapshot().getComment().getTargetCommentResp() != null) {
                        tv_coment_title.setText("回复了你：");
                    } else {
                        tv_coment_title.setText("留下了一条评论：");
                    }
                }
            } else if ("DISCUSS".equals(type)) {
                tv_time.setText(DateUtil.getStandardDate(myMessageBean.getPushTime()));
                // Same filling again, labelled as a topic.
                tv_coment_name.setText("@话题： ");
                if (myMessageBean.getSnapshot() != null) {
                    tv_name.setText(myMessageBean.getSnapshot().getComment().getUserName());
                    tv_comment.setText(myMessageBean.getSnapshot().getComment().getContent());
                    GlideUtil.loadImage(mContext, myMessageBean.getSnapshot().getComment().getUserAvatar(), "none", img_head_mes);
                    tv_my_coment.setText(myMessageBean.getSnapshot().getTopic().getContent());
                    if (myMessageBean.getSnapshot().getComment().getTargetCommentResp() != null) {
                        tv_coment_title.setText("回复了你：");
                    } else {
                        tv_coment_title.setText("留下了一条评论：");
                    }
                }
            }
        } else if ("LIVE_REPORT".equals(myMessageBean.getType()) || "CHECK_POINT".equals(myMessageBean.getType()) || "PAYMENT".equals(myMessageBean.getType()) || "PROJECT".equals(myMessageBean.getType())) {
            tv_name.setText(myMessageBean.getContent());
            tv_coment_title.setVisibility(View.GONE);
            tv_comment.setVisibility(View.GONE);
            tv_time.setVisibility(View.GONE);
            tv_time1.setVisibility(View.VISIBLE);
            tv_time1.setText(DateUtil.getStandardDate(myMessageBean.getPushTime()));
            ll_center_s.setVisibility(View.GONE);
            img_head_mes.setVisibility(View.GONE);
            tv_name.setTextColor(mContext.getResources().getColor(R.color.text_title));
        } else if ("JC_ORDER".equals(myMessageBean.getType())) {
            tv_name.setText(myMessageBean.getContent());
            tv_coment_title.setVisibility(View.GONE);
            tv_comment.setVisibility(View.GONE);
            tv_time.setVisibility(View.GONE);
            tv_time1.setVisibility(View.VISIBLE);
            tv_time1.setText(DateUtil.getStandardDate(myMessageBean.getPushTime()));
            ll_center_s.setVisibility(View.GONE);
            img_head_mes.setVisibility(View.GONE);
            tv_name.setTextColor(mContext.getResources().getColor(R.color.text_title));
        } else if ("ALERT".equals(myMessageBean.getType())) {
            tv_name.setText(myMessageBean.getContent());
            tv_coment_title.setVisibility(View.GONE);
            tv_comment.setVisibility(View.GONE);
            tv_time.setVisibility(View.GONE);
            tv_time1.setVisibility(View.VISIBLE);
            tv_time1.setText(DateUtil.getStandardDate(myMessageBean.getPushTime()));
            ll_center_s.setVisibility(View.GONE);
            img_head_mes.setVisibility(View.GONE);
            tv_name.setTextColor(mContext.getResources().getColor(R.color.text_title));
        } else if ("OUT_LINK".equals(myMessageBean.getType()) || "APPOINTMENT".equals(myMessageBean.getType())) {
            tv_name.setText(myMessageBean.getContent());
            tv_coment_title.setVisibility(View.GONE);
            tv_comment.setVisibility(View.GONE);
            tv_time.setVisibility(View.GONE);
            tv_time1.setVisibility(View.VISIBLE);
            tv_time1.setText(DateUtil.getStandardDate(myMessageBean.getPushTime()));
            ll_center_s.setVisibility(View.GONE);
            img_head_mes.setVisibility(View.GONE);
            tv_name.setTextColor(mContext.getResources().getColor(R.color.text_title));
        } else if ("CHECK_POINT_NOTIFICATION".equals(myMessageBean.getType())){
            tv_name.setText(myMessageBean.getContent());
            tv_coment_title.setVisibility(View.GONE);
            tv_comment.setVisibility(View.GONE);
            tv_time.setVisibility(View.GONE);
            tv_time1.setVisibility(View.VISIBLE);
            tv_time1.setText(DateUtil.getStandardDate(myMessageBean.getPushTime()));
            ll_center_s.setVisibility(View.GONE);
            img_head_mes.setVisibility(View.GONE);
            tv_name.setTextColor(mContext.getResources().getColor(R.color.text_title));
            // This is the only place tv_description can become visible again after it was hidden
            // at the top of fillValues.
            if (myMessageBean.getDescription() != null){
                tv_description.setVisibility(View.VISIBLE);
                tv_description.setText(myMessageBean.getDescription());
            }
        } else if ("LIVE_REPORT_COMMENT".equals(myMessageBean.getType())) {
            // Caps the name's width at 16 ems for this type.
            tv_name.setMaxEms(16);
            tv_name.setTextColor(mContext.getResources().getColor(R.color.text_orange));
            ll_center_s.setVisibility(View.VISIBLE);
            tv_coment_title.setVisibility(View.VISIBLE);
            tv_comment.setVisibility(View.VISIBLE);
            img_head_mes.setVisibility(View.VISIBLE);
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setText(DateUtil.getStandardDate(myMessageBean.getPushTime()));
            tv_coment_name.setText("@工地直播： ");
            if (myMessageBean.getSnapshot() != null) {
                try{

                    // The live-report snapshot is a raw JSON object read by key; fastjson's
                    // getString returns null for a missing key, so an absent name or reportContent
                    // leaves its TextView empty rather than throwing.
                    JSONObject reportComment = myMessageBean.getSnapshot().getReportComment();
                    if (reportComment != null){
                        tv_name.setText(reportComment.getString("name"));
                        // The comment text comes from the message's description, not from the JSON
                        // object.
                        tv_comment.setText(myMessageBean.getDescription());
                        GlideUtil.loadImage(mContext, reportComment.getString("avatar"), "none", img_head_mes);
                        String coment = reportComment.getString("targetCommentContent");
                        // A present targetCommentContent marks a reply, like the targetCommentResp
                        // check in the other comment branches.
                        if (coment != null){
                            tv_coment_title.setText("回复了你：");
                        }else{
                            tv_coment_title.setText("留下了一条评论：");
                        }
                        tv_my_coment.setText(reportComment.getString("reportContent"));
                        if (!TextUtils.isEmpty(reportComment.getString("passportIcon"))){
                            img_type.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) img_type.getLayoutParams();
                            lp.width = lp.height * 3;
                            GlideUtil.loadImage(mContext, reportComment.getString("passportIcon"), "none", img_type);
                            img_type.setLayoutParams(lp);
                        } else {
                            img_type.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }


            }
        }
    }

    /**
     * Implemented by the owning screen; delete receives the list position read from the delete
     * button's tag, and the adapter itself removes nothing.
     */
    public interface OnClick {
        public void delete(int position);
    }
}
