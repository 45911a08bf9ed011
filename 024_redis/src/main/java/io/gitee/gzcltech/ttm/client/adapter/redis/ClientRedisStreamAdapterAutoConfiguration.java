/*
 * Activates the client's stream-based Redis transport in a client (a ClientGateway bean exists) when
 * ttm.transport equals redis-stream and Spring Data Redis is on the classpath. It binds RedisAdapterProperties and imports the stream
 * variants of the shared beans, outbound flows and inbound gateways. The list-based
 * auto-configuration needs the value redis instead, so at most one of the two is ever active.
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
 * 客户端 Redis-Stream 适配器自动配置 (transport=redis-stream)：
 * <ul>
 *   <li>out-flow：从 ttm.client.prepare / registerBranch / submit / abort 投递到 server，
 *       通过 RedisStreamIntegrationSupport 实现</li>
 *   <li>in-flow：监听 server 的 dispatch / queryPrepared 请求并回复</li>
 * </ul>
 */
@AutoConfiguration(afterName = "io.gitee.gzcltech.ttm.autoconfigure.TtmClientAutoConfiguration")
@ConditionalOnBean(type = "io.gitee.gzcltech.ttm.client.gateway.ClientGateway")
@ConditionalOnClass(RedisConnectionFactory.class)
@ConditionalOnProperty(prefix = "ttm", name = "transport", havingValue = "redis-stream")
@EnableConfigurationProperties(RedisAdapterProperties.class)
@Import({ClientRedisStreamBeansConfiguration.class,
        ClientRedisStreamFlows.class,
        ClientRedisStreamInboundFlows.class})
public class ClientRedisStreamAdapterAutoConfiguration {
    // Holds no state, and only the container creates it.
    protected ClientRedisStreamAdapterAutoConfiguration() {}
}
