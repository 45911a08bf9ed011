package io.gitee.gzcltech.cyber.model.copier;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段映射注解
 * <p>
 * 可以用于方法或字段上
 *
 */
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(Mappings.class)
public @interface Mapping {

    /**
     * 源字段名称
     */
    String source() default "";

    /**
     * 目标字段名称
     */
    String[] target() default {};

    /**
     * 是否忽略该字段
     */
    boolean ignore() default false;

    /**
     * 自定义表达式
     */
    String expression() default "";

    /**
     * 默认值
     */
    String defaultValue() default "";

    /**
     * 日期格式
     * <p>
     * 用于 LocalDate、LocalDateTime、Date 等日期类型的格式化或解析
     * 例如: "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss"
     */
    String dateFormat() default "";

    /**
     * 时区ID
     * <p>
     * 例如: "Asia/Shanghai", "UTC", "America/New_York"
     */
    String zoneId() default "";

    /**
     * 数字格式
     * <p>
     * 用于数字类型的格式化或解析
     * 例如: "#,##0.00", "0.00%", "#.##"
     */
    String numberFormat() default "";

    /**
     * 是否深拷贝
     */
    boolean deepCopy() default false;
}
