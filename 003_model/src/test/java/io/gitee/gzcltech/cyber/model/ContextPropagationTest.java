/*
 * Checks that values put into the context reach tasks wrapped with wrap, whether they run on a
 * pooled thread or on a virtual thread, and that what a task writes does not flow back to the
 * caller. The second test takes the non-inheritable context, reads it after clear, and checks that
 * a wrapped task run inline on the caller's thread leaves the caller's values as they were. Each
 * test clears the context in finally, because it is bound to the test thread and would otherwise
 * reach later tests.
 */
package io.gitee.gzcltech.cyber.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.gitee.gzcltech.cyber.model.concurrent.ExitingExecutorService;
import io.gitee.gzcltech.cyber.model.concurrent.ThreadFactoryBuilder;
import io.gitee.gzcltech.cyber.model.concurrent.ThreadPoolBuilder;
import io.gitee.gzcltech.cyber.model.concurrent.VirtualThreadBuilder;
import io.gitee.gzcltech.cyber.model.context.ContextFactory;
import io.gitee.gzcltech.cyber.model.context.FastThreadLocalContext;
import io.gitee.gzcltech.cyber.model.context.IContext;
import io.gitee.gzcltech.cyber.model.context.TransmittableThreadLocalContext;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.jupiter.api.Test;

/**
 * Netty and TTL are on the test class path, so ContextFactory picks FastThreadLocalContext and
 * TransmittableThreadLocalContext.
 */
class ContextPropagationTest {

    @Test
    void contextReachesPooledAndVirtualThreadsWithoutLeakingBack() throws Exception {
        IContext context = ContextFactory.getContext();
        assertInstanceOf(TransmittableThreadLocalContext.class, context);
        context.put("tenant", "t1");
        // One daemon worker named with the ctx-test- prefix, so a hung task cannot keep the test
        // JVM alive.
        ThreadPoolExecutor pool = ThreadPoolBuilder.builder().fixedPool(1)
                .threadFactory(ThreadFactoryBuilder.builder().namePrefix("ctx-test-").daemon(true).build())
                .build();
        ExecutorService virtual = VirtualThreadBuilder.builder().namePrefix("ctx-vt-").buildExecutor();
        try {
            // The test expects wrap to return this pool itself rather than a new wrapper, so the
            // shutdownNow below acts on the same object.
            assertSame(pool, ExitingExecutorService.wrap(pool));
            // The worker thread never had tenant put on it; it reads t1 only because wrap carries
            // the caller's values into the task.
            assertEquals("t1", pool.submit(context.wrap(() -> {
                context.put("written-by-task", "x");
                return context.<String>get("tenant");
            })).get());
            // the task worked on its own copy
            assertNull(context.get("written-by-task"));
            // The same check on a virtual thread, where the value again arrives only through wrap.
            assertEquals("t1", virtual.submit(context.wrap(() -> context.<String>get("tenant"))).get());
        } finally {
            context.clear();
            pool.shutdownNow();
            virtual.shutdownNow();
        }
    }

    @Test
    void nonInheritableContextWrapsAfterClearAndRead() throws Exception {
        // A second context kind, taken from the factory separately from the inheritable one above.
        IContext context = ContextFactory.getNonInheritableContext();
        assertInstanceOf(FastThreadLocalContext.class, context);
        // Start from a cleared thread so the read below exercises the null-map case the comment
        // describes.
        context.clear();
        assertNull(context.get("missing"));
        // a get() on a cleared thread stores a null map in Netty's FastThreadLocal
        Runnable wrapped = context.wrap(() -> assertNull(context.get("missing")));
        ExecutorService virtual = VirtualThreadBuilder.newUnconfiguredExecutor();
        try {
            // get rethrows a failed assertion inside the task as an ExecutionException, so a
            // non-null read there fails this test.
            virtual.submit(wrapped).get();
            context.put("user", "u1");
            assertTrue(virtual.submit(context.wrap(() -> "u1".equals(context.get("user")))).get());
            // run inline, as a caller-runs pool does: the caller's own context comes back afterwards
            context.wrap(() -> { context.put("user", "inline"); }).run();
            // The inline put of "inline" must be undone once the wrapped runnable returns, leaving
            // u1.
            assertEquals("u1", context.get("user"));
        } finally {
            context.clear();
            virtual.shutdownNow();
        }
    }
}
