/*
 * Unchecked exception for coordinator calls that fail, such as a request that gets no reply.
 */
package io.gitee.gzcltech.ttm.client.gateway;

public class ClientGatewayException extends RuntimeException {
    public ClientGatewayException(String message) {
        super(message);
    }

    public ClientGatewayException(String message, Throwable cause) {
        super(message, cause);
    }
}
