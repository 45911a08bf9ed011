/*
 * An unchecked exception that carries an IErrorCode alongside its message. The constructors that
 * take no message get their text from errorCode.getMessage() at construction time, so it is fixed
 * in the locale of the throwing thread. The others use the caller's text and keep the code only as
 * data. The of factories forward to the matching constructor.
 */
package io.gitee.gzcltech.cyber.model.errors;

import java.util.Objects;

import lombok.Getter;

/**
 * 业务异常
 * <p>
 * 用于表示业务流程中的异常情况
 *
 */
public class BizException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * 错误码
     */
    @Getter
    private final IErrorCode errorCode;

    /**
     * 构造函数
     *
     * @param errorCode 错误码
     */
    public BizException(IErrorCode errorCode) {
        super(Objects.requireNonNull(errorCode, "errorCode cannot be null").getMessage());
        // Every constructor stores a non-null code, so getCode and the Lombok getter can
        // dereference it without a check.
        this.errorCode = Objects.requireNonNull(errorCode, "errorCode cannot be null");
    }

    /**
     * 构造函数
     *
     * @param errorCode 错误码
     * @param message   自定义消息
     */
    public BizException(IErrorCode errorCode, String message) {
        // The custom message replaces the localized one entirely; the error code's own text and
        // placeholders are not consulted.
        super(message);
        this.errorCode = Objects.requireNonNull(errorCode, "errorCode cannot be null");
    }

    /**
     * 构造函数
     *
     * @param errorCode 错误码
     * @param cause     异常原因
     */
    public BizException(IErrorCode errorCode, Throwable cause) {
        super(Objects.requireNonNull(errorCode, "errorCode cannot be null").getMessage(), cause);
        this.errorCode = Objects.requireNonNull(errorCode, "errorCode cannot be null");
    }

    /**
     * 构造函数
     *
     * @param errorCode 错误码
     * @param message   自定义消息
     * @param cause     异常原因
     */
    public BizException(IErrorCode errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = Objects.requireNonNull(errorCode, "errorCode cannot be null");
    }

    /**
     * 获取错误码字符串
     *
     * @return 错误码
     */
    public String getCode() {
        // This is a shortcut to the code string, for example "203002" for TOKEN_INVALID, without
        // going through getErrorCode().
        return errorCode.getCode();
    }

    /**
     * 获取异常消息
     *
     * @return 异常消息
     */
    @Override
    public String getMessage() {
        // This returns the text fixed at construction; it is not resolved again if the thread's
        // locale changes later.
        return super.getMessage();
    }

    /**
     * 静态工厂方法 - 使用错误码创建异常
     *
     * @param errorCode 错误码
     * @return 业务异常实例
     */
    public static BizException of(IErrorCode errorCode) {
        return new BizException(errorCode);
    }

    /**
     * 静态工厂方法 - 使用错误码和自定义消息创建异常
     *
     * @param errorCode 错误码
     * @param message   自定义消息
     * @return 业务异常实例
     */
    public static BizException of(IErrorCode errorCode, String message) {
        return new BizException(errorCode, message);
    }

    /**
     * 静态工厂方法 - 使用错误码和异常原因创建异常
     *
     * @param errorCode 错误码
     * @param cause     异常原因
     * @return 业务异常实例
     */
    public static BizException of(IErrorCode errorCode, Throwable cause) {
        return new BizException(errorCode, cause);
    }

    /**
     * 静态工厂方法 - 使用错误码、自定义消息和异常原因创建异常
     *
     * @param errorCode 错误码
     * @param message   自定义消息
     * @param cause     异常原因
     * @return 业务异常实例
     */
    public static BizException of(IErrorCode errorCode, String message, Throwable cause) {
        return new BizException(errorCode, message, cause);
    }

}
