/*
 * Wraps a string supplier so that each get re-reads the value, resolves it through Dynamic, and
 * parses it as a Short.
 */
package io.gitee.gzcltech.mvp.config.dynamic;

import java.util.function.Supplier;

public class ShortDynamic implements Supplier<Short> {
    private final Dynamic original;

    private ShortDynamic(Supplier<String> original) {
        this.original = Dynamic.create(original);
    }

    @Override
    public Short get() {
        // Values outside -32768 to 32767, such as "40000", throw NumberFormatException.
        return Short.valueOf(original.get());
    }

    public static ShortDynamic create(Supplier<String> ori) {
        return new ShortDynamic(ori);
    }
}
