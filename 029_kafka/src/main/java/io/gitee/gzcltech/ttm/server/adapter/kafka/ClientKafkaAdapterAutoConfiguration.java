/*
 * Builds the client side of the Kafka transport. One producer factory and one consumer factory
 * serve every flow. A replying template listens on the four client reply topics, and four outbound
 * flows turn messages on the ttm.client.* channels into request-reply exchanges through it. Two
 * inbound gateways feed coordinator requests into ttm.server.* channels and send the results back.
 * Every topic name comes from a KafkaTopics built from the configured prefix, so the prefix must
 * match the coordinator's.
 */
package io.gitee.gzcltech.ttm.server.adapter.kafka;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.integration.dsl.IntegrationFlow;
import org.springframework.integration.kafka.dsl.Kafka;
import org.springframework.kafka.core.ConsumerFactory;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.core.DefaultKafkaProducerFactory;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.core.ProducerFactory;
import org.springframework.kafka.listener.ContainerProperties;
import org.springframework.kafka.listener.KafkaMessageListenerContainer;
import org.springframework.kafka.requestreply.ReplyingKafkaTemplate;
import org.springframework.kafka.support.KafkaHeaders;

/**
 * Kafka 传输的客户端侧：{@link ServerKafkaInboundFlows} / {@link ServerKafkaOutboundFlows} 的镜像，
 * 使用同一组 {@link KafkaTopics}。{@code ttm.client.*} 经 Kafka 发往协调器（prepare / registerBranch
 * 等待协调器的投递确认），协调器的 dispatch / queryPrepared 请求落到 {@code ttm.server.*} 并回复。
 * 只在客户端（有 ClientGateway）中生效。
 */
@AutoConfiguration(afterName = "io.gitee.gzcltech.ttm.autoconfigure.TtmClientAutoConfiguration")
@ConditionalOnBean(type = "io.gitee.gzcltech.ttm.client.gateway.ClientGateway")
@ConditionalOnClass(KafkaTemplate.class)
@ConditionalOnProperty(prefix = "ttm", name = "transport", havingValue = "kafka")
@EnableConfigurationProperties(KafkaAdapterProperties.class)
public class ClientKafkaAdapterAutoConfiguration {

    protected ClientKafkaAdapterAutoConfiguration() {
    }

    @Bean(name = "clientKafkaProducerFactory")
    ProducerFactory<String, Object> clientKafkaProducerFactory(KafkaAdapterProperties props) {
        Map<String, Object> cfg = new HashMap<>();
        cfg.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, props.getBootstrapServers());
        cfg.put(ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, StringSerializer.class);
        cfg.put(ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, GsonKafkaSerializer.class);
        // This map is applied last, so any ttm.kafka.properties.* key replaces the servers or
        // serializers set above. The same map also goes to the consumer factory, so every key
        // reaches both sides.
        cfg.putAll(props.getProperties());
        return new DefaultKafkaProducerFactory<>(cfg);
    }

    @Bean(name = "clientKafkaConsumerFactory")
    ConsumerFactory<String, Object> clientKafkaConsumerFactory(KafkaAdapterProperties props) {
        Map<String, Object> cfg = new HashMap<>();
        cfg.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, props.getBootstrapServers());
        // With the default group id "ttm" the inbound gateways consume as "ttm.client", and client
        // instances sharing that group split the server topics' partitions among themselves.
        cfg.put(ConsumerConfig.GROUP_ID_CONFIG, props.getGroupId() + ".client");
        cfg.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class);
        cfg.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, GsonKafkaDeserializer.class);
        // A group with no committed offset starts from the oldest record, so requests sent before
        // this client first joined are still read.
        cfg.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        cfg.putAll(props.getProperties());
        return new DefaultKafkaConsumerFactory<>(cfg);
    }

    @Bean(name = "clientReplyingKafkaTemplate")
    ReplyingKafkaTemplate<String, Object, Object> clientReplyingKafkaTemplate(
            @Qualifier("clientKafkaProducerFactory") ProducerFactory<String, Object> pf,
            @Qualifier("clientKafkaConsumerFactory") ConsumerFactory<String, Object> cf,
            KafkaAdapterProperties props) {
        KafkaTopics topics = new KafkaTopics(props.getTopicPrefix());
        // Each outbound flow names its reply topic in the REPLY_TOPIC header. That topic must be
        // one of these four, or the reply never reaches this template's container.
        ContainerProperties containerProps = new ContainerProperties(topics.clientPrepareReply(),
                topics.clientRegisterBranchReply(), topics.clientSubmitReply(), topics.clientAbortReply());
        // This group is kept apart from ".client", so the reply consumer tracks its offsets
        // separately from the inbound gateways.
        containerProps.setGroupId(props.getGroupId() + ".client-reply");
        ReplyingKafkaTemplate<String, Object, Object> template =
                new ReplyingKafkaTemplate<>(pf, new KafkaMessageListenerContainer<>(cf, containerProps));
        // This bounds each wait in the outbound flows; with the default 30000 ms, a coordinator
        // that never answers fails the call after 30 seconds.
        template.setDefaultReplyTimeout(Duration.ofMillis(props.getReplyTimeoutMs()));
        // The reply topics are marked as shared between templates; in Spring Kafka this lowers the
        // log level for replies carrying a correlation id this template never sent.
        template.setSharedReplyTopic(true);
        // The reply listener starts as the bean is created, before any flow can send a request.
        template.start();
        return template;
    }

    @Bean
    IntegrationFlow clientPrepareKafkaOutFlow(
            @Qualifier("clientReplyingKafkaTemplate") ReplyingKafkaTemplate<String, Object, Object> rt,
            KafkaAdapterProperties props) {
        KafkaTopics topics = new KafkaTopics(props.getTopicPrefix());
        // Prepare and registerBranch pass the joined reply through
        // ServerKafkaInboundFlows.checkAck. Submit and abort return it as received.
        return outbound("ttm.client.prepare", rt, topics.clientPrepare(), topics.clientPrepareReply())
                .handle((payload, headers) -> ServerKafkaInboundFlows.checkAck(payload)).get();
    }

    @Bean
    IntegrationFlow clientRegisterBranchKafkaOutFlow(
            @Qualifier("clientReplyingKafkaTemplate") ReplyingKafkaTemplate<String, Object, Object> rt,
            KafkaAdapterProperties props) {
        KafkaTopics topics = new KafkaTopics(props.getTopicPrefix());
        return outbound("ttm.client.registerBranch", rt, topics.clientRegisterBranch(),
                topics.clientRegisterBranchReply())
                .handle((payload, headers) -> ServerKafkaInboundFlows.checkAck(payload)).get();
    }

    @Bean
    IntegrationFlow clientSubmitKafkaOutFlow(
            @Qualifier("clientReplyingKafkaTemplate") ReplyingKafkaTemplate<String, Object, Object> rt,
            KafkaAdapterProperties props) {
        KafkaTopics topics = new KafkaTopics(props.getTopicPrefix());
        return outbound("ttm.client.submit", rt, topics.clientSubmit(), topics.clientSubmitReply()).get();
    }

    @Bean
    IntegrationFlow clientAbortKafkaOutFlow(
            @Qualifier("clientReplyingKafkaTemplate") ReplyingKafkaTemplate<String, Object, Object> rt,
            KafkaAdapterProperties props) {
        KafkaTopics topics = new KafkaTopics(props.getTopicPrefix());
        return outbound("ttm.client.abort", rt, topics.clientAbort(), topics.clientAbortReply()).get();
    }

    @Bean
    IntegrationFlow serverDispatchKafkaInFlow(
            @Qualifier("clientKafkaConsumerFactory") ConsumerFactory<String, Object> cf,
            @Qualifier("clientKafkaProducerFactory") ProducerFactory<String, Object> pf,
            KafkaAdapterProperties props) {
        // Coordinator dispatch requests are read with the client consumer group and handed to the
        // ttm.server.dispatch channel. That channel's reply is sent back through the client
        // producer factory.
        return IntegrationFlow
                .from(Kafka.inboundGateway(cf, new ContainerProperties(
                        new KafkaTopics(props.getTopicPrefix()).serverDispatch()), pf))
                .headerFilter(ServerKafkaInboundFlows.PAYLOAD_TYPE)
                .channel("ttm.server.dispatch")
                .get();
    }

    @Bean
    IntegrationFlow serverQueryPreparedKafkaInFlow(
            @Qualifier("clientKafkaConsumerFactory") ConsumerFactory<String, Object> cf,
            @Qualifier("clientKafkaProducerFactory") ProducerFactory<String, Object> pf,
            KafkaAdapterProperties props) {
        return IntegrationFlow
                .from(Kafka.inboundGateway(cf, new ContainerProperties(
                        new KafkaTopics(props.getTopicPrefix()).serverQueryPrepared()), pf))
                .headerFilter(ServerKafkaInboundFlows.PAYLOAD_TYPE)
                .channel("ttm.server.queryPrepared")
                .get();
    }

    /**
     * This returns an unfinished builder, so each caller can append steps such as the ack check
     * before calling get().
     */
    private static org.springframework.integration.dsl.IntegrationFlowBuilder outbound(String channel,
            ReplyingKafkaTemplate<String, Object, Object> rt, String topic, String replyTopic) {
        return IntegrationFlow.from(channel)
                .enrichHeaders(h -> h.header(KafkaHeaders.REPLY_TOPIC, replyTopic, true))
                .handle(Kafka.outboundGateway(rt).topic(topic), e -> e.async(false))
                // 在调用线程等待回包：prepare / registerBranch 在确认后才返回，回包超时使调用失败
                .handle((reply, headers) -> ((CompletableFuture<?>) reply).join());
    }
}
