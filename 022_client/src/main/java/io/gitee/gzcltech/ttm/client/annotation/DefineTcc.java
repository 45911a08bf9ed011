package io.gitee.gzcltech.ttm.client.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 本地事务分支方法 → 暴露为 TCC 分支处理器 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface DefineTcc {

    /** 分支名称 */
    String name();
}
