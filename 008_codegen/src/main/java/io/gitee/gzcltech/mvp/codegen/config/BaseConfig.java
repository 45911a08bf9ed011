/*
 * Self-typed base for generator settings. Its generate and override switches start false, and each
 * toggle returns the subclass type T, so chained calls keep access to subclass setters.
 */
package io.gitee.gzcltech.mvp.codegen.config;

public class BaseConfig<T extends BaseConfig<T>> {

    private boolean generateEnable;
    private boolean override;

    public T enableGenerate() {
        this.generateEnable = true;
        // Unchecked cast, valid as long as each subclass binds T to itself.
        return (T) this;
    }

    public T override() {
        this.override = true;
        return (T) this;
    }

    public T disableGenerate() {
        this.generateEnable = false;
        return (T) this;
    }

    public T disableOverride() {
        this.override = false;
        return (T) this;
    }

    public boolean isGenerateEnable() {
        return generateEnable;
    }

    public boolean isOverride() {
        return override;
    }
}
