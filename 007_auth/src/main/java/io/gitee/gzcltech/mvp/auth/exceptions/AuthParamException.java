/*
 * Unchecked exception carrying parameter-validation failure messages, optionally with the
 * underlying cause.
 */
package io.gitee.gzcltech.mvp.auth.exceptions;

/**
 * 参数校验失败时抛出的异常
 */
public class AuthParamException extends RuntimeException {
    public AuthParamException(String message) {
        super(message);
    }

    public AuthParamException(String message, Throwable cause) {
        super(message, cause);
    }
}
