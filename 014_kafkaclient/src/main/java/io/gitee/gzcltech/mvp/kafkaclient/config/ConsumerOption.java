/*
 * Holds the settings for one named Kafka consumer: the connection it uses, its group and topics,
 * optional deserializer overrides, poll, commit and session timings, extra raw properties, and
 * thread pool, batch and buffer sizes. MAPPER builds one from a Config node, starting from the
 * field defaults and overwriting only keys that are present.
 * KafkaClientConfig.getConsumerProperties reads the group and timing fields, turns numbers into
 * strings and writes them under Kafka's consumer property names. defaults() is empty, so consumers
 * exist only when configured.
 */
package io.gitee.gzcltech.mvp.kafkaclient.config;

import io.gitee.gzcltech.mvp.config.Config;
import io.gitee.gzcltech.mvp.config.Mapper;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class ConsumerOption {

    private String name;
    private String groupId;
    /**
     * Name of a ConnectionOption; getConsumerProperties fails with NullPointerException when no
     * connection has this name, including when it is left null.
     */
    private String connection;
    /**
     * Kept as one string; nothing in this class splits it into separate topics.
     */
    private String topics;
    /**
     * When null, the Properties builder writes the connection's deserializer in its place.
     */
    private String keyDeserializer;
    private String valueDeserializer;
    private Long pollTimeoutMs = 100L;
    /**
     * Kept as a string because it is written to Properties as-is under enable.auto.commit, with no
     * check, so only "true" or "false" mean anything to Kafka.
     */
    private String enableAutoCommit = "true";
    private Long autoCommitIntervalMs = 1000L;
    private String autoOffsetReset = "latest";
    /**
     * Written as max.poll.records, so by default each poll returns at most 500 records.
     */
    private Integer maxPollSize = 500;
    /**
     * Written as max.poll.interval.ms; 300000 ms is five minutes allowed between polls before the
     * group treats the member as gone.
     */
    private Integer maxPollIntervalMs = 300000;
    private Integer sessionTimeoutMs = 10000;
    /**
     * 3000 ms is under a third of the 10000 ms session timeout (3333 ms), so a session lapses only
     * after about three missed heartbeats.
     */
    private Integer heartbeatIntervalMs = 3000;
    private Map<String, String> properties;

    private Integer threadPoolCoreSize = 5;
    private Integer threadPoolMaxSize = 10;

    private Integer batchSize = 100;

    /**
     * 1024 * 1024 = 1048576.
     */
    private Integer bufferSize = 1024 * 1024;

    /**
     * @return empty list by default
     */
    public static List<ConsumerOption> defaults(){
        // With no configuration, no consumer name resolves, and getConsumerProperties fails its
        // null check for any name.
        return Collections.emptyList();
    }

    public static final Function<Config, ConsumerOption> MAPPER = new MapperImpl();

    public String getName() {
        return name;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getConnection() {
        return connection;
    }

    public String getTopics() {
        return topics;
    }

    public String getKeyDeserializer() {
        return keyDeserializer;
    }

    public String getValueDeserializer() {
        return valueDeserializer;
    }

    public Long getPollTimeoutMs() {
        return pollTimeoutMs;
    }

    public String getEnableAutoCommit() {
        return enableAutoCommit;
    }

    public Long getAutoCommitIntervalMs() {
        return autoCommitIntervalMs;
    }

    public String getAutoOffsetReset() {
        return autoOffsetReset;
    }

    public Integer getMaxPollSize() {
        return maxPollSize;
    }

    public Integer getMaxPollIntervalMs() {
        return maxPollIntervalMs;
    }

    public Integer getSessionTimeoutMs() {
        return sessionTimeoutMs;
    }

    public Integer getHeartbeatIntervalMs() {
        return heartbeatIntervalMs;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public Integer getThreadPoolCoreSize() {
        return threadPoolCoreSize;
    }

    public Integer getThreadPoolMaxSize() {
        return threadPoolMaxSize;
    }

    public Integer getBatchSize() {
        return batchSize;
    }

    public Integer getBufferSize() {
        return bufferSize;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setConnection(String connection) {
        this.connection = connection;
    }

    public void setTopics(String topics) {
        this.topics = topics;
    }

    public void setKeyDeserializer(String keyDeserializer) {
        this.keyDeserializer = keyDeserializer;
    }

    public void setValueDeserializer(String valueDeserializer) {
        this.valueDeserializer = valueDeserializer;
    }

    public void setPollTimeoutMs(Long pollTimeoutMs) {
        this.pollTimeoutMs = pollTimeoutMs;
    }

    public void setEnableAutoCommit(String enableAutoCommit) {
        this.enableAutoCommit = enableAutoCommit;
    }

    public void setAutoCommitIntervalMs(Long autoCommitIntervalMs) {
        this.autoCommitIntervalMs = autoCommitIntervalMs;
    }

    public void setAutoOffsetReset(String autoOffsetReset) {
        this.autoOffsetReset = autoOffsetReset;
    }

    public void setMaxPollSize(Integer maxPollSize) {
        this.maxPollSize = maxPollSize;
    }

    public void setMaxPollIntervalMs(Integer maxPollIntervalMs) {
        this.maxPollIntervalMs = maxPollIntervalMs;
    }

    public void setSessionTimeoutMs(Integer sessionTimeoutMs) {
        this.sessionTimeoutMs = sessionTimeoutMs;
    }

    public void setHeartbeatIntervalMs(Integer heartbeatIntervalMs) {
        this.heartbeatIntervalMs = heartbeatIntervalMs;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    public void setThreadPoolCoreSize(Integer threadPoolCoreSize) {
        this.threadPoolCoreSize = threadPoolCoreSize;
    }

    public void setThreadPoolMaxSize(Integer threadPoolMaxSize) {
        this.threadPoolMaxSize = threadPoolMaxSize;
    }

    public void setBatchSize(Integer batchSize) {
        this.batchSize = batchSize;
    }

    public void setBufferSize(Integer bufferSize) {
        this.bufferSize = bufferSize;
    }

    /**
     * Builds one ConsumerOption per Config node; both name and groupId fall back to config.name().
     */
    private static class MapperImpl implements Mapper<ConsumerOption> {
        @Override
        public ConsumerOption apply(Config config) {
            ConsumerOption consumerOption = new ConsumerOption();
            consumerOption.setName(config.getAsString("name").orElseGet(config::name));
            // Example: a node named "orders" with no name or groupId entry yields name "orders"
            // and group.id "orders".
            consumerOption.setGroupId(config.getAsString("groupId").orElseGet(config::name));
            config.getAsString("connection").ifPresent(consumerOption::setConnection);
            config.getAsString("topics").ifPresent(consumerOption::setTopics);
            config.getAsString("keyDeserializer").ifPresent(consumerOption::setKeyDeserializer);
            config.getAsString("valueDeserializer").ifPresent(consumerOption::setValueDeserializer);
            // Numeric keys are read with getAsLong or getAsInt to match the field types; an absent
            // key keeps its default, so a node without maxPollSize keeps 500.
            config.getAsLong("pollTimeoutMs").ifPresent(consumerOption::setPollTimeoutMs);
            config.getAsString("enableAutoCommit").ifPresent(consumerOption::setEnableAutoCommit);
            config.getAsLong("autoCommitIntervalMs").ifPresent(consumerOption::setAutoCommitIntervalMs);
            config.getAsString("autoOffsetReset").ifPresent(consumerOption::setAutoOffsetReset);
            config.getAsInt("threadPoolCoreSize").ifPresent(consumerOption::setThreadPoolCoreSize);
            config.getAsInt("threadPoolMaxSize").ifPresent(consumerOption::setThreadPoolMaxSize);
            config.getAsInt("batchSize").ifPresent(consumerOption::setBatchSize);
            config.getAsInt("bufferSize").ifPresent(consumerOption::setBufferSize);
            config.getAsInt("maxPollSize").ifPresent(consumerOption::setMaxPollSize);
            config.getAsInt("maxPollIntervalMs").ifPresent(consumerOption::setMaxPollIntervalMs);
            config.getAsInt("sessionTimeoutMs").ifPresent(consumerOption::setSessionTimeoutMs);
            config.getAsInt("heartbeatIntervalMs").ifPresent(consumerOption::setHeartbeatIntervalMs);
            // Left null when absent, which getConsumerProperties checks before merging.
            config.getAsMap("properties").ifPresent(consumerOption::setProperties);
            return consumerOption;
        }
    }
}
