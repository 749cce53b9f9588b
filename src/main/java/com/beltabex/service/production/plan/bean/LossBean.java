/*
 * One BOM loss row: the item lost, its quantity, and its unit as id and name, keyed by lossId and
 * grouped under bomId. A plain holder with a copy constructor; no field is checked, so quantity
 * may be null.
 */
package com.beltabex.service.production.plan.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * BOM 流通损耗 (table t_sys_product_bom_loss): the loss of one item in one BOM.
 */
public class LossBean implements Serializable {

    private String lossId;
    private String bomId;
    private String itemId;
    private String itemName;
    /**
     * Compare with compareTo, because equals also compares scale: 0.5 and 0.50 are equal under
     * compareTo but not under equals.
     */
    private BigDecimal quantity;
    private Integer unitId;
    private String unitName;

    public LossBean() {
    }

    /**
     * Copies all seven fields by reference; String, BigDecimal and Integer are immutable, so
     * setters on either bean never reach the other. A null argument throws NullPointerException.
     */
    public LossBean(LossBean bean) {
        this.lossId = bean.lossId;
        this.bomId = bean.bomId;
        this.itemId = bean.itemId;
        this.itemName = bean.itemName;
        this.quantity = bean.quantity;
        this.unitId = bean.unitId;
        this.unitName = bean.unitName;
    }

    public String getLossId() {
        return lossId;
    }

    public void setLossId(String lossId) {
        this.lossId = lossId;
    }

    public String getBomId() {
        return bomId;
    }

    public void setBomId(String bomId) {
        this.bomId = bomId;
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

    public Integer getUnitId() {
        return unitId;
    }

    public void setUnitId(Integer unitId) {
        this.unitId = unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }
}
