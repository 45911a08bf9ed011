/*
 * Builds the shared beans for the stream flows, using the same names as the queue configuration:
 * queue names from the configured prefix, a Lettuce connection factory from the Redis URL, and a
 * Gson serializer. Each bean is skipped when one with that name already exists.
 */
package io.gitee.gzcltech.ttm.server.adapter.redis;

import io.gitee.gzcltech.ttm.redis.GsonRedisSerializer;
import io.gitee.gzcltech.ttm.redis.RedisAdapterProperties;
import io.gitee.gzcltech.ttm.redis.RedisConnectionFactories;
import io.gitee.gzcltech.ttm.redis.RedisQueueNames;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;

@Configuration
@ConditionalOnProperty(prefix = "ttm", name = "transport", havingValue = "redis-stream")
public class ServerRedisStreamBeansConfiguration {

    protected ServerRedisStreamBeansConfiguration() {
    }

    @Bean(name = "serverRedisQueueNames")
    @ConditionalOnMissingBean(name = "serverRedisQueueNames")
    public RedisQueueNames serverRedisQueueNames(RedisAdapterProperties props) {
        return new RedisQueueNames(props.getQueuePrefix());
    }

    /**
     * The stream flows inject this bean as LettuceConnectionFactory, so a substitute under this
     * name must be that type. destroy releases its connections on shutdown.
     */
    @Bean(name = "serverRedisConnectionFactory", destroyMethod = "destroy")
    @ConditionalOnMissingBean(name = "serverRedisConnectionFactory")
    public LettuceConnectionFactory serverRedisConnectionFactory(RedisAdapterProperties props) {
        return RedisConnectionFactories.create(props.getRedisUrl());
    }

    @Bean(name = "serverGsonRedisSerializer")
    @ConditionalOnMissingBean(name = "serverGsonRedisSerializer")
    public GsonRedisSerializer serverGsonRedisSerializer() {
        return new GsonRedisSerializer();
    }
}
