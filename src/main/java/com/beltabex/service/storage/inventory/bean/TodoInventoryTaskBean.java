/*
 * Holds one row of a task list as a serializable value object with nineteen fields, each with a
 * getter and setter, and only a no-argument constructor. Codes and their display names travel side
 * by side (applyTypeId with applyTypeName, status with statusName). Nothing here derives a name
 * from its code, so whoever fills the bean must set both.
 */
package com.beltabex.service.storage.inventory.bean;

import java.io.Serializable;

/**
 * A task on the storage todo list: production tasks, stock applies, transfers and dispatches merged into one shape.
 */
public class TodoInventoryTaskBean implements Serializable {

    private String applyId;
    private Integer applyTypeId;
    private String applyTypeName;
    private String sourceCode;
    /**
     * sourceId is an Integer and sourceCode a String; SourceVO has the same two names and types,
     * so a SourceVO maps onto these fields directly.
     */
    private Integer sourceId;
    private String sourceName;
    private Integer status;
    private String statusName;
    /**
     * isBack is a boxed Integer, like the field of the same name in StockApplyBean; it may be
     * null, and unboxing null throws NullPointerException.
     */
    private Integer isBack;
    private String houseName;
    private String partnerName;
    private String linkName;
    /**
     * The contact, city and area fields are free text with no format checked; linkTel is a String,
     * so leading zeros and separators stay as entered.
     */
    private String linkTel;
    private String city;
    private String area;
    /**
     * planBoundTime and createTime are Strings, so sorting by them orders by text, which matches
     * time order only when every value uses the same fixed-width format.
     */
    private String planBoundTime;
    private String createTime;
    private String createUserName;
    /**
     * remark may be null or empty; nothing here trims it or limits its length.
     */
    private String remark;

    public TodoInventoryTaskBean() {
    }

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public Integer getApplyTypeId() {
        return applyTypeId;
    }

    public void setApplyTypeId(Integer applyTypeId) {
        this.applyTypeId = applyTypeId;
    }

    public String getApplyTypeName() {
        return applyTypeName;
    }

    public void setApplyTypeName(String applyTypeName) {
        this.applyTypeName = applyTypeName;
    }

    public String getSourceCode() {
        return sourceCode;
    }

    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }

    public Integer getSourceId() {
        return sourceId;
    }

    public void setSourceId(Integer sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public Integer getIsBack() {
        return isBack;
    }

    public void setIsBack(Integer isBack) {
        this.isBack = isBack;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public String getLinkTel() {
        return linkTel;
    }

    public void setLinkTel(String linkTel) {
        this.linkTel = linkTel;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getPlanBoundTime() {
        return planBoundTime;
    }

    public void setPlanBoundTime(String planBoundTime) {
        this.planBoundTime = planBoundTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
