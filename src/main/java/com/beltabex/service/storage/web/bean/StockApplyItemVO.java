/*
 * Carries one requested item as plain fields with no logic: an item id, a unit id, a count, three
 * money values and a production date as text. Nothing here ties amount to applyCount and price, so
 * any such rule lies with the code that fills it.
 */
package com.beltabex.service.storage.web.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One item of a stock apply as other modules send it to storage.
 */
public class StockApplyItemVO implements Serializable {

    private String itemId;
    /**
     * Boxed, so a missing unit reads back as null.
     */
    private Integer unitId;
    /**
     * The BigDecimal fields keep exact decimal digits. equals treats 1.0 and 1.00 as different,
     * while compareTo does not.
     */
    private BigDecimal applyCount;
    private BigDecimal price;
    private BigDecimal avgPrice;
    private BigDecimal amount;
    private String productionDate;

    public StockApplyItemVO() {
    }

    /**
     * Field-by-field copy. String, Integer and BigDecimal are immutable, so sharing them leaves
     * the two objects independent.
     */
    public StockApplyItemVO(StockApplyItemVO bean) {
        this.itemId = bean.itemId;
        this.unitId = bean.unitId;
        this.applyCount = bean.applyCount;
        this.price = bean.price;
        this.avgPrice = bean.avgPrice;
        this.amount = bean.amount;
        this.productionDate = bean.productionDate;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public Integer getUnitId() {
        return unitId;
    }

    public void setUnitId(Integer unitId) {
        this.unitId = unitId;
    }

    public BigDecimal getApplyCount() {
        return applyCount;
    }

    public void setApplyCount(BigDecimal applyCount) {
        this.applyCount = applyCount;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getAvgPrice() {
        return avgPrice;
    }

    public void setAvgPrice(BigDecimal avgPrice) {
        this.avgPrice = avgPrice;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }
}
