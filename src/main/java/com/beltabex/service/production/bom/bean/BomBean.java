/*
 * A mutable holder for one BOM row. itemId is not a field of its own but a second name for proId,
 * so both getter/setter pairs read and write one value.
 */
package com.beltabex.service.production.bom.bean;

import java.io.Serializable;

/**
 * BOM (table t_sys_product_bom): one BOM version of a product; itemId is the product id (column PRO_ID), also read as proId.
 */
public class BomBean implements Serializable {

    private String bomId;
    private String proId;
    private String bomName;
    private String bomVersionId;
    private String departmentId;
    /**
     * bomTypeId is an Integer, the same type as BomTypeBean's bomTypeId, while bomId and proId are
     * Strings.
     */
    private Integer bomTypeId;
    private Integer status;
    private String createTime;

    public BomBean() {
    }

    /**
     * Copies the eight stored fields from bean, which must not be null. itemId needs no line here
     * because it is proId.
     */
    public BomBean(BomBean bean) {
        this.bomId = bean.bomId;
        this.proId = bean.proId;
        this.bomName = bean.bomName;
        this.bomVersionId = bean.bomVersionId;
        this.departmentId = bean.departmentId;
        this.bomTypeId = bean.bomTypeId;
        this.status = bean.status;
        this.createTime = bean.createTime;
    }

    public String getBomId() {
        return bomId;
    }

    public void setBomId(String bomId) {
        this.bomId = bomId;
    }

    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public String getBomName() {
        return bomName;
    }

    public void setBomName(String bomName) {
        this.bomName = bomName;
    }

    public String getBomVersionId() {
        return bomVersionId;
    }

    public void setBomVersionId(String bomVersionId) {
        this.bomVersionId = bomVersionId;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public Integer getBomTypeId() {
        return bomTypeId;
    }

    public void setBomTypeId(Integer bomTypeId) {
        this.bomTypeId = bomTypeId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /** The product id under the name the servlet uses; the same value as proId. */
    public String getItemId() {
        // Shares storage with proId: after setProId("A") and then setItemId("B"), both getProId()
        // and getItemId() return "B".
        return proId;
    }

    /**
     * Bean introspection therefore lists both itemId and proId, always with equal values.
     */
    public void setItemId(String itemId) {
        this.proId = itemId;
    }
}
