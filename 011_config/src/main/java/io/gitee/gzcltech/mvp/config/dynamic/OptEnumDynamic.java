/*
 * Optional counterpart of EnumDynamic: a present resolved string is upper-cased, its hyphens
 * become underscores, and the result is passed to the caller's factory on each get.
 */
package io.gitee.gzcltech.mvp.config.dynamic;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public class OptEnumDynamic<T> implements Supplier<Optional<T>> {
    private final OptDynamic original;
    private final Function<String, T> ofs;

    private OptEnumDynamic(Supplier<Optional<String>> original, Function<String, T> valueOf) {
        this.original = OptDynamic.create(original);
        this.ofs = valueOf;
    }

    @Override
    public Optional<T> get() {
        // For example, "fast-mode" becomes "FAST_MODE" before ofs runs, and empty input never
        // reaches ofs.
        return original.get()
            .map(s -> s.toUpperCase().replace("-", "_"))
            .map(ofs);
    }

    public static <U> OptEnumDynamic<U> create(Supplier<Optional<String>> ori, Function<String, U> make) {
        return new OptEnumDynamic<>(ori, make);
    }
}
