/*
 * Renders the entity Java source for one table and, when the entity config enables a base class, a
 * second base-class source too. generate checks the global entity switch, then calls
 * genEntityClass and genBaseClass in turn. Each builds its own GeneratorHandler from the ENTITY or
 * ENTITY_BASE members of the class-part enums and gives it a template name plus a parameter map.
 * The withBaseClassEnable flag drives both methods, so the entity template choice and whether a
 * base class is written always agree.
 */
package io.gitee.gzcltech.mvp.codegen.generator;

import com.mybatisflex.codegen.config.EntityConfig;
import com.mybatisflex.codegen.config.GlobalConfig;
import com.mybatisflex.codegen.entity.Table;
import com.mybatisflex.codegen.generator.IGenerator;

import io.gitee.gzcltech.mvp.codegen.enums.ClassAnnotationEnum;
import io.gitee.gzcltech.mvp.codegen.enums.ClassCommentEnum;
import io.gitee.gzcltech.mvp.codegen.enums.ClassExtendsEnum;
import io.gitee.gzcltech.mvp.codegen.enums.ClassImplementsEnum;
import io.gitee.gzcltech.mvp.codegen.enums.ClassImportEnum;
import io.gitee.gzcltech.mvp.codegen.enums.ClassNameEnum;
import io.gitee.gzcltech.mvp.codegen.enums.ClassPackageEnum;
import io.gitee.gzcltech.mvp.codegen.enums.JavaFileEnum;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 实体generator
 *
 */
public class NewEntityGenerator implements IGenerator {

    private static final String TEMPLATE = "entity.ftl";
    private static final String TEMPLATE_WITH_BASE = "entityWithBase.ftl";

    /**
     * Used for the plain entity and for the base class; an entity that extends a base class always
     * uses TEMPLATE_WITH_BASE, so changing this does not affect that file.
     */
    private String templatePath = TEMPLATE;

    public NewEntityGenerator() {
    }

    public String getTemplatePath() {
        return templatePath;
    }

    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
    }

    @Override
    public void generate(Table table, GlobalConfig globalConfig) {
        if (!globalConfig.isEntityGenerateEnable()) {
            return;
        }

        genEntityClass(table, globalConfig);
        genBaseClass(table, globalConfig);
    }

    private void genEntityClass(Table table, GlobalConfig globalConfig) {
        EntityConfig entityConfig = globalConfig.getEntityConfig();
        GeneratorHandler handler = new GeneratorHandler(table, globalConfig, JavaFileEnum.ENTITY,
                entityConfig.isOverwriteEnable(), ClassPackageEnum.ENTITY, ClassImportEnum.ENTITY, ClassAnnotationEnum.ENTITY,
                ClassNameEnum.ENTITY, ClassExtendsEnum.ENTITY, ClassImplementsEnum.ENTITY, ClassCommentEnum.ENTITY);

        Map<String, Object> params = new HashMap<>(6);

        // Without a base class the entity is rendered from templatePath with an empty map.
        if (!entityConfig.isWithBaseClassEnable()) {
            handler.generate(templatePath, params);
            return;
        }

        // The entity template gets the base class's package and name from the same ENTITY_BASE
        // enums genBaseClass uses, so the reference matches the generated base class.
        params.put("baseClassPackage", ClassPackageEnum.ENTITY_BASE.get(table, globalConfig));
        params.put("baseClassName", ClassNameEnum.ENTITY_BASE.get(table, globalConfig));
        handler.generate(TEMPLATE_WITH_BASE, params);
    }

    private void genBaseClass(Table table, GlobalConfig globalConfig) {
        EntityConfig entityConfig = globalConfig.getEntityConfig();
        if (!entityConfig.isWithBaseClassEnable()) {
            return;
        }

        GeneratorHandler handler = new GeneratorHandler(table, globalConfig, JavaFileEnum.ENTITY_BASE,
                entityConfig.isOverwriteEnable(), ClassPackageEnum.ENTITY_BASE, ClassImportEnum.ENTITY_BASE, ClassAnnotationEnum.ENTITY_BASE,
                ClassNameEnum.ENTITY_BASE, ClassExtendsEnum.ENTITY_BASE, ClassImplementsEnum.ENTITY_BASE, ClassCommentEnum.ENTITY_BASE);

        // The base class is rendered from templatePath with no extra keys.
        Map<String, Object> params = Collections.emptyMap();

        handler.generate(templatePath, params);
    }

}
