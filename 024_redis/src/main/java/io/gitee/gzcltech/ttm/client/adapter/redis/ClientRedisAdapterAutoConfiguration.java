/*
 * Activates the client's list-based Redis transport in a client (a ClientGateway bean exists) when
 * ttm.transport equals redis and Spring Data Redis is on the classpath. It binds RedisAdapterProperties and imports the shared beans,
 * the outbound flows and the inbound gateways, and all of them read those properties.
 */
package io.gitee.gzcltech.ttm.client.adapter.redis;

import io.gitee.gzcltech.ttm.redis.RedisAdapterProperties;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Import;
import org.springframework.data.redis.connection.RedisConnectionFactory;

/**
 * 客户端 Redis 适配器自动配置 (transport=redis)。
 */
@AutoConfiguration(afterName = "io.gitee.gzcltech.ttm.autoconfigure.TtmClientAutoConfiguration")
@ConditionalOnBean(type = "io.gitee.gzcltech.ttm.client.gateway.ClientGateway")
@ConditionalOnClass(RedisConnectionFactory.class)
@ConditionalOnProperty(prefix = "ttm", name = "transport", havingValue = "redis")
@EnableConfigurationProperties(RedisAdapterProperties.class)
@Import({ClientRedisBeansConfiguration.class, ClientRedisFlows.class, ClientRedisInboundFlows.class})
public class ClientRedisAdapterAutoConfiguration {
    // Holds no state, and only the container creates it.
    protected ClientRedisAdapterAutoConfiguration() {}
}
