package info.pelnono.master.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made on first use and kept in the app's preferences: the device token the backend
 * knows this installation by.
 */
public class DeviceIdUtil {

    private static final String PREFS = "device";
    private static final String KEY = "deviceId";

    public static synchronized String readDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = preferences.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY, id).commit();
        }
        return id;
    }
}
