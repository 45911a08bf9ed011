package io.gitee.gzcltech.mvp.codegen.generator;

import com.mybatisflex.codegen.entity.Table;
import com.mybatisflex.codegen.generator.IGenerator;

import io.gitee.gzcltech.mvp.codegen.config.ExtGlobalConfig;
import io.gitee.gzcltech.mvp.codegen.config.GitignoreConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

public class GitignoreGenerator extends AbstractOnceGenerator implements IGenerator {

    private static final String TEMPLATE = "gitignore.ftl";

    public GitignoreGenerator() {
        this(TEMPLATE);
    }

    public GitignoreGenerator(String templatePath) {
        super(templatePath);
    }

    @Override
    protected void generate0(Table table, ExtGlobalConfig extGlobalConfig) {
        GitignoreConfig gitignoreConfig = extGlobalConfig.getGitignoreConfig();
        if (!gitignoreConfig.isGenerateEnable()) {
            return;
        }
        String baseDir = extGlobalConfig.getBaseDir();
        Path gitignoreFile = Paths.get(baseDir, ".gitignore");
        if (!gitignoreConfig.isOverride() && Files.exists(gitignoreFile)) {
            return;
        }
        extGlobalConfig.getTemplateConfig().getTemplate().generate(Collections.emptyMap(), getTemplatePath(), gitignoreFile.toFile());
        System.out.println("Gitignore ---> " + gitignoreFile);
    }
}
