/*
 * Holds one row of the t_sys_kw_rack table as a serializable bean with plain getters and setters.
 * It also carries the owning warehouse's id and name in houseId and houseName. WarehouseDao reads
 * rows into it and builds rack inserts from it, and RackBO reuses its copy constructor.
 */
package com.beltabex.service.storage.warehouse.bean;

import java.io.Serializable;

/**
 * 描述:t_sys_kw_rack实体对象
 */
public class RackBean implements Serializable {
    /**
     * Nullable Integer, so a rack read without a status stays null rather than 0.
     * WarehouseDao.getRackByKw treats the stored value '1' as the valid state when asked to
     * filter.
     */
    private Integer status;
    private Integer rackType;
    private String rackId;
    private String rackName;
    private String createTime;
    private String kwId;
    private String createUserId;
    private String rackCode;
    private String rackDesc;
    private String kwName;
    private String createUserName;
    
    /**
     * WarehouseDao.createWarehouseRack writes houseId and houseName into the KW_ID and KW_NAME
     * columns and never reads kwId or kwName, so a new rack must have these two set.
     */
    private String houseId;
    private String houseName;

    public RackBean() {
    }

    /**
     * Copies all thirteen fields by reference. Every field is an immutable String or Integer, so
     * later setter calls on either bean leave the other unchanged. A null argument throws
     * NullPointerException.
     */
    public RackBean(RackBean rackBean){
        this.status = rackBean.status;
        this.rackType = rackBean.rackType;
        this.rackId = rackBean.rackId;
        this.rackName = rackBean.rackName;
        this.createTime = rackBean.createTime;
        this.kwId = rackBean.kwId;
        this.createUserId = rackBean.createUserId;
        this.rackCode = rackBean.rackCode;
        this.rackDesc = rackBean.rackDesc;
        this.kwName = rackBean.kwName;
        this.createUserName = rackBean.createUserName;
        this.houseId = rackBean.houseId;
        this.houseName = rackBean.houseName;
    }
    
    public String getHouseId() {
		return houseId;
	}

	public void setHouseId(String houseId) {
		this.houseId = houseId;
	}

	public String getHouseName() {
		return houseName;
	}

	public void setHouseName(String houseName) {
		this.houseName = houseName;
	}

	public void setStatus(Integer status){
        this.status=status;
    }

    public Integer getStatus(){
        return status;
    }

    public void setRackType(Integer rackType){
        this.rackType=rackType;
    }

    public Integer getRackType(){
        return rackType;
    }

    public void setRackId(String rackId){
        this.rackId=rackId;
    }

    public String getRackId(){
        return rackId;
    }

    public void setRackName(String rackName){
        this.rackName=rackName;
    }

    public String getRackName(){
        return rackName;
    }

    public void setCreateTime(String createTime){
        this.createTime=createTime;
    }

    public String getCreateTime(){
        return createTime;
    }

    public void setKwId(String kwId){
        this.kwId=kwId;
    }

    public String getKwId(){
        return kwId;
    }

    public void setCreateUserId(String createUserId){
        this.createUserId=createUserId;
    }

    public String getCreateUserId(){
        return createUserId;
    }

    public void setRackCode(String rackCode){
        this.rackCode=rackCode;
    }

    public String getRackCode(){
        return rackCode;
    }

    public void setRackDesc(String rackDesc){
        this.rackDesc=rackDesc;
    }

    public String getRackDesc(){
        return rackDesc;
    }

    public void setKwName(String kwName){
        this.kwName=kwName;
    }

    public String getKwName(){
        return kwName;
    }

    public void setCreateUserName(String createUserName){
        this.createUserName=createUserName;
    }

    public String getCreateUserName(){
        return createUserName;
    }
}
