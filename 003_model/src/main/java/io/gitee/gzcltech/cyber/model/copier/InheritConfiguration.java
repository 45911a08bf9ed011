package io.gitee.gzcltech.cyber.model.copier;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 继承配置注解
 * <p>
 * 用于方法继承其他方法的映射配置
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface InheritConfiguration {

    /**
     * 指定从哪个方法继承配置
     * <p>
     * 该名称应与某个方法名对应
     */
    String name() default "";
}
