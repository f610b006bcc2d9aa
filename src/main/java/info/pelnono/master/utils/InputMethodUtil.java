package info.pelnono.master.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard helpers.
 */
public class InputMethodUtil {

    private static InputMethodManager manager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void HideSoftInput(IBinder token, Context context) {
        if (token != null) {
            manager(context).hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Hides the keyboard of the activity's focused view.
     */
    public static void closeInputMethod(Context context, Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            HideSoftInput(focus.getWindowToken(), context);
        }
    }

    public static void closeInputMethod(Context context, View view) {
        HideSoftInput(view.getWindowToken(), context);
    }

    /**
     * Shows the keyboard for the activity's focused view.
     */
    public static void openInputMethod(Context context, Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            openInputMethod(context, focus);
        } else {
            manager(context).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static void openInputMethod(Context context, View view) {
        view.requestFocus();
        manager(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * True when v is a text field and the touch falls outside it, so the keyboard may close.
     */
    public static boolean isHideInput(View v, MotionEvent ev) {
        if (v instanceof EditText) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            return !(ev.getX() > left && ev.getX() < left + v.getWidth()
                    && ev.getY() > top && ev.getY() < top + v.getHeight());
        }
        return false;
    }

    /**
     * True when the visible part of the window is more than 100dp shorter than the root view.
     */
    public static boolean isKeyboardShown(View rootView) {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > 100 * rootView.getResources().getDisplayMetrics().density;
    }
}
