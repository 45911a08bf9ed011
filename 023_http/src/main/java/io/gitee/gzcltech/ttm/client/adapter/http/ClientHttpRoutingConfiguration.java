/*
 * Supplies the default CoordinatorTargetResolver for the HTTP transport, a
 * StaticCoordinatorTargetResolver built from HttpAdapterProperties. It applies when
 * ttm.http.discovery is static or not set at all, and only if no other resolver bean is present,
 * so a resolver defined elsewhere suppresses it.
 */
package io.gitee.gzcltech.ttm.client.adapter.http;

import io.gitee.gzcltech.ttm.http.HttpAdapterProperties;
import io.gitee.gzcltech.ttm.http.dispatch.CoordinatorTargetResolver;
import io.gitee.gzcltech.ttm.http.dispatch.StaticCoordinatorTargetResolver;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 客户端 {@link CoordinatorTargetResolver}
 */
@Configuration
@ConditionalOnProperty(prefix = "ttm", name = "transport", havingValue = "http")
public class ClientHttpRoutingConfiguration {
    protected ClientHttpRoutingConfiguration() {}

    /**
     * Any discovery value other than static skips this bean, and the resolver must then come from
     * another bean.
     */
    @Bean
    @ConditionalOnProperty(prefix = "ttm.http", name = "discovery", havingValue = "static",
            matchIfMissing = true)
    @ConditionalOnMissingBean(CoordinatorTargetResolver.class)
    public CoordinatorTargetResolver staticCoordinatorTargetResolver(HttpAdapterProperties properties) {
        return new StaticCoordinatorTargetResolver(properties);
    }
}
