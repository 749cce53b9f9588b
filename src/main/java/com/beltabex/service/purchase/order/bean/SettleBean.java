/*
 * Holds one purchase-settlement record as a mutable, serializable bean tied to the table name it
 * passes to Bean, keyed by settleId. purchaseOrderId links it to a purchase order by id only.
 * Supplier, creator and pass user are each stored as an id paired with a name, so the names stay
 * as they were when set. Its five amounts are BigDecimal values that are set independently. The
 * copy constructor copies all 19 declared fields after the no-arg constructor sets the table.
 */
package com.beltabex.service.purchase.order.bean;

import com.beltabex.global.bean.Bean;
import com.beltabex.global.bean.Id;

import java.io.Serializable;
import java.math.BigDecimal;

public class SettleBean extends Bean implements Serializable {
    /**
     * Marks settleId as the key column for the Bean mapping.
     */
    @Id
    private String settleId;

    /**
     * The settle code is separate from the id, and the class does not make either one unique.
     */
    private String settleCode;

    private String settleDate;

    /**
     * The order is referenced by its id string; the class loads no order data.
     */
    private String purchaseOrderId;

    private Integer status;

    private String createTime;

    /**
     * The name is stored next to the id, so it does not change if the supplier record is renamed
     * later.
     */
    private String supplierId;

    private String supplierName;

    /**
     * These five amounts are unrelated in this class: settlePrice is not computed from the others,
     * and each one is set through its own setter.
     */
    private BigDecimal purchasePrice;

    private BigDecimal inboundPrice;

    private BigDecimal aasPrice;

    private BigDecimal payPrice;

    private BigDecimal settlePrice;

    /**
     * The creator and the pass user are separate id–name pairs; either pair may be null until it
     * is set.
     */
    private String createUserId;

    private String createUserName;

    private String passUserId;

    private String passUserName;

    /**
     * deleteTime is text, like createTime and settleDate, and the class does not parse or check
     * it.
     */
    private String deleteTime;

    private String memo;

    /**
     * Both constructors reach the superclass through this one, so every instance carries the same
     * table name.
     */
    public SettleBean() {
        super("erp_purchase_settle");
    }

    /**
     * All fields are immutable types, so copying references yields a bean that later setters on
     * the source do not affect.
     */
    public SettleBean(SettleBean bean) {
        this();
        settleId = bean.settleId;
        settleCode = bean.settleCode;
        settleDate = bean.settleDate;
        purchaseOrderId = bean.purchaseOrderId;
        status = bean.status;
        createTime = bean.createTime;
        supplierId = bean.supplierId;
        supplierName = bean.supplierName;
        purchasePrice = bean.purchasePrice;
        inboundPrice = bean.inboundPrice;
        aasPrice = bean.aasPrice;
        payPrice = bean.payPrice;
        settlePrice = bean.settlePrice;
        createUserId = bean.createUserId;
        createUserName = bean.createUserName;
        passUserId = bean.passUserId;
        passUserName = bean.passUserName;
        deleteTime = bean.deleteTime;
        memo = bean.memo;
    }

    /**
     * Accessors do plain assignment and return, with no validation and no derived amounts.
     */
    public void setSettleId(String settleId) {
        this.settleId = settleId;
    }

    public String getSettleId() {
        return settleId;
    }

    public void setSettleCode(String settleCode) {
        this.settleCode = settleCode;
    }

    public String getSettleCode() {
        return settleCode;
    }

    public void setSettleDate(String settleDate) {
        this.settleDate = settleDate;
    }

    public String getSettleDate() {
        return settleDate;
    }

    public void setPurchaseOrderId(String purchaseOrderId) {
        this.purchaseOrderId = purchaseOrderId;
    }

    public String getPurchaseOrderId() {
        return purchaseOrderId;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return status;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setPurchasePrice(BigDecimal purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    public BigDecimal getPurchasePrice() {
        return purchasePrice;
    }

    public void setInboundPrice(BigDecimal inboundPrice) {
        this.inboundPrice = inboundPrice;
    }

    public BigDecimal getInboundPrice() {
        return inboundPrice;
    }

    public void setAasPrice(BigDecimal aasPrice) {
        this.aasPrice = aasPrice;
    }

    public BigDecimal getAasPrice() {
        return aasPrice;
    }

    public void setPayPrice(BigDecimal payPrice) {
        this.payPrice = payPrice;
    }

    public BigDecimal getPayPrice() {
        return payPrice;
    }

    /**
     * Setting settlePrice does not update or check payPrice or the other amounts.
     */
    public void setSettlePrice(BigDecimal settlePrice) {
        this.settlePrice = settlePrice;
    }

    public BigDecimal getSettlePrice() {
        return settlePrice;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setPassUserId(String passUserId) {
        this.passUserId = passUserId;
    }

    public String getPassUserId() {
        return passUserId;
    }

    public void setPassUserName(String passUserName) {
        this.passUserName = passUserName;
    }

    public String getPassUserName() {
        return passUserName;
    }

    public void setDeleteTime(String deleteTime) {
        this.deleteTime = deleteTime;
    }

    public String getDeleteTime() {
        return deleteTime;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getMemo() {
        return memo;
    }
}
