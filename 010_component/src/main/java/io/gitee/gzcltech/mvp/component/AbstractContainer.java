/*
 * Bridges a Container into the component lifecycle by wrapping it in a ContainerComponent named
 * "container-" plus the given name. startUp attaches this container and starts the component,
 * whose doRun then calls this container's run; shutdown and close both stop the component.
 */
package io.gitee.gzcltech.mvp.component;

import java.time.Duration;
import java.util.logging.Logger;

public abstract class AbstractContainer implements Container {

    protected final Logger log = Logger.getLogger(getClass().getName());
    private final ContainerComponent component;
    protected final String name;

    public AbstractContainer(String name) {
        String name0 = "container-" + name;
        this.component = new ContainerComponent(name0);
        this.name = name0;
    }

    @Override
    public void startUp() {
        component.setContainer(this);
        component.reentrantStart();
    }

    @Override
    public void shutdown() {
        component.reentrantStop();
    }

    protected Duration sleepTimeout() {
        // This is the default pause between iterations; subclasses change it to set their pacing.
        return Duration.ofMillis(500);
    }

    @Override
    public void close() {
        component.reentrantStop();
    }

    protected boolean isRunning() {
        return component.isRunning();
    }


    protected String state() {
        return component.getState().name();
    }


}
