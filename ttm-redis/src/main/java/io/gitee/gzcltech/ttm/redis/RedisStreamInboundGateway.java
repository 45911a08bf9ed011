/*
 * Reads requests from a Redis stream through a consumer group, on a daemon thread of its own,
 * taking one record per poll with a one-second block. Each record's body is deserialized and sent
 * to the request channel. In one-way mode the reply is the ack text from sendForAck; otherwise the
 * gateway waits for the flow's reply. Any reply is written to the stream named in replyTo with an
 * expiry. doStart creates the group and launches the thread, and doStop clears the worker field
 * that the loop checks before each read.
 */
package io.gitee.gzcltech.ttm.redis;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.springframework.data.redis.RedisSystemException;
import org.springframework.data.redis.connection.stream.Consumer;
import org.springframework.data.redis.connection.stream.MapRecord;
import org.springframework.data.redis.connection.stream.ReadOffset;
import org.springframework.data.redis.connection.stream.StreamOffset;
import org.springframework.data.redis.connection.stream.StreamReadOptions;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.integration.gateway.MessagingGatewaySupport;
import org.springframework.messaging.Message;

/**
 * Redis Stream 上的入站网关：在消费组中逐条读取请求（{@code body} 为序列化后的消息），
 * 交给请求通道，并把回复写入请求指定的 {@code replyTo} 键（Stream），再 XACK 并删除该条目。
 * 单向模式下只发送，回复一个投递确认。
 */
public class RedisStreamInboundGateway extends MessagingGatewaySupport {

    static final String BODY = "body";
    static final String REPLY_TO = "replyTo";
    private static final Duration POLL = Duration.ofSeconds(1);

    private final String stream;
    private final StringRedisTemplate template;
    private final GsonRedisSerializer serializer;
    private final boolean wholeMessage;
    private final String group;
    private final String consumer;
    private final boolean oneWay;
    private final long replyTtlMs;
    private volatile Thread worker;

    RedisStreamInboundGateway(String stream, StringRedisTemplate template, GsonRedisSerializer serializer,
            long timeoutMs, boolean wholeMessage, String group, String consumer, boolean oneWay) {
        this.stream = stream;
        this.template = template;
        this.serializer = serializer;
        this.wholeMessage = wholeMessage;
        this.group = group;
        this.consumer = consumer;
        this.oneWay = oneWay;
        // Reply streams live for twice the timeout and never less than two seconds: 5000 ms gives
        // 10000 ms, and 200 ms gives 2000 ms.
        this.replyTtlMs = Math.max(timeoutMs, 1_000L) * 2;
        setReplyTimeout(timeoutMs);
    }

    @Override
    protected void doStart() {
        super.doStart();
        try {
            // Offset 0 lets a newly created group also read entries that were added to the stream
            // before the group existed.
            template.opsForStream().createGroup(stream, ReadOffset.from("0"), group);
        } catch (RedisSystemException ex) {
            // BUSYGROUP: the group exists already
        }
        Thread thread = new Thread(this::listen, "ttm-redis-stream-" + consumer);
        // The thread is a daemon so that a running poll loop does not keep the JVM alive.
        thread.setDaemon(true);
        this.worker = thread;
        thread.start();
    }

    @Override
    protected void doStop() {
        super.doStop();
        // The loop notices the cleared field after its current read returns and exits. A thread
        // left over from an earlier start also exits, because it is no longer the worker.
        this.worker = null;
    }

    private void listen() {
        while (worker == Thread.currentThread() && isActive()) {
            try {
                // lastConsumed delivers only entries not yet handed to this group, so each request
                // goes to one consumer of the group.
                List<MapRecord<String, Object, Object>> records = template.opsForStream().read(
                        Consumer.from(group, consumer), StreamReadOptions.empty().count(1).block(POLL),
                        StreamOffset.create(stream, ReadOffset.lastConsumed()));
                if (records != null) {
                    records.forEach(this::handle);
                }
            } catch (RuntimeException ex) {
                // Read errors after a stop are ignored. Otherwise the error is logged and the loop
                // waits one poll interval, which avoids a tight retry loop.
                if (worker == Thread.currentThread() && isActive()) {
                    logger.error(ex, "ttm redis stream read failed on " + stream);
                    sleepQuietly();
                }
            }
        }
    }

    private void handle(MapRecord<String, Object, Object> record) {
        Map<Object, Object> fields = record.getValue();
        try {
            Object request = serializer.deserialize(String.valueOf(fields.get(BODY)).getBytes(StandardCharsets.UTF_8));
            Object reply;
            if (oneWay) {
                reply = RedisIntegrationSupport.sendForAck(stream, () -> send(request));
            } else {
                Message<?> replyMessage = sendAndReceiveMessage(request);
                // With wholeMessage the full reply Message is kept so its ttm headers go back to
                // the sender. A null reply stays null, and then nothing is written.
                reply = replyMessage == null || wholeMessage ? replyMessage : replyMessage.getPayload();
            }
            Object replyTo = fields.get(REPLY_TO);
            if (reply != null && replyTo != null) {
                String key = String.valueOf(replyTo);
                template.opsForStream().add(key, Map.of(BODY,
                        new String(serializer.serialize(reply), StandardCharsets.UTF_8)));
                // The expiry removes the reply stream if the sender has already given up and never
                // deletes it.
                template.expire(key, Duration.ofMillis(replyTtlMs));
            }
        } catch (RuntimeException ex) {
            logger.error(ex, "ttm redis stream request on " + stream + " failed");
        } finally {
            // Runs even when handling failed, so a bad record is acknowledged and removed rather
            // than left pending.
            template.opsForStream().acknowledge(stream, group, record.getId());
            template.opsForStream().delete(stream, record.getId());
        }
    }

    private void sleepQuietly() {
        try {
            Thread.sleep(POLL.toMillis());
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
