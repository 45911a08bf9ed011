/*
 * Base string supplier for the typed wrappers: it holds the raw supplier and passes its value
 * through ValueResolver on every get, so a change in the source shows on the next read.
 */
package io.gitee.gzcltech.mvp.config.dynamic;

import io.gitee.gzcltech.mvp.config.ValueResolver;

import java.util.function.Supplier;

public class Dynamic implements Supplier<String> {
    private final Supplier<String> original;

    private Dynamic(Supplier<String> original) {
        this.original = original;
    }

    @Override
    public String get() {
        return ValueResolver.resolve(original.get());
    }

    public Integer getAsInt() {
        // Parses the resolved text, so non-integer text throws NumberFormatException.
        return Integer.valueOf(get());
    }

    public static Dynamic create(Supplier<String> ori) {
        return new Dynamic(ori);
    }
}
