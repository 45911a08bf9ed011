/*
 * Serializable holder of an overwrite flag, a package name with a fallback, and a class-name rule.
 */
package io.gitee.gzcltech.mvp.codegen.config;

import java.io.Serializable;

public class RequestConfig implements Serializable {

    private static final long serialVersionUID = -4995899466093855680L;

    private boolean overwriteEnable;

    private String simplePackageName;

    public boolean isOverwriteEnable() {
        return overwriteEnable;
    }

    public RequestConfig setOverwriteEnable(boolean overwriteEnable) {
        this.overwriteEnable = overwriteEnable;
        return this;
    }

    public String getSimplePackageName() {
        // Falls back to validator while nothing is set; setting null restores that fallback.
        if (simplePackageName == null) {
            return "validator";
        } else {
            return simplePackageName;
        }
    }

    /**
     * Returns void, unlike setOverwriteEnable, so it cannot be chained.
     */
    public void setSimplePackageName(String simplePackageName) {
        this.simplePackageName = simplePackageName;
    }

    /**
     * Appends Validator to the given name, so User becomes UserValidator.
     */
    public String buildClassName(String entityName) {
        return entityName +"Validator";
    }
}
