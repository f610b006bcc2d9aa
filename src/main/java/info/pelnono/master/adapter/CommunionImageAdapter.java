/*
 * Lays out picked local images in equal square cells, four across after a fixed margin, with an
 * add tile after the last image. Position list.size() is that tile, and every lower position shows
 * a list entry, preferring an on-disk thumbnail over the full image path. A count set through
 * setMoreNum puts an "n+" label on the third cell and appears on the next bind.
 */
package info.pelnono.master.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import info.pelnono.master.R;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.FileUtils;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.MyViewHolder;
import info.pelnono.master.utils.uploadphoto.ImageItem;

import java.util.List;

public class CommunionImageAdapter extends BasicAdapter<ImageItem> {
    Activity mActivity;
    int length;
    int more_num=0;
    public CommunionImageAdapter(Context context, List<ImageItem> list, Activity activity) {
        super(context, list);
        int width=DensityUtil.getScreenWidth(activity);
        // A 1080 px screen at density 3 gives (1080 - 210) / 4 = 217 px per side.
        length=(width-DensityUtil.dipToPx(context,70))/4;
        mActivity=activity;
    }

    @Override
    public int getCount() {
        // The extra slot is the add tile, so an empty list still shows one cell.
        return list.size() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder myViewHolder = MyViewHolder.get(context, convertView, parent, R.layout.gv_communion_item, position);
        RoundedImageView img_data = (RoundedImageView) myViewHolder.getView(R.id.img_data);
        TextView tv_more = (TextView) myViewHolder.getView(R.id.tv_more);
        FrameLayout fl_all=(FrameLayout)myViewHolder.getView(R.id.fl_all);
        ViewGroup.LayoutParams layoutParams=fl_all.getLayoutParams();
        layoutParams.width=length;
        layoutParams.height=length;
        fl_all.setLayoutParams(layoutParams);
        if (position == list.size()) {
            // The add tile has no border, while image cells get a border of width 1 below.
            img_data.setBorderWidth(0f);
            GlideUtil.loadImage(mActivity, R.drawable.add_image, img_data);
        } else {
            img_data.setBorderWidth(1f);
            String image = "";
            String path = "";
            ImageItem item = list.get(position);
            if (!TextUtils.isEmpty(item.getThumbnailPath())) {
                image = item.getThumbnailPath();
            }
            if (!TextUtils.isEmpty(item.getImagePath())) {
                path = item.getImagePath();
            }
            if (FileUtils.fileIsExists(image)) {
                GlideUtil.loadImage(mActivity, "file://" + image, "none", img_data);
            } else {
                GlideUtil.loadImage(mActivity, "file://" + path, "none", img_data);
            }
        }
        // The label is tied to position 2, whatever that cell holds, and is hidden on every other
        // bind because cells are recycled.
        if(position==2&&more_num>0){
            tv_more.setVisibility(View.VISIBLE);
            tv_more.setText(more_num+"+");
        }else {
            tv_more.setVisibility(View.GONE);
        }
        return myViewHolder.getConvertView();
    }

    public void setMoreNum(int moreNum){
        more_num=moreNum;
    }
}
