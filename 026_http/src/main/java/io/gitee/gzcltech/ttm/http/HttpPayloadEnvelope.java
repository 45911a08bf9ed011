/*
 * Mutable bean for one HTTP message: the payload type name, the payload already encoded as JSON
 * text, and the headers as a string-to-string map. Every field starts null until it is set.
 */
package io.gitee.gzcltech.ttm.http;

import java.util.Map;

/**
 * HTTP 请求/响应体：负载类型（{@link io.gitee.gzcltech.ttm.core.message.TtmPayloadType} 名称）、
 * 编码后的负载与 ttm* 消息头。
 */
public class HttpPayloadEnvelope {

    private String payloadType;
    private String payloadJson;
    /**
     * Values are strings, so header values travel as text whatever their type was in the original
     * message.
     */
    private Map<String, String> headers;

    public String getPayloadType() {
        return payloadType;
    }

    public void setPayloadType(String payloadType) {
        this.payloadType = payloadType;
    }

    public String getPayloadJson() {
        return payloadJson;
    }

    public void setPayloadJson(String payloadJson) {
        this.payloadJson = payloadJson;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
