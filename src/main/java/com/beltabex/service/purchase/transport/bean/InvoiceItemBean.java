/*
 * Holds one transport invoice line as seven mutable fields, with a copy constructor and no logic.
 * It shares its simple name with the purchase invoice line bean, so the import decides which
 * table's line a caller gets.
 */
package com.beltabex.service.purchase.transport.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 运费票据明细 (table erp_transport_invoice_item): the columns the transport InvoiceDao writes.
 */
public class InvoiceItemBean implements Serializable {

    private String invoiceItemId;
    private String transportInvoiceId;
    private String itemId;
    private String itemName;
    /**
     * A single price is stored with taxRate and vatExcludedPrice beside it. The class keeps no
     * relation between the three, so callers must set all of them consistently.
     */
    private BigDecimal price;
    private BigDecimal taxRate;
    private BigDecimal vatExcludedPrice;

    public InvoiceItemBean() {
    }

    /**
     * Copies all seven fields by reference. This gives an independent copy because String and
     * BigDecimal are immutable. A null argument throws NullPointerException.
     */
    public InvoiceItemBean(InvoiceItemBean bean) {
        this.invoiceItemId = bean.invoiceItemId;
        this.transportInvoiceId = bean.transportInvoiceId;
        this.itemId = bean.itemId;
        this.itemName = bean.itemName;
        this.price = bean.price;
        this.taxRate = bean.taxRate;
        this.vatExcludedPrice = bean.vatExcludedPrice;
    }

    public String getInvoiceItemId() {
        return invoiceItemId;
    }

    public void setInvoiceItemId(String invoiceItemId) {
        this.invoiceItemId = invoiceItemId;
    }

    public String getTransportInvoiceId() {
        return transportInvoiceId;
    }

    public void setTransportInvoiceId(String transportInvoiceId) {
        this.transportInvoiceId = transportInvoiceId;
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

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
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
