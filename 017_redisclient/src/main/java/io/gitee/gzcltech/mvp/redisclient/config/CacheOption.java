/*
 * Holds the settings for one cache and builds them from a configuration node. MAPPER reads each
 * known key, and a key that is absent leaves the field at its initializer value, so nullTimeoutMs
 * stays 10000 ms and writeBehindBatchSize stays 50. The "type" string is upper-cased and its
 * dashes become underscores before CacheType.valueOf, so a value matching no constant makes
 * valueOf throw IllegalArgumentException. A nested "local" node is mapped by local() into a Local.
 * defaults() supplies a single MAP option named "default" for when nothing is configured.
 */
package io.gitee.gzcltech.mvp.redisclient.config;

import io.gitee.gzcltech.mvp.config.Config;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

@Getter
@Setter
public class CacheOption {
    /**
     * Shared stateless mapper that RedisClientConfig passes to getAsList to turn each entry under
     * "caches" into an option.
     */
    public static final Function<Config, CacheOption> MAPPER = new MapperImpl();

    /**
     * Returns an immutable one-element list whose "default" name is the last fallback used by
     * RedisClientConfig.getCacheOption.
     */
    public static List<CacheOption> defaults() {
        var option = new CacheOption();
        option.setName("default");
        option.setConnection("default");
        option.setCanInit(false);
        option.setType(CacheType.MAP);
        return Collections.singletonList(option);
    }

    private String name;
    private String connection;
    private CacheType type = CacheType.MAP;

    private Boolean canInit = false;
    private Long nullTimeoutMs = Duration.ofSeconds(10).toMillis();
    /**
     * Fields without an initializer stay null unless their key is configured.
     */
    private Boolean writeBehind;
    private Integer writeBehindBatchSize = 50;
    private Integer writeBehindDelay = 1000;
    private Integer writerRetryAttempts;
    private Integer writerRetryIntervalMs = 100;
    private Boolean removeEmptyEvictionTask;
    private Integer timeoutMs;
    private Integer retryAttempts;
    private Integer retryIntervalMs;
    private Local local;
    private Long allocationSize = 500L;
    /**
     * Both durations are configured in milliseconds through lockWaitTimeMs and lockLeaseTimeMs,
     * e.g. 5000 becomes a five-second Duration.
     */
    private Duration lockWaitTime = Duration.ofSeconds(10);
    private Duration lockLeaseTime = Duration.ofMinutes(1);

    @Data
    public static class Local {
        private Boolean caffeine;

        private String storeMode;

        private String reconnectionStrategy;
        private String syncStrategy;
        private String evictionPolicy;
        private Integer cacheSize;
        private Long timeToLiveInMillis;
        private Long maxIdleInMillis;
        private Boolean storeCacheMiss;
    }

    private static class MapperImpl implements Function<Config, CacheOption> {
        @Override
        public CacheOption apply(Config config) {
            var option = new CacheOption();
            // An explicit "name" key wins, otherwise config.name() is used, and the result becomes
            // this option's lookup key in RedisClientConfig.
            option.setName(config.getAsString("name").orElse(config.name()));
            config.getAsString("connection").ifPresent(option::setConnection);

            config.getAsLong("nullTimeoutMs").ifPresent(option::setNullTimeoutMs);
            config.getAsBoolean("writeBehind").ifPresent(option::setWriteBehind);
            config.getAsBoolean("removeEmptyEvictionTask").ifPresent(option::setRemoveEmptyEvictionTask);
            config.getAsInt("writeBehindBatchSize").ifPresent(option::setWriteBehindBatchSize);
            config.getAsInt("writeBehindDelay").ifPresent(option::setWriteBehindDelay);
            config.getAsInt("writerRetryAttempts").ifPresent(option::setWriterRetryAttempts);
            config.getAsInt("writerRetryIntervalMs").ifPresent(option::setWriterRetryIntervalMs);
            // Accepts e.g. "local-map" as well as "LOCAL_MAP"
            config.getAsString("type")
                    .map(String::toUpperCase)
                    .map(s -> s.replace('-', '_'))
                    .map(CacheType::valueOf)
                    .ifPresent(option::setType);
            config.getAsBoolean("canInit")
                    .ifPresent(option::setCanInit);
            config.getAsInt("timeoutMs").ifPresent(option::setTimeoutMs);
            config.getAsInt("retryAttempts").ifPresent(option::setRetryAttempts);
            config.getAsInt("retryIntervalMs").ifPresent(option::setRetryIntervalMs);
            // The nested "local" node goes through local(), and without it the Local field stays
            // null.
            config.get("local", this::local).ifPresent(option::setLocal);
            config.getAsLong("allocationSize").ifPresent(option::setAllocationSize);
            config.getAsLong("lockWaitTimeMs").map(Duration::ofMillis).ifPresent(option::setLockWaitTime);
            config.getAsLong("lockLeaseTimeMs").map(Duration::ofMillis).ifPresent(option::setLockLeaseTime);

            return option;
        }

        /**
         * Reads only the keys present, and because Local has no initial values, every field whose
         * key is missing stays null.
         */
        private Local local(Config config) {
            var option = new Local();
            config.getAsBoolean("caffeine").ifPresent(option::setCaffeine);
            config.getAsString("storeMode").ifPresent(option::setStoreMode);
            config.getAsString("reconnectionStrategy").ifPresent(option::setReconnectionStrategy);
            config.getAsString("syncStrategy").ifPresent(option::setSyncStrategy);
            config.getAsString("evictionPolicy").ifPresent(option::setEvictionPolicy);
            config.getAsInt("cacheSize").ifPresent(option::setCacheSize);
            config.getAsLong("timeToLiveInMillis").ifPresent(option::setTimeToLiveInMillis);
            config.getAsLong("maxIdleInMillis").ifPresent(option::setMaxIdleInMillis);
            config.getAsBoolean("storeCacheMiss").ifPresent(option::setStoreCacheMiss);

            return option;
        }
    }
}
