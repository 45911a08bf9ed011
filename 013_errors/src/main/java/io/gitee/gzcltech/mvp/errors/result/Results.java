/*
 * Builds status-tagged result objects: the two success methods wrap an object or a list as data
 * with status 1, while fail fills a caller-chosen result type with a message and status 2.
 */
package io.gitee.gzcltech.mvp.errors.result;

import io.gitee.gzcltech.mvp.models.result.ArrayResult;
import io.gitee.gzcltech.mvp.models.result.BaseResult;
import io.gitee.gzcltech.mvp.models.result.ObjectResult;

import java.util.List;
import java.util.function.Supplier;

public class Results {

    public static <T> ObjectResult<T> successForObject(T data) {
        ObjectResult<T> result = new ObjectResult<>();
        result.setData(data);
        result.setStatus(1);
        return result;
    }

    public static <T> ArrayResult<T> successForArray(List<T> items) {
        ArrayResult<T> result = new ArrayResult<>();
        result.setData(items);
        result.setStatus(1);
        return result;
    }

    /**
     * The supplier lets one method build any BaseResult subtype; it must return a fresh, non-null
     * instance.
     */
    public static <T extends BaseResult> T fail(String message, Supplier<T> newInstance) {
        T t = newInstance.get();
        t.setMessage(message);
        t.setStatus(2);
        return t;
    }

}
