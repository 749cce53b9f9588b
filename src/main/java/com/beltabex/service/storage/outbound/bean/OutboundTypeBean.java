/*
 * Serializable data holder for one outbound type: its id, name, remark, create and delete times,
 * and the upperId, level, innerCode and department fields. Every field is a String, so level and
 * innerCode are compared as text. The copy constructor gives an independent instance, and the
 * accessors store and return values unchanged.
 */
package com.beltabex.service.storage.outbound.bean;

import java.io.Serializable;

public class OutboundTypeBean implements Serializable {

    private String outboundTypeId;//'类型id'',
    private String outboundTypeName;//'类型名称'',
    private String createTime;//'创建时间'',
    private String deleteTime;//'删除时间'',
    private String remark;//'备注'',
    /**
     * Holds an id as given. This class does not check that it refers to any existing type.
     */
    private String upperId;
    private String level;
    private String innerCode;
    private String defDepartmentId;

    /**
     * Leaves every field null until the setters fill it.
     */
    public OutboundTypeBean() {
    }

    /**
     * Copies all nine String fields, so the copy shares no mutable state with its source. Passing
     * null throws NullPointerException.
     */
    public OutboundTypeBean(OutboundTypeBean bean) {

        this.outboundTypeId = bean.outboundTypeId;
        this.outboundTypeName = bean.outboundTypeName;
        this.createTime = bean.createTime;
        this.deleteTime = bean.deleteTime;
        this.remark = bean.remark;
        this.upperId = bean.upperId;
        this.level = bean.level;
        this.innerCode = bean.innerCode;
        this.defDepartmentId = bean.defDepartmentId;
    }

    public String getDefDepartmentId() {
        return defDepartmentId;
    }

    public void setDefDepartmentId(String defDepartmentId) {
        this.defDepartmentId = defDepartmentId;
    }

    public String getOutboundTypeName() {
        return outboundTypeName;
    }

    public void setOutboundTypeName(String outboundTypeName) {
        this.outboundTypeName = outboundTypeName;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getOutboundTypeId() {
        return outboundTypeId;
    }

    public void setOutboundTypeId(String outboundTypeId) {
        this.outboundTypeId = outboundTypeId;
    }

    public String getUpperId() {
        return upperId;
    }

    public void setUpperId(String upperId) {
        this.upperId = upperId;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getInnerCode() {
        return innerCode;
    }

    /**
     * Stored as given, with no format or uniqueness check.
     */
    public void setInnerCode(String innerCode) {
        this.innerCode = innerCode;
    }
}
