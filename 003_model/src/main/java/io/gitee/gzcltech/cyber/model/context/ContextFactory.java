/*
 * Picks and hands out the two shared context implementations. The non-inheritable one is backed by
 * Netty's FastThreadLocal when Classes reports it present, otherwise by ThreadLocal. The
 * inheritable one is backed by TransmittableThreadLocal when available, otherwise by
 * InheritableThreadLocal. Each is obtained through a supplier wrapped by Singletons.memoize.
 * Before returning a context, both getters put and remove a private key so the calling thread
 * counts as initialized.
 */
package io.gitee.gzcltech.cyber.model.context;

import io.gitee.gzcltech.cyber.model.common.Classes;
import io.gitee.gzcltech.cyber.model.common.Singletons;

import java.util.function.Supplier;

/**
 * 上下文工厂类，用于创建和管理{@link IContext}的实例。
 *
 */
public final class ContextFactory {
    private ContextFactory() {
    }

    /**
     * A private identity key that no caller can hold, so the dummy put and remove never clash with
     * real entries.
     */
    private static final Object ENSURE_INITIALIZED_KEY = new Object();
    private static final Supplier<IContext> GLOBAL_CONTEXT = Singletons.memoize(ContextFactory::create);
    private static final Supplier<IContext> GLOBAL_INHERITABLE_CONTEXT = Singletons.memoize(ContextFactory::createInheritable);

    /**
     * 根据类路径中可用的类创建默认的{@link IContext}实例。
     *
     * @return {@link IContext}实例。
     */
    private static IContext create() {
        if (Classes.fastThreadLocalPresent()) {
            // Throwable is caught so that linkage errors, as well as the constructor's
            // RuntimeException, also lead to the ThreadLocal fallback.
            try {
                return new FastThreadLocalContext();
            } catch (Throwable t) {
                return new ThreadLocalContext();
            }
        }
        return new ThreadLocalContext();
    }

    /**
     * 根据类路径中可用的类创建可继承的默认{@link IContext}实例。
     *
     * @return {@link IContext}实例。
     */
    private static IContext createInheritable() {
        if (Classes.ttlPresent()) {
            try {
                return new TransmittableThreadLocalContext();
            } catch (Throwable t) {
                return new InheritableThreadLocalContext();
            }
        }
        return new InheritableThreadLocalContext();
    }

    /**
     * 返回非可继承的{@link IContext}实例。
     *
     * @return 非可继承的{@link IContext}实例。
     */
    public static IContext getNonInheritableContext() {
        final IContext context = GLOBAL_CONTEXT.get();
        if (!context.isCurrentThreadInitialized()) {
            // 将哑元数据放入上下文中，以确保当前线程在上下文中被初始化。
            context.put(ENSURE_INITIALIZED_KEY, Boolean.TRUE);
            // The remove drops only the dummy entry; the map or flag set by put stays, so
            // isCurrentThreadInitialized now answers true.
            context.remove(ENSURE_INITIALIZED_KEY);
        }
        return context;
    }

    /**
     * 返回可继承的{@link IContext}实例。
     *
     * @return 可继承的{@link IContext}实例。
     */
    public static IContext getContext() {
        final IContext context = GLOBAL_INHERITABLE_CONTEXT.get();
        if (!context.isCurrentThreadInitialized()) {
            // 将虚拟数据放入上下文中，以确保当前线程在上下文中被初始化。
            context.put(ENSURE_INITIALIZED_KEY, Boolean.TRUE);
            // As above, the map or flag created by put outlives this remove.
            context.remove(ENSURE_INITIALIZED_KEY);
        }
        return context;
    }
}
