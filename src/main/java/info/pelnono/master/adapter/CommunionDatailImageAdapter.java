/*
 * Lays out each CommunionImage of a post at a width capped by imageWidth and loads it with Glide
 * at that size. Images no wider than the cap keep their own pixel size, and wider ones are scaled
 * down keeping their aspect ratio. Images with a zero dimension, or whose sizing throws, fall back
 * to an imageWidth square.
 */
package info.pelnono.master.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import info.pelnono.master.R;
import info.pelnono.master.bean.CommunionImage;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.MyViewHolder;

import java.util.List;

public class CommunionDatailImageAdapter extends BasicAdapter<CommunionImage>{
    private int imageWidth;

    public CommunionDatailImageAdapter(Context context, List<CommunionImage> list,int imageWidth) {
        super(context, list);
        this.imageWidth=imageWidth;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder myHolder = MyViewHolder.get(context, convertView, parent, R.layout.comm_image_lv_item, position);
        ImageView iv_data=myHolder.getView(R.id.iv_data);
        // Stores the bean on the view under R.string.tag_img so click handling can find the image.
        iv_data.setTag(R.string.tag_img,list.get(position));
        LinearLayout.LayoutParams  layoutPrams= (LinearLayout.LayoutParams ) iv_data.getLayoutParams();
        try {
            if(list.get(position).getWidth()!=0&&list.get(position).getHeight()!=0){
                // Example: a 1200×800 image with imageWidth 600 gets scale 800/1200 ≈ 0.667 and
                // becomes 600×400, while a 400×300 one stays 400×300.
                if(list.get(position).getWidth()<= imageWidth){
                    layoutPrams.width=list.get(position).getWidth();
                    layoutPrams.height=list.get(position).getHeight();
                }else{
                    layoutPrams.width=imageWidth;
                    Float scale=(float)list.get(position).getHeight()/ (float)list.get(position).getWidth();
                    layoutPrams.height=(int)( imageWidth *scale);
                }
            }else {
                layoutPrams.width= imageWidth;
                layoutPrams.height= imageWidth;
            }
        }catch (Exception e){
            e.printStackTrace();
            layoutPrams.width= imageWidth;
            layoutPrams.height= imageWidth;
        }
        iv_data.setLayoutParams(layoutPrams);
        // Passes the computed width and height along with the image key.
        GlideUtil.loadImage(context,list.get(position).getImageKey(),iv_data,layoutPrams.width,layoutPrams.height);
        return myHolder.getConvertView();
    }
}
