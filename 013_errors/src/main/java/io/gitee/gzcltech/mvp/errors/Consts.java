/*
 * Names of JVM system properties that control where and in which language error messages are
 * loaded.
 */
package io.gitee.gzcltech.mvp.errors;

public class Consts {
    public static final String PROP_KEY_MESSAGE_PATH = "errors.message.path";
    public static final String PROP_KEY_LANG = "errors.lang";
    public static final String PROP_KEY_APP_NAME = "errors.app.name";

}
