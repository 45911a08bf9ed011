/*
 * Serializable holder of a single overwrite flag, false by default, whose setter returns this for
 * chaining.
 */
package io.gitee.gzcltech.mvp.codegen.config;

import java.io.Serializable;

public class BootstrapConfig implements Serializable {

    private static final long serialVersionUID = 9152148809116400972L;
    private boolean overwriteEnable;

    public boolean isOverwriteEnable() {
        return overwriteEnable;
    }

    public BootstrapConfig setOverwriteEnable(boolean overwriteEnable) {
        this.overwriteEnable = overwriteEnable;
        return this;
    }

}
