/*
 * Renders one row per album bucket: a cover image and the label name（count）. The cover is the
 * bucket's first image, taken from its thumbnail file when that exists, else from its full image
 * file when that exists. A bucket with a null or empty image list gets the no-pictures drawable
 * instead.
 */
package info.pelnono.master.utils.uploadphoto;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import info.pelnono.master.R;
import info.pelnono.master.adapter.BasicAdapter;
import info.pelnono.master.utils.FileUtils;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.MyViewHolder;

import java.util.List;

public class FolderAdapter extends BasicAdapter<ImageBucket> {

    private List<ImageBucket> list;
    private Activity mActivity;

    public FolderAdapter(Activity activity, List<ImageBucket> list) {
        super(activity, list);
        this.list = list;
        this.mActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder myViewHolder = MyViewHolder.get(context, convertView, parent, R.layout.camera_select_folder, position);
        ImageView imageView = myViewHolder.getView(R.id.file_image);
        TextView folderName = myViewHolder.getView(R.id.name);
        String path;
        // The label shows the bucket's stored count field, not imageList.size().
        if (list.get(position).imageList != null && list.get(position).imageList.size() != 0) {
            path = list.get(position).imageList.get(0).imagePath;
            folderName.setText(list.get(position).bucketName + "（" + list.get(position).count + "）");
        } else {
            path = "default";
        }
        // "default" marks an empty bucket, but an image whose path is literally "default" would
        // also take this branch.
        if (path.equals("default")) {
            GlideUtil.loadImage(mActivity, R.drawable.plugin_camera_no_pictures, imageView);
        } else {
            ImageItem imageItem = list.get(position).imageList.get(0);
            if (FileUtils.fileIsExists(imageItem.thumbnailPath)) {
                GlideUtil.loadImage(mActivity, "file://" + imageItem.thumbnailPath, "none", imageView);
            } else if (FileUtils.fileIsExists(imageItem.imagePath)) {
                GlideUtil.loadImage(mActivity, "file://" + imageItem.imagePath, "none", imageView);
            }
        }
        return myViewHolder.getConvertView();
    }

}
