package info.pelnono.master.widget;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.ImageView;

import info.pelnono.master.utils.uploadphoto.FolderAdapter;

import java.util.List;

/**
 * The drop-down list of photo albums of the picture pickers: ProjectListPopupWindow without the
 * bind-project footer, listing ImageBuckets through FolderAdapter.
 */
public class FilesPopupWindow extends ProjectListPopupWindow {

    public FilesPopupWindow(Activity activity, AdapterView.OnItemClickListener onItemClickListener, ImageView imageView) {
        super(activity, onItemClickListener, imageView);
        lv_file.removeFooterView(footerView);
    }

    /**
     * list holds the ImageBuckets of the albums.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void bingData(List list) {
        lv_file.setAdapter(new FolderAdapter(mActivity, list));
    }
}
