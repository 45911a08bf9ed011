/*
 * Optional counterpart of UrlDynamic: an empty source stays empty, while a present resolved string
 * is turned into a URL by way of URI, and bad text raises IllegalArgumentException.
 */
package io.gitee.gzcltech.mvp.config.dynamic;

import java.net.URI;
import java.net.URL;
import java.util.Optional;
import java.util.function.Supplier;

public class OptUrlDynamic implements Supplier<Optional<URL>> {
    private final OptDynamic original;

    private OptUrlDynamic(Supplier<Optional<String>> original) {
        this.original = OptDynamic.create(original);
    }

    @Override
    public Optional<URL> get() {
        return original.get()
            .map(s -> {
                try {
                    // URI.create rejects bad syntax, and toURL rejects relative URIs or URIs with
                    // an unknown scheme.
                    return URI.create(s).toURL();
                } catch (Exception e) {
                    // Every failure is wrapped with the offending text, so callers see one
                    // exception type that names the bad value.
                    throw new IllegalArgumentException("Malformed URL value: " + s, e);
                }
            });
    }

    public static OptUrlDynamic create(Supplier<Optional<String>> ori) {
        return new OptUrlDynamic(ori);
    }
}
