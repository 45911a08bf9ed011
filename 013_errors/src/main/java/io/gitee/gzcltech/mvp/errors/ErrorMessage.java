/*
 * Immutable carrier for one built error: code, final message text, HTTP-style status and source
 * application name, with Lombok-generated getters and toString.
 */
package io.gitee.gzcltech.mvp.errors;

import lombok.Getter;
import lombok.ToString;

/**
 * @see ErrorMessageBuilder
 */
@Getter
@ToString
public class ErrorMessage {

    private final String code;

    private final String message;

    private final Integer statusCode;

    private final String source;

    public ErrorMessage(String code, String message, Integer statusCode, String source) {
        this.code = code;
        this.message = message;
        this.statusCode = statusCode;
        this.source = source;
    }

}
