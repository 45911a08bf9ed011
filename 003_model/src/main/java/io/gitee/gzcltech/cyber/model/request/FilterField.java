/*
 * Turns query parameters into filter conditions: ofMap walks a map of strings, of parses each
 * key's optional "__operator_type" suffix and converts the value with ValueType, and build0 packs
 * the field name, converted value, type and operator into a new FilterField. Plain keys become
 * string equality filters; list operators get a List of converted elements; null checks carry no
 * value or type. Blank keys and null or empty values yield null, which ofMap drops.
 */
package io.gitee.gzcltech.cyber.model.request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 过滤字段
 *
 */
@Getter
@Setter
@ToString
public class FilterField {

    /**
     * 字段名
     */
    private String fieldName;

    /**
     * 字段值（可以是单个值、多个值或范围）
     */
    private Object fieldValue;

    /**
     * 值类型：int、long、float、double、str、bool、list
     */
    private ValueType valueType;

    /**
     * 操作符
     */
    private Operator operator;

    private static FilterField build0(String fieldName, Object fieldValue, ValueType valueType,
                                      Operator operator) {
        FilterField filterField = new FilterField();
        filterField.setFieldName(fieldName);
        filterField.setFieldValue(fieldValue);
        filterField.setValueType(valueType);
        filterField.setOperator(operator);
        return filterField;
    }

    public static FilterField build(String key, String value, ValueType valueType,
                                    Operator operator) {
        // convert runs on the raw string, so a numeric type with text that does not parse throws
        // NumberFormatException instead of returning null.
        return build0(key, valueType.convert(value), valueType, operator);
    }

    public static FilterField build(String key, String value) {
        return build(key, value, ValueType.STR, Operator.EQ);
    }

    /**
     * 解析 Map 类型查询参数的单个条目 , aa__gt_int --> 键值对类型
     *
     * @param key 参数名，可带 "__操作符_值类型" 后缀
     * @param value 参数值，in、notin、between 时以逗号分隔
     * @return 过滤字段，键或值为空时返回 null
     */
    public static FilterField of(String key, String value) {
        if (Objects.isNull(key)) {
            return null;
        }
        String trimKey = key.trim();
        if (trimKey.isEmpty()) {
            return null;
        }
        // Only the key is trimmed; a value of spaces passes this check and is kept as is.
        if (Objects.isNull(value) || value.isEmpty()) {
            return null;
        }
        int index = trimKey.indexOf("__");
        if (index < 0) {
            return FilterField.build(trimKey, value);
        }
        // The part before "__" is the field name; e.g. "age__gt_int" gives fieldName "age",
        // operator gt, type int.
        String fieldName = trimKey.substring(0, index);
        String opType = trimKey.substring(index + 2);
        // Only the first '_' after "__" splits operator from type, so later underscores stay in
        // the type code; with no '_' the type defaults to STR.
        int index0 = opType.indexOf("_");
        Operator operator;
        ValueType valueType;
        if (index0 < 0) {
            operator = Operator.fromCode(opType);
            valueType = ValueType.STR;
        } else {
            operator = Operator.fromCode(opType.substring(0, index0));
            valueType = ValueType.fromCode(opType.substring(index0 + 1));
        }

        // Null checks keep no value or type, yet the value still had to be non-empty to get past
        // the earlier check.
        if (operator == Operator.IS_NULL || operator == Operator.IS_NOT_NULL) {
            return FilterField.build0(fieldName, null, null, operator);
        }

        if (operator == Operator.IN || operator == Operator.NOT_IN || operator == Operator.BETWEEN) {
            // Elements are not trimmed: "id__in_long" with "1,2" gives opType "in_long", and if
            // the operator is IN the value becomes [1L, 2L], but "1, 2" throws on " 2".
            String[] split = value.split(",");
            List<Object> list = new ArrayList<>(split.length);
            for (String s : split) {
                list.add(valueType.convert(s));
            }
            return FilterField.build0(fieldName, list, valueType, operator);
        }
        return FilterField.build(fieldName, value, valueType, operator);
    }

    /**
     * 解析 Map 类型查询参数
     *
     * @param filters Map,表示需要filter的属性
     * @return 过滤字段列表，参数为空时返回空列表
     */
    public static List<FilterField> ofMap(Map<String, String> filters) {
        // A null or empty map returns an immutable empty list, while a non-empty one returns a new
        // mutable ArrayList.
        if (Objects.isNull(filters) || filters.isEmpty()) {
            return Collections.emptyList();
        }
        List<FilterField> fields = new ArrayList<>();
        for (Map.Entry<String, String> entry : filters.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Entries that are blank or have no value give null and are left out.
            FilterField field = FilterField.of(key, value);
            if (field != null) {
                fields.add(field);
            }
        }
        return fields;
    }

}
