/*
 * Shows a timeline of daily reports. Each row shows the poster, the first image with an image
 * count, a passport icon, and up to two comments. A date header appears where the day changes from
 * the row above. Each report is stored as a tag on its clickable views so the listeners can read
 * the bound report back. bingComm fills one comment row, and getView calls it once or twice
 * depending on the comment count.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.Communication;
import info.pelnono.master.bean.DailyReport;
import info.pelnono.master.bean.DailyReportImage;
import info.pelnono.master.ui.activity.LiveDetailActivity;
import info.pelnono.master.ui.activity.ProgressDetailActivity;
import info.pelnono.master.utils.DateUtil;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.MyViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ProgressAdapter extends BasicAdapter<DailyReport> {
	private Context context;
	private Activity  activity;
	 
	int width ;
	int  height;
	int  length;
	/**
	 * context and activity both hold the same Activity that is passed to the superclass.
	 */
	public ProgressAdapter(Activity activity, List<DailyReport> list) {
		super(activity, list);
		this.context = activity;
		this.activity  =   activity;

		width=DensityUtil.getScreenWidth(activity)-DensityUtil.dipToPx(context, 50);
		height=DensityUtil.dipToPx(context, 120);
		length =DensityUtil.dipToPx(context, 40);
	}

	@Override
    public View getView(final int position, View view, ViewGroup parent) {
		 final MyViewHolder myViewHolder = MyViewHolder.get(context, view, parent, R.layout.progress_listview_item,position);

		ImageView  img_circle =  (ImageView)myViewHolder.getView(R.id.img_circle);
		 RoundedImageView img_head = (RoundedImageView) myViewHolder.getView(R.id.img_head);
		 ImageView img_pic =  (ImageView)myViewHolder.getView(R.id.img_pic);
		 View view_line = myViewHolder.getView(R.id.view_line);
		 ImageView  img_type =  (ImageView)myViewHolder.getView(R.id.img_type);
		TextView tv_date =  (TextView)myViewHolder.getView(R.id.tv_date);
		TextView tv_name =  (TextView)myViewHolder.getView(R.id.tv_name);
		 TextView tv_time =  (TextView)myViewHolder.getView(R.id.tv_time);
		 TextView  tv_content =  (TextView)myViewHolder.getView(R.id.tv_content);
		 TextView   tv_number =  (TextView)myViewHolder.getView(R.id.tv_number);
		 RelativeLayout rl_reply1 = (RelativeLayout)myViewHolder.getView(R.id.rl_reply1);
		 RelativeLayout rl_reply2 = (RelativeLayout)myViewHolder.getView(R.id.rl_reply2);
		 TextView   tv_also =  (TextView)myViewHolder.getView(R.id.tv_also);
		LinearLayout ll_all =  (LinearLayout)myViewHolder.getView(R.id.ll_all);
		 View view_line2 = myViewHolder.getView(R.id.view_line2);
		 TextView tv_username1 =  (TextView)myViewHolder.getView(R.id.tv_username1);
		 TextView tv_username2 =  (TextView)myViewHolder.getView(R.id.tv_username2);
		 TextView tv_content1 =  (TextView)myViewHolder.getView(R.id.tv_content1);
    	 TextView tv_content2 =  (TextView)myViewHolder.getView(R.id.tv_content2);
		 RoundedImageView img_user1 = (RoundedImageView) myViewHolder.getView(R.id.img_user1);
		 RoundedImageView img_user2 = (RoundedImageView) myViewHolder.getView(R.id.img_user2);

		 ImageView  img_type1 =  (ImageView)myViewHolder.getView(R.id.img_type1);
		 ImageView  img_type2 =  (ImageView)myViewHolder.getView(R.id.img_type2);

		// The bottom divider shows only on the last row, and only when the list has at least two
		// rows.
		if (getCount() >= 2 && position == getCount() - 1) {
			view_line2.setVisibility(View.VISIBLE);
		} else {
			view_line2.setVisibility(View.GONE);
		}
		 // Every branch below reads list.get(position), so the row is bound only when the list is
		 // non-empty.
		 if (list != null && list.size() > 0) {
			 	// The tags are reset on each bind, so the click handlers read the report shown now
			 	// and not one from a recycled row.
			 	ll_all.setTag(list.get(position) );
			 img_pic.setTag(R.string.app_name, list.get(position) );
			 //根据对应时间显示小时间栏目
			if (position == 0 || (!DateUtil.getDateToString(list.get(position).getPostTime(), "yyyy-MM-dd")
					 .equals(DateUtil.getDateToString(list.get(position - 1).getPostTime(), "yyyy-MM-dd")))) {
				// A row shows a header when it is the first row or when its yyyy-MM-dd day differs
				// from the row above. For example, if rows 0 and 1 share a day and row 2 is on the
				// next day, rows 0 and 2 get headers. This relies on same-day reports being next
				// to each other in the list.
				img_circle.setVisibility(View.VISIBLE);
				view_line.setVisibility(View.VISIBLE);
				tv_date.setVisibility(View.VISIBLE);
				try {
					String date = DateUtil.getDateToString(list.get(position).getPostTime(), "yyyy-MM-dd");
					tv_date.setText(date);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				 img_circle.setVisibility(View.GONE);
				 view_line.setVisibility(View.GONE);
				 tv_date.setVisibility(View.GONE);
			}

			// The time text joins the formatted post time, "  @", the checkpoint name and a stage
			// suffix. The image line below uses the first image, so each report needs at least one
			// image.
			tv_time.setText(DateUtil.getStandardDate(list.get(position).getPostTime()) +"  @"+list.get(position).getCheckPointName()+"阶段");
			tv_name.setText(list.get(position).getPosterName());
			//设置头象
			GlideUtil.loadImage(activity, list.get(position).getPosterAvatar(), "none",img_head);
			//设置图片
			 GlideUtil.loadImage(activity, list.get(position).getImageList().get(0).getUrl(), "-long43",img_pic);
			tv_content.setText(list.get(position).getContent());

			if(!TextUtils.isEmpty(list.get(position).getPassportIcon())){
				 img_type.setVisibility(View.VISIBLE);
				// The icon is made three times as wide as it is tall, and its height is read from
				// the current layout params.
				RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams)img_type.getLayoutParams();
				pp.width = pp.height*3;
				img_type.setLayoutParams(pp);
				GlideUtil.loadImage(activity, list.get(position).getPassportIcon(), "none",img_type);
			}else{
				img_type.setVisibility(View.GONE);
			}

			 //图片张数
			 if (list.get(position).getImageList().size() == 1) {
				 // The count badge is hidden for a single image and otherwise shows the total
				 // number of images.
				 tv_number.setVisibility(View.GONE);
			 } else {

				 tv_number.setVisibility(View.VISIBLE);
				 tv_number.setText(list.get(position).getImageList().size() + "");
			 }

			 //评论系统
			 if (list.get(position).getCommunicationCount() == 0) {
				 // Zero comments hides both reply rows and shows the plain go-to-comments label.
				 rl_reply1.setVisibility(View.GONE);
				 rl_reply2.setVisibility(View.GONE);
				 tv_also.setText("前往评论");
			 } else if (list.get(position).getCommunicationCount() == 1) {
				 // In each non-zero case the reply rows are shown first. They are filled, and the
				 // label set, only if getCommunications() is non-null, and that list needs at
				 // least as many entries as the rows shown.
				 rl_reply1.setVisibility(View.VISIBLE);
				 rl_reply2.setVisibility(View.GONE);
				 if(list.get(position).getCommunications()!=null){
					Communication comm =list.get(position).getCommunications().get(0);
				 	bingComm(comm,img_user1,tv_username1,tv_content1,img_type1);
					 tv_also.setText("前往评论");
				 }

			 } else if (list.get(position).getCommunicationCount() == 2) {
				 rl_reply1.setVisibility(View.VISIBLE);
				 rl_reply2.setVisibility(View.VISIBLE);
				 if(list.get(position).getCommunications()!=null){
					 Communication comm =list.get(position).getCommunications().get(0);
					 bingComm(comm,img_user1,tv_username1,tv_content1,img_type1);
					 Communication comm2 =list.get(position).getCommunications().get(1);
					 bingComm(comm2,img_user2,tv_username2,tv_content2,img_type2);
					 tv_also.setText("前往评论");
				 }
			 } else if (list.get(position).getCommunicationCount() > 2) {

				 // Above two comments the first two are shown and the label counts the rest, for
				 // example a count of 5 gives 3 remaining.
				 rl_reply1.setVisibility(View.VISIBLE);
				 rl_reply2.setVisibility(View.VISIBLE);
				 if(list.get(position).getCommunications()!=null){
					 Communication comm =list.get(position).getCommunications().get(0);
					 bingComm(comm,img_user1,tv_username1,tv_content1,img_type1);
					 Communication comm2 =list.get(position).getCommunications().get(1);
					 bingComm(comm2,img_user2,tv_username2,tv_content2,img_type2);
					 tv_also.setText("查看剩余" + (list.get(position).getCommunicationCount() - 2) + "条评论");
				 }

			 }
			 	img_pic.setOnClickListener(new View.OnClickListener() {
			 		@Override
			 		public void onClick(View arg0) {
			 			// The report is read from the tag set during binding. Its image URLs are
			 			// collected in order, and the viewer opens at index 0 with the tapped view
			 			// passed along.
			 			DailyReport daily = (DailyReport) arg0.getTag(R.string.app_name);
			 			List<String> imList = new ArrayList<String>();
			 			for(int i=0;i<daily.getImageList().size();i++){
			 				imList.add(daily.getImageList().get(i).getUrl());
						}
						UIHelper.start2ShowImg2(activity, imList, null, 0, arg0);
					}
				});

			 ll_all.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View arg0) {
			 			// The report comes from ll_all's plain tag, and its id is sent to
			 			// LiveDetailActivity under "dailyReportId".
			 			DailyReport  daily = (DailyReport)arg0.getTag();
			 			Intent  intent =  new Intent(activity, LiveDetailActivity.class);
			 			intent.putExtra("dailyReportId", daily.getId());
					 activity.startActivity(intent);

				 }
			 });

			 // "前往评论" opens the report's comments in ProgressDetailActivity, which reads an int id.
			 tv_also.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 // Unlike the other handlers, this one uses the captured position and not a
					 // view tag, and it narrows the id to int.
					 activity.startActivity(new Intent(activity, ProgressDetailActivity.class).putExtra("dailyReportId", (int) list.get(position).getId()));
				 }
			 });

			 img_head.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
				 }
			 });
		}
		    return  myViewHolder.getConvertView();
	 }
		 /**
		  * Fills one comment row: the avatar, the name, the text with an optional reply prefix,
		  * and the passport icon. It is called for each visible reply row.
		  */
		 public  void bingComm(Communication communica, RoundedImageView  imageView,TextView tv_user, TextView  tv_content,ImageView  img_type) {
			 //设置头象
			 GlideUtil.loadImage(context, communica.getAvatar(), "none",imageView);
			 //用户名字
			 tv_user.setText(communica.getName());
			 if (communica.getTargetCommunicationTO() == null) {
				 //没有回复的人
				 tv_content.setText(communica.getContent());
			 } else {
				 // When the comment answers someone, the text becomes "回复 " + target name + " : "
				 // + content. The colour span covers characters 0 to 3, which is exactly the
				 // two-character prefix and its space.
				 SpannableString ss = new SpannableString("回复 " + communica.getTargetCommunicationTO().getName()+" : "+communica.getContent());
				 ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_dark)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				 tv_content.setText(ss);
			 }
			 //身份
			 if(!TextUtils.isEmpty(communica.getPassportIcon())){
				 // The icon gets the same 3:1 sizing as the report's icon, and the else branch
				 // hides it so a recycled row shows no stale icon.
				 img_type.setVisibility(View.VISIBLE);
				 RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams)img_type.getLayoutParams();
				 pp.width = pp.height*3;
				 img_type.setLayoutParams(pp);
				 GlideUtil.loadImage(activity, communica.getPassportIcon(), "none",img_type);
			 }else{
				 img_type.setVisibility(View.GONE);
			 }


		 }
}
