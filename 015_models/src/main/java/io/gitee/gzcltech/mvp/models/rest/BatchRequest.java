/*
 * Request body carrying a list of T; Lombok supplies the accessors, and data is null until it is
 * set.
 */
package io.gitee.gzcltech.mvp.models.rest;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

import java.util.List;

/**
 * 批量请求
 */
@Schema(description = "BatchRequest")
@Data
public class BatchRequest<T> {

    @Schema(description = "列表")
    private List<T> data;
}
