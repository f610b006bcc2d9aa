/*
 * Binds a list of ContentBean site posts into rows of a single layout. Each row shows the poster,
 * post time, project community, text, an image grid, a comment count and checkpoint tag images.
 * getView reuses a row through MyViewHolder, binds the bean at that position and sets listeners
 * that open the post detail, the project home page, the poster's user page or the image viewer.
 * bingComm is a separate helper that fills a comment row with an avatar, a name, the reply text
 * and an account-type icon. Every image load and started Intent uses the activity kept by the
 * constructor.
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

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.CommunicationsBean;
import info.pelnono.master.bean.ContentBean;
import info.pelnono.master.bean.DailyReportImage;
import info.pelnono.master.ui.activity.LiveDetailActivity;
import info.pelnono.master.ui.activity.ProjectHomePageActivity;
import info.pelnono.master.utils.DateUtil;
import info.pelnono.master.utils.DeviceUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.MyViewHolder;
import info.pelnono.master.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 现场
 */
public class ProjectLiveAdapter extends BasicAdapter<ContentBean> {

    private Context context;
    private Activity activity;
    RelativeLayout.LayoutParams layoutParams;

    /**
     * The activity is kept as both context and activity. The list goes to the base class, and
     * getView reads it by position.
     */
    public ProjectLiveAdapter(Activity activity, List<ContentBean> list) {
        super(activity, list);
        context = activity;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return list.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row uses building_site_item. MyViewHolder.get is given the recycled convertView
        // and returns the holder whose views are looked up below.
        MyViewHolder myViewHolder = MyViewHolder.get(context, convertView, parent, R.layout.building_site_item,
                position);

        RoundedImageView img_head = myViewHolder
                .getView(R.id.img_head);
        ImageView img_type = (ImageView) myViewHolder.getView(R.id.img_type);
        TextView tv_name = (TextView) myViewHolder.getView(R.id.tv_name);
        TextView tv_time = (TextView) myViewHolder.getView(R.id.tv_time);
        TextView tv_content = (TextView) myViewHolder.getView(R.id.tv_content);
        TextView tv_location = (TextView) myViewHolder.getView(R.id.tv_location);

        TextView tv_number = (TextView) myViewHolder
                .getView(R.id.tv_comment_num);

        LinearLayout ll_all = (LinearLayout) myViewHolder.getView(R.id.ll_all);
        MyGridView myGridView = myViewHolder.getView(R.id.grid_buiding_img);
        ImageView iv_img_stage_a = myViewHolder.getView(R.id.iv_img_stage_a);
        ImageView iv_img_stage_b = myViewHolder.getView(R.id.iv_img_stage_b);
        RelativeLayout rl_location = myViewHolder.getView(R.id.rl_location);
        View view_line = myViewHolder.getView(R.id.view_line);

        // Declared final because the listeners below capture it, so each listener acts on the bean
        // bound when it was set.
        final ContentBean contentBean = list.get(position);

        // Same grid rule as the home feed. One image goes in one column without spacing. Two or
        // four images use two columns, and three or more than four use three columns, both with 1
        // dp gaps; for example, 6 images make two rows of three. A null or empty image list leaves
        // the grid as it was.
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

        // The community name is set for every row, and its container opens the project home page
        // below.
        tv_location.setText(contentBean.getProjectCommunity());


        if (list != null && list.size() > 0) {
            // Tagging the row with the bean lets the row click listener read it back from the
            // clicked view.
            ll_all.setTag(contentBean);
            // Unlike the home feed, the time shown is the post time of the content bean itself.
            tv_time.setText(DateUtil.getStandardDate(contentBean.getPostTime()));
            tv_name.setText(contentBean.getPosterName());

            GlideUtil.loadImage(activity, contentBean.getPosterAvatar(), "none", img_head);

            tv_content.setText(contentBean.getContent());
            this.layoutParams = (RelativeLayout.LayoutParams) img_type
                    .getLayoutParams();

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img_type
                    .getLayoutParams();

            // A non-empty passport icon makes the badge three times as wide as it is high and
            // loads the icon. Otherwise the badge is hidden. The params are written back either
            // way.
            if (!TextUtils.isEmpty(contentBean.getPassportIcon())) {
                layoutParams.width = layoutParams.height * 3;
                img_type.setVisibility(View.VISIBLE);
                GlideUtil.loadImage(activity, contentBean.getPassportIcon(), "none", img_type);
            } else {
                img_type.setVisibility(View.GONE);
            }
            img_type.setLayoutParams(layoutParams);

            // The comment label and the separator line are shown together, and only for a positive
            // comment count.
            if (contentBean.getCommunicationCount() > 0) {
                tv_number.setVisibility(View.VISIBLE);
                view_line.setVisibility(View.VISIBLE);
                tv_number.setText("评论 · " + contentBean.getCommunicationCount());
            } else {
                tv_number.setVisibility(View.GONE);
                view_line.setVisibility(View.GONE);
            }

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

            // Opens the project's home page using this post's project id.
            rl_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity,
                            ProjectHomePageActivity.class);
                    intent.putExtra("projectId", contentBean.getProjectId());
                    activity.startActivity(intent);
                }
            });


            img_head.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UIHelper.toAllUser(activity, contentBean.getPosterId(), contentBean.getFromType());
                }
            });
        }


        // On a tap, lists the URLs of all this post's images and opens the viewer at the tapped
        // index, passing the tapped view along. The local list shadows the adapter's list.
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
        return myViewHolder.getConvertView();
    }


    /**
     * Fills a comment row like the home feed helper. A reply is shown as the reply prefix, the
     * target's name, a colon and the content, with only the first three characters coloured
     * text_dark.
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
        // Picks the badge icon by account type, with CUSTOMER and HOME_USER sharing one icon. The
        // badge keeps the size the layout gives it, and an unknown or null type hides it.
        if ("MANAGER".equals(communica.getAccountType())) {
            img_type.setVisibility(View.VISIBLE);
            img_type.setImageResource(R.drawable.manager_icon);
        } else if ("CUSTOMER".equals(communica.getAccountType()) || "HOME_USER".equals(communica.getAccountType())) {
            img_type.setVisibility(View.VISIBLE);
            img_type.setImageResource(R.drawable.yezhu_icon);
        } else if ("INSPECTOR".equals(communica.getAccountType())) {
            img_type.setVisibility(View.VISIBLE);
            img_type.setImageResource(R.drawable.check_icon);
        } else if ("ASSISTANT".equals(communica.getAccountType())) {
            img_type.setVisibility(View.VISIBLE);
            img_type.setImageResource(R.drawable.guwen_icon);
        } else {
            img_type.setVisibility(View.GONE);
        }
    }

}
