/*
 * Query request with paging fields. A request that sets neither field means page 1 with a page
 * size of 10, and page numbers count from 1; equality and toString include the inherited query
 * fields.
 */
package io.gitee.gzcltech.mvp.models.rest;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 分页查询请求
 */
@Schema(description = "PageRequest")
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class PageRequest extends QueryRequest {

    @Schema(description = "page number, from 1")
    private int pageNumber = 1;

    @Schema(description = "page size")
    private int pageSize = 10;
}
