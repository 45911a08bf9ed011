/*
 * Splits a list into consecutive fixed-size chunks lazily: the returned list builds each chunk as
 * a subList view of the source only when it is accessed.
 */
package io.gitee.gzcltech.mvp.commons;

import java.util.AbstractList;
import java.util.List;

/**
 * 列表分段
 */
public class Partitions {

    /**
     * 把列表按size切成连续的子列表(视图), 最后一段可能较短
     */
    public static <T> List<List<T>> partition(List<T> list, int size) {
        if (size <= 0) {
            throw new IllegalArgumentException("size must be greater than 0");
        }
        return new AbstractList<>() {
            @Override
            public List<T> get(int index) {
                int start = index * size;
                if (index < 0 || start >= list.size()) {
                    throw new IndexOutOfBoundsException(index);
                }
                return list.subList(start, Math.min(start + size, list.size()));
            }

            @Override
            public int size() {
                // Ceiling division: 5 items with size 2 give 3 chunks, the last covering [4,5); an
                // empty list gives 0 chunks.
                return (list.size() + size - 1) / size;
            }
        };
    }
}
