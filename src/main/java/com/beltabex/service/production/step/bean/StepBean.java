/*
 * Entity for the erp_production_step table, holding one production step's id, name, timestamps and
 * remark; StepDao reads rows into it and StepBO extends it.
 */
package com.beltabex.service.production.step.bean;

import com.beltabex.global.bean.Bean;
import com.beltabex.global.bean.Id;

import java.io.Serializable;

public class StepBean extends Bean implements Serializable {
    /**
     * Passes the table name to Bean, so every instance, including copies and StepBO, is bound to
     * erp_production_step.
     */
    public StepBean(){
        super("erp_production_step");
    }

    // 复制
    public StepBean(StepBean bean){
        // this() runs first to bind the table name before the fields are copied; the copy is
        // shallow, but every field is an immutable String or Integer.
        this();
        this.stepId = bean.stepId;
        this.stepName = bean.stepName;
        this.createTime = bean.createTime;
        this.deleteTime = bean.deleteTime;
        this.remark = bean.remark;
    }

    @Id
    private Integer stepId;
    private String stepName;
    private String createTime;
    /**
     * A non-null deleteTime marks a soft-deleted step, and StepDao filters such rows out of both
     * queries.
     */
    private String deleteTime;
    private String remark;

    public void setStepId(Integer stepId) {
        this.stepId = stepId;
    }
    public Integer getStepId() {
        return stepId;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }
    public String getStepName() {
        return stepName;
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

    public void setRemark(String remark) {
        this.remark = remark;
    }
    public String getRemark() {
        return remark;
    }
}
