/*
 * Thin wrappers that pass messages to android.util.Log only while isDebug is true. isDebug is read
 * on every call, so changing it takes effect at once.
 */
package info.pelnono.master.utils;

import android.util.Log;

/**
 * android.util.Log behind one switch.
 */
public class LogUtil {

    /**
     * Public and mutable, and shared by every caller.
     */
    public static boolean isDebug = true;

    public static void v(String tag, String msg) {
        if (isDebug) {
            // String.valueOf turns a null msg into "null".
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isDebug) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
