/*
 * Binds the ttm.kafka.* settings that both client and coordinator use to build their Kafka
 * factories, templates and topic names.
 */
package io.gitee.gzcltech.ttm.server.adapter.kafka;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Kafka 传输配置（ttm.transport=kafka），协调器与客户端共用。
 * <pre>
 * ttm.kafka.bootstrap-servers   Kafka 地址
 * ttm.kafka.topic-prefix        Topic 前缀（{prefix}.client.* / {prefix}.server.*）
 * ttm.kafka.group-id            消费组前缀（协调器 {group-id}.server，客户端 {group-id}.client）
 * ttm.kafka.reply-timeout-ms    请求-回复的等待时间
 * ttm.kafka.properties.*        原样传给 Kafka 生产者 / 消费者，覆盖以上设置
 * </pre>
 */
@ConfigurationProperties(prefix = "ttm.kafka")
public class KafkaAdapterProperties {

    private String bootstrapServers = "127.0.0.1:9092";
    private String topicPrefix = "ttm";
    /**
     * This is used as a prefix: the default "ttm" gives the client consumer group "ttm.client" and
     * the reply group "ttm.client-reply".
     */
    private String groupId = "ttm";
    /**
     * 30_000 ms is 30 seconds; the client uses it as the replying template's default wait.
     */
    private long replyTimeoutMs = 30_000L;
    /**
     * The map starts empty rather than null, so the factories' putAll works when no extra
     * properties are set. The setter replaces the whole map.
     */
    private Map<String, String> properties = new HashMap<>();

    public String getBootstrapServers() {
        return bootstrapServers;
    }

    public void setBootstrapServers(String bootstrapServers) {
        this.bootstrapServers = bootstrapServers;
    }

    public String getTopicPrefix() {
        return topicPrefix;
    }

    public void setTopicPrefix(String topicPrefix) {
        this.topicPrefix = topicPrefix;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getReplyTimeoutMs() {
        return replyTimeoutMs;
    }

    public void setReplyTimeoutMs(long replyTimeoutMs) {
        this.replyTimeoutMs = replyTimeoutMs;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }
}
