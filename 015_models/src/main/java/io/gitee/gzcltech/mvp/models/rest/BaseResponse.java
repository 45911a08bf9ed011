/*
 * Base of the REST responses. Lombok generates accessors, equals and toString for code, message,
 * source and details, and the Schema annotations describe them for OpenAPI; the code is text, for
 * example "200".
 */
package io.gitee.gzcltech.mvp.models.rest;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

/**
 * <h1>RESTFul的基础返回</h1>
 */
@Schema(description = "基础返回")
@Data
public class BaseResponse {

    @Schema(description = "错误码", example = "0")
    private String code;

    @Schema(description = "信息")
    private String message;

    @Schema(description = "来源应用")
    private String source;

    @Schema(description = "详细信息")
    private String details;
}
