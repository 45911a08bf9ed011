/*
 * Turns Kafka record values back into objects. The bytes are read as UTF-8 text and passed to
 * TtmPayloadCodec.decode with a payload type taken from the ttm-payload-type header written by
 * GsonKafkaSerializer. Without headers, or without that header, the type defaults to STRING.
 */
package io.gitee.gzcltech.ttm.server.adapter.kafka;

import io.gitee.gzcltech.ttm.core.message.TtmPayloadCodec;
import io.gitee.gzcltech.ttm.core.message.TtmPayloadType;

import java.nio.charset.StandardCharsets;

import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.serialization.Deserializer;

/**
 * Kafka deserializer paired with {@link GsonKafkaSerializer}; reads the payload type from the
 * {@code ttm-payload-type} header.
 */
public class GsonKafkaDeserializer implements Deserializer<Object> {

    @Override
    public Object deserialize(String topic, byte[] data) {
        // The header-less overload passes null headers, so this path always decodes as STRING.
        return deserialize(topic, null, data);
    }

    @Override
    public Object deserialize(String topic, Headers headers, byte[] data) {
        // A null value, such as a tombstone record, is returned as null and never reaches the
        // codec.
        if (data == null) {
            return null;
        }
        TtmPayloadType type = TtmPayloadType.STRING;
        if (headers != null) {
            // lastHeader takes the most recently added value if the key occurs more than once. The
            // value must be an exact enum constant name, because Enum.valueOf throws
            // IllegalArgumentException otherwise.
            Header h = headers.lastHeader("ttm-payload-type");
            if (h != null) {
                type = TtmPayloadType.valueOf(new String(h.value(), StandardCharsets.UTF_8));
            }
        }
        return TtmPayloadCodec.decode(type, new String(data, StandardCharsets.UTF_8));
    }
}
