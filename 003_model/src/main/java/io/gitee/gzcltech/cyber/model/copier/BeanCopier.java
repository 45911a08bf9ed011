package io.gitee.gzcltech.cyber.model.copier;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Bean Copier 核心注解
 * <p>
 * 使用 Annotation Processor 实现编译期代码生成
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface BeanCopier {

    /**
     * 实现类后缀
     */
    String implSuffix() default "Impl";

    /**
     * 是否忽略空值字段
     */
    boolean ignoreNull() default false;

    /**
     * 组件模型，默认为空
     */
    String componentModel() default "";
}
