/*
 * Holds one stock-move bill header as a serializable value object. Its fields line up with the
 * erp_storage_move columns that MoveDao inserts, filters on and updates. MoveBO extends it and
 * copies a plain bean in through the copy constructor.
 */
package com.beltabex.service.storage.move.bean;

import java.io.Serializable;

/**
 * 移库单
 */
public class MoveBean implements Serializable {

    /**
     * Meant to hold Constant.MOVE_STATUS_NEW (1) or MOVE_STATUS_END (2).
     * ConstantLib.getMoveStatusName turns it into a label and returns null for any other code.
     */
    private Integer status; //状态
    private String moveId; //移库单id
    private String moveCode; //移库单代码
    /**
     * Kept as a string and written as-is by MoveDao.createMove. getMoveList filters on this column
     * with a range that is inclusive at both ends.
     */
    private String billTime; //移库时间
    private String kwId; //库位id
    private String remark; //备注
    private String createUserName; //创建人
    private String createTime; //创建时间
    private String operateUserId;//操作人
    /**
     * MoveDao.removeMoveById stamps this column instead of deleting the row. getMoveList and
     * getMoveById skip any row where it is not NULL.
     */
    private String deleteTime;//删除时间

    public MoveBean() {

    }

    /**
     * Field-by-field copy of all ten fields, used by MoveBO to lift a plain bean into the extended
     * view. Every field is an immutable String or Integer, so a later setter call on one object
     * never changes the other.
     */
    public MoveBean(MoveBean bean) {
        this.status = bean.status;
        this.moveId = bean.moveId;
        this.moveCode = bean.moveCode;
        this.billTime = bean.billTime;
        this.kwId = bean.kwId;
        this.remark = bean.remark;
        this.createUserName = bean.createUserName;
        this.createTime = bean.createTime;
        this.operateUserId = bean.operateUserId;
        this.deleteTime = bean.deleteTime;
    }

    public void setStatus(Integer value) {
        this.status = value;
    }

    public Integer getStatus() {
        return this.status;
    }

    public void setMoveId(String value) {
        this.moveId = value;
    }

    public String getMoveId() {
        return this.moveId;
    }

    public void setMoveCode(String value) {
        this.moveCode = value;
    }

    public String getMoveCode() {
        return this.moveCode;
    }

    public void setBillTime(String value) {
        this.billTime = value;
    }

    public String getBillTime() {
        return this.billTime;
    }

    public void setKwId(String value) {
        this.kwId = value;
    }

    public String getKwId() {
        return this.kwId;
    }

    public void setRemark(String value) {
        this.remark = value;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setCreateUserName(String value) {
        this.createUserName = value;
    }

    public String getCreateUserName() {
        return this.createUserName;
    }

    public void setCreateTime(String value) {
        this.createTime = value;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public String getOperateUserId() {
        return operateUserId;
    }

    public void setOperateUserId(String operateUserId) {
        this.operateUserId = operateUserId;
    }

    public String getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(String deleteTime) {
        this.deleteTime = deleteTime;
    }
    
    
}
