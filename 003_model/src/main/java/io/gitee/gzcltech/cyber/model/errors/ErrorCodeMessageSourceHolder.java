/*
 * Picks the ErrorCodeMessageSource that every error code uses: the first activated SPI extension
 * if there is one, otherwise the shared DefaultErrorCodeMessageSource held in DEFAULT_INSTANCE.
 */
package io.gitee.gzcltech.cyber.model.errors;

import io.gitee.gzcltech.cyber.model.common.Checks;
import io.gitee.gzcltech.cyber.model.common.Singletons;
import io.gitee.gzcltech.cyber.model.spi.ExtensionLoader;

import java.util.List;
import java.util.function.Supplier;

/**
 * 错误码消息源持有者
 * <p>
 * 用于自动查找和管理 ErrorCodeMessageSource 实现
 * 支持 SPI 机制的默认实现和业务捆绑的重载
 *
 */
public final class ErrorCodeMessageSourceHolder {

    /**
     * 默认实例（使用 Singletons.memoize 实现延迟加载和缓存）
     */
    private static final Supplier<ErrorCodeMessageSource> DEFAULT_INSTANCE =
            Singletons.memoize(DefaultErrorCodeMessageSource::new);

    /**
     * SPI 扩展加载器
     */
    private static final ExtensionLoader<ErrorCodeMessageSource> EXTENSION_LOADER =
            ExtensionLoader.getExtensionLoader(ErrorCodeMessageSource.class);

    private ErrorCodeMessageSourceHolder() {
    }

    /**
     * 获取 ErrorCodeMessageSource 实例
     * 优先从 SPI 中查找，如果没有则返回默认实现
     *
     * @return ErrorCodeMessageSource 实例
     */
    public static ErrorCodeMessageSource getMessageSource() {
        // 从 SPI 中加载扩展
        final List<ErrorCodeMessageSource> extensions = EXTENSION_LOADER.getActivateExtensions();
        // The extension list is requested on each call, and modules registered on the default
        // instance only count while no extension is present.
        if (Checks.isEmpty(extensions)) {
            return DEFAULT_INSTANCE.get();
        }

        // 返回第一个加载到的扩展
        return extensions.getFirst();
    }
}
