/*
 * Holds the settings for one named Kafka producer: the connection it uses, optional serializer
 * overrides, acknowledgement, retry, batching, linger and buffer settings, and extra raw
 * properties. MAPPER builds one from a Config node and keeps field defaults for absent keys.
 * KafkaClientConfig.getProducerProperties writes these fields under Kafka's producer property
 * names and skips the numeric ones that are null. defaults() is empty, so producers exist only
 * when configured.
 */
package io.gitee.gzcltech.mvp.kafkaclient.config;

import io.gitee.gzcltech.mvp.config.Config;
import io.gitee.gzcltech.mvp.config.Mapper;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class ProducerOption {
    private String name;
    private String groupId;
    /**
     * Must match a ConnectionOption name, or building producer Properties fails its null check
     * with NullPointerException.
     */
    private String connection;
    private Map<String, String> properties;
    /**
     * When null, the Properties builder uses the connection's serializer, which defaults to the
     * String serializer.
     */
    private String keySerializer;
    private String valueSerializer;
    /**
     * "all" makes the leader wait for every in-sync replica to acknowledge a write, Kafka's
     * strongest setting.
     */
    private String acks = "all";
    /**
     * retries, batchSize and bufferSize start null, so unless configured their Kafka keys are left
     * out and the client's own defaults apply.
     */
    private Integer retries;
    private Integer batchSize;

    /**
     * Written as linger.ms "1" unless overridden, which lets the client wait up to 1 ms to batch
     * records together.
     */
    private Long lingerMs = 1L;

    /**
     * Written as buffer.memory, in bytes.
     */
    private Long bufferSize;

    public static List<ProducerOption> defaults(){
        return Collections.emptyList();
    }

    public static final Function<Config, ProducerOption> MAPPER = new MapperImpl();

    public String getName() {
        return name;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getConnection() {
        return connection;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public String getKeySerializer() {
        return keySerializer;
    }

    public String getValueSerializer() {
        return valueSerializer;
    }

    public String getAcks() {
        return acks;
    }

    public Integer getRetries() {
        return retries;
    }

    public Integer getBatchSize() {
        return batchSize;
    }

    public Long getLingerMs() {
        return lingerMs;
    }

    public Long getBufferSize() {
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

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    public void setKeySerializer(String keySerializer) {
        this.keySerializer = keySerializer;
    }

    public void setValueSerializer(String valueSerializer) {
        this.valueSerializer = valueSerializer;
    }

    public void setAcks(String acks) {
        this.acks = acks;
    }

    public void setRetries(Integer retries) {
        this.retries = retries;
    }

    public void setBatchSize(Integer batchSize) {
        this.batchSize = batchSize;
    }

    public void setLingerMs(Long lingerMs) {
        this.lingerMs = lingerMs;
    }

    public void setBufferSize(Long bufferSize) {
        this.bufferSize = bufferSize;
    }

    public String toString() {
        return "ProducerOption(name=" + this.getName() + ", groupId=" + this.getGroupId() + ", connection=" + this.getConnection() + ", properties=" + this.getProperties() + ", keySerializer=" + this.getKeySerializer() + ", valueSerializer=" + this.getValueSerializer() + ", acks=" + this.getAcks() + ", retries=" + this.getRetries() + ", batchSize=" + this.getBatchSize() + ", lingerMs=" + this.getLingerMs() + ", bufferSize=" + this.getBufferSize() + ")";
    }

    /**
     * Name and groupId fall back to config.name(); other keys overwrite the defaults only when
     * present, so a node without acks keeps "all".
     */
    private static class MapperImpl implements Mapper<ProducerOption> {
        @Override
        public ProducerOption apply(Config config) {
            ProducerOption producerOption = new ProducerOption();
            producerOption.setName(config.getAsString("name").orElseGet(config::name));
            producerOption.setGroupId(config.getAsString("groupId").orElseGet(config::name));
            config.getAsString("connection").ifPresent(producerOption::setConnection);
            config.getAsString("keySerializer").ifPresent(producerOption::setKeySerializer);
            config.getAsString("valueSerializer").ifPresent(producerOption::setValueSerializer);
            config.getAsString("acks").ifPresent(producerOption::setAcks);
            config.getAsInt("retries").ifPresent(producerOption::setRetries);
            config.getAsInt("batchSize").ifPresent(producerOption::setBatchSize);
            config.getAsLong("lingerMs").ifPresent(producerOption::setLingerMs);
            // Read as a Long to match the field, so values above the int range are kept.
            config.getAsLong("bufferSize").ifPresent(producerOption::setBufferSize);
            // Left null when absent, which getProducerProperties checks before merging.
            config.getAsMap("properties").ifPresent(producerOption::setProperties);
            return producerOption;
        }
    }
}
