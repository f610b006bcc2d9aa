/*
 * Lists nearby projects under a map and highlights the row whose coordinates match the point
 * stored by resetData. Each row shows the community name and a subtitle built from room type,
 * area, total price and stage, with " · " between them. The latitude, longitude and isclick values
 * set through resetData decide which row is orange and bold.
 */
package info.pelnono.master.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.pelnono.master.R;
import info.pelnono.master.bean.NearByBean;
import info.pelnono.master.utils.MyViewHolder;
import info.pelnono.master.utils.StringUtils;

import java.util.List;

public class ProjecMapAdapter extends BasicAdapter<NearByBean> {
	 
	LinearLayout ll_more;
	public int count;
	boolean ismore =true;
	Double latitude =0.0;
	Double lontitude= 0.0;
	boolean isProjectHome =false;
	Activity activity;
	/**
	 * isProjectHome changes only the rule for highlighting the first row when isclick is set.
	 */
	public ProjecMapAdapter(Context context, List<NearByBean> list,Activity activity,boolean isProjectHome) {
		super(context, list);
		this.activity = activity;
		this.isProjectHome = isProjectHome;
	}
boolean isclick = false;
	@Override
	public int getCount() {
		  return list.size() ;
	}
    //是否选择
	public void resetData(List<NearByBean> list,boolean isclick, double latitude, double lontitude) {
		// The selection values are stored before the list is handed to the superclass, so getView
		// sees them the next time the rows are drawn.
		this.isclick = isclick;
		this.latitude = latitude;
		this.lontitude = lontitude;
	   super.resetData(list);
	}

	@Override
    public View getView(final int position, View view, ViewGroup parent) {
		
		 final MyViewHolder myViewHolder = MyViewHolder.get(context, view, parent, R.layout.item_project_map,position);
		 TextView tv_adress_pj =  (TextView)myViewHolder.getView(R.id.tv_adress_pj);
		 TextView tv_project_size =	 (TextView)myViewHolder.getView(R.id.tv_project_size);

		 // When isclick is set, row 0 is the searched result. Outside project-home mode it is
		 // always highlighted; in project-home mode it is highlighted only if its latitude equals
		 // the stored one exactly.
		 if(position==0&&isclick){		//如果选中搜索
			 if(isProjectHome){
				 if(list
							 .get(position).getLatitude()
							 ==latitude){
					 tv_adress_pj.setTextColor(activity.getResources()
							 .getColor(R.color.orange));
					 // setFlags replaces the whole flag set, so the plain branches drop fake bold
					 // from recycled rows while keeping anti-aliasing.
					 tv_adress_pj.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				 }else{
					 tv_adress_pj.setTextColor(activity.getResources()
							 .getColor(R.color.text_title));
					 tv_adress_pj.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
				 }
			 }else {
				 tv_adress_pj.setTextColor(activity.getResources()
						 .getColor(R.color.orange));
				 tv_adress_pj.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			 }

		 }else{
			 // Every other row is highlighted only when both its latitude and its longitude equal
			 // the stored values exactly.
			 if(latitude == list
					 .get(position).getLatitude()&&
					 lontitude == list
							 .get(position).getLongitude()){
				 tv_adress_pj.setTextColor(activity.getResources()
						 .getColor(R.color.orange));
				 tv_adress_pj.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			 }else{
				 tv_adress_pj.setTextColor(activity.getResources()
						 .getColor(R.color.text_title));
				 tv_adress_pj.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
			 }
		 }

		 
		tv_adress_pj.setText(list.get(position).getCommunity());
		// The room type and area parts are left out when the room type is null or the area is 0.
		// For example, a null room type with area 90 gives "90M² · ", then the price part, then
		// the stage.
		String  RoomType = "";
		if(list.get(position).getRoomType()!=null){
			RoomType = list.get(position).getRoomType()+" · ";
		}
		String  M= "";
		if(list.get(position).getGrossArea()!=0){
			M = list.get(position).getGrossArea()+"M² · ";
		}
		// The price part and its separator are always present, so the subtitle has at least the
		// price and the stage.
		String  total= StringUtils.getWANPriceString(list.get(position).getTotalAmount())+" · ";

		tv_project_size.setText(RoomType+M+total+list.get(position).getStage());
		 
		    return  myViewHolder.getConvertView();
	}

}
