/* Stand-in for the maker's java-common library (com.zendesk.util), which no registry here
 * serves: the collection helpers the app calls (emptiness checks, null-to-empty list, read-only
 * copy). */
package com.zendesk.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /** The list itself, or a new empty (mutable) list for null. */
    public static <T> List<T> ensureEmpty(List<T> list) {
        return list == null ? new ArrayList<T>() : list;
    }

    /** A read-only copy; empty for null. */
    public static <T> List<T> unmodifiableList(List<T> list) {
        return list == null ? Collections.<T>emptyList()
                : Collections.unmodifiableList(new ArrayList<T>(list));
    }
}
