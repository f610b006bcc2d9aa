package info.pelnono.master.bean;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen size of the given activity, read once when built.
 */
public class ScreenInfo {
    private int width;

    public ScreenInfo(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
    }

    public int getWidth() {
        return width;
    }
}
