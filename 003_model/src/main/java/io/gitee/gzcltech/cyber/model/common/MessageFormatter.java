package io.gitee.gzcltech.cyber.model.common;

/**
 * Fills {@code {}} placeholders with the arguments in order, as log messages use them.
 * A placeholder without an argument stays as written; extra arguments are ignored.
 */
public final class MessageFormatter {

    private static final String PLACEHOLDER = "{}";

    private MessageFormatter() {
    }

    public static String format(String pattern, Object... args) {
        if (pattern == null || args == null || args.length == 0) {
            return pattern;
        }
        StringBuilder sb = new StringBuilder(pattern.length() + 16 * args.length);
        int start = 0;
        for (Object arg : args) {
            int index = pattern.indexOf(PLACEHOLDER, start);
            if (index < 0) {
                break;
            }
            sb.append(pattern, start, index).append(arg);
            start = index + PLACEHOLDER.length();
        }
        sb.append(pattern, start, pattern.length());
        return sb.toString();
    }
}
