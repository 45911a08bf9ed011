package io.gitee.gzcltech.cyber.model.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Unset options stay null, and the thread then keeps whatever Thread's constructor gave it,
 * inherited from the creating thread.
 */
public class ThreadFactoryBuilder {
  
  private String namePrefix;
  private Boolean daemon;
  private Integer priority;
  private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
  private ThreadGroup threadGroup;

  private ThreadFactoryBuilder() {}

  public static ThreadFactoryBuilder builder() {
    return new ThreadFactoryBuilder();
  }

  /**
   * Sets the name prefix for threads created by this factory.
   * 
   * <p>Thread names will follow the pattern: {namePrefix}-{threadNumber}</p>
   * 
   * @param namePrefix the prefix for thread names (excluding number)
   * @return this builder instance
   */
  public ThreadFactoryBuilder namePrefix(String namePrefix) {
    this.namePrefix = namePrefix;
    return this;
  }

  /**
   * Sets whether threads created by this factory should be daemon threads.
   * 
   * <p>Daemon threads are background threads that don't prevent JVM shutdown.</p>
   * 
   * @param daemon {@code true} for daemon threads, {@code false} for user threads
   * @return this builder instance
   */
  public ThreadFactoryBuilder daemon(boolean daemon) {
    // The value is boxed so "never set" can be told apart from false, which lets the creator's
    // daemon status carry over.
    this.daemon = daemon;
    return this;
  }

  /**
   * Sets the priority for threads created by this factory.
   * 
   * <p>Priority should be between {@link Thread#MIN_PRIORITY} and 
   * {@link Thread#MAX_PRIORITY} (inclusive).</p>
   * 
   * @param priority the thread priority
   * @return this builder instance
   * @throws IllegalArgumentException if priority is outside valid range
   */
  public ThreadFactoryBuilder priority(int priority) {
    // Checked here so a bad value fails when configured rather than when the first thread is
    // created.
    if (priority < Thread.MIN_PRIORITY || priority > Thread.MAX_PRIORITY) {
      throw new IllegalArgumentException(
          String.format("Thread priority must be between %d and %d, but was %d", 
              Thread.MIN_PRIORITY, Thread.MAX_PRIORITY, priority));
    }
    this.priority = priority;
    return this;
  }

  /**
   * Sets the uncaught exception handler for threads created by this factory.
   * 
   * <p>This handler will be invoked when a thread throws an uncaught exception.</p>
   * 
   * @param uncaughtExceptionHandler the exception handler
   * @return this builder instance
   */
  public ThreadFactoryBuilder uncaughtExceptionHandler(
      Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
    this.uncaughtExceptionHandler = uncaughtExceptionHandler;
    return this;
  }

  /**
   * Sets the thread group for threads created by this factory.
   * 
   * <p>If not specified, threads will be created in the same group as the
   * thread calling the factory's {@link ThreadFactory#newThread(Runnable)} method.</p>
   * 
   * @param threadGroup the thread group
   * @return this builder instance
   */
  public ThreadFactoryBuilder threadGroup(ThreadGroup threadGroup) {
    this.threadGroup = threadGroup;
    return this;
  }

  /**
   * Builds a configured {@link ThreadFactory}.
   * 
   * <p>The returned thread factory is thread-safe and can be used by multiple
   * thread pools if needed.</p>
   * 
   * @return a configured thread factory
   */
  public ThreadFactory build() {
    // The factory receives the builder's current values. Later changes to the builder do not
    // affect a factory already built.
    return new ConfigurableThreadFactory(
        namePrefix,
        daemon,
        priority,
        uncaughtExceptionHandler,
        threadGroup);
  }

  /**
   * Internal implementation of {@link ThreadFactory} with configurable behavior.
   */
  private static class ConfigurableThreadFactory implements ThreadFactory {
    
    private final String namePrefix;
    private final Boolean daemon;
    private final Integer priority;
    private final Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
    private final ThreadGroup threadGroup;
    /**
     * The counter is per factory and starts at 1. getAndIncrement keeps numbers unique across
     * concurrent newThread calls.
     */
    private final AtomicLong threadNumber = new AtomicLong(1);

    ConfigurableThreadFactory(
        String namePrefix,
        Boolean daemon,
        Integer priority,
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler,
        ThreadGroup threadGroup) {
      this.namePrefix = namePrefix;
      this.daemon = daemon;
      this.priority = priority;
      this.uncaughtExceptionHandler = uncaughtExceptionHandler;
      this.threadGroup = threadGroup;
    }

    @Override
    public Thread newThread(Runnable r) {
      Thread thread = createThread(r);
      
      // Apply all configured properties
      if (namePrefix != null) {
        // The counter only advances when a prefix is set, giving names such as "worker-1" and
        // "worker-2". Without a prefix the default Thread name is kept.
        thread.setName(namePrefix + "-" + threadNumber.getAndIncrement());
      }
      
      if (daemon != null) {
        thread.setDaemon(daemon);
      }
      
      if (priority != null) {
        thread.setPriority(priority);
      }
      
      if (uncaughtExceptionHandler != null) {
        thread.setUncaughtExceptionHandler(uncaughtExceptionHandler);
      }
      
      return thread;
    }

    /**
     * Without an explicit group, the Thread constructor places the thread in the calling thread's
     * group.
     */
    private Thread createThread(Runnable r) {
      if (threadGroup != null) {
        return new Thread(threadGroup, r);
      } else {
        return new Thread(r);
      }
    }
  }
}
