/*
 * Names validator classes from a mybatis-flex Table and optionally records a superclass for them.
 */
package io.gitee.gzcltech.mvp.codegen.config;

import com.mybatisflex.codegen.entity.Table;

public class ValidatorConfig extends BaseConfig<ValidatorConfig> {

    private Class<?> superClass;

    public ValidatorConfig setSuperClass(Class<?> superClass) {
        this.superClass = superClass;
        return this;
    }

    public String buildClassName(Table table) {
        // With entity file name Order this gives OrderValidator.
        return table.getEntityJavaFileName() + "Validator";
    }

    public String buildSuperClassName() {
        // Only the simple name is returned, without its package; the result is null when no
        // superclass is set.
        if (superClass != null) {
            return superClass.getSimpleName();
        }
        return null;
    }

    public Class<?> getSuperClass() {
        return superClass;
    }
}
