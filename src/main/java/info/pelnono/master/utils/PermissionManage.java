package info.pelnono.master.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import info.pelnono.master.ui.RequestCode;

public class PermissionManage {

    /**
     * Requests the permission only when it is not granted yet. The result reaches the activity's
     * onRequestPermissionsResult with request code OPEN_APPPERMISSION.
     */
    public static void requestPermissions(Activity activity, String permission) {
        //没有该权限的话：申请权限
        if (ContextCompat.checkSelfPermission(activity, permission)
                != PackageManager.PERMISSION_GRANTED) {

            //申请权限,请求码为OPEN_APPPERMISSION
            ActivityCompat.requestPermissions(activity,
                    new String[]{permission},
                    RequestCode.OPEN_APPPERMISSION);
        }
    }

}
