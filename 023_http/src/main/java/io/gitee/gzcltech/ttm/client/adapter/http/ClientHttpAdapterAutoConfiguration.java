/*
 * Turns on the client-side HTTP transport only when ttm.transport is http, Reactor Netty's
 * HttpClient is on the classpath and a ClientGateway bean exists. Running after the named client
 * auto-configuration lets that bean check see the gateway it defines. It binds
 * HttpAdapterProperties and imports the bean and outbound-flow configurations, and the bean
 * configuration in turn imports the routing configuration.
 */
package io.gitee.gzcltech.ttm.client.adapter.http;

import io.gitee.gzcltech.ttm.http.HttpAdapterProperties;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Import;

import reactor.netty.http.client.HttpClient;

/**
 * 客户端 HTTP 适配条件配置。
 */
@AutoConfiguration(afterName = "io.gitee.gzcltech.ttm.autoconfigure.TtmClientAutoConfiguration")
@ConditionalOnBean(type = "io.gitee.gzcltech.ttm.client.gateway.ClientGateway")
@ConditionalOnClass(HttpClient.class)
@ConditionalOnProperty(prefix = "ttm", name = "transport", havingValue = "http")
@EnableConfigurationProperties(HttpAdapterProperties.class)
@Import({
        ClientHttpBeansConfiguration.class,
        ClientHttpOutboundFlows.class
})
public class ClientHttpAdapterAutoConfiguration {
    protected ClientHttpAdapterAutoConfiguration() {}
}
