/*
 * Exercises components and containers through a recording component: lifecycle states and call
 * order, the loop-ending rules of the three container kinds, and stopping by the shutdown hook.
 * The hook test launches this class's main in a child JVM and checks the order of the lines it
 * prints. Containers run their loops on other threads, so their results are polled with waitFor.
 */
package io.gitee.gzcltech.mvp.component;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ComponentsTest {

    /**
     * Component recording its lifecycle calls; started and stopped by the shutdown-hook program too.
     */
    static class Recorder extends AbstractComponent {
        final String name;
        final int priority;
        final boolean failOnStart;
        /**
         * A copy-on-write list lets lifecycle calls append from threads other than the one reading
         * it.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        Recorder(String name, int priority, boolean failOnStart) {
            this.name = name;
            this.priority = priority;
            this.failOnStart = failOnStart;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getShutdownPriority() {
            return priority;
        }

        @Override
        public void start() {
            calls.add("start");
            // The call is recorded before throwing, so the failing test can show that start ran
            // but doRun did not.
            if (failOnStart) {
                throw new IllegalStateException("boom");
            }
        }

        @Override
        public void doRun() {
            calls.add("doRun");
        }

        @Override
        public void stop() {
            calls.add("stop");
            // The parent JVM reads these stop:name lines from stdout to check the shutdown order.
            System.out.println("stop:" + name);
        }
    }

    /**
     * Run in a child JVM: starts three components, closes one, and leaves the others to the shutdown hook.
     */
    public static void main(String[] args) {
        // The low and high components stay open until the JVM exits; the expected output has high
        // stopped before low.
        new Recorder("low", ShutdownPriority.LIB_LOWEST.getValue(), false).reentrantStart();
        new Recorder("high", ShutdownPriority.HIGH.getValue(), false).reentrantStart();
        Recorder closed = new Recorder("closed", ShutdownPriority.NORMAL.getValue(), false);
        closed.reentrantStart();
        // Closed explicitly, so its stop line comes before main-end and the hook does not stop it
        // a second time.
        closed.close();
        System.out.println("main-end");
    }

    @Test
    void componentStartsAndClosesWithStates() {
        Recorder component = new Recorder("rec", ShutdownPriority.NORMAL.getValue(), false);
        assertEquals(StateEnum.NEW, component.getState());
        component.reentrantStart();
        // A second start on a running component does nothing: the calls list below records start
        // and doRun only once.
        component.reentrantStart();
        assertEquals(StateEnum.RUNNING, component.getState());
        assertTrue(ActiveComponents.getAll().contains(component));
        component.close();
        assertEquals(StateEnum.TERMINATED, component.getState());
        assertFalse(ActiveComponents.getAll().contains(component));
        assertEquals(List.of("start", "doRun", "stop"), component.calls);

        Recorder failing = new Recorder("failing", ShutdownPriority.NORMAL.getValue(), true);
        // A throwing start surfaces as IllegalMonitorStateException and leaves the state
        // START_ERROR, yet close still reaches TERMINATED.
        assertThrows(IllegalMonitorStateException.class, failing::reentrantStart);
        assertEquals(StateEnum.START_ERROR, failing.getState());
        assertFalse(failing.calls.contains("doRun"));
        failing.close();
        assertEquals(StateEnum.TERMINATED, failing.getState());
    }

    @Test
    void containersRunTheirLoopsUntilDone() throws Exception {
        AtomicInteger computed = new AtomicInteger();
        // Runs 1, 3 and 4 return true, run 2 is skipped by IgnoredException, and run 5 returns
        // false, so the loop stops after 5 calls.
        ComputationContainer computation = new ComputationContainer("computation") {
            @Override
            public boolean doRun() {
                int n = computed.incrementAndGet();
                if (n == 2) {
                    throw new IgnoredException("skip this one");
                }
                return n < 5;
            }

            @Override
            protected Duration sleepTimeout() {
                return Duration.ofMillis(5);
            }
        };
        AtomicInteger delayed = new AtomicInteger();
        DelayedContainer delay = new DelayedContainer("delayed") {
            @Override
            public boolean doRun() {
                // Returns false on the third call, ending the loop after 3 runs.
                return delayed.incrementAndGet() < 3;
            }

            @Override
            protected Duration sleepTimeout() {
                return Duration.ofMillis(5);
            }
        };
        AtomicInteger ticks = new AtomicInteger();
        // Always returns true, so it runs every 10 ms until shutdown.
        ScheduledContainer scheduled = new ScheduledContainer("scheduled", Duration.ofMillis(10)) {
            @Override
            public boolean doRun() {
                ticks.incrementAndGet();
                return true;
            }
        };

        AtomicInteger skipped = new AtomicInteger();
        ScheduledContainer skipping = new ScheduledContainer("skipping", Duration.ofMillis(10)) {
            @Override
            public boolean doRun() {
                // Run 1 continues, run 2 is skipped, run 3 continues and run 4 returns false,
                // giving 4 calls.
                int n = skipped.incrementAndGet();
                if (n == 2) {
                    throw new IgnoredException("skip this one");
                }
                return n < 4;
            }
        };
        ScheduledContainer failing = new ScheduledContainer("failing", Duration.ofMillis(10)) {
            @Override
            public boolean doRun() {
                // Any exception other than IgnoredException ends this container after its first
                // run.
                throw new IllegalStateException("boom");
            }
        };

        scheduled.startUp();
        computation.startUp();
        delay.startUp();
        skipping.startUp();
        failing.startUp();
        // an IgnoredException skips one run; any other exception stops the container
        waitFor(() -> "TERMINATED".equals(skipping.state()));
        assertEquals(4, skipped.get());
        waitFor(() -> "TERMINATED".equals(failing.state()));
        waitFor(() -> "TERMINATED".equals(computation.state()));
        assertEquals(5, computed.get());
        waitFor(() -> "TERMINATED".equals(delay.state()));
        assertEquals(3, delayed.get());

        waitFor(() -> ticks.get() >= 3);
        assertTrue(scheduled.isRunning());
        scheduled.shutdown();
        // The state is checked right after shutdown returns, without polling.
        assertEquals("TERMINATED", scheduled.state());
        int stoppedAt = ticks.get();
        // Waiting five 10 ms periods with no new ticks shows that no run happens after shutdown.
        Thread.sleep(50);
        assertEquals(stoppedAt, ticks.get());
    }

    @Test
    void shutdownHookStopsOpenComponentsByPriority() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Starts this class's main in a new JVM with the current java binary and classpath; stderr
        // is discarded, so only stdout is read.
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), ComponentsTest.class.getName())
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        List<String> lines = new ArrayList<>(new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8)
                .lines().filter(s -> s.startsWith("stop:") || s.equals("main-end")).toList());
        // closed stops during main; after main-end the hook stops high before low.
        assertEquals(List.of("stop:closed", "main-end", "stop:high", "stop:low"), lines);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 5 ms and fails after 10 seconds; nanoTime is used because wall-clock changes
        // do not affect it.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(5);
        }
    }
}
