/*
 * Checks the error helpers end to end. Checks, Exceptions and both Validators classes must throw
 * GenericException, and its ErrorMessage must have the expected code, language-resolved message
 * and HTTP status. ResponseHelper must turn exceptions and results into REST responses. failure
 * unwraps the ErrorMessage from the thrown exception and assertError compares code, message and
 * status together. Tests set the app-name and trace properties, and these are cleared after each
 * test.
 */
package io.gitee.gzcltech.mvp.errors;

import io.gitee.gzcltech.mvp.errors.examples.DemoExample;
import io.gitee.gzcltech.mvp.errors.exceptions.GenericException;
import io.gitee.gzcltech.mvp.models.rest.BaseResponse;
import io.gitee.gzcltech.mvp.models.rest.ObjectResponse;
import io.gitee.gzcltech.mvp.models.rest.PageResponse;
import io.gitee.gzcltech.mvp.models.result.ArrayResult;
import io.gitee.gzcltech.mvp.models.result.ObjectResult;
import io.gitee.gzcltech.mvp.models.result.Results;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs with -Derrors.lang=zh_CN (see pom): codes in errors/message_zh_CN.properties (test) win over
 * errors/message.properties (main), which wins over the built-in reason phrases.
 */
class ErrorsTest {

    /**
     * Clearing after each test keeps the app name and the trace switch from leaking into responses
     * built by later tests.
     */
    @AfterEach
    void clearProperties() {
        System.clearProperty("errors.app.name");
        System.clearProperty("errors.enable.trace");
    }

    /**
     * Fails the test when the executable throws nothing or throws a different exception type.
     */
    private static ErrorMessage failure(Executable executable) {
        return assertThrows(GenericException.class, executable).getErrorMessage();
    }

    private static void assertError(ErrorMessage error, String code, String message, int status) {
        assertEquals(code, error.getCode());
        assertEquals(message, error.getMessage());
        assertEquals(status, error.getStatusCode());
    }

    @Test
    void checksAndExceptionsThrowCodedMessagesByLanguage() {
        System.setProperty("errors.app.name", "demo-app");
        ErrorMessage notNull = failure(() -> Checks.notNull("id", null));
        // Code 107 has a zh_CN text that replaces the built-in phrase, and its status is 422 where
        // the other parameter checks give 400.
        assertError(notNull, "107", "参数id不能为空", 422);
        assertEquals("demo-app", notNull.getSource());

        // Code 108 has no zh_CN text, so the built-in phrase is filled with the name.
        assertError(failure(() -> Checks.notBlank("name", " ")), "108", "name must not be blank", 400);
        // The actual and expected class names fill slots {0} and {1} of code 104.
        assertError(failure(() -> Checks.cast(Integer.class, "x")), "104", "java.lang.String is not an instance of java.lang.Integer", 400);
        assertError(failure(() -> Checks.noNullElements(java.util.Arrays.asList("a", null), "list")), "111", "list must not contain null elements", 400);
        assertError(failure(() -> Exceptions.notEmpty("map", Map.of())), "110", "map must not be empty", 400);
        // The name-only form uses code 113 with a zh_CN text and status 409; the form with two
        // extra values uses code 115 and status 500.
        assertError(failure(() -> Exceptions.state("order", false)), "113", "order状态错误", 409);
        assertError(failure(() -> Exceptions.state("order", false, "closed", "paid")), "115", "Illegal state of order: closed, paid", 500);
        assertError(failure(() -> Exceptions.isAssignable(Number.class, String.class)), "105", "java.lang.String is not assignable to java.lang.Number", 400);

        // Checks that pass return their argument unchanged, the same list instance here, and
        // state(true) simply returns.
        List<String> list = List.of("a");
        assertSame(list, Checks.notEmpty("list", list));
        assertEquals("v", Checks.notBlank("name", "v"));
        Exceptions.state(true);
    }

    @Test
    void validatorsThrowParamErrorsWithValidatorMessages() {
        // Every Validators failure uses code 100 and status 500 and takes its text from the
        // validator, with the name in quotes; only some messages have zh_CN texts.
        assertError(failure(() -> Validators.notBlank("name", "")), "100", "\"name\"不能为空白", 500);
        // 11 lies outside [1,10]; the two flags then make the upper bound exclusive, so 10 falls
        // outside [1,10).
        assertError(failure(() -> Validators.range("age", 11, 1, 10)), "100", "\"age\"必须在[1,10]范围内", 500);
        assertError(failure(() -> Validators.range("age", 10, 1, 10, true, false)), "100", "\"age\"必须在[1,10)范围内", 500);
        assertError(failure(() -> Validators.notNull("id", null)), "100", "\"id\" must not be null", 500);
        assertError(failure(() -> Validators.notEmpty("ids", List.of())), "100", "\"ids\" must not be empty", 500);
        assertError(failure(() -> Validators.notEmpty("map", Map.of())), "100", "\"map\" must not be empty", 500);
        assertError(failure(() -> Validators.noNullElements("ids", java.util.Arrays.asList(1, null))), "100",
                "\"ids\" must not contain null elements", 500);
        assertError(failure(() -> Validators.isValidEnum("unit", TimeUnit.class, "WEEKS")), "100",
                "\"unit\" must be one of java.util.concurrent.TimeUnit", 500);
        assertError(failure(() -> Validators.contains("ids", List.of(1, 2), 3)), "100", "\"ids\" must contain 3", 500);
        assertError(failure(() -> Validators.greaterThanZero("n", 0)), "100", "\"n\" must be greater than 0", 500);
        assertError(failure(() -> Validators.isInstanceOf("v", Integer.class, "x")), "100", "\"v\" must be an instance of java.lang.Integer", 500);
        // 10 is inside [1,10] when both ends are inclusive, so no exception is thrown.
        Validators.range("age", 10, 1, 10);
        Validators.isValidEnum("unit", TimeUnit.class, "DAYS");
        Validators.noNullElements("ids", List.of(1));
    }

    @Test
    void yaviValidatorsThrowParamErrorsWithValidatorMessages() {
        assertError(failure(() -> io.gitee.gzcltech.mvp.errors.yavi.Validators.notBlank("name", " ")), "100", "\"name\"不能为空白", 500);
        // The flags false, true give (1,10], and 0 lies below it.
        assertError(failure(() -> io.gitee.gzcltech.mvp.errors.yavi.Validators.range("age", 0, 1, 10, false, true)), "100",
                "\"age\"必须在(1,10]范围内", 500);
        assertError(failure(() -> io.gitee.gzcltech.mvp.errors.yavi.Validators.notEmpty("ids", List.of())), "100", "\"ids\" must not be empty", 500);
        assertError(failure(() -> io.gitee.gzcltech.mvp.errors.yavi.Validators.notEmpty("map", Map.of())), "100", "\"map\" must not be empty", 500);
        assertError(failure(() -> io.gitee.gzcltech.mvp.errors.yavi.Validators.noNullElements("ids", java.util.Arrays.asList(1, null))), "100",
                "\"ids\" must not contain null elements", 500);
        // String is not a subtype of Number, and the message quotes the checked type.
        assertError(failure(() -> io.gitee.gzcltech.mvp.errors.yavi.Validators.isAssignable(Number.class, String.class)), "100",
                "\"java.lang.String\" must be assignable to java.lang.Number", 500);
        io.gitee.gzcltech.mvp.errors.yavi.Validators.notEmpty("ids", List.of(1));
    }

    @Test
    void demoExampleFailsOnBlankName() {
        // main is expected to stop with the code 100 failure for a blank "name2".
        assertError(failure(() -> DemoExample.main(new String[0])), "100", "\"name2\"不能为空白", 500);
    }

    @Test
    void responseHelperMapsErrorsAndResults() {
        // success() carries code "200" and "OK", the value and phrase of ErrorCodeEnum.OK.
        BaseResponse success = ResponseHelper.success();
        assertEquals("200", success.getCode());
        assertEquals("OK", success.getMessage());

        GenericException error = assertThrows(GenericException.class, () -> Checks.notNull("id", null));
        // Failing with a GenericException copies its code and message; details stay null while
        // tracing is off.
        BaseResponse failed = ResponseHelper.fail(error);
        assertEquals("107", failed.getCode());
        assertEquals("参数id不能为空", failed.getMessage());
        assertNull(failed.getDetails());

        // With tracing on, a plain exception becomes code 500 with the built-in phrase, and the
        // stack trace text goes into details.
        System.setProperty("errors.enable.trace", "1");
        BaseResponse traced = ResponseHelper.fail(new IllegalStateException("boom"));
        assertEquals("500", traced.getCode());
        assertEquals("Internal Server Error", traced.getMessage());
        assertTrue(traced.getDetails().contains("java.lang.IllegalStateException: boom"));

        ObjectResponse<String> object = ResponseHelper.from(Results.successForObject("x"));
        assertEquals("x", object.getData());
        assertEquals("200", object.getCode());
        // A failed result becomes code 500 with the result's own message.
        ObjectResponse<String> objectFailed = ResponseHelper.from(Results.fail("bad", ObjectResult<String>::new));
        assertEquals("bad", objectFailed.getMessage());
        assertEquals("500", objectFailed.getCode());

        assertEquals(List.of(1), ResponseHelper.from(Results.successForArray(List.of(1))).getData());
        // The page's total 7 and page count 1 come back as the strings "7" and "1".
        PageResponse<Integer> page = ResponseHelper.from(Results.successForPage(7, 1, List.of(1)));
        assertEquals("7", page.getTotal());
        assertEquals("1", page.getPages());

        // Results from the errors package's own Results helper convert the same way.
        ArrayResult<Integer> array = io.gitee.gzcltech.mvp.errors.result.Results.successForArray(List.of(3));
        assertEquals(List.of(3), ResponseHelper.from(array).getData());
    }
}
