/*
 * Checks that error-code messages are resolved in the locale set for the current thread through
 * LocaleContextHolder. A module bundle registered at run time replaces the shipped text for the
 * codes it holds, and codes it lacks fall back to the shipped bundle. It also checks that
 * BizException takes its message, string code and error code from the code it is built with, and
 * that a null error code is rejected with a named message.
 */
package io.gitee.gzcltech.cyber.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.gitee.gzcltech.cyber.model.errors.BizErrorCode;
import io.gitee.gzcltech.cyber.model.errors.BizException;
import io.gitee.gzcltech.cyber.model.errors.CommonErrorCode;
import io.gitee.gzcltech.cyber.model.errors.ErrorCodeMessageSourceHolder;
import io.gitee.gzcltech.cyber.model.errors.IErrorCode;
import io.gitee.gzcltech.cyber.model.errors.LocaleContextHolder;

import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ErrorCodeTest {

    /**
     * The locale is per-thread state; clearing it keeps one test's locale from reaching the next
     * test on the same thread.
     */
    @AfterEach
    void clearLocale() {
        LocaleContextHolder.getInstance().clear();
    }

    @Test
    void messagesFollowTheThreadLocale() {
        // Registers the test bundle; only the assertions below show which codes it covers, such as
        // DATA_NOT_FOUND in Chinese.
        ErrorCodeMessageSourceHolder.getMessageSource().registerModule(50, "test", "i18n/test_errors");
        LocaleContextHolder locales = LocaleContextHolder.getInstance();

        locales.setCurrentLocale(Locale.ENGLISH);
        assertEquals("Data not found", CommonErrorCode.DATA_NOT_FOUND.getMessage());
        // The argument 32 fills the placeholder in the message text, giving "longer than 32".
        assertEquals("Parameter longer than 32", BizErrorCode.PARAM_LENGTH_ERROR.getMessage(32));
        BizException ex = BizException.of(CommonErrorCode.DATA_NOT_FOUND);
        assertEquals("Data not found", ex.getMessage());
        // The code comes back as the string "100004", not a number.
        assertEquals("100004", ex.getCode());
        assertSame(CommonErrorCode.DATA_NOT_FOUND, ex.getErrorCode());

        locales.setCurrentLocale(Locale.CHINA);
        // With CHINA the test bundle's text replaces the shipped one for this code.
        assertEquals("数据不存在(测试)", CommonErrorCode.DATA_NOT_FOUND.getMessage());
        // not in the test bundle: the shipped base bundle
        assertEquals("token无效或已过期", BizErrorCode.TOKEN_INVALID.getMessage());
    }

    @Test
    void commonCodesReadTheShippedBundle() {
        LocaleContextHolder.getInstance().setCurrentLocale(Locale.ENGLISH);
        assertEquals("Unauthorized access", BizException.of(CommonErrorCode.UNAUTHORIZED).getMessage());
        // null would mean no bundle holds the code
        assertEquals("未授权访问", ErrorCodeMessageSourceHolder.getMessageSource().getMessage("100010", Locale.SIMPLIFIED_CHINESE));
    }

    @Test
    void nullErrorCodeIsNamed() {
        // The cast picks the overload that takes an IErrorCode; the null is expected to fail with
        // this exact message.
        NullPointerException ex = assertThrows(NullPointerException.class, () -> BizException.of((IErrorCode) null));
        assertEquals("errorCode cannot be null", ex.getMessage());
    }
}
