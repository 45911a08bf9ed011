/*
 * Keeps one key-value map per thread in an InheritableThreadLocal, plus a separate flag recording
 * whether the thread has used the context. Child threads start with a copy of the parent's map and
 * inherit the flag. wrap copies the caller's map when wrapping. When the task runs, it installs
 * that copy on the worker, then afterwards restores the worker's earlier map if the worker was
 * initialized, or clears map and flag if it was not.
 */
package io.gitee.gzcltech.cyber.model.context;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

public class InheritableThreadLocalContext implements IContext {

    /**
     * initialValue gives every thread an empty map on first read, and childValue hands a new
     * thread a copy of its parent's map so the two never share entries.
     */
    private final InheritableThreadLocal<Map<Object, Object>> holder = new InheritableThreadLocal<Map<Object, Object>>() {
        @Override
        protected Map<Object, Object> initialValue() {
            return new HashMap<>();
        }

        @Override
        protected Map<Object, Object> childValue(Map<Object, Object> parentValue) {
            return new HashMap<>(parentValue);
        }
    };

    /**
     * Marks that this thread has used the context; a child thread inherits the parent's flag along
     * with its map copy.
     */
    private final InheritableThreadLocal<Boolean> initializedFlag = new InheritableThreadLocal<>();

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
        // Reading also marks the thread initialized; because of initialValue, a read on a fresh
        // thread first creates an empty map.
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
        // Removing both the map and the flag returns the thread to its unused state.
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
        current.clear();
        current.putAll(snapshot.getContext());
        initializedFlag.set(Boolean.TRUE);
    }

    private void release(Snapshot snapshot) {
        Objects.requireNonNull(snapshot, "snapshot is null");
        // After the task the worker's earlier context is set back from the given snapshot.
        this.restore(snapshot);
    }

    @Override
    public Runnable wrap(Runnable runnable) {
        Objects.requireNonNull(runnable, "runnable is null");

        final Snapshot snapshot = this.capture();

        return () -> {
            // Read before restore, which sets the flag, to know whether the worker had used the
            // context before this task.
            final boolean wasInitialized = this.isCurrentThreadInitialized();
            final Snapshot previous = this.capture();
            this.restore(snapshot);
            try {
                runnable.run();
            } finally {
                // An initialized worker gets its earlier map back even when that map was empty.
                // Example: an unused worker runs a task wrapped with {A=1}; afterwards clear
                // leaves it with no map and no flag.
                if (wasInitialized) {
                    this.release(previous);
                } else {
                    this.clear();
                }
            }
        };
    }

    @Override
    public <V> Callable<V> wrap(Callable<V> callable) {
        Objects.requireNonNull(callable, "callable is null");

        final Snapshot snapshot = this.capture();

        return () -> {
            // Same order as the Runnable version: check the flag, save the worker's map, install
            // the snapshot, then restore or clear in finally.
            final boolean wasInitialized = this.isCurrentThreadInitialized();
            final Snapshot previous = this.capture();
            this.restore(snapshot);
            try {
                return callable.call();
            } finally {
                if (wasInitialized) {
                    this.release(previous);
                } else {
                    this.clear();
                }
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
