/*
 * Adds a list payload to the status fields of BaseResult; data stays null until it is set, and the
 * Schema annotation documents it for OpenAPI.
 */
package io.gitee.gzcltech.mvp.models.result;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 * <h1>列表的统一状态返回</h1>
 *
 * @see Results
 */
public class ArrayResult<T> extends BaseResult {

    @Schema(description = "列表")
    private List<T> data;

    public List<T> getData() {
        return this.data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
