/*
 * Produces the descriptive text for each kind of generated class by appending a fixed suffix to
 * the table's comment.
 */
package io.gitee.gzcltech.mvp.codegen.enums;

import com.mybatisflex.codegen.entity.Table;

import java.util.Optional;

/**
 * 注释类型
 */
public enum ClassCommentEnum {
    ENTITY,
    ENTITY_BASE,
    MAPPER,
    TABLE_DEF,
    SERVICE,
    SERVICE_IMPL,
    DOMAIN,
    CONTROLLER,
    INFRA_SERVICE,
    INFRA_SERVICE_IMPL,
    VALIDATOR,
    CACHE_SERVICE,
    TYPE_ADAPTER,
    ;

    public String get(Table table) {
        // Only a null comment falls back to the entity class name. An empty comment stays empty,
        // so SERVICE then returns just 服务层. A comment of 用户 gives 用户服务层 for SERVICE and 用户映射层 for
        // MAPPER.
        String comment = Optional.ofNullable(table.getComment()).orElse(table.buildEntityClassName());
        if (this == ENTITY) {
            return comment;
        } else if (this == ENTITY_BASE) {
            return comment + "基础";
        } else if (this == MAPPER) {
            return comment + "映射层";
        } else if (this == TABLE_DEF) {
            return comment + "表定义层";
        } else if (this == SERVICE) {
            return comment + "服务层";
        } else if (this == SERVICE_IMPL) {
            return comment + "服务实现层";
        } else if (this == DOMAIN) {
            return comment + "Domain层";
        } else if (this == CONTROLLER) {
            return comment + "控制层";
        } else if (this == INFRA_SERVICE) {
            return comment + "的infra服务层";
        } else if (this == INFRA_SERVICE_IMPL) {
            return comment + "的infra服务实现层";
        } else if (this == VALIDATOR) {
            return comment + "校验";
        } else if (this == CACHE_SERVICE) {
            return comment + "缓存服务层";
        }else if (this == TYPE_ADAPTER) {
            return comment + "的Gson的序列化";
        }

        // Every current constant has a branch above, so this empty result is reached only by a
        // constant added without one.
        return "";
    }
}
