/*
 * Binds a list of activity-feed entries into four row layouts: topic posts, comment-style rows,
 * inspection results and site daily reports. getItemViewType maps each entry's type string to one
 * of four int codes. getView uses that code to pick the layout, fill it from the entry's JSON
 * content, and attach click handlers. Those handlers either start detail activities directly or
 * hand a topic and id back through the Onclick callback. The types string passed at construction
 * chooses which timestamp getter the topic and comment rows read. gridDate lays out the image
 * thumbnails shared by topic and daily-report rows.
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

import info.pelnono.master.AppConfig;
import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.CommunionImage;
import info.pelnono.master.bean.DailyReportImage;
import info.pelnono.master.bean.ResultOwnerListBean;
import info.pelnono.master.ui.activity.CommunionDetailsActivity;
import info.pelnono.master.ui.activity.LiveDetailActivity;
import info.pelnono.master.ui.activity.ProjectHomePageActivity;
import info.pelnono.master.ui.activity.web.CheckReportActivity;
import info.pelnono.master.ui.activity.web.DefaultWebActivity;
import info.pelnono.master.utils.DateUtil;
import info.pelnono.master.utils.DeviceUtil;
import info.pelnono.master.utils.LogUtil;
import info.pelnono.master.utils.MyViewHolder;
import info.pelnono.master.utils.StringUtils;
import info.pelnono.master.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 业主端房屋动态
 */
public class OwnerTrendsAdapter extends BasicAdapter<ResultOwnerListBean> {
    /**
     * Host activity used to inflate rows through MyViewHolder, to start every detail screen, and
     * to convert dp to pixels in gridDate.
     */
    public Activity mActivity;

    /**
     * getItemViewType returns these codes and getViewTypeCount reports 4, so they must stay
     * distinct and within 0 to 3. List views use the code to index their pools of recycled rows.
     */
    public static int DAILY_REPORT_M = 3;
    public static int CHECK_POINT = 2;
    public static int COMMUNICATION = 1;
    public static int DISCUSS = 0;
    /**
     * Receives house-case targets instead of the adapter starting a screen, so the host decides
     * how to open them.
     */
    Onclick onclick;
    /**
     * Compared only against "owner": when equal, topic and comment-layout rows read getOprateTime,
     * otherwise getOperateTime. Check-point and daily-report rows always use getOperateTime.
     */
    String types;

    public interface Onclick {
        /**
         * Called from the comment-layout click handler with topic "HOUSE_CASE", "HOUSE_CASE_D" or
         * "HOUSE_CASE_IMAGE" and the target's id.
         */
        void load(String topic, long id);
    }

    /**
     * Context and list go to BasicAdapter, whose list and context fields getView and gridDate
     * read. Activity, callback and type string are kept here.
     */
    public OwnerTrendsAdapter(Context context, Activity activity, List<ResultOwnerListBean> list, Onclick onclick, String type) {
        super(context, list);
        this.mActivity = activity;
        this.onclick = onclick;
        this.types = type;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps DISCUSS to 0, COMMUNICATION to 1, CHECK_POINT to 2 and the string DAILY_REPORT to
        // 3. Any other value falls back to COMMUNICATION, for example "COMMENT", "HOUSE_CASE" or
        // null, so those rows use the comment layout and are told apart again inside getView.
        return "DISCUSS".equals(list.get(position).getType()) ? DISCUSS : "COMMUNICATION".equals(list.get(position).getType()) ?
                COMMUNICATION : "CHECK_POINT".equals(list.get(position).getType()) ? CHECK_POINT : "DAILY_REPORT".equals(list.get(position).getType()) ? DAILY_REPORT_M : COMMUNICATION;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct codes getItemViewType can return, here four.
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each of the four branches assigns the holder. getItemViewType returns only those four
        // codes, so the holder is set before the final return.
        MyViewHolder myViewHolder = null;
        int type = getItemViewType(position);
        // type == 0：发布的话题
        if (type == DISCUSS) {
            // A list view only passes back a convertView built for the same view type, so the
            // recycled view here already has the topic layout.
            myViewHolder = MyViewHolder.get(mActivity, convertView, parent,
                    R.layout.item_release_topic, position);
            TextView tv_type = myViewHolder.getView(R.id.tv_type);
            TextView tv_newtime = myViewHolder.getView(R.id.tv_newtime);
            TextView tv_comment_owner = myViewHolder.getView(R.id.tv_comment_owner);
            LinearLayout ll_topic = myViewHolder.getView(R.id.ll_site_live);
            TextView tv_comment_num = myViewHolder.getView(R.id.tv_comment_nums);
            MyGridView myGridView = myViewHolder.getView(R.id.gv_release);

            // Entries for the owner side expose their time through getOprateTime, and other
            // entries through getOperateTime.
            if ("owner".equals(types)) {
                LogUtil.v("owner0", "" + list.get(position).getOprateTime());
                tv_newtime.setText(DateUtil.getStandardDate(list.get(position).getOprateTime()));
            } else {
                tv_newtime.setText(DateUtil.getStandardDate(list.get(position).getOperateTime()));
            }
            tv_type.setText("发表话题");

            JSONObject json = list.get(position).getContent();

            if ("DISCUSS".equals(list.get(position).getType())) {
                JSONObject discuss = json;
                String content = discuss.getString("content");
                // The comment total sits in a nested commentCount object, for example {"count":
                // 5}, which is shown as 评论·5.
                JSONObject commentCount = discuss.getJSONObject("commentCount");
                int count = commentCount.getInteger("count");
                LogUtil.v("content", content + count);
                tv_comment_owner.setText(content);
                tv_comment_num.setText("评论·" + count);

                List<DailyReportImage> imglist;
                List<DailyReportImage> imglists = new ArrayList<DailyReportImage>();
                // imageList is serialised back to a string and parsed as CommunionImage items.
                // Each imageKey is copied into a DailyReportImage url so that gridDate and the
                // image viewer work with one image type.
                String jsonString = JSON.toJSONString(discuss.get("imageList"));
                List<CommunionImage> discussDetails = JSON.parseArray(jsonString, CommunionImage.class);
                if (discussDetails != null && discussDetails.size() > 0) {
                    // A non-empty image list shows the grid. Otherwise the else branch hides it,
                    // which also clears a grid left on a recycled row.
                    myGridView.setVisibility(View.VISIBLE);
                    if (discussDetails != null && discussDetails.size() > 0) {
                        for (int i = 0; i < discussDetails.size(); i++) {
                            DailyReportImage dal = new DailyReportImage();
                            dal.setUrl(discussDetails.get(i).getImageKey());
                            imglists.add(dal);
                        }
                    }
                    gridDate(myGridView, imglists);
                    // Assigned once so that the anonymous listener can capture it as an
                    // effectively final local.
                    imglist = imglists;
                    myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // position here is the tapped grid cell, not the row. It shadows the
                            // outer parameter and becomes the start index in the image viewer.
                            List<String> list = new ArrayList<String>();
                            for (DailyReportImage h : imglist) {
                                list.add(h.getUrl());
                            }
                            UIHelper.start2ShowImg2(mActivity, list, null, position, view);
                        }
                    });
                } else {
                    myGridView.setVisibility(View.GONE);
                }
                // Captures the row index. The click then reads list.get(poc) at tap time, so it
                // sees whatever entry sits at that index by then.
                final int poc = position;
                ll_topic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, CommunionDetailsActivity.class);
                        // The topic detail screen is opened with the id taken from the entry's own
                        // content.
                        intent.putExtra("id", list.get(poc).getContent().getLong("id"));
                        mActivity.startActivity(intent);
                    }
                });
            }
        } else if (type == COMMUNICATION) {
            myViewHolder = MyViewHolder.get(mActivity, convertView, parent,
                    R.layout.item_owner_comment, position);
            TextView tv_type = myViewHolder.getView(R.id.tv_type);
            TextView tv_newtime = myViewHolder.getView(R.id.tv_newtime);
            TextView tv_comment_owner = myViewHolder.getView(R.id.tv_comment_owner);
            TextView tv_type_info = myViewHolder.getView(R.id.tv_type_info);
            LinearLayout ll_item_owner_home = myViewHolder.getView(R.id.ll_item_owner_home);

            if ("COMMUNICATION".equals(list.get(position).getType())) {
                // Made visible again because a recycled row may come from a HOUSE_CASE entry,
                // which hides this view.
                tv_comment_owner.setVisibility(View.VISIBLE);
                // content: communication, dailyReport
                JSONObject json = list.get(position).getContent();
                JSONObject comm = json;
                JSONObject comms = comm.getJSONObject("communication");
                if ("owner".equals(types)) {
                    tv_newtime.setText(DateUtil.getStandardDate(list.get(position).getOprateTime()));
                } else {
                    tv_newtime.setText(DateUtil.getStandardDate(list.get(position).getOperateTime()));
                }
                String content = comms.getString("content");
                // A targetCommunicationTO marks a reply. With target name A and content "ok", the
                // text becomes "回复 A :  ok". The span covers indices 0 to 2, that is 回, 复 and the
                // space, coloured text_dark.
                JSONObject targetCommunicationTO = comms.getJSONObject("targetCommunicationTO");
                if (targetCommunicationTO != null) {
                    String rename = targetCommunicationTO.getString("name");
                    tv_type.setText("评论回复");
                    SpannableString ss = StringUtils.formatContent(mActivity, "回复 " + rename + " :  " + content);
                    ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_dark)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_comment_owner.setText(ss);
                } else {
                    tv_type.setText("发表评论");
                    tv_comment_owner.setText(content);
                }
                // Only a communication linked to a daily report shows the [工地直播] line. The click
                // handler below also returns early when dailyReport is absent.
                JSONObject dailyReport = comm.getJSONObject("dailyReport");
                if (dailyReport != null) {
                    tv_type_info.setVisibility(View.VISIBLE);
                    String dtcontent = dailyReport.getString("content");
                    tv_type_info.setText("[工地直播]  " + dtcontent);
                } else {
                    tv_type_info.setVisibility(View.GONE);
                }
            } else if ("COMMENT".equals(list.get(position).getType())) {
                //评论
                tv_comment_owner.setVisibility(View.VISIBLE);
                JSONObject json = list.get(position).getContent();
                JSONObject comment = json;
                // COMMENT content holds two objects: topic, the commented item with its oid, type
                // and content, and comment, which may carry targetCommentResp when it replies to
                // someone.
                JSONObject topic = comment.getJSONObject("topic");
                JSONObject comments = comment.getJSONObject("comment");
                JSONObject targetCommentResp = comments.getJSONObject("targetCommentResp");
                long topicId = topic.getInteger("oid");
                LogUtil.v("000ccs", "," + topicId);
                String HcContent = topic.getString("content");
                String strComment = comments.getString("content");
                String topicType = topic.getString("type");
                if ("owner".equals(types)) {
                    tv_newtime.setText(DateUtil.getStandardDate(list.get(position).getOprateTime()));
                } else {
                    tv_newtime.setText(DateUtil.getStandardDate(list.get(position).getOperateTime()));
                }
                // Same reply formatting as above, except the name comes from userName. The first
                // three characters are again coloured dark.
                if (targetCommentResp != null) {
                    String rename = targetCommentResp.getString("userName");
                    tv_type.setText("评论回复");

                    SpannableString ss = StringUtils.formatContent(mActivity, "回复 " + rename + " :  " + strComment);
                    ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_dark)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_comment_owner.setText(ss);

                } else {
                    tv_type.setText("发表评论");
                    tv_comment_owner.setText(strComment);
                }

                // The topic type picks the bracketed label. A type not listed leaves tv_type_info
                // with its current text.
                if ("HOUSE_CASE".equals(topicType)) {
                    tv_type_info.setText("[样板房]  " + HcContent);
                } else if ("DISCUSS".equals(topicType)) {
                    tv_type_info.setText("[话题]  " + HcContent);
                } else if ("SUBJECT".equals(topicType)) {
                    tv_type_info.setText("[专题]  " + HcContent);
                } else if ("HOUSE_CASE_IMAGE".equals(topicType)) {
                    tv_type_info.setText("[样板房图片]  " + HcContent);
                }
            } else if ("HOUSE_CASE".equals(list.get(position).getType())) {
                //收藏房间
                tv_type.setText("添加收藏");
                // A favourited house case shows only its title under [样板房]. The comment text view
                // is hidden below.
                JSONObject json = list.get(position).getContent();
                JSONObject houseCase = json;
                String houseinfo = houseCase.getString("title");
                int housId = houseCase.getInteger("id");
                tv_type_info.setText("[样板房] " + houseinfo);
                if ("owner".equals(types)) {
                    tv_newtime.setText(DateUtil.getStandardDate(list.get(position).getOprateTime()));
                } else {
                    tv_newtime.setText(DateUtil.getStandardDate(list.get(position).getOperateTime()));
                }
                tv_comment_owner.setVisibility(View.GONE);
            }
            final int poc = position;
            // The handler re-reads the entry when tapped. COMMUNICATION opens the linked daily
            // report. COMMENT dispatches on the topic's type. HOUSE_CASE passes its own id through
            // the callback.
            ll_item_owner_home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject json = list.get(poc).getContent();
                    if ("COMMUNICATION".equals(list.get(poc).getType())) {
                        JSONObject comm = json;
                        JSONObject dailyReport = comm.getJSONObject("dailyReport");
                        if (dailyReport == null) {
                            return;
                        }
                        long dtid = dailyReport.getLong("id");
                        Intent intent = new Intent(mActivity, LiveDetailActivity.class);
                        intent.putExtra("dailyReportId", dtid);
                        mActivity.startActivity(intent);
                    } else if ("COMMENT".equals(list.get(poc).getType())) {
                        //评论
                        JSONObject comment = json;
                        JSONObject topic = comment.getJSONObject("topic");
                        String topicType = topic.getString("type");
                        if ("HOUSE_CASE".equals(topicType)) {

                            // A comment on a house case is reported as HOUSE_CASE_D with the topic
                            // oid. This keeps it apart from a favourited house case, which uses
                            // HOUSE_CASE with the content id.
                            onclick.load("HOUSE_CASE_D", topic.getLong("oid"));
                        } else if ("DISCUSS".equals(topicType)) {

                            Intent intent = new Intent(mActivity, CommunionDetailsActivity.class);
                            intent.putExtra("id", topic.getLong("oid"));
                            mActivity.startActivity(intent);

                        } else if ("SUBJECT".equals(topicType)) {

                            // Subject topics open the web screen with the isSubject and
                            // isOpenComment flags. The screen slides in from the top while the
                            // current one is held in place by anim_keep.
                            Intent intent = new Intent(mActivity, DefaultWebActivity.class);
                            intent.putExtra("isSubject", true);
                            intent.putExtra("isOpenComment", true);
                            mActivity.startActivity(intent);
                            mActivity.overridePendingTransition(R.anim.activity_open_top,
                                    R.anim.anim_keep);
                        } else if ("HOUSE_CASE_IMAGE".equals(topicType)) {

                            onclick.load("HOUSE_CASE_IMAGE", topic.getLong("oid"));
                        }
                    } else if ("HOUSE_CASE".equals(list.get(poc).getType())) {

                        onclick.load("HOUSE_CASE", json.getLong("id"));
                    }

                }
            });
        } else if (type == CHECK_POINT) {
            myViewHolder = MyViewHolder.get(mActivity, convertView, parent,
                    R.layout.item_reject, position);
            JSONObject json = list.get(position).getContent();
            LinearLayout menager_ischeck = myViewHolder.getView(R.id.menager_ischeck);
            TextView tv_type = myViewHolder.getView(R.id.tv_type);
            TextView tv_newtime = myViewHolder.getView(R.id.tv_newtime);
            TextView tv_check_type = myViewHolder.getView(R.id.tv_check_type);
            TextView tv_location = myViewHolder.getView(R.id.tv_location);
            TextView tv_check_t = myViewHolder.getView(R.id.tv_check_t);
            TextView tv_check_cont = myViewHolder.getView(R.id.tv_check_cont);
            TextView tv_check_ispass = myViewHolder.getView(R.id.tv_check_ispass);
            TextView tv_check_isunpass = myViewHolder.getView(R.id.tv_check_isunpass);
            TextView tv_check_num = myViewHolder.getView(R.id.tv_check_num);
            RelativeLayout rl_location = myViewHolder.getView(R.id.rl_location);
            // Both branches set every label and both status views. A recycled row therefore never
            // keeps a pass or reject state from its previous entry.
            if (json.getBoolean("isPass")) {
                tv_type.setText("通过验收");
                tv_check_num.setText("验收项：" + json.getInteger("checkItemCount"));
                tv_check_t.setText("");
                tv_check_cont.setText("");
                tv_check_ispass.setVisibility(View.VISIBLE);
                tv_check_isunpass.setVisibility(View.GONE);
            } else {
                tv_type.setText("驳回验收");
                tv_check_num.setText("验收项：" + json.getInteger("checkItemCount"));
                // Rejected inspections add the 驳回项： label followed by checkItemRejectedCount.
                // Passed ones blank both fields.
                tv_check_t.setText("驳回项：");
                tv_check_cont.setText("" + json.getInteger("checkItemRejectedCount"));
                tv_check_ispass.setVisibility(View.GONE);
                tv_check_isunpass.setVisibility(View.VISIBLE);
            }
            tv_newtime.setText(DateUtil.getStandardDate(list.get(position).getOperateTime()));
            tv_check_type.setText(json.getString("title"));
            tv_location.setText(json.getString("projectAddress"));
            // snapshotId serves as the checkPointId extra and as the last path segment of the H5
            // report URL. Id 42 gives URL_H5 + "/#/index/checkPoint/snapshot/42". canCheck false
            // opens the report without check actions.
            final long id = json.getLong("snapshotId");
            menager_ischeck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, CheckReportActivity.class);
                    intent.putExtra("title", "验收报告");
                    intent.putExtra("checkPointId", id);
                    intent.putExtra("url", AppConfig.URL_H5 + "/#/index/checkPoint/snapshot/" + id);
                    intent.putExtra("canCheck", false);
                    mActivity.startActivity(intent);
                }
            });
            // Tapping the address area opens the project's home page by projectId.
            final long projectId = json.getLong("projectId");
            rl_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, ProjectHomePageActivity.class);
                    intent.putExtra("projectId", projectId);
                    mActivity.startActivity(intent);
                }
            });

        }

        // A plain if rather than else-if. type holds a single code, so at most one of the four
        // branches runs.
        if (type == DAILY_REPORT_M) {
            LogUtil.v("DAILY_REPORT_M", "DAILY_REPORT_M" + position);
            JSONObject json = list.get(position).getContent();

            myViewHolder = MyViewHolder.get(mActivity, convertView, parent,
                    R.layout.item_trends_site, position);
            LinearLayout ll_item_trends = myViewHolder.getView(R.id.ll_item_trends);
            TextView tv_type = myViewHolder.getView(R.id.tv_type);
            TextView tv_comment_owner = myViewHolder.getView(R.id.tv_comment_owner);
            MyGridView myGridView = myViewHolder.getView(R.id.grid_trends_img);
            TextView tv_location = myViewHolder.getView(R.id.tv_location);
            TextView tv_comment_num = myViewHolder.getView(R.id.tv_comment_num);
            TextView tv_newtime = myViewHolder.getView(R.id.tv_newtime);
            RelativeLayout rl_location = myViewHolder.getView(R.id.rl_location);
            tv_type.setText("发布工地动态");
            tv_comment_owner.setText(json.getString("content"));
            tv_location.setText(json.getString("projectCommunity"));
            // A missing communicationCount is shown as 评论·0 instead of the text null.
            if (json.getInteger("communicationCount") != null) {
                tv_comment_num.setText("评论·" + json.getInteger("communicationCount"));
            } else {
                tv_comment_num.setText("评论·" + 0);
            }
            tv_newtime.setText(DateUtil.getStandardDate(list.get(position).getOperateTime()));
            List<DailyReportImage> imglist;
            // Here imageList parses straight into DailyReportImage, so no key-to-url copy is
            // needed as in the topic branch.
            String jsonString = JSON.toJSONString(json.get("imageList"));
            List<DailyReportImage> imglists = JSON.parseArray(jsonString, DailyReportImage.class);
            gridDate(myGridView, imglists);
            // The whole card opens LiveDetailActivity for this daily report's id.
            final long id = json.getLong("id");
            ll_item_trends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, LiveDetailActivity.class);
                    intent.putExtra("dailyReportId", id);
                    mActivity.startActivity(intent);
                }
            });
            final long projectId = json.getLong("projectId");
            rl_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, ProjectHomePageActivity.class);
                    intent.putExtra("projectId", projectId);
                    mActivity.startActivity(intent);
                }
            });
            // Captured by the grid listener, which rebuilds the url list on each tap and opens the
            // viewer at the tapped cell.
            imglist = imglists;
            myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    List<String> list = new ArrayList<String>();
                    for (DailyReportImage h : imglist) {
                        list.add(h.getUrl());
                    }
                    UIHelper.start2ShowImg2(mActivity, list, null, position, view);
                }
            });
        }
        // Returns the holder's root view, which the list view shows and may later hand back as
        // convertView.
        return myViewHolder.getConvertView();
    }

    /**
     * 图片网格：1 张一列，2 或 4 张两列，其余三列
     */
    public void gridDate(MyGridView myGridView, List<DailyReportImage> imglists) {
        // Cells are 1 dp apart in both directions. The image count then picks the column count and
        // the tag passed to MyGridViewAdapter: 1 image gives 1 column and "1", 2 or 4 give 2
        // columns and "2", anything else, including 0, 3 or 5, gives 3 columns and "". Five images
        // thus lay out as rows of 3 and 2.
        myGridView.setVerticalSpacing(DeviceUtil.dip2px(mActivity, 1));
        myGridView.setHorizontalSpacing(DeviceUtil.dip2px(mActivity, 1));

        if (imglists.size() == 1) {
            myGridView.setNumColumns(1);
            // A new MyGridViewAdapter is built on every bind, so a recycled grid never keeps the
            // previous entry's images.
            MyGridViewAdapter adapter = new MyGridViewAdapter(context, imglists, mActivity, "1");
            myGridView.setAdapter(adapter);
        } else if (imglists.size() == 2 || imglists.size() == 4) {
            myGridView.setNumColumns(2);
            MyGridViewAdapter adapter = new MyGridViewAdapter(context, imglists, mActivity, "2");
            myGridView.setAdapter(adapter);
        } else {
            myGridView.setNumColumns(3);
            MyGridViewAdapter adapter = new MyGridViewAdapter(context, imglists, mActivity, "");
            myGridView.setAdapter(adapter);

        }

    }
}
