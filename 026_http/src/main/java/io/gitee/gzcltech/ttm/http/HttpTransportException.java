/*
 * Unchecked failure of an HTTP call that keeps the numeric status, readable through statusCode()
 * and also included in the message.
 */
package io.gitee.gzcltech.ttm.http;

public class HttpTransportException extends RuntimeException {

    private final int statusCode;

    public HttpTransportException(int statusCode, String message) {
        super("ttm http transport failed status=" + statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int statusCode() {
        return statusCode;
    }
}
