/*
 * Turns coordinator messages on two internal channels into synchronous Kafka requests. Each flow
 * stamps the matching reply topic, sends through the shared ReplyingKafkaTemplate, blocks until
 * the correlated reply arrives, and returns that reply as the flow's result. If no reply comes
 * within the configured reply timeout, the call fails instead of returning.
 */
package io.gitee.gzcltech.ttm.server.adapter.kafka;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.integration.dsl.IntegrationFlow;
import org.springframework.integration.kafka.dsl.Kafka;
import org.springframework.kafka.requestreply.ReplyingKafkaTemplate;
import org.springframework.kafka.support.KafkaHeaders;

/**
 * 出站方向：服务端 → 客户端 / 各服务节点。
 * <p>
 * 用 ReplyingKafkaTemplate 的同步请求-回复语义：
 * <ul>
 *   <li>{@code ttm.server.dispatch} → {@code server.dispatch} Topic，回复来自 {@code server.dispatch.reply}</li>
 *   <li>{@code ttm.server.queryPrepared} → {@code server.query-prepared} Topic，回复来自 {@code server.query-prepared.reply}</li>
 * </ul>
 */
@Configuration
@ConditionalOnProperty(prefix = "ttm", name = "transport", havingValue = "kafka")
public class ServerKafkaOutboundFlows {

    protected ServerKafkaOutboundFlows() {
    }

    @Bean
    public IntegrationFlow serverDispatchOutFlow(
            @Qualifier("serverReplyingKafkaTemplate") ReplyingKafkaTemplate<String, Object, Object> replyingTemplate,
            @Qualifier("serverKafkaTopics") KafkaTopics topics) {
        return IntegrationFlow
                .from("ttm.server.dispatch")
                .enrichHeaders(h -> h.header(KafkaHeaders.REPLY_TOPIC, topics.serverDispatchReply(), true))
                .handle(Kafka.outboundGateway(replyingTemplate).topic(topics.serverDispatch()))
                .get();
    }

    @Bean
    public IntegrationFlow serverQueryPreparedOutFlow(
            @Qualifier("serverReplyingKafkaTemplate") ReplyingKafkaTemplate<String, Object, Object> replyingTemplate,
            @Qualifier("serverKafkaTopics") KafkaTopics topics) {
        return IntegrationFlow
                .from("ttm.server.queryPrepared")
                .enrichHeaders(h -> h.header(KafkaHeaders.REPLY_TOPIC, topics.serverQueryPreparedReply(), true))
                .handle(Kafka.outboundGateway(replyingTemplate).topic(topics.serverQueryPrepared()))
                .get();
    }
}
