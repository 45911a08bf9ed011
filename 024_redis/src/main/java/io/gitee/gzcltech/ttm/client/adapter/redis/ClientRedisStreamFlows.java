/*
 * Connects the four client channels to Redis streams for the redis-stream transport through
 * RedisStreamIntegrationSupport instead of the list-based helpers. prepare and registerBranch use
 * oneWayOutbound with an extra true flag. submit and abort use requestReplyOutbound with the
 * configured reply timeout and a false flag. Bean names and source channels match those in
 * ClientRedisFlows, so code sending on these channels is the same whichever transport is
 * configured. The transport property decides which set of flows exists.
 */
package io.gitee.gzcltech.ttm.client.adapter.redis;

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

/**
 * 客户端 Stream 模式 OUT 方向：
 * <ul>
 *   <li>{@code ttm.client.prepare} → one-way 投递</li>
 *   <li>{@code ttm.client.registerBranch} → 同上</li>
 *   <li>{@code ttm.client.submit} → request-reply，等待回复</li>
 *   <li>{@code ttm.client.abort} → 同上</li>
 * </ul>
 */
@Configuration
@ConditionalOnProperty(prefix = "ttm", name = "transport", havingValue = "redis-stream")
public class ClientRedisStreamFlows {
    protected ClientRedisStreamFlows() {}

    /**
     * Injecting the Lettuce type resolves because the shared factory bean is declared as
     * LettuceConnectionFactory, not only as the RedisConnectionFactory interface.
     */
    @Bean
    public IntegrationFlow clientPrepareOutFlow(
            @Qualifier("clientRedisConnectionFactory") LettuceConnectionFactory cf,
            @Qualifier("clientGsonRedisSerializer") GsonRedisSerializer serializer,
            @Qualifier("clientRedisQueueNames") RedisQueueNames queues) {
        return IntegrationFlow.from("ttm.client.prepare")
                .handle(RedisStreamIntegrationSupport.oneWayOutbound(queues.clientPrepare(), cf, serializer, true))
                .get();
    }

    @Bean
    public IntegrationFlow clientRegisterBranchOutFlow(
            @Qualifier("clientRedisConnectionFactory") LettuceConnectionFactory cf,
            @Qualifier("clientGsonRedisSerializer") GsonRedisSerializer serializer,
            @Qualifier("clientRedisQueueNames") RedisQueueNames queues) {
        // Shares the prepare flow's settings, including the trailing true. It differs only in its
        // source channel and in the target stream from clientRegisterBranch().
        return IntegrationFlow.from("ttm.client.registerBranch")
                .handle(RedisStreamIntegrationSupport.oneWayOutbound(queues.clientRegisterBranch(), cf, serializer, true))
                .get();
    }

    @Bean
    public IntegrationFlow clientSubmitOutFlow(
            @Qualifier("clientRedisConnectionFactory") LettuceConnectionFactory cf,
            @Qualifier("clientGsonRedisSerializer") GsonRedisSerializer serializer,
            @Qualifier("clientRedisQueueNames") RedisQueueNames queues,
            RedisAdapterProperties props) {
        // The timeout is taken from the properties once, when this bean is created, and passed to
        // the handler. The false flag matches the one the list-based submit flow uses.
        return IntegrationFlow.from("ttm.client.submit")
                .handle(RedisStreamIntegrationSupport.requestReplyOutbound(
                        queues.clientSubmit(), cf, serializer, props.getReplyTimeoutMs(), false))
                .get();
    }

    @Bean
    public IntegrationFlow clientAbortOutFlow(
            @Qualifier("clientRedisConnectionFactory") LettuceConnectionFactory cf,
            @Qualifier("clientGsonRedisSerializer") GsonRedisSerializer serializer,
            @Qualifier("clientRedisQueueNames") RedisQueueNames queues,
            RedisAdapterProperties props) {
        // Mirrors the submit flow, sending to the stream named by clientAbort() with the same
        // timeout and flag.
        return IntegrationFlow.from("ttm.client.abort")
                .handle(RedisStreamIntegrationSupport.requestReplyOutbound(
                        queues.clientAbort(), cf, serializer, props.getReplyTimeoutMs(), false))
                .get();
    }
}
