/*
 * Holds one line of a purchase settlement: the item, its type and unit, the quantity, and
 * VAT-inclusive, VAT-excluded and tax amounts. The no-arg constructor names the table
 * erp_purchase_settle_item for the Bean base class. The copy constructor copies all fourteen
 * fields. SettleDao.createItem reads each getter to build one insert row per bean.
 */
package com.beltabex.service.purchase.order.bean;

import com.beltabex.global.bean.Bean;
import com.beltabex.global.bean.Id;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 结算单商品
 */
public class SettleItemBean extends Bean implements Serializable {

    //结算单商品id
    @Id
    private String settleItemId;
    //结算单id
    private String settleId;
    //商品id
    private String itemId;
    //商品名称
    private String itemName;
    //结算数量
    private BigDecimal quantity;
    //含增值税价格
    private BigDecimal vatInclusivePrice;
    //含增值税单价
    private BigDecimal vatInclusiveUnitPrice;
    //不含增值税单价
    private BigDecimal vatExcludedUnitPrice;
    //不含增值税金额
    private BigDecimal vatExcludedPrice;
    //税金
    private BigDecimal taxExpenses;
    //商品种类id
    private String itemTypeId;
    //商品种类名称
    private String itemTypeName;
    //单位id
    private String unitId;
    //单位名称
    private String unitName;

    /**
     * The table name given to Bean here matches the table SettleDao.createItem inserts into, so a
     * rename has to be made in both places.
     */
    public SettleItemBean() {
        super("erp_purchase_settle_item");
    }

    /**
     * Calls this() first so the copy gets the same table name as a new bean. Any other state held
     * by Bean is not taken from other. A null argument throws NullPointerException at the first
     * field read.
     */
    public SettleItemBean(SettleItemBean other){
        this();
        // Copies references only. String and BigDecimal are immutable, so neither bean can change
        // the values the other sees.
        this.settleItemId = other.settleItemId;
        this.settleId = other.settleId;
        this.itemId = other.itemId;
        this.itemName = other.itemName;
        this.quantity = other.quantity;
        this.itemTypeId = other.itemTypeId;
        this.itemTypeName = other.itemTypeName;
        this.unitId = other.unitId;
        this.unitName = other.unitName;
        this.vatInclusivePrice = other.vatInclusivePrice;
        this.vatInclusiveUnitPrice = other.vatInclusiveUnitPrice;
        this.taxExpenses = other.taxExpenses;
        this.vatExcludedUnitPrice = other.vatExcludedUnitPrice;
        this.vatExcludedPrice = other.vatExcludedPrice;
    }

    public void setSettleItemId(String settleItemId) {
        this.settleItemId = settleItemId;
    }

    public String getSettleItemId() {
        return settleItemId;
    }

    public void setSettleId(String settleId) {
        this.settleId = settleId;
    }

    public String getSettleId() {
        return settleId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemName() {
        return itemName;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setItemTypeId(String itemTypeId) {
        this.itemTypeId = itemTypeId;
    }

    public String getItemTypeId() {
        return itemTypeId;
    }

    public void setItemTypeName(String itemTypeName) {
        this.itemTypeName = itemTypeName;
    }

    public String getItemTypeName() {
        return itemTypeName;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getUnitName() {
        return unitName;
    }

    /**
     * The price fields are stored exactly as set, and nothing here derives one from another.
     * Setting vatInclusivePrice leaves taxExpenses and the VAT-excluded amounts unchanged, so
     * related figures have to be set together.
     */
    public BigDecimal getVatInclusivePrice() {
        return vatInclusivePrice;
    }

    public void setVatInclusivePrice(BigDecimal vatInclusivePrice) {
        this.vatInclusivePrice = vatInclusivePrice;
    }

    public BigDecimal getVatInclusiveUnitPrice() {
        return vatInclusiveUnitPrice;
    }

    public void setVatInclusiveUnitPrice(BigDecimal vatInclusiveUnitPrice) {
        this.vatInclusiveUnitPrice = vatInclusiveUnitPrice;
    }

    public BigDecimal getVatExcludedUnitPrice() {
        return vatExcludedUnitPrice;
    }

    public void setVatExcludedUnitPrice(BigDecimal vatExcludedUnitPrice) {
        this.vatExcludedUnitPrice = vatExcludedUnitPrice;
    }

    public BigDecimal getVatExcludedPrice() {
        return vatExcludedPrice;
    }

    public void setVatExcludedPrice(BigDecimal vatExcludedPrice) {
        this.vatExcludedPrice = vatExcludedPrice;
    }

    public BigDecimal getTaxExpenses() {
        return taxExpenses;
    }

    public void setTaxExpenses(BigDecimal taxExpenses) {
        this.taxExpenses = taxExpenses;
    }
}
