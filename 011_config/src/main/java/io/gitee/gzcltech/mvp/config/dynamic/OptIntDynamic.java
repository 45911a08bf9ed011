/*
 * Optional counterpart of IntDynamic: an empty source stays empty, and a present string is
 * resolved through OptDynamic and then parsed as an Integer on each get.
 */
package io.gitee.gzcltech.mvp.config.dynamic;

import java.util.Optional;
import java.util.function.Supplier;

public class OptIntDynamic implements Supplier<Optional<Integer>> {
    private final OptDynamic original;

    private OptIntDynamic(Supplier<Optional<String>> original) {
        this.original = OptDynamic.create(original);
    }

    @Override
    public Optional<Integer> get() {
        // Present text outside the int range, such as "3000000000", throws NumberFormatException
        // instead of giving empty.
        return original.get()
            .map(Integer::valueOf);
    }

    public static OptIntDynamic create(Supplier<Optional<String>> ori) {
        return new OptIntDynamic(ori);
    }
}
