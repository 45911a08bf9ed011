/*
 * Wraps a string supplier so that each get re-reads the value, resolves it through Dynamic, and
 * parses it as a Double.
 */
package io.gitee.gzcltech.mvp.config.dynamic;

import java.util.function.Supplier;

public class DoubleDynamic implements Supplier<Double> {
    private final Dynamic original;

    private DoubleDynamic(Supplier<String> original) {
        this.original = Dynamic.create(original);
    }

    @Override
    public Double get() {
        // Text that cannot be parsed throws NumberFormatException on every read, not when the
        // wrapper is created.
        return Double.valueOf(original.get());
    }

    public static DoubleDynamic create(Supplier<String> ori) {
        return new DoubleDynamic(ori);
    }
}
