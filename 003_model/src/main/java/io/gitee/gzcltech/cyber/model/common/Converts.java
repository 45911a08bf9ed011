/*
 * Static helpers that copy collections, maps and iterators into new sets, lists, maps and typed
 * arrays, optionally mapping each element through a converter function. The toMap and toList
 * overloads without a converter delegate to their converter forms with the identity function. Null
 * input is tolerated only by toArrayList and toArray(Iterable); the other methods read their
 * argument directly.
 */
package io.gitee.gzcltech.cyber.model.common;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

/**
 * 模型与其它类型转换的工具类，调用方式为 Converts.to...
 * <p>
 * Easy to java:
 * <pre>{@code
 *      from: List<T> lst = ...
 *      to:   Set<T>  set = Converts.toSortSet(lst);
 *      to:   Set<K>  set = Converts.toSortSet(lst, e -> (K)e.getName());
 *      to:   ArrayList<T> lst = Converts.toArrayList(set.iterator())
 *      to:   T[] arr = Converts.toArray(list, T.class)
 * }</pre>
 *
 */
public final class Converts {

    private Converts() {
    }

    public static <V> Set<V> toSet(final Collection<V> collection) {
        // Duplicates collapse by equals and the order is undefined, e.g. [b, a, b] gives {a, b} in
        // any order.
        return new HashSet<>(collection);
    }

    /**
     * Distinct sources that convert to equal values are merged, so the set can be smaller than the
     * input.
     */
    public static <S, T> Set<T> toSet(final Collection<S> collection, Function<S, T> valueConverter) {
        Set<T> targetSet = new HashSet<>();
        for (S source : collection) {
            targetSet.add(valueConverter.apply(source));
        }
        return targetSet;
    }

    public static <V> Set<V> toSortSet(final Collection<V> collection) {
        // LinkedHashSet keeps first-occurrence order: [b, a, b] becomes [b, a].
        return new LinkedHashSet<>(collection);
    }

    /**
     * 保持插入顺序的集合(即保持set变量插入时的顺序)
     */
    public static <S, T> Set<T> toSortSet(final Collection<S> collection, Function<S, T> valueConverter) {
        Set<T> targetSet = new LinkedHashSet<>();
        for (S source : collection) {
            targetSet.add(valueConverter.apply(source));
        }
        return targetSet;
    }

    /**
     * The comparator, not equals, decides duplicates; when it returns 0, only the element added
     * first is kept.
     */
    public static <V> Set<V> toTreeSet(final Collection<V> collection, Comparator<V> comparator) {
        final TreeSet<V> set = new TreeSet<>(comparator);
        set.addAll(collection);
        return set;
    }

    public static <S, T> Set<T> toTreeSet(final Collection<S> collection, Comparator<T> comparator,
        Function<S, T> valueConverter) {
        Set<T> targetSet = new TreeSet<>(comparator);
        for (S source : collection) {
            targetSet.add(valueConverter.apply(source));
        }
        return targetSet;
    }

    @SuppressWarnings("unchecked")
    public static Map<Object, Object> toMap(final Map<?, ?> map) {
        return toMap(map, Function.identity(), Function.identity());
    }

    public static <K, V> Map<K, V> toMap(final Map<?, ?> map, Function<Object, K> keyConverter,
        Function<Object, V> valueConverter) {
        Map<K, V> mapNew = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // If two keys convert to equal values, the entry visited later overwrites the earlier
            // one.
            mapNew.put(keyConverter.apply(entry.getKey()), valueConverter.apply(entry.getValue()));
        }
        return mapNew;
    }

    public static List<Object> toList(final Collection<?> list) {
        return toList(list, Function.identity());
    }

    public static <V> List<V> toList(final Collection<?> list, Function<Object, V> valueConverter) {
        List<V> listNew = new ArrayList<>();
        for (Object object : list) {
            listNew.add(valueConverter.apply(object));
        }
        return listNew;
    }

    public static <T> List<T> toArrayList(final Iterator<T> iter) {
        List<T> list = new ArrayList<>();
        // A null iterator yields an empty list rather than an exception.
        if (null != iter) {
            while(iter.hasNext()) {
                list.add(iter.next());
            }
        }
        return list;
    }

    public static <T> T[] toArray(final Iterable<T> iterable, final Class<T> componentType) {
        if(null == iterable) {
             // A null iterable yields an empty array of the requested component type.
             return (T[])Array.newInstance(componentType, 0);
        }
        // Drains the iterator into a list so the Collection overload can size the array.
        return toArray(toArrayList(iterable.iterator()), componentType);
    }

    public static <T> T[] toArray(final Collection<T> collection, final Class<T> componentType) {
        // A zero-length array makes toArray allocate a new array of the exact size and runtime
        // type, e.g. a 3-element String list gives a String[3].
        return collection.toArray((T[])Array.newInstance(componentType, 0));
    }
}
