/*
 * Carries one package plan record, with one field for each erp_package_plan column that
 * PackagePlanDao writes or reads. It can be built empty and filled through setters, or copied from
 * another plan. PackagePlanBO extends it with the plan's item list. Times are held as strings and
 * reach the database exactly as given.
 */
package com.beltabex.service.deliver.bean;

import java.io.Serializable;

public class PackagePlanBean implements Serializable {

    /**
     * Kept apart from factCount, because PackagePlanDao writes the two to the COUNT and FACT_COUNT
     * columns respectively.
     */
    private Integer count;
    private Integer factCount;
    /**
     * PackagePlanDao.removePackagePlan writes 4 here, and getPackagePlanByDispatchCode only
     * returns plans whose STATUS is below 4.
     */
    private Integer status;
    private Integer printTimes;

    /**
     * The plan's lookup key, stored as PACKAGE_PALN_ID; item rows point back to their plan through
     * a column of the same name.
     */
    private String packagePalnId;
    /**
     * Matched by the ORDER_NO lookups in PackagePlanDao, including the dispatch-code queries.
     */
    private String orderNo;
    private String packageTypeId;
    private String createTime;
    private String createUser;
    /**
     * removePackagePlan overwrites the audit user and audit time with empty strings.
     */
    private String auditUser;
    private String auditTime;
    private String remark;
    private String sourceType;

    public PackagePlanBean() {
    }

    /**
     * Copies every field one by one. Each field is a String or an Integer, so the copy shares no
     * mutable state with the source. A null source throws NullPointerException.
     */
    public PackagePlanBean(PackagePlanBean source) {

        this.count = source.count;
        this.factCount = source.factCount;
        this.status = source.status;
        this.printTimes = source.printTimes;

        this.packagePalnId = source.packagePalnId;
        this.orderNo = source.orderNo;
        this.packageTypeId = source.packageTypeId;
        this.createTime = source.createTime;
        this.createUser = source.createUser;
        this.auditUser = source.auditUser;
        this.auditTime = source.auditTime;

        this.remark = source.remark;
        this.sourceType = source.sourceType;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getCount() {
        return count;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return status;
    }

    public void setPrintTimes(Integer printTimes) {
        this.printTimes = printTimes;
    }

    public Integer getPrintTimes() {
        return printTimes;
    }

    public void setPackagePalnId(String packagePalnId) {
        this.packagePalnId = packagePalnId;
    }

    public String getPackagePalnId() {
        return packagePalnId;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setPackageTypeId(String packageTypeId) {
        this.packageTypeId = packageTypeId;
    }

    public String getPackageTypeId() {
        return packageTypeId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setAuditUser(String auditUser) {
        this.auditUser = auditUser;
    }

    public String getAuditUser() {
        return auditUser;
    }

    public void setAuditTime(String auditTime) {
        this.auditTime = auditTime;
    }

    public String getAuditTime() {
        return auditTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getFactCount() {
        return factCount;
    }

    public void setFactCount(Integer factCount) {
        this.factCount = factCount;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }
}
