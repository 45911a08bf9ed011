/*
 * Brings TM client calls from Redis queues into the coordinator's existing ttm.client channels.
 * Prepare and branch registration are one-way: each flow reads its queue and forwards the payload
 * to a named channel without answering the sender. Submit and abort use request-reply gateways
 * whose request channels are injected beans, so the downstream answer travels back over Redis
 * within the configured reply timeout. All four share the named connection factory, serializer and
 * queue names.
 */
package io.gitee.gzcltech.ttm.server.adapter.redis;

import io.gitee.gzcltech.ttm.redis.GsonRedisSerializer;
import io.gitee.gzcltech.ttm.redis.RedisAdapterProperties;
import io.gitee.gzcltech.ttm.redis.RedisIntegrationSupport;
import io.gitee.gzcltech.ttm.redis.RedisQueueNames;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.integration.dsl.IntegrationFlow;
import org.springframework.integration.redis.inbound.RedisQueueInboundGateway;
import org.springframework.messaging.MessageChannel;

/**
 * 从 Redis 队列接入 TM RPC：将入站请求桥接到既有 {@code ttm.client.*} 通道。
 */
@Configuration
@ConditionalOnProperty(prefix = "ttm", name = "transport", havingValue = "redis")
public class ServerRedisInboundFlows {

    protected ServerRedisInboundFlows() {
    }

    @Bean
    public IntegrationFlow clientPrepareInFlow(
            @Qualifier("serverRedisConnectionFactory") RedisConnectionFactory cf,
            @Qualifier("serverGsonRedisSerializer") GsonRedisSerializer serializer,
            @Qualifier("serverRedisQueueNames") RedisQueueNames queues) {
        // Messages only arrive here if senders write to the queue name derived from the same
        // configured prefix.
        return IntegrationFlow.from(
                        RedisIntegrationSupport.oneWayInbound(queues.clientPrepare(), cf, serializer))
                .channel("ttm.client.prepare")
                .get();
    }

    @Bean
    public IntegrationFlow clientRegisterBranchInFlow(
            @Qualifier("serverRedisConnectionFactory") RedisConnectionFactory cf,
            @Qualifier("serverGsonRedisSerializer") GsonRedisSerializer serializer,
            @Qualifier("serverRedisQueueNames") RedisQueueNames queues) {
        // Same pattern as prepare, on its own queue and channel; a message read here is handed on
        // once and produces no answer to the sender.
        return IntegrationFlow.from(
                        RedisIntegrationSupport.oneWayInbound(queues.clientRegisterBranch(), cf, serializer))
                .channel("ttm.client.registerBranch")
                .get();
    }

    /**
     * start runs as soon as the bean is built and stop runs on shutdown, so the gateway reads its
     * queue for the whole life of the context.
     */
    @Bean(initMethod = "start", destroyMethod = "stop")
    public RedisQueueInboundGateway clientSubmitInGateway(
            @Qualifier("serverRedisConnectionFactory") RedisConnectionFactory cf,
            @Qualifier("serverGsonRedisSerializer") GsonRedisSerializer serializer,
            @Qualifier("serverRedisQueueNames") RedisQueueNames queues,
            RedisAdapterProperties props,
            @Qualifier("ttm.client.submit") MessageChannel clientSubmitChannel) {
        // The reply timeout bounds how long the gateway waits for ttm.client.submit to produce an
        // answer. The trailing flag is false here and in the abort gateway, while the outbound
        // flows pass true.
        RedisQueueInboundGateway gateway = RedisIntegrationSupport.requestReplyInbound(
                queues.clientSubmit(), cf, serializer, props.getReplyTimeoutMs(), false);
        // The channel is injected by qualifier, so startup fails if no bean named
        // ttm.client.submit exists.
        gateway.setRequestChannel(clientSubmitChannel);
        return gateway;
    }

    @Bean(initMethod = "start", destroyMethod = "stop")
    public RedisQueueInboundGateway clientAbortInGateway(
            @Qualifier("serverRedisConnectionFactory") RedisConnectionFactory cf,
            @Qualifier("serverGsonRedisSerializer") GsonRedisSerializer serializer,
            @Qualifier("serverRedisQueueNames") RedisQueueNames queues,
            RedisAdapterProperties props,
            @Qualifier("ttm.client.abort") MessageChannel clientAbortChannel) {
        // Mirrors the submit gateway on the abort queue, with the same timeout and flag.
        RedisQueueInboundGateway gateway = RedisIntegrationSupport.requestReplyInbound(
                queues.clientAbort(), cf, serializer, props.getReplyTimeoutMs(), false);
        gateway.setRequestChannel(clientAbortChannel);
        return gateway;
    }
}
