/*
 * Keeps the components that reached RUNNING, keyed by class name, so a second running instance of
 * the same class replaces the first.
 */
package io.gitee.gzcltech.mvp.component;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * 这是一个组件管理类
 */
public class ActiveComponents {

    private static final Map<String, Component> components = new ConcurrentHashMap<>();

    public static void add(Component component) {
        components.put(component.getClass().getName(), component);
    }

    public static Component remove(Component component) {
        return components.remove(component.getClass().getName());
    }

    public static List<Component> getAll() {
        // Sorted ascending by startup priority. For example, shutdown priorities 1000 and 0 give
        // startup priorities -1000 and 0, so the one with 1000 comes first.
        return components.values().stream().sorted(Comparator.comparingInt(Component::getStartupPriority)).collect(Collectors.toList());

    }

    public static int size() {
        return components.size();
    }
}
