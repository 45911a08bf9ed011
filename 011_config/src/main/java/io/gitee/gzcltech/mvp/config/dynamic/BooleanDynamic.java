/*
 * Wraps a string supplier so that each get re-reads the value, resolves it through Dynamic, and
 * parses it as a Boolean.
 */
package io.gitee.gzcltech.mvp.config.dynamic;

import java.util.function.Supplier;

public class BooleanDynamic implements Supplier<Boolean> {
    private final Dynamic original;

    private BooleanDynamic(Supplier<String> original) {
        this.original = Dynamic.create(original);
    }

    @Override
    public Boolean get() {
        // Only "true", in any letter case, gives true; any other text, including null, gives false
        // rather than throwing.
        return Boolean.valueOf(original.get());
    }

    public static BooleanDynamic create(Supplier<String> ori) {
        return new BooleanDynamic(ori);
    }
}
