/*
 * Null-tolerant emptiness checks for collections, where null counts as empty. isNotEmpty is
 * therefore true only for a non-null collection that has elements.
 */
package io.gitee.gzcltech.ttm.core.util;

import java.util.Collection;

/**
 * 集合工具（null 安全）。
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }
}
