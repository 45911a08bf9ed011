/*
 * Provides the same three shared beans, under the same names, as the redis transport
 * configuration, but only when ttm.transport equals redis-stream. As a result, the stream flows
 * and gateways find them through the qualifiers they already use. Queue names come from the
 * configured prefix and the connection factory from the Redis URL. Each bean yields to one the
 * application defines with the same name.
 */
package io.gitee.gzcltech.ttm.client.adapter.redis;

import io.gitee.gzcltech.ttm.redis.GsonRedisSerializer;
import io.gitee.gzcltech.ttm.redis.RedisAdapterProperties;
import io.gitee.gzcltech.ttm.redis.RedisConnectionFactories;
import io.gitee.gzcltech.ttm.redis.RedisQueueNames;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;

/**
 * 客户端 Stream 模式共用的基础 Beans —— RedisQueueNames / ConnectionFactory /
 * Gson serializer。在 transport=redis-stream 模式下激活。
 */
@Configuration
@ConditionalOnProperty(prefix = "ttm", name = "transport", havingValue = "redis-stream")
public class ClientRedisStreamBeansConfiguration {
    protected ClientRedisStreamBeansConfiguration() {}

    @Bean(name = "clientRedisQueueNames")
    @ConditionalOnMissingBean(name = "clientRedisQueueNames")
    public RedisQueueNames clientRedisQueueNames(RedisAdapterProperties props) {
        return new RedisQueueNames(props.getQueuePrefix());
    }

    /**
     * The return type is LettuceConnectionFactory, so the stream classes can inject that concrete
     * type. The container calls destroy at shutdown to release its connections.
     */
    @Bean(name = "clientRedisConnectionFactory", destroyMethod = "destroy")
    @ConditionalOnMissingBean(name = "clientRedisConnectionFactory")
    public LettuceConnectionFactory clientRedisConnectionFactory(RedisAdapterProperties props) {
        return RedisConnectionFactories.create(props.getRedisUrl());
    }

    @Bean(name = "clientGsonRedisSerializer")
    @ConditionalOnMissingBean(name = "clientGsonRedisSerializer")
    public GsonRedisSerializer clientGsonRedisSerializer() {
        return new GsonRedisSerializer();
    }
}
