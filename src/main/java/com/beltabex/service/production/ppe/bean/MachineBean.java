/*
 * Serializable holder for one machine record: type, numeric id, name, creation and deletion times
 * as strings, creator and unit. Each field has a plain getter and setter, and a copy constructor
 * duplicates a record field by field.
 */
package com.beltabex.service.production.ppe.bean;

import java.io.Serializable;

public class MachineBean implements Serializable{
    private Integer machineType; //机台分类
    private Integer machineId;
    private String machineName;
    private String createTime;
    private String deleteTime;
    private String createPerson;

    public void setMachineUnit(String machineUnit) {
        this.machineUnit = machineUnit;
    }

    public String getMachineUnit() {
        return machineUnit;

    }

    /**
     * Declared after its accessors but treated like the other fields, including in the copy
     * constructor.
     */
    private String machineUnit;

    public MachineBean() {

    }


    /**
     * Copies all seven fields. The values are Integer and String references, so calling a setter
     * on the copy replaces the copy's value without touching the source.
     */
    public MachineBean(MachineBean bean){
        this.machineType = bean.machineType;
        this.machineId = bean.machineId;
        this.machineName = bean.machineName;
        this.createTime = bean.createTime;
        this.deleteTime = bean.deleteTime;
        this.createPerson = bean.createPerson;
        this.machineUnit = bean.machineUnit;
    }

    public void setMachineType(Integer machineType) {
        this.machineType = machineType;
    }

    public Integer getMachineType() {
        return machineType;
    }

    public void setMachineId(Integer machineId) {
        this.machineId = machineId;
    }

    public Integer getMachineId() {
        return machineId;
    }

    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }

    public String getMachineName() {
        return machineName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setDeleteTime(String deleteTime) {
        this.deleteTime = deleteTime;
    }

    public String getDeleteTime() {
        return deleteTime;
    }

    public void setCreatePerson(String createPerson) {
        this.createPerson = createPerson;
    }

    public String getCreatePerson() {
        return createPerson;
    }
}
