/*
 * Shows a grid of image URLs in square cells, each a third of the screen width less a fixed
 * margin, while a grid with one item gets a single wider cell. When num exceeds 3, the third cell
 * carries a count label for the images beyond the first two. The caller passes the full total as
 * num, and setNum changes it for later binds.
 */
package info.pelnono.master.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import info.pelnono.master.R;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.MyViewHolder;

import java.util.List;

public class CommunionGridViewAdapter extends BasicAdapter<String> {

    Activity mActivity;
    private int imageLength = 0;
    private int num;

    public CommunionGridViewAdapter(Context context, List<String> list,Activity activity,int num) {
        super(context, list);
        mActivity=activity;
        this.num=num;
        // Integer division into three columns: a 1080 px screen at density 3 gives (1080 - 129) /
        // 3 = 317.
        imageLength = (DensityUtil.getScreenWidth(activity) - DensityUtil.dipToPx(context, 43)) / 3;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public void setNum(int num){
        this.num=num;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder myViewHolder = MyViewHolder.get(context, convertView, parent, R.layout.gv_item_communion, position);
        ImageView img_data=myViewHolder.getView(R.id.img_data);
        TextView tv_num=myViewHolder.getView(R.id.tv_num);
        FrameLayout.LayoutParams pp = (FrameLayout.LayoutParams) img_data.getLayoutParams();

        if(getCount()==1){
            pp.height=imageLength;
            // Width grows from the height by a fixed factor; at 317 this is (int) 563.6 = 563.
            pp.width=(int)(imageLength*1.778);
            img_data.setLayoutParams(pp);
            GlideUtil.loadImage(mActivity,getItem(position),"-long169",img_data);
        }else {
            pp.height=imageLength;
            pp.width=imageLength;
            img_data.setLayoutParams(pp);
            GlideUtil.loadImage(mActivity,getItem(position),"-thumb",img_data);
        }
        if(num<=3||position!=2){
            tv_num.setVisibility(View.GONE);
        }else{
            tv_num.setVisibility(View.VISIBLE);
            // Subtraction runs before concatenation, so num 5 shows "3+".
            tv_num.setText(num-2+"+");
        }
        return myViewHolder.getConvertView();
    }
}
