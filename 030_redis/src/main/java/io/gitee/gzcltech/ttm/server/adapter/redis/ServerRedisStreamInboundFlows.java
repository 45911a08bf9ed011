/*
 * Brings TM client calls from Redis Streams into the coordinator's ttm.client channels. Prepare
 * and branch registration are one-way flows that read their stream as members of the configured
 * server consumer group and forward each message to a named channel. Submit and abort use stream
 * gateways that are started and stopped with their beans; they pass requests to injected channels
 * and return the answer within the configured reply timeout. All four take the connection factory
 * as LettuceConnectionFactory.
 */
package io.gitee.gzcltech.ttm.server.adapter.redis;

import io.gitee.gzcltech.ttm.redis.GsonRedisSerializer;
import io.gitee.gzcltech.ttm.redis.RedisAdapterProperties;
import io.gitee.gzcltech.ttm.redis.RedisQueueNames;
import io.gitee.gzcltech.ttm.redis.RedisStreamInboundGateway;
import io.gitee.gzcltech.ttm.redis.RedisStreamIntegrationSupport;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.integration.dsl.IntegrationFlow;
import org.springframework.messaging.MessageChannel;

@Configuration
@ConditionalOnProperty(prefix = "ttm", name = "transport", havingValue = "redis-stream")
public class ServerRedisStreamInboundFlows {

    protected ServerRedisStreamInboundFlows() {
    }

    @Bean
    IntegrationFlow clientPrepareInFlow(
            @Qualifier("serverRedisConnectionFactory") LettuceConnectionFactory cf,
            @Qualifier("serverGsonRedisSerializer") GsonRedisSerializer serializer,
            @Qualifier("serverRedisQueueNames") RedisQueueNames queues,
            RedisAdapterProperties props) {
        // Reads as the consumer named server-prepare inside the server consumer group. Each
        // one-way flow uses its own fixed consumer name, and the trailing flag is true in both of
        // them.
        return IntegrationFlow.from(
                        RedisStreamIntegrationSupport.oneWayInbound(queues.clientPrepare(), cf, props.serverConsumerGroup(),
                                "server-prepare", serializer, true))
                .channel("ttm.client.prepare")
                .get();
    }

    @Bean
    IntegrationFlow clientRegisterBranchInFlow(
            @Qualifier("serverRedisConnectionFactory") LettuceConnectionFactory cf,
            @Qualifier("serverGsonRedisSerializer") GsonRedisSerializer serializer,
            @Qualifier("serverRedisQueueNames") RedisQueueNames queues,
            RedisAdapterProperties props) {
        // Same as prepare, but on the branch-registration stream with consumer name
        // server-register-branch, forwarding to ttm.client.registerBranch.
        return IntegrationFlow.from(
                        RedisStreamIntegrationSupport.oneWayInbound(queues.clientRegisterBranch(), cf, props.serverConsumerGroup(),
                                "server-register-branch", serializer, true))
                .channel("ttm.client.registerBranch")
                .get();
    }

    /**
     * start runs once the bean is built and stop runs at shutdown, so this gateway reads the
     * submit stream for the whole life of the context.
     */
    @Bean(initMethod = "start", destroyMethod = "stop")
    RedisStreamInboundGateway clientSubmitInGateway(
            @Qualifier("serverRedisConnectionFactory") LettuceConnectionFactory cf,
            @Qualifier("serverGsonRedisSerializer") GsonRedisSerializer serializer,
            @Qualifier("serverRedisQueueNames") RedisQueueNames queues,
            RedisAdapterProperties props,
            @Qualifier("ttm.client.submit") MessageChannel clientSubmitChannel) {
        // Unlike the one-way flows, no consumer group or consumer name is passed to the
        // request-reply gateways. The timeout bounds the wait for the answer from
        // ttm.client.submit.
        RedisStreamInboundGateway gateway = RedisStreamIntegrationSupport.requestReplyInbound(
                queues.clientSubmit(), cf, serializer, props.getReplyTimeoutMs(), false);
        // Injected by qualifier, so startup fails if no channel bean named ttm.client.submit
        // exists.
        gateway.setRequestChannel(clientSubmitChannel);
        return gateway;
    }

    @Bean(initMethod = "start", destroyMethod = "stop")
    RedisStreamInboundGateway clientAbortInGateway(
            @Qualifier("serverRedisConnectionFactory") LettuceConnectionFactory cf,
            @Qualifier("serverGsonRedisSerializer") GsonRedisSerializer serializer,
            @Qualifier("serverRedisQueueNames") RedisQueueNames queues,
            RedisAdapterProperties props,
            @Qualifier("ttm.client.abort") MessageChannel clientAbortChannel) {
        // Mirrors the submit gateway for the abort stream and ttm.client.abort, with the same
        // timeout and false flag.
        RedisStreamInboundGateway gateway = RedisStreamIntegrationSupport.requestReplyInbound(
                queues.clientAbort(), cf, serializer, props.getReplyTimeoutMs(), false);
        gateway.setRequestChannel(clientAbortChannel);
        return gateway;
    }
}
