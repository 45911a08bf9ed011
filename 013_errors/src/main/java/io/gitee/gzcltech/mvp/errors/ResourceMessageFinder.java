/*
 * Loads the two message maps from the classpath as classpath:path/name_lang.properties and
 * classpath:path/name.properties, for example classpath:errors/message_zh.properties, once at
 * construction. The ResourceLoader is static and shared by every instance.
 */
package io.gitee.gzcltech.mvp.errors;

import io.gitee.gzcltech.mvp.shaded.org.springframework.core.io.DefaultResourceLoader;
import io.gitee.gzcltech.mvp.shaded.org.springframework.core.io.Resource;
import io.gitee.gzcltech.mvp.shaded.org.springframework.core.io.ResourceLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 资源文件查找
 * <p>1、使用资源文件查找错误信息</p>
 * <p>3、提供属性[errors.lang], [errors.message.name], [errors.message.path]控制加载的资源文件</p>
 * <p>2、如果未提供[errors.lang, errors.message.path]的情况下，默认读取的文件夹为errors</p>
 */
public class ResourceMessageFinder extends AbstractMessageFinder {

    private static final ResourceLoader loader = new DefaultResourceLoader();

    private final Properties localeMap;

    private final Properties defaultMap;

    public ResourceMessageFinder(String name) {
        super(name);
        // The parts are joined with "/" rather than the platform file separator, because classpath
        // resource names use forward slashes.
        this.localeMap = init(this.path + "/" + name + "_" + this.lang);
        this.defaultMap = init(this.path + "/" + name);
    }

    public ResourceMessageFinder() {
        super();
        this.localeMap = init(this.path + "/" + this.name + "_" + this.lang);
        this.defaultMap = init(this.path + "/" + this.name);
    }

    /**
     * If the resource does not exist, getInputStream throws an IOException, which is swallowed so
     * the map stays empty and lookups fall through to the caller's fallback.
     */
    private Properties init(String name) {
        final Properties properties = new Properties();
        try {
            final Resource resource = loader.getResource(ResourceLoader.CLASSPATH_URL_PREFIX + name + ".properties");
            try (InputStream in = resource.getInputStream()) {
                properties.load(in);
            }
        } catch (IOException e) {
            // 忽略IO异常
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
