/*
 * Caches executors per kind and name in a concurrent map, so repeated requests for one name and
 * kind share an executor, and a shut-down executor is replaced on the next request. Each executor
 * takes its threads from a factory that names them after the pool and sets the daemon flag from
 * the constructor. The enhanced variant pairs a custom queue with a rejection handler, so the pool
 * adds threads up to its maximum before it starts queueing.
 */
package io.gitee.gzcltech.mvp.commons.threads;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

/**
 * 按名称缓存的线程池, 同一名称同一种类返回同一个线程池(已关闭的会重新创建)
 */
public class ThreadPool {

    private static final Duration DEFAULT_KEEP_ALIVE = Duration.ofSeconds(60);

    private final boolean daemon;
    /**
     * Keys are a kind prefix plus the name, so a fixed pool and a scheduled pool with the same
     * name are separate entries.
     */
    private final Map<String, ExecutorService> executors = new ConcurrentHashMap<>();

    public ThreadPool(boolean daemon) {
        this.daemon = daemon;
    }

    /**
     * @return 默认的缓存线程池
     */
    public ExecutorService defaults() {
        return get("cached:default", () -> Executors.newCachedThreadPool(threadFactory("default")));
    }

    /**
     * @return 固定线程数的线程池
     */
    public ExecutorService fixed(String name, int nThreads) {
        // nThreads is used only when the pool is created; later calls with another count get the
        // cached pool.
        return get("fixed:" + name, () -> Executors.newFixedThreadPool(nThreads, threadFactory(name)));
    }

    /**
     * @return 定时线程池, 空闲线程超时退出, 取消的任务立即移除
     */
    public ScheduledExecutorService scheduled(String name, int coreSize) {
        return (ScheduledExecutorService) get("scheduled:" + name, () -> {
            ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(coreSize, threadFactory(name));
            executor.setRemoveOnCancelPolicy(true);
            executor.setKeepAliveTime(DEFAULT_KEEP_ALIVE.toMillis(), TimeUnit.MILLISECONDS);
            executor.allowCoreThreadTimeOut(true);
            return executor;
        });
    }

    /**
     * 先扩充线程到最大值, 再进入队列的线程池
     *
     * @param coreSize    最小线程数, 默认CPU核数
     * @param maxSize     最大线程数, 默认CPU核数*2
     * @param keepAlive   空闲线程保持时长, 默认60秒
     */
    public ExecutorService enhanceCached(String name, Integer coreSize, Integer maxSize, Duration keepAlive) {
        return get("enhance:" + name, () -> {
            int processors = Runtime.getRuntime().availableProcessors();
            int core = coreSize == null ? processors : coreSize;
            // The maximum never falls below the core size; with 4 processors and no arguments,
            // core is 4 and max is 8.
            int max = Math.max(core, maxSize == null ? processors * 2 : maxSize);
            Duration alive = keepAlive == null ? DEFAULT_KEEP_ALIVE : keepAlive;
            EnhancedQueue queue = new EnhancedQueue();
            // Math.max(max, 1) keeps the maximum at 1 or more when core is 0.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(core, Math.max(max, 1), alive.toMillis(), TimeUnit.MILLISECONDS,
                    queue, threadFactory(name), (r, e) -> {
                if (e.isShutdown()) {
                    throw new RejectedExecutionException("executor " + name + " is shutdown");
                }
                // Reached when the queue declined a task and no thread could be added, for example
                // because the maximum was reached meanwhile; the task is then queued directly.
                queue.force(r);
            });
            // The queue needs the executor to read thread counts; until this field is set, offer
            // queues normally.
            queue.executor = executor;
            return executor;
        });
    }

    private ExecutorService get(String key, Supplier<ExecutorService> creator) {
        // compute runs atomically per key, so concurrent callers create at most one executor per
        // key.
        return executors.compute(key, (k, v) -> v == null || v.isShutdown() ? creator.get() : v);
    }

    private ThreadFactory threadFactory(String name) {
        // Each factory has its own counter, so the threads of one pool are named name-1, name-2
        // and so on.
        AtomicInteger counter = new AtomicInteger();
        return r -> {
            Thread thread = new Thread(r, name + "-" + counter.incrementAndGet());
            thread.setDaemon(daemon);
            return thread;
        };
    }

    /**
     * 线程数未到最大值且没有空闲线程时拒绝入队, 让线程池创建新线程
     */
    private static class EnhancedQueue extends LinkedBlockingQueue<Runnable> {
        private volatile ThreadPoolExecutor executor;

        @Override
        public boolean offer(Runnable runnable) {
            ThreadPoolExecutor current = executor;
            // Declining the offer while every thread is busy and the pool is below its maximum
            // makes ThreadPoolExecutor start a new thread instead.
            if (current != null && current.getPoolSize() < current.getMaximumPoolSize()
                    && current.getActiveCount() >= current.getPoolSize()) {
                return false;
            }
            return super.offer(runnable);
        }

        void force(Runnable runnable) {
            super.offer(runnable);
        }
    }
}
