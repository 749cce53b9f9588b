/*
 * A serializable bean for one job line: item code and name, production date, and quantity.
 */
package com.mirifen.service.webservice.entity;

import java.io.Serializable;
import java.math.BigDecimal;

public class WMS_WEBSERVICE_RESULT_JOB_ITEM implements Serializable {

    private String itemCode;
    private String itemName;
    /**
     * The production date is a plain string; its format is not checked.
     */
    private String productionDate;
    /**
     * BigDecimal keeps fractional quantities exact.
     */
    private BigDecimal quantity;

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

}
