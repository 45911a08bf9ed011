/*
 * Starts two stream-based inbound gateways for the redis-stream transport, one reading the
 * server's dispatch stream and one its queryPrepared stream. Each routes its requests into
 * ttm.server.dispatch or ttm.server.queryPrepared. Both gateways come from
 * RedisStreamIntegrationSupport.requestReplyInbound with the shared Lettuce factory, serializer,
 * reply timeout and a true flag. Both target channels are injected by qualifier and must exist as
 * beans with those names.
 */
package io.gitee.gzcltech.ttm.client.adapter.redis;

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
import org.springframework.messaging.MessageChannel;

/**
 * 客户端 Stream 模式 IN 方向：监听 server 的 dispatch / queryPrepared 请求，
 * 交给对应的 channel 处理后回复。
 */
@Configuration
@ConditionalOnProperty(prefix = "ttm", name = "transport", havingValue = "redis-stream")
public class ClientRedisStreamInboundFlows {
    protected ClientRedisStreamInboundFlows() {}

    /**
     * Uses the same bean name as the list-based dispatch gateway, which is never created alongside
     * it because each requires a different transport value. The container calls start only after
     * this method returns, so the request channel is set before start runs.
     */
    @Bean(initMethod = "start", destroyMethod = "stop")
    public RedisStreamInboundGateway serverDispatchInGateway(
            @Qualifier("clientRedisConnectionFactory") LettuceConnectionFactory cf,
            @Qualifier("clientGsonRedisSerializer") GsonRedisSerializer serializer,
            @Qualifier("clientRedisQueueNames") RedisQueueNames queues,
            RedisAdapterProperties props,
            @Qualifier("ttm.server.dispatch") MessageChannel serverDispatchChannel) {
        RedisStreamInboundGateway gateway = RedisStreamIntegrationSupport.requestReplyInbound(
                queues.serverDispatch(), cf, serializer, props.getReplyTimeoutMs(), true);
        gateway.setRequestChannel(serverDispatchChannel);
        return gateway;
    }

    @Bean(initMethod = "start", destroyMethod = "stop")
    public RedisStreamInboundGateway serverQueryPreparedInGateway(
            @Qualifier("clientRedisConnectionFactory") LettuceConnectionFactory cf,
            @Qualifier("clientGsonRedisSerializer") GsonRedisSerializer serializer,
            @Qualifier("clientRedisQueueNames") RedisQueueNames queues,
            RedisAdapterProperties props,
            @Qualifier("ttm.server.queryPrepared") MessageChannel serverQueryPreparedChannel) {
        // Built the same way as the dispatch gateway, reading the stream named by
        // serverQueryPrepared() instead.
        RedisStreamInboundGateway gateway = RedisStreamIntegrationSupport.requestReplyInbound(
                queues.serverQueryPrepared(), cf, serializer, props.getReplyTimeoutMs(), true);
        gateway.setRequestChannel(serverQueryPreparedChannel);
        return gateway;
    }
}
