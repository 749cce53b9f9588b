/*
 * Plain holder for one production worker row: id, level, name, remark, creation time, linked user
 * id and phone number. It has no copy constructor and no checks; each field starts null and keeps
 * whatever its setter is given.
 */
package com.beltabex.service.production.person.bean;

import java.io.Serializable;

/**
 * 生产人员 (table t_sys_production_person): a production worker and his level (personType).
 */
public class PersonBean implements Serializable {

    private String personId;
    /**
     * Integer, so an unset level is null and unboxing it to int throws NullPointerException; the
     * values it may take are not fixed here.
     */
    private Integer personType;
    private String personName;
    private String remark;
    /**
     * Kept as a String, so its format is set by whoever fills it.
     */
    private String createTime;
    private String userId;
    private String tel;

    public PersonBean() {
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public Integer getPersonType() {
        return personType;
    }

    public void setPersonType(Integer personType) {
        this.personType = personType;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
