/*
 * Holds one BOM version: its id, sequence number, name, status, owning product, the reason it was
 * created, who created it, and when it was created and deleted. It has plain setters and getters
 * plus a copy constructor, and VersionDao reads and writes these fields against the version table.
 */
package com.beltabex.service.production.bom.bean;

import java.io.Serializable;

public class VersionBean implements Serializable {


    /**
     * Stored in the STATUS column, which VersionDao can set for one version or for every version
     * of a product.
     */
    private Integer status;

    private String bomVersionId;

    /**
     * Kept as a string here, while VersionDao computes the next number as a long, so callers
     * convert between the two.
     */
    private String versionNumber;

    /**
     * 创建理由
     */
    private String remark;
    /**
     * 版本生成时间
     */
    private String createTime;
    /**
     * 创建人
     */
    private String createPerson;

    /**
     * 版本删除時間
     */
    private String deleteTime;

    private String versionName;

    /**
     * Id of the product whose BOM this version belongs to, stored as PRO_ID and used to select all
     * of a product's versions.
     */
    private String proId;

    public VersionBean() {
    }

    /**
     * Copies all nine fields. Strings and Integer are immutable, so later setter calls on either
     * object do not affect the other.
     */
    public VersionBean(VersionBean versionBean) {
        this.status = versionBean.status;
        this.bomVersionId = versionBean.bomVersionId;
        this.versionNumber = versionBean.versionNumber;
        this.remark = versionBean.remark;
        this.createTime = versionBean.createTime;
        this.createPerson = versionBean.createPerson;
        this.deleteTime = versionBean.deleteTime;
        this.versionName = versionBean.versionName;
        this.proId = versionBean.proId;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return status;
    }

    public void setBomVersionId(String bomVersionId) {
        this.bomVersionId = bomVersionId;
    }

    public String getBomVersionId() {
        return bomVersionId;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreatePerson(String createPerson) {
        this.createPerson = createPerson;
    }

    public String getCreatePerson() {
        return createPerson;
    }

    public void setDeleteTime(String deleteTime) {
        this.deleteTime = deleteTime;
    }

    public String getDeleteTime() {
        return deleteTime;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public String getProId() {
        return proId;
    }
}
