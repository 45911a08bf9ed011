/*
 * Encodes outgoing objects as UTF-8 text for Kafka and records the TtmPayloadType it used in a
 * ttm-payload-type header, so GsonKafkaDeserializer can decode with the same type. A type header
 * set by the caller takes priority; otherwise the type comes from TtmPayloadTypes.infer.
 * TtmPayloadCodec.encode then produces the text from that type and the object.
 */
package io.gitee.gzcltech.ttm.server.adapter.kafka;

import io.gitee.gzcltech.ttm.core.message.TtmPayloadCodec;
import io.gitee.gzcltech.ttm.core.message.TtmPayloadType;

import java.nio.charset.StandardCharsets;

import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.serialization.Serializer;

/**
 * Kafka serializer that stamps the payload type header so consumers can deserialize
 * correctly.
 */
public class GsonKafkaSerializer implements Serializer<Object> {

    @Override
    public byte[] serialize(String topic, Object data) {
        // Without headers no type header can be written, so a consumer of this record falls back
        // to STRING whatever type was inferred.
        return serialize(topic, null, data);
    }

    @Override
    public byte[] serialize(String topic, Headers headers, Object data) {
        if (data == null) {
            return null;
        }
        TtmPayloadType type = resolveType(headers, data);
        // The header is added only when absent, so a type the caller supplied is kept and repeated
        // calls on the same headers never stack duplicates.
        if (headers != null && headers.lastHeader("ttm-payload-type") == null) {
            headers.add("ttm-payload-type", type.name().getBytes(StandardCharsets.UTF_8));
        }
        return TtmPayloadCodec.encode(type, data).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * An explicit header beats inference. For example, a Map sent with header BRANCH_RESULT is
     * encoded as BRANCH_RESULT, not CLIENT_MAP.
     */
    private TtmPayloadType resolveType(Headers headers, Object data) {
        if (headers != null) {
            Header h = headers.lastHeader("ttm-payload-type");
            if (h != null) {
                return TtmPayloadType.valueOf(new String(h.value(), StandardCharsets.UTF_8));
            }
        }
        return TtmPayloadTypes.infer(data);
    }
}
