/*
 * Cancel-order request bean with no logic. ParamBuilder turns its properties into the form fields
 * delivery_id, mt_peisong_id, cancel_order_reason_id and cancel_reason, alongside the inherited
 * ones, and sends the reason enum as its number.
 */
package com.mirifen.repertory.preposition.entity;

import com.mirifen.repertory.preposition.constants.CancelOrderReasonId;

/**
 * 美团配送：取消订单请求
 */
public class MeituanCancelOrderRequest extends MeituanAbstractRequest {

    /**
     * Boxed Long, so an unset id stays null and ParamBuilder leaves delivery_id out of the form
     * instead of sending 0.
     */
    private Long deliveryId;
    private String mtPeisongId;
    private CancelOrderReasonId cancelOrderReasonId;
    private String cancelReason;

    public Long getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(Long deliveryId) {
        this.deliveryId = deliveryId;
    }

    public String getMtPeisongId() {
        return mtPeisongId;
    }

    public void setMtPeisongId(String mtPeisongId) {
        this.mtPeisongId = mtPeisongId;
    }

    public CancelOrderReasonId getCancelOrderReasonId() {
        return cancelOrderReasonId;
    }

    public void setCancelOrderReasonId(CancelOrderReasonId cancelOrderReasonId) {
        this.cancelOrderReasonId = cancelOrderReasonId;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

}
