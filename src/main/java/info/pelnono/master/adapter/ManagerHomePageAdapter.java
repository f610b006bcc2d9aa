/*
 * Binds evaluation records to rows of the item_assess_manger layout and routes three taps to other
 * screens. Each row shows the customer's name and avatar, the source title, the evaluation text
 * and score, the confirm time and the community. Tapping the check area opens a read-only report
 * page whose URL is built from the check point id, tapping the location row opens the project
 * page, and tapping the avatar hands the customer id and type to UIHelper. resetData records the
 * more flag, passes the list to the base adapter and then refreshes the view.
 */
package info.pelnono.master.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import info.pelnono.master.AppConfig;
import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.ResetEvaluationBean;
import info.pelnono.master.ui.activity.ProjectHomePageActivity;
import info.pelnono.master.ui.activity.web.CheckReportActivity;
import info.pelnono.master.utils.DateUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.MyViewHolder;

import java.util.List;

public class ManagerHomePageAdapter extends BasicAdapter<ResetEvaluationBean> {
    LinearLayout ll_more;
    public int count;
    Activity activity;
    /**
     * Starts true and is replaced by each resetData call.
     */
    boolean ismore = true;

    public ManagerHomePageAdapter(Context context, List<ResetEvaluationBean> list,Activity activity) {
        super(context, list);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The row count always equals the current list size, so a null element still occupies a
        // row.
        return list.size();
    }

    @Override
    public void resetData(List<ResetEvaluationBean> list, boolean ismore) {
        this.ismore = ismore;
        // The base adapter receives the new list before the refresh, so the redraw below reads the
        // new data.
        super.resetData(list, ismore);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is passed through so the holder can reuse a recycled row of the same layout.
        MyViewHolder myViewHolder = MyViewHolder.get(context, convertView, parent, R.layout.item_assess_manger, position);
        LinearLayout ll_ischeck=myViewHolder.getView(R.id.ll_ischeck);
        TextView tv_name = myViewHolder.getView(R.id.tv_name);
        RoundedImageView img_head = myViewHolder.getView(R.id.img_head);
        TextView tv_check_state = myViewHolder.getView(R.id.tv_check_state);
        TextView tv_content = myViewHolder.getView(R.id.tv_content);
        TextView tv_location = myViewHolder.getView(R.id.tv_location);
        TextView tv_time = myViewHolder.getView(R.id.tv_time);
        TextView tv_is_stars = myViewHolder.getView(R.id.tv_is_stars);
        RelativeLayout rl_location = myViewHolder.getView(R.id.rl_location);
        // A null element skips the text and image binding, but the click listeners below are still
        // attached.
        if (list.get(position) != null) {
            tv_name.setText(list.get(position).getCustomerName());
            GlideUtil.loadImage(context,list.get(position).getCustomerAvatar(),"none", img_head);
            tv_check_state.setText("来自："+list.get(position).getTitle());
            tv_content.setText(list.get(position).getEvaluation().getContent());
            tv_time.setText(DateUtil.getStandardDate(list.get(position).getConfirmTime()));
            tv_location.setText(list.get(position).getProjectCommunity());
            // Concatenating with an empty string turns the numeric score into text, so setText
            // does not treat the number as a resource id.
            tv_is_stars.setText(""+list.get(position).getEvaluation().getScore());
        }
        // Listeners are attached on every bind and capture this position, so each reads the list
        // entry at click time.
        ll_ischeck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(activity, CheckReportActivity.class);
                intent.putExtra("title","验收报告");
                intent.putExtra("checkPointId",list.get(position).getCheckPointId());
                // With a check point id of 42, the URL is AppConfig.URL_H5 followed by
                // "/#/index/checkPoint/42/report".
                intent.putExtra("url", AppConfig.URL_H5+"/#/index/checkPoint/"+list.get(position).getCheckPointId()+"/report");
                intent.putExtra("canCheck",false);
                activity.startActivity(intent);
            }
        });
        rl_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(activity, ProjectHomePageActivity.class);
                intent.putExtra("projectId",list.get(position).getProjectId());
                activity.startActivity(intent);
            }
        });
        img_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.toAllUser(activity,list.get(position).getCustomerId(), list.get(position).getCustomerType());
            }
        });

        return myViewHolder.getConvertView();
    }


}
