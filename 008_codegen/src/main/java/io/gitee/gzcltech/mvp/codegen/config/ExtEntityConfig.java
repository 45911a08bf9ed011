/*
 * Bridges the BaseConfig switch API to the entity switches of MyBatis-Flex's GlobalConfig.
 * Enabling and overriding write to the wrapped config and the two getters read from it, so the
 * changes are visible to anything else that shares that GlobalConfig.
 */
package io.gitee.gzcltech.mvp.codegen.config;

import com.mybatisflex.codegen.config.GlobalConfig;

public class ExtEntityConfig extends BaseConfig<ExtEntityConfig> {
    private final GlobalConfig globalConfig;

    public ExtEntityConfig(GlobalConfig globalConfig) {
        this.globalConfig = globalConfig;
    }

    @Override
    public ExtEntityConfig enableGenerate() {
        globalConfig.enableEntity();
        return this;
    }

    @Override
    public ExtEntityConfig override() {
        globalConfig.setEntityOverwriteEnable(true);
        return this;
    }

    @Override
    public boolean isGenerateEnable() {
        return globalConfig.isEntityGenerateEnable();
    }

    @Override
    public boolean isOverride() {
        return globalConfig.isEntityOverwriteEnable();
    }
}
