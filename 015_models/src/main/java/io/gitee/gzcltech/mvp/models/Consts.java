/*
 * Shared string constants: a literal marker for null values and an empty string.
 */
package io.gitee.gzcltech.mvp.models;

public class Consts {
    public static final String STR_NULL = "<NULL>";
    public static final String STR_BLANK = "";
}
