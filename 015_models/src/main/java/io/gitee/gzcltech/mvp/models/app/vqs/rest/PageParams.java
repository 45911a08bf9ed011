/*
 * Request parameters pairing paging options with a tab name; both are plain mutable properties
 * with no validation.
 */
package io.gitee.gzcltech.mvp.models.app.vqs.rest;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Schema(description = "分页参数")
@ToString
public class PageParams {
    @Schema(description = "分页参数")
    @Getter
    @Setter
    private PagingOptions pagingOptions;

    @Schema(description = "TAB名字")
    @Getter
    @Setter
    private String tabName;
}
