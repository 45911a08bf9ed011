/*
 * Assembles an ErrorMessage from a code, an optional explicit message, an optional status and up
 * to six positional arguments. build() falls back to the shared MessageFinderInstance when no
 * message was given, lets a trailing |number in the text override the status, then fills the {0}
 * to {5} placeholders. The static factories only preset the code, status or message and return the
 * builder for further chaining.
 */
package io.gitee.gzcltech.mvp.errors;

import java.util.Optional;

/**
 * 错误报文建造器
 *
 * @see FileMessageFinder
 */
public class ErrorMessageBuilder {

    private static final String PROP_KEY_APP_NAME = "errors.app.name";

    /**
     * Primitive, so a builder whose code was never set reports code 0 and looks up its message
     * under the key "0".
     */
    private int code;

    private String message;

    private Integer statusCode;

    private Object arg0;

    private Object arg1;

    private Object arg2;

    private Object arg3;

    private Object arg4;

    private Object arg5;

    public ErrorMessageBuilder code(ErrorCodeEnum errorCode) {
        this.code = errorCode.value();
        return this;
    }

    public ErrorMessageBuilder code(int code) {
        this.code = code;
        return this;
    }

    public ErrorMessageBuilder message(String message) {
        this.message = message;
        return this;
    }

    public ErrorMessageBuilder status(Integer statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public ErrorMessageBuilder arg1(Object arg1) {
        this.arg1 = arg1;
        return this;
    }

    public ErrorMessageBuilder arg2(Object arg2) {
        this.arg2 = arg2;
        return this;
    }

    public ErrorMessageBuilder arg3(Object arg3) {
        this.arg3 = arg3;
        return this;
    }

    public ErrorMessageBuilder arg4(Object arg4) {
        this.arg4 = arg4;
        return this;
    }

    public ErrorMessageBuilder arg5(Object arg5) {
        this.arg5 = arg5;
        return this;
    }

    public ErrorMessageBuilder arg0(Object arg0) {
        this.arg0 = arg0;
        return this;
    }

    public ErrorMessage build() {
        // Read on every build; when errors.app.name is unset the resulting source is null.
        final String appName = System.getProperty(PROP_KEY_APP_NAME, null);
        // 设置默认HTTP状态码
        Integer status = Optional.ofNullable(statusCode)
                .orElse(ErrorCodeEnum.INTERNAL_SERVER_ERROR.value());
        // 尝试提取错误信息
        final String messageNew = Optional.ofNullable(message)
                .orElseGet(() -> MessageFinderInstance.get().find(code));
        final StringBuilder sb = new StringBuilder();
        // A null message leaves the text empty, so the placeholder steps below work on an empty
        // string.
        if (messageNew != null) {
            // 错误信息格式: 信息|状态码
            final int index = messageNew.lastIndexOf('|');
            if (index > -1) {
                try {
                    status = Integer.parseInt(messageNew.substring(index + 1));
                    sb.append(messageNew, 0, index);
                } catch (NumberFormatException e) {
                    sb.append(messageNew);
                }
            } else {
                sb.append(messageNew);
            }
        }
        String s = sb.toString();
        // Replacements run in order 0 to 5 on the growing string, so argument text that itself
        // contains {1} to {5} is substituted again by later steps; a null argument just removes
        // its placeholder.
        s = s.replace("{0}", Optional.ofNullable(arg0).map(String::valueOf).orElse(""));
        s = s.replace("{1}", Optional.ofNullable(arg1).map(String::valueOf).orElse(""));
        s = s.replace("{2}", Optional.ofNullable(arg2).map(String::valueOf).orElse(""));
        s = s.replace("{3}", Optional.ofNullable(arg3).map(String::valueOf).orElse(""));
        s = s.replace("{4}", Optional.ofNullable(arg4).map(String::valueOf).orElse(""));
        s = s.replace("{5}", Optional.ofNullable(arg5).map(String::valueOf).orElse(""));
        return new ErrorMessage(String.valueOf(code), s,
                status,
                appName);
    }

    /**
     * Uses the OK enum value as both the code and the status; the message text comes from the
     * finders because none is set.
     */
    public static ErrorMessageBuilder success() {
        return new ErrorMessageBuilder()
                .code(ErrorCodeEnum.OK)
                .status(ErrorCodeEnum.OK.value());
    }

    public static ErrorMessageBuilder fail(int code, String message) {
        return new ErrorMessageBuilder()
                .code(code).message(message);
    }

    public static ErrorMessageBuilder fail(String message) {
        return new ErrorMessageBuilder()
                .code(ErrorCodeEnum.INTERNAL_SERVER_ERROR).message(message);
    }

    public static ErrorMessageBuilder fail(ErrorCodeEnum codeEnum) {
        return new ErrorMessageBuilder()
                .code(codeEnum);
    }

    public static ErrorMessageBuilder paramError(String message) {
        return new ErrorMessageBuilder().code(ErrorCodeEnum.PARAM).message(message);
    }

    public static ErrorMessageBuilder badData(String message) {
        return new ErrorMessageBuilder().code(ErrorCodeEnum.BAD_DATA).message(message);
    }

    public static ErrorMessageBuilder paramError() {
        return new ErrorMessageBuilder().code(ErrorCodeEnum.PARAM);
    }

    public static ErrorMessageBuilder badData() {
        return new ErrorMessageBuilder().code(ErrorCodeEnum.BAD_DATA);
    }

}
