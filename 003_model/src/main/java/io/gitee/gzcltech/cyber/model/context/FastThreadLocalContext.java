/*
 * Keeps one key-value map per thread in a Netty FastThreadLocal and carries it into tasks run
 * elsewhere. put creates the map on first use, while get and remove only read it. wrap copies the
 * caller's map into a Snapshot at wrap time. When the task runs, it saves the worker's map,
 * installs the copy, and in finally puts the saved map back, or clears the thread if that map was
 * empty.
 */
package io.gitee.gzcltech.cyber.model.context;

import io.netty.util.concurrent.FastThreadLocal;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

public class FastThreadLocalContext implements IContext {

    /**
     * Holds this thread's map; it stays without a map until put or restore creates one through
     * getMap(true).
     */
    private final FastThreadLocal<Map<Object, Object>> holder;

    public FastThreadLocalContext() {
        try {
            // The holder is built reflectively from the class name, and any failure is rethrown as
            // RuntimeException for ContextFactory to catch.
            final Class<?> ftlClass = Class.forName("io.netty.util.concurrent.FastThreadLocal");
            this.holder = (FastThreadLocal<Map<Object, Object>>) ftlClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Failed to initialize FastThreadLocalContext", e);
        }
    }

    @Override
    public <T> T put(Object key, T value) {
        // Creates and stores the map on the first put, so isCurrentThreadInitialized turns true
        // from here on.
        final Map<Object, Object> map = this.getMap(true);
        return (T) map.put(key, value);
    }

    @Override
    public <T> T get(Object key) {
        final Map<Object, Object> map = this.getMap(false);
        if (map == null) {
            return null;
        }
        T value = (T) map.get(key);
        return value;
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
        // isSet guards the get, which on an unset thread would itself store a value; remove then
        // unsets the holder so the thread reads as uninitialized again.
        if (holder.isSet()) {
            final Map<Object, Object> map = holder.get();
            if (map != null) {
                map.clear();
            }
            holder.remove();
        }
    }


    private Snapshot capture() {
        if (!holder.isSet()) {
            return new Snapshot(new HashMap<>());
        }
        final Map<Object, Object> map = holder.get();
        // A null map (a get() on a fresh thread stores null) or an empty one gives a fresh empty
        // snapshot; a non-empty one is copied by Snapshot, so later changes by the caller do not
        // reach the task.
        if (map == null || map.isEmpty()
        ) {
            return new Snapshot(new HashMap<>());
        }

        return new Snapshot(map);
    }

    private void restore(Snapshot snapshot) {
        Objects.requireNonNull(snapshot, "snapshot is null");

        // Clearing first drops the keys the worker already held, so the task sees exactly the
        // snapshot's entries.
        final Map<Object, Object> current = this.getMap(true);
        current.clear();
        current.putAll(snapshot.getContext());
    }

    private void release(Snapshot snapshot) {
        Objects.requireNonNull(snapshot, "snapshot is null");
        // Puts back the context the thread held before restore; a thread that held none is cleared.
        if (snapshot.getContext().isEmpty()) {
            this.clear();
        } else {
            this.restore(snapshot);
        }
    }

    @Override
    public Runnable wrap(Runnable runnable) {
        Objects.requireNonNull(runnable, "runnable is null");

        // Taken in the thread calling wrap, not in the thread that later runs the task.
        final Snapshot  snapshot = this.capture();

        return () -> {
            // Example: wrapped with {A=1} and run on a worker holding {B=2}, the task sees only
            // {A=1}, and afterwards the worker holds {B=2} again.
            final Snapshot previous = this.capture();
            this.restore(snapshot);
            try {
                runnable.run();
            } finally {
                this.release(previous);
            }
        };
    }

    @Override
    public <V> Callable<V> wrap(Callable<V> callable) {
        Objects.requireNonNull(callable, "callable is null");

        final Snapshot  snapshot = this.capture();

        return () -> {
            final Snapshot previous = this.capture();
            this.restore(snapshot);
            try {
                return callable.call();
            } finally {
                this.release(previous);
            }
        };
    }

    private Map<Object, Object> getMap(boolean createIfAbsent) {
        // With createIfAbsent false, a missing map is returned as null and nothing is stored.
        Map<Object, Object> map = this.holder.get();
        if (map == null && createIfAbsent) {
            map = new HashMap<>();
            this.holder.set(map);
        }
        return map;
    }

    @Override
    public boolean isCurrentThreadInitialized() {
        return this.holder.isSet();
    }
}
