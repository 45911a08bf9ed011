/*
 * Unchecked, so callers need not declare it; it carries only a message.
 */
package io.gitee.gzcltech.mvp.auth.exceptions;

/**
 * 认证/授权处理失败时抛出的异常
 */
public class AuthException extends RuntimeException {
    public AuthException(String message) {
        super(message);
    }
}
