/*
 * Holds the settings for one named Kafka cluster connection: the bootstrap server list, an
 * optional security protocol, extra raw client properties, and the serializer and deserializer
 * class names used as fallbacks. MAPPER builds an instance from a Config node, and defaults()
 * builds one when no connection is configured. KafkaClientConfig looks connections up by name when
 * it assembles producer and consumer Properties. Every field is mutable and starts null, except
 * the four codec class names, which start as the Kafka String serializer and deserializer.
 */
package io.gitee.gzcltech.mvp.kafkaclient.config;

import io.gitee.gzcltech.mvp.config.Config;
import io.gitee.gzcltech.mvp.config.Mapper;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class ConnectionOption {
    private String name;
    private String servers;
    private String securityProtocol;
    /**
     * Raw client settings merged into producer and consumer Properties after typed keys such as
     * bootstrap.servers, so an entry here replaces a same-named typed value written before the
     * merge.
     */
    private Map<String, String> properties;
    /**
     * Used by a consumer that has no deserializer of its own; the String codecs carry keys and
     * values as text unless overridden.
     */
    private String keyDeserializer = "org.apache.kafka.common.serialization.StringDeserializer";
    private String valueDeserializer = "org.apache.kafka.common.serialization.StringDeserializer";
    private String keySerializer = "org.apache.kafka.common.serialization.StringSerializer";
    private String valueSerializer = "org.apache.kafka.common.serialization.StringSerializer";

    public static final Function<Config, ConnectionOption> MAPPER = new MapperImpl();
    /**
     * @return default connection option
     */
    public static List<ConnectionOption> defaults() {
        ConnectionOption connectionOption = new ConnectionOption();
        // getConnection matches on this exact name, so a producer or consumer must set its
        // connection to "default" to use this entry; the server is a broker on the local host at
        // Kafka's usual port.
        connectionOption.setName("default");
        connectionOption.setServers("127.0.0.1:9092");
        // singletonList is immutable, so a caller cannot add connections to the returned list.
        return Collections.singletonList(connectionOption);
    }

    public String getName() {
        return name;
    }

    public String getServers() {
        return servers;
    }

    public String getSecurityProtocol() {
        return securityProtocol;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public String getKeyDeserializer() {
        return keyDeserializer;
    }

    public String getValueDeserializer() {
        return valueDeserializer;
    }

    public String getKeySerializer() {
        return keySerializer;
    }

    public String getValueSerializer() {
        return valueSerializer;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServers(String servers) {
        this.servers = servers;
    }

    public void setSecurityProtocol(String securityProtocol) {
        this.securityProtocol = securityProtocol;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    public void setKeyDeserializer(String keyDeserializer) {
        this.keyDeserializer = keyDeserializer;
    }

    public void setValueDeserializer(String valueDeserializer) {
        this.valueDeserializer = valueDeserializer;
    }

    public void setKeySerializer(String keySerializer) {
        this.keySerializer = keySerializer;
    }

    public void setValueSerializer(String valueSerializer) {
        this.valueSerializer = valueSerializer;
    }

    public String toString() {
        return "ConnectionOption(name=" + this.getName() + ", servers=" + this.getServers() + ", securityProtocol=" +
                this.getSecurityProtocol() + ", properties=" + this.getProperties() + ", keyDeserializer="
                + this.getKeyDeserializer() + ", valueDeserializer=" + this.getValueDeserializer() + ", keySerializer="
                + this.getKeySerializer() + ", valueSerializer=" + this.getValueSerializer() + ")";
    }

    /**
     * Copies only the keys present in the node, so absent ones keep the field defaults above; the
     * name falls back to config.name() when there is no name entry.
     */
    private static class MapperImpl implements Mapper<ConnectionOption> {
        @Override
        public ConnectionOption apply(Config config) {
            ConnectionOption connectionOption = new ConnectionOption();
            connectionOption.setName(config.getAsString("name").orElseGet(config::name));
            config.getAsString("servers").ifPresent(connectionOption::setServers);
            config.getAsString("securityProtocol").ifPresent(connectionOption::setSecurityProtocol);
            config.getAsString("keySerializer").ifPresent(connectionOption::setKeySerializer);
            config.getAsString("valueSerializer").ifPresent(connectionOption::setValueSerializer);
            config.getAsString("keyDeserializer").ifPresent(connectionOption::setKeyDeserializer);
            config.getAsString("valueDeserializer").ifPresent(connectionOption::setValueDeserializer);
            // Without a properties entry the field stays null, and both Properties builders check
            // for that before merging.
            config.getAsMap("properties").ifPresent(connectionOption::setProperties);
            return connectionOption;
        }
    }
}
