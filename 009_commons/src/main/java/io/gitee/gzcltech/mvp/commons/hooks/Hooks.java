/*
 * Keeps one registry of Hooklet instances keyed by their identity, and installs a single JVM
 * shutdown hook the first time one is added. At shutdown the hook copies the registry under the
 * lock, empties it, sorts the copy by priority and runs each hooklet, logging any failure and
 * continuing with the next. Hooklets passed in after shutdown has started are not registered.
 */
package io.gitee.gzcltech.mvp.commons.hooks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 注册一个JVM关闭钩子, 关闭时按优先级执行所有{@link Hooklet}
 */
public class Hooks {

    private static final Logger log = Logger.getLogger(Hooks.class.getName());
    private static final Hooks INSTANCE = new Hooks();

    private final Map<Object, Hooklet> hooklets = new LinkedHashMap<>();
    private boolean registered;
    private boolean shuttingDown;

    private Hooks() {
    }

    public static Hooks getInstance() {
        return INSTANCE;
    }

    /**
     * 注册钩子, 已有相同标识的钩子时返回已有的
     */
    public synchronized Hooklet addAndGet(Hooklet hooklet) {
        if (shuttingDown) {
            return hooklet;
        }
        if (!registered) {
            Runtime.getRuntime().addShutdownHook(new Thread(this::runAll, "hooks-shutdown"));
            registered = true;
        }
        // The first hooklet with a given identity wins; later ones with the same identity get the
        // existing instance back.
        return hooklets.computeIfAbsent(hooklet.identity(), k -> hooklet);
    }

    /**
     * 移除钩子(仅当注册的就是它)
     */
    public synchronized boolean remove(Hooklet hooklet) {
        // The two-argument remove drops the entry only when it still maps to this instance, not to
        // another one with the same identity.
        return hooklets.remove(hooklet.identity(), hooklet);
    }

    private void runAll() {
        List<Hooklet> list;
        synchronized (this) {
            shuttingDown = true;
            list = new ArrayList<>(hooklets.values());
            hooklets.clear();
        }
        // List.sort is stable, so equal priorities keep registration order; the hooklets run
        // outside the lock, so one can call remove without blocking.
        list.sort(Comparator.comparingInt(Hooklet::priority));
        for (Hooklet hooklet : list) {
            try {
                hooklet.onShutdown();
            } catch (Throwable e) {
                log.log(Level.WARNING, "hooklet error " + hooklet.identity(), e);
            }
        }
    }
}
