/*
 * Carries one bill record as plain string fields: identity, type, name and time, delivery and
 * packing details, order numbers, a remark, and creation and deletion data. It is Serializable and
 * offers an empty constructor, a copy constructor, and a getter and setter for each field. No
 * field is parsed or validated, so times and quantities stay as text.
 */
package com.beltabex.service.sold.bill.bean;

import java.io.Serializable;

public class BillBean implements Serializable {
    private String billId;
    private String billTypeId;
    private String billName;
    private String billTime;
    private String deliverMod;//发货模式
    private String sixFoam;//6大泡沫尺寸
    private String sixPaper;//6大刚纸尺寸
    private String fullBox;//满箱数量
    private String orderNos;//单号
    private String remark;
    private String createUser;
    private String createTime;
    private String deleteTime;

    /**
     * Leaves every field null, so values are filled in one by one through the setters.
     */
    public BillBean() {
    }

    /**
     * Copies all thirteen fields from bean, and a null bean throws NullPointerException. Every
     * field is a String, so the copy shares no mutable state with the source. A new field must be
     * added here too, or copies will silently drop it.
     */
    public BillBean(BillBean bean) {
        this.billId = bean.billId;
        this.billTypeId = bean.billTypeId;
        this.billTime = bean.billTime;
        this.billName = bean.billName;
        this.remark = bean.remark;
        this.createUser = bean.createUser;
        this.createTime = bean.createTime;
        this.deleteTime = bean.deleteTime;

        this.sixPaper=bean.sixPaper;
        this.sixFoam=bean.sixFoam;
        this.deliverMod=bean.deliverMod;
        this.fullBox=bean.fullBox;
        this.orderNos=bean.orderNos;
    }

    /**
     * Every accessor below returns or replaces its field directly, without trimming, null checks
     * or format checks.
     */
    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getBillTypeId() {
        return billTypeId;
    }

    public void setBillTypeId(String billTypeId) {
        this.billTypeId = billTypeId;
    }

    public String getBillName() {
        return billName;
    }

    public void setBillName(String billName) {
        this.billName = billName;
    }

    public String getBillTime() {
        return billTime;
    }

    public void setBillTime(String billTime) {
        this.billTime = billTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(String deleteTime) {
        this.deleteTime = deleteTime;
    }

    public String getDeliverMod() {
        return deliverMod;
    }

    public void setDeliverMod(String deliverMod) {
        this.deliverMod = deliverMod;
    }

    public String getSixFoam() {
        return sixFoam;
    }

    public void setSixFoam(String sixFoam) {
        this.sixFoam = sixFoam;
    }

    public String getSixPaper() {
        return sixPaper;
    }

    public void setSixPaper(String sixPaper) {
        this.sixPaper = sixPaper;
    }

    public String getFullBox() {
        return fullBox;
    }

    public void setFullBox(String fullBox) {
        this.fullBox = fullBox;
    }

    /**
     * orderNos is held as a single string. Nothing in this class splits or counts the order
     * numbers it may contain.
     */
    public String getOrderNos() {
        return orderNos;
    }

    public void setOrderNos(String orderNos) {
        this.orderNos = orderNos;
    }
}
