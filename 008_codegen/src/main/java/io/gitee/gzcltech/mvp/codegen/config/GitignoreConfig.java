/*
 * Adds a java flag, which defaults to false, to the base settings; standalone() enables generation
 * but never sets the flag.
 */
package io.gitee.gzcltech.mvp.codegen.config;

/**
 * .gitignore代码生成配置
 */
public class GitignoreConfig extends BaseConfig<GitignoreConfig> {

    private boolean java;

    public GitignoreConfig setJava(boolean java) {
        this.java = java;

        return this;
    }

    public boolean isJava() {
        return java;
    }
}
