/*
 * Defines six match operators, each with a text label such as "ant-regex" and a number from 1 to
 * 6, exposed by getters.
 */
package io.gitee.gzcltech.cyber.model.rbac;

import lombok.Getter;

public enum OpEnum {

    EQ("eq", 1),

    REGEX("regex", 2),

    ANT_REGEX("ant-regex", 3),

    PREFIX("prefix", 4),

    SUFFIX("suffix", 5),

    CONTAINS("contains", 6);

    @Getter
    private final String label;
    @Getter
    private final Integer val;

    OpEnum(final String label, final Integer val) {
        this.label = label;
        this.val = val;
    }
}
