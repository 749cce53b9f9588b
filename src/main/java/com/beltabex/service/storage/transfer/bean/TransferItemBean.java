/*
 * Holds one transfer line as plain fields with accessors and no logic. The count is a BigDecimal,
 * while the unit is kept as both a boxed id and a separate name.
 */
package com.beltabex.service.storage.transfer.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 调拨单明细 (table erp_storage_transfer_item).
 */
public class TransferItemBean implements Serializable {

    private String transferItemId;
    private String transferId;
    private String itemId;
    private String itemName;
    private String itemTypeId;
    private String itemTypeName;
    /**
     * BigDecimal keeps exact decimal digits. Compare counts with compareTo, because equals also
     * checks scale, so 2.0 and 2.00 are not equal.
     */
    private BigDecimal transferCount;
    /**
     * The unit id and unitName are set separately, so nothing here keeps the two in step.
     */
    private Integer unit;
    private String unitName;
    private String productionDate;

    public TransferItemBean() {
    }

    /**
     * Field-by-field copy. String, Integer and BigDecimal are immutable, so the copy and the
     * source stay independent. A null argument throws NullPointerException.
     */
    public TransferItemBean(TransferItemBean bean) {
        this.transferItemId = bean.transferItemId;
        this.transferId = bean.transferId;
        this.itemId = bean.itemId;
        this.itemName = bean.itemName;
        this.itemTypeId = bean.itemTypeId;
        this.itemTypeName = bean.itemTypeName;
        this.transferCount = bean.transferCount;
        this.unit = bean.unit;
        this.unitName = bean.unitName;
        this.productionDate = bean.productionDate;
    }

    public String getTransferItemId() {
        return transferItemId;
    }

    public void setTransferItemId(String transferItemId) {
        this.transferItemId = transferItemId;
    }

    public String getTransferId() {
        return transferId;
    }

    public void setTransferId(String transferId) {
        this.transferId = transferId;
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

    /**
     * May return null when no count was set.
     */
    public BigDecimal getTransferCount() {
        return transferCount;
    }

    public void setTransferCount(BigDecimal transferCount) {
        this.transferCount = transferCount;
    }

    /**
     * Boxed, so null is possible; unboxing a null into an int throws NullPointerException.
     */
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

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }
}
