/*
 * Null-tolerant helpers used inside the errors package: blank text, empty collections and maps,
 * case-sensitive enum name lookup, and turning a language tag into a Locale.
 */
package io.gitee.gzcltech.mvp.errors;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * 内部工具
 */
class InternalUtil {

    private InternalUtil() {
    }

    /**
     * null, 空串或只有空白字符
     */
    static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * 名称(区分大小写)是否是枚举的一个常量, null都返回false
     */
    static <E extends Enum<E>> boolean isValidEnum(Class<E> enumClass, String name) {
        if (enumClass == null || name == null) {
            return false;
        }
        // Compares against name() exactly, so "days" does not match TimeUnit.DAYS.
        for (E e : enumClass.getEnumConstants()) {
            if (e.name().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * "zh_CN", "zh-CN", "en" 转换成Locale
     */
    static Locale toLocale(String lang) {
        // "zh_CN" and "zh-CN" both split into [zh, CN], and "en" gives a language-only Locale; any
        // third part is ignored, and a null lang throws.
        String[] parts = lang.trim().split("[_-]");
        if (parts.length == 1) {
            return Locale.of(parts[0]);
        }
        return Locale.of(parts[0], parts[1]);
    }
}
