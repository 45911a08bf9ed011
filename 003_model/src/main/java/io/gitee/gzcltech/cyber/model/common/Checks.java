package io.gitee.gzcltech.cyber.model.common;

import java.util.Collection;

/**
 * Null-safe checks on strings and collections.
 */
public final class Checks {

    private Checks() {
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(String str) {
        return str == null || str.isBlank();
    }

    /**
     * True for a null or empty collection.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
