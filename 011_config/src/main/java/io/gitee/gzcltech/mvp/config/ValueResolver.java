/*
 * Expands one placeholder of the form ${key} or #{key}, optionally with :default, into a
 * configuration value; $ reads a Helidon config built with system properties disabled, # one built
 * with environment variables disabled.
 */
package io.gitee.gzcltech.mvp.config;

/**
 * 实现占位符功能
 */
public class ValueResolver {

    private static final io.helidon.config.Config SYSTEM_CONFIG = io.helidon.config.Config
            .builder()
            .disableSystemPropertiesSource()
            .build();

    private static final io.helidon.config.Config PROPETIES_CONFIG = io.helidon.config.Config
            .builder()
            .disableEnvironmentVariablesSource()
            .build();

    public static String resolve(String value) {
        if (null == value) {
            return null;
        }
        String cleanValue = value.trim();
        final int length = cleanValue.length();
        // Three characters or fewer cannot hold a key between braces, e.g. "${}"; the untrimmed
        // original is returned here as in every other non-placeholder case.
        if (length <= 3) {
            return value;
        }
        char firstChar = cleanValue.charAt(0);
        if (!(firstChar == '$' || firstChar == '#')) {
            return value;
        }
        if (cleanValue.charAt(1) != '{') {
            return value;
        }
        if (cleanValue.charAt(length - 1) != '}') {
            return value;
        }
        final String defaultValue;
        int keyEndIndex;
        // The first colon anywhere splits key from default: "${PORT:8080}" gives key "PORT" and
        // default "8080"; the default is not trimmed.
        int colonIndex = cleanValue.indexOf(':');
        if (colonIndex < 0) {
            defaultValue = null;
            keyEndIndex = length - 1;
        } else {
            defaultValue = cleanValue.substring(colonIndex + 1, length - 1);
            keyEndIndex = colonIndex;
        }
        String key = cleanValue.substring(2, keyEndIndex).trim();
        // A key of "null" in any case yields null without a lookup.
        if ("null".equalsIgnoreCase(key)) {
            return null;
        }
        if (firstChar == '$') {
            return SYSTEM_CONFIG.get(key).asString().orElse(defaultValue);
        }
        return PROPETIES_CONFIG.get(key).asString().orElse(defaultValue);
    }
}
