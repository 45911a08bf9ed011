/*
 * Holds two process-wide ThreadPool caches, one making non-daemon threads and one making daemon
 * threads, both created when the class loads and handed out by the accessors.
 */
package io.gitee.gzcltech.mvp.commons;

import io.gitee.gzcltech.mvp.commons.threads.ThreadPool;

/**
 * 线程池入口
 */
public class MoreThreads {

    private static final ThreadPool POOL = new ThreadPool(false);
    private static final ThreadPool DAEMON_POOL = new ThreadPool(true);

    /**
     * @return 非守护线程的线程池
     */
    public static ThreadPool pool() {
        return POOL;
    }

    /**
     * @return 守护线程的线程池
     */
    public static ThreadPool daemonPool() {
        return DAEMON_POOL;
    }
}
