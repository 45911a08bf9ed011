/*
 * Base response plus a list payload; callSuper makes the inherited code, message, source and
 * details take part in equals, hashCode and toString.
 */
package io.gitee.gzcltech.mvp.models.rest;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.List;

/**
 * 列表返回
 */
@Schema(description = "列表返回")
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ListResponse<T> extends BaseResponse {

    @Schema(description = "列表")
    private List<T> data;
}
