/*
 * Optional counterpart of LongDynamic: an empty source stays empty, and a present string is
 * resolved through OptDynamic and then parsed as a Long on each get.
 */
package io.gitee.gzcltech.mvp.config.dynamic;

import java.util.Optional;
import java.util.function.Supplier;

public class OptLongDynamic implements Supplier<Optional<Long>> {
    private final OptDynamic original;

    private OptLongDynamic(Supplier<Optional<String>> original) {
        this.original = OptDynamic.create(original);
    }

    @Override
    public Optional<Long> get() {
        // Present text that cannot be parsed throws NumberFormatException rather than returning
        // empty.
        return original.get()
            .map(Long::valueOf);
    }

    public static OptLongDynamic create(Supplier<Optional<String>> ori) {
        return new OptLongDynamic(ori);
    }
}
