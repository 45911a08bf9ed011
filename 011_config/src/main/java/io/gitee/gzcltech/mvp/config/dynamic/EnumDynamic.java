/*
 * Maps a resolved config string to a value through a factory the caller supplies, after
 * normalizing the text to upper case with hyphens turned into underscores.
 */
package io.gitee.gzcltech.mvp.config.dynamic;

import java.util.function.Function;
import java.util.function.Supplier;

public class EnumDynamic<T> implements Supplier<T> {
    private final Dynamic original;
    private final Function<String, T> ofs;

    private EnumDynamic(Supplier<String> original, Function<String, T> valueOf) {
        this.original = Dynamic.create(original);
        this.ofs = valueOf;
    }

    @Override
    public T get() {
        // For example, "read-only" becomes "READ_ONLY" before ofs is applied, so an enum valueOf
        // factory matches constant names.
        return ofs.apply(original.get().toUpperCase().replace("-", "_"));
    }

    public static <U> EnumDynamic<U> create(Supplier<String> ori, Function<String, U> make) {
        return new EnumDynamic<>(ori, make);
    }
}
