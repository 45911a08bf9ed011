/*
 * Spring Boot auto-configuration for the coordinator's HTTP transport. It is active only when a
 * TtmCoordinatorService bean exists, Reactor Netty's HttpClient is on the classpath and
 * ttm.transport is http. It binds the coordinator HTTP server and writes the bound port back into
 * the properties. It supplies a static target resolver by default and wires two integration flows,
 * one for ttm.server.dispatch and one for ttm.server.queryPrepared, each of which hands the
 * message to BranchDispatchHttpClient keyed by its ttm-branch-key header.
 */
package io.gitee.gzcltech.ttm.client.adapter.http;

import io.gitee.gzcltech.ttm.http.HttpAdapterProperties;
import io.gitee.gzcltech.ttm.http.dispatch.BranchDispatchHttpClient;
import io.gitee.gzcltech.ttm.http.dispatch.BranchDispatchTargetResolver;
import io.gitee.gzcltech.ttm.http.dispatch.StaticBranchDispatchTargetResolver;
import io.gitee.gzcltech.ttm.http.server.BoundHttpServer;
import io.gitee.gzcltech.ttm.http.server.TtmHttpServers;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.integration.core.MessagingTemplate;
import org.springframework.integration.dsl.IntegrationFlow;
import org.springframework.messaging.support.MessageBuilder;

import reactor.netty.http.client.HttpClient;

/**
 * 协调器侧 HTTP 传输 (transport=http)：绑定协调器 HTTP 服务（{@code /ttm/coordinator/*} → {@code ttm.client.*}），
 * 并把 {@code ttm.server.dispatch / queryPrepared} 经 {@link BranchDispatchHttpClient} 发往分支应用，
 * 地址由 {@link BranchDispatchTargetResolver}（static 路由，或 Nacos）解析。只在协调器中生效。
 */
@AutoConfiguration(afterName = "io.gitee.gzcltech.ttm.autoconfigure.TtmServerAutoConfiguration")
@ConditionalOnBean(type = "io.gitee.gzcltech.ttm.server.TtmCoordinatorService")
@ConditionalOnClass(HttpClient.class)
@ConditionalOnProperty(prefix = "ttm", name = "transport", havingValue = "http")
@EnableConfigurationProperties(HttpAdapterProperties.class)
public class CoordinatorHttpAdapterAutoConfiguration {

    protected CoordinatorHttpAdapterAutoConfiguration() {
    }

    @Bean(name = "coordinatorHttpServer")
    @ConditionalOnMissingBean(name = "coordinatorHttpServer")
    public BoundHttpServer coordinatorHttpServer(MessagingTemplate messagingTemplate, HttpAdapterProperties props) {
        // Binding during bean creation makes the real port known before beans created later read
        // the properties; for example, a configured 0 might bind 54321, and
        // ServerRegistration.resolvePort would then fall back to 54321 when no registration port
        // is set.
        BoundHttpServer server = TtmHttpServers.bindCoordinatorServer(props.getCoordinatorPort(), messagingTemplate);
        // with port 0 the registration in Nacos must carry the port actually bound
        props.setCoordinatorPort(server.port());
        return server;
    }

    @Bean
    @ConditionalOnProperty(prefix = "ttm.http", name = "discovery", havingValue = "static", matchIfMissing = true)
    @ConditionalOnMissingBean(BranchDispatchTargetResolver.class)
    public BranchDispatchTargetResolver staticBranchDispatchTargetResolver(HttpAdapterProperties properties) {
        return new StaticBranchDispatchTargetResolver(properties);
    }

    @Bean
    @ConditionalOnMissingBean
    public BranchDispatchHttpClient branchDispatchHttpClient(BranchDispatchTargetResolver resolver,
            HttpAdapterProperties properties) {
        return new BranchDispatchHttpClient(resolver, properties);
    }

    @Bean
    public IntegrationFlow coordinatorDispatchHttpOutFlow(BranchDispatchHttpClient client) {
        // The client's return value becomes the flow's reply; String.valueOf turns a missing
        // ttm-branch-key header into the text "null" rather than throwing.
        return IntegrationFlow.from("ttm.server.dispatch")
                .handle((payload, headers) -> client.dispatch(String.valueOf(headers.get("ttm-branch-key")),
                        MessageBuilder.createMessage(payload, headers)))
                .get();
    }

    @Bean
    public IntegrationFlow coordinatorQueryPreparedHttpOutFlow(BranchDispatchHttpClient client) {
        // This flow has the same shape as the dispatch flow but uses the queryPrepared channel and
        // the client's queryPrepared call.
        return IntegrationFlow.from("ttm.server.queryPrepared")
                .handle((payload, headers) -> client.queryPrepared(String.valueOf(headers.get("ttm-branch-key")),
                        MessageBuilder.createMessage(payload, headers)))
                .get();
    }
}
