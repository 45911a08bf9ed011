package io.gitee.gzcltech.mvp.codegen.commons;

/**
 * 自定义参数Key
 *
 */
public class CustomKey {

    /**
     * 应用名称key
     */
    public static final String APP_NAME = "appName";
    /**
     * 多数据源名称key
     */
    public static final String MAPPER_DATASOURCE_NAME = "mapperDataSourceName";


}
