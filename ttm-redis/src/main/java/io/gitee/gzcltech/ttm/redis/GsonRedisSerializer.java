/*
 * Serializes any value into a UTF-8 JSON envelope that names the inferred TtmPayloadType and holds
 * its encoded text. For a Spring Message it keeps the payload plus the headers whose names start
 * with ttm and whose values are non-null, turned into strings. Deserialization decodes the payload
 * with the stored type. Only when the envelope has a headers map does it rebuild a Message around
 * that payload.
 */
package io.gitee.gzcltech.ttm.redis;

import io.gitee.gzcltech.ttm.core.json.TtmGson;
import io.gitee.gzcltech.ttm.core.message.TtmPayloadCodec;
import io.gitee.gzcltech.ttm.core.message.TtmPayloadType;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.messaging.Message;
import org.springframework.messaging.support.MessageBuilder;

/**
 * 以 JSON 信封写入 Redis：负载类型 + 负载文本；整条 {@link Message} 时再带上 {@code ttm*} 头，
 * 读回时还原为 Message，否则还原为负载本身。
 */
public class GsonRedisSerializer implements RedisSerializer<Object> {

    @Override
    public byte[] serialize(Object value) {
        if (value == null) {
            return null;
        }
        Envelope envelope = new Envelope();
        Object data = value;
        // Only ttm-prefixed headers travel. Headers such as id and replyChannel are dropped, so
        // the receiving side's framework supplies its own.
        if (value instanceof Message<?> message) {
            data = message.getPayload();
            envelope.headers = new HashMap<>();
            message.getHeaders().forEach((k, v) -> {
                if (k.startsWith("ttm") && v != null) {
                    envelope.headers.put(k, String.valueOf(v));
                }
            });
        }
        TtmPayloadType type = TtmPayloadCodec.infer(data);
        envelope.payloadType = type.name();
        envelope.payloadJson = TtmPayloadCodec.encode(type, data);
        return TtmGson.get().toJson(envelope).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public Object deserialize(byte[] bytes) {
        // Null or zero-length input gives null, matching the null result that serialize returns
        // for null.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        Envelope envelope = TtmGson.get().fromJson(new String(bytes, StandardCharsets.UTF_8), Envelope.class);
        Object data = TtmPayloadCodec.decode(TtmPayloadType.valueOf(envelope.payloadType), envelope.payloadJson);
        if (envelope.headers == null) {
            return data;
        }
        // A null payload becomes an empty string because a Message cannot carry null. Header
        // values come back as strings.
        return MessageBuilder.withPayload(data == null ? "" : data).copyHeaders(envelope.headers).build();
    }

    private static final class Envelope {
        private String payloadType;
        private String payloadJson;
        private Map<String, String> headers;
    }
}
