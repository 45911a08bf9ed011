/*
 * Marks a field name to leave out, on a method, kept at runtime; putting it on one method more
 * than once makes the compiler wrap the copies in the nested IgnoreFields container.
 */
package io.gitee.gzcltech.cyber.model.copier;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段忽略注解（用于方法级别）
 * <p>
 * 可以在方法上指定要忽略的字段名称列表
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(IgnoreField.IgnoreFields.class)
public @interface IgnoreField {

    /**
     * 要忽略的字段名称
     */
    String value();

    /**
     * 容器注解
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface IgnoreFields {
        IgnoreField[] value();
    }
}
