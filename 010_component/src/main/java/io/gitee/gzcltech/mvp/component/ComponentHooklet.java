/*
 * A shutdown-hook entry that stops its component through reentrantStop, using the priority passed
 * at construction and the component itself as its identity.
 */
package io.gitee.gzcltech.mvp.component;

import io.gitee.gzcltech.mvp.commons.hooks.Hooklet;

public class ComponentHooklet extends Hooklet {

    private final Component component;
    private final Integer priority;


    public ComponentHooklet(Component component, Integer priority) {
        this.component = component;
        this.priority = priority;
    }

    public void onShutdown() {
        this.component.reentrantStop();
    }


    public int priority() {
        return this.priority;
    }

    protected Object identity() {
        return this.component;
    }
}
