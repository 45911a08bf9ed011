/*
 * Lombok's @Data gives this mutable export request its getters, setters, equals, hashCode and
 * toString. It holds a column map, filter conditions, ordering, a table and service name, column
 * widths, a file name and paging limits, each documented for the OpenAPI schema.
 */
package io.gitee.gzcltech.mvp.models.rest;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

import java.util.Map;

@Schema(description = "DownloadRequest")
@Data
public class DownloadRequest {

    @Schema(description = "Splitter default '_'")
    private  String splitter = "_";
    @Schema(description = "key:field value:name, id->编号 ")
    private Map<String, String> fieldNames;
    @Schema(description = "Conditions, example example (id_eq,1) or (id,1) ==> id=1, (id_gt, 1) ==> id > 1")
    private Map<String, String> conditions;

    @Schema(description = "OrderBy, example +id,-name,createdAt")
    private String orderBy;

    @Schema(description = "表名")
    private String tableName;
    @Schema(description = "服务名称")
    private String serviceName;

    @Schema(description = "10, 10")
    private String widths = "";
    @Schema(description = "fileName")
    private String fileName;


    /**
     * The defaults of 100000 and 1000 hold only until a setter replaces them, and a setter can
     * also set them to null.
     */
    private Integer sheetCapacity = 100000;
    private Integer pageSize = 1000;

    private Boolean async = false;


}
