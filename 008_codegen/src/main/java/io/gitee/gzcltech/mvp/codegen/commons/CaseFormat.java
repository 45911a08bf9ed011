package io.gitee.gzcltech.mvp.codegen.commons;

/**
 * 命名格式转换，如 SysUser → sys-user / sys_user
 */
public enum CaseFormat {
    LOWER_HYPHEN(CharMatcher.is('-'), "-") {
        @Override
        String normalizeWord(String word) {
            return word.toLowerCase();
        }
    },
    LOWER_UNDERSCORE(CharMatcher.is('_'), "_") {
        @Override
        String normalizeWord(String word) {
            return word.toLowerCase();
        }
    },
    LOWER_CAMEL(CharMatcher.inRange('A', 'Z'), "") {
        @Override
        String normalizeWord(String word) {
            return firstCharOnlyToUpper(word);
        }

        @Override
        String normalizeFirstWord(String word) {
            return word.toLowerCase();
        }
    },
    UPPER_CAMEL(CharMatcher.inRange('A', 'Z'), "") {
        @Override
        String normalizeWord(String word) {
            return firstCharOnlyToUpper(word);
        }
    },
    UPPER_UNDERSCORE(CharMatcher.is('_'), "_") {
        @Override
        String normalizeWord(String word) {
            return word.toUpperCase();
        }
    };

    private final CharMatcher wordBoundary;
    private final String wordSeparator;

    CaseFormat(CharMatcher wordBoundary, String wordSeparator) {
        this.wordBoundary = wordBoundary;
        this.wordSeparator = wordSeparator;
    }

    public String to(CaseFormat format, String str) {
        if (format == this || str == null) {
            return str;
        }
        StringBuilder out = null;
        int i = 0;
        int j = -1;
        while ((j = wordBoundary.indexIn(str, ++j)) != -1) {
            if (i == 0) {
                out = new StringBuilder(str.length() + 4 * format.wordSeparator.length());
                out.append(format.normalizeFirstWord(str.substring(i, j)));
            } else {
                out.append(format.normalizeWord(str.substring(i, j)));
            }
            out.append(format.wordSeparator);
            i = j + wordSeparator.length();
        }
        return i == 0 ? format.normalizeFirstWord(str) : out.append(format.normalizeWord(str.substring(i))).toString();
    }

    abstract String normalizeWord(String word);

    String normalizeFirstWord(String word) {
        return normalizeWord(word);
    }

    private static String firstCharOnlyToUpper(String word) {
        return word.isEmpty() ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1).toLowerCase();
    }
}
