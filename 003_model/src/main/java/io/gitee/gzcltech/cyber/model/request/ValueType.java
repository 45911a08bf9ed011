/*
 * Names the value types a filter can use by short code and converts raw strings into the matching
 * Java object; fromCode maps a code back to its constant.
 */
package io.gitee.gzcltech.cyber.model.request;

import java.util.Objects;

import lombok.Getter;

/**
 * 值类型枚举
 * 
 */
@Getter
public enum ValueType {

    INT("int"), LONG("long"), FLOAT("float"), DOUBLE("double"), STR("str"), BOOL("bool"), LIST(
        "list");


    private final String code;

    ValueType(String code) {
        this.code = code;
    }

    /**
     * 将字符串转换为指定类型的对象
     */
    public Object convert(String value) {
        // Numeric parsing throws NumberFormatException on bad text; BOOL gives true only for
        // "true" in any case; LIST and STR return the string unchanged.
        switch (this) {
            case INT:
                return Integer.parseInt(value);
            case LONG:
                return Long.parseLong(value);
            case FLOAT:
                return Float.parseFloat(value);
            case DOUBLE:
                return Double.parseDouble(value);
            case BOOL:
                return Boolean.parseBoolean(value);
            case STR:
            default:
                return value;
        }
    }

    public static ValueType fromCode(String code) {
        if (Objects.isNull(code) || code.isBlank()) {
            return ValueType.STR;
        }
        // Codes match case-insensitively, so "INT" gives INT; a blank or unknown code falls back
        // to STR.
        for (ValueType type : ValueType.values()) {
            if (type.getCode().equalsIgnoreCase(code)) {
                return type;
            }
        }
        return ValueType.STR;
    }

}
