/*
 * Optional counterpart of BooleanDynamic: an empty source stays empty, and a present string is
 * resolved through OptDynamic and then parsed as a Boolean on each get.
 */
package io.gitee.gzcltech.mvp.config.dynamic;

import java.util.Optional;
import java.util.function.Supplier;

public class OptBooleanDynamic implements Supplier<Optional<Boolean>> {
    private final OptDynamic original;

    private OptBooleanDynamic(Supplier<Optional<String>> original) {
        this.original = OptDynamic.create(original);
    }

    @Override
    public Optional<Boolean> get() {
        // Present text other than "true", in any letter case, maps to false, not to empty.
        return original.get().map(Boolean::valueOf);
    }

    public static OptBooleanDynamic create(Supplier<Optional<String>> ori) {
        return new OptBooleanDynamic(ori);
    }
}
