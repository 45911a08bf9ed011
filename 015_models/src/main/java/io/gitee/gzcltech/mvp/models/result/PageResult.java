/*
 * Paged list result on top of BaseResult, holding the page's items plus the total item count and
 * page count stored as decimal strings. Results.successForPage fills it from long values, and
 * empty() gives a ready success with zero counts.
 */
package io.gitee.gzcltech.mvp.models.result;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Collections;
import java.util.List;

/**
 * <h1>分页的统一状态返回</h1>
 *
 * @see Results
 */
public class PageResult<T> extends BaseResult {

    @Schema(description = "列表")
    private List<T> data;


    @Schema(description = "总条数")
    private String total;

    @Schema(description = "总页数")
    private String pages;

    /**
     * The list is Collections.emptyList(), which is immutable, so callers must setData a new list
     * rather than add to it.
     */
    public static <U> PageResult<U> empty() {
        PageResult<U> resultPageResult = new PageResult<>();
        resultPageResult.setStatus(BaseResult.SUCCESS);
        resultPageResult.setPages("0");
        resultPageResult.setTotal("0");
        resultPageResult.setData(Collections.emptyList());
        return resultPageResult;
    }

    public List<T> getData() {
        return this.data;
    }

    public String getTotal() {
        return this.total;
    }

    public String getPages() {
        return this.pages;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }
}
