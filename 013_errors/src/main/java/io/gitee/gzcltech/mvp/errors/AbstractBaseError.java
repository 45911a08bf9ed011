/*
 * Looks up a message text by code in a named properties set, trying the language-specific file
 * first and then the file without a language suffix; returns null when neither has the code.
 */
package io.gitee.gzcltech.mvp.errors;

/**
 * 异常信息加载类
 *
 */
public abstract class AbstractBaseError {
    protected ErrorMessageFinder messageFinder;
    protected ErrorMessageFinder defaultMessageFinder;

    public AbstractBaseError(String name) {
        this.messageFinder = ErrorMessageFinder.create(name);
        this.defaultMessageFinder = ErrorMessageFinder.create(name, null);
    }

    public String get(String code) {
        String property = messageFinder.getProperties().getProperty(code, null);
        if (property == null) {
            property = defaultMessageFinder.getProperties().getProperty(code, null);
        }
        return property;
    }
}
