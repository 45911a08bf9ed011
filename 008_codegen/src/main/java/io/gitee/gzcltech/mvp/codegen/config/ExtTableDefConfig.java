/*
 * Maps BaseConfig's enable and override calls onto the table-definition switches of the shared
 * GlobalConfig, so the state lives there and every holder of that GlobalConfig sees it. override()
 * can only set overwrite to true.
 */
package io.gitee.gzcltech.mvp.codegen.config;

import com.mybatisflex.codegen.config.GlobalConfig;

public class ExtTableDefConfig extends BaseConfig<ExtTableDefConfig> {

    private final GlobalConfig globalConfig;

    public ExtTableDefConfig(GlobalConfig globalConfig) {
        this.globalConfig = globalConfig;
    }

    @Override
    public boolean isGenerateEnable() {
        return globalConfig.isTableDefGenerateEnable();
    }

    @Override
    public boolean isOverride() {
        return globalConfig.isTableDefOverwriteEnable();
    }

    @Override
    public ExtTableDefConfig enableGenerate() {
        globalConfig.enableTableDef();
        return this;
    }

    @Override
    public ExtTableDefConfig override() {
        globalConfig.setTableDefOverwriteEnable(true);
        return this;
    }
}
