/*
 * Plain holder for one task item, filled and read only through setters and getters; it has no copy
 * constructor and checks nothing, so any field left unset stays null. productionDate is kept as a
 * String, so its format is whatever the caller stores.
 */
package com.beltabex.service.production.core.impl.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One item of a production task: what storage has to move.
 */
public class TodoTaskItemBean implements Serializable {

    private String itemId;
    private String itemName;
    /**
     * Starts as null, not zero, until setQuantity is called; BigDecimal keeps decimal amounts
     * exact.
     */
    private BigDecimal quantity;
    private String productionDate;

    public TodoTaskItemBean() {
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }
}
