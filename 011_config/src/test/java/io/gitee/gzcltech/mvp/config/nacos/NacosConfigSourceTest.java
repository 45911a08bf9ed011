/*
 * Runs NacosConfigSource against a file-backed ConfigService stub installed through the static
 * factory, using temporary directories as the stub's store and as the local cache.
 */
package io.gitee.gzcltech.mvp.config.nacos;

import io.gitee.gzcltech.stubs.nacos.FileConfigService;
import io.helidon.config.Config;
import io.helidon.config.ConfigException;
import io.helidon.config.ConfigSources;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class NacosConfigSourceTest {

    @TempDir
    Path store;

    @TempDir
    Path cache;

    private Config load() {
        String meta = """
                sources:
                  - type: nacos
                    properties:
                      uri: http://127.0.0.1:8848
                      namespaceId: dev
                      group: APP
                      dataId: app.yaml
                      directory: %s
                """.formatted(cache);
        Config metaConfig = Config.just(ConfigSources.create(meta, "application/x-yaml"));
        // Environment and system property sources are turned off, so values come only from the
        // nacos source.
        return Config.builder().config(metaConfig).disableEnvironmentVariablesSource().disableSystemPropertiesSource().build();
    }

    @Test
    void readsDataIdAndGroupFromNacosAndFallsBackToLocalCache() throws Exception {
        Properties dev = new Properties();
        // Publishing the same dataId and group both in namespace dev and in a store with no
        // namespace set checks that the dev copy is the one read.
        dev.setProperty("namespace", "dev");
        new FileConfigService(store, dev).publishConfig("app.yaml", "APP", "greeting: hello\nnested:\n  count: 3\n");
        new FileConfigService(store, new Properties()).publishConfig("app.yaml", "APP", "greeting: other-namespace\n");

        NacosConfigSource.configServiceFactory(p -> new FileConfigService(store, p));
        Config config = load();
        assertEquals("hello", config.get("greeting").asString().get());
        assertEquals(3, config.get("nested.count").asInt().get());

        // server down: the copy kept in the directory is served
        NacosConfigSource.configServiceFactory(p -> {
            throw new ConfigException("nacos down");
        });
        assertEquals("hello", load().get("greeting").asString().get());
    }

    @Test
    void missingDataIdIsRejected() {
        Config meta = Config.just(ConfigSources.create("uri: http://127.0.0.1:8848\n", "application/x-yaml"));
        // Meta-config without a dataId is rejected when the builder runs.
        assertThrows(IllegalArgumentException.class, () -> NacosConfigSource.create(meta));
    }
}
