/*
 * Builds a mixed activity feed from ResultManagerListBean items, where each item's type string
 * picks one of six row layouts and its JSON content fills that row. getItemViewType turns the type
 * into a view-type number, and getView branches on it to bind text, times, images and click
 * handlers. gridDate sizes the nested image grid by picture count. Clicks either start activities
 * through the Activity given to the constructor or pass a kind string and an id back to its
 * Onclick callback. Each branch expects its nested JSON objects to be present in the item's
 * content.
 */
package info.pelnono.master.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.makeramen.roundedimageview.RoundedImageView;

import info.pelnono.master.AppConfig;
import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.CommunionImage;
import info.pelnono.master.bean.DailyReportImage;
import info.pelnono.master.bean.ResultManagerListBean;
import info.pelnono.master.ui.activity.CommunionDetailsActivity;
import info.pelnono.master.ui.activity.LiveDetailActivity;
import info.pelnono.master.ui.activity.ProjectHomePageActivity;
import info.pelnono.master.ui.activity.web.CheckReportActivity;
import info.pelnono.master.ui.activity.web.DefaultWebActivity;
import info.pelnono.master.utils.DateUtil;
import info.pelnono.master.utils.DeviceUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.LogUtil;
import info.pelnono.master.utils.MyViewHolder;
import info.pelnono.master.utils.StringUtils;
import info.pelnono.master.widget.MyGridView;
import info.pelnono.master.widget.TextViewFixTouchConsume;

import java.util.ArrayList;
import java.util.List;

public class ManagerAssessAdapter extends BasicAdapter<ResultManagerListBean> {
    /**
     * View-type numbers returned by getItemViewType; they run from 0 to 5, so all of them stay
     * below the six reported by getViewTypeCount.
     */
    private static int DAILY_REPORT_M = 0;
    private static int CHECK_POINT_REPORT = 1;
    private static int COMMUNICATION_M = 2;

    private static int COMMENT = 3;
    private static int DISCUSS = 4;
    private static int HOUSE_CASE = 5;
    /**
     * Receives the clicks that the host handles itself: house-case rows, and comments whose topic
     * is a house case or a house-case image.
     */
    Onclick onclick;
    /**
     * Used to start detail activities and as the context for the image grid adapters.
     */
    Activity activity;

    /**
     * type is always one of HOUSE_CASE, HOUSE_CASE_D or HOUSE_CASE_IMAGE, and id is the object id
     * read from the row's JSON.
     */
    public interface Onclick {
        void load(String type, long id);
    }


    public ManagerAssessAdapter(Context context, List<ResultManagerListBean> list, Activity activity, Onclick onclick) {
        super(context, list);
        this.onclick = onclick;
        this.activity = activity;

    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public int getViewTypeCount() {
        // Six matches the six type constants; the list keeps one recycling pool per view type, so
        // the convertView passed to getView was built for the same type.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // Compares the type string against each known value in order, and any unknown value,
        // including null, falls back to COMMUNICATION_M. For example "CheckPointReport" gives 1,
        // "HOUSE_CASE" gives 5 and "OTHER" gives 2.
        return "DAILY_REPORT".equals(list.get(position).getType()) ? DAILY_REPORT_M : "CheckPointReport".equals(list.get(position).getType()) ?
                CHECK_POINT_REPORT : "COMMUNICATION".equals(list.get(position).getType()) ?
                COMMUNICATION_M : "COMMENT".equals(list.get(position).getType()) ? COMMENT :
                "DISCUSS".equals(list.get(position).getType()) ? DISCUSS :
                        "HOUSE_CASE".equals(list.get(position).getType()) ? HOUSE_CASE : COMMUNICATION_M;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 根据position位置实例化不同View进行显示
        MyViewHolder holder = null;
        // The COMMENT and HOUSE_CASE branches below test the raw type string instead of this
        // number; they select the same items, since only those strings map to 3 and 5.
        int type = getItemViewType(position);
        JSONObject json = list.get(position).getContent();
        LogUtil.v("type", "TYPE" + type);

        if (type == DAILY_REPORT_M) {
            LogUtil.v("DAILY_REPORT_M", "DAILY_REPORT_M" + position);
            holder = MyViewHolder.get(context, convertView, parent, R.layout.item_trends_site, position);
            LinearLayout ll_item_trends = holder.getView(R.id.ll_item_trends);
            TextView tv_type = holder.getView(R.id.tv_type);
            TextView tv_comment_owner = holder.getView(R.id.tv_comment_owner);
            MyGridView myGridView = holder.getView(R.id.grid_trends_img);
            TextView tv_location = holder.getView(R.id.tv_location);
            TextView tv_comment_num = holder.getView(R.id.tv_comment_num);
            TextView tv_newtime = holder.getView(R.id.tv_newtime);
            RelativeLayout rl_location = holder.getView(R.id.rl_location);
            tv_type.setText("发布工地动态");

            tv_comment_owner.setText(json.getString("content"));
            tv_location.setText(json.getString("projectCommunity"));
            // communicationCount may be absent, so it is checked for null first. The label is
            // hidden for zero or no count, so a recycled row does not keep an old count.
            if (json.getInteger("communicationCount") != null && json.getInteger("communicationCount") > 0) {
                tv_comment_num.setVisibility(View.VISIBLE);
                tv_comment_num.setText("评论 · " + json.getInteger("communicationCount"));
            } else {
                tv_comment_num.setVisibility(View.GONE);
            }
            tv_newtime.setText(DateUtil.getStandardDate(list.get(position).getOperateTime()));

            // The generic imageList value is written back to a JSON string and parsed again to get
            // typed DailyReportImage objects.
            String jsonString = JSON.toJSONString(json.get("imageList"));
            List<DailyReportImage> imglists = JSON.parseArray(jsonString, DailyReportImage.class);
            gridDate(myGridView, imglists);

            // Values used by the click handlers are copied into final locals because anonymous
            // listeners can only capture final variables.
            final long id = json.getLong("id");
            ll_item_trends.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, LiveDetailActivity.class);
                    intent.putExtra("dailyReportId", id);
                    activity.startActivity(intent);

                }
            });
            final long projectId = json.getLong("projectId");
            rl_location.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ProjectHomePageActivity.class);
                    intent.putExtra("projectId", projectId);
                    activity.startActivity(intent);
                }
            });
            // Inside the handler, position is the tapped image's index within the grid, not the
            // row's position, and it becomes the starting image in the viewer.
            final List<DailyReportImage> imglist = imglists;
            myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    List<String> list = new ArrayList<>();
                    for (DailyReportImage url : imglist) {
                        list.add(url.getUrl());
                    }
                    UIHelper.start2ShowImg2(activity, list, null, position, view);

                }
            });


        } else if (type == CHECK_POINT_REPORT) {
            // A checkpoint row needs an evaluation object in the content; its content and score
            // are read without a null check.
            LogUtil.v("CHECK_POINT_REPORT", "CHECK_POINT_REPORT" + position);
            //时间 通过验收 发布者头像和名字 项目名 及类型
            holder = MyViewHolder.get(context, convertView, parent, R.layout.item_tender_check, position);

            LinearLayout menager_ischeck = holder.getView(R.id.menager_ischeck);

            TextView tv_type = holder.getView(R.id.tv_type);
            TextView tv_newtime = holder.getView(R.id.tv_newtime);
            TextView tv_check_type = holder.getView(R.id.tv_check_type);
            TextView tv_check_num = holder.getView(R.id.tv_check_num);
            RoundedImageView img_user = holder.getView(R.id.img_user);
            TextView tv_username = holder.getView(R.id.tv_username);
            TextView tv_location = holder.getView(R.id.tv_location);
            TextView tv_content = holder.getView(R.id.tv_content);
            TextView tv_is_stars = holder.getView(R.id.tv_is_stars);
            RelativeLayout rl_location = holder.getView(R.id.rl_location);

            tv_type.setText("通过验收");
            tv_newtime.setText(DateUtil.getStandardDate(list.get(position).getOperateTime()));
            tv_check_type.setText(json.getString("title"));
            tv_check_num.setText("验收项：" + json.getInteger("checkItemCount"));
            GlideUtil.loadImage(context, json.getString("customerAvatar"), "none", img_user);
            tv_username.setText(json.getString("customerName"));
            tv_location.setText(json.getString("projectCommunity"));
            JSONObject evaluation = json.getJSONObject("evaluation");
            tv_content.setText(evaluation.getString("content"));
            // The Integer score is joined with an empty string so that setText receives text
            // rather than an int, which it would treat as a resource id.
            tv_is_stars.setText(evaluation.getInteger("score") + "");

            final long id = json.getLong("id");
            menager_ischeck.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CheckReportActivity.class);
                    intent.putExtra("title", "验收报告");
                    intent.putExtra("checkPointId", id);
                    // The report URL is built from AppConfig.URL_H5 and the checkpoint id; for
                    // example, id 42 gives URL_H5 + "/#/index/checkPoint/42/report".
                    intent.putExtra("url", AppConfig.URL_H5 + "/#/index/checkPoint" + "/" + id + "/report");
                    intent.putExtra("canCheck", false);
                    activity.startActivity(intent);
                }
            });
            final long projectId = json.getLong("projectId");
            rl_location.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ProjectHomePageActivity.class);
                    intent.putExtra("projectId", projectId);
                    activity.startActivity(intent);
                }
            });
            final String customerId = json.getString("customerId");
            final String customerType = json.getString("customerType");
            img_user.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.toAllUser(activity, customerId, customerType);
                }
            });


        } else if (type == COMMUNICATION_M) {
            LogUtil.v("COMMUNICATION_M", "COMMUNICATION_M" + position);
            holder = MyViewHolder.get(context, convertView, parent, R.layout.item_owner_comment, position);
            LinearLayout ll_item_owner_home = holder.getView(R.id.ll_item_owner_home);
            // A communication item nests the comment under communication and the commented site
            // update under dailyReport; a target with a non-empty name marks the comment as a
            // reply.
            JSONObject com = json.getJSONObject("communication");
            JSONObject dailyreport = json.getJSONObject("dailyReport");
            JSONObject target = com.getJSONObject("targetCommunicationTO");

            TextView tv_type = holder.getView(R.id.tv_type);
            TextView tv_comment_owner = holder.getView(R.id.tv_comment_owner);
            TextView tv_type_info = holder.getView(R.id.tv_type_info);
            TextView tv_newtime = holder.getView(R.id.tv_newtime);
            tv_newtime.setText(DateUtil.getStandardDate(com.getLong("postTime")));
            String content = com.getString("content");
            // rename starts empty, so a missing target and a missing name both lead to the
            // plain-comment path.
            String rename = "";
            if (target != null)
                rename = target.getString("name");
            LogUtil.v("rename", rename);
            if (rename != null && !"".equals(rename)) {
                tv_type.setText("回复评论");
                SpannableString ss = StringUtils.formatContent(activity, "回复 " + rename + " ： " + content);
                // Only the first three characters, the "回复 " prefix, are recoloured to text_dark;
                // the span is applied to the SpannableString returned by formatContent.
                ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_dark)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_comment_owner.setText(ss);
                // The link movement method and the transparent highlight colour are set only on
                // the reply path, where the text is a SpannableString.
                tv_comment_owner.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                tv_comment_owner.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
            } else {
                tv_type.setText("发表评论");
                tv_comment_owner.setText(content);
            }

            tv_type_info.setText("[工地动态]  " + dailyreport.getString("content"));
            final long id = dailyreport.getLong("id");

            ll_item_owner_home.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, LiveDetailActivity.class);
                    intent.putExtra("dailyReportId", id);
                    activity.startActivity(intent);
                }
            });
        } else if ("COMMENT".equals(list.get(position).getType())) {
            holder = MyViewHolder.get(context, convertView, parent, R.layout.item_owner_comment, position);
            TextView tv_type = holder.getView(R.id.tv_type);
            TextView tv_newtime = holder.getView(R.id.tv_newtime);
            TextView tv_comment_owner = holder.getView(R.id.tv_comment_owner);
            TextView tv_type_info = holder.getView(R.id.tv_type_info);
            LinearLayout ll_item_owner_home = holder.getView(R.id.ll_item_owner_home);
            tv_comment_owner.setVisibility(View.VISIBLE);

            // A COMMENT item's content holds the commented topic and the comment itself;
            // targetCommentResp is present only when the comment replies to another one.
            JSONObject comment = json;
            JSONObject topic = comment.getJSONObject("topic");
            JSONObject comments = comment.getJSONObject("comment");
            JSONObject targetCommentResp = comments.getJSONObject("targetCommentResp");
            // oid is read as an Integer and widened to long here only for logging; the click
            // handler reads it again with getLong.
            long topicId = topic.getInteger("oid");
            LogUtil.v("000ccs", "," + topicId);

            String HcContent = topic.getString("content");
            final String strComment = comments.getString("content");
            final String topicType = topic.getString("type");

            tv_newtime.setText(DateUtil.getStandardDate(list.get(position).getOperateTime()));
            if (targetCommentResp != null) {
                String rename = targetCommentResp.getString("userName");

                tv_type.setText("评论回复");
                SpannableString ss = StringUtils.formatContent(activity, "回复 " + rename + " ：  " + strComment);
                ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_dark)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_comment_owner.setText(ss);
            } else {
                tv_type.setText("发表评论");
                tv_comment_owner.setText(strComment);
            }
            // Topic types other than these four leave tv_type_info unchanged.
            if ("HOUSE_CASE".equals(topicType)) {
                tv_type_info.setText("[样板房]  " + HcContent);
            } else if ("DISCUSS".equals(topicType)) {
                tv_type_info.setText("[话题]  " + HcContent);

            } else if ("SUBJECT".equals(topicType)) {
                tv_type_info.setText("[专题]  " + HcContent);
            } else if ("HOUSE_CASE_IMAGE".equals(topicType)) {
                tv_type_info.setText("[样板房图片]  " + HcContent);
            }
            // The handler reads the row's JSON again through the captured position when it is
            // clicked, rather than capturing values from this binding.
            final int poc = position;
            ll_item_owner_home.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject json = list.get(poc).getContent();
                    JSONObject comment = json;
                    JSONObject topic = comment.getJSONObject("topic");
                    String topicType = topic.getString("type");

                    // House-case topics go to the host as HOUSE_CASE_D and house-case images as
                    // HOUSE_CASE_IMAGE, while discussions and subjects start activities directly.
                    if ("HOUSE_CASE".equals(topicType)) {

                        onclick.load("HOUSE_CASE_D", topic.getLong("oid"));

                    } else if ("DISCUSS".equals(topicType)) {
                        Intent intent = new Intent(activity, CommunionDetailsActivity.class);
                        intent.putExtra("id", topic.getLong("oid"));
                        activity.startActivity(intent);
                    } else if ("SUBJECT".equals(topicType)) {

                        // The subject page is started with only the two boolean extras and no id,
                        // using activity_open_top for the incoming screen and anim_keep for the
                        // outgoing one.
                        Intent intent = new Intent(activity, DefaultWebActivity.class);
                        intent.putExtra("isSubject", true);
                        intent.putExtra("isOpenComment", true);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.activity_open_top, R.anim.anim_keep);

                    } else if ("HOUSE_CASE_IMAGE".equals(topicType)) {
                        onclick.load("HOUSE_CASE_IMAGE", topic.getLong("oid"));
                    }
                }
            });


        } else if (type == DISCUSS) {
            // Unlike the other branches, this one passes activity rather than context to
            // MyViewHolder.
            holder = MyViewHolder.get(activity, convertView, parent, R.layout.item_release_topic, position);
            TextView tv_type = holder.getView(R.id.tv_type);
            TextView tv_newtime = holder.getView(R.id.tv_newtime);
            TextView tv_comment_owner = holder.getView(R.id.tv_comment_owner);
            LinearLayout ll_topic = holder.getView(R.id.ll_site_live);
            TextView tv_comment_num = holder.getView(R.id.tv_comment_nums);
            MyGridView myGridView = holder.getView(R.id.gv_release);
            tv_newtime.setText(DateUtil.getStandardDate(list.get(position).getOperateTime()));
            tv_type.setText("发表话题");
            JSONObject jsons = list.get(position).getContent();
            // This is always true here, because only the "DISCUSS" string maps to this view type.
            if ("DISCUSS".equals(list.get(position).getType())) {
                JSONObject discuss = jsons;
                String content = discuss.getString("content");
                // commentCount must hold a count field, because its value is unboxed into an int.
                JSONObject commentCount = discuss.getJSONObject("commentCount");
                int count = commentCount.getInteger("count");
                LogUtil.v("content", content + count);
                tv_comment_owner.setText(content);
                if (count > 0) {
                    tv_comment_num.setVisibility(View.VISIBLE);
                    tv_comment_num.setText("评论 · " + count);
                } else {
                    tv_comment_num.setVisibility(View.GONE);
                }
                // Each CommunionImage imageKey is copied into the url of a new DailyReportImage,
                // so that gridDate and the image viewer can use the same image type as site
                // updates.
                List<DailyReportImage> imglists = new ArrayList<>();
                String jsonString = JSON.toJSONString(discuss.get("imageList"));
                List<CommunionImage> discussDetails = JSON.parseArray(jsonString, CommunionImage.class);
                // When there are no images the grid is hidden and gridDate is not called, so this
                // branch never passes it an empty list.
                if (discussDetails != null && discussDetails.size() > 0) {
                    myGridView.setVisibility(View.VISIBLE);

                    if (discussDetails != null && discussDetails.size() > 0) {
                        for (int i = 0; i < discussDetails.size(); i++) {
                            DailyReportImage dal = new DailyReportImage();
                            dal.setUrl(discussDetails.get(i).getImageKey());
                            imglists.add(dal);
                        }
                    }
                    gridDate(myGridView, imglists);
                    final List<DailyReportImage> imglist = imglists;
                    myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            List<String> list = new ArrayList<>();
                            for (DailyReportImage url : imglist) {
                                list.add(url.getUrl());
                            }
                            UIHelper.start2ShowImg2(activity, list, null, position, view);

                        }
                    });
                } else {
                    myGridView.setVisibility(View.GONE);
                }
                final int poc = position;
                ll_topic.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, CommunionDetailsActivity.class);
                        // The discussion id is read from the row's JSON when the row is clicked.
                        intent.putExtra("id", list.get(poc).getContent().getLong("id"));
                        activity.startActivity(intent);
                    }
                });
            }
        } else if ("HOUSE_CASE".equals(list.get(position).getType())) {
            holder = MyViewHolder.get(context, convertView, parent, R.layout.item_owner_comment, position);
            TextView tv_type = holder.getView(R.id.tv_type);
            TextView tv_newtime = holder.getView(R.id.tv_newtime);
            TextView tv_comment_owner = holder.getView(R.id.tv_comment_owner);
            TextView tv_type_info = holder.getView(R.id.tv_type_info);
            LinearLayout ll_item_owner_home = holder.getView(R.id.ll_item_owner_home);
            // Favourited house cases show the case title and hide the comment text line.
            tv_type.setText("添加收藏");
            JSONObject houseCase = json;
            String houseinfo = houseCase.getString("title");
            final long id = json.getLong("id");
            tv_type_info.setText("[样板房] " + houseinfo);
            tv_newtime.setText(DateUtil.getStandardDate(list.get(position).getOperateTime()));
            tv_comment_owner.setVisibility(View.GONE);

            ll_item_owner_home.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onclick.load("HOUSE_CASE", id);
                }
            });
        }
        // holder is never null here, because each of the six view types has a branch that assigns
        // it.
        return holder.getConvertView();
    }


    /**
     * Picks the column count from the image count and sets a new MyGridViewAdapter with a matching
     * size flag. One image gives one column with "1", two or four images give two columns with
     * "2", and any other count, such as 3 or 5, gives three columns with "". A new adapter is set
     * on every call, so a recycled grid shows only this row's images. imglists must not be null,
     * because its size is read directly.
     */
    public void gridDate(MyGridView myGridView, List<DailyReportImage> imglists) {

        myGridView.setVerticalSpacing(DeviceUtil.dip2px(context, 1));
        myGridView.setHorizontalSpacing(DeviceUtil.dip2px(context, 1));
        if (imglists.size() == 1) {

            myGridView.setNumColumns(1);
            MyGridViewAdapter adapter = new MyGridViewAdapter(activity, imglists, activity, "1");
            myGridView.setAdapter(adapter);
        } else if (imglists.size() == 4 || imglists.size() == 2) {
            myGridView.setNumColumns(2);
            MyGridViewAdapter adapter = new MyGridViewAdapter(activity, imglists, activity, "2");
            myGridView.setAdapter(adapter);
        } else {
            myGridView.setNumColumns(3);
            MyGridViewAdapter adapter = new MyGridViewAdapter(activity, imglists, activity, "");
            myGridView.setAdapter(adapter);
        }
    }

}
