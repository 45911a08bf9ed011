/*
 * Supplies the three shared client beans for the redis transport: queue names built from the
 * configured prefix, a Lettuce connection factory built from the Redis URL, and a Gson serializer.
 * The flow and gateway classes inject each bean by its name through a qualifier. An application
 * can replace any of them by defining a bean with the same name, which makes the conditional
 * definition here back off.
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

@Configuration
@ConditionalOnProperty(prefix = "ttm", name = "transport", havingValue = "redis")
public class ClientRedisBeansConfiguration {
    protected ClientRedisBeansConfiguration() {}

    @Bean(name = "clientRedisQueueNames")
    @ConditionalOnMissingBean(name = "clientRedisQueueNames")
    public RedisQueueNames clientRedisQueueNames(RedisAdapterProperties props) {
        return new RedisQueueNames(props.getQueuePrefix());
    }

    /**
     * The container calls destroy at shutdown, so the connections this factory opened are released
     * together with the context.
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
