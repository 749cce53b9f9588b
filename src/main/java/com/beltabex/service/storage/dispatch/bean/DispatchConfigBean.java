/*
 * Holds one dispatch configuration record as twenty-three mutable fields, with only a no-argument
 * constructor, so a copy has to be made field by field through the accessors. The class computes
 * nothing and validates nothing. Numbers are boxed Integers that can be null, and times are
 * strings with no format check.
 */
package com.beltabex.service.storage.dispatch.bean;

import java.io.Serializable;

/**
 * 分仓派单配置 (table t_sys_kw_dispatch): per warehouse, where its automatic dispatch comes from and how much it carries.
 */
public class DispatchConfigBean implements Serializable {

    private String id;
    /**
     * kwId and outKwId are separate keys that the bean does not compare, so nothing here stops
     * them from holding the same value.
     */
    private String kwId;
    private String outKwId;
    private String departmentId;
    private Integer status;
    /**
     * Boxed Integer like the counters below it. Any of them can be null, and unboxing an unset one
     * into an int throws NullPointerException. The class places no range on the value.
     */
    private Integer jobExeHour;
    /**
     * prepared, preparedPick and preparedDeliver are independent fields. None of them is derived
     * from or checked against the others.
     */
    private Integer prepared;
    private Integer preparedPick;
    private Integer preparedDeliver;
    private Integer ageMax;
    /**
     * minHours and maxHours are stored as given, with no check that minHours is at most maxHours,
     * so callers must not assume that order holds.
     */
    private Integer minHours;
    private Integer maxHours;
    /**
     * Unlike the neighbouring counters, this is a String. Numeric use needs parsing by the caller,
     * and Integer.parseInt on non-numeric text throws NumberFormatException.
     */
    private String outQuantity;
    /**
     * The contact and address fields from here down to address are plain text with no format
     * check.
     */
    private String memberName;
    private String consigneeName;
    private String tel;
    private String province;
    private String city;
    private String area;
    private String address;
    private String remark;
    /**
     * Both times are kept as text. The class neither parses them nor relates deleteTime to status.
     */
    private String createTime;
    private String deleteTime;

    public DispatchConfigBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKwId() {
        return kwId;
    }

    public void setKwId(String kwId) {
        this.kwId = kwId;
    }

    public String getOutKwId() {
        return outKwId;
    }

    public void setOutKwId(String outKwId) {
        this.outKwId = outKwId;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getJobExeHour() {
        return jobExeHour;
    }

    public void setJobExeHour(Integer jobExeHour) {
        this.jobExeHour = jobExeHour;
    }

    public Integer getPrepared() {
        return prepared;
    }

    public void setPrepared(Integer prepared) {
        this.prepared = prepared;
    }

    public Integer getPreparedPick() {
        return preparedPick;
    }

    public void setPreparedPick(Integer preparedPick) {
        this.preparedPick = preparedPick;
    }

    public Integer getPreparedDeliver() {
        return preparedDeliver;
    }

    public void setPreparedDeliver(Integer preparedDeliver) {
        this.preparedDeliver = preparedDeliver;
    }

    public Integer getAgeMax() {
        return ageMax;
    }

    public void setAgeMax(Integer ageMax) {
        this.ageMax = ageMax;
    }

    public Integer getMinHours() {
        return minHours;
    }

    public void setMinHours(Integer minHours) {
        this.minHours = minHours;
    }

    public Integer getMaxHours() {
        return maxHours;
    }

    public void setMaxHours(Integer maxHours) {
        this.maxHours = maxHours;
    }

    public String getOutQuantity() {
        return outQuantity;
    }

    public void setOutQuantity(String outQuantity) {
        this.outQuantity = outQuantity;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getConsigneeName() {
        return consigneeName;
    }

    public void setConsigneeName(String consigneeName) {
        this.consigneeName = consigneeName;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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
}
