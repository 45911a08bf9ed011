/*
 * Maps each stock status to a display description and an integer code, and the codes grow in steps
 * of five from 14230005.
 */
package io.gitee.gzcltech.mvp.models.app.vqs.dms;

/**
 * 库存状态码
 *
 */
public enum StockStatusEnum {
    /**
     * 在途
     */
    INTRANSIT("在途", 14230005),

    /**
     * 在库(入库)
     */
    PUSHED("在库", 14230010),

    /**
     * 已出库
     */
    PULLED("已出库", 14230015),

    /**
     * 已结算
     */
    SETTLED("已结算", 14230020),

    /**
     * 预定
     */
    SCHEDULED("预定", 14230025),

    /**
     * 调拨锁定
     */
    TRANSFER_LOCK("调拨锁定", 14230035),

    /**
     * 调拨在途
     */
    TRANSFER_IN_TRANSIT("调拨在途", 14230040),

    /**
     * The lone semicolon ends the constant list so the constructor and fields can follow.
     */
    ;


    StockStatusEnum(String desc, Integer val) {
        this.desc = desc;
        this.val = val;
    }

    private final String desc;
    /**
     * Boxed Integer code, so compare it with equals rather than ==.
     */
    private final Integer val;

    public String getDesc() {
        return desc;
    }

    public Integer getVal() {
        return val;
    }
}
