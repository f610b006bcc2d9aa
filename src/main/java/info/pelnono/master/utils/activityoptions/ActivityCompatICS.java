/*
 * Starts an activity with an options bundle, such as the one ActivityOptionsCompatICS.toBundle
 * gives, so its launch animation is applied.
 */
package info.pelnono.master.utils.activityoptions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts a screen with ActivityOptionsCompatICS options.
 */
public class ActivityCompatICS {

    public static void startActivity(Activity activity, Intent intent, Bundle options) {
        activity.startActivity(intent, options);
    }
}
