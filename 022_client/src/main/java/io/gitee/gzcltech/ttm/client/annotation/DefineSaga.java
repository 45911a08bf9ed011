package io.gitee.gzcltech.ttm.client.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 本地事务分支方法 → 暴露为 SAGA 分支处理器（action / compensate） */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface DefineSaga {

    /** 分支名称 */
    String name();

    /** compensate 处理器时填写 action 分支 id */
    String branchId() default "";
}
