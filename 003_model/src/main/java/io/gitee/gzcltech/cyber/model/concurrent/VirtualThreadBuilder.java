package io.gitee.gzcltech.cyber.model.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Builder for creating virtual threads and virtual thread pools.
 * 
 * <p>Virtual threads provide lightweight concurrency with
 * minimal overhead. This builder simplifies creation of virtual threads
 * with various configurations.</p>
 * 
 * <p>Example usage:</p>
 * <pre>{@code
 * VirtualThreadBuilder.builder()
 *     .namePrefix("request-")
 *     .uncaughtExceptionHandler((thread, throwable) -> 
 *         log.error("Error in virtual thread: {}", thread.getName(), throwable))
 *     .buildFactory();
 * 
 * // Build virtual thread executor
 * ExecutorService executor = VirtualThreadBuilder.builder()
 *     .namePrefix("worker-")
 *     .buildExecutor();
 * }</pre>
 */

public final class VirtualThreadBuilder {
  
  private String namePrefix;
  private String namePattern;
  /**
   * This defaults to 0 and is used only with namePattern.
   */
  private long startNumber;
  /**
   * The value is boxed so that, when unset, the platform default is left untouched.
   */
  private Boolean inheritInheritableThreadLocals;
  private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

  private VirtualThreadBuilder() {}

  public static VirtualThreadBuilder builder() {
    return new VirtualThreadBuilder();
  }

  /**
   * Sets the name prefix for virtual threads.
   * 
   * <p>Thread names will be {namePrefix}0, {namePrefix}1, etc.</p>
   * 
   * @param namePrefix the prefix for thread names
   * @return this builder instance
   */
  public VirtualThreadBuilder namePrefix(String namePrefix) {
    this.namePrefix = namePrefix;
    return this;
  }

  /**
   * Sets a custom name pattern for virtual threads.
   * 
   * <p>The pattern is used as the name prefix, followed by a counter
   * starting at {@code startNumber}. Ignored if a name prefix is set.</p>
   * 
   * @param pattern the name prefix (e.g., "vthread-")
   * @param startNumber the starting number for thread numbering
   * @return this builder instance
   */
  public VirtualThreadBuilder namePattern(String pattern, long startNumber) {
    this.namePattern = pattern;
    this.startNumber = startNumber;
    return this;
  }

  /**
   * Sets whether virtual threads should inherit inheritable thread-local variables.
   * 
   * @param inherit {@code true} to inherit, {@code false} otherwise
   * @return this builder instance
   */
  public VirtualThreadBuilder inheritInheritableThreadLocals(boolean inherit) {
    this.inheritInheritableThreadLocals = inherit;
    return this;
  }

  /**
   * Sets the uncaught exception handler for virtual threads.
   * 
   * @param handler the exception handler
   * @return this builder instance
   */
  public VirtualThreadBuilder uncaughtExceptionHandler(
      Thread.UncaughtExceptionHandler handler) {
    this.uncaughtExceptionHandler = handler;
    return this;
  }

  /**
   * Builds a {@link ThreadFactory} that creates virtual threads.
   * 
   * @return a thread factory for virtual threads
   */
  public ThreadFactory buildFactory() {
    Thread.Builder.OfVirtual builder = Thread.ofVirtual();
    
    // Configure thread naming
    if (namePrefix != null) {
      // Numbering starts at 0 and the prefix is used as is, so "request-" gives "request-0". The
      // prefix takes priority over namePattern.
      builder.name(namePrefix, 0L);
    } else if (namePattern != null) {
      builder.name(namePattern, startNumber);
    }
    
    // Configure inheritable thread locals
    if (inheritInheritableThreadLocals != null) {
      // Configured only when explicitly set, so an unset value keeps the builder's default
      // inheritance.
      builder.inheritInheritableThreadLocals(inheritInheritableThreadLocals);
    }
    
    // Configure exception handler
    if (uncaughtExceptionHandler != null) {
      builder.uncaughtExceptionHandler(uncaughtExceptionHandler);
    }
    
    // The factory is thread-safe and keeps its own counter, so each call to buildFactory restarts
    // numbering.
    return builder.factory();
  }

  /**
   * Builds an {@link ExecutorService} that uses virtual threads.
   * 
   * <p>This creates a new virtual thread for each task.</p>
   * 
   * @return an executor service backed by virtual threads
   */
  public ExecutorService buildExecutor() {
    // Without any option set, the plain per-task executor is used instead of building a factory.
    if (namePrefix == null && namePattern == null && 
        inheritInheritableThreadLocals == null && uncaughtExceptionHandler == null) {
      // Use default virtual thread executor if no customization needed
      return Executors.newVirtualThreadPerTaskExecutor();
    } else {
      // Use custom thread factory
      return Executors.newThreadPerTaskExecutor(buildFactory());
    }
  }

  /**
   * Builds an {@link ExecutorService} with a fixed pool of virtual threads.
   * 
   * @param poolSize the number of virtual threads in the pool
   * @return an executor service backed by a fixed pool of virtual threads
   * @throws IllegalArgumentException if poolSize is less than 1
   */
  public ExecutorService buildFixedPool(int poolSize) {
    if (poolSize < 1) {
      throw new IllegalArgumentException("Pool size must be >= 1, but was " + poolSize);
    }
    
    // The pool caps concurrency at poolSize virtual threads and queues the rest, rather than
    // making one thread per task.
    return Executors.newFixedThreadPool(poolSize, buildFactory());
  }

  /**
   * Creates a simple virtual thread executor without custom configuration.
   * 
   * <p>This is a convenience method for quick virtual thread executor creation.</p>
   * 
   * @return a virtual thread executor
   */
  public static ExecutorService newUnconfiguredExecutor() {
    return Executors.newVirtualThreadPerTaskExecutor();
  }

  /**
   * Creates a virtual thread factory with a simple name prefix.
   * 
   * @param namePrefix the prefix for thread names
   * @return a thread factory for virtual threads
   */
  public static ThreadFactory newNamedFactory(String namePrefix) {
    // A null prefix falls through to unnamed threads, because the builder treats null as unset.
    return builder().namePrefix(namePrefix).buildFactory();
  }
}
