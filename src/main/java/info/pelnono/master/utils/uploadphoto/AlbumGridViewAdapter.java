/*
 * Fills a photo-picker grid with square cells, each a quarter of the screen width less 5dp. A
 * first item whose image path is "addImage" becomes a camera tile with no selector; every other
 * cell loads its thumbnail from disk, or the full image when no thumbnail file is found. The
 * selector shows checked, with an overlay, when pathList contains the item's image path; tapping
 * it reports the cell's position to the OnItemSelectListener, and setSelectList replaces the
 * selected paths and redraws.
 */
package info.pelnono.master.utils.uploadphoto;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import info.pelnono.master.R;
import info.pelnono.master.adapter.BasicAdapter;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.FileUtils;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.MyViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AlbumGridViewAdapter extends BasicAdapter<ImageItem> {

	private OnItemSelectListener mOnItemSelectListener;
	/**
	 * Image paths of the selected items, held by reference to the caller's list and matched
	 * against getImagePath, not the thumbnail path.
	 */
	private List<String> pathList;
	int length;

	public AlbumGridViewAdapter(Context context, ArrayList<ImageItem> dataList, List<String> pathList,
                                Activity activity) {
		super(context, dataList);
		this.pathList=pathList;

		int width = DensityUtil.getScreenWidth(activity);
		// Integer division: a 1080px screen at density 3 gives (1080 - 15) / 4 = 266px per side,
		// dropping the 0.25.
		length = (width - DensityUtil.dipToPx(context,5)) / 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder myViewHolder = MyViewHolder.get(context, convertView, parent, R.layout.plugin_camera_select_imageview, position);
		FrameLayout fl_all = myViewHolder.getView(R.id.fl_all);
		ImageView imageView = myViewHolder.getView(R.id.image_view);
		ImageView img_select = myViewHolder.getView(R.id.img_select);
		View view_bg=myViewHolder.getView(R.id.view_bg);
		// The cast requires fl_all's parent in the layout to be a LinearLayout, or a
		// ClassCastException follows.
		LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) fl_all.getLayoutParams();
		layoutParams.width = length;
		layoutParams.height = length;
		fl_all.setLayoutParams(layoutParams );
		ImageItem item = list.get(position);
		// Only position 0 can become the camera tile; an "addImage" item anywhere else is drawn as
		// an ordinary photo.
		if (position == 0&&("addImage").equals(item.getImagePath())) {
			GlideUtil.loadImage(context,R.drawable.camera_white,imageView);
			img_select.setVisibility(View.GONE);
		} else {
			img_select.setVisibility(View.VISIBLE);
			if (item != null) {
				String path = "";
				String largePath = "";
				if (!TextUtils.isEmpty(item.getThumbnailPath())) {
					path = item.getThumbnailPath();
				}
				if (!TextUtils.isEmpty(item.getImagePath())) {
					largePath = item.getImagePath();
				}
				// Thumbnail first; when that file is not found, the full image is loaded instead.
				if (FileUtils.fileIsExists(path)){
					GlideUtil.loadImage(context,"file://"+path,"none",imageView);
				}else {
					GlideUtil.loadImage(context,"file://"+largePath,"none",imageView);
				}
			}
			// The position rides on the view's tag so a tap reports the position of the cell's
			// current binding, even after the view is recycled.
			img_select.setTag(position);
			img_select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// mOnItemSelectListener must be set before any tap, or this call throws a
					// NullPointerException.
					mOnItemSelectListener.onItemSelect((int) v.getTag());
				}
			});
			// A null or empty selection list leaves every cell unchecked, with no overlay.
			if(null!=list&& pathList!=null&&pathList.size() > 0){
			if (pathList.contains(list.get(position).getImagePath())) {
					img_select.setImageResource(R.drawable.quan_hl);
					view_bg.setVisibility(View.VISIBLE);
				}else {
					img_select.setImageResource(R.drawable.quan);
					view_bg.setVisibility(View.GONE);
				}
			}else{
				img_select.setImageResource(R.drawable.quan);
				view_bg.setVisibility(View.GONE);
			}
		}
		return myViewHolder.getConvertView();
	}

	/**
	 * Swaps in a new list of selected paths and redraws every visible cell.
	 */
	public void setSelectList(List<String> selectlist){
		this.pathList=selectlist;
		notifyDataSetChanged();
	}

	public interface OnItemSelectListener {
        void onItemSelect(final int position);

    }

	public void setOnItemSelectListener(OnItemSelectListener onClick) {
		this.mOnItemSelectListener = onClick;
	}

}
