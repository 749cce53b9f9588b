/*
 * Holds one purchase-order line as a mutable, serializable bean tied to its own table through the
 * Bean superclass, keyed by orderItemId. Quantities and most prices are BigDecimal, while taxRate
 * and both tax-excluded prices are Strings. Because of that split, the tax figures are stored as
 * text rather than computed as numbers. orderId links the line to its parent order. The copy
 * constructor copies all 19 declared fields after the no-arg constructor sets the table.
 */
package com.beltabex.service.purchase.order.bean;

import com.beltabex.global.bean.Bean;
import com.beltabex.global.bean.Id;

import java.io.Serializable;
import java.math.BigDecimal;

public class OrderItemBean extends Bean implements Serializable
{

    /**
     * Links this line to its parent order; the class holds no reference to an order object.
     */
    private String orderId;
    private String wlId;
    /**
     * The quantity is BigDecimal and so can be fractional, whereas rkCount below is an Integer.
     */
    private BigDecimal wlCount;
    private BigDecimal wlPrice;
    private BigDecimal taxPrice;
    private String createTime;
    private String deleteTime;
    private String wlCodeNumber;
    /**
     * ifrk is an Integer and ifsf a String, so the two flags are compared and set differently.
     */
    private Integer ifrk;
    private String ifsf;
    private Integer rkCount;
    private String wlName;
    private Integer wlTypeId;
    private String wlType;
    /**
     * totalPrice is stored, not derived; nothing here keeps it equal to the quantity times a
     * price.
     */
    private BigDecimal totalPrice;
    /**
     * Marks orderItemId as the key column for the Bean mapping.
     */
    @Id
    private String orderItemId;
    /**
     * These three values are Strings, unlike the BigDecimal prices above, so callers must parse
     * them before any calculation.
     */
    private String taxRate;
    private String vatExcludedUnitPrice;
    private String vatExcludedPrice;

    /**
     * Passes this class's table name to the superclass; the copy constructor reaches it through
     * this().
     */
    public OrderItemBean()
    {
        super("t_sys_order_product");
    }

    /**
     * BigDecimal, String and Integer are all immutable, so sharing references gives an independent
     * copy.
     */
    public OrderItemBean(OrderItemBean bean)
    {
        this();
        orderId = bean.orderId;
        wlId = bean.wlId;
        wlCount = bean.wlCount;
        wlPrice = bean.wlPrice;
        taxPrice = bean.taxPrice;
        createTime = bean.createTime;
        deleteTime = bean.deleteTime;
        wlCodeNumber = bean.wlCodeNumber;
        ifrk = bean.ifrk;
        ifsf = bean.ifsf;
        rkCount = bean.rkCount;
        wlName = bean.wlName;
        wlTypeId = bean.wlTypeId;
        wlType = bean.wlType;
        totalPrice = bean.totalPrice;
        orderItemId = bean.orderItemId;
        taxRate = bean.taxRate;
        vatExcludedPrice = bean.vatExcludedPrice;
        vatExcludedUnitPrice = bean.vatExcludedUnitPrice;
    }


    /**
     * The accessors below are plain field reads and writes; none of them recomputes a related
     * amount.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }


    public void setWlId(String wlId) {
        this.wlId = wlId;
    }

    public String getWlId() {
        return wlId;
    }


    public void setWlCount(BigDecimal wlCount) {
        this.wlCount = wlCount;
    }

    public BigDecimal getWlCount() {
        return wlCount;
    }


    public BigDecimal getWlPrice() {
        return wlPrice;
    }

    public void setWlPrice(BigDecimal wlPrice) {
        this.wlPrice = wlPrice;
    }

    public BigDecimal getTaxPrice() {
        return taxPrice;
    }

    public void setTaxPrice(BigDecimal taxPrice) {
        this.taxPrice = taxPrice;
    }


    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return createTime;
    }


    public void setDeleteTime(String deleteTime) {
        this.deleteTime = deleteTime;
    }

    public String getDeleteTime() {
        return deleteTime;
    }


    public void setWlCodeNumber(String wlCodeNumber) {
        this.wlCodeNumber = wlCodeNumber;
    }

    public String getWlCodeNumber() {
        return wlCodeNumber;
    }


    public void setIfrk(Integer ifrk) {
        this.ifrk = ifrk;
    }

    public Integer getIfrk() {
        return ifrk;
    }


    public void setIfsf(String ifsf) {
        this.ifsf = ifsf;
    }

    public String getIfsf() {
        return ifsf;
    }


    public void setRkCount(Integer rkCount) {
        this.rkCount = rkCount;
    }

    public Integer getRkCount() {
        return rkCount;
    }


    public void setWlName(String wlName) {
        this.wlName = wlName;
    }

    public String getWlName() {
        return wlName;
    }


    public void setWlTypeId(Integer wlTypeId) {
        this.wlTypeId = wlTypeId;
    }

    public Integer getWlTypeId() {
        return wlTypeId;
    }


    public void setWlType(String wlType) {
        this.wlType = wlType;
    }

    public String getWlType() {
        return wlType;
    }


    public void setTotalPrice(BigDecimal totalPrice) {
        this.totalPrice = totalPrice;
    }

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }


    public void setOrderItemId(String orderItemId) {
        this.orderItemId = orderItemId;
    }

    public String getOrderItemId() {
        return orderItemId;
    }

    /**
     * Getters and setters for the three String tax fields take and return text, matching the field
     * types.
     */
    public String getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(String taxRate) {
        this.taxRate = taxRate;
    }

    public String getVatExcludedUnitPrice() {
        return vatExcludedUnitPrice;
    }

    public void setVatExcludedUnitPrice(String vatExcludedUnitPrice) {
        this.vatExcludedUnitPrice = vatExcludedUnitPrice;
    }

    public String getVatExcludedPrice() {
        return vatExcludedPrice;
    }

    public void setVatExcludedPrice(String vatExcludedPrice) {
        this.vatExcludedPrice = vatExcludedPrice;
    }
}
