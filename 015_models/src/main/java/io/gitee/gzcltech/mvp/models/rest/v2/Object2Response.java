/*
 * v2 response that adds one payload of type T to Base2Response, using hand-written accessors
 * instead of Lombok.
 */
package io.gitee.gzcltech.mvp.models.rest.v2;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * 通用对象响应
 */
@Schema(description = "对象响应")
public class Object2Response<T> extends Base2Response {
    @Schema(description = "数据", title = "数据")
    private T data;

    public T getData() {
        return this.data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Embeds the parent's text first, giving for example "Object2Response(super=..., data=x)".
     */
    public String toString() {
        return "Object2Response(super=" + super.toString() + ", data=" + this.getData() + ")";
    }
}
