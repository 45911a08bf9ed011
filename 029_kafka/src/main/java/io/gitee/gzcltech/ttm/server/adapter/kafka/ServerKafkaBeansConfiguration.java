/*
 * Builds the Kafka infrastructure the inbound and outbound flows inject by name. This covers the
 * topic names, producer and consumer factories using the payload-type-aware serializers, a plain
 * KafkaTemplate, and a ReplyingKafkaTemplate listening on both server reply topics. Every bean has
 * a fixed name and is skipped when a bean with that name already exists, so an application can
 * replace any single piece. Record keys are always plain strings.
 */
package io.gitee.gzcltech.ttm.server.adapter.kafka;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.kafka.core.ConsumerFactory;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.core.DefaultKafkaProducerFactory;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.core.ProducerFactory;
import org.springframework.kafka.listener.ContainerProperties;
import org.springframework.kafka.listener.KafkaMessageListenerContainer;
import org.springframework.kafka.requestreply.ReplyingKafkaTemplate;

@Configuration
@ConditionalOnProperty(prefix = "ttm", name = "transport", havingValue = "kafka")
public class ServerKafkaBeansConfiguration {

    protected ServerKafkaBeansConfiguration() {
    }

    @Bean(name = "serverKafkaTopics")
    @ConditionalOnMissingBean(name = "serverKafkaTopics")
    KafkaTopics serverKafkaTopics(KafkaAdapterProperties props) {
        return new KafkaTopics(props.getTopicPrefix());
    }

    @Bean(name = "serverKafkaProducerFactory")
    @ConditionalOnMissingBean(name = "serverKafkaProducerFactory")
    ProducerFactory<String, Object> serverKafkaProducerFactory(KafkaAdapterProperties props) {
        Map<String, Object> cfg = new HashMap<>();
        cfg.put(org.apache.kafka.clients.producer.ProducerConfig.BOOTSTRAP_SERVERS_CONFIG,
                props.getBootstrapServers());
        cfg.put(org.apache.kafka.clients.producer.ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG,
                StringSerializer.class);
        cfg.put(org.apache.kafka.clients.producer.ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG,
                io.gitee.gzcltech.ttm.server.adapter.kafka.GsonKafkaSerializer.class);
        // Applied last, so any entry in props.getProperties() overrides the settings above. For
        // example, a custom value.serializer replaces GsonKafkaSerializer.
        cfg.putAll(props.getProperties());
        return new DefaultKafkaProducerFactory<>(cfg);
    }

    @Bean(name = "serverKafkaConsumerFactory")
    @ConditionalOnMissingBean(name = "serverKafkaConsumerFactory")
    ConsumerFactory<String, Object> serverKafkaConsumerFactory(KafkaAdapterProperties props) {
        Map<String, Object> cfg = new HashMap<>();
        cfg.put(org.apache.kafka.clients.consumer.ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG,
                props.getBootstrapServers());
        // The ".server" suffix gives every server-side consumer built from this factory, including
        // all inbound flows, one shared consumer group distinct from the bare group id.
        cfg.put(org.apache.kafka.clients.consumer.ConsumerConfig.GROUP_ID_CONFIG, props.getGroupId() + ".server");
        cfg.put(org.apache.kafka.clients.consumer.ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG,
                StringDeserializer.class);
        cfg.put(org.apache.kafka.clients.consumer.ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG,
                io.gitee.gzcltech.ttm.server.adapter.kafka.GsonKafkaDeserializer.class);
        // When the group has no committed offset it starts from the earliest record, so messages
        // published before the server first joined are still consumed.
        cfg.put(org.apache.kafka.clients.consumer.ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        // Overrides are applied last here too, so they can replace the group id, the deserializers
        // or the offset policy.
        cfg.putAll(props.getProperties());
        return new DefaultKafkaConsumerFactory<>(cfg);
    }

    @Bean(name = "serverKafkaTemplate")
    @ConditionalOnMissingBean(name = "serverKafkaTemplate")
    KafkaTemplate<String, Object> serverKafkaTemplate(
            @Qualifier("serverKafkaProducerFactory") ProducerFactory<String, Object> pf) {
        return new KafkaTemplate<>(pf);
    }

    @Bean(name = "serverReplyingKafkaTemplate")
    @ConditionalOnMissingBean(name = "serverReplyingKafkaTemplate")
    ReplyingKafkaTemplate<String, Object, Object> serverReplyingKafkaTemplate(
            @Qualifier("serverKafkaProducerFactory") ProducerFactory<String, Object> pf,
            @Qualifier("serverKafkaConsumerFactory") ConsumerFactory<String, Object> cf,
            @Qualifier("serverKafkaTopics") KafkaTopics topics,
            KafkaAdapterProperties props) {
        // One reply container subscribes to both reply topics, so dispatch and query-prepared
        // replies share a single listener and are told apart by correlation id.
        ContainerProperties containerProps = new ContainerProperties(
                topics.serverDispatchReply(), topics.serverQueryPreparedReply());
        // The container-level group id takes precedence over the ".server" group from the factory,
        // which keeps reply consumption separate from inbound request consumption.
        containerProps.setGroupId(props.getGroupId() + ".server-reply");
        KafkaMessageListenerContainer<String, Object> replyContainer =
                new KafkaMessageListenerContainer<>(cf, containerProps);
        ReplyingKafkaTemplate<String, Object, Object> template =
                new ReplyingKafkaTemplate<>(pf, replyContainer);
        // A request without a reply within replyTimeoutMs has its pending reply future completed
        // with a timeout failure.
        template.setDefaultReplyTimeout(java.time.Duration.ofMillis(props.getReplyTimeoutMs()));
        // Declares the reply topics as shared, so a reply carrying a correlation id this template
        // did not send is treated as expected instead of being reported as an error.
        template.setSharedReplyTopic(true);
        // 启动底层回复容器（否则 sendAndReceive 会抛 "not running"）
        template.start();
        return template;
    }
}
