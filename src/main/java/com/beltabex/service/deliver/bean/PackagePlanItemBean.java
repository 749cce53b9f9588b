/*
 * Carries one line of a package plan and maps onto an erp_package_plan_item row. Besides its keys
 * and counts, it holds a type name and a unit name, which PackagePlanDao stores directly in the
 * item row.
 */
package com.beltabex.service.deliver.bean;

import java.io.Serializable;

public class PackagePlanItemBean implements Serializable {

    private Integer wlCount;
    /**
     * PackagePlanDao.addPackagePlanItemCount raises this column in place by a given amount instead
     * of setting it.
     */
    private Integer factCount;
    private String packagePalnItemId;
    /**
     * Links the item to its plan. createPackagePlanItem does not use this field and writes the
     * owning plan's id instead.
     */
    private String packagePalnId;
    private String wlId;
    private String wlName;
    private String wlCode;
    private String wlTypeName;
    private String unitName;

    public PackagePlanItemBean() {
    }

    /**
     * Copies all nine fields. Each is a String or an Integer, so the copy is fully independent of
     * the source.
     */
    public PackagePlanItemBean(PackagePlanItemBean source) {

        this.wlTypeName = source.wlTypeName;
        this.unitName = source.unitName;

        this.wlCount = source.wlCount;
        this.factCount = source.factCount;

        this.packagePalnItemId = source.packagePalnItemId;
        this.packagePalnId = source.packagePalnId;
        this.wlId = source.wlId;
        this.wlName = source.wlName;
        this.wlCode = source.wlCode;
    }

    public String getWlTypeName() {
        return wlTypeName;
    }

    public void setWlTypeName(String wlTypeName) {
        this.wlTypeName = wlTypeName;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setWlCount(Integer wlCount) {
        this.wlCount = wlCount;
    }

    public Integer getWlCount() {
        return wlCount;
    }

    public void setPackagePalnItemId(String packagePalnItemId) {
        this.packagePalnItemId = packagePalnItemId;
    }

    public String getPackagePalnItemId() {
        return packagePalnItemId;
    }

    public void setPackagePalnId(String packagePalnId) {
        this.packagePalnId = packagePalnId;
    }

    public String getPackagePalnId() {
        return packagePalnId;
    }

    public void setWlId(String wlId) {
        this.wlId = wlId;
    }

    public String getWlId() {
        return wlId;
    }

    public void setWlName(String wlName) {
        this.wlName = wlName;
    }

    public String getWlName() {
        return wlName;
    }

    public void setWlCode(String wlCode) {
        this.wlCode = wlCode;
    }

    public String getWlCode() {
        return wlCode;
    }

    public Integer getFactCount() {
        return factCount;
    }

    public void setFactCount(Integer factCount) {
        this.factCount = factCount;
    }

}
