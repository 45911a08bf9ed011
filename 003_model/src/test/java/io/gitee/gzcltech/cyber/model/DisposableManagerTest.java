/*
 * Registers three dispose hooks at different priorities, one of which throws, then calls
 * disposeAll twice. The assertions check run order by priority, that the failure does not stop the
 * hooks after it, that the second call runs nothing again, and that registration is refused once
 * disposed.
 */
package io.gitee.gzcltech.cyber.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.gitee.gzcltech.cyber.model.lifecycle.DisposableManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DisposableManagerTest {

    /**
     * The manager is static state, so it is reset after each test to let others register again.
     */
    @AfterEach
    void reset() {
        DisposableManager.reset();
    }

    @Test
    void disposesByPriorityPastFailuresAndOnlyOnce() {
        List<String> order = new CopyOnWriteArrayList<>();
        DisposableManager.register(() -> order.add("app"), DisposableManager.PRIORITY_APPLICATION);
        DisposableManager.register(() -> {
            order.add("failing");
            throw new IllegalStateException("boom");
        }, DisposableManager.PRIORITY_SERVICE);
        DisposableManager.register(() -> order.add("critical"), DisposableManager.PRIORITY_CRITICAL);

        DisposableManager.disposeAll();
        DisposableManager.disposeAll();

        // Critical runs first and application last; each name appears once although disposeAll ran
        // twice.
        assertEquals(List.of("critical", "failing", "app"), order);
        assertTrue(DisposableManager.isDisposed());
        assertTrue(DisposableManager.isEmpty());
        // After disposal a new register throws IllegalStateException instead of being queued.
        assertThrows(IllegalStateException.class, () -> DisposableManager.register(() -> { }));
    }
}
