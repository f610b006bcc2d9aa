package info.pelnono.master.widget;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * The drop-down list of a user's projects; the same window as ProjectListPopupWindow.
 */
public class ProjectItemPopupWindow extends ProjectListPopupWindow {

    public ProjectItemPopupWindow(Activity activity, AdapterView.OnItemClickListener onItemClickListener, ImageView imageView) {
        super(activity, onItemClickListener, imageView);
    }
}
