/*
 * Carries one warehouse row of the t_sys_kw table as a serializable bean with plain getters and
 * setters and a field-by-field copy constructor. WarehouseDao fills it from queries on that table.
 * Those queries select rows by the id, parent id, level, deletion time and factid columns, so
 * these fields link warehouses into a tree of organisation-level warehouses and their children.
 */
package com.beltabex.service.storage.warehouse.bean;

import java.io.Serializable;

public class WarehouseBean implements Serializable {

    private Integer kfFlag;
    private Integer sort;
    /**
     * getWarehouseOrgList and getWarehousePreList keep only rows whose LEVEL is 1.
     */
    private Integer level;
    private Integer kwType;
    /**
     * Lookup key for the row. getWarehouseById matches KW_ID, and racks point back to a warehouse
     * through their own KW_ID.
     */
    private String kwId;
    private String kwName;
    private String createTime;
    /**
     * Null means the warehouse is active. getWarehouseOrgList, getWarehousePreList,
     * getHouseListByOrg, getRackList and getWarehouseByUserId skip rows whose DELETE_TIME is set,
     * while getHouseByFid and getWarehouseById do not check it.
     */
    private String deleteTime;
    private String kwAddr;
    private String kwPeroid;
    private String userId;
    /**
     * Id of the parent warehouse, matched by getHouseByFid and getHouseListByOrg. The latter drops
     * the row whose own KW_ID equals the parent id, so a warehouse that is its own FID is left out
     * of its children.
     */
    private String fid;
    private String consigneeName;
    private String consigneePhone;
    private String consigneeAddr;
    private String province;
    private String city;
    private String area;
    private String areaId;
    private Integer isOrg;
    /**
     * getWarehouseByUserId adds a FACTID filter with the requested value unless that value is 999.
     */
    private Integer factid;

    public WarehouseBean() {
    }
    
    /**
     * Copies all 21 fields by reference. They are all immutable String or Integer values, so the
     * copy can be changed through its setters without touching the source. A null argument throws
     * NullPointerException.
     */
    public WarehouseBean(WarehouseBean warehouseBean) {
    	this.kfFlag = warehouseBean.kfFlag;
        this.sort = warehouseBean.sort;
        this.level = warehouseBean.level;
        this.kwType = warehouseBean.kwType;
        this.kwId = warehouseBean.kwId;
        this.kwName = warehouseBean.kwName;
        this.createTime = warehouseBean.createTime;
        this.deleteTime = warehouseBean.deleteTime;
        this.kwAddr = warehouseBean.kwAddr;
        this.kwPeroid = warehouseBean.kwPeroid;
        this.userId = warehouseBean.userId;
        this.fid = warehouseBean.fid;
        this.consigneeName = warehouseBean.consigneeName;
        this.consigneePhone = warehouseBean.consigneePhone;
        this.consigneeAddr = warehouseBean.consigneeAddr;
        this.province = warehouseBean.province;
        this.city = warehouseBean.city;
        this.area = warehouseBean.area;
        this.areaId = warehouseBean.areaId;
        this.isOrg = warehouseBean.isOrg;
        this.factid = warehouseBean.factid;
    }

    public Integer getIsOrg() {
		return isOrg;
	}

	public void setIsOrg(Integer isOrg) {
		this.isOrg = isOrg;
	}

	public void setKfFlag(Integer kfFlag) {
        this.kfFlag = kfFlag;
    }

    public Integer getKfFlag() {
        return kfFlag;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public Integer getSort() {
        return sort;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getLevel() {
        return level;
    }

     public void setKwType(Integer kwType) {
        this.kwType = kwType;
    }

    public Integer getKwType() {
        return kwType;
    }

    public void setKwId(String kwId) {
        this.kwId = kwId;
    }

    public String getKwId() {
        return kwId;
    }

    public void setKwName(String kwName) {
        this.kwName = kwName;
    }

    public String getKwName() {
        return kwName;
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

    public void setKwAddr(String kwAddr) {
        this.kwAddr = kwAddr;
    }

    public String getKwAddr() {
        return kwAddr;
    }

    public void setKwPeroid(String kwPeroid) {
        this.kwPeroid = kwPeroid;
    }

    public String getKwPeroid() {
        return kwPeroid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFid() {
        return fid;
    }

    public void setConsigneeName(String consigneeName) {
        this.consigneeName = consigneeName;
    }

    public String getConsigneeName() {
        return consigneeName;
    }

    public void setConsigneePhone(String consigneePhone) {
        this.consigneePhone = consigneePhone;
    }

    public String getConsigneePhone() {
        return consigneePhone;
    }

    public void setConsigneeAddr(String consigneeAddr) {
        this.consigneeAddr = consigneeAddr;
    }

    public String getConsigneeAddr() {
        return consigneeAddr;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvince() {
        return province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getArea() {
        return area;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setFactid(Integer factid) {
        this.factid = factid;
    }

    public Integer getFactid() {
        return factid;
    }
}
