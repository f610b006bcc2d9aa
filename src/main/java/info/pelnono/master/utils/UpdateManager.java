package info.pelnono.master.utils;

import android.content.Context;
import android.content.Intent;

import info.pelnono.master.AppContext;
import info.pelnono.master.bean.UpdateInfo;
import info.pelnono.master.ui.activity.AppUpdateActivity;

/**
 * Compares the backend's latest version (/home/version) with the installed one.
 */
public class UpdateManager {

    /**
     * Whether code is newer than the installed versionCode.
     */
    public static boolean isUpdate(int code) {
        return code > AppContext.getInstance().getAppVersion();
    }

    /**
     * Opens AppUpdateActivity with updateInfo under "info" when it is newer; false when the app is
     * already up to date.
     */
    public static boolean checkUpdate(Context context, UpdateInfo updateInfo) {
        if (!isUpdate(updateInfo.getCode())) {
            return false;
        }
        Intent intent = new Intent(context, AppUpdateActivity.class);
        intent.putExtra("info", updateInfo);
        context.startActivity(intent);
        return true;
    }
}
