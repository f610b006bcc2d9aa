/*
 * Stores and reads single values in one private preferences file, picking the typed editor method
 * or getter from the runtime class of the value or the default. A Double has no typed slot, so put
 * stores its raw bits as a long and get turns them back. A Double must therefore be read with a
 * Double default to come back as a number.
 */
package info.pelnono.master.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed values in the app's preferences. get returns a value of the default's type (a Double
 * default gives a Double).
 */
public class SPUtils {

    private static final String FILE_NAME = "share_data";

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Double) {
            // Raw bits keep the exact value, so 0.1 comes back as 0.1 rather than a rounded float.
            editor.putLong(key, Double.doubleToRawLongBits((Double) object));
        } else {
            // Any other value, null included, is stored as its String.valueOf text, so null
            // becomes "null".
            editor.putString(key, String.valueOf(object));
        }
        // commit writes to disk on the calling thread before returning.
        editor.commit();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = prefs(context);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Double) {
            // contains is checked first because getLong needs some default, and 0 would be the
            // wrong bits for the caller's Double default.
            return sp.contains(key) ? Double.longBitsToDouble(sp.getLong(key, 0L)) : (Double) defaultObject;
        }
        return sp.getString(key, defaultObject == null ? null : String.valueOf(defaultObject));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
