/*
 * Carries calls the coordinator starts onto Redis Streams. Messages on ttm.server.dispatch and
 * ttm.server.queryPrepared go to request-reply stream handlers that wait up to the configured
 * reply timeout. The wiring matches the queue outbound flows, except that the connection factory
 * is injected as LettuceConnectionFactory.
 */
package io.gitee.gzcltech.ttm.server.adapter.redis;

import io.gitee.gzcltech.ttm.redis.GsonRedisSerializer;
import io.gitee.gzcltech.ttm.redis.RedisAdapterProperties;
import io.gitee.gzcltech.ttm.redis.RedisQueueNames;
import io.gitee.gzcltech.ttm.redis.RedisStreamIntegrationSupport;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.integration.dsl.IntegrationFlow;

@Configuration
@ConditionalOnProperty(prefix = "ttm", name = "transport", havingValue = "redis-stream")
public class ServerRedisStreamOutboundFlows {

    protected ServerRedisStreamOutboundFlows() {
    }

    @Bean
    IntegrationFlow serverDispatchOutFlow(
            @Qualifier("serverRedisConnectionFactory") LettuceConnectionFactory cf,
            @Qualifier("serverGsonRedisSerializer") GsonRedisSerializer serializer,
            @Qualifier("serverRedisQueueNames") RedisQueueNames queues,
            RedisAdapterProperties props) {
        // Ending the flow at the handler means its reply is returned through the message's reply
        // channel header to whoever sent on ttm.server.dispatch.
        return IntegrationFlow.from("ttm.server.dispatch")
                .handle(RedisStreamIntegrationSupport.requestReplyOutbound(
                        queues.serverDispatch(), cf, serializer, props.getReplyTimeoutMs(), true))
                .get();
    }

    @Bean
    IntegrationFlow serverQueryPreparedOutFlow(
            @Qualifier("serverRedisConnectionFactory") LettuceConnectionFactory cf,
            @Qualifier("serverGsonRedisSerializer") GsonRedisSerializer serializer,
            @Qualifier("serverRedisQueueNames") RedisQueueNames queues,
            RedisAdapterProperties props) {
        // Same shape as dispatch, on the query-prepared stream; both outbound handlers pass true
        // as the trailing flag.
        return IntegrationFlow.from("ttm.server.queryPrepared")
                .handle(RedisStreamIntegrationSupport.requestReplyOutbound(
                        queues.serverQueryPrepared(), cf, serializer, props.getReplyTimeoutMs(), true))
                .get();
    }
}
