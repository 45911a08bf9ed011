/*
 * Stores values of type T in a Redisson map as bytes, converting through the subclass's serialize
 * and deserialize. Reads that miss go through a wrapped loader, and writes go through a wrapped
 * writer to a backing source. Configuration is looked up by name at construction, and init must
 * run before any other method, because it creates the map, client and id generator they all use.
 * When the loader finds nothing, a short-lived temp marker keyed by name and key makes later
 * misses skip the loader. Puts without a TTL, and keyed loads, delete that marker again.
 */
package io.gitee.gzcltech.mvp.redisclient.cache;

import io.gitee.gzcltech.mvp.commons.Partitions;
import io.gitee.gzcltech.mvp.redisclient.RedisClientInstance;
import io.gitee.gzcltech.mvp.redisclient.config.CacheOption;
import io.gitee.gzcltech.mvp.redisclient.config.CacheType;
import io.gitee.gzcltech.mvp.redisclient.config.RedisClientConfig;
import io.gitee.gzcltech.mvp.shaded.com.google.common.collect.Lists;
import io.gitee.gzcltech.mvp.shaded.org.springframework.util.Assert;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.redisson.api.RBucket;
import org.redisson.api.RIdGenerator;
import org.redisson.api.RKeys;
import org.redisson.api.RLock;
import org.redisson.api.RMap;
import org.redisson.api.RMapCache;
import org.redisson.api.RedissonClient;
import org.redisson.api.map.MapLoader;
import org.redisson.api.map.MapWriter;
import org.redisson.api.map.WriteMode;
import org.redisson.api.options.ExMapOptions;
import org.redisson.api.options.LocalCachedMapOptions;
import org.redisson.api.options.MapCacheOptions;
import org.redisson.api.options.MapOptions;
import org.redisson.client.codec.StringCodec;

public abstract class AbstractCache<T> implements Cache<T> {


    private static final Logger log = Logger.getLogger(Cache.class.getName());

    private final String name;

    /**
     * Decides whether single-entry writes through the writer wrapper take a distributed per-key
     * lock first.
     */
    private final CacheStrategyEnum strategy;

    private final CacheOption option;

    /**
     * Null until init runs; every cache operation goes through this map.
     */
    private RMap<String, byte[]> cachedMap;

    private RedissonClient client;

    /**
     * Stays null when init is given a negative id, so only caches initialised with a non-negative
     * id can use the id-generating put.
     */
    private RIdGenerator idGenerator;

    /**
     * Optional, and consulted only when the per-key writer lock cannot be acquired in time.
     */
    private CacheWriterFailHandler<T> cacheWriterFailHandler;

    public AbstractCache(String name, CacheStrategyEnum strategy) {
        Assert.notNull(name, "name is not null");
        this.name = name;
        this.strategy = strategy;
        this.option = RedisClientConfig.getInstance().getCacheOption(name);
    }

    public void init(MapLoader<String, T> loader, MapWriter<String, T> writer) {
        // Starts id generation at 1.
        this.init(loader, writer, 1);
    }

    public void init(MapLoader<String, T> loader, MapWriter<String, T> writer, long id) {
        Assert.notNull(loader, "loader is not null");
        Assert.notNull(writer, "writer is not null");
        // The connection name from this cache's option picks which RedissonClient backs the map,
        // generator and marker buckets.
        RedissonClient client0 = RedisClientInstance.get().get(this.option.getConnection());
        this.cachedMap = initMap(client0, loader, writer);
        this.client = client0;
        this.idGenerator = initIdGenerator(client0, id, this.option.getAllocationSize());
    }

    private RIdGenerator initIdGenerator(RedissonClient client0, long id, long allocationSize) {
        if (id < 0) {
            return null;
        }
        // The generator lives under name + ":id". tryInit only seeds a generator that is not yet
        // initialised, so an existing counter keeps its position across restarts.
        RIdGenerator generator = client0.getIdGenerator(this.name + ":id");
        generator.tryInit(id, allocationSize);
        return generator;
    }

    private RMap<String, byte[]> initMap(RedissonClient client0, MapLoader<String, T> loader, MapWriter<String, T> writer) {
        // The null timeout sets how long a miss marker suppresses further loader calls for that
        // key.
        MapLoaderWrapper loaderWrapper = new MapLoaderWrapper(loader, this.option.getNullTimeoutMs());
        MapWriterWrapper writerWrapper = new MapWriterWrapper(writer);
        CacheType type = this.option.getType();
        // LOCAL_MAP builds a locally cached map, TTL_MAP a map with per-entry expiry, and any
        // other type, including null, a plain map.
        if (type == CacheType.LOCAL_MAP) {
            LocalCachedMapOptions<String, byte[]> localCachedMapOptions = LocalCachedMapOptions.<String, byte[]>name(this.name).codec(CacheCodec.INSTANCE);
            initCommonOptions(localCachedMapOptions, this.option, loaderWrapper, writerWrapper);
            CacheOption.Local local = this.option.getLocal();
            if (local != null) {
                // Checks for null before unboxing, so a missing flag leaves the Redisson default
                // provider.
                if (local.getCaffeine() != null && local.getCaffeine()) {
                    localCachedMapOptions.cacheProvider(LocalCachedMapOptions.CacheProvider.CAFFEINE);
                }
                if (local.getStoreMode() != null) {
                    // Enum options are given by constant name; a name that is not a constant makes
                    // valueOf throw IllegalArgumentException and init fails.
                    localCachedMapOptions.storeMode(LocalCachedMapOptions.StoreMode.valueOf(local.getStoreMode()));
                }
                if (local.getEvictionPolicy() != null) {
                    localCachedMapOptions.evictionPolicy(LocalCachedMapOptions.EvictionPolicy.valueOf(local.getEvictionPolicy()));
                }
                if (local.getCacheSize() != null) {
                    localCachedMapOptions.cacheSize(local.getCacheSize());
                }
                if (local.getReconnectionStrategy() != null) {
                    localCachedMapOptions.reconnectionStrategy(LocalCachedMapOptions.ReconnectionStrategy.valueOf(local.getReconnectionStrategy()));
                }
                if (local.getSyncStrategy() != null) {
                    localCachedMapOptions.syncStrategy(LocalCachedMapOptions.SyncStrategy.valueOf(local.getSyncStrategy()));
                }
                if (local.getStoreCacheMiss() != null) {
                    localCachedMapOptions.storeCacheMiss(local.getStoreCacheMiss());
                }
                if (local.getMaxIdleInMillis() != null) {
                    localCachedMapOptions.maxIdle(Duration.ofMillis(local.getMaxIdleInMillis()));
                }
                if (local.getTimeToLiveInMillis() != null) {
                    localCachedMapOptions.timeToLive(Duration.ofMillis(local.getTimeToLiveInMillis()));
                }
            }
            return client0.getLocalCachedMap(localCachedMapOptions);
        } else if (type == CacheType.TTL_MAP) {
            MapCacheOptions<String, byte[]> cacheOptions = MapCacheOptions.<String, byte[]>name(this.name).codec(CacheCodec.INSTANCE);
            initCommonOptions(cacheOptions, this.option, loaderWrapper, writerWrapper);
            // Applied only when the flag is explicitly true.
            if (this.option.getRemoveEmptyEvictionTask() != null && this.option.getRemoveEmptyEvictionTask()) {
                cacheOptions.removeEmptyEvictionTask();
            }
            return client0.getMapCache(cacheOptions);
        } else {
            MapOptions<String, byte[]> cacheOptions = MapOptions.<String, byte[]>name(this.name).codec(CacheCodec.INSTANCE);
            initCommonOptions(cacheOptions, this.option, loaderWrapper, writerWrapper);
            return client0.getMap(cacheOptions);
        }
    }

    /**
     * Shared by all three map types. The write-behind, batch and write-retry settings are applied
     * only when a writer is present. Delay and batch size are set even if write mode stays
     * write-through.
     */
    @SuppressWarnings("unchecked")
    protected void initCommonOptions(ExMapOptions<? extends ExMapOptions<?, String, byte[]>, String, byte[]> options,
                                     CacheOption option, MapLoader<String, byte[]> loader,
                                     MapWriter<String, byte[]> writer) {
        if (writer != null) {
            options.writer(writer);
            if (option.getWriteBehind() != null && option.getWriteBehind()) {
                options.writeMode(WriteMode.WRITE_BEHIND);
            }
            if (option.getWriteBehindDelay() != null) {
                options.writeBehindDelay(option.getWriteBehindDelay());
            }
            if (option.getWriteBehindBatchSize() != null) {
                options.writeBehindBatchSize(option.getWriteBehindBatchSize());
            }
            if (option.getWriterRetryAttempts() != null) {
                options.writeRetryAttempts(option.getWriterRetryAttempts());
            }
            if (option.getWriterRetryIntervalMs() != null) {
                options.writeRetryInterval(Duration.ofMillis(option.getWriterRetryIntervalMs()));
            }
        }
        if (loader != null) {
            options.loader(loader);
        }
        if (option.getTimeoutMs() != null) {
            options.timeout(Duration.ofMillis(option.getTimeoutMs()));
        }
        if (option.getRetryAttempts() != null) {
            options.retryAttempts(option.getRetryAttempts());
        }
        if (option.getRetryIntervalMs() != null) {
            options.retryInterval(Duration.ofMillis(option.getRetryIntervalMs()));
        }
    }

    private String getId() {
        // Each call takes the next id from the shared Redis generator and returns it as a decimal
        // string, e.g. 1 gives "1".
        return String.valueOf(idGenerator.nextId());
    }

    @Override
    public T put(T value, Function<String, T> idCallback) {
        String id = getId();
        // The callback sees the new id before the value is stored, so it can stamp the id into the
        // value; its return value is ignored.
        idCallback.apply(id);
        return put(id, value);
    }

    @Override
    public T put(String key, T value) {
        // Returns the previous value decoded from bytes. The marker delete runs asynchronously and
        // is not awaited, so put returns before it finishes.
        T oldValue = deserialize(cachedMap.put(key, serialize(value)));
        bucket(key).deleteAsync();
        return oldValue;
    }

    @Override
    public boolean fastPut(String key, T value) {
        boolean result = cachedMap.fastPut(key, serialize(value));
        bucket(key).deleteAsync();
        return result;
    }

    @Override
    public void putAll(Map<String, T> m) {
        Map<String, byte[]> bytesMap = new HashMap<>();
        for (Map.Entry<String, T> entry : m.entrySet()) {
            bytesMap.put(entry.getKey(), serialize(entry.getValue()));
        }
        cachedMap.putAll(bytesMap);
        // Markers are cleared only after the whole batch is stored, in one blocking pass over all
        // keys of m.
        long result = deleteTempKeys(new ArrayList<>(m.keySet()));
        log.info(String.format("success deleteTempKeys %s", result));
    }

    /**
     * Deletes the miss markers in groups of 100 keys per asynchronous DEL and returns the total
     * removed. For example, 250 keys become three calls of 100, 100 and 50. join waits for all of
     * them and rethrows any failure wrapped in CompletionException.
     */
    private long deleteTempKeys(List<String> keys) {
        RKeys rKeys = client.getKeys();
        List<List<String>> subIds = Partitions.partition(keys, 100);
        List<CompletableFuture<Long>> futures = new ArrayList<>();
        for (List<String> subId : subIds) {
            // Must build the same key as bucket(). Name "user" and key "42" give "user.{42}.temp";
            // the braces make the key a Redis Cluster hash tag.
            futures.add(rKeys.deleteAsync(subId.stream().map(d -> name + ".{" + d + "}" + ".temp").toArray(String[]::new)).toCompletableFuture());
        }
        return futures.stream().mapToLong(CompletableFuture::join).sum();
    }

    @Override
    public T remove(String key) {
        return deserialize(cachedMap.remove(key));
    }

    @Override
    public long fastRemove(Set<String> keys) {
        // Returns how many of the given keys existed and were removed, without reading their old
        // values.
        return cachedMap.fastRemove(keys.toArray(String[]::new));
    }

    @Override
    public void removeAll() {
        // Drops the whole map at once; miss markers of its keys are left to expire.
        cachedMap.delete();
    }

    @Override
    public T merge(String key, T value, BiFunction<T, T, T> mergeFunction) {
        // On an absent key the new value is stored as is. Otherwise mergeFunction receives the
        // decoded old value and new value, and its result is serialized back. Unlike put, this
        // leaves any miss marker in place.
        return deserialize(cachedMap.merge(key, serialize(value), (ov, v) -> serialize(mergeFunction.apply(deserialize(ov), deserialize(v)))));
    }

    @Override
    public T update(String key, T value, BiFunction<T, T, T> mergeFunction) {
        // Takes the map's lock for this key, blocking without a time limit. The read and the write
        // then happen as one step against other update or fastUpdate calls on the same key.
        RLock lock = cachedMap.getLock(key);
        lock.lock();
        try {
            // A miss may call the loader here, so the merge sees the backing source's value;
            // oldValue is null if nothing exists.
            T oldValue = get(key);
            return put(key, mergeFunction.apply(oldValue, value));
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean fastUpdate(String key, T value, BiFunction<T, T, T> mergeFunction) {
        RLock lock = cachedMap.getLock(key);
        lock.lock();
        try {
            T oldValue = get(key);
            return fastPut(key, mergeFunction.apply(oldValue, value));
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void updateAll(Map<String, T> m, BiFunction<T, T, T> mergeFunction) {
        // Each entry is locked and updated separately, so a failure midway leaves earlier entries
        // already changed.
        for (Map.Entry<String, T> entry : m.entrySet()) {
            fastUpdate(entry.getKey(), entry.getValue(), mergeFunction);
        }
    }

    @Override
    public void updateAllUnsafe(Map<String, T> m, BiFunction<Map<String, T>, Map<String, T>, Map<String, T>> mergeFunction) {
        // Reads and writes without any lock: a write by another caller between getAll and putAll
        // is overwritten by the merged map.
        Map<String, T> oldValues = getAll(m.keySet());
        putAll(mergeFunction.apply(oldValues, m));
    }

    @Override
    public T get(String key) {
        return deserialize(cachedMap.get(key));
    }

    @Override
    public Map<String, T> getAll(Set<String> keys) {
        Map<String, byte[]> map = cachedMap.getAll(keys);
        Map<String, T> mapNew = new HashMap<>();
        for (Map.Entry<String, byte[]> entry : map.entrySet()) {
            // Each raw value returned by the map is decoded into a new HashMap.
            mapNew.put(entry.getKey(), deserialize(entry.getValue()));
        }
        return mapNew;
    }

    @Override
    public void loadAll(boolean replaceExistingValues, int parallelism) {
        // Loads every key the loader lists; the wrapper clears those keys' markers before they are
        // loaded.
        cachedMap.loadAll(replaceExistingValues, parallelism);
    }

    @Override
    public void loadAll(Set<String> keys, boolean replaceExistingValues, int parallelism) {
        // Markers must be removed first, or the loader would return null for keys that recently
        // missed and nothing would be loaded.
        long result = deleteTempKeys(new ArrayList<>(keys));
        log.info(String.format("success deleteTempKeys %s", result));
        cachedMap.loadAll(keys, replaceExistingValues, parallelism);
    }

    @Override
    public T put(String key, T value, long ttl, TimeUnit unit) {
        // The TTL methods work only on a TTL_MAP cache and throw ClassCastException otherwise.
        // They do not clear miss markers.
        return deserialize(getMapCache().put(key, serialize(value), ttl, unit));
    }

    @Override
    public boolean fastPut(String key, T value, long ttl, TimeUnit unit) {
        return getMapCache().fastPut(key, serialize(value), ttl, unit);
    }

    @Override
    public void putAll(Map<String, T> m, long ttl, TimeUnit unit) {
        Map<String, byte[]> bytesMap = new HashMap<>();
        for (Map.Entry<String, T> entry : m.entrySet()) {
            bytesMap.put(entry.getKey(), serialize(entry.getValue()));
        }
        getMapCache().putAll(bytesMap, ttl, unit);
    }

    @SuppressWarnings("unchecked")
    private RMapCache<String, byte[]> getMapCache() {
        // Plain and local cached maps are not RMapCache, so TTL calls on them reach the throw.
        if (cachedMap instanceof RMapCache) {
            return (RMapCache<String, byte[]>) cachedMap;
        }
        throw new ClassCastException("Map is not TTL map");
    }

    private RBucket<String> bucket(String key) {
        // Marker buckets use a string codec, because the marker holds the string "1" rather than
        // cache bytes.
        return client.getBucket(name + ".{" + key + "}" + ".temp", StringCodec.INSTANCE);
    }

    protected void setCacheWriterFailHandler(CacheWriterFailHandler<T> cacheWriterFailHandler) {
        this.cacheWriterFailHandler = cacheWriterFailHandler;
    }

    /**
     * Turns the map's byte values back into T before handing them to the user writer. Under
     * CACHE_FIRST it serialises single-entry writes per key across processes.
     */
    private class MapWriterWrapper implements MapWriter<String, byte[]> {

        private final MapWriter<String, T> delegate;

        public MapWriterWrapper(MapWriter<String, T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public void write(Map<String, byte[]> map) {
            // An empty or null batch is logged and dropped without calling the writer.
            if (map == null || map.isEmpty()) {
                log.log(Level.WARNING, "writer map is empty");
                return;
            }
            Map<String, T> mapNew = new HashMap<>();
            for (Map.Entry<String, byte[]> entry : map.entrySet()) {
                mapNew.put(entry.getKey(), deserialize(entry.getValue()));
            }
            // Batches of two or more entries, such as from putAll or write-behind flushes, skip
            // the lock entirely.
            if (map.size() > 1) {
                delegate.write(mapNew);
                log.info("batch write size " + map.size() + " no lock!");
                // 批量修改不加锁
                return;
            }
            if (strategy == CacheStrategyEnum.CACHE_FIRST) {
                String key = new ArrayList<>(map.keySet()).get(0);
                // The lock name is separate from the map's own per-key lock used by update, so the
                // two do not block each other.
                RLock lock = client.getLock(name + ":cache_writer_lock:" + key);
                try {
                    // Waits up to lockWaitTime, and the lock frees itself after lockLeaseTime if
                    // it is never released. On timeout, the entry goes to the fail handler instead
                    // of the writer, or is dropped when no handler is set.
                    if (lock.tryLock(option.getLockWaitTime().toMillis(), option.getLockLeaseTime().toMillis(), TimeUnit.MILLISECONDS)) {
                        delegate.write(mapNew);
                    } else {
                        log.warning("writer lock timeout " + name + "->" + key);
                        if (cacheWriterFailHandler != null) {
                            cacheWriterFailHandler.handle(mapNew);
                        }
                    }
                } catch (Exception e) {
                    log.log(Level.WARNING, "writer lock error: ", e);
                    if (e instanceof InterruptedException) {
                        // Restores the interrupt flag swallowed by tryLock. Checked exceptions are
                        // rethrown as IllegalStateException so the map write still fails.
                        Thread.currentThread().interrupt();
                    }
                    throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
                } finally {
                    // Unlocks only if this thread still holds the lock, since tryLock may have
                    // failed or the lease may have expired.
                    if (lock.isHeldByCurrentThread()) {
                        lock.unlock();
                    }
                }
            } else {
                // DB_FIRST, or a null strategy, writes single entries with no lock.
                delegate.write(mapNew);
            }
        }

        @Override
        public void delete(Collection<String> keys) {
            // Keys are already strings, so deletes pass straight through.
            delegate.delete(keys);
        }
    }

    /**
     * Adapts the user loader to byte values and records misses in marker buckets, so a key the
     * source lacks is not reloaded until its marker expires.
     */
    private class MapLoaderWrapper implements MapLoader<String, byte[]> {

        private final MapLoader<String, T> delegate;

        private final Long nullTimeoutMs;

        public MapLoaderWrapper(MapLoader<String, T> delegate, Long nullTimeoutMs) {
            this.delegate = delegate;
            this.nullTimeoutMs = nullTimeoutMs;
        }

        @Override
        public byte[] load(String key) {
            if (delegate == null) {
                return null;
            }
            RBucket<String> bucket = bucket(key);
            // A live marker means the source recently had no value for this key, so null is
            // returned without calling the loader.
            if (bucket.isExists()) {
                return null;
            }
            T val = delegate.load(key);
            if (val == null) {
                // setIfAbsent keeps the first marker's expiry. With a null timeout of 60000 ms,
                // the loader is skipped for that key for one minute.
                bucket.setIfAbsent("1", Duration.ofMillis(nullTimeoutMs));
                return null;
            }
            return serialize(val);
        }

        @Override
        public Iterable<String> loadAllKeys() {
            if (delegate == null) {
                return Collections.emptyList();
            }
            Iterable<String> keys = delegate.loadAllKeys();
            // Markers of all listed keys are cleared before loading. The delegate's iterable is
            // traversed here and again by the consumer of the return value, so it must allow
            // repeated iteration.
            deleteTempKeys(Lists.newArrayList(keys.iterator()));
            return keys;
        }
    }
}
