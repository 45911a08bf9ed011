/*
 * Static string helpers for this package; the class cannot be instantiated.
 */
package io.gitee.gzcltech.mvp.codegen.commons;

final class InternalUtil {

    private InternalUtil() {
    }

    static boolean isBlank(String str) {
        return str == null || str.isBlank();
    }

    /**
     * Null and empty input come back unchanged; "UserName" becomes "userName".
     */
    static String lowerFirst(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        return Character.toLowerCase(str.charAt(0)) + str.substring(1);
    }
}
