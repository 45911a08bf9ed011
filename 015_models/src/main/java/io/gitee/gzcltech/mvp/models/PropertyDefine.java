/*
 * Holds configuration property keys; ZONE_ID and APP_NAME both begin with the PREFIX value.
 */
package io.gitee.gzcltech.mvp.models;

public class PropertyDefine {
    /**
     * 配置前缀
     */
    public final static String PREFIX = "specs.";
    /**
     * 分区ID
     */
    public final static String ZONE_ID = "specs.zoneid";
    /**
     * 应用名
     */
    public final static String APP_NAME = "specs.appname";
}
