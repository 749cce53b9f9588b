/*
 * Holds one line of a stock order as a serializable value object: the item, its quantity and unit,
 * its production date, and its price, amount and tax figures. A no-argument constructor and a copy
 * constructor create it, and each of the fifteen fields has a getter and setter. No figure is
 * computed or checked here.
 */
package com.beltabex.service.storage.inventory.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 出入库通知单明细 (table t_sys_stock_apply_item).
 */
public class StockApplyItemBean implements Serializable {

    private String applyItemId;
    /**
     * Stored as given; the bean does not check that applyId names an existing order.
     */
    private String applyId;
    private String itemId;
    /**
     * applyCount, price and amount are independent BigDecimals: setting applyCount or price does
     * not update amount, so a caller that changes one must recompute the others itself.
     */
    private BigDecimal applyCount;
    private BigDecimal price;
    private BigDecimal amount;
    private Integer itemTypeId;
    private String itemTypeName;
    private String itemName;
    /**
     * unitId and unitName are held separately and not kept in step, so changing one leaves the
     * other as it was.
     */
    private Integer unitId;
    private String unitName;
    private String productionDate;
    /**
     * The tax fields are stored as given, and no relation between them is enforced; setting
     * taxRate, for example, changes neither vatExcludedUnitPrice nor vatExcludedPrice.
     */
    private BigDecimal vatExcludedUnitPrice;
    private BigDecimal taxRate;
    private BigDecimal vatExcludedPrice;

    public StockApplyItemBean() {
    }

    /**
     * Copies all fifteen fields by reference; BigDecimal, String and Integer are immutable, so
     * later setter calls on either bean do not affect the other. A null bean throws
     * NullPointerException.
     */
    public StockApplyItemBean(StockApplyItemBean bean) {
        this.applyItemId = bean.applyItemId;
        this.applyId = bean.applyId;
        this.itemId = bean.itemId;
        this.applyCount = bean.applyCount;
        this.price = bean.price;
        this.amount = bean.amount;
        this.itemTypeId = bean.itemTypeId;
        this.itemTypeName = bean.itemTypeName;
        this.itemName = bean.itemName;
        this.unitId = bean.unitId;
        this.unitName = bean.unitName;
        this.productionDate = bean.productionDate;
        this.vatExcludedUnitPrice = bean.vatExcludedUnitPrice;
        this.taxRate = bean.taxRate;
        this.vatExcludedPrice = bean.vatExcludedPrice;
    }

    public String getApplyItemId() {
        return applyItemId;
    }

    public void setApplyItemId(String applyItemId) {
        this.applyItemId = applyItemId;
    }

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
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

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Integer getItemTypeId() {
        return itemTypeId;
    }

    public void setItemTypeId(Integer itemTypeId) {
        this.itemTypeId = itemTypeId;
    }

    public String getItemTypeName() {
        return itemTypeName;
    }

    public void setItemTypeName(String itemTypeName) {
        this.itemTypeName = itemTypeName;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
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

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public BigDecimal getVatExcludedUnitPrice() {
        return vatExcludedUnitPrice;
    }

    public void setVatExcludedUnitPrice(BigDecimal vatExcludedUnitPrice) {
        this.vatExcludedUnitPrice = vatExcludedUnitPrice;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public BigDecimal getVatExcludedPrice() {
        return vatExcludedPrice;
    }

    public void setVatExcludedPrice(BigDecimal vatExcludedPrice) {
        this.vatExcludedPrice = vatExcludedPrice;
    }
}
