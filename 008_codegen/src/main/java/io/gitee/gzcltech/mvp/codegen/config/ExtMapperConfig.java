/*
 * Exposes the mapper generator switches of the shared GlobalConfig through the BaseConfig methods:
 * both checks read the GlobalConfig and both fluent calls write to it. Nothing here turns either
 * switch off.
 */
package io.gitee.gzcltech.mvp.codegen.config;

import com.mybatisflex.codegen.config.GlobalConfig;

public class ExtMapperConfig extends BaseConfig<ExtMapperConfig> {

    private final GlobalConfig globalConfig;

    public ExtMapperConfig(GlobalConfig globalConfig) {
        this.globalConfig = globalConfig;
    }

    @Override
    public boolean isGenerateEnable() {
        return globalConfig.isMapperGenerateEnable();
    }

    @Override
    public boolean isOverride() {
        return globalConfig.isMapperOverwriteEnable();
    }

    @Override
    public ExtMapperConfig enableGenerate() {
        globalConfig.enableMapper();
        return this;
    }

    @Override
    public ExtMapperConfig override() {
        globalConfig.setMapperOverwriteEnable(true);
        return this;
    }

}
