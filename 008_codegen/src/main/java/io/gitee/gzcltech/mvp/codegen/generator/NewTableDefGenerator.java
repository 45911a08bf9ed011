/*
 * Renders the TableDef source for one table when table-def generation is enabled. generate builds
 * a GeneratorHandler from the TABLE_DEF members of the class-part enums and the table-def config's
 * overwrite flag. It then computes three field names through the table-def config's buildFieldName
 * and passes them to templatePath.
 */
package io.gitee.gzcltech.mvp.codegen.generator;

import com.mybatisflex.codegen.config.GlobalConfig;
import com.mybatisflex.codegen.config.TableDefConfig;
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

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 根据表定义生成 TableDef 类
 * 如： QueryColumn ACCOUNT = new QueryColumn(TABLE_NAME, "account");
 *
 */
public class NewTableDefGenerator implements IGenerator {

    private static final String TEMPLATE = "tableDef.ftl";

    /**
     * Defaults to tableDef.ftl; setTemplatePath replaces it for later calls.
     */
    private String templatePath = TEMPLATE;

    public NewTableDefGenerator() {
    }

    public String getTemplatePath() {
        return templatePath;
    }

    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
    }

    @Override
    public void generate(Table table, GlobalConfig globalConfig) {
        if (!globalConfig.isTableDefGenerateEnable()) {
            return;
        }

        GeneratorHandler handler = new GeneratorHandler(table, globalConfig, JavaFileEnum.TABLE_DEF,
                globalConfig.getTableDefConfig().isOverwriteEnable(),
                ClassPackageEnum.TABLE_DEF, ClassImportEnum.TABLE_DEF, ClassAnnotationEnum.TABLE_DEF,
                ClassNameEnum.TABLE_DEF, ClassExtendsEnum.TABLE_DEF, ClassImplementsEnum.TABLE_DEF, ClassCommentEnum.TABLE_DEF);

        TableDefConfig tableDefConfig = globalConfig.getTableDefConfig();
        Map<String, Object> params = new HashMap<>();
        // The instance field name starts from the entity class name followed by the configured
        // instance suffix; for entity Account and suffix Def, buildFieldName receives
        // "AccountDef".
        params.put("instanceName", tableDefConfig.buildFieldName(table.buildEntityClassName() + tableDefConfig.getInstanceSuffix()));
        // The all-columns and default-columns names pass through the same buildFieldName rule as
        // the instance name, so all three follow one naming style.
        params.put("allColumnsName", tableDefConfig.buildFieldName("allColumns"));
        params.put("defaultColumnsName", tableDefConfig.buildFieldName("defaultColumns"));

        handler.generate(templatePath, params);
    }

}
