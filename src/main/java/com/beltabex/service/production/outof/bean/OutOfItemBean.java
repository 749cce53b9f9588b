/*
 * One line of an outbound order for outside use: the item, its type, its unit as id and name, and
 * the quantity, under the order's outCode. It has only the empty constructor, so lines are built
 * through setters and any field never set stays null.
 */
package com.beltabex.service.production.outof.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 出库外用单明细 (table erp_production_outof_item): the columns OutOfDao writes; factId is carried from the order and not stored.
 */
public class OutOfItemBean implements Serializable {

    private String outItemId;
    /**
     * Holds the order's code rather than an id; outItemId is the key of the line itself.
     */
    private String outCode;
    private String itemId;
    private String itemName;
    private String itemTypeId;
    private String itemTypeName;
    /**
     * An Integer while itemTypeId is a String; if it is unset it is null, and unboxing it to int
     * throws NullPointerException.
     */
    private Integer unitId;
    private String unitName;
    private BigDecimal quantity;
    /**
     * Kept as a String here while ProductionPlanBean stores factid as an Integer, so a value
     * passed between the two must be converted.
     */
    private String factId;

    public OutOfItemBean() {
    }

    public String getOutItemId() {
        return outItemId;
    }

    public void setOutItemId(String outItemId) {
        this.outItemId = outItemId;
    }

    public String getOutCode() {
        return outCode;
    }

    public void setOutCode(String outCode) {
        this.outCode = outCode;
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

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public String getFactId() {
        return factId;
    }

    public void setFactId(String factId) {
        this.factId = factId;
    }
}
