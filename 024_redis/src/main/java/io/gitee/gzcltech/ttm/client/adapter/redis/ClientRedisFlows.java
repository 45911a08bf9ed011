/*
 * Bridges four client channels to Redis queues for the redis transport. Messages sent to
 * ttm.client.prepare and ttm.client.registerBranch go to handlers built by
 * RedisIntegrationSupport.oneWayOutbound. Messages sent to ttm.client.submit and ttm.client.abort
 * go to handlers from requestReplyOutbound, which also receive the configured reply timeout in
 * milliseconds. All four flows share the connection factory, serializer and queue names from
 * ClientRedisBeansConfiguration. Each is picked by its qualifier, so another bean of the same type
 * is never injected in its place.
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
import org.springframework.integration.dsl.IntegrationFlow;

@Configuration
@ConditionalOnProperty(prefix = "ttm", name = "transport", havingValue = "redis")
public class ClientRedisFlows {
    protected ClientRedisFlows() {}

    /**
     * The method name is the bean name and is the same as the one in ClientRedisStreamFlows. The
     * two never load together because each requires a different ttm.transport value.
     */
    @Bean
    public IntegrationFlow clientPrepareOutFlow(
            @Qualifier("clientRedisConnectionFactory") RedisConnectionFactory cf,
            @Qualifier("clientGsonRedisSerializer") GsonRedisSerializer serializer,
            @Qualifier("clientRedisQueueNames") RedisQueueNames queues) {
        return IntegrationFlow.from("ttm.client.prepare")
                .handle(RedisIntegrationSupport.oneWayOutbound(queues.clientPrepare(), cf, serializer))
                .get();
    }

    @Bean
    public IntegrationFlow clientRegisterBranchOutFlow(
            @Qualifier("clientRedisConnectionFactory") RedisConnectionFactory cf,
            @Qualifier("clientGsonRedisSerializer") GsonRedisSerializer serializer,
            @Qualifier("clientRedisQueueNames") RedisQueueNames queues) {
        return IntegrationFlow.from("ttm.client.registerBranch")
                .handle(RedisIntegrationSupport.oneWayOutbound(queues.clientRegisterBranch(), cf, serializer))
                .get();
    }

    @Bean
    public IntegrationFlow clientSubmitOutFlow(
            @Qualifier("clientRedisConnectionFactory") RedisConnectionFactory cf,
            @Qualifier("clientGsonRedisSerializer") GsonRedisSerializer serializer,
            @Qualifier("clientRedisQueueNames") RedisQueueNames queues,
            RedisAdapterProperties props) {
        // The timeout is read from the properties once, when this bean is created, and handed to
        // the handler. A later change to the property does not reach a running flow.
        return IntegrationFlow.from("ttm.client.submit")
                .handle(RedisIntegrationSupport.requestReplyOutbound(
                        queues.clientSubmit(), cf, serializer, props.getReplyTimeoutMs(), false))
                .get();
    }

    @Bean
    public IntegrationFlow clientAbortOutFlow(
            @Qualifier("clientRedisConnectionFactory") RedisConnectionFactory cf,
            @Qualifier("clientGsonRedisSerializer") GsonRedisSerializer serializer,
            @Qualifier("clientRedisQueueNames") RedisQueueNames queues,
            RedisAdapterProperties props) {
        // Mirrors the submit flow with the same timeout and flag, changing only the source channel
        // and the target queue from clientAbort().
        return IntegrationFlow.from("ttm.client.abort")
                .handle(RedisIntegrationSupport.requestReplyOutbound(
                        queues.clientAbort(), cf, serializer, props.getReplyTimeoutMs(), false))
                .get();
    }
}
