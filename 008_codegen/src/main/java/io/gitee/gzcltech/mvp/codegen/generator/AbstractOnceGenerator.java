/*
 * Runs the base generation at most once per instance. A private executed flag hides the inherited
 * one and is set after the first call, even a call that found no ext config, so every later call
 * returns at once.
 */
package io.gitee.gzcltech.mvp.codegen.generator;

import com.mybatisflex.codegen.config.GlobalConfig;
import com.mybatisflex.codegen.entity.Table;

public abstract class AbstractOnceGenerator extends AbstractGenerator {

    private volatile boolean executed;

    public AbstractOnceGenerator(String templatePath) {
        super(templatePath);
    }

    @Override
    public void generate(Table table, GlobalConfig globalConfig) {
        if (executed) {
            return;
        }
        super.generate(table, globalConfig);
        executed = true;
    }
}
