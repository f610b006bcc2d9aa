/*
 * Shows projects in a two-column grid, each cell with the project address and a report image sized
 * to half the screen width. The image size is worked out again on each bind from the current
 * screen width.
 */
package info.pelnono.master.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import info.pelnono.master.R;
import info.pelnono.master.bean.MangerProjectResultsBean;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.DeviceUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.MyViewHolder;

import java.util.List;

public class ProjectGridAdapter extends  BasicAdapter<MangerProjectResultsBean>{

	String  num;
	Activity mActivity;
	public ProjectGridAdapter(Context context, List<MangerProjectResultsBean> list,Activity mActivity) {
		super(context, list);
		this.mActivity = mActivity;
	}
	 
	@Override
	public int getCount() {
		  return list.size() ;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		 final MyViewHolder myViewHolder = MyViewHolder.get(context, view, parent, R.layout.item_project_grid,position);
		 ImageView img_data =	 (ImageView)myViewHolder.getView(R.id.img_data);
		 TextView tv_project_tit =  (TextView)myViewHolder.getView(R.id.tv_project_tit);
		 tv_project_tit.setText(list.get(position).getAddress());
		 RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams)img_data.getLayoutParams();
		// The width is half the screen less 30 dp, and the height is 0.5625 of that width. For
		// example, on a 1080 px screen where dip2px(30) is 90, the width is 540-90 = 450 and the
		// height is (int)(450*0.5625) = 253.
		int img =  DensityUtil.getScreenWidth(mActivity)/2 - DeviceUtil.dip2px(mActivity, 30);
				pp.width = img ;
				pp.height = (int) (img* 0.5625);
		img_data.setLayoutParams(pp);
		// The layout params are applied before the load, so the image is fetched into a view that
		// already has its final size.
		GlideUtil.loadImage(mActivity, list.get(position).getReportImage(),  "-long169",img_data);
		return  myViewHolder.getConvertView();
	}

}
