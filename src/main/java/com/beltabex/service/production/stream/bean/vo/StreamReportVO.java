package com.beltabex.service.production.stream.bean.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A row of the stream stock report: the net quantity of an item in a warehouse for a production date.
 */
public class StreamReportVO implements Serializable {

    /**
     * One row per item, warehouse and production date.
     */
    private String itemId;
    private String kwId;
    private String productionDate;
    /**
     * May be null until set; code that adds rows together must check first.
     */
    private BigDecimal quantity;

    public StreamReportVO() {
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getKwId() {
        return kwId;
    }

    public void setKwId(String kwId) {
        this.kwId = kwId;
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
