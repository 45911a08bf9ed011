/*
 * Wraps a string supplier so that each get re-reads the value, resolves it through Dynamic, and
 * parses it as a java.time Duration.
 */
package io.gitee.gzcltech.mvp.config.dynamic;

import java.time.Duration;
import java.util.function.Supplier;

public class DurationDynamic implements Supplier<Duration> {
    private final Dynamic original;

    private DurationDynamic(Supplier<String> original) {
        this.original = Dynamic.create(original);
    }

    @Override
    public Duration get() {
        // Expects ISO-8601 text such as "PT30S" for 30 seconds; any other form throws
        // DateTimeParseException when read.
        return Duration.parse(original.get());
    }

    public static DurationDynamic create(Supplier<String> ori) {
        return new DurationDynamic(ori);
    }
}
