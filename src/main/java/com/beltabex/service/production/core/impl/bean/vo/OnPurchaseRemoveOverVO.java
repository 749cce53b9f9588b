package com.beltabex.service.production.core.impl.bean.vo;

import java.io.Serializable;

/**
 * Event data sent when a purchase order has been removed.
 */
public class OnPurchaseRemoveOverVO implements Serializable {

    /**
     * The only data the event carries; it stays null until setPurchaseId is called.
     */
    private String purchaseId;

    public OnPurchaseRemoveOverVO() {
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }
}
