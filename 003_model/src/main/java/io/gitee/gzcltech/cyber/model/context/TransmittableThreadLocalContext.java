/*
 * Keeps one key-value map per thread in a TransmittableThreadLocal, so the map follows both new
 * child threads and tasks wrapped by the TTL library. put creates the map on first use, while get
 * and remove return null without creating one when the thread has none. wrap hands the task to
 * TtlRunnable or TtlCallable, which carry the caller's map into the task and set the worker back
 * afterwards.
 */
package io.gitee.gzcltech.cyber.model.context;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.alibaba.ttl.TtlCallable;
import com.alibaba.ttl.TtlRunnable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

public class TransmittableThreadLocalContext implements IContext {

    /**
     * Declared as ThreadLocal but filled with a TransmittableThreadLocal that has no initial
     * value, so get returns null until put creates a map.
     */
    private final ThreadLocal<Map<Object, Object>> holder;

    public TransmittableThreadLocalContext() {
        try {
            // Loads the class by name so that its absence is rethrown as RuntimeException, which
            // ContextFactory catches to use InheritableThreadLocalContext.
            Class.forName("com.alibaba.ttl.TransmittableThreadLocal");
            // childValue and copy both copy the map, so a child thread or a wrapped task edits its
            // own map; a null parent value stays null.
            holder = new TransmittableThreadLocal<Map<Object, Object>>() {
                @Override
                protected Map<Object, Object> childValue(Map<Object, Object> parentValue) {
                    return parentValue == null ? null : new HashMap<>(parentValue);
                }

                @Override
                public Map<Object, Object> copy(Map<Object, Object> parentValue) {
                    return parentValue == null ? null : new HashMap<>(parentValue);
                }
            };
        } catch (Exception e) {
            throw new RuntimeException("Failed to initialize TransmittableThreadLocalContext", e);
        }
    }

    @Override
    public <T> T put(Object key, T value) {
        final Map<Object, Object> map = this.getMap(true);
        return (T) map.put(key, value);
    }

    @Override
    public <T> T get(Object key) {
        final Map<Object, Object> map = this.getMap(false);
        if (map == null) {
            return null;
        }
        return (T) map.get(key);
    }

    @Override
    public <T> T remove(Object key) {
        final Map<Object, Object> map = this.getMap(false);
        if (map == null) {
            return null;
        }
        return (T) map.remove(key);
    }

    @Override
    public void clear() {
        final Map<Object, Object> map = this.getMap(false);
        if (map != null) {
            map.clear();
            // holder.remove makes the value null again, so isCurrentThreadInitialized turns false.
            holder.remove();
        }
    }

    private Snapshot capture() {
        final Map<Object, Object> map = this.getMap(false);
        if (map == null || map.isEmpty()) {
            return new Snapshot(new HashMap<>());
        }

        return new Snapshot(map);
    }

    private void restore(Snapshot snapshot) {
        Objects.requireNonNull(snapshot, "snapshot is null");

        final Map<Object, Object> current = this.getMap(true);
        current.clear();
        current.putAll(snapshot.getContext());
    }

    private void release(Snapshot snapshot) {
        Objects.requireNonNull(snapshot, "snapshot is null");
        this.clear();
    }

    @Override
    public Runnable wrap(Runnable runnable) {
        // TtlRunnable captures this thread's TransmittableThreadLocal values when wrapping and
        // replays them in the task, copying the map through copy() so the task edits its own map.
        return TtlRunnable.get(runnable);
    }

    @Override
    public <V> Callable<V> wrap(Callable<V> callable) {
        return TtlCallable.get(callable);
    }

    private Map<Object, Object> getMap(boolean createIfAbsent) {
        Map<Object, Object> map = this.holder.get();
        if (map == null && createIfAbsent) {
            map = new HashMap<>();
            this.holder.set(map);
        }
        return map;
    }

    @Override
    public boolean isCurrentThreadInitialized() {
        // A map exists only after put, or when one was handed down by a parent thread or a
        // TTL-wrapped task; get and remove never create one.
        return this.holder.get() != null;
    }
}
