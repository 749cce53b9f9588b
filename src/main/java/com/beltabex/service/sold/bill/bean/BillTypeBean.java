/*
 * Carries one bill type record as six text fields, with a no-argument and a copy constructor, and
 * holds no logic.
 */
package com.beltabex.service.sold.bill.bean;

import java.io.Serializable;

/**
 * 单据类型 (table t_sys_bill_type).
 */
public class BillTypeBean implements Serializable {

    private String typeId;
    private String typeCode;
    private String typeName;
    /**
     * Status is text here, not a number, and the class restricts neither its values nor those of
     * typeCode.
     */
    private String typeStatus;
    private String createUser;
    /**
     * Creation time is kept as a String. This class does no parsing or format check, so its format
     * is whatever the source supplies.
     */
    private String createTime;

    public BillTypeBean() {
    }

    /**
     * Copies all six String fields. Since String is immutable, the copy is independent of bean. A
     * null argument throws NullPointerException.
     */
    public BillTypeBean(BillTypeBean bean) {
        this.typeId = bean.typeId;
        this.typeCode = bean.typeCode;
        this.typeName = bean.typeName;
        this.typeStatus = bean.typeStatus;
        this.createUser = bean.createUser;
        this.createTime = bean.createTime;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeStatus() {
        return typeStatus;
    }

    public void setTypeStatus(String typeStatus) {
        this.typeStatus = typeStatus;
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
}
