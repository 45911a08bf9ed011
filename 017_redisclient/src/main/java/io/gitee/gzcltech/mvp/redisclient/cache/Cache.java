/*
 * Defines a string-keyed cache of T values, where implementations convert values to and from
 * bytes. It offers plain and TTL puts, and fast variants that return a flag or count instead of
 * the previous value. Updates go through merge or a read-modify-write, with bulk reads, writes and
 * preloading from a backing source.
 */
package io.gitee.gzcltech.mvp.redisclient.cache;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.Function;

public interface Cache<T> {

    byte[] serialize(T value);

    T deserialize(byte[] bytes);

    /**
     * The implementation creates the key itself and passes it to the callback before storing.
     */
    T put(T value, Function<String, T> idCallback);

    T put(String key, T value);

    boolean fastPut(String key, T value);

    void putAll(Map<String, T> m);

    T remove(String key);

    default long fastRemove(String key) {
        // Wraps the key in a one-element set, so the result is 0 or 1.
        return fastRemove(Collections.singleton(key));
    }

    long fastRemove(Set<String> keys);

    void removeAll();

    T merge(String key, T value, BiFunction<T, T, T> mergeFunction);

    T update(String key, T value, BiFunction<T, T, T> mergeFunction);

    boolean fastUpdate(String key, T value, BiFunction<T, T, T> mergeFunction);

    void updateAll(Map<String, T> m, BiFunction<T, T, T> mergeFunction);

    void updateAllUnsafe(Map<String, T> m, BiFunction<Map<String, T>, Map<String, T>, Map<String, T>> mergeFunction);

    T get(String key);

    Map<String, T> getAll(Set<String> keys);

    void loadAll(boolean replaceExistingValues, int parallelism);

    void loadAll(Set<String> keys, boolean replaceExistingValues, int parallelism);

    T put(String key, T value, long ttl, TimeUnit unit);

    boolean fastPut(String key, T value, long ttl, TimeUnit unit);

    void putAll(Map<String, T> m, long ttl, TimeUnit unit);
}
