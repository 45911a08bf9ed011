/*
 * Reads the two message maps from the working directory, as user.dir/path/name_lang.properties and
 * user.dir/path/name.properties. With default settings and a zh locale that is
 * errors/message_zh.properties and errors/message.properties. Both files are loaded once in the
 * constructor, after the super constructor has set path, name and lang.
 */
package io.gitee.gzcltech.mvp.errors;

import io.gitee.gzcltech.mvp.shaded.org.apache.commons.io.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * 文件错误信息查找
 * <p>
 * <p>1、使用文件查找错误信息</p>
 * <p>3、提供属性[errors.lang], [errors.message.name], [errors.message.path]控制加载的资源文件</p>
 * <p>2、如果未提供[errors.lang, errors.message.path]的情况下，默认读取的文件夹为errors</p>
 */
public class FileMessageFinder extends AbstractMessageFinder {

    private final Properties localeMap;

    private final Properties defaultMap;

    public FileMessageFinder() {
        super();
        this.localeMap = init(this.path, this.name + "_" + this.lang);
        this.defaultMap = init(this.path, this.name);
    }

    public FileMessageFinder(String name) {
        super(name);
        this.localeMap = init(this.path, name + "_" + this.lang);
        this.defaultMap = init(this.path, name);
    }

    /**
     * An IOException is not rethrown, so construction still succeeds and the map holds whatever
     * was read, which is nothing for a missing file; lookups then fall through to the next source.
     */
    private Properties init(String dir, String name) {
        final Properties properties = new Properties();
        try {
            final File file = Paths.get(System.getProperty("user.dir"), dir, name + ".properties").toFile();
            if (file.exists()) {
                try (BufferedInputStream in = new BufferedInputStream(FileUtils.openInputStream(file))) {
                    properties.load(in);
                }
            }
        } catch (IOException e) {
            // ignore exception
        }
        return properties;
    }

    @Override
    protected Properties getLocaleMap() {
        return this.localeMap;
    }

    @Override
    protected Properties getDefaultMap() {
        return this.defaultMap;
    }

}
