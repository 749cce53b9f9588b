/*
 * Holds one purchase-order record as a mutable, serializable bean tied to the table name it passes
 * to Bean. Every field is a boxed or String value, so each one can be null. Amounts such as
 * sendPrice, otherPrice, sumPrice and tax are held as text, so any arithmetic on them needs
 * parsing first. The copy constructor builds a fresh bean through the no-arg constructor and then
 * copies all 26 declared fields.
 */
package com.beltabex.service.purchase.order.bean;

import com.beltabex.global.bean.Bean;
import com.beltabex.global.bean.Id;

import java.io.Serializable;

public class OrderBean extends Bean implements Serializable
{
    /**
     * Four Integer flags and counters come first; state and status are separate fields, and
     * nothing in this class keeps them in step.
     */
    private Integer state;
    private Integer payDone;
    private Integer inboundState;
    private Integer inboundCount;
    private Integer status;
    /**
     * Marks orderId as the key column for the Bean mapping.
     */
    @Id
    private String orderId;
    private String gysId;
    private String gysName;
    /**
     * Prices are Strings here, while the invoice code does its tax arithmetic in BigDecimal, so
     * moving values between the two needs an explicit conversion.
     */
    private String sendPrice;
    private String otherPrice;
    private String sumPrice;
    private String payType;
    private String memo;
    /**
     * Times are stored as text; the class neither parses nor checks their format.
     */
    private String createTime;
    private String deleteTime;
    private String jhTime;
    private String jhType;
    private String jhAddr;
    private String ifkp;
    private String kpType;
    private String tax;
    private String fkYd;
    private String orderCode;
    private String fileAddr;
    private String userId;
    private String verifyUserId;

    /**
     * The table name is fixed in the superclass here; both constructors go through this one.
     */
    public OrderBean()
    {
        super("t_sys_order");
    }

    /**
     * Calls this() first so the copy is tied to the same table, then assigns fields one by one.
     * Strings and Integers are immutable, so the two beans share no changeable state, and a later
     * setter on either one leaves the other alone.
     */
    public OrderBean(OrderBean bean)
    {
        this();

        state = bean.state;
        payDone = bean.payDone;
        inboundState = bean.inboundState;
        inboundCount = bean.inboundCount;
        status = bean.status;
        orderId = bean.orderId;
        gysId = bean.gysId;
        gysName = bean.gysName;
        sendPrice = bean.sendPrice;
        otherPrice = bean.otherPrice;
        sumPrice = bean.sumPrice;
        payType = bean.payType;
        memo = bean.memo;
        createTime = bean.createTime;
        deleteTime = bean.deleteTime;
        jhTime = bean.jhTime;
        jhType = bean.jhType;
        jhAddr = bean.jhAddr;
        ifkp = bean.ifkp;
        kpType = bean.kpType;
        tax = bean.tax;
        fkYd = bean.fkYd;
        orderCode = bean.orderCode;
        fileAddr = bean.fileAddr;
        userId = bean.userId;
        verifyUserId = bean.verifyUserId;
    }

    /**
     * Accessors do plain assignment and return, with no validation, defaults or null checks.
     */
    public void setState(Integer state) {
        this.state = state;
    }

    public Integer getState() {
        return state;
    }

    public void setPayDone(Integer payDone) {
        this.payDone = payDone;
    }

    public Integer getPayDone() {
        return payDone;
    }

    public void setInboundState(Integer inboundState) {
        this.inboundState = inboundState;
    }

    public Integer getInboundState() {
        return inboundState;
    }

    public void setInboundCount(Integer inboundCount) {
        this.inboundCount = inboundCount;
    }

    public Integer getInboundCount() {
        return inboundCount;
    }

    /**
     * Status has its getter before its setter, unlike most pairs here; the behaviour is the same.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setGysId(String gysId) {
        this.gysId = gysId;
    }

    public String getGysId() {
        return gysId;
    }

    public String getGysName() {
        return gysName;
    }

    public void setGysName(String gysName) {
        this.gysName = gysName;
    }

    public void setSendPrice(String sendPrice) {
        this.sendPrice = sendPrice;
    }

    public String getSendPrice() {
        return sendPrice;
    }

    public void setOtherPrice(String otherPrice) {
        this.otherPrice = otherPrice;
    }

    public String getOtherPrice() {
        return otherPrice;
    }

    public void setSumPrice(String sumPrice) {
        this.sumPrice = sumPrice;
    }

    public String getSumPrice() {
        return sumPrice;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayType() {
        return payType;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getMemo() {
        return memo;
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

    public void setJhTime(String jhTime) {
        this.jhTime = jhTime;
    }

    public String getJhTime() {
        return jhTime;
    }

    public void setJhType(String jhType) {
        this.jhType = jhType;
    }

    public String getJhType() {
        return jhType;
    }

    public void setJhAddr(String jhAddr) {
        this.jhAddr = jhAddr;
    }

    public String getJhAddr() {
        return jhAddr;
    }

    public void setIfkp(String ifkp) {
        this.ifkp = ifkp;
    }

    public String getIfkp() {
        return ifkp;
    }

    public void setKpType(String kpType) {
        this.kpType = kpType;
    }

    public String getKpType() {
        return kpType;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getTax() {
        return tax;
    }

    public void setFkYd(String fkYd) {
        this.fkYd = fkYd;
    }

    public String getFkYd() {
        return fkYd;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setFileAddr(String fileAddr) {
        this.fileAddr = fileAddr;
    }

    public String getFileAddr() {
        return fileAddr;
    }

    /**
     * userId and verifyUserId are independent ids, and the bean does not require them to differ.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getVerifyUserId() {
        return verifyUserId;
    }

    public void setVerifyUserId(String verifyUserId) {
        this.verifyUserId = verifyUserId;
    }
}
