/*
 * Checks the model helpers. Results must build typed success and failure results, and
 * Response2Helper must build v2 responses and their JSON. WatchCarValueMap must survive a format
 * and parse round trip and work out expiry from a terminal time plus a number of days.
 */
package io.gitee.gzcltech.mvp.models;

import io.gitee.gzcltech.mvp.models.app.vqs.redis.WatchCarValueMap;
import io.gitee.gzcltech.mvp.models.result.ArrayResult;
import io.gitee.gzcltech.mvp.models.result.BaseResult;
import io.gitee.gzcltech.mvp.models.result.ObjectResult;
import io.gitee.gzcltech.mvp.models.result.PageResult;
import io.gitee.gzcltech.mvp.models.result.ResultException;
import io.gitee.gzcltech.mvp.models.result.Results;
import io.gitee.gzcltech.mvp.models.rest.v2.List2Response;
import io.gitee.gzcltech.mvp.models.rest.v2.Object2Response;
import io.gitee.gzcltech.mvp.models.rest.v2.Response2Helper;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ModelsTest {

    @Test
    void resultsBuildTypedResults() {
        ObjectResult<String> object = Results.successForObject("x");
        assertTrue(object.isSuccessful());
        assertEquals("x", object.getData());

        ArrayResult<Integer> array = Results.successForArray(List.of(1, 2));
        assertTrue(array.isSuccessful());
        assertEquals(List.of(1, 2), array.getData());

        // The numeric total 12 and page count 2 are stored as the strings "12" and "2".
        PageResult<Integer> page = Results.successForPage(12, 2, List.of(1));
        assertEquals("12", page.getTotal());
        assertEquals("2", page.getPages());

        // The constructor reference creates the result type, which is then marked unsuccessful and
        // given the message.
        ObjectResult<String> failed = Results.fail("bad", ObjectResult::new);
        assertFalse(failed.isSuccessful());
        assertEquals("bad", failed.getMessage());

        // a ResultException keeps its own status
        BaseResult notFound = Results.fail(new ResultException(BaseResult.NOT_FOUND, "gone"));
        assertTrue(notFound.notFound());
        assertEquals("gone", notFound.getMessage());
        RuntimeException other = new RuntimeException("boom");
        // A plain exception is stored as the result's stack-trace value itself and compared by
        // equality.
        assertEquals(other, Results.fail(other).getStackTrace());
    }

    @Test
    void response2HelperBuildsResponses() {
        Object2Response<String> object = Response2Helper.successForObject("x");
        assertEquals(Response2Helper.CODE_SUCCESS, object.getCode());
        // Success responses carry CODE_SUCCESS, statusCode 200 and success true.
        assertEquals(200, object.getStatusCode());
        assertEquals("x", object.getData());
        assertTrue(object.getSuccess());

        // Arguments are the list, a count of 20, a page total of 10, the next URL and a text; the
        // first four are checked.
        List2Response<Integer> page = Response2Helper.successForPage(List.of(1, 2), 20, 10, "http://next", "more");
        assertEquals(20, page.getCount());
        assertEquals(10, page.getPageTotal());
        assertEquals("http://next", page.getNextUrl());

        // The error response keeps the given code and message, has statusCode 400 and success
        // false, and its JSON lists these fields in that order with its own timestamp and no data
        // field.
        Object2Response<String> error = Response2Helper.errorForObject("A0400", "wrong", Response2Helper.STATUS_BAD_REQUEST);
        assertFalse(error.getSuccess());
        assertEquals(400, error.getStatusCode());
        assertEquals("{\"code\":\"A0400\",\"message\":\"wrong\",\"statusCode\":400,\"timestamp\":\"" + error.getTimestamp()
                + "\",\"success\":false}", error.json());
    }

    @Test
    void watchCarValueFormatsParsesAndExpires() {
        // Three days in milliseconds is 3 × 86,400,000.
        long threeDaysAgo = System.currentTimeMillis() - 3 * 86_400_000L;
        WatchCarValueMap value = WatchCarValueMap.create().setStatus(WatchCarValueMap.STATUS_IN_STORE)
                .setTerminalMillis(String.valueOf(threeDaysAgo)).setDays("2");
        WatchCarValueMap parsed = WatchCarValueMap.parse(value.format());
        assertEquals(WatchCarValueMap.STATUS_IN_STORE, parsed.getStatus());
        // The ttl is the terminal time plus the days: three days ago plus 2 lies one day in the
        // past, so the value is expired, while plus 5 lies two days ahead, so it is not.
        assertEquals(ModelUtils.millisToLocalDatetime(threeDaysAgo).plusDays(2), parsed.ttl());
        assertTrue(parsed.expired());
        assertFalse(parsed.setDays("5").expired());

        // days without a terminal time: no ttl and not expired
        WatchCarValueMap noTerminal = WatchCarValueMap.parse("v1&1&1&&2");
        assertNull(noTerminal.ttl());
        assertFalse(noTerminal.expired());
    }
}
