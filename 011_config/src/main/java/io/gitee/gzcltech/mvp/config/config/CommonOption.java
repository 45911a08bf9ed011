/*
 * Holds the common client settings and maps them from a configuration node; when there is no
 * "common" section, defaults supplies a random UUID as client name, so each start gets a different
 * one.
 */
package io.gitee.gzcltech.mvp.config.config;

import io.gitee.gzcltech.mvp.config.Config;
import io.gitee.gzcltech.mvp.config.Mapper;
import lombok.Data;

import java.util.Optional;
import java.util.UUID;

@Data
public class CommonOption {
    public final static Mapper<CommonOption> MAPPER = new MapperImpl();

    /**
     * 服务名称
     */
    private String clientName;

    public static CommonOption defaults() {
        CommonOption option = new CommonOption();

        option.setClientName(UUID.randomUUID().toString());
        return option;
    }

    private static class MapperImpl implements Mapper<CommonOption> {

        @Override
        public CommonOption apply(Config config) {
            CommonOption option = new CommonOption();

            // A missing clientName leaves the field null here rather than a UUID.
            config.getAsString("clientName")
                    .ifPresent(option::setClientName);

            config.supplierAsString("cl");
            return option;
        }

        @Override
        public CommonOption putIfPresent(CommonOption target, CommonOption current) {
            // Copies only a non-null clientName from current onto target, creating a fresh target
            // when it is null; current itself must not be null.
            CommonOption newTarget = Optional.ofNullable(target)
                    .orElseGet(CommonOption::new);

            Optional.ofNullable(current.getClientName())
                    .ifPresent(newTarget::setClientName);

            return newTarget;
        }
    }
}
