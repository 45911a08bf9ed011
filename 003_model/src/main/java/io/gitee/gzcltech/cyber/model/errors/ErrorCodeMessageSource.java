package io.gitee.gzcltech.cyber.model.errors;

import io.gitee.gzcltech.cyber.model.spi.Extension;

import java.util.Locale;

/**
 * 错误码消息源绑定
 * <p>
 * 支持多模块的国际化资源加载
 *
 */
@Extension
public interface ErrorCodeMessageSource {

    /**
     * 获取错误码消息
     *
     * @param code   错误码
     * @param locale Locale对象
     * @return 本地化的错误消息，如果未找到返回null
     */
    String getMessage(String code, Locale locale);

    /**
     * 获取错误码消息（带参数）
     *
     * @param code   错误码
     * @param locale Locale对象
     * @param args   参数列表
     * @return 本地化的错误消息，如果未找到返回null
     */
    String getMessage(String code, Locale locale, Object... args);

    /**
     * 注册业务模块
     *
     * @param moduleName 模块名称（如 "user", "order"）
     * @param baseName   资源基础名称（如 "i18n/error_codes_user"）
     */
    void registerModule(String moduleName, String baseName);

    /**
     * 注册业务模块（指定优先级）
     * <p>
     * 优先级越小，优先级越高
     *
     * @param priority   优先级，数值越小越优先
     * @param moduleName 模块名称
     * @param baseName   资源基础名称
     */
    void registerModule(int priority, String moduleName, String baseName);
}
