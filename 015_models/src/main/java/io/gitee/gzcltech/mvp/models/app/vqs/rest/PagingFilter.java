/*
 * Describes one filter condition as three strings, a column name, an operator and a value term,
 * none of which is checked here.
 */
package io.gitee.gzcltech.mvp.models.app.vqs.rest;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Schema(description = "过滤条件")
@ToString
public class PagingFilter {
    @Schema(description = "列名")
    @Getter
    @Setter
    private String field;

    @Schema(description = "操作符")
    @Getter
    @Setter
    private String op;

    @Schema(description = "值")
    @Getter
    @Setter
    private String term;
}
