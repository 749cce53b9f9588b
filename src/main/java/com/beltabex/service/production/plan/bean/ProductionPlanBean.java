/*
 * Plain holder for one production plan row: codes and times, begin and end dates, creator and
 * finisher, a state, the Integer fields inRepo, inTrans and inTransIn, a warehouse kwId, a plan
 * type, a department and a factory id. FinishServiceImpl gets these beans from
 * ProductionPlanDao.getPlan and reads only planId from them. A copy constructor duplicates all
 * nineteen fields; nothing else here has logic, so any field may be null.
 */
package com.beltabex.service.production.plan.bean;

import java.io.Serializable;

/**
 * 生产计划 (table t_sys_plan): the columns ProductionPlanDao writes and reads.
 */
public class ProductionPlanBean implements Serializable {

    /**
     * The value FinishServiceImpl passes to FinishDao.getFinishItem for each plan it walks.
     */
    private String planId;
    private String planCode;
    private String createTime;
    private String deleteTime;
    /**
     * beginDate and endDate are Strings, so comparing them is a text comparison, which follows
     * date order only when both use the same zero-padded format.
     */
    private String beginDate;
    private String endDate;
    private String createUser;
    private String createUserName;
    /**
     * The values state can take are not defined here; an unset Integer is null, and unboxing it to
     * int throws NullPointerException, so compare with equals or check for null first.
     */
    private Integer state;
    private String finishTime;
    private String finishUser;
    /**
     * inRepo, inTrans and inTransIn are Integers like state, with the same null rule; nothing here
     * ties their values to each other.
     */
    private Integer inRepo;
    private Integer inTrans;
    private Integer inTransIn;
    /**
     * Same type as the kwId argument that getPlan takes along with the date and plan type.
     */
    private String kwId;
    /**
     * FinishServiceImpl asks getPlan for plans with type 1 only, so plans with any other value
     * here are never searched for finish lines.
     */
    private Integer planTypeId;
    private Integer departmentId;
    private String departmentName;
    /**
     * Spelled factid, so its accessors are getFactid and setFactid; any mapping by property name
     * must use that spelling, not factId as in OutOfItemBean.
     */
    private Integer factid;

    public ProductionPlanBean() {
    }

    /**
     * Copies all nineteen fields by reference; String and Integer are immutable, so setters on
     * either bean leave the other unchanged. A null argument throws NullPointerException.
     */
    public ProductionPlanBean(ProductionPlanBean bean) {
        this.planId = bean.planId;
        this.planCode = bean.planCode;
        this.createTime = bean.createTime;
        this.deleteTime = bean.deleteTime;
        this.beginDate = bean.beginDate;
        this.endDate = bean.endDate;
        this.createUser = bean.createUser;
        this.createUserName = bean.createUserName;
        this.state = bean.state;
        this.finishTime = bean.finishTime;
        this.finishUser = bean.finishUser;
        this.inRepo = bean.inRepo;
        this.inTrans = bean.inTrans;
        this.inTransIn = bean.inTransIn;
        this.kwId = bean.kwId;
        this.planTypeId = bean.planTypeId;
        this.departmentId = bean.departmentId;
        this.departmentName = bean.departmentName;
        this.factid = bean.factid;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getPlanCode() {
        return planCode;
    }

    public void setPlanCode(String planCode) {
        this.planCode = planCode;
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

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public String getFinishUser() {
        return finishUser;
    }

    public void setFinishUser(String finishUser) {
        this.finishUser = finishUser;
    }

    public Integer getInRepo() {
        return inRepo;
    }

    public void setInRepo(Integer inRepo) {
        this.inRepo = inRepo;
    }

    public Integer getInTrans() {
        return inTrans;
    }

    public void setInTrans(Integer inTrans) {
        this.inTrans = inTrans;
    }

    public Integer getInTransIn() {
        return inTransIn;
    }

    public void setInTransIn(Integer inTransIn) {
        this.inTransIn = inTransIn;
    }

    public String getKwId() {
        return kwId;
    }

    public void setKwId(String kwId) {
        this.kwId = kwId;
    }

    public Integer getPlanTypeId() {
        return planTypeId;
    }

    public void setPlanTypeId(Integer planTypeId) {
        this.planTypeId = planTypeId;
    }

    public Integer getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(Integer departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public Integer getFactid() {
        return factid;
    }

    public void setFactid(Integer factid) {
        this.factid = factid;
    }
}
