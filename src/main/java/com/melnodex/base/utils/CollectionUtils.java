/*
 * isEmpty treats a null collection the same as one without elements.
 */
package com.melnodex.base.utils;

import java.util.Collection;

public class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
