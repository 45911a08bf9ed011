/*
 * Builds the stream-based counterparts of the list gateways. The outbound handler appends the
 * serialized request with a fresh reply key for each call, blocks on that key for up to the
 * timeout, deletes it, and deserializes the first reply. In one-way mode it runs checkAck and
 * returns null. The inbound gateways wrap RedisStreamInboundGateway: one-way ones take a group and
 * consumer from the caller, and request-reply ones use a fixed group with a fixed consumer name.
 */
package io.gitee.gzcltech.ttm.redis;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.connection.stream.MapRecord;
import org.springframework.data.redis.connection.stream.StreamOffset;
import org.springframework.data.redis.connection.stream.StreamReadOptions;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.integration.handler.AbstractReplyProducingMessageHandler;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHandler;

/**
 * Redis Stream 上的端点（transport=redis-stream）。请求以 XADD 写入 Stream（字段 {@code body}、
 * {@code replyTo}），对端在消费组中读取，回复写入一次性的 {@code replyTo} Stream。
 * 单向投递同样等待对端的投递确认，使随后的 submit / abort 不能抢先。
 * {@code wholeMessage} 为 true 时连同 {@code ttm-*} 头整条传输。
 */
public final class RedisStreamIntegrationSupport {

    /**
     * Every request-reply inbound gateway joins this group as the consumer "gateway", so gateways
     * reading the same stream split its entries between them.
     */
    private static final String GATEWAY_GROUP = "ttm.gateway";

    private RedisStreamIntegrationSupport() {
    }

    public static MessageHandler oneWayOutbound(String stream, LettuceConnectionFactory cf,
            GsonRedisSerializer serializer, boolean wholeMessage) {
        // One-way sends wait for the fixed acknowledgement timeout rather than a configured one.
        return new StreamOutboundGateway(stream, new StringRedisTemplate(cf), serializer,
                RedisIntegrationSupport.ACK_TIMEOUT_MS, wholeMessage, true);
    }

    public static RedisStreamInboundGateway oneWayInbound(String stream, LettuceConnectionFactory cf, String group,
            String consumer, GsonRedisSerializer serializer, boolean wholeMessage) {
        return new RedisStreamInboundGateway(stream, new StringRedisTemplate(cf), serializer,
                RedisIntegrationSupport.ACK_TIMEOUT_MS, wholeMessage, group, consumer, true);
    }

    public static MessageHandler requestReplyOutbound(String stream, LettuceConnectionFactory cf,
            GsonRedisSerializer serializer, long timeoutMs, boolean wholeMessage) {
        return new StreamOutboundGateway(stream, new StringRedisTemplate(cf), serializer, timeoutMs, wholeMessage,
                false);
    }

    public static RedisStreamInboundGateway requestReplyInbound(String stream, LettuceConnectionFactory cf,
            GsonRedisSerializer serializer, long timeoutMs, boolean wholeMessage) {
        return new RedisStreamInboundGateway(stream, new StringRedisTemplate(cf), serializer, timeoutMs,
                wholeMessage, GATEWAY_GROUP, "gateway", false);
    }

    private static final class StreamOutboundGateway extends AbstractReplyProducingMessageHandler {

        private final String stream;
        private final StringRedisTemplate template;
        private final GsonRedisSerializer serializer;
        private final long timeoutMs;
        private final boolean wholeMessage;
        private final boolean oneWay;

        StreamOutboundGateway(String stream, StringRedisTemplate template, GsonRedisSerializer serializer,
                long timeoutMs, boolean wholeMessage, boolean oneWay) {
            this.stream = stream;
            this.template = template;
            this.serializer = serializer;
            this.timeoutMs = timeoutMs;
            this.wholeMessage = wholeMessage;
            this.oneWay = oneWay;
        }

        @Override
        protected Object handleRequestMessage(Message<?> message) {
            // A random UUID makes the reply key unique to each call, so concurrent requests do not
            // read each other's replies.
            String replyTo = stream + ":reply:" + UUID.randomUUID();
            // With wholeMessage the Message itself is serialized, so its ttm headers reach the
            // receiver.
            Object value = wholeMessage ? message : message.getPayload();
            template.opsForStream().add(stream, Map.of(
                    RedisStreamInboundGateway.BODY, new String(serializer.serialize(value), StandardCharsets.UTF_8),
                    RedisStreamInboundGateway.REPLY_TO, replyTo));
            // Reads from the start of the reply stream, so a reply written before the read begins
            // is still found. The read blocks for at most timeoutMs.
            List<MapRecord<String, Object, Object>> replies = template.opsForStream().read(
                    StreamReadOptions.empty().count(1).block(Duration.ofMillis(timeoutMs)),
                    StreamOffset.fromStart(replyTo));
            // The reply key is deleted right after reading, whether or not a reply came. A late
            // reply recreates the key, and the receiver's expiry later removes it.
            template.delete(replyTo);
            // With no reply within the timeout this is null. checkAck turns that into a timeout
            // error in one-way mode, and otherwise it is returned as is.
            Object reply = replies == null || replies.isEmpty() ? null : serializer.deserialize(String.valueOf(
                    replies.get(0).getValue().get(RedisStreamInboundGateway.BODY)).getBytes(StandardCharsets.UTF_8));
            if (oneWay) {
                RedisIntegrationSupport.checkAck(stream, message, reply);
                return null;
            }
            return reply;
        }
    }
}
