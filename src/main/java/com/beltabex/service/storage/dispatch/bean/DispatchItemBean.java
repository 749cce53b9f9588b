/*
 * Holds one dispatch line as eleven mutable fields, with a copy constructor and no logic. The two
 * quantities are BigDecimal and the production date is text.
 */
package com.beltabex.service.storage.dispatch.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 调拨单明细 (table erp_storage_dispatch_item): the columns DispatchDao writes.
 */
public class DispatchItemBean implements Serializable {

    private String dispatchItemId;
    private String dispatchId;
    private String itemId;
    private String itemName;
    /**
     * Named unit but typed as a boxed Integer, beside the textual unitName. The two are set
     * separately and are not kept in step here. Unboxing a null unit throws NullPointerException.
     */
    private Integer unit;
    private String unitName;
    /**
     * estimateCount and dispatchCount are independent, and nothing here keeps dispatchCount within
     * estimateCount. Compare them with compareTo, since BigDecimal.equals treats 5 and 5.0 as
     * different.
     */
    private BigDecimal estimateCount;
    private BigDecimal dispatchCount;
    /**
     * Text, not a date type; no parsing or format check is done here.
     */
    private String productionDate;
    private String itemTypeId;
    private String itemTypeName;

    public DispatchItemBean() {
    }

    /**
     * Copies all eleven fields by reference. This yields an independent bean because String,
     * Integer and BigDecimal are immutable. A null argument throws NullPointerException.
     */
    public DispatchItemBean(DispatchItemBean bean) {
        this.dispatchItemId = bean.dispatchItemId;
        this.dispatchId = bean.dispatchId;
        this.itemId = bean.itemId;
        this.itemName = bean.itemName;
        this.unit = bean.unit;
        this.unitName = bean.unitName;
        this.estimateCount = bean.estimateCount;
        this.dispatchCount = bean.dispatchCount;
        this.productionDate = bean.productionDate;
        this.itemTypeId = bean.itemTypeId;
        this.itemTypeName = bean.itemTypeName;
    }

    public String getDispatchItemId() {
        return dispatchItemId;
    }

    public void setDispatchItemId(String dispatchItemId) {
        this.dispatchItemId = dispatchItemId;
    }

    public String getDispatchId() {
        return dispatchId;
    }

    public void setDispatchId(String dispatchId) {
        this.dispatchId = dispatchId;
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

    public Integer getUnit() {
        return unit;
    }

    public void setUnit(Integer unit) {
        this.unit = unit;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public BigDecimal getEstimateCount() {
        return estimateCount;
    }

    public void setEstimateCount(BigDecimal estimateCount) {
        this.estimateCount = estimateCount;
    }

    public BigDecimal getDispatchCount() {
        return dispatchCount;
    }

    public void setDispatchCount(BigDecimal dispatchCount) {
        this.dispatchCount = dispatchCount;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public String getItemTypeId() {
        return itemTypeId;
    }

    public void setItemTypeId(String itemTypeId) {
        this.itemTypeId = itemTypeId;
    }

    public String getItemTypeName() {
        return itemTypeName;
    }

    public void setItemTypeName(String itemTypeName) {
        this.itemTypeName = itemTypeName;
    }
}
