/*
 * An immutable pair of a module name and the ResourceBundle base name loaded for it; Lombok adds
 * the getters.
 */
package io.gitee.gzcltech.cyber.model.errors;

import lombok.Getter;

/**
 * 模块条目
 */
@Getter
public class ModuleEntry {

    /**
     * 模块名称
     */
    private final String moduleName;

    /**
     * 资源基础名称
     */
    private final String baseName;

    public ModuleEntry(String moduleName, String baseName) {
        this.moduleName = moduleName;
        this.baseName = baseName;
    }

}
