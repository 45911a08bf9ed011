/*
 * Loads the kafkaclient section of the shared configuration once and turns it into lists of named
 * connection, consumer and producer options. The constructor reads the section through
 * ConfigInstance, and each list falls back to its type's defaults() when the section or the list
 * is missing. getProducerProperties and getConsumerProperties find an option by name, resolve the
 * connection it names, and merge connection settings, option settings and raw property maps into a
 * java.util.Properties for a Kafka client. getInstance returns one lazily built instance shared by
 * all callers.
 */
package io.gitee.gzcltech.mvp.kafkaclient.config;

import io.gitee.gzcltech.mvp.config.Config;
import io.gitee.gzcltech.mvp.config.ConfigInstance;
import io.gitee.gzcltech.mvp.shaded.com.google.common.base.Preconditions;
import io.gitee.gzcltech.mvp.shaded.com.google.common.base.Suppliers;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Supplier;

public class KafkaClientConfig {

    /**
     * Key of the configuration section the constructor reads.
     */
    private final static String NAME = "kafkaclient";
    private final List<ConnectionOption> connections;
    private final List<ConsumerOption> consumers;
    private final List<ProducerOption> producers;

    /**
     * Guava's memoize runs the constructor on the first get and returns that same instance on
     * every later call, across threads, so the configuration is read once.
     */
    private final static Supplier<KafkaClientConfig> SUPPLIER = Suppliers.memoize(KafkaClientConfig::new);

    public KafkaClientConfig(){
        // Null when the section is absent, which each init method checks before reading from it.
        Config kafkaClientConfig = ConfigInstance.get().getConfigIfExists(NAME);

        this.connections = initConnections(kafkaClientConfig);
        this.consumers = initConsumers(kafkaClientConfig);
        this.producers = initProducers(kafkaClientConfig);
    }



    private List<ConnectionOption> initConnections(Config kafkaClientConfig){
        if (kafkaClientConfig == null){
            return ConnectionOption.defaults();
        }
        // A connections list that is present replaces the local default entirely; only a missing
        // list falls back to defaults().
        Optional<List<ConnectionOption>> connectionOptions = kafkaClientConfig.getAsList("connections", ConnectionOption.MAPPER);
        return connectionOptions.orElseGet(ConnectionOption::defaults);
    }

    private List<ConsumerOption> initConsumers(Config kafkaClientConfig){
        if (kafkaClientConfig == null){
            return ConsumerOption.defaults();
        }
        Optional<List<ConsumerOption>> consumers = kafkaClientConfig.getAsList("consumers", ConsumerOption.MAPPER);
        // A missing consumers list gives an empty list, so no consumer name resolves.
        return consumers.orElseGet(Collections::emptyList);
    }

    private List<ProducerOption> initProducers(Config kafkaClientConfig){
        if (kafkaClientConfig == null){
            return ProducerOption.defaults();
        }
        Optional<List<ProducerOption>> producers = kafkaClientConfig.getAsList("producers", ProducerOption.MAPPER);
        return producers.orElseGet(Collections::emptyList);
    }

    public ConnectionOption getConnection(String name){
        // Returns the first option whose name equals the argument, so with duplicate names the
        // earlier entry wins; returns null when none matches.
        return this.connections.stream().filter(s->s.getName().equals(name)).findFirst().orElse(null);
    }

    public ConsumerOption getConsumerOption(String name){
        return this.consumers.stream().filter(s->s.getName().equals(name)).findFirst().orElse(null);
    }

    public ProducerOption getProducerOption(String name){
        return this.producers.stream().filter(s->s.getName().equals(name)).findFirst().orElse(null);
    }

    /**
     * Later steps win: typed fields go in first, then the connection's raw properties, then the
     * producer's raw properties, which can override any key, bootstrap.servers included.
     */
    public Properties getProducerProperties(String name){
        // checkNotNull throws NullPointerException for an unknown producer name, or when the
        // producer's connection name matches no connection.
        ProducerOption producerOption = Preconditions.checkNotNull(this.getProducerOption(name));
        ConnectionOption connectionOption = Preconditions.checkNotNull(KafkaClientConfig.getInstance().getConnection(producerOption.getConnection()));
        Properties props = new Properties();
        // Properties rejects null values, so a connection without servers fails here with
        // NullPointerException.
        props.setProperty("bootstrap.servers", connectionOption.getServers());
        props.setProperty("acks", producerOption.getAcks());
        // Optional numbers are written only when set; lingerMs defaults to 1, so linger.ms is
        // normally "1".
        if(producerOption.getRetries()!=null){
            props.setProperty("retries", producerOption.getRetries().toString());
        }
        if(producerOption.getBatchSize()!=null) {
            props.setProperty("batch.size", producerOption.getBatchSize().toString());
        }
        if(producerOption.getBufferSize()!=null) {
            props.setProperty("buffer.memory", producerOption.getBufferSize().toString());
        }

        if(producerOption.getLingerMs()!=null) {
            props.setProperty("linger.ms", producerOption.getLingerMs().toString());
        }
        if(connectionOption.getSecurityProtocol()!=null) {
            props.setProperty("security.protocol", connectionOption.getSecurityProtocol());
        }

        // The producer's own serializer wins; with neither configured, the connection's default
        // String serializer is written.
        if(producerOption.getKeySerializer()!=null) {
            props.setProperty("key.serializer", producerOption.getKeySerializer());
        }else if(connectionOption.getKeySerializer()!=null) {
            props.setProperty("key.serializer", connectionOption.getKeySerializer());
        }

        if(producerOption.getValueSerializer()!=null) {
            props.setProperty("value.serializer", producerOption.getValueSerializer());
        }else if(connectionOption.getValueSerializer()!=null) {
            props.setProperty("value.serializer", connectionOption.getValueSerializer());
        }
        // Merged after the typed keys, so a raw entry such as acks replaces the typed value.
        if (connectionOption.getProperties() != null) {
            props.putAll(connectionOption.getProperties());
        }

        if (producerOption.getProperties() != null) {
            props.putAll(producerOption.getProperties());
        }

        return props;
    }



    /**
     * Uses the same lookup and null checks as the producer path, but writes every timing field
     * without a null check, relying on ConsumerOption's defaults.
     */
    public Properties getConsumerProperties(String name){
        ConsumerOption consumerOption = Preconditions.checkNotNull(this.getConsumerOption(name));
        ConnectionOption connectionOption = Preconditions.checkNotNull(KafkaClientConfig.getInstance().getConnection(consumerOption.getConnection()));
        Properties props = new Properties();
        props.setProperty("bootstrap.servers", connectionOption.getServers());
        props.setProperty("enable.auto.commit", consumerOption.getEnableAutoCommit());
        // Example: with default options, enable.auto.commit is "true", auto.commit.interval.ms is
        // "1000" and max.poll.records is "500".
        props.setProperty("auto.commit.interval.ms", consumerOption.getAutoCommitIntervalMs().toString());
        props.setProperty("group.id", consumerOption.getGroupId());
        props.setProperty("auto.offset.reset", consumerOption.getAutoOffsetReset());
        props.setProperty("max.poll.records", consumerOption.getMaxPollSize().toString());
        props.setProperty("max.poll.interval.ms", consumerOption.getMaxPollIntervalMs().toString());
        props.setProperty("session.timeout.ms", consumerOption.getSessionTimeoutMs().toString());
        props.setProperty("heartbeat.interval.ms", consumerOption.getHeartbeatIntervalMs().toString());
        if(connectionOption.getSecurityProtocol()!=null) {
            props.setProperty("security.protocol", connectionOption.getSecurityProtocol());
        }

        // The connection's raw properties go in before the deserializers here, so a configured
        // deserializer overrides a connection raw entry for the same key; the consumer's raw
        // properties, merged last, override everything.
        if (connectionOption.getProperties() != null) {
            props.putAll(connectionOption.getProperties());
        }
        // The consumer's own deserializer wins; with default connection settings, the connection's
        // String deserializer is written otherwise.
        if(consumerOption.getKeyDeserializer()!=null) {
            props.setProperty("key.deserializer", consumerOption.getKeyDeserializer());
        }else if(connectionOption.getKeyDeserializer()!=null) {
            props.setProperty("key.deserializer", connectionOption.getKeyDeserializer());
        }
        if(consumerOption.getValueDeserializer()!=null) {
            props.setProperty("value.deserializer", consumerOption.getValueDeserializer());
        }else if(connectionOption.getValueDeserializer()!=null) {
            props.setProperty("value.deserializer", connectionOption.getValueDeserializer());
        }
        if (consumerOption.getProperties() != null) {
            props.putAll(consumerOption.getProperties());
        }
        return props;
    }


    /**
     * Returns the shared instance. The constructor is public too, so new KafkaClientConfig() reads
     * the configuration again without changing the shared instance.
     */
    public static KafkaClientConfig getInstance(){
        return SUPPLIER.get();
    }
    public List<ConnectionOption> getConnections() {
        return connections;
    }

    public List<ConsumerOption> getConsumers() {
        return consumers;
    }

    public List<ProducerOption> getProducers() {
        return producers;
    }
}
