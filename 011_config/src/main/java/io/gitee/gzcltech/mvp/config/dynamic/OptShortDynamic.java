/*
 * Optional counterpart of ShortDynamic: an empty source stays empty, and a present string is
 * resolved through OptDynamic and then parsed as a Short on each get.
 */
package io.gitee.gzcltech.mvp.config.dynamic;

import java.util.Optional;
import java.util.function.Supplier;

public class OptShortDynamic implements Supplier<Optional<Short>> {
    private final OptDynamic original;

    private OptShortDynamic(Supplier<Optional<String>> original) {
        this.original = OptDynamic.create(original);
    }

    @Override
    public Optional<Short> get() {
        // Present values outside -32768 to 32767, such as "40000", throw NumberFormatException.
        return original.get()
            .map(Short::valueOf);
    }

    public static OptShortDynamic create(Supplier<Optional<String>> ori) {
        return new OptShortDynamic(ori);
    }
}
