/*
 * Wraps a string supplier so that each get re-reads the value, resolves it through Dynamic, and
 * parses it as an Integer.
 */
package io.gitee.gzcltech.mvp.config.dynamic;

import java.util.function.Supplier;

public class IntDynamic implements Supplier<Integer> {
    private final Dynamic original;

    private IntDynamic(Supplier<String> original) {
        this.original = Dynamic.create(original);
    }

    @Override
    public Integer get() {
        // Text outside the int range, such as "3000000000", throws NumberFormatException.
        return Integer.valueOf(original.get());
    }

    public static IntDynamic create(Supplier<String> ori) {
        return new IntDynamic(ori);
    }
}
