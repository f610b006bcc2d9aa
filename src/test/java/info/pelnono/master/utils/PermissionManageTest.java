/*
 * Checks that PermissionManage asks the activity for a permission it lacks, with the app's request
 * code, and skips asking when the application already holds it.
 */
package info.pelnono.master.utils;

import android.Manifest;
import android.app.Activity;

import info.pelnono.master.ui.RequestCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PermissionManageTest {

    @Test
    public void asksOnlyForAPermissionNotYetGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        PermissionManage.requestPermissions(activity, Manifest.permission.CAMERA);
        // Robolectric records the request on the activity's shadow, including the code it was made
        // with.
        assertEquals(RequestCode.OPEN_APPPERMISSION, shadow.getLastRequestedPermission().requestCode);

        // Permissions are granted on the application's shadow, so every activity of the app sees
        // them.
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A new activity has no recorded requests, so the null below can come only from the second
        // call asking for nothing.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionManage.requestPermissions(other, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertNull(Shadows.shadowOf(other).getLastRequestedPermission());
    }
}
