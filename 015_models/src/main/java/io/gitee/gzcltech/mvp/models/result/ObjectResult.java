/*
 * Adds one payload of type T to the status fields of BaseResult; Results.successForObject and
 * Results.fail with ObjectResult::new produce it.
 */
package io.gitee.gzcltech.mvp.models.result;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * <h1>对象的统一状态返回</h1>
 *
 * @see Results
 */
public class ObjectResult<T> extends BaseResult {

    @Schema(description = "对象")
    private T data;

    public T getData() {
        return this.data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
