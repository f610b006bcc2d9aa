/*
 * Builds item views for a horizontal row of picked local images that starts with a fixed add tile,
 * working like an adapter although it extends nothing. Position 0 is always the add tile, and
 * position p shows mDatas entry p - 1, so getCount is one more than the list size. Each view is
 * sized from the screen width. Its delete and image taps go to the OnClickCallBack set by the
 * caller, which receives the adapter position, not the data index.
 */
package info.pelnono.master.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import info.pelnono.master.R;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.FileUtils;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.MyViewHolder;
import info.pelnono.master.utils.uploadphoto.ImageItem;

import java.util.List;

public class CommunionHorizontalListAdapter {

    private Activity mActivity;
    private List<ImageItem> mDatas;
    int itemDistance;//Item之间的距离
    int topDistance;//上下边的距离
    int itemWidth;//图片宽度
    int itemHeight;//图片高度
    private CommunionHorizontalListAdapter.OnClickCallBack onClickCallBack;//点击接口


    public CommunionHorizontalListAdapter(Activity mActivity, List<ImageItem> mDatas) {
        this.mActivity=mActivity;
        this.mDatas=mDatas;
        itemDistance = DensityUtil.dipToPx(mActivity, 15);
        topDistance = DensityUtil.dipToPx(mActivity, 20);
        // A 1080 px screen gives (int) 234.79 = 234 px wide and (int) (234 * 1.3333) = 311 px
        // high.
        itemWidth = (int) (DensityUtil.getScreenWidth(mActivity) * 0.2174);
        itemHeight = (int) (itemWidth * 1.3333);
    }

    public int getCount() {
        return mDatas.size()+1;
    }

    public Object getItem(int position) {
        return mDatas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public void setOnClickCallBack(CommunionHorizontalListAdapter.OnClickCallBack onClickCallBack) {
        this.onClickCallBack = onClickCallBack;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
     MyViewHolder myViewHolder = MyViewHolder.get(mActivity, convertView, parent, R.layout.hlv_commuion_item, position);

        ImageView imageView = (ImageView) myViewHolder.getView(R.id.img_data);
        ImageView img_delete = (ImageView) myViewHolder.getView(R.id.img_delete);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        // The add tile and the first image both take the full left gap; later tiles sit closer,
        // with a third of it.
        if (position == 0||position == 1) {
            layoutParams.setMargins(itemDistance, topDistance, 0, topDistance);
        } else {
            layoutParams.setMargins(itemDistance / 3, topDistance, 0, topDistance);
        }
        imageView.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) img_delete.getLayoutParams();
        // Only the last tile's delete icon gets a right margin, which leaves room at the end of
        // the row; the negative left margin shifts every icon left by half the top distance.
        if(position==getCount()-1){
            layoutParams2.setMargins(-topDistance/2, topDistance / 2, itemDistance/3, 0);
        }else{
            layoutParams2.setMargins(-topDistance/2, topDistance / 2, 0, 0);
        }
        img_delete.setLayoutParams(layoutParams2);
        if (position == 0) {
            img_delete.setVisibility(View.GONE);
            GlideUtil.loadImage(mActivity, R.drawable.btn_add_image, imageView);
        } else {
            img_delete.setVisibility(View.VISIBLE);
            String image = "";
            String path = "";
            // Offset by one because position 0 is the add tile.
            ImageItem item = mDatas.get(position - 1);
            if (!TextUtils.isEmpty(item.getThumbnailPath())) {
                image = item.getThumbnailPath();
            }
            if (!TextUtils.isEmpty(item.getImagePath())) {
                path = item.getImagePath();
            }
            // The thumbnail is used only when its file exists on disk; otherwise the full image
            // path is loaded, and both are passed as file URIs.
            if (FileUtils.fileIsExists(image)) {
                GlideUtil.loadImage(mActivity, "file://" + image, "none", imageView);
            } else {
                GlideUtil.loadImage(mActivity, "file://" + path, "none", imageView);
            }
        }
        // Positions are stored on the views and read back at tap time, so a recycled view reports
        // the position of its latest bind, and onItemClick can receive 0 for the add tile.
        img_delete.setTag(position);
        imageView.setTag(R.string.tag_img, position);
        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickCallBack != null) {
                    onClickCallBack.onDelete((int) v.getTag());
                }
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickCallBack != null) {
                    onClickCallBack.onItemClick((int) v.getTag(R.string.tag_img));
                }
            }
        });
        return myViewHolder.getConvertView();
    }

    /**
     * Only swaps the list reference; the views change when the caller next rebuilds them.
     */
    public void resetDate(List<ImageItem> data){
        this.mDatas=data;
    }

    /**
     * A reported position minus one indexes the image list, because position 0 is the add tile.
     */
    public interface OnClickCallBack {
        void onDelete(int position);

        void onItemClick(int position);
    }

}
