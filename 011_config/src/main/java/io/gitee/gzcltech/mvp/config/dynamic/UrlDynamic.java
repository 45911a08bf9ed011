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
        try {
            return URI.create(original.get()).toURL();
        } catch (Exception e) {
            return null;
        }
    }

    public static UrlDynamic create(Supplier<String> ori) {
        return new UrlDynamic(ori);
    }
}
