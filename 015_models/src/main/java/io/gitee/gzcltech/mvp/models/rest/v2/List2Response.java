/*
 * Extends the base REST reply with a typed data list, a total item count and a page count, which
 * Response2Helper's list and page factories fill.
 */
package io.gitee.gzcltech.mvp.models.rest.v2;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 * 通用列表响应
 */
@Schema(description = "列表响应")
public class List2Response<T> extends Base2Response{
    @Schema(description = "数据", title = "数据")
    private List<T> data;
    /**
     * 总数
     */
    @Schema(description = "总数", title = "总数", example = "100")
    private Integer count;
    /**
     * 总页数
     */
    @Schema(description = "总页数", title = "总页数", example = "10")
    private Integer pageTotal;

    /**
     * Leaves all three list fields null; successForList sets only data, while successForPage also
     * sets count and pageTotal.
     */
    public List2Response() {
    }

    public List<T> getData(){
        return this.data;
    }

    public Integer getCount(){
        return this.count;
    }

    public Integer getPageTotal(){
        return this.pageTotal;
    }

    public void setData(List<T> data){
        this.data = data;
    }

    public void setCount(Integer count){
        this.count = count;
    }

    public void setPageTotal(Integer pageTotal){
        this.pageTotal = pageTotal;
    }

    /**
     * Includes the base fields through super.toString and prints data with the list's own
     * toString.
     */
    public String toString(){
        return "List2Response(super=" + super.toString() + ", data=" + this.getData() + ", count=" + this.getCount() + ", pageTotal=" + this.getPageTotal() + ")";
    }
}
