/*
 * Wraps a platform ActivityOptions for a launch that scales up from a rectangle of a view;
 * toBundle gives the bundle that ActivityCompatICS passes on.
 */
package info.pelnono.master.utils.activityoptions;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Bundle;
import android.view.View;

/**
 * Options of a screen start that scales up from a view.
 */
public class ActivityOptionsCompatICS {

    private final ActivityOptions options;

    private ActivityOptionsCompatICS(ActivityOptions options) {
        this.options = options;
    }

    public static ActivityOptionsCompatICS makeScaleUpAnimation(Activity activity, View source, int startX, int startY,
                                                                int width, int height) {
        // startX and startY are relative to source, and width and height set the starting size of
        // the new screen.
        return new ActivityOptionsCompatICS(ActivityOptions.makeScaleUpAnimation(source, startX, startY, width, height));
    }

    public Bundle toBundle() {
        return options.toBundle();
    }
}
