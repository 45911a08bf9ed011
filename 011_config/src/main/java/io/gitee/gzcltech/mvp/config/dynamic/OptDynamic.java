/*
 * Optional base supplier for the Opt wrappers: on each get it reads the raw Optional and resolves
 * a present value through ValueResolver, leaving an empty one untouched.
 */
package io.gitee.gzcltech.mvp.config.dynamic;

import io.gitee.gzcltech.mvp.config.ValueResolver;

import java.util.Optional;
import java.util.function.Supplier;

public class OptDynamic implements Supplier<Optional<String>> {
    private final Supplier<Optional<String>> original;

    private OptDynamic(Supplier<Optional<String>> original) {
        this.original = original;
    }

    @Override
    public Optional<String> get() {
        // Empty input skips resolution entirely, so ValueResolver never receives a missing value.
        return original.get().map(ValueResolver::resolve);
    }

    public Optional<Integer> getAsInt() {
        // Present non-integer text throws NumberFormatException; empty input stays empty.
        return get().map(Integer::valueOf);
    }

    public static OptDynamic create(Supplier<Optional<String>> ori) {
        return new OptDynamic(ori);
    }
}
