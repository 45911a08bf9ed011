package io.gitee.gzcltech.cyber.model.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Unlike the thread factory builder, every field starts with a concrete default, so build() never
 * passes null unless a setter was given null.
 */
public class ThreadPoolBuilder {
  
  // Default thread pool configuration constants
  public static final int DEFAULT_CORE_POOL_SIZE = 4;
  /**
   * With the default unbounded LinkedBlockingQueue, this maximum is never reached. The pool only
   * grows past core size when the queue refuses a task.
   */
  public static final int DEFAULT_MAX_POOL_SIZE = Integer.MAX_VALUE;
  public static final long DEFAULT_KEEP_ALIVE_TIME = 60L; // seconds

  private ThreadPoolBuilder() {}

  /**
   * One shared default factory is used by every builder that does not override it, so thread
   * numbering continues across those pools.
   */
  public static final ThreadFactory DEFAULT_THREAD_FACTORY = Executors.defaultThreadFactory();
  public static final RejectedExecutionHandler DEFAULT_REJECTION_POLICY = new ThreadPoolExecutor.AbortPolicy();

  // Thread pool configuration fields
  private int corePoolSize;
  private int maxPoolSize;
  private long keepAliveTime;
  private TimeUnit timeUnit;
  private BlockingQueue<Runnable> workQueue;
  private ThreadFactory threadFactory;
  private RejectedExecutionHandler rejectionPolicy;

  public static ThreadPoolBuilder builder() {
    // Every builder starts from the defaults, and setters only override them.
    return builderWithDefaults(new ThreadPoolBuilder());
  }

  /**
   * Applies the default configuration values to the given builder.
   * 
   * <p>Default values:</p>
   * <ul>
   *   <li>Core pool size: 4</li>
   *   <li>Max pool size: Integer.MAX_VALUE</li>
   *   <li>Keep alive time: 60 seconds</li>
   *   <li>Queue: LinkedBlockingQueue (unbounded)</li>
   *   <li>Thread factory: defaultThreadFactory</li>
   *   <li>Rejection policy: AbortPolicy</li>
   * </ul>
   * 
   * @param builder the builder to configure
   * @return the given builder with default configuration
   */
  public static ThreadPoolBuilder builderWithDefaults(final ThreadPoolBuilder builder) {
    builder.corePoolSize = DEFAULT_CORE_POOL_SIZE;
    builder.maxPoolSize = DEFAULT_MAX_POOL_SIZE;
    builder.keepAliveTime = DEFAULT_KEEP_ALIVE_TIME;
    builder.timeUnit = TimeUnit.SECONDS;
    // A fresh queue is made per builder so that two pools never share a work queue.
    builder.workQueue = new LinkedBlockingQueue<>();
    builder.threadFactory = DEFAULT_THREAD_FACTORY;
    builder.rejectionPolicy = DEFAULT_REJECTION_POLICY;
    
    return builder;
  }

  // ========== Core Configuration Parameters ==========

  /**
   * Sets the core pool size (number of threads to keep in pool, even if idle).
   * 
   * <p><strong>Note:</strong> If allowCoreThreadTimeOut is set, the core threads will time out and terminate
   * if no tasks arrive within the keep alive time.</p>
   * 
   * @param corePoolSize the number of threads to keep in the pool
   * @return this builder instance
   * @throws IllegalArgumentException if corePoolSize is negative
   */
  public ThreadPoolBuilder corePoolSize(int corePoolSize) {
    // Zero is allowed here, but build() still requires maxPoolSize to be at least corePoolSize.
    if (corePoolSize < 0) {
      throw new IllegalArgumentException("Core pool size must be >= 0, but was " + corePoolSize);
    }
    this.corePoolSize = corePoolSize;
    return this;
  }

  /**
   * Sets the maximum pool size (maximum number of threads to allow).
   * 
   * <p><strong>Note:</strong> Must be greater than or equal to core pool size.</p>
   * 
   * @param maxPoolSize the maximum number of threads to allow in the pool
   * @return this builder instance
   * @throws IllegalArgumentException if maxPoolSize is less than or equal to 0
   */
  public ThreadPoolBuilder maxPoolSize(int maxPoolSize) {
    // Values below 1 are refused because ThreadPoolExecutor rejects a maximum of zero.
    if (maxPoolSize < 1) {
      throw new IllegalArgumentException("Max pool size must be >= 1, but was " + maxPoolSize);
    }
    this.maxPoolSize = maxPoolSize;
    return this;
  }

  /**
   * Sets the pool size to a fixed number of threads, both core and max size will be the same value.
   *
   * @param poolSize the number of threads to keep in the pool
   * @return this builder instance
   */
  public ThreadPoolBuilder fixedPool(int poolSize) {
    // Setting both sizes equal and using an unbounded queue means the thread count stays at
    // poolSize and extra tasks wait. This replaces any queue chosen before.
    if (poolSize < 1) {
      throw new IllegalArgumentException("Pool size must be >= 1, but was " + poolSize);
    }
    this.corePoolSize = poolSize;
    this.maxPoolSize = poolSize;
    // 使用无界队列实现固定大小的线程池
    this.workQueue = new LinkedBlockingQueue<>();
    return this;
  }

  /**
   * Sets the pool size to a cached thread pool, core size is 0 and max size is Integer.MAX_VALUE.
   * 
   * <p>Cached thread pools typically use:</p>
   * <ul>
   *   <li>Core pool size: 0</li>
   *   <li>Max pool size: Integer.MAX_VALUE</li>
   *   <li>Keep alive time: 60 seconds</li>
   *   <li>Work queue: SynchronousQueue</li>
   * </ul>
   * 
   * @return this builder instance
   */
  public ThreadPoolBuilder cachedPool() {
    // With core size 0 and a SynchronousQueue, every task without an idle thread spawns a new one,
    // and idle threads expire after 60 seconds.
    this.corePoolSize = 0;
    this.maxPoolSize = Integer.MAX_VALUE;
    this.keepAliveTime = DEFAULT_KEEP_ALIVE_TIME;
    this.timeUnit = TimeUnit.SECONDS;
    this.workQueue = new SynchronousQueue<>();
    return this;
  }

  /**
   * Sets the pool size to a single thread.
   * 
   * <p>Single-thread executors are useful for tasks that must be processed sequentially.</p>
   * 
   * @return this builder instance
   */
  public ThreadPoolBuilder singleThread() {
    // A single thread with an unbounded queue runs tasks one at a time in submission order.
    this.corePoolSize = 1;
    this.maxPoolSize = 1;
    this.workQueue = new LinkedBlockingQueue<>();
    return this;
  }

  // ========== Thread Lifecycle Parameters ==========

  /**
   * Sets the keep alive time for idle threads.
   * 
   * @param keepAliveTime the time value for keep alive
   * @param timeUnit the time unit
   * @return this builder instance
   * @throws IllegalArgumentException if keepAliveTime is negative
   */
  public ThreadPoolBuilder keepAliveTime(long keepAliveTime, TimeUnit timeUnit) {
    // A null timeUnit is not checked here and only fails in the ThreadPoolExecutor constructor.
    if (keepAliveTime < 0) {
      throw new IllegalArgumentException(
          "Keep alive time must be >= 0, but was " + keepAliveTime);
    }
    this.keepAliveTime = keepAliveTime;
    this.timeUnit = timeUnit;
    return this;
  }

  // ========== Work Queue Parameters ==========

  /**
   * Sets the work queue for holding tasks before execution.
   * 
   * <p>Common queue implementations:</p>
   * <ul>
   *   <li><strong>LinkedBlockingQueue</strong> (unbounded): Default for fixed thread pools</li>
   *   <li><strong>ArrayBlockingQueue</strong> (bounded): For limited queue capacity</li>
   *   <li><strong>SynchronousQueue</strong>: For cached thread pools (direct handoff)</li>
   *   <li><strong>PriorityBlockingQueue</strong>: For prioritized task execution</li>
   * </ul>
   * 
   * @param workQueue the queue to use for holding tasks
   * @return this builder instance
   */
  public ThreadPoolBuilder workQueue(BlockingQueue<Runnable> workQueue) {
    // The queue is stored as given. A queue passed to more than one builder would be shared
    // between their pools.
    this.workQueue = workQueue;
    return this;
  }

  /**
   * Sets the work queue to a bounded queue with specified capacity.
   * 
   * <p>Uses LinkedBlockingQueue with the given capacity limit.</p>
   * 
   * @param capacity the maximum number of elements in the queue
   * @return this builder instance
   * @throws IllegalArgumentException if capacity is less than or equal to 0
   */
  public ThreadPoolBuilder boundedQueue(int capacity) {
    if (capacity < 1) {
      throw new IllegalArgumentException("Queue capacity must be >= 1, but was " + capacity);
    }
    // Once the queue holds capacity tasks, new threads are created up to maxPoolSize, and tasks
    // beyond that go to the rejection policy.
    this.workQueue = new LinkedBlockingQueue<>(capacity);
    return this;
  }

  /**
   * Sets the work queue to an unbounded queue.
   * 
   * <p>Uses LinkedBlockingQueue with Integer.MAX_VALUE capacity.</p>
   * 
   * @return this builder instance
   */
  public ThreadPoolBuilder unboundedQueue() {
    this.workQueue = new LinkedBlockingQueue<>();
    return this;
  }

  /**
   * Sets the work queue to SynchronousQueue for direct handoff.
   * 
   * <p>SynchronousQueue is typically used with cached thread pools where
   * tasks are handed directly to threads without queuing.</p>
   * 
   * @return this builder instance
   */
  public ThreadPoolBuilder synchronousQueue() {
    // Pairing this with a small maxPoolSize causes rejections as soon as all threads are busy,
    // because this queue holds no tasks.
    this.workQueue = new SynchronousQueue<>();
    return this;
  }

  // ========== Thread Factory and Rejection Policy ==========

  /**
   * Sets the thread factory for creating new threads.
   * 
   * <p>Common factories include:</p>
   * <ul>
   *   <li>{@link Executors#defaultThreadFactory()} - default thread factory</li>
   *   <li>Custom factories for naming, daemon threads, exception handling</li>
   * </ul>
   * 
   * @param threadFactory the factory to use for creating threads
   * @return this builder instance
   */
  public ThreadPoolBuilder threadFactory(ThreadFactory threadFactory) {
    this.threadFactory = threadFactory;
    return this;
  }

  /**
   * Sets the rejection policy handler for saturated thread pools.
   * 
   * <p>Common policies include:</p>
   * <ul>
   *   <li>{@link ThreadPoolExecutor.AbortPolicy} - throws RejectedExecutionException (default)</li>
   *   <li>{@link ThreadPoolExecutor.CallerRunsPolicy} - runs task in caller's thread</li>
   *   <li>{@link ThreadPoolExecutor.DiscardPolicy} - silently discards task</li>
   *   <li>{@link ThreadPoolExecutor.DiscardOldestPolicy} - discards oldest unhandled task</li>
   * </ul>
   * 
   * @param rejectionPolicy the handler for rejected tasks
   * @return this builder instance
   */
  public ThreadPoolBuilder rejectionPolicy(RejectedExecutionHandler rejectionPolicy) {
    this.rejectionPolicy = rejectionPolicy;
    return this;
  }

  /**
   * Sets the rejection policy to AbortPolicy (default).
   * 
   * <p>This policy causes the {@link java.util.concurrent.RejectedExecutionException} to be thrown
   * when the thread pool is at capacity.</p>
   * 
   * @return this builder instance
   */
  public ThreadPoolBuilder abortPolicy() {
    // A new AbortPolicy instance is created, though its behaviour matches the shared default.
    this.rejectionPolicy = new ThreadPoolExecutor.AbortPolicy();
    return this;
  }

  /**
   * Sets the rejection policy to CallerRunsPolicy.
   * 
   * <p>This policy executes the rejected task directly in the calling thread,
   * rather than submitting it to the thread pool.</p>
   * 
   * @return this builder instance
   */
  public ThreadPoolBuilder callerRunsPolicy() {
    this.rejectionPolicy = new ThreadPoolExecutor.CallerRunsPolicy();
    return this;
  }

  /**
   * Sets the rejection policy to DiscardPolicy.
   * 
   * <p>This policy silently discards the rejected task.</p>
   * 
   * @return this builder instance
   */
  public ThreadPoolBuilder discardPolicy() {
    this.rejectionPolicy = new ThreadPoolExecutor.DiscardPolicy();
    return this;
  }

  /**
   * Sets the rejection policy to DiscardOldestPolicy.
   * 
   * <p>This policy discards the oldest unhandled request and then retries the execution.</p>
   * 
   * @return this builder instance
   */
  public ThreadPoolBuilder discardOldestPolicy() {
    this.rejectionPolicy = new ThreadPoolExecutor.DiscardOldestPolicy();
    return this;
  }

  // ========== Build Method ==========

  /**
   * Builds and returns a configured {@link ThreadPoolExecutor}.
   * 
   * @return a configured thread pool executor
   * @throws IllegalStateException if maxPoolSize is less than corePoolSize
   */
  public ThreadPoolExecutor build() {
    // Validate configuration before building
    if (maxPoolSize < corePoolSize) {
      throw new IllegalStateException(
          String.format("Max pool size (%d) must be >= core pool size (%d)", 
              maxPoolSize, corePoolSize));
    }
   
    // The remaining constructor checks surface here as exceptions, such as a keep-alive of 0 with
    // core timeout or null arguments.
    ThreadPoolExecutor executor = new ThreadPoolExecutor(
        corePoolSize,
        maxPoolSize,
        keepAliveTime,
        timeUnit,
        workQueue,
        threadFactory,
        rejectionPolicy);
    // A later build() on this builder gets its own queue of the same kind and capacity.
    workQueue = freshQueue(workQueue);
    return executor;
  }

  private static BlockingQueue<Runnable> freshQueue(BlockingQueue<Runnable> queue) {
    if (queue != null && queue.getClass() == SynchronousQueue.class) {
      return new SynchronousQueue<>();
    }
    if (queue != null && queue.getClass() == LinkedBlockingQueue.class) {
      return new LinkedBlockingQueue<>(queue.remainingCapacity() + queue.size());
    }
    return queue;
  }
}
