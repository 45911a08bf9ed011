/*
 * Singleton yavi MessageFormatter that resolves validation message keys from the "validator"
 * properties files, trying the language-specific file first and then the suffix-less one, and
 * falls back to the default format the validator supplies.
 */
package io.gitee.gzcltech.mvp.errors;

import am.ik.yavi.message.MessageFormatter;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Optional;

/**
 * 异常信息加载类
 *
 */
public enum ResourceMessageFormatter implements MessageFormatter {
    INSTANCE;

    private final ErrorMessageFinder messageFinder = ErrorMessageFinder.create("validator");
    private final ErrorMessageFinder defaultMessageFinder = ErrorMessageFinder.create("validator", null);

    @Override
    public String format(String messageKey, String defaultMessageFormat, Object[] args, Locale locale) {
        String format = this.get(messageKey);
        if(format == null){
            format = defaultMessageFormat;
        }
        // The locale comes from errors.lang or the JVM default, not from the locale parameter.
        Locale localeNew = Optional.ofNullable(System.getProperty(Consts.PROP_KEY_LANG))
                .map(InternalUtil::toLocale)
                .orElseGet(Locale::getDefault);
        // MessageFormat fills {0}, {1}, and so on from args: "{0} is blank" with ["name"] gives
        // "name is blank". A single quote in the template escapes text.
        return new MessageFormat(format, localeNew).format(args);
    }

    public String get(String messageKey) {

        String property = messageFinder.getProperties().getProperty(messageKey, null);
        if (property == null) {
            property = defaultMessageFinder.getProperties().getProperty(messageKey, null);
        }
        return property;
    }
}
