/*
 * Enum of cancel reasons in which each constant carries a fixed numeric code; ParamBuilder sends
 * getCode() rather than the constant's name.
 */
package com.mirifen.repertory.preposition.constants;

/**
 * 美团配送取消订单原因 (cancel_order_reason_id)
 */
public enum CancelOrderReasonId {

    //顾客主动取消
    CUSTACTIVE_REASON(101),
    //其他原因
    OTHER_REASON(199);

    private final int code;

    CancelOrderReasonId(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
