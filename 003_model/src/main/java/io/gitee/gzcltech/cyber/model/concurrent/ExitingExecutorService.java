package io.gitee.gzcltech.cyber.model.concurrent;

import io.gitee.gzcltech.cyber.model.common.MessageFormatter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import lombok.extern.java.Log;

/**
 * 为 ExecutorService 注册 JVM 关闭钩子，在 JVM 退出时优雅地关闭线程池。
 */
@Log
public final class ExitingExecutorService {

  private ExitingExecutorService() {
    // Utility class
  }

  /**
   * The default five seconds is used both for the graceful wait and for the forced wait.
   */
  private static final long DEFAULT_AWAIT_TERMINATION_TIMEOUT_SECONDS = 5;

  /**
   * Wraps the given ExecutorService with a shutdown hook that will gracefully terminate
   * the pool when the JVM exits.
   * 
   * @param executor the ExecutorService to wrap, must not be null
   * @return the wrapped ExecutorService
   * @throws NullPointerException if executor is null
   */
  public static ExecutorService wrap(final ExecutorService executor) {
    return wrap(executor, DEFAULT_AWAIT_TERMINATION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
  }

  /**
   * Wraps the given ExecutorService with a shutdown hook that will gracefully terminate
   * the pool when the JVM exits.
   * 
   * @param executor the ExecutorService to wrap, must not be null
   * @param terminationTimeout timeout value for awaiting termination
   * @param timeUnit time unit for the timeout
   * @return the wrapped ExecutorService
   * @throws NullPointerException if executor or timeUnit is null
   * @throws IllegalArgumentException if terminationTimeout is negative
   */
  public static ExecutorService wrap(
      final ExecutorService executor, final long terminationTimeout, final TimeUnit timeUnit) {
    // The same timeout serves both phases, so the worst-case hook time is twice the given value.
    return wrap(executor, terminationTimeout, timeUnit, terminationTimeout, timeUnit);
  }

  /**
   * Wraps the given ExecutorService with a shutdown hook that will gracefully terminate
   * the pool when the JVM exits.
   * 
   * @param executor the ExecutorService to wrap, must not be null
   * @param shutdownTimeout timeout value for normal shutdown
   * @param shutdownTimeUnit time unit for shutdown timeout
   * @param terminationTimeout timeout value for forced termination
   * @param terminationTimeUnit time unit for termination timeout
   * @return the wrapped ExecutorService
   * @throws NullPointerException if executor or any TimeUnit is null
   * @throws IllegalArgumentException if any timeout value is negative
   */
  public static ExecutorService wrap(
      final ExecutorService executor, 
      final long shutdownTimeout, 
      final TimeUnit shutdownTimeUnit,
      final long terminationTimeout, 
      final TimeUnit terminationTimeUnit) {
    
    // Validate input parameters
    if (executor == null) {
      throw new NullPointerException("ExecutorService cannot be null");
    }
    if (shutdownTimeUnit == null) {
      throw new NullPointerException("shutdownTimeUnit cannot be null");
    }
    if (terminationTimeUnit == null) {
      throw new NullPointerException("terminationTimeUnit cannot be null");
    }
    if (shutdownTimeout < 0) {
      throw new IllegalArgumentException("shutdownTimeout must be >= 0, but was " + shutdownTimeout);
    }
    if (terminationTimeout < 0) {
      throw new IllegalArgumentException("terminationTimeout must be >= 0, but was " + terminationTimeout);
    }

    // Class name plus identity hash tells executors apart in logs and in hook thread names without
    // relying on toString.
    final String executorName = executor.getClass().getSimpleName() + "@" + 
                               Integer.toHexString(System.identityHashCode(executor));
    
    log.fine(MessageFormatter.format("Registering shutdown hook for executor: {}", executorName));
    
    // Each call registers a new hook. Wrapping the same executor twice gives two hooks that both
    // shut it down.
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      log.info(MessageFormatter.format("Starting graceful shutdown of executor: {}", executorName));
      
      try {
        // First, try graceful shutdown
        executor.shutdown();
        
        // The first phase stops new submissions and lets queued tasks finish within
        // shutdownTimeout. A timeout of 0 goes straight to the forced path unless the executor has
        // already terminated.
        if (!executor.awaitTermination(shutdownTimeout, shutdownTimeUnit)) {
          log.warning(MessageFormatter.format(
              "Executor {} did not terminate gracefully within {} {}, forcing shutdown", 
              executorName, shutdownTimeout, shutdownTimeUnit));
          
          // Force shutdown if graceful shutdown failed
          executor.shutdownNow();
          
          // Wait for forced termination
          if (!executor.awaitTermination(terminationTimeout, terminationTimeUnit)) {
            log.severe(MessageFormatter.format(
                "Executor {} did not terminate even after forced shutdown", executorName));
          } else {
            log.info(MessageFormatter.format("Executor {} terminated after forced shutdown", executorName));
          }
        } else {
          log.info(MessageFormatter.format("Executor {} terminated gracefully", executorName));
        }
        
      } catch (InterruptedException e) {
        // The interrupt flag is restored before logging so later blocking code in this thread
        // still sees it. The executor is then forced down without waiting again.
        Thread.currentThread().interrupt();
        log.warning(MessageFormatter.format(
            "Shutdown hook interrupted for executor {}, forcing immediate shutdown", executorName));
        executor.shutdownNow();
      }
    }, "exiting-executor-shutdown-hook-" + executorName));
    
    log.fine(MessageFormatter.format("Successfully wrapped executor: {} with shutdown hook", executorName));
    // The same instance is returned, not a wrapper. Only the shutdown hook is added.
    return executor;
  }
}
