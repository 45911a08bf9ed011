/*
 * Optional counterpart of DoubleDynamic: an empty source stays empty, and a present string is
 * resolved through OptDynamic and then parsed as a Double on each get.
 */
package io.gitee.gzcltech.mvp.config.dynamic;

import java.util.Optional;
import java.util.function.Supplier;

public class OptDoubleDynamic implements Supplier<Optional<Double>> {
    private final OptDynamic original;

    private OptDoubleDynamic(Supplier<Optional<String>> original) {
        this.original = OptDynamic.create(original);
    }

    @Override
    public Optional<Double> get() {
        // Only present values are parsed, and bad text throws NumberFormatException instead of
        // giving empty.
        return original.get().map(Double::valueOf);
    }

    public static OptDoubleDynamic create(Supplier<Optional<String>> ori) {
        return new OptDoubleDynamic(ori);
    }
}
