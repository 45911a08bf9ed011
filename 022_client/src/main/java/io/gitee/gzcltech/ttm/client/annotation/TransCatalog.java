package io.gitee.gzcltech.ttm.client.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 将本地事务类中的 {@link DefineTcc} / {@link DefineMsg} 方法生成为 {@code *BranchCatalog}（{@code *BranchSpec} / {@code *HandlerCatalog}）。
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface TransCatalog {

    /** 事务业务标识，如 {@code inventory} */
    String value();

    /**
     * 生成类型名前缀。
     */
    String prefix() default "";
}
