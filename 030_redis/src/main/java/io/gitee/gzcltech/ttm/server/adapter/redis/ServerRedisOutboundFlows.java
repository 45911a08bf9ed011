/*
 * Carries calls the coordinator starts out to Redis. Messages sent on ttm.server.dispatch or
 * ttm.server.queryPrepared are pushed onto the matching queue by a request-reply handler that
 * waits up to the configured reply timeout. Both flows reuse the named connection factory,
 * serializer and queue names.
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

/**
 * ttm-server 主动出站：将 {@code ttm.server.*} 通道写入 Redis 队列。
 */
@Configuration
@ConditionalOnProperty(prefix = "ttm", name = "transport", havingValue = "redis")
public class ServerRedisOutboundFlows {

    protected ServerRedisOutboundFlows() {
    }

    @Bean
    public IntegrationFlow serverDispatchOutFlow(
            @Qualifier("serverRedisConnectionFactory") RedisConnectionFactory cf,
            @Qualifier("serverGsonRedisSerializer") GsonRedisSerializer serializer,
            @Qualifier("serverRedisQueueNames") RedisQueueNames queues,
            RedisAdapterProperties props) {
        // The flow ends at the handler, so the reply it produces is routed back to the sender
        // through the message's reply channel header.
        return IntegrationFlow.from("ttm.server.dispatch")
                .handle(RedisIntegrationSupport.requestReplyOutbound(
                        queues.serverDispatch(), cf, serializer, props.getReplyTimeoutMs(), true))
                .get();
    }

    @Bean
    public IntegrationFlow serverQueryPreparedOutFlow(
            @Qualifier("serverRedisConnectionFactory") RedisConnectionFactory cf,
            @Qualifier("serverGsonRedisSerializer") GsonRedisSerializer serializer,
            @Qualifier("serverRedisQueueNames") RedisQueueNames queues,
            RedisAdapterProperties props) {
        // Same shape as dispatch, on the query-prepared channel and queue; the trailing flag is
        // true in both outbound handlers.
        return IntegrationFlow.from("ttm.server.queryPrepared")
                .handle(RedisIntegrationSupport.requestReplyOutbound(
                        queues.serverQueryPrepared(), cf, serializer, props.getReplyTimeoutMs(), true))
                .get();
    }
}
