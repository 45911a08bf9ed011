/*
 * Holds a code, an HTTP status and a fallback text, and resolves the message on every call by
 * looking the code up in the current message source for the calling thread's locale. The stored
 * text is used only when no bundle holds the code.
 */
package io.gitee.gzcltech.cyber.model.errors;

import java.util.Locale;

/**
 * 错误码抽象基类
 * <p>
 * 提供错误码的通用实现，支持国际化消息获取
 */
public abstract class AbstractErrorCode implements IErrorCode {

    /**
     * 错误码
     */
    private final String code;

    /**
     * HTTP 状态码
     */
    private final int httpStatus;

    /**
     * 默认消息
     */
    private final String defaultMessage;

    protected AbstractErrorCode(String code, int httpStatus, String defaultMessage) {
        this.code = code;
        this.httpStatus = httpStatus;
        this.defaultMessage = defaultMessage;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public int getHttpStatus() {
        return httpStatus;
    }

    @Override
    public String getMessage() {
        // 尝试从国际化资源获取消息
        Locale locale = LocaleContextHolder.getInstance().getCurrentLocale();
        String message = ErrorCodeMessageSourceHolder.getMessageSource().getMessage(code, locale);
        return message != null ? message : defaultMessage;
    }

    @Override
    public String getMessage(Object... args) {
        Locale locale = LocaleContextHolder.getInstance().getCurrentLocale();
        String message = ErrorCodeMessageSourceHolder.getMessageSource().getMessage(code, locale, args);
        if (message != null) {
            return message;
        }

        // 如果没有找到国际化消息，并且提供了参数，则使用字符串格式化
        if (args != null && args.length > 0) {
            // This fallback uses String.format, so default texts take %s-style placeholders, while
            // bundle texts go through MessageFormat with {0}. Arguments with no matching specifier
            // are ignored, so a plain text such as 用户不存在 comes back unchanged.
            return String.format(defaultMessage, args);
        }

        // 没有参数时直接返回默认消息
        return defaultMessage;
    }

    @Override
    public String getDefaultMessage() {
        return defaultMessage;
    }
}
