/*
 * Null-safe emptiness checks for arrays, lists and maps. Each overload returns false for null or
 * size zero and true otherwise, so callers can skip their own null checks before reading elements.
 */
package info.pelnono.master.utils;

import java.util.List;
import java.util.Map;

public class CollectionUtils {

    /**
     * 集合是否不为"空"：null，[](size=0)
     *
     * @param array
     * @return
     */
    public static boolean isNonempty(final Object[] array) {
        return ((array != null) && (array.length != 0));
    }

    /**
     * 集合是否不为"空"：null，[](size=0)
     *
     * @param list
     * @return
     */
    public static boolean isNonempty(final List<?> list) {
        return ((list != null) && (list.size() != 0));
    }

    /**
     * 集合是否不为"空"：null，[](size=0)
     *
     * @param map
     * @return
     */
    public static boolean isNonempty(final Map<?, ?> map) {
        return ((map != null) && (map.size() != 0));
    }

}
