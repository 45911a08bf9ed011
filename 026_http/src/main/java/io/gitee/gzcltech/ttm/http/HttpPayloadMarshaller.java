/*
 * Converts between Spring messages or plain objects and the JSON envelope that is sent over HTTP.
 * For outgoing data, TtmPayloadCodec infers the payload type, and that type's name travels with
 * the encoded JSON. On the receiving side, toMessage and decodeBody parse the name back to pick
 * the same codec for decoding.
 */
package io.gitee.gzcltech.ttm.http;

import io.gitee.gzcltech.ttm.core.message.TtmPayloadCodec;
import io.gitee.gzcltech.ttm.core.message.TtmPayloadType;

import java.util.HashMap;
import java.util.Map;

import org.springframework.messaging.Message;
import org.springframework.messaging.support.MessageBuilder;

/**
 * 内部 Message 与 {@link HttpPayloadEnvelope} 互转。
 */
public final class HttpPayloadMarshaller {

    private HttpPayloadMarshaller() {
    }

    public static HttpPayloadEnvelope toEnvelope(Message<?> message) {
        Object data = message.getPayload();
        HttpPayloadEnvelope envelope = toEnvelope(data);
        Map<String, String> headers = new HashMap<>();
        message.getHeaders().forEach((k, v) -> {
            // Only headers whose names start with "ttm" are copied, and each value is flattened
            // with String.valueOf, so standard Spring headers such as id and timestamp are
            // dropped.
            if (k.startsWith("ttm")) {
                headers.put(k, String.valueOf(v));
            }
        });
        envelope.setHeaders(headers);
        return envelope;
    }

    /**
     * No headers are set on this path; only the Message overload copies them.
     */
    public static HttpPayloadEnvelope toEnvelope(Object data) {
        TtmPayloadType type = infer(data);
        HttpPayloadEnvelope envelope = new HttpPayloadEnvelope();
        envelope.setPayloadType(type.name());
        envelope.setPayloadJson(TtmPayloadCodec.encode(type, data));
        return envelope;
    }

    public static Message<?> toMessage(HttpPayloadEnvelope envelope) {
        // Enum.valueOf throws IllegalArgumentException for a name that is not a TtmPayloadType
        // constant, and NullPointerException for a null name.
        TtmPayloadType type = TtmPayloadType.valueOf(envelope.getPayloadType());
        Object data = TtmPayloadCodec.decode(type, envelope.getPayloadJson());
        MessageBuilder<Object> builder = MessageBuilder.withPayload(data);
        // Headers come back as strings, so a header that had another type before it was sent
        // arrives here as its string form.
        if (envelope.getHeaders() != null) {
            envelope.getHeaders().forEach(builder::setHeader);
        }
        return builder.build();
    }

    public static Object decodeBody(HttpPayloadEnvelope envelope) {
        TtmPayloadType type = TtmPayloadType.valueOf(envelope.getPayloadType());
        return TtmPayloadCodec.decode(type, envelope.getPayloadJson());
    }

    private static TtmPayloadType infer(Object data) {
        return TtmPayloadCodec.infer(data);
    }
}
