package io.gitee.gzcltech.cyber.model.copier;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段映射容器注解
 * <p>
 * 用于定义多个 @Mapping
 *
 */
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Mappings {

    /**
     * 字段映射列表
     */
    Mapping[] value();
}
