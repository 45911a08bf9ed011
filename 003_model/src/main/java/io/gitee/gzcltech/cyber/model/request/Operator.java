package io.gitee.gzcltech.cyber.model.request;

import java.util.Objects;

import lombok.Getter;

/**
 * 过滤操作符枚举
 * <p>
 * A code holds no "_", because the query key splits the operator from the value type at the first
 * "_" (age__gt_int).
 */
@Getter
public enum Operator {

    EQ("eq"), NE("ne"), GT("gt"), GE("ge"), LT("lt"), LE("le"), LIKE("like"), IN("in"), NOT_IN("notin"),
    BETWEEN("between"), IS_NULL("isnull"), IS_NOT_NULL("notnull");

    private final String code;

    Operator(String code) {
        this.code = code;
    }

    public static Operator fromCode(String code) {
        // Missing, blank or unknown codes fall back to EQ; matching ignores case.
        if (Objects.isNull(code) || code.isBlank()) {
            return Operator.EQ;
        }
        for (Operator operator : Operator.values()) {
            if (operator.getCode().equalsIgnoreCase(code)) {
                return operator;
            }
        }
        return Operator.EQ;
    }
}
