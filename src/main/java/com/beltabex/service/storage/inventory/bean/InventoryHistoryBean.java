/*
 * Holds one dated stock snapshot row as a serializable value object. It has the same item,
 * production date, rack and unit fields as InventoryBean, plus historyId and historyDate, and it
 * has no createTime. A no-argument constructor and a copy constructor create it, with a getter and
 * setter per field.
 */
package com.beltabex.service.storage.inventory.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 库存历史 (table erp_storage_inventory_history): the stock of one day as copied from erp_storage_inventory.
 */
public class InventoryHistoryBean implements Serializable {

    private String historyId;
    /**
     * historyDate is a String, so ordering or range filters over snapshots depend on its text
     * format rather than on a date type.
     */
    private String historyDate;
    private String productionDate;
    private String proId;
    /**
     * The snapshot quantity; nothing here fills it from an InventoryBean, so the caller copies a
     * stock row into this bean field by field.
     */
    private BigDecimal inventory;
    private String planId;
    private String kwId;
    private String rackId;
    private Integer unitId;

    public InventoryHistoryBean() {
    }

    /**
     * Field-by-field copy; every field type is immutable, so the new bean and bean share no
     * mutable state. Passing null throws NullPointerException.
     */
    public InventoryHistoryBean(InventoryHistoryBean bean) {
        this.historyId = bean.historyId;
        this.historyDate = bean.historyDate;
        this.productionDate = bean.productionDate;
        this.proId = bean.proId;
        this.inventory = bean.inventory;
        this.planId = bean.planId;
        this.kwId = bean.kwId;
        this.rackId = bean.rackId;
        this.unitId = bean.unitId;
    }

    public String getHistoryId() {
        return historyId;
    }

    public void setHistoryId(String historyId) {
        this.historyId = historyId;
    }

    public String getHistoryDate() {
        return historyDate;
    }

    public void setHistoryDate(String historyDate) {
        this.historyDate = historyDate;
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
