/*
 * Describes one named executor and maps it from a configuration node, filling unset thread counts
 * from the processor count; putIfPresent overlays the non-null fields of one option onto another.
 */
package io.gitee.gzcltech.mvp.config.config;

import io.gitee.gzcltech.mvp.config.Config;
import io.gitee.gzcltech.mvp.config.Mapper;
import lombok.Data;

import java.time.Duration;
import java.util.Optional;
import java.util.function.Function;

@Data
public class ExecutorOption {

    /**
     * Typed as a plain Function, which is how CommonConfig passes it to asList.
     */
    public final static Function<Config, ExecutorOption> MAPPER = new MapperImpl();

    /**
     * 名称
     */
    private String name;

    /**
     * 最小线程数
     */
    private Integer coreSize;

    /**
     * 最大线程数
     */
    private Integer maximumPoolSize;

    /**
     * 保持活跃时长, 默认：60秒
     */
    private Duration keepAlive = Duration.ofSeconds(60);

    /**
     * 以daemonPool启动, 默认：false
     */
    private Boolean daemon = false;

    private static class MapperImpl implements Mapper<ExecutorOption> {

        @Override
        public ExecutorOption putIfPresent(ExecutorOption target, ExecutorOption current) {
            ExecutorOption targetNew = Optional.ofNullable(target)
                    .orElseGet(ExecutorOption::new);

            Optional.ofNullable(current.getName())
                    .ifPresent(targetNew::setName);

            Optional.ofNullable(current.getCoreSize())
                    .ifPresent(targetNew::setCoreSize);

            Optional.ofNullable(current.getMaximumPoolSize())
                    .ifPresent(targetNew::setMaximumPoolSize);

            // keepAlive and daemon have field defaults, so a current built by new or by apply
            // always overwrites them on the target.
            Optional.ofNullable(current.getKeepAlive())
                    .ifPresent(targetNew::setKeepAlive);

            Optional.ofNullable(current.getDaemon())
                    .ifPresent(targetNew::setDaemon);

            return targetNew;
        }

        @Override
        public ExecutorOption apply(Config config) {
            ExecutorOption option = new ExecutorOption();

            // Falls back to the node's own name from config.name() when no name key is set.
            option.setName(config.getAsString("name").orElse(config.name()));

            int processors = Runtime.getRuntime().availableProcessors();
            // With 8 processors an empty node gives coreSize 8 and maximumPoolSize 16.
            option.setCoreSize(config.getAsInt("coreSize").orElse(processors));
            option.setMaximumPoolSize(config.getAsInt("maximumPoolSize").orElse(processors * 2));

            // keepAlive and daemon are set only when present; otherwise the 60 second and false
            // field defaults remain.
            config.getAsDuration("keepAlive")
                    .ifPresent(option::setKeepAlive);

            config.getAsBoolean("daemon")
                    .ifPresent(option::setDaemon);
            return option;
        }
    }
}
