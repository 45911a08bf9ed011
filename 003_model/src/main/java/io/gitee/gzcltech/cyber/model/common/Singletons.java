package io.gitee.gzcltech.cyber.model.common;

import java.util.Objects;
import java.util.function.Supplier;

/**
 * Lazily computed, shared values.
 */
public final class Singletons {

    private Singletons() {
    }

    /**
     * Returns a supplier that calls the delegate once, on first use, and then returns that value
     * to every caller; thread-safe.
     */
    public static <T> Supplier<T> memoize(Supplier<T> delegate) {
        Objects.requireNonNull(delegate, "delegate is null");
        return new Supplier<>() {
            private volatile boolean initialized;
            private T value;

            @Override
            public T get() {
                if (!initialized) {
                    synchronized (this) {
                        if (!initialized) {
                            value = delegate.get();
                            initialized = true;
                        }
                    }
                }
                return value;
            }
        };
    }
}
