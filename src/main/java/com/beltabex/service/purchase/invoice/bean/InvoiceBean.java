/*
 * Plain holder for one purchase invoice header: code, supplier, memo, date, the Integer fields
 * status and refStatus, creation data, a second user pair (talkUserId and talkUserName), a title
 * and a deleteTime. Its fifteen fields are filled through setters or copied all at once by the
 * copy constructor. No field is checked, so any may be null, and dates and times are kept as text
 * in whatever format the caller sets.
 */
package com.beltabex.service.purchase.invoice.bean;

import java.io.Serializable;

/**
 * 采购票据 (table erp_purchase_invoice): the columns InvoiceDao writes.
 */
public class InvoiceBean implements Serializable {

    private String purchaseInvoiceId;
    private String purchaseInvoiceCode;
    /**
     * supplierId and supplierName are stored side by side, and the bean does not keep them in
     * step: setting one leaves the other as it was.
     */
    private String supplierId;
    private String supplierName;
    private String memo;
    private String invoiceDate;
    /**
     * status and refStatus are Integers whose values are not defined here; an unset one is null,
     * and unboxing it to int throws NullPointerException, so compare with equals or check for null
     * first.
     */
    private Integer status;
    private Integer refStatus;
    private String createTime;
    private String createUserId;
    private String createUserName;
    /**
     * Same id-and-name pairing as createUserId and createUserName; each half is set on its own,
     * and nothing checks that they match.
     */
    private String talkUserId;
    private String talkUserName;
    private String title;
    private String deleteTime;

    public InvoiceBean() {
    }

    /**
     * Copies all fifteen fields by reference; Strings and Integers are immutable, so later setter
     * calls on either bean leave the other unchanged. A null argument throws NullPointerException.
     */
    public InvoiceBean(InvoiceBean bean) {
        this.purchaseInvoiceId = bean.purchaseInvoiceId;
        this.purchaseInvoiceCode = bean.purchaseInvoiceCode;
        this.supplierId = bean.supplierId;
        this.supplierName = bean.supplierName;
        this.memo = bean.memo;
        this.invoiceDate = bean.invoiceDate;
        this.status = bean.status;
        this.refStatus = bean.refStatus;
        this.createTime = bean.createTime;
        this.createUserId = bean.createUserId;
        this.createUserName = bean.createUserName;
        this.talkUserId = bean.talkUserId;
        this.talkUserName = bean.talkUserName;
        this.title = bean.title;
        this.deleteTime = bean.deleteTime;
    }

    public String getPurchaseInvoiceId() {
        return purchaseInvoiceId;
    }

    public void setPurchaseInvoiceId(String purchaseInvoiceId) {
        this.purchaseInvoiceId = purchaseInvoiceId;
    }

    public String getPurchaseInvoiceCode() {
        return purchaseInvoiceCode;
    }

    public void setPurchaseInvoiceCode(String purchaseInvoiceCode) {
        this.purchaseInvoiceCode = purchaseInvoiceCode;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getRefStatus() {
        return refStatus;
    }

    public void setRefStatus(Integer refStatus) {
        this.refStatus = refStatus;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getTalkUserId() {
        return talkUserId;
    }

    public void setTalkUserId(String talkUserId) {
        this.talkUserId = talkUserId;
    }

    public String getTalkUserName() {
        return talkUserName;
    }

    public void setTalkUserName(String talkUserName) {
        this.talkUserName = talkUserName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(String deleteTime) {
        this.deleteTime = deleteTime;
    }
}
