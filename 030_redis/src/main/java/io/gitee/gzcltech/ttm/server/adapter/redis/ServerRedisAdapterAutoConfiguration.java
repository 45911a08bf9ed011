/*
 * Switches on the coordinator's Redis queue transport. It applies only when a
 * TtmCoordinatorService bean exists, Spring Data Redis is on the classpath, and ttm.transport is
 * exactly redis. It then binds RedisAdapterProperties and imports the connection, inbound and
 * outbound configurations. Ordering after TtmServerAutoConfiguration lets the bean condition see
 * the coordinator defined there.
 */
package io.gitee.gzcltech.ttm.server.adapter.redis;

import io.gitee.gzcltech.ttm.redis.RedisAdapterProperties;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Import;
import org.springframework.data.redis.connection.RedisConnectionFactory;

/**
 * ttm-server 侧 Spring Integration / Redis 绑定。
 *
 * <p>仅在协调器中（有 TtmCoordinatorService）且 {@code ttm.transport=redis} 时生效。</p>
 */
@AutoConfiguration(afterName = "io.gitee.gzcltech.ttm.autoconfigure.TtmServerAutoConfiguration")
@ConditionalOnBean(type = "io.gitee.gzcltech.ttm.server.TtmCoordinatorService")
@ConditionalOnClass(RedisConnectionFactory.class)
@ConditionalOnProperty(prefix = "ttm", name = "transport", havingValue = "redis")
@EnableConfigurationProperties(RedisAdapterProperties.class)
@Import({
        // The beans configuration supplies the named connection factory, serializer and queue
        // names. Both flow configurations look these up by qualifier, so all three classes have to
        // be imported together.
        ServerRedisBeansConfiguration.class,
        ServerRedisInboundFlows.class,
        ServerRedisOutboundFlows.class,
})
public class ServerRedisAdapterAutoConfiguration {

    protected ServerRedisAdapterAutoConfiguration() {
    }
}
