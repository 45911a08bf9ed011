/*
 * Forwards component hooks to a Container: beforeRunning, beforeStopping, shutdown priority and
 * doRun all delegate to it. setContainer must therefore be called before starting.
 */
package io.gitee.gzcltech.mvp.component;

public class ContainerComponent extends AbstractComponent {

    protected final String name;

    private Container container;

    public ContainerComponent(String name) {
        this.name = name;
    }

    @Override
    public boolean beforeRunning() {
        return container.beforeRunning();
    }

    @Override
    public void beforeStopping() {
        container.beforeStopping();
    }

    @Override
    public int getShutdownPriority() {
        return container.priority();
    }

    @Override
    public void doRun() {
        container.run();
    }

    @Override
    public String getName() {
        return this.name;
    }

    public void setContainer(Container container) {
        this.container = container;
    }


}
