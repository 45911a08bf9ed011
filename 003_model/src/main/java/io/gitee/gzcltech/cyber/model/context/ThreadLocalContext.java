/*
 * Keeps one key-value map per thread in a plain ThreadLocal, plus a flag marking threads that have
 * used the context. put and get set the flag, and only clear removes it. wrap copies the caller's
 * map at wrap time. When the task runs, it installs that copy on the worker, runs the task, then
 * restores the worker's earlier map or, if that map was empty, clears the worker entirely.
 */
package io.gitee.gzcltech.cyber.model.context;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

public class ThreadLocalContext implements IContext {

    /**
     * initialValue supplies an empty map, so the first holder.get on any thread stores one.
     */
    private final ThreadLocal<Map<Object, Object>> holder = new ThreadLocal<Map<Object, Object>>() {
        @Override
        protected Map<Object, Object> initialValue() {
            return new HashMap<>();
        }
    };

    /**
     * Set by put, get and restore, and removed only by clear; remove leaves it set.
     */
    private final ThreadLocal<Boolean> initializedFlag = new ThreadLocal<>();

    @Override
    public <T> T put(Object key, T value) {
        final Map<Object, Object> map = this.getMap(true);
        initializedFlag.set(Boolean.TRUE);
        return (T) map.put(key, value);
    }

    @Override
    public <T> T get(Object key) {
        final Map<Object, Object> map = this.getMap(false);
        if (map == null) {
            return null;
        }
        initializedFlag.set(Boolean.TRUE);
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
        // Dropping the map as well as the flag makes isCurrentThreadInitialized false again.
        final Map<Object, Object> map = this.getMap(false);
        if (map != null) {
            map.clear();
            holder.remove();
        }
        initializedFlag.remove();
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
        // Clearing before putAll keeps the worker's own keys out of the task's view.
        current.clear();
        current.putAll(snapshot.getContext());
        initializedFlag.set(Boolean.TRUE);
    }

    private void release(Snapshot snapshot) {
        Objects.requireNonNull(snapshot, "snapshot is null");
        // Puts back the context the thread held before the task, or clears it when that was empty.
        if (snapshot.getContext().isEmpty()) {
            this.clear();
        } else {
            this.restore(snapshot);
        }
    }

    @Override
    public Runnable wrap(Runnable runnable) {
        Objects.requireNonNull(runnable, "runnable is null");

        // Captured in the thread that calls wrap; the returned task may run on any thread, even
        // more than once, each time from the same copy.
        final Snapshot snapshot = this.capture();

        return () -> {
            // Example: wrapped with {A=1} and run on a worker holding {}, the task sees {A=1};
            // release then finds the saved map empty and clears the worker, flag included.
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

        final Snapshot snapshot = this.capture();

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
        Map<Object, Object> map = this.holder.get();
        if (map == null && createIfAbsent) {
            map = new HashMap<>();
            this.holder.set(map);
        }
        return map;
    }

    @Override
    public boolean isCurrentThreadInitialized() {
        return this.initializedFlag.get() != null;
    }
}
