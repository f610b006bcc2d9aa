/*
 * Fills a grid of square image cells, each a quarter of the screen width less 5dp, with no
 * selection state. A first item whose image path is "addImage" shows a camera tile; any other item
 * loads its thumbnail from disk, or its full image when the thumbnail file is not found.
 */
package info.pelnono.master.utils.uploadphoto;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import info.pelnono.master.R;
import info.pelnono.master.adapter.BasicAdapter;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.FileUtils;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.LogUtil;
import info.pelnono.master.utils.MyViewHolder;

import java.util.ArrayList;

public class AvatarGridViewAdapter extends BasicAdapter<ImageItem> {
	int imgLength;
	/**
	 * Reused across getView calls; each call overwrites it with the current cell's params.
	 */
	LinearLayout.LayoutParams layoutParams = null;
	private Context mContext;
	private ArrayList<ImageItem> dataList;

	public AvatarGridViewAdapter(Context context, ArrayList<ImageItem> dataList) {
		super(context, dataList);
		mContext = context;
        this.dataList = dataList;
		// The cast requires the context passed in to be an Activity; any other Context throws a
		// ClassCastException here.
		int width = DensityUtil.getScreenWidth((Activity) mContext);
        imgLength = (width - DensityUtil.dipToPx(context,5)) / 4;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder myViewHolder = MyViewHolder.get(mContext, convertView, parent, R.layout.avatar_select_imageview, position);
		ImageView imageView = myViewHolder.getView(R.id.image_view);
		// The cast requires image_view's parent in the layout to be a LinearLayout.
		layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		layoutParams.width = imgLength;
		layoutParams.height = imgLength;
		imageView.setLayoutParams( layoutParams);
		ImageItem item = dataList.get(position);
		// Only position 0 can be the camera tile.
		if (position == 0 && ("addImage").equals(item.getImagePath())) {
			GlideUtil.loadImage(context,R.drawable.camera_white,imageView);
		} else {
			String imgThumb = "";
			String imgPath = "";
			if (!TextUtils.isEmpty(item.getThumbnailPath())) {
				imgThumb = item.getThumbnailPath();
			}
			if (!TextUtils.isEmpty(item.getImagePath())) {
				imgPath = item.getImagePath();
			}
			LogUtil.i("dev","path="+imgThumb);
			if (FileUtils.fileIsExists(imgThumb)){
				GlideUtil.loadImage(mContext,"file://"+imgThumb,"none",imageView);
			}
			else{
				GlideUtil.loadImage(mContext,"file://"+imgPath,"none",imageView);
			}

		}
		return myViewHolder.getConvertView();
	}

}
