/*
 * Unchecked exception that carries a whole ErrorMessage, with its own message text taken from that
 * ErrorMessage when it is constructed.
 */
package io.gitee.gzcltech.mvp.errors.exceptions;

import io.gitee.gzcltech.mvp.errors.ErrorMessage;

/**
 * 通用异常, 携带错误报文(错误码, 信息, HTTP状态码, 来源)
 */
public class GenericException extends RuntimeException {

    private final ErrorMessage errorMessage;

    public GenericException(ErrorMessage errorMessage) {
        // A null errorMessage fails here with NullPointerException before the field is assigned.
        super(errorMessage.getMessage());
        this.errorMessage = errorMessage;
    }

    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }
}
