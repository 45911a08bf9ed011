/*
 * Starts two inbound gateways for the redis transport that take server requests from the dispatch
 * and queryPrepared queues. They feed those requests into the channels ttm.server.dispatch and
 * ttm.server.queryPrepared. Each gateway is built by RedisIntegrationSupport.requestReplyInbound
 * with the shared connection factory, serializer, reply timeout and a true flag. Both target
 * channels are injected by qualifier, so beans with those exact names must exist or the context
 * fails to start.
 */
package io.gitee.gzcltech.ttm.client.adapter.redis;

import io.gitee.gzcltech.ttm.redis.GsonRedisSerializer;
import io.gitee.gzcltech.ttm.redis.RedisAdapterProperties;
import io.gitee.gzcltech.ttm.redis.RedisIntegrationSupport;
import io.gitee.gzcltech.ttm.redis.RedisQueueNames;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.integration.redis.inbound.RedisQueueInboundGateway;
import org.springframework.messaging.MessageChannel;

@Configuration
@ConditionalOnProperty(prefix = "ttm", name = "transport", havingValue = "redis")
public class ClientRedisInboundFlows {
    protected ClientRedisInboundFlows() {}

    /**
     * The container calls start only after this factory method has returned. Because of that, the
     * request channel is already set on the gateway before it begins receiving.
     */
    @Bean(initMethod = "start", destroyMethod = "stop")
    public RedisQueueInboundGateway serverDispatchInGateway(
            @Qualifier("clientRedisConnectionFactory") RedisConnectionFactory cf,
            @Qualifier("clientGsonRedisSerializer") GsonRedisSerializer serializer,
            @Qualifier("clientRedisQueueNames") RedisQueueNames queues,
            RedisAdapterProperties props,
            @Qualifier("ttm.server.dispatch") MessageChannel serverDispatchChannel) {
        RedisQueueInboundGateway gateway = RedisIntegrationSupport.requestReplyInbound(
                queues.serverDispatch(), cf, serializer, props.getReplyTimeoutMs(), true);
        gateway.setRequestChannel(serverDispatchChannel);
        return gateway;
    }

    @Bean(initMethod = "start", destroyMethod = "stop")
    public RedisQueueInboundGateway serverQueryPreparedInGateway(
            @Qualifier("clientRedisConnectionFactory") RedisConnectionFactory cf,
            @Qualifier("clientGsonRedisSerializer") GsonRedisSerializer serializer,
            @Qualifier("clientRedisQueueNames") RedisQueueNames queues,
            RedisAdapterProperties props,
            @Qualifier("ttm.server.queryPrepared") MessageChannel serverQueryPreparedChannel) {
        // Built the same way as the dispatch gateway, except that it reads the queue from
        // serverQueryPrepared() and targets the queryPrepared channel.
        RedisQueueInboundGateway gateway = RedisIntegrationSupport.requestReplyInbound(
                queues.serverQueryPrepared(), cf, serializer, props.getReplyTimeoutMs(), true);
        gateway.setRequestChannel(serverQueryPreparedChannel);
        return gateway;
    }
}
