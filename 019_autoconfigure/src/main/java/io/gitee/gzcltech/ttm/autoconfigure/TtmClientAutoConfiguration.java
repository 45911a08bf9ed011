/*
 * Wires the client side of TTM into a Spring Boot context. A single TtmBranchRegistry instance is
 * handed to the registrar, the invoker and TtmTemplate. The invoker and template also share the
 * Gson bean and an optional BarrierStore. TtmTemplate additionally takes a transport-selected
 * ClientGateway and settings read from TtmProperties. Every bean is guarded by a missing-bean
 * condition, so an application bean of the same type replaces the default and is injected into the
 * others.
 */
package io.gitee.gzcltech.ttm.autoconfigure;

import com.google.gson.Gson;

import io.gitee.gzcltech.ttm.client.TtmTemplate;
import io.gitee.gzcltech.ttm.client.dispatch.BranchHandlerInvoker;
import io.gitee.gzcltech.ttm.client.gateway.ClientGateway;
import io.gitee.gzcltech.ttm.client.gateway.SiClientGateway;
import io.gitee.gzcltech.ttm.client.registry.TtmBranchRegistry;
import io.gitee.gzcltech.ttm.client.registry.TtmHandlerRegistrar;
import io.gitee.gzcltech.ttm.core.json.TtmGson;
import io.gitee.gzcltech.ttm.storage.BarrierStore;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;
import org.springframework.integration.core.MessagingTemplate;

/**
 * Active unless ttm.enabled is set to something other than true. The scan disables default filters
 * and includes only classes assignable to TtmBranchDispatchEndpoint, so other components in the
 * package are not registered.
 */
@AutoConfiguration(after = TtmIntegrationAutoConfiguration.class)
@ConditionalOnProperty(prefix = "ttm", name = "enabled", havingValue = "true", matchIfMissing = true)
@ComponentScan(basePackageClasses = TtmBranchDispatchEndpoint.class, useDefaultFilters = false,
        includeFilters = @ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE, classes = TtmBranchDispatchEndpoint.class))
public class TtmClientAutoConfiguration {

    protected TtmClientAutoConfiguration() {
    }

    @Bean
    @ConditionalOnMissingBean
    public Gson ttmGson() {
        // The condition matches on the Gson type, so any Gson bean already in the context is used
        // instead of TtmGson, even one not meant for TTM.
        return TtmGson.get();
    }

    @Bean
    @ConditionalOnMissingBean
    public TtmBranchRegistry ttmBranchRegistry() {
        return new TtmBranchRegistry();
    }

    @Bean
    @ConditionalOnMissingBean
    public TtmHandlerRegistrar ttmHandlerRegistrar(TtmBranchRegistry registry) {
        return new TtmHandlerRegistrar(registry);
    }

    @Bean
    @ConditionalOnMissingBean
    public BranchHandlerInvoker branchHandlerInvoker(TtmBranchRegistry registry,
                                                      Gson gson,
                                                      ObjectProvider<BarrierStore> barrierStore) {
        return new BranchHandlerInvoker(
                registry,
                gson,
                barrierStore.getIfAvailable(() -> null));
    }

    @Bean
    @ConditionalOnMissingBean
    public TtmTemplate ttmTemplate(ClientGateway gateway,
                                   TtmBranchRegistry registry,
                                   ObjectProvider<BarrierStore> barrierStore,
                                   Gson ttmGson,
                                   TtmProperties properties) {
        // ClientGateway is a required argument, supplied only by the transport methods below or by
        // the application. An unset or unmatched ttm.transport with no custom gateway therefore
        // fails startup here. The receive timeout is passed on in milliseconds, so 5 seconds
        // becomes 5000.
        return new TtmTemplate(
                gateway,
                registry,
                barrierStore.getIfAvailable(() -> null),
                ttmGson,
                properties.resolveTransport())
                .options(properties.getClient().toTransOptions(properties.getDispatch().getReceiveTimeout().toMillis()));
    }

    /**
     * Exactly one of these six methods matches a given ttm.transport value. Each one builds the
     * same SiClientGateway over the injected MessagingTemplate.
     */
    @Bean
    @ConditionalOnMissingBean(ClientGateway.class)
    @ConditionalOnProperty(prefix = "ttm", name = "transport", havingValue = "si")
    public ClientGateway siClientGateway(MessagingTemplate messagingTemplate) {
        return new SiClientGateway(messagingTemplate);
    }

    @Bean
    @ConditionalOnMissingBean(ClientGateway.class)
    @ConditionalOnProperty(prefix = "ttm", name = "transport", havingValue = "kafka")
    public ClientGateway kafkaClientGateway(MessagingTemplate messagingTemplate) {
        return new SiClientGateway(messagingTemplate);
    }

    @Bean
    @ConditionalOnMissingBean(ClientGateway.class)
    @ConditionalOnProperty(prefix = "ttm", name = "transport", havingValue = "grpc")
    public ClientGateway grpcClientGateway(MessagingTemplate messagingTemplate) {
        return new SiClientGateway(messagingTemplate);
    }

    @Bean
    @ConditionalOnMissingBean(ClientGateway.class)
    @ConditionalOnProperty(prefix = "ttm", name = "transport", havingValue = "http")
    public ClientGateway httpClientGateway(MessagingTemplate messagingTemplate) {
        return new SiClientGateway(messagingTemplate);
    }

    @Bean
    @ConditionalOnMissingBean(ClientGateway.class)
    @ConditionalOnProperty(prefix = "ttm", name = "transport", havingValue = "redis")
    public ClientGateway redisClientGateway(MessagingTemplate messagingTemplate) {
        return new SiClientGateway(messagingTemplate);
    }

    /**
     * The property is compared as a whole value, so redis and redis-stream select different
     * methods.
     */
    @Bean
    @ConditionalOnMissingBean(ClientGateway.class)
    @ConditionalOnProperty(prefix = "ttm", name = "transport", havingValue = "redis-stream")
    public ClientGateway redisStreamClientGateway(MessagingTemplate messagingTemplate) {
        return new SiClientGateway(messagingTemplate);
    }
}
