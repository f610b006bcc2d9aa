package info.pelnono.master.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import info.pelnono.master.R;

/**
 * Device helpers. PRE_CUPCAKE tells whether the status bar can be made translucent (API 19+), so
 * that a screen's header draws beneath it and must grow by the status bar height.
 */
public class DeviceUtil {

    public static final boolean PRE_CUPCAKE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getSDKVersionNumber() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Height of the status bar in px, 0 when the system names none.
     */
    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Lets the screen draw beneath a translucent status bar.
     */
    public static void setTranslucent(Activity activity) {
        if (PRE_CUPCAKE) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * For a tab page whose header (R.id.layout_top) sits at the top of the screen: makes the
     * status bar translucent and grows the header by its height, padding its content below it.
     */
    public static void loginheight(View view) {
        View top = view.findViewById(R.id.layout_top);
        if (!PRE_CUPCAKE || top == null || !(view.getContext() instanceof Activity)) {
            return;
        }
        setTranslucent((Activity) view.getContext());
        int statusHeight = getStatusHeight(view.getContext());
        ViewGroup.LayoutParams params = top.getLayoutParams();
        if (params != null && params.height > 0) {
            params.height += statusHeight;
            top.setLayoutParams(params);
        }
        top.setPadding(top.getPaddingLeft(), top.getPaddingTop() + statusHeight, top.getPaddingRight(), top.getPaddingBottom());
    }
}
