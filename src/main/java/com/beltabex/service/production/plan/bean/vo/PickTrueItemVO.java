/*
 * Serializable value carrying one picked line: the id of a pick item and the quantity recorded for
 * it.
 */
package com.beltabex.service.production.plan.bean.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class PickTrueItemVO implements Serializable {

    private String pickItemId;

    /**
     * A BigDecimal that is null until set; no range is checked here.
     */
    private BigDecimal quantity;

    public String getPickItemId() {
        return pickItemId;
    }

    public void setPickItemId(String pickItemId) {
        this.pickItemId = pickItemId;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

}
