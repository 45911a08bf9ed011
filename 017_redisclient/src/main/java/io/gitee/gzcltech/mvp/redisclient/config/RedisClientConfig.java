/*
 * Loads the "redisclient" configuration section and indexes cache options by name. The constructor
 * reads the connections and caches. It falls back to the single-entry defaults when the section is
 * missing or the list key is absent. getInstance memoizes one instance through Guava's
 * Suppliers.memoize, so the section is read only on first use. Lookups then resolve a cache name
 * through its colon-separated parents.
 */
package io.gitee.gzcltech.mvp.redisclient.config;

import io.gitee.gzcltech.mvp.config.Config;
import io.gitee.gzcltech.mvp.config.ConfigInstance;
import io.gitee.gzcltech.mvp.shaded.com.google.common.base.Suppliers;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class RedisClientConfig {
    /**
     * Config file root element name
     */
    private static final String NAME = "redisclient";

    private final List<ConnectionOption> connections;

    private final Map<String, CacheOption> cacheOptions;

    private static final Supplier<RedisClientConfig> SUPPLIER = Suppliers.memoize(RedisClientConfig::new);

    public RedisClientConfig() {
        var config = ConfigInstance.get().getConfigIfExists(NAME);

        this.connections = initConnections(config);
        // When two options share a name, the merge function keeps the first one listed and drops
        // the later ones.
        this.cacheOptions = initCacheOption(config).stream()
                .collect(Collectors.toMap(CacheOption::getName, s -> s, (s1, s2) -> s1));
    }

    /**
     * Tries the exact name first, then recursively shorter prefixes. Returns null when nothing
     * matches and the configured caches list has no "default" entry.
     */
    public CacheOption getCacheOption(String name) {
        if (cacheOptions.containsKey(name)) {
            return cacheOptions.get(name);
        }

        // Fall back to the parent name ("a:b:c" -> "a:b"), finally to "default"
        var index = name.lastIndexOf(":");
        // Requiring index > 0 rules out an empty prefix, so a name like ":x" goes straight to
        // "default".
        if (index > 0) {
            return getCacheOption(name.substring(0, index));
        }

        return cacheOptions.get("default");
    }

    private List<ConnectionOption> initConnections(Config config) {
        if (config == null) {
            return ConnectionOption.defaults();
        }

        // A missing "connections" key gives the same defaults as a missing section.
        return config.getAsList("connections", ConnectionOption.MAPPER)
                .orElse(ConnectionOption.defaults());
    }

    private List<CacheOption> initCacheOption(Config config) {
        if (config == null) {
            return CacheOption.defaults();
        }

        return config.getAsList("caches", CacheOption.MAPPER)
                .orElse(CacheOption.defaults());
    }

    /**
     * Shared RedisClientConfig accessor, created lazily on first use.
     *
     * @return the RedisClientConfig instance.
     */
    public static RedisClientConfig getInstance() {
        return SUPPLIER.get();
    }

    public List<ConnectionOption> getConnections() {
        return connections;
    }

    public Map<String, CacheOption> getCacheOptions() {
        return cacheOptions;
    }
}
