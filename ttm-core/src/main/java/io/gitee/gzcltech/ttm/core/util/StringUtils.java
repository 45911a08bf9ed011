/*
 * Null-tolerant string helpers for emptiness and blankness checks, null-to-empty and
 * blank-to-default substitution, content equality across CharSequence types, and joining.
 */
package io.gitee.gzcltech.ttm.core.util;

import java.util.Objects;

/**
 * 字符串工具（null 安全）。
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.isEmpty();
    }

    /**
     * Whitespace-only text such as "  " is blank, unlike isEmpty, which accepts only length zero.
     */
    public static boolean isBlank(CharSequence cs) {
        return cs == null || cs.toString().isBlank();
    }

    public static boolean isNotBlank(CharSequence cs) {
        return !isBlank(cs);
    }

    public static String defaultString(String s) {
        return s == null ? "" : s;
    }

    public static String defaultIfBlank(String s, String defaultStr) {
        return isBlank(s) ? defaultStr : s;
    }

    /**
     * The same reference, including two nulls, counts as equal. Otherwise characters are compared,
     * so a String and a StringBuilder holding the same text match.
     */
    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.toString().contentEquals(b);
    }

    /** 以分隔符连接各元素；null 集合返回 null，null 元素按空串。 */
    public static String join(Iterable<?> items, String separator) {
        if (items == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // A null separator joins the items with nothing between them, so ["a","b"] becomes "ab".
        String sep = defaultString(separator);
        boolean first = true;
        for (Object item : items) {
            if (!first) {
                sb.append(sep);
            }
            first = false;
            sb.append(Objects.toString(item, ""));
        }
        return sb.toString();
    }
}
