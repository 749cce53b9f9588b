/*
 * Holds one stock row as a plain serializable value object, with a no-argument constructor, a copy
 * constructor and a getter and setter per field. The quantity is a BigDecimal, while dates and
 * times stay Strings, so nothing here parses, formats or validates a value.
 */
package com.beltabex.service.storage.inventory.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 库存 (table erp_storage_inventory): stock of one item, production date and unit on one rack.
 */
public class InventoryBean implements Serializable {

    private String inventoryId;
    private String productionDate;
    private String proId;
    /**
     * A BigDecimal keeps the exact decimal scale of the stock amount; it starts null because no
     * constructor sets a default.
     */
    private BigDecimal inventory;
    private String createTime;
    private String planId;
    private String kwId;
    private String rackId;
    /**
     * unitId is a boxed Integer and may be null; a caller that unboxes it into an int gets a
     * NullPointerException.
     */
    private Integer unitId;

    public InventoryBean() {
    }

    /**
     * Copies every field by reference; all field types (String, BigDecimal, Integer) are
     * immutable, so the copy shares no mutable state with bean. A null bean throws
     * NullPointerException.
     */
    public InventoryBean(InventoryBean bean) {
        this.inventoryId = bean.inventoryId;
        this.productionDate = bean.productionDate;
        this.proId = bean.proId;
        this.inventory = bean.inventory;
        this.createTime = bean.createTime;
        this.planId = bean.planId;
        this.kwId = bean.kwId;
        this.rackId = bean.rackId;
        this.unitId = bean.unitId;
    }

    public String getInventoryId() {
        return inventoryId;
    }

    public void setInventoryId(String inventoryId) {
        this.inventoryId = inventoryId;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public BigDecimal getInventory() {
        return inventory;
    }

    public void setInventory(BigDecimal inventory) {
        this.inventory = inventory;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getKwId() {
        return kwId;
    }

    public void setKwId(String kwId) {
        this.kwId = kwId;
    }

    public String getRackId() {
        return rackId;
    }

    public void setRackId(String rackId) {
        this.rackId = rackId;
    }

    public Integer getUnitId() {
        return unitId;
    }

    public void setUnitId(Integer unitId) {
        this.unitId = unitId;
    }
}
