/*
 * Chains Optional fallbacks: or returns this wrapper while a value is present, and otherwise wraps
 * the supplier's result; asOptional ends the chain.
 */
package io.gitee.gzcltech.mvp.commons;

import java.util.Optional;
import java.util.function.Supplier;

/**
 * 可链式回退的Optional
 */
public class MoreOptional<T> {

    private final Optional<T> optional;

    private MoreOptional(Optional<T> optional) {
        // Null input, whether passed to from or returned by a supplier, is stored as empty, so a
        // chain never holds null.
        this.optional = optional == null ? Optional.empty() : optional;
    }

    public static <T> MoreOptional<T> from(Optional<T> optional) {
        return new MoreOptional<>(optional);
    }

    /**
     * 当前为空时, 使用supplier的值
     */
    public MoreOptional<T> or(Supplier<Optional<T>> supplier) {
        if (optional.isPresent()) {
            return this;
        }
        return new MoreOptional<>(supplier.get());
    }

    public Optional<T> asOptional() {
        return optional;
    }
}
