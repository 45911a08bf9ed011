/*
 * Marker annotation for a main application class that pulls in the coordinator's core beans, its
 * scheduled recovery and cleanup jobs, and the token-guarded ops HTTP API in one step via @Import.
 */
package io.gitee.gzcltech.ttm.autoconfigure;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * 独立协调服务（Saga Coordinator Server）入口注解。
 * <p>
 * 在主工程中声明，引入协调侧全部自动配置（协调服核心、调度作业与运维接口）：
 * <pre>{@code
 * &#64;EnableTtmServer
 * &#64;SpringBootApplication
 * public class CoordinatorApp { }
 * }</pre>
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import({
        TtmServerAutoConfiguration.class,
        TtmServerJobsAutoConfiguration.class,
        TtmOpsAutoConfiguration.class
})
public @interface EnableTtmServer {
}
