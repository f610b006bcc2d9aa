/*
 * Checks the isNonempty overloads for arrays, lists and maps: null and empty give false, and a
 * single element gives true.
 */
package info.pelnono.master.utils;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CollectionUtilsTest {

    @Test
    public void nullAndEmptyAreEmptyAndOneElementIsNot() {
        // Each cast picks the overload that receives null; a bare null would match several
        // overloads and not compile.
        assertFalse(CollectionUtils.isNonempty((Object[]) null));
        assertFalse(CollectionUtils.isNonempty(new Object[0]));
        assertTrue(CollectionUtils.isNonempty(new Object[]{1}));
        assertFalse(CollectionUtils.isNonempty((java.util.List<?>) null));
        assertFalse(CollectionUtils.isNonempty(Collections.emptyList()));
        assertTrue(CollectionUtils.isNonempty(Collections.singletonList(1)));
        assertFalse(CollectionUtils.isNonempty((java.util.Map<?, ?>) null));
        assertFalse(CollectionUtils.isNonempty(Collections.emptyMap()));
        assertTrue(CollectionUtils.isNonempty(Collections.singletonMap(1, 1)));
    }
}
