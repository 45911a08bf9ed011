package io.gitee.gzcltech.cyber.model.spi;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Loads the implementations of an {@link Extension} interface, registered the
 * {@link ServiceLoader} way in {@code META-INF/services/<interface name>}. They are ordered by
 * {@link LoadLevel#order()} (smaller first; without the annotation last) and {@link Initializable}
 * ones get {@code init} called once they are created.
 */
public final class ExtensionLoader<T> {

    private static final ConcurrentMap<Class<?>, ExtensionLoader<?>> LOADERS = new ConcurrentHashMap<>();

    private static final Comparator<Object> LOAD_ORDER = Comparator.comparingInt(ExtensionLoader::orderOf);

    private final Class<T> type;

    private volatile List<T> activated;

    private ExtensionLoader(Class<T> type) {
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    public static <T> ExtensionLoader<T> getExtensionLoader(Class<T> type) {
        Objects.requireNonNull(type, "extension type is null");
        if (!type.isInterface() || !type.isAnnotationPresent(Extension.class)) {
            throw new IllegalArgumentException(type.getName() + " is not an @Extension interface");
        }
        return (ExtensionLoader<T>) LOADERS.computeIfAbsent(type, ExtensionLoader::new);
    }

    /**
     * The implementations, created and initialised (with a null param) on first call and shared
     * afterwards; empty when none is registered.
     */
    public List<T> getActivateExtensions() {
        List<T> list = activated;
        if (list == null) {
            synchronized (this) {
                list = activated;
                if (list == null) {
                    list = load(null);
                    activated = list;
                }
            }
        }
        return list;
    }

    /**
     * New instances of the implementations, each {@link Initializable} one set up with the given
     * param.
     */
    public List<T> getActivateExtensions(Object initParam) {
        return load(initParam);
    }

    private List<T> load(Object initParam) {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (classLoader == null) {
            classLoader = type.getClassLoader();
        }
        List<T> extensions = new ArrayList<>();
        for (T extension : ServiceLoader.load(type, classLoader)) {
            extensions.add(extension);
        }
        extensions.sort(LOAD_ORDER);
        for (T extension : extensions) {
            if (extension instanceof Initializable initializable) {
                initializable.init(initParam);
            }
        }
        return List.copyOf(extensions);
    }

    private static int orderOf(Object extension) {
        LoadLevel level = extension.getClass().getAnnotation(LoadLevel.class);
        return level == null ? Integer.MAX_VALUE : level.order();
    }
}
