/*
 * Each constant pairs a numeric code with a default text that may hold {0}-style slots for callers
 * to fill. The two resolve methods look up a constant by number or by numeric string and return
 * null when nothing matches.
 */
package io.gitee.gzcltech.mvp.errors;

/**
 * 错误码, 值同时是默认的HTTP状态码来源(成功200, 内部错误500); 默认信息可被errors/message*.properties覆盖
 */
public enum ErrorCodeEnum {
    OK(200, "OK"),
    PARAM(100, "Parameter error"),
    ILLEGAL_INSTANCE_OF(104, "{0} is not an instance of {1}"),
    ILLEGAL_ASSIGNABLE(105, "{0} is not assignable to {1}"),
    NULL_EXCEPTION(107, "{0} must not be null"),
    BLANK_EXCEPTION(108, "{0} must not be blank"),
    EMPTY_COLLECTION_EXCEPTION(109, "{0} must not be empty"),
    EMPTY_MAP_EXCEPTION(110, "{0} must not be empty"),
    NULL_ELEMENT_IN_COLLECTION(111, "{0} must not contain null elements"),
    ILLEGAL_STATE(112, "Illegal state"),
    ILLEGAL_STATE1(113, "Illegal state of {0}"),
    ILLEGAL_STATE2(114, "Illegal state of {0}: {1}"),
    ILLEGAL_STATE3(115, "Illegal state of {0}: {1}, {2}"),
    BAD_DATA(120, "Bad data"),
    INTERNAL_SERVER_ERROR(500, "Internal Server Error");

    private final int value;
    private final String reasonPhrase;

    ErrorCodeEnum(int value, String reasonPhrase) {
        this.value = value;
        this.reasonPhrase = reasonPhrase;
    }

    public int value() {
        return value;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    /**
     * @return 错误码对应的枚举, 没有时返回null
     */
    public static ErrorCodeEnum resolve(int code) {
        // Linear scan over values(); the codes are all distinct, so the first match is the only
        // one.
        for (ErrorCodeEnum e : values()) {
            if (e.value == code) {
                return e;
            }
        }
        return null;
    }

    /**
     * @return 错误码对应的默认信息, 没有时返回null
     */
    public static String resolve(String code) {
        // For example " 107 " trims to 107 and yields "{0} must not be null". A null code or a
        // non-numeric one such as "A0400" lands in the catch and yields null, the same as an
        // unknown number.
        try {
            ErrorCodeEnum e = resolve(Integer.parseInt(code.trim()));
            return e == null ? null : e.getReasonPhrase();
        } catch (NumberFormatException | NullPointerException ex) {
            return null;
        }
    }
}
