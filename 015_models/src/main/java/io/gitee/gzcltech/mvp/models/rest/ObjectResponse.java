/*
 * Base response plus one payload of type T; with callSuper, equality and toString also cover the
 * inherited base fields.
 */
package io.gitee.gzcltech.mvp.models.rest;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 对象返回
 */
@Schema(description = "对象返回")
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ObjectResponse<T> extends BaseResponse {

    @Schema(description = "数据")
    private T data;
}
