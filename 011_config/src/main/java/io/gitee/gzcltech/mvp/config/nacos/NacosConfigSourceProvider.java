/*
 * Registers the "nacos" type for Helidon's config source lookup: supports and supported report
 * that single type, and create builds a NacosConfigSource from the meta-config node.
 */
package io.gitee.gzcltech.mvp.config.nacos;

import io.helidon.config.Config;
import io.helidon.config.spi.ConfigSource;
import io.helidon.config.spi.ConfigSourceProvider;

import java.util.Set;

public class NacosConfigSourceProvider implements ConfigSourceProvider {

    static final String TYPE = "nacos";

    public boolean supports(String type) {
        return TYPE.equals(type);
    }

    @Override
    public ConfigSource create(String type, Config metaConfig) {
        // The type argument is not used here; only metaConfig shapes the source that is built.
        return NacosConfigSource.create(metaConfig);
    }

    public Set<String> supported() {
        return Set.of(TYPE);
    }
}
