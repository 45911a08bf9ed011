/*
 * Supplies the locale used for error messages. A per-thread value is used when one has been set.
 * Otherwise it falls back to a process-wide default, read once from the error.code.lang system
 * property when the instance is built, or Locale.CHINA if that property is unset or empty.
 */
package io.gitee.gzcltech.cyber.model.errors;

import io.gitee.gzcltech.cyber.model.common.Singletons;

import java.util.Locale;
import java.util.function.Supplier;

/**
 * Locale 上下文持有者
 * <p>
 * 用于在ThreadLocal中存储当前请求的Locale，实现请求作用域传递
 */
public final class LocaleContextHolder {

    /**
     * 单例实例（使用 Singletons.memoize 实现延迟加载和缓存）
     */
    private static final Supplier<LocaleContextHolder> INSTANCE =
            Singletons.memoize(LocaleContextHolder::new);

    /**
     * ThreadLocal存储Locale
     */
    private final ThreadLocal<Locale> localeHolder = new ThreadLocal<>();

    /**
     * 默认Locale（从系统属性读取）
     */
    private volatile Locale defaultLocale;

    private LocaleContextHolder() {
        // 从系统属性读取默认Locale
        String defaultLang = System.getProperty("error.code.lang");
        if (defaultLang != null && !defaultLang.isEmpty()) {
            this.defaultLocale = parseLocale(defaultLang);
        } else {
            // 默认使用中文
            this.defaultLocale = Locale.CHINA;
        }
    }

    public static LocaleContextHolder getInstance() {
        return INSTANCE.get();
    }

    /**
     * 解析Locale字符串
     *
     * @param lang Locale字符串（如 "zh_CN", "en_US"）
     * @return Locale对象
     */
    @SuppressWarnings("ConstantConditions")
    private Locale parseLocale(String lang) {
        // A limit of 2 splits only at the first underscore: "en_US" gives en and US, "en" gives
        // just the language, and "zh_CN_x" keeps "CN_x" as the country.
        String[] parts = lang.split("_", 2);
        if (parts.length == 2) {
            return Locale.of(parts[0], parts[1]);
        } else if (parts.length == 1) {
            return Locale.of(parts[0]);
        }
        // 解析失败，返回默认Locale
        return Locale.CHINA;
    }

    /**
     * 获取当前Locale
     * <p>
     * 如果未设置，则返回默认Locale
     *
     * @return 当前Locale
     */
    public Locale getCurrentLocale() {
        final Locale locale = localeHolder.get();
        // A null thread value, including one set on purpose with setCurrentLocale(null), falls
        // through to the default. If the default itself was set to null, null is returned.
        return locale != null ? locale : defaultLocale;
    }

    /**
     * 设置当前Locale
     *
     * @param locale Locale对象
     */
    public void setCurrentLocale(Locale locale) {
        localeHolder.set(locale);
    }

    /**
     * 清理当前ThreadLocal
     * <p>
     * 必须在请求结束后调用，避免内存泄漏
     */
    public void clear() {
        // On pooled threads a locale left set carries over into the next task on that thread, so
        // pair setCurrentLocale with clear in a finally block.
        localeHolder.remove();
    }

    /**
     * 设置默认Locale
     *
     * @param locale 默认Locale
     */
    public void setDefaultLocale(Locale locale) {
        // Because the field is volatile, a new default is seen by all threads, but threads that
        // have their own value keep using it.
        this.defaultLocale = locale;
    }

    /**
     * 获取默认Locale
     *
     * @return 默认Locale
     */
    public Locale getDefaultLocale() {
        return defaultLocale;
    }
}
