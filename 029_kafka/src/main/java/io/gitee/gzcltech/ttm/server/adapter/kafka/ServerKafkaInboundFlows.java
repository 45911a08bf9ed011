/*
 * Wires the four client-facing topics into in-process Spring Integration channels. All of them
 * consume through serverKafkaConsumerFactory and therefore through its ".server" consumer group.
 * Records arrive already decoded by GsonKafkaDeserializer. For the gateway flows, whatever the
 * channel's handler returns is encoded by GsonKafkaSerializer on the way back.
 */
package io.gitee.gzcltech.ttm.server.adapter.kafka;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.integration.core.MessagingTemplate;
import org.springframework.integration.dsl.IntegrationFlow;
import org.springframework.integration.kafka.dsl.Kafka;
import org.springframework.kafka.core.ConsumerFactory;
import org.springframework.kafka.core.ProducerFactory;
import org.springframework.kafka.listener.ContainerProperties;
import org.springframework.messaging.support.MessageBuilder;

/**
 * 入站方向：客户端 → 服务端事务协调器。
 * <p>
 * 本类把 4 条客户端 Kafka Topic 接成 IntegrationFlow：
 * <ul>
 *   <li>{@code client.prepare} / {@code client.register-branch}：单向（单程事件），落到进程内的 {@code ttm.client.xxx} channel，
 *       处理完后只回一个投递确认，使随后的 submit / abort 不能抢先。</li>
 *   <li>{@code client.submit} / {@code client.abort}：请求-回复，落到 {@code ttm.client.submit/abort} channel，
 *       入站网关把回复发回请求方指定的回复 Topic。</li>
 * </ul>
 */
@Configuration
@ConditionalOnProperty(prefix = "ttm", name = "transport", havingValue = "kafka")
public class ServerKafkaInboundFlows {

    static final String PAYLOAD_TYPE = "ttm-payload-type";
    static final String ACK = "ack";
    private static final Logger log = LoggerFactory.getLogger(ServerKafkaInboundFlows.class);

    protected ServerKafkaInboundFlows() {
    }

    /**
     * Each record becomes one message on ttm.client.prepare; once it is handled, only a delivery
     * acknowledgement is published back to the client.
     */
    @Bean
    public IntegrationFlow clientPrepareInFlow(
            @Qualifier("serverKafkaConsumerFactory") ConsumerFactory<String, Object> cf,
            @Qualifier("serverKafkaProducerFactory") ProducerFactory<String, Object> pf,
            @Qualifier("serverKafkaTopics") KafkaTopics topics, MessagingTemplate messagingTemplate) {
        return IntegrationFlow
                .from(Kafka.inboundGateway(cf, new ContainerProperties(topics.clientPrepare()), pf))
                .headerFilter(PAYLOAD_TYPE)
                .handle((payload, headers) -> deliver(messagingTemplate, "ttm.client.prepare", payload))
                .get();
    }

    /** 分支事务注册：客户端经 Kafka 把分支登记给服务端协调器 */
    @Bean
    public IntegrationFlow clientRegisterBranchInFlow(
            @Qualifier("serverKafkaConsumerFactory") ConsumerFactory<String, Object> cf,
            @Qualifier("serverKafkaProducerFactory") ProducerFactory<String, Object> pf,
            @Qualifier("serverKafkaTopics") KafkaTopics topics, MessagingTemplate messagingTemplate) {
        // The channel name is camelCase registerBranch while the topic is register-branch, so
        // subscribers must use the channel name exactly as written here.
        return IntegrationFlow
                .from(Kafka.inboundGateway(cf, new ContainerProperties(topics.clientRegisterBranch()), pf))
                .headerFilter(PAYLOAD_TYPE)
                .handle((payload, headers) -> deliver(messagingTemplate, "ttm.client.registerBranch", payload))
                .get();
    }

    @Bean
    public IntegrationFlow clientSubmitInFlow(
            @Qualifier("serverKafkaConsumerFactory") ConsumerFactory<String, Object> cf,
            @Qualifier("serverKafkaProducerFactory") ProducerFactory<String, Object> pf,
            @Qualifier("serverKafkaTopics") KafkaTopics topics) {
        // The gateway builds its own listener container from the topic name and replies through
        // the shared producer factory. The reply therefore carries a ttm-payload-type header
        // derived from the handler's return value.
        return IntegrationFlow
                .from(Kafka.inboundGateway(cf, new ContainerProperties(topics.clientSubmit()), pf))
                .headerFilter(PAYLOAD_TYPE)
                .channel("ttm.client.submit")
                .get();
    }

    @Bean
    public IntegrationFlow clientAbortInFlow(
            @Qualifier("serverKafkaConsumerFactory") ConsumerFactory<String, Object> cf,
            @Qualifier("serverKafkaProducerFactory") ProducerFactory<String, Object> pf,
            @Qualifier("serverKafkaTopics") KafkaTopics topics) {
        // Same shape as submit. The reply is published to the reply topic the requester named in
        // its record headers, not to a topic chosen here.
        return IntegrationFlow
                .from(Kafka.inboundGateway(cf, new ContainerProperties(topics.clientAbort()), pf))
                .headerFilter(PAYLOAD_TYPE)
                .channel("ttm.client.abort")
                .get();
    }

    /**
     * Hands a one-way command to its local channel and answers the client once it is handled, so a
     * later submit or abort on another topic cannot overtake it.
     */
    static Object deliver(MessagingTemplate messagingTemplate, String channel, Object payload) {
        try {
            messagingTemplate.send(channel, MessageBuilder.withPayload(payload).build());
            return ACK;
        } catch (RuntimeException ex) {
            log.error("ttm kafka one-way message to {} failed", channel, ex);
            return "error: " + ex.getMessage();
        }
    }

    /** Client side of {@link #deliver}: ends the one-way flow, or fails when the coordinator did. */
    static Object checkAck(Object reply) {
        if (!ACK.equals(reply)) {
            throw new IllegalStateException("ttm kafka one-way message not delivered: " + reply);
        }
        return null;
    }
}
