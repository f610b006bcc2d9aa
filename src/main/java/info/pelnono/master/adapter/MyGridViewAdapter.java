/*
 * Shows daily-report images as square thumbnails in building_grid_item cells, loading each URL
 * with the "-thumb" option. The num string sets the cell size for every cell: "1" gives 183 dp,
 * "2" gives 91 dp, and any other value gives 60 dp. setNum changes the size used by later getView
 * calls.
 */
package info.pelnono.master.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import info.pelnono.master.R;
import info.pelnono.master.bean.DailyReportImage;
import info.pelnono.master.utils.DeviceUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.MyViewHolder;

import java.util.List;

public class MyGridViewAdapter extends BasicAdapter<DailyReportImage> {
    Activity mActivity;
    /**
     * Compared with equals on every bind, so it must be non-null. Only "1" and "2" are matched and
     * everything else falls to the smallest size.
     */
    String num;
    public MyGridViewAdapter(Context context, List<DailyReportImage> list,Activity activity,String num) {
        super(context, list);
        mActivity=activity;
        this.num=num;
    }




    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MyViewHolder myViewHolder = MyViewHolder.get(context, convertView, parent,R.layout.building_grid_item, position);
        ImageView img_data= (ImageView) myViewHolder.getView(R.id.img_data);
        // Width and height are set to the same dp value each time, so the cells stay square.
        if(num.equals("1")){
            FrameLayout.LayoutParams pp = (FrameLayout.LayoutParams) img_data.getLayoutParams();
            pp.height= DeviceUtil.dip2px(mActivity,183);
            pp.width= DeviceUtil.dip2px(mActivity,183);
            img_data.setLayoutParams(pp);
        }else if(num.equals("2")) {
            FrameLayout.LayoutParams pp = (FrameLayout.LayoutParams) img_data.getLayoutParams();
            pp.height= DeviceUtil.dip2px(mActivity,91);
            pp.width= DeviceUtil.dip2px(mActivity,91);
            img_data.setLayoutParams(pp);
        }else{
            FrameLayout.LayoutParams pp = (FrameLayout.LayoutParams) img_data.getLayoutParams();
            pp.height= DeviceUtil.dip2px(mActivity,60);
            pp.width= DeviceUtil.dip2px(mActivity,60);
            img_data.setLayoutParams(pp);
        }
        GlideUtil.loadImage(mActivity,list.get(position).getUrl(),"-thumb",img_data);
        return myViewHolder.getConvertView();
    }

    /**
     * Only affects cells bound after the call. Views already on screen keep their size until they
     * are bound again.
     */
    public void setNum(String str){
        this.num=str;
    }
}
