/*
 * Models one sort key as a field name and an ASC or DESC order; of parses a leading '+' or '-' on
 * a string, and ofList maps a list of such strings, dropping entries that give null.
 */
package io.gitee.gzcltech.cyber.model.request;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 排序字段
 * 
 */
@Getter
@Setter
@ToString
public class SortField {

    /**
     * 排序字段名
     */
    private String fieldName;

    /**
     * 排序方式：ASC（升序）、DESC（降序）
     */
    private SortOrder sortOrder;

    public SortField() {}

    public SortField(String fieldName, SortOrder sortOrder) {
        this.fieldName = fieldName;
        this.sortOrder = sortOrder;
    }

    public static SortField build(String fieldName, SortOrder sortOrder) {
        SortField sortField = new SortField();
        sortField.setFieldName(fieldName);
        sortField.setSortOrder(sortOrder);
        return sortField;
    }

    public static SortField asc(String fieldName) {
        return SortField.build(fieldName, SortOrder.ASC);
    }

    public static SortField desc(String fieldName) {
        return SortField.build(fieldName, SortOrder.DESC);
    }

    /**
     * 字符串转 SortField
     * @param sort + 表示升序,- 表示降序,默认升序
     * @return 排序字段
     */
    public static SortField of(String sort) {
        if (Objects.isNull(sort)) {
            return null;
        }
        // Trimming happens before the sign is stripped, so "+ age" yields the field " age" with
        // its space.
        String trimSort = sort.trim();
        if (trimSort.isEmpty()) {
            return null;
        }
        if (trimSort.startsWith("+")) {
            return SortField.asc(trimSort.substring(1));
        } else if (trimSort.startsWith("-")) {
            return SortField.desc(trimSort.substring(1));
        } else {
            // With no sign the order is ascending: "-name" gives DESC on "name", while "name"
            // gives ASC.
            return SortField.asc(trimSort);
        }
    }

    public static List<SortField> ofList(List<String> sorts) {
        if (Objects.isNull(sorts) || sorts.isEmpty()) {
            return Collections.emptyList();
        }
        // Null elements and blank strings map to null and are filtered out, so the result may be
        // shorter than the input.
        return sorts.stream().map(SortField::of).filter(Objects::nonNull)
            .collect(Collectors.toList());
    }
}
