/*
 * Checks that CacheHelper persists an object under a key so that a separate instance reads it
 * back, and that removal makes reads give null. Reads are delivered asynchronously through the
 * main looper, so the helper here drains that looper before returning what arrived.
 */
package info.pelnono.master.utils;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CacheHelperTest {

    private static List<Object> open(String key) {
        final List<Object> read = new ArrayList<>();
        new CacheHelper<Object>().openObject(key, read::add);
        // Nothing may be delivered during openObject itself, only on a later main-loop turn.
        assertTrue("answers after the caller goes on", read.isEmpty());
        // Robolectric's paused main looper runs the posted read only when idled.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return read;
    }

    @Test
    public void savedObjectsAreReadBackByAnotherInstanceUntilRemoved() {
        new CacheHelper<ArrayList<String>>().saveObject("city", new ArrayList<>(Arrays.asList("北京", "上海")));
        assertEquals(Arrays.asList(Arrays.asList("北京", "上海")), open("city"));

        new CacheHelper<Object>().removeObject("city");
        // After removal, and for a key never saved, exactly one answer is still given, and it is
        // null; get(0) throws if no answer came.
        assertNull(open("city").get(0));
        assertNull(open("never saved").get(0));
    }
}
