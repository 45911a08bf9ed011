/*
 * Wraps a Lettuce client with a commons-pool2 pool of String connections and lends one connection
 * to a caller-supplied action per call. PoolSettings normalizes the limits before the pool is
 * configured. Close shuts the pool first and shuts the client only when this object was told to
 * own it.
 */
package io.gitee.gzcltech.ttm.storage.redis;

import io.lettuce.core.RedisClient;
import io.lettuce.core.api.StatefulRedisConnection;
import io.lettuce.core.api.sync.RedisCommands;
import io.lettuce.core.support.ConnectionPoolSupport;

import java.time.Duration;
import java.util.function.Function;

import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

public final class RedisConnections implements AutoCloseable {

    public record PoolSettings(int maxTotal, int maxIdle, int minIdle, long maxWaitMillis) {

        public static final long DEFAULT_MAX_WAIT_MS = 10_000L;

        public PoolSettings(int maxTotal, int maxIdle, int minIdle) {
            this(maxTotal, maxIdle, minIdle, DEFAULT_MAX_WAIT_MS);
        }

        /**
         * Keeps the limits consistent: maxTotal is at least 1, maxIdle lies within 0..maxTotal and
         * minIdle within 0..maxIdle; e.g. (0, 5, 3) becomes (1, 1, 1).
         */
        public PoolSettings {
            maxTotal = Math.max(1, maxTotal);
            maxIdle = Math.max(0, Math.min(maxIdle, maxTotal));
            minIdle = Math.max(0, Math.min(minIdle, maxIdle));
        }

        public static PoolSettings defaults() {
            return new PoolSettings(16, 16, 0, DEFAULT_MAX_WAIT_MS);
        }
    }

    private final RedisClient client;
    private final GenericObjectPool<StatefulRedisConnection<String, String>> pool;
    private final boolean ownsClient;

    public static RedisConnections create(String redisUrl, PoolSettings settings, boolean shutdownClientOnClose) {
        return new RedisConnections(RedisClient.create(redisUrl), settings, shutdownClientOnClose);
    }

    public RedisConnections(RedisClient client, PoolSettings settings) {
        this(client, settings, false);
    }

    public RedisConnections(RedisClient client, PoolSettings settings, boolean shutdownClientOnClose) {
        this.client = client;
        this.ownsClient = shutdownClientOnClose;
        GenericObjectPoolConfig<StatefulRedisConnection<String, String>> poolConfig = new GenericObjectPoolConfig<>();
        poolConfig.setMaxTotal(settings.maxTotal());
        poolConfig.setMaxIdle(settings.maxIdle());
        poolConfig.setMinIdle(settings.minIdle());
        // A zero or negative wait leaves the pool's own default wait setting in place.
        if (settings.maxWaitMillis() > 0) {
            poolConfig.setMaxWait(Duration.ofMillis(settings.maxWaitMillis()));
        }
        // The pool opens connections through client::connect as it needs them.
        this.pool = ConnectionPoolSupport.createGenericObjectPool(client::connect, poolConfig);
    }

    public RedisClient client() {
        return client;
    }

    public <T> T execute(Function<RedisCommands<String, String>, T> action) {
        StatefulRedisConnection<String, String> connection = null;
        try {
            // Borrow may block while all maxTotal connections are in use. Its checked failures are
            // wrapped below as IllegalStateException, while runtime errors, including those from
            // the action, pass through unchanged.
            connection = pool.borrowObject();
            return action.apply(connection.sync());
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IllegalStateException("redis pool borrow failed", ex);
        } finally {
            // The connection goes back to the pool even when the action throws, so a failing
            // action does not hold on to a slot.
            if (connection != null) {
                pool.returnObject(connection);
            }
        }
    }

    @Override
    public void close() {
        pool.close();
        if (ownsClient) {
            client.shutdown();
        }
    }
}
