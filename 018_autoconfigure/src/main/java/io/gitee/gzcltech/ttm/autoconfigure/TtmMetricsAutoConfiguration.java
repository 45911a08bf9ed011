/*
 * Supplies a TtmObservation built on the application's Micrometer MeterRegistry; without it, the
 * recovery job falls back to TtmObservation.noop().
 */
package io.gitee.gzcltech.ttm.autoconfigure;

import io.gitee.gzcltech.ttm.server.observability.TtmObservation;
import io.micrometer.core.instrument.MeterRegistry;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;

/** Registers Micrometer-backed TTM observation metrics when a {@link MeterRegistry} is available. */
@AutoConfiguration(afterName = {
        "org.springframework.boot.micrometer.metrics.autoconfigure.CompositeMeterRegistryAutoConfiguration",
        "org.springframework.boot.micrometer.metrics.autoconfigure.export.simple.SimpleMetricsExportAutoConfiguration"
})
@ConditionalOnClass(MeterRegistry.class)
public class TtmMetricsAutoConfiguration {

    protected TtmMetricsAutoConfiguration() {
    }

    // Ordering after the named Boot metrics auto-configurations lets @ConditionalOnBean see their
    // registry. @ConditionalOnClass keeps the whole class inactive when Micrometer is absent, and
    // @ConditionalOnMissingBean yields to a user-defined TtmObservation.
    @Bean
    @ConditionalOnBean(MeterRegistry.class)
    @ConditionalOnMissingBean
    public TtmObservation ttmObservation(MeterRegistry meterRegistry) {
        return new TtmObservation(meterRegistry);
    }
}
