/*
 * A DelayedContainer whose first delay and period are fixed at construction; the two-argument form
 * starts with no delay. For example, delay 1 s and period 5 s run at 1 s, 6 s, 11 s and so on.
 */
package io.gitee.gzcltech.mvp.component;

import java.time.Duration;

public abstract class ScheduledContainer extends DelayedContainer {

    private final Duration period;
    private final Duration delay;

    public ScheduledContainer(String name, Duration period) {
        this(name, Duration.ZERO, period);
    }

    public ScheduledContainer(String name, Duration delay, Duration period) {
        super(name);
        this.delay = delay;
        this.period = period;

    }

    @Override
    protected Duration sleepTimeout() {
        return period;
    }

    @Override
    protected Duration initDelay() {
        return delay;
    }
}
