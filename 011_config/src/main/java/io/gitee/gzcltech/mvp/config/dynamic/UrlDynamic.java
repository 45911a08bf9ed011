/*
 * Wraps a string supplier so that each get re-reads the value, resolves it through Dynamic, and
 * turns it into a URL by way of URI.
 */
package io.gitee.gzcltech.mvp.config.dynamic;

import java.net.URI;
import java.net.URL;
import java.util.function.Supplier;

public class UrlDynamic implements Supplier<URL> {
    private final Dynamic original;

    private UrlDynamic(Supplier<String> original) {
        this.original = Dynamic.create(original);
    }

    @Override
    public URL get() {
        // Kept in a local variable so the error message shows the exact resolved text that failed.
        String s = original.get();
        try {
            return URI.create(s).toURL();
        } catch (Exception e) {
            // Syntax errors and conversion errors both surface as IllegalArgumentException
            // carrying the bad value.
            throw new IllegalArgumentException("Malformed URL value: " + s, e);
        }
    }

    public static UrlDynamic create(Supplier<String> ori) {
        return new UrlDynamic(ori);
    }
}
