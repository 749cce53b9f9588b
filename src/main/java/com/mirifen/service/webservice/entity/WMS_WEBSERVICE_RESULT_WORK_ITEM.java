/*
 * A serializable bean for one work line: a work item id, item code and name, production date,
 * quantity and bar code, each with a getter and setter.
 */
package com.mirifen.service.webservice.entity;

import java.io.Serializable;
import java.math.BigDecimal;

public class WMS_WEBSERVICE_RESULT_WORK_ITEM implements Serializable {

    /**
     * The id is held as a string, not a number.
     */
    private String workItemId;
    private String itemCode;
    private String itemName;
    private String productionDate;
    /**
     * BigDecimal keeps fractional quantities exact; the value is null until set.
     */
    private BigDecimal quantity;
    /**
     * The bar code is stored alongside the item code, and nothing here checks that the two match.
     */
    private String barCode;

    public String getWorkItemId() {
        return workItemId;
    }

    public void setWorkItemId(String workItemId) {
        this.workItemId = workItemId;
    }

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

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

}
