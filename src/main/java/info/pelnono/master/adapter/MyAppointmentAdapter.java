/*
 * Binds appointment records to rows built from item_my_reserver, reusing recycled rows through
 * MyViewHolder. For each row, getView reads one AppointmentBean from the shared list. It turns the
 * status into a coloured label and shows the appointment time. The origin type (fromType) decides
 * what the comment line says and whether the manager block with name, tag and avatar is shown. A
 * tap on that block opens the user page of the attached designer or decorator through
 * UIHelper.toAllUser.
 */
package info.pelnono.master.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.AppointmentBean;
import info.pelnono.master.utils.DateUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.LogUtil;
import info.pelnono.master.utils.MyViewHolder;

import java.util.List;

public class MyAppointmentAdapter extends BasicAdapter<AppointmentBean> {
    /**
     * Used only to resolve colours and as the launch context for UIHelper, so it must stay valid
     * while rows are bound or tapped.
     */
    Activity mActivity;
    public MyAppointmentAdapter(Context context, List<AppointmentBean> list,Activity activity) {
        super(context, list);
        mActivity=activity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MyViewHolder myViewHolder = MyViewHolder.get(context, convertView, parent,R.layout.item_my_reserver, position);

        TextView tv_comment = (TextView) myViewHolder.getView(R.id.tv_comment);
        TextView tv_time = (TextView) myViewHolder.getView(R.id.tv_time);
        RoundedImageView img_manager = (RoundedImageView) myViewHolder.getView(R.id.img_manager);
        final TextView tv_is_reserver = (TextView) myViewHolder.getView(R.id.tv_is_reserver);
        final RelativeLayout rl_manager = (RelativeLayout) myViewHolder.getView(R.id.rl_manager);
        TextView iv_name = (TextView) myViewHolder.getView(R.id.iv_name);
        TextView tv_owner_tag = (TextView) myViewHolder.getView(R.id.tv_owner_tag);
        // This listener only logs the row's status with its position appended. For example, status
        // "CLOSED" at position 3 logs "CLOSED3".
        tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.v("type", list.get(position).getStatus() + position);
            }
        });
        tv_time.setText("预约时间："+ DateUtil.getStandardDate(list.get(position).getAppointTime()));

        LogUtil.v("type", list.get(position).getStatus() + position);

        // Three statuses, REJECTED, CONTACTED and TIMEOUT, share the same label and colour. Any
        // status not listed leaves the recycled label's text and colour as they were.
        if ("CONTACTING".equals(list.get(position).getStatus())) {
            tv_is_reserver.setText("待受理");
            tv_is_reserver.setTextColor(mActivity.getResources().getColor(R.color.text_title));

        }else if("REJECTED".equals(list.get(position).getStatus())){
            tv_is_reserver.setText("已受理");
            tv_is_reserver.setTextColor(mActivity.getResources().getColor(R.color.text_title));
        }else if("CLOSED".equals(list.get(position).getStatus())){
            // These visibility calls are overridden by the fromType block below, which sets
            // rl_manager and iv_name again for every branch.
            rl_manager.setVisibility(View.VISIBLE);
            iv_name.setVisibility(View.VISIBLE);
            tv_is_reserver.setText("已关闭");
            tv_is_reserver.setTextColor(mActivity.getResources().getColor(R.color.text_dark));
        }else if("CONTACTED".equals(list.get(position).getStatus())){
            tv_is_reserver.setTextColor(mActivity.getResources().getColor(R.color.text_title));
            tv_is_reserver.setText("已受理");
        }else if("ACCEPTED".equals(list.get(position).getStatus())){
            tv_is_reserver.setTextColor(mActivity.getResources().getColor(R.color.text_title));
            tv_is_reserver.setText("已接单");
        }else if("TIMEOUT".equals(list.get(position).getStatus())){
            tv_is_reserver.setTextColor(mActivity.getResources().getColor(R.color.text_title));
            tv_is_reserver.setText("已受理");
        }
        // The template project name is written first, so the PROJECT branch below can replace it.
        // For example, fromTitle "Block A" shows "工地：Block A".
        if(list.get(position).getTemplateProject()!=null){
            tv_comment.setText(list.get(position).getTemplateProject().getName());
        }
        //                   "fromType": "PROJECT", "DESIGNER", "DECORATOR"
        if("PROJECT".equals(list.get(position).getFromType())){
            tv_comment.setText("工地："+list.get(position).getFromTitle());
            rl_manager.setVisibility(View.GONE);
            iv_name.setVisibility(View.GONE);
        }else if("DESIGNER".equals(list.get(position).getFromType())){
            if(list.get(position).getDesigner()!=null){
                // tv_owner_tag is only ever made visible here, never hidden, so a recycled row
                // keeps whatever visibility it had before.
                tv_owner_tag.setVisibility(View.VISIBLE);
                rl_manager.setVisibility(View.VISIBLE);
                iv_name.setVisibility(View.VISIBLE);
                tv_owner_tag.setText("设计师");
                iv_name.setText(list.get(position).getDesigner().getName());
                GlideUtil.loadImage(context,list.get(position).getDesigner().getAvatar(),"none",img_manager);
            }else{
                rl_manager.setVisibility(View.GONE);
                iv_name.setVisibility(View.GONE);
            }
        }else if("DECORATOR".equals(list.get(position).getFromType())){
            if(list.get(position).getDecorator()!=null){
                tv_owner_tag.setVisibility(View.VISIBLE);
                rl_manager.setVisibility(View.VISIBLE);
                iv_name.setVisibility(View.VISIBLE);
                tv_owner_tag.setText("工长");
                iv_name.setText(list.get(position).getDecorator().getName());
                GlideUtil.loadImage(context,list.get(position).getDecorator().getAvatar(),"none",img_manager);
            }else{
                rl_manager.setVisibility(View.GONE);
                iv_name.setVisibility(View.GONE);
            }
        }else{
            rl_manager.setVisibility(View.GONE);
            iv_name.setVisibility(View.GONE);
        }

        // Re-reads the list at tap time rather than at bind time, so it reflects the item at that
        // position when clicked.
        rl_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("DECORATOR".equals(list.get(position).getFromType())){
                    if(list.get(position).getDecorator()!=null){
                        // A decorator is opened only with a non-null, non-empty uuid. The designer
                        // branch below checks only that the designer is non-null.
                        if(list.get(position).getDecorator().getUuid()!=null&&!"".equals(list.get(position).getDecorator().getUuid())){
                            UIHelper.toAllUser(mActivity,list.get(position).getDecorator().getUuid(),list.get(position).getFromType());
                        }
                    }
                }else if("DESIGNER".equals(list.get(position).getFromType())){
                    if(list.get(position).getDesigner()!=null){
                        UIHelper.toAllUser(mActivity,list.get(position).getDesigner().getUuid(),list.get(position).getFromType());
                    }
                }

            }
        });


        return myViewHolder.getConvertView();
    }

}
