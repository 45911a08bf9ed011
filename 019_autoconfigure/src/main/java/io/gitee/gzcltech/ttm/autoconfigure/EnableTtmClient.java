package io.gitee.gzcltech.ttm.autoconfigure;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Enables TTM client support for branch handlers.
 *
 * <p>Imports {@link TtmClientAutoConfiguration} so that dispatch endpoint,
 * invoker, registry, and {@link io.gitee.gzcltech.ttm.client.TtmTemplate} are
 * registered.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(TtmClientAutoConfiguration.class)
public @interface EnableTtmClient {
}
