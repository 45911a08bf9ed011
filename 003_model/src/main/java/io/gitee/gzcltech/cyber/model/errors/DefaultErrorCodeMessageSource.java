/*
 * Resolves error texts from the ResourceBundles of several registered modules. Modules are grouped
 * by priority in a sorted map. Each lookup walks the priorities from the lowest number upward,
 * loads each module's bundle for the locale through a cache, and returns the text from the first
 * bundle that holds the code. Bundles are loaded under one lock and cached by base name plus
 * locale; clearCache makes them load again on next use.
 */
package io.gitee.gzcltech.cyber.model.errors;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 默认错误码消息源
 * <p>
 * 支持多模块的国际化资源加载
 */
public class DefaultErrorCodeMessageSource implements ErrorCodeMessageSource {

    /** 无对应语言文件时读基础文件，而不是 JVM 默认语言的文件 */
    private static final ResourceBundle.Control NO_FALLBACK =
            ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT);

    /**
     * 模块配置（按优先级排序）
     * priority值越小优先级越高
     */
    private final ConcurrentSkipListMap<Integer, Map<String, ModuleEntry>> modulesByPriority =
            new ConcurrentSkipListMap<>();

    /**
     * ResourceBundle 缓存
     */
    private final Map<String, ResourceBundle> bundleCache = new ConcurrentHashMap<>();

    /**
     * 锁，保证资源加载的线程安全
     */
    private final ReentrantLock bundleLock = new ReentrantLock();

    /**
     * 构造函数
     * <p>
     * 默认加载公共模块的 error_codes 资源
     */
    public DefaultErrorCodeMessageSource() {
        // 注册默认的公共模块错误码资源
        registerModule(100, "common", "i18n/error_codes");
    }

    @Override
    public void registerModule(String moduleName, String baseName) {
        // 默认优先级为100
        registerModule(100, moduleName, baseName);
    }

    @Override
    public void registerModule(int priority, String moduleName, String baseName) {
        // Entries are keyed by priority and then by module name. Registering the same name at the
        // same priority replaces the earlier base name, so registerModule("common", "x") replaces
        // the default "i18n/error_codes". The same name at another priority adds a second entry
        // instead.
        modulesByPriority.computeIfAbsent(priority, k -> new ConcurrentHashMap<>()).put(moduleName, new ModuleEntry(moduleName, baseName));
    }

    @Override
    public String getMessage(String code, Locale locale) {
        // 从所有模块的所有优先级中查找第一个匹配的消息
        return getMessageFromAnyBundle(code, locale);
    }

    @Override
    public String getMessage(String code, Locale locale, Object... args) {
        String pattern = getMessageFromAnyBundle(code, locale);
        if (pattern == null) {
            return null;
        }

        // Without args the raw pattern comes back unformatted, so {0} placeholders and doubled
        // quotes stay exactly as written.
        if (args == null || args.length == 0) {
            return pattern;
        }

        // 使用 MessageFormat 格式化参数
        MessageFormat format = new MessageFormat(pattern, locale);
        // MessageFormat treats single quotes as escapes, so once args are given a bundle text
        // needs '' for a literal apostrophe.
        return format.format(args);
    }

    /**
     * 从所有模块的ResourceBundle中获取消息
     * <p>
     * 查找顺序：按priority从小到大，遇到的第一个包含该code的bundle即返回
     */
    private String getMessageFromAnyBundle(String code, Locale locale) {
        // 遍历所有优先级（ConcurrentSkipListMap按key排序，即priority顺序）
        for (Map.Entry<Integer, Map<String, ModuleEntry>> entry : modulesByPriority.entrySet()) {
            // Within one priority the modules come from a ConcurrentHashMap, whose iteration order
            // is unspecified. Two modules at the same priority that both define a code have no
            // fixed winner.
            for (ModuleEntry module : entry.getValue().values()) {
                // 获取该模块的ResourceBundle
                ResourceBundle bundle = getBundle(module.getBaseName(), locale);
                if (bundle != null && bundle.containsKey(code)) {
                    return bundle.getString(code);
                }
            }
        }
        return null;
    }

    /**
     * 获取 ResourceBundle（带缓存）
     * <p>
     * 使用 Double-Check Locking 模式保证线程安全，避免并发问题
     *
     * @param baseName 资源基础名称
     * @param locale   Locale对象
     * @return ResourceBundle对象，如果资源不存在则返回 null
     */
    private ResourceBundle getBundle(String baseName, Locale locale) {
        // Locale.toString gives for example zh_CN, so the key becomes i18n/error_codes_zh_CN.
        String cacheKey = baseName + "_" + locale.toString();

        // 第一次检查（无锁）
        ResourceBundle bundle = bundleCache.get(cacheKey);
        if (bundle != null) {
            return bundle;
        }

        // 缓存未命中，获取锁进行加载
        bundleLock.lock();
        try {
            // 第二次检查（持锁），防止重复加载
            bundle = bundleCache.get(cacheKey);
            if (bundle != null) {
                return bundle;
            }

            // 加载资源
            try {
                // 优先使用Thread Context ClassLoader
                ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
                if (contextClassLoader != null) {
                    bundle = ResourceBundle.getBundle(baseName, locale, contextClassLoader, NO_FALLBACK);
                } else {
                    bundle = ResourceBundle.getBundle(baseName, locale, NO_FALLBACK);
                }
                // Only successful loads are cached. A missing bundle raises
                // MissingResourceException, which is caught, and the load is tried again under the
                // lock on every later lookup.
                bundleCache.put(cacheKey, bundle);
                return bundle;
            } catch (Exception ignored) {
                // 资源不存在或加载失败，返回 null
                return null;
            }
        } finally {
            bundleLock.unlock();
        }
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        bundleCache.clear();
    }
}
