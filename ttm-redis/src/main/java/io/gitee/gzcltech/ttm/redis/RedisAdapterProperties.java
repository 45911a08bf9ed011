/*
 * Binds the ttm.redis.* settings shared by the client and the coordinator: the connection URL, the
 * key prefix, the reply wait and the consumer group, each with a built-in default.
 */
package io.gitee.gzcltech.ttm.redis;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Redis 传输配置（ttm.transport=redis | redis-stream），客户端与协调器两侧共用。
 * <pre>
 * ttm.redis.redis-url         Redis 地址（redis://host:port[/db]）
 * ttm.redis.queue-prefix      队列 / Stream 键名前缀
 * ttm.redis.reply-timeout-ms  请求-回复（及单向投递确认）的等待时间
 * ttm.redis.consumer-group    Stream 消费组前缀（协调器侧为 {consumer-group}.server）
 * </pre>
 */
@ConfigurationProperties(prefix = "ttm.redis")
public class RedisAdapterProperties {

    /**
     * The default points at a Redis server on the local host and its standard port.
     */
    private String redisUrl = "redis://127.0.0.1:6379";
    private String queuePrefix = "ttm:transport";
    /**
     * The default is 30000 ms, the same as the fixed acknowledgement wait that the gateways use
     * for one-way sends.
     */
    private long replyTimeoutMs = 30_000L;
    private String consumerGroup = "ttm";

    /** 协调器读取客户端 Stream 时的消费组。 */
    public String serverConsumerGroup() {
        return consumerGroup + ".server";
    }

    public String getRedisUrl() {
        return redisUrl;
    }

    public void setRedisUrl(String redisUrl) {
        this.redisUrl = redisUrl;
    }

    public String getQueuePrefix() {
        return queuePrefix;
    }

    public void setQueuePrefix(String queuePrefix) {
        this.queuePrefix = queuePrefix;
    }

    public long getReplyTimeoutMs() {
        return replyTimeoutMs;
    }

    public void setReplyTimeoutMs(long replyTimeoutMs) {
        this.replyTimeoutMs = replyTimeoutMs;
    }

    public String getConsumerGroup() {
        return consumerGroup;
    }

    public void setConsumerGroup(String consumerGroup) {
        this.consumerGroup = consumerGroup;
    }
}
