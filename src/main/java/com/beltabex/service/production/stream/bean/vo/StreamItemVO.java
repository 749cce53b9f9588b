/*
 * Carries one item line as received on input: warehouse id, item id, production date, pickup time
 * and quantity. Unlike StreamItemBean it has no item code, stream code or sumType.
 */
package com.beltabex.service.production.stream.bean.vo;

import java.math.BigDecimal;

/**
 * 流水明细VO
 */
public class StreamItemVO {

    private String kwId;
    private String itemId;
    private String productionDate;
    private String pickupTime;
    private BigDecimal quantity;

    public StreamItemVO() {
    }

    /**
     * Copies all five fields; a null argument throws NullPointerException.
     */
    public StreamItemVO(StreamItemVO streamItemVO) {
        this.kwId = streamItemVO.kwId;
        this.productionDate = streamItemVO.productionDate;
        this.itemId = streamItemVO.itemId;
        this.pickupTime = streamItemVO.pickupTime;
        this.quantity = streamItemVO.quantity;
    }

    public void setKwId(String kwId) {
        this.kwId = kwId;
    }

    public String getKwId() {
        return this.kwId;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public String getProductionDate() {
        return this.productionDate;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return this.itemId;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public String getPickupTime() {
        return this.pickupTime;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getQuantity() {
        return this.quantity;
    }
}
