/*
 * A serializable bean for one saved work line: apply id, rack code, bar code, item code,
 * production date and quantity. It has getters and setters only, with no validation.
 */
package com.mirifen.service.webservice.entity;

import java.io.Serializable;
import java.math.BigDecimal;

public class WMS_WEBSERVICE_RESULT_WORK_SAVE_ITEM implements Serializable {

    /**
     * The apply id is kept as a string.
     */
    private String applyId;
    private String rackCode;
    private String barCode;
    private String itemCode;
    private String productionDate;
    /**
     * BigDecimal keeps the quantity exact; the value is null until set.
     */
    private BigDecimal quantity;

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public String getRackCode() {
        return rackCode;
    }

    public void setRackCode(String rackCode) {
        this.rackCode = rackCode;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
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
