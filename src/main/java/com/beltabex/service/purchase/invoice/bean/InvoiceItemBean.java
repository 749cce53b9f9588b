/*
 * Holds one purchase invoice line as mutable fields, with a no-argument constructor, a copy
 * constructor and a getter and setter per field. Nothing here computes or checks values, so the
 * amounts and tax figures are only as consistent as whatever sets them. A class with the same
 * simple name sits in the transport bean package, so the import decides which line type a caller
 * gets.
 */
package com.beltabex.service.purchase.invoice.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 采购票据明细 (table erp_purchase_invoice_item).
 */
public class InvoiceItemBean implements Serializable {

    /**
     * Key of the line itself, separate from purchaseInvoiceId, which holds the invoice the line
     * belongs to. The bean does not check that either one is set.
     */
    private String purchaseInvoiceItemId;
    private String purchaseInvoiceId;
    private String itemId;
    private String itemName;
    private String itemTypeId;
    private String itemTypeName;
    /**
     * Boxed Integer, unlike the String ids around it, so it can be null. Unboxing an unset value
     * into an int throws NullPointerException.
     */
    private Integer unitId;
    private String unitName;
    /**
     * All amounts from here down are BigDecimal, and this class applies no rounding or scale to
     * them. Compare them with compareTo, since BigDecimal.equals also compares scale, so 2.0 and
     * 2.00 are not equal.
     */
    private BigDecimal quantity;
    /**
     * The inclusive and excluded totals, the unit prices, the rate and the tax are stored
     * independently. Nothing here derives one from another, so changing quantity or a price does
     * not update the rest.
     */
    private BigDecimal vatInclusivePrice;
    private BigDecimal vatInclusiveUnitPrice;
    private BigDecimal taxRate;
    private BigDecimal taxExpenses;
    private BigDecimal vatExcludedUnitPrice;
    private BigDecimal vatExcludedPrice;

    /**
     * Leaves every field null, including the amounts, so readers must handle null before doing
     * arithmetic.
     */
    public InvoiceItemBean() {
    }

    /**
     * Copies each of the fifteen fields by reference. That is enough for an independent copy
     * because String, Integer and BigDecimal are immutable, so later setter calls on either bean
     * do not affect the other. A null argument throws NullPointerException at the first field
     * read.
     */
    public InvoiceItemBean(InvoiceItemBean bean) {
        this.purchaseInvoiceItemId = bean.purchaseInvoiceItemId;
        this.purchaseInvoiceId = bean.purchaseInvoiceId;
        this.itemId = bean.itemId;
        this.itemName = bean.itemName;
        this.itemTypeId = bean.itemTypeId;
        this.itemTypeName = bean.itemTypeName;
        this.unitId = bean.unitId;
        this.unitName = bean.unitName;
        this.quantity = bean.quantity;
        this.vatInclusivePrice = bean.vatInclusivePrice;
        this.vatInclusiveUnitPrice = bean.vatInclusiveUnitPrice;
        this.taxRate = bean.taxRate;
        this.taxExpenses = bean.taxExpenses;
        this.vatExcludedUnitPrice = bean.vatExcludedUnitPrice;
        this.vatExcludedPrice = bean.vatExcludedPrice;
    }

    public String getPurchaseInvoiceItemId() {
        return purchaseInvoiceItemId;
    }

    public void setPurchaseInvoiceItemId(String purchaseInvoiceItemId) {
        this.purchaseInvoiceItemId = purchaseInvoiceItemId;
    }

    public String getPurchaseInvoiceId() {
        return purchaseInvoiceId;
    }

    public void setPurchaseInvoiceId(String purchaseInvoiceId) {
        this.purchaseInvoiceId = purchaseInvoiceId;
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

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public BigDecimal getTaxExpenses() {
        return taxExpenses;
    }

    public void setTaxExpenses(BigDecimal taxExpenses) {
        this.taxExpenses = taxExpenses;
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
}
