/*
 * Null-tolerant emptiness checks for maps, where a null map counts as empty.
 */
package io.gitee.gzcltech.ttm.core.util;

import java.util.Map;

/**
 * Map 工具（null 安全）。
 */
public final class MapUtils {

    private MapUtils() {
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> m) {
        return !isEmpty(m);
    }
}
