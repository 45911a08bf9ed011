/*
 * Wraps a string code in a value object and predefines shared instances grouped by range: 000 for
 * success, 1xx for system and argument checks, 13x for uploads, 14x for downloads, and 500 for an
 * internal error.
 */
package io.gitee.gzcltech.mvp.errors;

/**
 * 自定义异常码
 *
 */
public class ErrorCode {

    public static final ErrorCode SUCCESS = new ErrorCode("000");
    //系统级异常
    public static final ErrorCode PARAM = new ErrorCode("100");
    public static final ErrorCode UNAUTHORIZED = new ErrorCode("101");
    public static final ErrorCode NOT_FOUND = new ErrorCode("102");
    public static final ErrorCode METHOD_NOT_ALLOWED = new ErrorCode("103");
    public static final ErrorCode INSTANCE_OF = new ErrorCode("104");
    public static final ErrorCode ASSIGNABLE = new ErrorCode("105");
    public static final ErrorCode TIMEOUT = new ErrorCode("106");
    public static final ErrorCode NOT_NULL = new ErrorCode("107");
    public static final ErrorCode NOT_BLANK = new ErrorCode("108");
    public static final ErrorCode COLLECTION_NOT_EMPTY = new ErrorCode("109");
    public static final ErrorCode MAP_NOT_EMPTY = new ErrorCode("110");
    public static final ErrorCode COLLECTION_CONTAIN_NULL_ELEMENTS = new ErrorCode("111");
    public static final ErrorCode ILLEGAL_STATE = new ErrorCode("112");
    public static final ErrorCode ILLEGAL_STATE1 = new ErrorCode("113");
    public static final ErrorCode ILLEGAL_STATE2 = new ErrorCode("114");
    public static final ErrorCode ILLEGAL_STATE3 = new ErrorCode("115");
    public static final ErrorCode ERROR_CAST = new ErrorCode("116");
    //上传异常
    public static final ErrorCode UPLOAD_FILE = new ErrorCode("130");
    public static final ErrorCode UPLOAD_PHOTO = new ErrorCode("131");
    public static final ErrorCode UPLOAD_VIDEO = new ErrorCode("132");
    public static final ErrorCode UPLOAD_AUDIO = new ErrorCode("133");
    //下载异常
    public static final ErrorCode DOWNLOAD_FILE = new ErrorCode("140");
    public static final ErrorCode DOWNLOAD_PHOTO = new ErrorCode("141");
    public static final ErrorCode DOWNLOAD_VIDEO = new ErrorCode("142");
    public static final ErrorCode DOWNLOAD_AUDIO = new ErrorCode("143");
    public static final ErrorCode INTERNAL_SERVER_ERROR = new ErrorCode("500");
    /**
     * Stored exactly as given, with no validation, so any string is accepted, including null.
     */
    private final String code;

    /**
     * The public constructor lets callers define codes beyond the constants. equals is not
     * overridden, so two instances built from the same code string are still unequal; compare
     * getCode() values instead.
     */
    public ErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

}
