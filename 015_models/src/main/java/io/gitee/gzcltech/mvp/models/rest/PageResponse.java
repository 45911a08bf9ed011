/*
 * List response with paging totals. total and pages are strings, so a total of 7 is sent as "7";
 * callSuper brings the base fields into equals and toString.
 */
package io.gitee.gzcltech.mvp.models.rest;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.List;

/**
 * 分页返回
 */
@Schema(description = "分页返回")
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class PageResponse<T> extends BaseResponse {

    @Schema(description = "列表")
    private List<T> data;

    @Schema(description = "总条数")
    private String total;

    @Schema(description = "总页数")
    private String pages;
}
