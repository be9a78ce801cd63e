/*
 * Stand-in for the host platform: collection checks.
 */
package kd.bos.util;

import java.util.Collection;

public class CollectionUtils {

    /**
     * True for null or empty.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
