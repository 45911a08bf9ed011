/*
 * Builds the CoordinatorHttpClient that the outbound flows send through and an HTTP server that
 * receives branch dispatches. It imports the routing configuration, which supplies the
 * CoordinatorTargetResolver the client is built with. Each bean backs off when the application
 * already defines one of the same type or name.
 */
package io.gitee.gzcltech.ttm.client.adapter.http;

import io.gitee.gzcltech.ttm.http.HttpAdapterProperties;
import io.gitee.gzcltech.ttm.http.dispatch.CoordinatorHttpClient;
import io.gitee.gzcltech.ttm.http.dispatch.CoordinatorTargetResolver;
import io.gitee.gzcltech.ttm.http.server.BoundHttpServer;
import io.gitee.gzcltech.ttm.http.server.TtmHttpServers;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.integration.core.MessagingTemplate;

@Configuration
@ConditionalOnProperty(prefix = "ttm", name = "transport", havingValue = "http")
@Import(ClientHttpRoutingConfiguration.class)
public class ClientHttpBeansConfiguration {
    protected ClientHttpBeansConfiguration() {}

    /**
     * ClientHttpOutboundFlows passes this single instance to all four of its handlers, so
     * replacing it changes every outbound call.
     */
    @Bean
    @ConditionalOnMissingBean
    public CoordinatorHttpClient coordinatorHttpClient(CoordinatorTargetResolver coordinatorTargetResolver,
            HttpAdapterProperties properties) {
        return new CoordinatorHttpClient(coordinatorTargetResolver, properties);
    }

    @Bean(name = "clientBranchDispatchHttpServer")
    @ConditionalOnMissingBean(name = "clientBranchDispatchHttpServer")
    public BoundHttpServer clientBranchDispatchHttpServer(MessagingTemplate messagingTemplate,
            HttpAdapterProperties props) {
        // The server binds while this bean is created, not later at context start. With
        // branchDispatchPort 0 the server picks a free port, for example 40123. The next line then
        // overwrites the shared HttpAdapterProperties, so anything that reads
        // getBranchDispatchPort afterwards sees 40123 instead of 0.
        BoundHttpServer server = TtmHttpServers.bindBranchDispatchServer(props.getBranchDispatchPort(), messagingTemplate);
        // with port 0 the registration in Nacos must carry the port actually bound
        props.setBranchDispatchPort(server.port());
        return server;
    }
}
