/*
 * Holds one user record as mutable fields, each with a setter and a getter, plus a constructor
 * that copies all twenty-two fields from another instance. No method checks, trims or converts
 * anything. Dates and times such as born, createTime and inDate are stored as strings exactly as
 * given, and any field may be null.
 */
package com.beltabex.service.base.user.bean;

import java.io.Serializable;

public class UserBean implements Serializable {

    /**
     * These are boxed Integer rather than int, so an unset userType or verify stays null, and
     * unboxing it elsewhere throws NullPointerException.
     */
    private Integer userType     ;
    private Integer verify       ;
    private String userId       ;
    private String userName     ;
    private String displayName  ;
    private String userPassword ;
    private String userImg      ;
    private String mobile       ;
    private String email      ;
    private String sex      ;
    private String born      ;
    private String memo      ;
    /**
     * The time fields are plain strings, so comparing or sorting them depends on whatever text
     * format the source supplies.
     */
    private String createTime      ;
    private String deleteTime      ;
    private String workArea      ;
    private String departmentId      ;
    private String idCard      ;
    private String bankCard      ;
    private String inDate      ;
    private String rDate      ;
    private String workState      ;
    private String zhiwu      ;

    public UserBean(){

    }

    /**
     * Copies each field reference. Integer and String are immutable, so later setter calls on
     * either instance do not affect the other. A null argument throws NullPointerException on the
     * first read.
     */
    public UserBean(UserBean bean){
        this.userType = bean.userType ;
        this.verify = bean.verify ;
        this.userId = bean.userId ;
        this.userName = bean.userName ;
        this.displayName = bean.displayName ;
        this.userPassword = bean.userPassword ;
        this.userImg = bean.userImg ;
        this.mobile = bean.mobile ;
        this.email = bean.email ;
        this.sex = bean.sex ;
        this.born = bean.born ;
        this.memo = bean.memo ;
        this.createTime = bean.createTime ;
        this.deleteTime = bean.deleteTime ;
        this.workArea = bean.workArea ;
        this.departmentId = bean.departmentId ;
        this.idCard = bean.idCard ;
        this.bankCard = bean.bankCard ;
        this.inDate = bean.inDate ;
        this.rDate = bean.rDate ;
        this.workState = bean.workState ;
        this.zhiwu = bean.zhiwu ;
    }

    /**
     * Setters assign directly with no validation, so null or empty values are accepted.
     */
    public void setUserType(Integer userType){
        this.userType = userType;
    }
    /**
     * Getters return the stored reference. Because the field types are immutable, callers cannot
     * change the bean through them.
     */
    public Integer getUserType(){
        return this.userType;
    }
    public void setVerify(Integer verify){
        this.verify = verify;
    }
    public Integer getVerify(){
        return this.verify;
    }
    public void setUserId(String userId){
        this.userId = userId;
    }
    public String getUserId(){
        return this.userId;
    }
    public void setUserName(String userName){
        this.userName = userName;
    }
    public String getUserName(){
        return this.userName;
    }
    public void setDisplayName(String displayName){
        this.displayName = displayName;
    }
    public String getDisplayName(){
        return this.displayName;
    }
    public void setUserPassword(String userPassword){
        this.userPassword = userPassword;
    }
    public String getUserPassword(){
        return this.userPassword;
    }
    public void setUserImg(String userImg){
        this.userImg = userImg;
    }
    public String getUserImg(){
        return this.userImg;
    }
    public void setMobile(String mobile){
        this.mobile = mobile;
    }
    public String getMobile(){
        return this.mobile;
    }
    public void setEmail(String email){
        this.email = email;
    }
    public String getEmail(){
        return this.email;
    }
    public void setSex(String sex){
        this.sex = sex;
    }
    public String getSex(){
        return this.sex;
    }
    public void setBorn(String born){
        this.born = born;
    }
    public String getBorn(){
        return this.born;
    }
    public void setMemo(String memo){
        this.memo = memo;
    }
    public String getMemo(){
        return this.memo;
    }
    public void setCreateTime(String createTime){
        this.createTime = createTime;
    }
    public String getCreateTime(){
        return this.createTime;
    }
    public void setDeleteTime(String deleteTime){
        this.deleteTime = deleteTime;
    }
    public String getDeleteTime(){
        return this.deleteTime;
    }
    public void setWorkArea(String workArea){
        this.workArea = workArea;
    }
    public String getWorkArea(){
        return this.workArea;
    }
    public void setDepartmentId(String departmentId){
        this.departmentId = departmentId;
    }
    public String getDepartmentId(){
        return this.departmentId;
    }
    public void setIdCard(String idCard){
        this.idCard = idCard;
    }
    public String getIdCard(){
        return this.idCard;
    }
    public void setBankCard(String bankCard){
        this.bankCard = bankCard;
    }
    public String getBankCard(){
        return this.bankCard;
    }
    public void setInDate(String inDate){
        this.inDate = inDate;
    }
    public String getInDate(){
        return this.inDate;
    }
    /**
     * Under JavaBeans naming, getRDate and setRDate give the property name RDate, because a name
     * whose first two letters are upper case is not decapitalized. Tools that bind by property
     * name see RDate, not rDate.
     */
    public void setRDate(String rDate){
        this.rDate = rDate;
    }
    public String getRDate(){
        return this.rDate;
    }
    public void setWorkState(String workState){
        this.workState = workState;
    }
    public String getWorkState(){
        return this.workState;
    }
    public void setZhiwu(String zhiwu){
        this.zhiwu = zhiwu;
    }
    public String getZhiwu(){
        return this.zhiwu;
    }
}
