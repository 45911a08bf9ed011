/*
 * Singleton lookup over the "message" properties files that falls back to
 * ErrorCodeEnum.resolve(code) when neither file has the code.
 */
package io.gitee.gzcltech.mvp.errors;

import java.util.Optional;

/**
 * 异常信息加载类
 *
 */
public class MessageError extends AbstractBaseError {
    public static final MessageError INSTANCE = new MessageError();

    private MessageError() {
        super("message");
    }

    @Override
    public String get(String code) {
        return Optional.ofNullable(super.get(code))
                .orElseGet(() -> ErrorCodeEnum.resolve(code));
    }
}
