/*
 * Groups paging input: page index and size as nullable Integers, plus lists of sort and filter
 * entries. No defaults are set, so absent values stay null.
 */
package io.gitee.gzcltech.mvp.models.app.vqs.rest;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@Schema(description = "分页请求参数")
@ToString
public class PagingOptions {
    @Schema(description = "页码")
    @Getter
    @Setter
    private Integer pageIndex;

    @Schema(description = "大小")
    @Getter
    @Setter
    private Integer pageSize;

    @Schema(description = "排序")
    @Getter
    @Setter
    private List<PagingSort> sorts;

    @Schema(description = "过滤条件")
    @Getter
    @Setter
    private List<PagingFilter> filters;
}
