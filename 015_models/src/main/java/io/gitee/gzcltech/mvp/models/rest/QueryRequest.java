/*
 * Lombok's @Data gives this mutable query bean its accessors, equals and toString for the
 * splitter, selected fields, condition map and ordering text, each described for the OpenAPI
 * schema.
 */
package io.gitee.gzcltech.mvp.models.rest;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

import java.util.Map;

@Schema(description = "QueryRequest")
@Data
public class QueryRequest {

    @Schema(description = "Splitter default '_'")
    private  String splitter = "_";

    /**
     * Starts as "*" rather than null when no value is set.
     */
    @Schema(description = "fields, example id,name")
    private  String fields = "*";
    @Schema(description = "Conditions, example example (id_eq,1) or (id,1) ==> id=1, (id_gt, 1) ==> id > 1")
    private Map<String, String> conditions;

    @Schema(description = "OrderBy, example +id,-name,createdAt")
    private String orderBy;



}
