/*
 * Maps BaseConfig's checks and fluent calls onto the mapper XML switches of the shared
 * GlobalConfig, keeping no state of its own. standalone() never calls enableGenerate() here, so
 * XML generation follows the GlobalConfig's own setting.
 */
package io.gitee.gzcltech.mvp.codegen.config;

import com.mybatisflex.codegen.config.GlobalConfig;

public class ExtMapperXmlConfig extends BaseConfig<ExtMapperXmlConfig> {

    private final GlobalConfig globalConfig;

    public ExtMapperXmlConfig(GlobalConfig globalConfig) {
        this.globalConfig = globalConfig;
    }

    @Override
    public boolean isGenerateEnable() {
        return globalConfig.isMapperXmlGenerateEnable();
    }

    @Override
    public boolean isOverride() {
        return globalConfig.isMapperXmlOverwriteEnable();
    }

    @Override
    public ExtMapperXmlConfig enableGenerate() {
        globalConfig.enableMapperXml();
        return this;
    }

    @Override
    public ExtMapperXmlConfig override() {
        globalConfig.setMapperXmlOverwriteEnable(true);
        return this;
    }

}
