/*
 * Optional counterpart of DurationDynamic: an empty source stays empty, and a present string is
 * resolved through OptDynamic and then parsed as a Duration on each get.
 */
package io.gitee.gzcltech.mvp.config.dynamic;

import java.time.Duration;
import java.util.Optional;
import java.util.function.Supplier;

public class OptDurationDynamic implements Supplier<Optional<Duration>> {
    private final OptDynamic original;

    private OptDurationDynamic(Supplier<Optional<String>> original) {
        this.original = OptDynamic.create(original);
    }

    @Override
    public Optional<Duration> get() {
        // Present text must be ISO-8601, such as "PT5M"; otherwise DateTimeParseException is
        // thrown rather than returning empty.
        return original.get().map(Duration::parse);
    }

    public static OptDurationDynamic create(Supplier<Optional<String>> ori) {
        return new OptDurationDynamic(ori);
    }
}
