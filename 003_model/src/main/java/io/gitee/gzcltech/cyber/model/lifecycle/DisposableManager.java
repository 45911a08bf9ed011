/*
 * Keeps a process-wide registry of IDisposable resources, each with a priority, and shuts them all
 * down once, either when disposeAll is called or from a JVM shutdown hook that the first register
 * call installs. Registration, removal and the final sweep share one concurrent identity-based set
 * and two atomic flags, so calls may come from any thread. Once disposeAll has run, the disposed
 * flag stays set and further register calls fail until reset clears the set and both flags.
 */
package io.gitee.gzcltech.cyber.model.lifecycle;

import java.util.Comparator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import lombok.extern.java.Log;

/**
 * 资源管理器 - 统一管理所有 IDisposable 资源
 * <p>
 * 确保资源在 JVM 关闭时被正确释放。
 * 所有 IDisposable 实现类都应该在这里注册。
 * <p>
 * 支持按优先级顺序释放资源，优先级高的先释放。
 */
@Log
public final class DisposableManager {

    /**
     * Holders compare by the identity of the wrapped resource, so each object appears at most once
     * whatever priority it was registered with.
     */
    private static final Set<DisposableHolder> DISPOSABLES = ConcurrentHashMap.newKeySet();
    /**
     * Flips to true on the first register so the shutdown hook is added once; reset puts it back
     * to false.
     */
    private static final AtomicBoolean SHUTDOWN_HOOK_REGISTERED = new AtomicBoolean(false);
    /**
     * Set by the first disposeAll even when nothing is registered, and from then on register
     * throws IllegalStateException.
     */
    private static final AtomicBoolean DISPOSED = new AtomicBoolean(false);

    // ==================== 优先级常量 ====================

    /**
     * 默认优先级
     */
    public static final int DEFAULT_PRIORITY = 0;

    /**
     * 最高优先级，最先释放
     */
    public static final int PRIORITY_CRITICAL = 1000;

    /**
     * 服务级别优先级
     */
    public static final int PRIORITY_SERVICE = 100;

    /**
     * 应用级别优先级
     */
    public static final int PRIORITY_APPLICATION = 10;

    private DisposableManager() {
        // 禁止外部实例化
    }

    /**
     * 内部类，用于存储资源和优先级的信息
     */
    private static final class DisposableHolder {
        final IDisposable disposable;
        final int priority;

        DisposableHolder(IDisposable disposable, int priority) {
            this.disposable = disposable;
            this.priority = priority;
        }

        /**
         * Equality uses reference identity of the resource, not its equals, and ignores priority;
         * hashCode below matches it.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof DisposableHolder other)) {
                return false;
            }
            return this.disposable == other.disposable;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(disposable);
        }
    }

    /**
     * 注册一个需要释放的资源（默认优先级）
     *
     * @param disposable 需要释放的资源
     */
    public static void register(IDisposable disposable) {
        register(disposable, DEFAULT_PRIORITY);
    }

    /**
     * 注册一个需要释放的资源（指定优先级）
     * <p>
     * 优先级数字越大，越先释放
     *
     * @param disposable 需要释放的资源
     * @param priority 优先级
     */
    public static void register(IDisposable disposable, int priority) {
        if (disposable == null) {
            throw new NullPointerException("IDisposable cannot be null");
        }
        if (DISPOSED.get()) {
            throw new IllegalStateException("DisposableManager has already been disposed, " +
                "cannot register new resources");
        }
        ensureShutdownHookRegistered();
        // If the same object is already present, add keeps the existing holder, so registering it
        // again at 100 after 0 leaves priority 0.
        DISPOSABLES.add(new DisposableHolder(disposable, priority));
        log.log(Level.FINE, "Registered disposable resource: {0} with priority {1}",
            new Object[]{disposable.getClass().getName(), priority});
    }

    /**
     * 取消注册一个资源
     *
     * @param disposable 需要取消注册的资源
     * @return 是否成功取消注册
     */
    public static boolean unregister(IDisposable disposable) {
        if (disposable == null) {
            return false;
        }
        // Matches by reference, so an equal but distinct object is not removed.
        boolean removed = DISPOSABLES.removeIf(holder -> holder.disposable == disposable);
        if (removed) {
            log.log(Level.FINE, "Unregistered disposable resource: {0}",
                disposable.getClass().getName());
        }
        return removed;
    }

    /**
     * 获取当前注册的资源数量
     *
     * @return 资源数量
     */
    public static int size() {
        return DISPOSABLES.size();
    }

    /**
     * 检查是否有注册的资源
     *
     * @return 是否为空
     */
    public static boolean isEmpty() {
        return DISPOSABLES.isEmpty();
    }

    /**
     * 检查是否已释放
     *
     * @return 是否已释放
     */
    public static boolean isDisposed() {
        return DISPOSED.get();
    }

    /**
     * 清空所有注册的资源但不执行释放（用于测试重置）
     */
    public static void clear() {
        // Leaves the disposed flag as it is, so after disposeAll registration is still refused
        // until reset is called.
        DISPOSABLES.clear();
    }

    /**
     * 重置管理器状态（用于测试，允许重新注册资源）
     */
    public static void reset() {
        DISPOSABLES.clear();
        DISPOSED.set(false);
        SHUTDOWN_HOOK_REGISTERED.set(false);
    }

    /**
     * 释放所有已注册的资源
     * <p>
     * 按优先级顺序释放资源（优先级高的先释放），
     * 单个资源释放失败不会影响其他资源的释放
     */
    public static void disposeAll() {
        // The compare-and-set lets only the first caller, manual or the shutdown hook, run the
        // sweep; later calls log and return.
        if (!DISPOSED.compareAndSet(false, true)) {
            log.log(Level.FINE, "disposeAll() called but already disposed");
            return;
        }
        if (DISPOSABLES.isEmpty()) {
            log.log(Level.FINE, "disposeAll() called but no resources to dispose");
            return;
        }
        log.log(Level.INFO, "Disposing {0} registered resources", DISPOSABLES.size());
        // 按优先级排序（优先级高的先释放）
        var sorted = new CopyOnWriteArrayList<>(DISPOSABLES);
        // Sorting a snapshot leaves the live set untouched; priorities 0, 1000 and 100 run as
        // 1000, 100, 0, while equal priorities follow the set's iteration order.
        sorted.sort(PRIORITY_COMPARATOR);
        int disposed = 0;
        for (DisposableHolder holder : sorted) {
            try {
                log.log(Level.FINE, "Disposing resource: {0} (priority={1})",
                    new Object[]{holder.disposable.getClass().getName(), holder.priority});
                holder.disposable.shutdown();
                // Counts only resources whose shutdown returned without throwing; a thrown
                // exception is logged and the loop goes on to the next one.
                disposed++;
            } catch (Exception e) {
                log.log(Level.WARNING, "Error disposing resource: " +
                    holder.disposable.getClass().getName() + " - " + e.getMessage(), e);
            }
        }
        DISPOSABLES.clear();
        log.log(Level.INFO, "Successfully disposed {0}/{1} resources", new Object[]{disposed,
            sorted.size()});
    }

    /**
     * 优先级比较器：高优先级先执行 ==> 优先级降序排序
     */
    private static final Comparator<DisposableHolder> PRIORITY_COMPARATOR =
        (h1, h2) -> Integer.compare(h2.priority, h1.priority);

    private static void ensureShutdownHookRegistered() {
        // Only the thread that wins the compare-and-set adds the hook; the hook calls disposeAll,
        // which does nothing if it has already run.
        if (SHUTDOWN_HOOK_REGISTERED.compareAndSet(false, true)) {
            Runtime.getRuntime().addShutdownHook(
                new Thread(DisposableManager::disposeAll, "disposable-manager-shutdown-hook")
            );
            log.log(Level.FINE, "JVM shutdown hook registered");
        }
    }
}
