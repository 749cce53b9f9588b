/*
 * Carries the delivery details of a sold order as fourteen mutable fields, with a copy
 * constructor. Every date and time is a String and the two counts are boxed Integers. The class
 * parses nothing, checks nothing and allows any field to be null.
 */
package com.beltabex.service.sold.product.bean;

import java.io.Serializable;

/**
 * What storage and delivery need of a sold order: consignee, delivery date and time, package spec and box count.
 */
public class SoldOrderBean implements Serializable {

    private String pickupDate;
    /**
     * The address is split into province, city, area and a free-text addr. Nothing here joins
     * them, so a full address has to be built by the caller.
     */
    private String provinceName;
    private String cityName;
    private String areaName;
    private String addr;
    private String contactUser;
    private String contactTel;
    /**
     * Delivery date and time are separate strings. Ordering or comparing deliveries needs both,
     * parsed by the caller.
     */
    private String deliverDate;
    private String deliverTime;
    private String sendUser;
    private String sendTel;
    /**
     * spec and boxCount are boxed Integers that may be null. Arithmetic on them unboxes and throws
     * NullPointerException when unset, and the class does not check that they are positive.
     */
    private Integer spec;
    private Integer boxCount;
    private String remark;

    public SoldOrderBean() {
    }

    /**
     * Copies all fourteen fields. String and Integer are immutable, so the new bean can be changed
     * without affecting bean. A null argument throws NullPointerException at the first field read.
     */
    public SoldOrderBean(SoldOrderBean bean) {
        this.pickupDate = bean.pickupDate;
        this.provinceName = bean.provinceName;
        this.cityName = bean.cityName;
        this.areaName = bean.areaName;
        this.addr = bean.addr;
        this.contactUser = bean.contactUser;
        this.contactTel = bean.contactTel;
        this.deliverDate = bean.deliverDate;
        this.deliverTime = bean.deliverTime;
        this.sendUser = bean.sendUser;
        this.sendTel = bean.sendTel;
        this.spec = bean.spec;
        this.boxCount = bean.boxCount;
        this.remark = bean.remark;
    }

    public String getPickupDate() {
        return pickupDate;
    }

    public void setPickupDate(String pickupDate) {
        this.pickupDate = pickupDate;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getContactUser() {
        return contactUser;
    }

    public void setContactUser(String contactUser) {
        this.contactUser = contactUser;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public String getDeliverDate() {
        return deliverDate;
    }

    public void setDeliverDate(String deliverDate) {
        this.deliverDate = deliverDate;
    }

    public String getDeliverTime() {
        return deliverTime;
    }

    public void setDeliverTime(String deliverTime) {
        this.deliverTime = deliverTime;
    }

    public String getSendUser() {
        return sendUser;
    }

    public void setSendUser(String sendUser) {
        this.sendUser = sendUser;
    }

    public String getSendTel() {
        return sendTel;
    }

    public void setSendTel(String sendTel) {
        this.sendTel = sendTel;
    }

    public Integer getSpec() {
        return spec;
    }

    public void setSpec(Integer spec) {
        this.spec = spec;
    }

    public Integer getBoxCount() {
        return boxCount;
    }

    public void setBoxCount(Integer boxCount) {
        this.boxCount = boxCount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
