/*
 * A serializable holder for one department row, with every value kept as a string and nothing
 * parsed or derived.
 */
package com.beltabex.service.base.department.bean;

import java.io.Serializable;

/**
 * 部门 (table t_sys_user_department).
 */
public class DepartmentBean implements Serializable {

    private String departmentId;
    private String departmentName;
    /**
     * createTime and deleteTime are stored exactly as given; no format is checked here.
     */
    private String createTime;
    private String deleteTime;

    public DepartmentBean() {
    }

    /**
     * Copies all four fields from bean, which must not be null. They are Strings, so later setters
     * on either object leave the other unchanged.
     */
    public DepartmentBean(DepartmentBean bean) {
        this.departmentId = bean.departmentId;
        this.departmentName = bean.departmentName;
        this.createTime = bean.createTime;
        this.deleteTime = bean.deleteTime;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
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
