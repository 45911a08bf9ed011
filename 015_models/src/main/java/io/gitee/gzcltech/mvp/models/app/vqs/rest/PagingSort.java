/*
 * Holds a column name and its sort direction as text; sortOrder is a second direction field that
 * its schema description marks as deprecated.
 */
package io.gitee.gzcltech.mvp.models.app.vqs.rest;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Getter;
import lombok.Setter;

@Schema(description = "排序")
public class PagingSort {
    @Schema(description = "列")
    @Getter
    @Setter
    private String field;

    @Schema(description = "排序")
    @Getter
    @Setter
    private String sort;

    @Schema(description = "排序（弃用）")
    @Getter
    @Setter
    private String sortOrder;
}
