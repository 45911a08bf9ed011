/*
 * Builds Spring Integration gateways over Redis lists for two patterns. One-way endpoints still
 * use request-reply underneath: the inbound side runs the local flow and answers "ack" or an error
 * text. The outbound side turns a missing or non-ack reply into an exception and then returns
 * null, so no reply flows onward. Request-reply endpoints are plain queue gateways whose
 * extractPayload is false when whole messages with their headers must travel.
 */
package io.gitee.gzcltech.ttm.redis;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.integration.MessageTimeoutException;
import org.springframework.integration.support.AbstractIntegrationMessageBuilder;
import org.springframework.integration.redis.inbound.RedisQueueInboundGateway;
import org.springframework.integration.redis.outbound.RedisQueueOutboundGateway;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHandler;
import org.springframework.messaging.MessageHandlingException;
import org.springframework.messaging.support.MessageBuilder;

/**
 * Redis 列表上的 Spring Integration 端点（transport=redis）。
 * <p>
 * 单向投递（prepare / registerBranch）不给调用方回复，但要等对端把消息交给本地通道处理完再返回，
 * 否则随后的 submit / abort 会走另一条队列抢先到达。请求-回复走 SI 的队列网关；
 * {@code wholeMessage} 为 true 时连同 {@code ttm-*} 头整条传输。
 */
public final class RedisIntegrationSupport {

    /**
     * This is the reply text that means the receiver handled a one-way message; any other reply is
     * treated as a failure.
     */
    static final String ACK = "ack";
    /**
     * How long a one-way sender waits for the acknowledgement; the list gateway takes it cast to
     * int milliseconds.
     */
    static final long ACK_TIMEOUT_MS = 30_000L;

    private static final Logger log = LoggerFactory.getLogger(RedisIntegrationSupport.class);

    private RedisIntegrationSupport() {
    }

    public static MessageHandler oneWayOutbound(String queue, RedisConnectionFactory cf, GsonRedisSerializer serializer) {
        RedisQueueOutboundGateway gateway = new RedisQueueOutboundGateway(queue, cf) {
            @Override
            protected Object handleRequestMessage(Message<?> message) {
                // Blocks until the remote handling result arrives or the receive timeout passes.
                // Returning null afterwards keeps the acknowledgement out of the sender's flow.
                checkAck(queue, message, super.handleRequestMessage(message));
                return null;
            }
        };
        gateway.setSerializer(serializer);
        gateway.setReceiveTimeout((int) ACK_TIMEOUT_MS);
        return gateway;
    }

    public static RedisQueueInboundGateway oneWayInbound(String queue, RedisConnectionFactory cf,
            GsonRedisSerializer serializer) {
        RedisQueueInboundGateway gateway = new RedisQueueInboundGateway(queue, cf) {
            @Override
            protected Message<?> sendAndReceiveMessage(Object request) {
                // Replaces the usual send-and-wait with a plain send to the request channel. The
                // ack or error text then becomes the reply pushed back to the sender.
                return MessageBuilder.withPayload(sendForAck(queue, () -> send(request))).build();
            }
        };
        gateway.setSerializer(serializer);
        return gateway;
    }

    public static MessageHandler requestReplyOutbound(String queue, RedisConnectionFactory cf,
            GsonRedisSerializer serializer, long timeoutMs, boolean wholeMessage) {
        RedisQueueOutboundGateway gateway = new RedisQueueOutboundGateway(queue, cf);
        gateway.setSerializer(serializer);
        // False when wholeMessage is set, so the serializer receives the full Message and keeps
        // its ttm headers.
        gateway.setExtractPayload(!wholeMessage);
        gateway.setReceiveTimeout((int) timeoutMs);
        return gateway;
    }

    public static RedisQueueInboundGateway requestReplyInbound(String queue, RedisConnectionFactory cf,
            GsonRedisSerializer serializer, long timeoutMs, boolean wholeMessage) {
        RedisQueueInboundGateway gateway = new RedisQueueInboundGateway(queue, cf);
        gateway.setSerializer(serializer);
        gateway.setExtractPayload(!wholeMessage);
        // Sets how long the inbound side waits for the local flow to reply before giving up.
        gateway.setReplyTimeout(timeoutMs);
        return gateway;
    }

    /** 在本地通道上处理单向消息，返回给发送方的确认（失败时带上原因）。 */
    static String sendForAck(String queue, Runnable send) {
        try {
            send.run();
            return ACK;
        } catch (RuntimeException ex) {
            log.error("ttm redis one-way message from {} failed", queue, ex);
            return "error: " + ex.getMessage();
        }
    }

    /** 发送方：未收到确认或对端处理失败时抛出。 */
    static void checkAck(String queue, Message<?> request, Object reply) {
        // The reply may arrive as a message builder, a Message or a bare value, so the payload is
        // unwrapped from whichever form it has.
        Object ack = reply instanceof AbstractIntegrationMessageBuilder<?> builder ? builder.build().getPayload()
                : reply instanceof Message<?> message ? message.getPayload() : reply;
        // Null means no reply came within the receive timeout.
        if (ack == null) {
            throw new MessageTimeoutException(request, "ttm redis no ack from " + queue);
        }
        if (!ACK.equals(ack)) {
            throw new MessageHandlingException(request, "ttm redis " + queue + " " + ack);
        }
    }
}
