/*
 * Spring Boot auto-configuration that runs after TtmServerAutoConfiguration and only when
 * ttm.ops.enabled is "true". It builds the ops service from the server's Store, ProcessorRegistry,
 * StoreMapper and recovery lease, and it adds a controller over that service only when Spring
 * MVC's DispatcherServlet is on the classpath. Each bean backs off if the application already
 * defines one of its type.
 */
package io.gitee.gzcltech.ttm.autoconfigure;

import io.gitee.gzcltech.ttm.server.StoreMapper;
import io.gitee.gzcltech.ttm.server.config.TtmServerSettings;
import io.gitee.gzcltech.ttm.server.ops.TtmOpsService;
import io.gitee.gzcltech.ttm.server.processor.ProcessorRegistry;
import io.gitee.gzcltech.ttm.storage.Store;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;

/**
 * 运维接口（{@code /ttm/ops}）：{@code ttm.ops.enabled=true} 时注册 {@link TtmOpsService} 与 {@link TtmOpsController}。
 */
@AutoConfiguration(after = TtmServerAutoConfiguration.class)
@ConditionalOnProperty(prefix = "ttm.ops", name = "enabled", havingValue = "true")
public class TtmOpsAutoConfiguration {

    protected TtmOpsAutoConfiguration() {
    }

    @Bean
    @ConditionalOnMissingBean
    public TtmOpsService ttmOpsService(Store store, ProcessorRegistry registry, TtmServerSettings settings,
                                       StoreMapper storeMapper) {
        // The only value taken from the settings is the recovery lease in milliseconds.
        return new TtmOpsService(store, registry, settings.recoveryLeaseMs(), storeMapper);
    }

    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnClass(name = "org.springframework.web.servlet.DispatcherServlet")
    public TtmOpsController ttmOpsController(TtmOpsService opsService, TtmProperties properties) {
        return new TtmOpsController(opsService, properties);
    }
}
