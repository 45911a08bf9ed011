/*
 * Adapts the controller switches of MyBatis-Flex's GlobalConfig to the BaseConfig API. The
 * overridden reads and the enabling calls go straight to the wrapped global config, so that state
 * lives in the shared GlobalConfig rather than in the fields inherited from BaseConfig.
 */
package io.gitee.gzcltech.mvp.codegen.config;

import com.mybatisflex.codegen.config.GlobalConfig;

public class ExtControllerConfig extends BaseConfig<ExtControllerConfig> {
    private final GlobalConfig globalConfig;

    public ExtControllerConfig(GlobalConfig globalConfig) {
        this.globalConfig = globalConfig;
    }

    @Override
    public boolean isGenerateEnable() {
        return globalConfig.isControllerGenerateEnable();
    }

    @Override
    public boolean isOverride() {
        return globalConfig.isControllerOverwriteEnable();
    }

    @Override
    public ExtControllerConfig enableGenerate() {
        globalConfig.enableController();
        return this;
    }

    @Override
    public ExtControllerConfig override() {
        globalConfig.setControllerOverwriteEnable(true);
        return this;
    }
}
