/*
 * Checks once, at class initialization, whether Netty's FastThreadLocal and
 * TransmittableThreadLocal can be loaded, caching each answer in a constant.
 */
package io.gitee.gzcltech.cyber.model.common;

/**
 * Tells which optional libraries are on the class path.
 */
public final class Classes {

    private static final boolean FAST_THREAD_LOCAL_PRESENT = isPresent("io.netty.util.concurrent.FastThreadLocal");
    private static final boolean TTL_PRESENT = isPresent("com.alibaba.ttl.TransmittableThreadLocal");

    private Classes() {
    }

    public static boolean fastThreadLocalPresent() {
        return FAST_THREAD_LOCAL_PRESENT;
    }

    public static boolean ttlPresent() {
        return TTL_PRESENT;
    }

    private static boolean isPresent(String className) {
        try {
            // Passing false skips static initializers; any Throwable, such as a missing class,
            // means absent.
            Class.forName(className, false, Classes.class.getClassLoader());
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
