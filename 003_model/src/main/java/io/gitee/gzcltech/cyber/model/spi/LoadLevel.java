package io.gitee.gzcltech.cyber.model.spi;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names an extension implementation and sets its place among the implementations of one
 * extension type: a smaller order comes first.
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface LoadLevel {

    String name();

    int order() default 0;
}
