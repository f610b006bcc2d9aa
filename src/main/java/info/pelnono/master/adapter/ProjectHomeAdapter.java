/*
 * Turns a list of BuildSiteResultsBean feed entries into list rows of two kinds: live site reports
 * and checkpoint acceptance reports. getItemViewType picks the kind from each entry's type string.
 * getView then reuses or builds the matching layout and binds fields from the entry's ContentBean.
 * Click listeners send taps to the report detail screen, the checkpoint report web page, a user's
 * page or the image viewer. bingComm is a separate helper that fills one comment row with an
 * avatar, a name, the reply text and an account-type badge. Every image load, listener and started
 * Intent uses the activity kept by the constructor.
 */
package info.pelnono.master.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import info.pelnono.master.AppConfig;
import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.BuildSiteResultsBean;
import info.pelnono.master.bean.CommunicationsBean;
import info.pelnono.master.bean.ContentBean;
import info.pelnono.master.bean.DailyReportImage;
import info.pelnono.master.ui.activity.LiveDetailActivity;
import info.pelnono.master.ui.activity.web.CheckReportActivity;
import info.pelnono.master.utils.DateUtil;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.DeviceUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.LogUtil;
import info.pelnono.master.utils.MyViewHolder;
import info.pelnono.master.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class ProjectHomeAdapter extends BasicAdapter<BuildSiteResultsBean> {
    /**
     * View-type ids returned by getItemViewType. They must stay 0 and 1, because getViewTypeCount
     * reports 2 types and ListView expects ids from 0 up to that count minus one.
     */
    public final int BUDILDING_SEAT = 0;
    public final int BUDILDING_SEAT_CHECK = 1;

    private Context context;
    private Activity activity;

    /**
     * The activity is stored in both fields. The list goes to the base class, and getView reads it
     * by position.
     */
    public ProjectHomeAdapter(Activity activity, List<BuildSiteResultsBean> list) {
        super(activity, list);
        context = activity;
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the entry's type to a row kind. "LiveReport" and any unknown or null type give
        // BUDILDING_SEAT, and only "CheckPointReport" gives BUDILDING_SEAT_CHECK. equals is called
        // on the literal, so a null type does not throw.
        if ("LiveReport".equals(list.get(position).getType())){
            return BUDILDING_SEAT;
        }else if ("CheckPointReport".equals(list.get(position).getType())){
            return BUDILDING_SEAT_CHECK;
        }else {
            return BUDILDING_SEAT;
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public int getViewTypeCount() {
        // One type for each id getItemViewType can return. ListView keeps recycled views per type,
        // so a convertView handed to getView was built for the same layout as the row being bound.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both cases assign the holder, and getItemViewType yields only those two values. The
        // default branch is therefore not reached, and the holder is set before getConvertView is
        // called at the end.
        MyViewHolder myViewHolder = null;
        int type = getItemViewType(position);
        // Both branches share this bean, and the click listeners below capture it, so each
        // listener acts on the entry bound when it was set.
        ContentBean contentBean = list.get(position).getContent();
        switch (type) {
            case BUDILDING_SEAT:
                myViewHolder = MyViewHolder.get(context, convertView, parent, R.layout.project_info_list_item,
                        position);

                RoundedImageView img_head = myViewHolder
                        .getView(R.id.img_head);
                ImageView img_type = myViewHolder.getView(R.id.img_type);
                TextView tv_name = myViewHolder.getView(R.id.tv_name);
                TextView tv_time = myViewHolder.getView(R.id.tv_time);
                TextView tv_content = myViewHolder.getView(R.id.tv_content);
                TextView tv_number = myViewHolder
                        .getView(R.id.tv_comment_num);
                RelativeLayout view = myViewHolder.getView(R.id.rl_reply1);
                RelativeLayout view2 = myViewHolder.getView(R.id.rl_reply2);
                LinearLayout ll_all = myViewHolder.getView(R.id.ll_all);
                ImageView view3 = myViewHolder.getView(R.id.img_type1);
                ImageView view4 = myViewHolder.getView(R.id.img_type2);
                MyGridView myGridView = myViewHolder.getView(R.id.grid_buiding_img);
                ImageView iv_img_stage_a = myViewHolder.getView(R.id.iv_img_stage_a);
                ImageView iv_img_stage_b = myViewHolder.getView(R.id.iv_img_stage_b);


                // The bean is stored as the row's tag so the row click listener can read it back
                // from the clicked view.
                ll_all.setTag(contentBean);

                // The grid shape follows the image count. One image gives one column with no
                // spacing. Two or four images give two columns, and three or more than four give
                // three columns, both with 1 dp gaps. For example, 4 images form a 2 by 2 block,
                // and 5 images form a row of three over a row of two. The last string passed to
                // MyGridViewAdapter differs per shape. A null or empty image list leaves the
                // grid's columns and adapter as they were.
                if (contentBean.getImageList() != null && contentBean.getImageList().size() > 0) {
                    if (contentBean.getImageList().size() == 1) {
                        // 只有一张图片
                        myGridView.setNumColumns(1);
                        myGridView.setVerticalSpacing(0);
                        myGridView.setHorizontalSpacing(0);
                        MyGridViewAdapter adapter = new MyGridViewAdapter(
                                context, contentBean.getImageList(), activity, "1");
                        myGridView.setAdapter(adapter);
                    } else if (contentBean.getImageList().size() <= 4 && contentBean.getImageList().size() != 3) {
                        myGridView.setNumColumns(2);
                        myGridView.setVerticalSpacing(DeviceUtil.dip2px(context, 1));
                        myGridView.setHorizontalSpacing(DeviceUtil.dip2px(context, 1));
                        MyGridViewAdapter adapter = new MyGridViewAdapter(
                                context, contentBean.getImageList(), activity, "2");
                        myGridView.setAdapter(adapter);
                    } else if (contentBean.getImageList().size() > 4 || contentBean.getImageList().size() == 3) {
                        myGridView.setNumColumns(3);
                        myGridView.setVerticalSpacing(DeviceUtil.dip2px(context, 1));
                        myGridView.setHorizontalSpacing(DeviceUtil.dip2px(context, 1));
                        MyGridViewAdapter adapter = new MyGridViewAdapter(
                                context, contentBean.getImageList(), activity, "");
                        myGridView.setAdapter(adapter);
                    }
                }

                // The time shown is the feed entry's own time, not a field of the content bean.
                tv_time.setText(DateUtil.getStandardDate(list.get(position).getTime()));
                tv_name.setText(contentBean.getPosterName());

                GlideUtil.loadImage(activity, contentBean.getPosterAvatar(), "none", img_head);

                tv_content.setText(contentBean.getContent());


                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img_type
                        .getLayoutParams();

                // A non-empty passport icon makes the badge three times as wide as it is high, so
                // 20 px high gives 60 px wide. The params are written back in both cases.
                if (!TextUtils.isEmpty(contentBean.getPassportIcon())) {
                    layoutParams.width = layoutParams.height * 3;
                    img_type.setVisibility(View.VISIBLE);
                    GlideUtil.loadImage(activity, contentBean.getPassportIcon(), "none", img_type);
                } else {
                    img_type.setVisibility(View.GONE);
                }
                img_type.setLayoutParams(layoutParams);

                // The comment label is shown only for a positive count, as the prefix text
                // followed by the number.
                if (contentBean.getCommunicationCount() > 0) {
                    tv_number.setVisibility(View.VISIBLE);
                    tv_number.setText("评论 · " + contentBean.getCommunicationCount());
                } else {
                    tv_number.setVisibility(View.GONE);
                }

                // The same checkpoint tag image is loaded into both stage views with the same
                // suffix.
                GlideUtil.loadTagImage(activity, contentBean.getCheckPointTagImage(), "-long169", iv_img_stage_a);
                GlideUtil.loadTagImage(activity, contentBean.getCheckPointTagImage(), "-long169", iv_img_stage_b);

                ll_all.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        ContentBean contentBean = (ContentBean) arg0.getTag();
                        Intent intent = new Intent(activity,
                                LiveDetailActivity.class);
                        intent.putExtra("dailyReportId", contentBean.getId());
                        activity.startActivity(intent);

                    }
                });

                // Opens the poster's user page, passing the poster id together with the content's
                // source type.
                img_head.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        UIHelper.toAllUser(activity, contentBean.getPosterId(), contentBean.getFromType());
                    }
                });


                // On an image tap, collects the URLs of all images in this entry and opens the
                // viewer at the tapped position, passing the tapped view along. The local list
                // shadows the adapter's list.
                myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        List<String> list = new ArrayList<String>();
                        for (DailyReportImage img : contentBean.getImageList()) {
                            list.add(img.getUrl());
                        }
                        UIHelper.start2ShowImg2(activity, list, null, position, view);
                    }
                });


                break;

            case BUDILDING_SEAT_CHECK:
                // Checkpoint rows show the inspector and the customer together. getEvaluation must
                // be non-null here, because its content and score are read without a check.
                myViewHolder = MyViewHolder.get(context, convertView, parent, R.layout.item_check_in, position);
                TextView tv_name1 = myViewHolder.getView(R.id.tv_name);
                RoundedImageView img_head1 = myViewHolder.getView(R.id.img_head);
                TextView tv_time1 = myViewHolder.getView(R.id.tv_time);
                TextView tv_check_type = myViewHolder.getView(R.id.tv_check_type);
                TextView tv_check_num = myViewHolder.getView(R.id.tv_check_num);
                TextView tv_content1 = myViewHolder.getView(R.id.tv_content);
                TextView tv_username = myViewHolder.getView(R.id.tv_username);
                TextView tv_is_stars = myViewHolder.getView(R.id.tv_is_stars);
                RoundedImageView img_user = myViewHolder.getView(R.id.img_user);
                RelativeLayout rl_all = myViewHolder.getView(R.id.rl_all);
                RelativeLayout view_l = myViewHolder.getView(R.id.rl_is_check_l);

                GlideUtil.loadImage(activity, contentBean.getInspectorAvatar(), "none", img_head1);
                GlideUtil.loadImage(activity, contentBean.getCustomerAvatar(), "none", img_user);

                tv_name1.setText(contentBean.getInspectorName());
                tv_time1.setText(DateUtil.getStandardDate(list.get(position).getTime()));
                tv_check_type.setText(contentBean.getTitle());
                int lins = tv_content1.getLineCount();
                LogUtil.v("lins",lins+"");

                // The count and score are turned into text by concatenation, so setText receives a
                // CharSequence rather than an int, which setText would treat as a resource id.
                tv_check_num.setText("验收项:" + contentBean.getCheckItemCount());
                tv_username.setText(contentBean.getCustomerName());
                tv_content1.setText(contentBean.getEvaluation().getContent());
                tv_is_stars.setText(contentBean.getEvaluation().getScore() + "");

                // Opens the checkpoint report web page. The URL is the H5 base plus the checkpoint
                // path, so id 42 gives the base followed by "/#/index/checkPoint/42/report".
                // canCheck is passed as false.
                rl_all.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity,
                                CheckReportActivity.class);
                        intent.putExtra("title", "验收报告");
                        intent.putExtra("checkPointId", contentBean.getId());
                        intent.putExtra("url", AppConfig.URL_H5 + "/#/index/checkPoint/" + contentBean.getId() + "/report");
                        intent.putExtra("canCheck", false);
                        activity.startActivity(intent);
                    }
                });
                // The customer avatar leads to the user who confirmed the check, passing that
                // user's type. The inspector avatar below always passes the fixed type INSPECTOR.
                img_user.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        UIHelper.toAllUser(activity, contentBean.getConfirmUserId(), contentBean.getConfirmUserType());
                    }
                });
                img_head1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        UIHelper.toAllUser(activity, contentBean.getInspectorUuid(), "INSPECTOR");
                    }
                });

                break;
            default:
                break;
        }
        return myViewHolder.getConvertView();
    }

    /**
     * Fills a comment row. A comment with a target is shown as the reply prefix, the target's
     * name, a colon and the text. The span from 0 to 3 colours only the three-character prefix "回复
     * " with text_dark.
     */
    public void bingComm(CommunicationsBean communica, RoundedImageView imageView, TextView tv_user, TextView tv_content, ImageView img_type) {
        GlideUtil.loadImage(context, communica.getAvatar(), "none", imageView);
        tv_user.setText(communica.getName());
        if (communica.getTargetCommunicationTO() == null) {
            tv_content.setText(communica.getContent());
        } else {
            SpannableString ss = new SpannableString("回复 " + communica.getTargetCommunicationTO().getName() + " : " + communica.getContent());
            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_dark)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_content.setText(ss);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img_type
                .getLayoutParams();
        // The badge is two heights wide for MANAGER, for CUSTOMER or HOME_USER (which share an
        // icon) and for INSPECTOR, and a fixed 55 dp for ASSISTANT. It is hidden for any other or
        // null type. The params are written back in every case.
        if ("MANAGER".equals(communica.getAccountType())) {
            layoutParams.width = layoutParams.height * 2;
            img_type.setVisibility(View.VISIBLE);
            img_type.setImageResource(R.drawable.manager_icon);
        } else if ("CUSTOMER".equals(communica.getAccountType()) || "HOME_USER".equals(communica.getAccountType())) {
            layoutParams.width = layoutParams.height * 2;
            img_type.setVisibility(View.VISIBLE);
            img_type.setImageResource(R.drawable.yezhu_icon);
        } else if ("INSPECTOR".equals(communica.getAccountType())) {
            layoutParams.width = layoutParams.height * 2;
            img_type.setVisibility(View.VISIBLE);
            img_type.setImageResource(R.drawable.check_icon);
        } else if ("ASSISTANT".equals(communica.getAccountType())) {
            layoutParams.width = DensityUtil.dipToPx(context, 55);
            img_type.setVisibility(View.VISIBLE);
            img_type.setImageResource(R.drawable.guwen_icon);
        } else {
            img_type.setVisibility(View.GONE);
        }
        img_type.setLayoutParams(layoutParams);
    }
}
