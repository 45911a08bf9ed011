/*
 * Spring Boot auto-configuration that wires Nacos-based discovery into the HTTP transport. It
 * loads only when the Nacos client is on the classpath and ttm.transport is http, and every bean
 * also requires ttm.http.discovery=nacos. One shared NamingService feeds two resolvers, which look
 * targets up, and two registrars, which publish this process as coordinator and as client
 * endpoint. Each bean backs off when the application defines its own of that type, and an
 * application-defined NamingService is then injected in place of this one.
 */
package io.gitee.gzcltech.ttm.http.nacos;

import com.alibaba.nacos.api.exception.NacosException;
import com.alibaba.nacos.api.naming.NamingService;

import io.gitee.gzcltech.ttm.http.HttpAdapterProperties;
import io.gitee.gzcltech.ttm.http.dispatch.BranchDispatchTargetResolver;
import io.gitee.gzcltech.ttm.http.dispatch.CoordinatorTargetResolver;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperties;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;

@AutoConfiguration
@ConditionalOnClass(NamingService.class)
@ConditionalOnProperty(prefix = "ttm", name = "transport", havingValue = "http")
@EnableConfigurationProperties(HttpAdapterProperties.class)
public class TtmHttpNacosAutoConfiguration {

    protected TtmHttpNacosAutoConfiguration() {
    }

    /**
     * shutDown closes the Nacos client when the context closes. The resolvers and registrars
     * depend on this bean, so Spring destroys them first and registrar deregistration still has a
     * live client.
     */
    @Bean(destroyMethod = "shutDown")
    @ConditionalOnProperty(prefix = "ttm.http", name = "discovery", havingValue = "nacos")
    @ConditionalOnMissingBean
    public NamingService ttmHttpNacosNamingService(HttpAdapterProperties properties) throws NacosException {
        return NacosNamingServiceFactory.create(properties);
    }

    /**
     * The missing-bean check is keyed on the interface, so any application
     * BranchDispatchTargetResolver, Nacos-based or not, replaces this one.
     */
    @Bean
    @ConditionalOnProperty(prefix = "ttm.http", name = "discovery", havingValue = "nacos")
    @ConditionalOnMissingBean(BranchDispatchTargetResolver.class)
    public BranchDispatchTargetResolver nacosBranchDispatchTargetResolver(NamingService ttmHttpNacosNamingService,
                                                                         HttpAdapterProperties properties) {
        return new NacosBranchDispatchTargetResolver(ttmHttpNacosNamingService, properties);
    }

    /**
     * As above, any application CoordinatorTargetResolver suppresses this bean.
     */
    @Bean
    @ConditionalOnProperty(prefix = "ttm.http", name = "discovery", havingValue = "nacos")
    @ConditionalOnMissingBean(CoordinatorTargetResolver.class)
    public CoordinatorTargetResolver nacosCoordinatorTargetResolver(NamingService ttmHttpNacosNamingService,
                                                                    HttpAdapterProperties properties) {
        return new NacosCoordinatorTargetResolver(ttmHttpNacosNamingService, properties);
    }

    /**
     * Both conditions must hold. A missing ttm.http.server.enabled counts as a match, so the
     * coordinator registrar exists by default and only a value other than true removes it.
     */
    @Bean
    @ConditionalOnProperties({
            @ConditionalOnProperty(prefix = "ttm.http", name = "discovery", havingValue = "nacos"),
            @ConditionalOnProperty(prefix = "ttm.http.server", name = "enabled", havingValue = "true", matchIfMissing = true),
    })
    @ConditionalOnMissingBean
    public NacosCoordinatorRegistrar nacosCoordinatorRegistrar(NamingService ttmHttpNacosNamingService,
                                                               HttpAdapterProperties properties) {
        return new NacosCoordinatorRegistrar(ttmHttpNacosNamingService, properties);
    }

    /**
     * Same pattern for the client side: the bean exists unless ttm.http.client.enabled is set to
     * something other than true. The registrar still checks the client setting itself before it
     * registers.
     */
    @Bean
    @ConditionalOnProperties({
            @ConditionalOnProperty(prefix = "ttm.http", name = "discovery", havingValue = "nacos"),
            @ConditionalOnProperty(prefix = "ttm.http.client", name = "enabled", havingValue = "true", matchIfMissing = true),
    })
    @ConditionalOnMissingBean
    public NacosBranchDispatchRegistrar nacosBranchDispatchRegistrar(NamingService ttmHttpNacosNamingService,
                                                                     HttpAdapterProperties properties) {
        return new NacosBranchDispatchRegistrar(ttmHttpNacosNamingService, properties);
    }
}
