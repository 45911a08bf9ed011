/*
 * Wraps a string supplier so that each get re-reads the value, resolves it through Dynamic, and
 * parses it as a Long.
 */
package io.gitee.gzcltech.mvp.config.dynamic;

import java.util.function.Supplier;

public class LongDynamic implements Supplier<Long> {
    private final Dynamic original;

    private LongDynamic(Supplier<String> original) {
        this.original = Dynamic.create(original);
    }

    @Override
    public Long get() {
        // Text that cannot be parsed, or that falls outside the long range, throws
        // NumberFormatException at read time.
        return Long.valueOf(original.get());
    }

    public static LongDynamic create(Supplier<String> ori) {
        return new LongDynamic(ori);
    }
}
