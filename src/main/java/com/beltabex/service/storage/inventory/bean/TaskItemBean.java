package com.beltabex.service.storage.inventory.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An item of a storage task (stock apply line or production task line): what is to be moved.
 */
public class TaskItemBean implements Serializable {

    private String itemId;
    private String itemName;
    /**
     * Compare quantities with compareTo, not equals: 1.0 and 1.00 are unequal under equals.
     */
    private BigDecimal quantity;

    public TaskItemBean() {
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
}
