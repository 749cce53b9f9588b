/*
 * A mutable holder for one item row, with a no-argument constructor, a copy constructor and one
 * getter/setter pair per field. Ids and names travel in pairs (type, foot type, unit, creator)
 * that are stored side by side and never derived from each other, so a caller changing one must
 * set the other itself. Numbers that need exact decimals use BigDecimal; flags and codes use
 * Integer, so each can be null when unset.
 */
package com.beltabex.service.base.item.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 物品 (table t_sys_wl): columns mapped in dao.BeanBuild.buildItemBean and written by ItemDao.
 */
public class ItemBean implements Serializable {

    private String itemId;
    private String itemModel;
    private String itemTypeName;
    private String itemTypeId;
    private String footItemTypeName;
    private String footItemTypeId;
    /**
     * code, remark, name and spec are free strings; this class applies no length or format rule to
     * them.
     */
    private String code;
    private String remark;
    private String name;
    private String spec;
    private String unit;
    /**
     * unitId is an Integer while itemId, itemTypeId and the other ids are Strings, so the two
     * kinds don't compare directly.
     */
    private Integer unitId;
    /**
     * BigDecimal equals also compares scale: 1.0 and 1.00 are not equal, though compareTo returns
     * 0 for them.
     */
    private BigDecimal price;
    private String gysId;
    private BigDecimal gysPeriod;
    private BigDecimal safePeriod;
    private String createTime;
    private BigDecimal dailyUsed;
    /**
     * transportType through isOutProduction are Integer wrappers; unboxing a null one into an int
     * throws NullPointerException.
     */
    private Integer transportType;
    private Integer soldStatus;
    private Integer purchaseStatus;
    private Integer bomStatus;
    private Integer proxyStatus;
    private Integer sealStatus;
    private String createUserId;
    private String createUserName;
    /**
     * deleteTime, like createTime, is a plain string stored as given.
     */
    private String deleteTime;
    private Integer isEstimateControl;
    private Integer isOccupyTrueInventory;
    private Integer isOutProduction;
    private String departmentId;

    /**
     * Leaves every field null. No field here is a primitive, so nothing defaults to zero.
     */
    public ItemBean() {
    }

    /**
     * Copies each of the 31 fields one by one from bean, which must not be null. A field added to
     * the class but not listed here stays null in every copy.
     */
    public ItemBean(ItemBean bean) {
        this.itemId = bean.itemId;
        this.itemModel = bean.itemModel;
        this.itemTypeName = bean.itemTypeName;
        this.itemTypeId = bean.itemTypeId;
        this.footItemTypeName = bean.footItemTypeName;
        this.footItemTypeId = bean.footItemTypeId;
        this.code = bean.code;
        this.remark = bean.remark;
        this.name = bean.name;
        this.spec = bean.spec;
        this.unit = bean.unit;
        this.unitId = bean.unitId;
        // The copy shares the same String, Integer and BigDecimal objects, which are immutable, so
        // changing a field of either bean through its setter never alters the other.
        this.price = bean.price;
        this.gysId = bean.gysId;
        this.gysPeriod = bean.gysPeriod;
        this.safePeriod = bean.safePeriod;
        this.createTime = bean.createTime;
        this.dailyUsed = bean.dailyUsed;
        this.transportType = bean.transportType;
        this.soldStatus = bean.soldStatus;
        this.purchaseStatus = bean.purchaseStatus;
        this.bomStatus = bean.bomStatus;
        this.proxyStatus = bean.proxyStatus;
        this.sealStatus = bean.sealStatus;
        this.createUserId = bean.createUserId;
        this.createUserName = bean.createUserName;
        this.deleteTime = bean.deleteTime;
        this.isEstimateControl = bean.isEstimateControl;
        this.isOccupyTrueInventory = bean.isOccupyTrueInventory;
        this.isOutProduction = bean.isOutProduction;
        this.departmentId = bean.departmentId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemModel() {
        return itemModel;
    }

    public void setItemModel(String itemModel) {
        this.itemModel = itemModel;
    }

    public String getItemTypeName() {
        return itemTypeName;
    }

    public void setItemTypeName(String itemTypeName) {
        this.itemTypeName = itemTypeName;
    }

    public String getItemTypeId() {
        return itemTypeId;
    }

    public void setItemTypeId(String itemTypeId) {
        this.itemTypeId = itemTypeId;
    }

    public String getFootItemTypeName() {
        return footItemTypeName;
    }

    /**
     * Setting footItemTypeName leaves footItemTypeId as it was; keeping the pair consistent is the
     * caller's job.
     */
    public void setFootItemTypeName(String footItemTypeName) {
        this.footItemTypeName = footItemTypeName;
    }

    public String getFootItemTypeId() {
        return footItemTypeId;
    }

    public void setFootItemTypeId(String footItemTypeId) {
        this.footItemTypeId = footItemTypeId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Integer getUnitId() {
        return unitId;
    }

    public void setUnitId(Integer unitId) {
        this.unitId = unitId;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getGysId() {
        return gysId;
    }

    public void setGysId(String gysId) {
        this.gysId = gysId;
    }

    public BigDecimal getGysPeriod() {
        return gysPeriod;
    }

    public void setGysPeriod(BigDecimal gysPeriod) {
        this.gysPeriod = gysPeriod;
    }

    public BigDecimal getSafePeriod() {
        return safePeriod;
    }

    public void setSafePeriod(BigDecimal safePeriod) {
        this.safePeriod = safePeriod;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * dailyUsed, like price, gysPeriod and safePeriod, starts null. No scale or rounding is
     * applied here, so each value keeps whatever scale the caller gave it.
     */
    public BigDecimal getDailyUsed() {
        return dailyUsed;
    }

    public void setDailyUsed(BigDecimal dailyUsed) {
        this.dailyUsed = dailyUsed;
    }

    public Integer getTransportType() {
        return transportType;
    }

    public void setTransportType(Integer transportType) {
        this.transportType = transportType;
    }

    public Integer getSoldStatus() {
        return soldStatus;
    }

    public void setSoldStatus(Integer soldStatus) {
        this.soldStatus = soldStatus;
    }

    public Integer getPurchaseStatus() {
        return purchaseStatus;
    }

    public void setPurchaseStatus(Integer purchaseStatus) {
        this.purchaseStatus = purchaseStatus;
    }

    public Integer getBomStatus() {
        return bomStatus;
    }

    public void setBomStatus(Integer bomStatus) {
        this.bomStatus = bomStatus;
    }

    public Integer getProxyStatus() {
        return proxyStatus;
    }

    public void setProxyStatus(Integer proxyStatus) {
        this.proxyStatus = proxyStatus;
    }

    public Integer getSealStatus() {
        return sealStatus;
    }

    public void setSealStatus(Integer sealStatus) {
        this.sealStatus = sealStatus;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(String deleteTime) {
        this.deleteTime = deleteTime;
    }

    /**
     * Because the getter is named getIsEstimateControl, bean introspection reports the property as
     * isEstimateControl, not estimateControl. The same holds for the other two is-prefixed fields.
     */
    public Integer getIsEstimateControl() {
        return isEstimateControl;
    }

    public void setIsEstimateControl(Integer isEstimateControl) {
        this.isEstimateControl = isEstimateControl;
    }

    public Integer getIsOccupyTrueInventory() {
        return isOccupyTrueInventory;
    }

    public void setIsOccupyTrueInventory(Integer isOccupyTrueInventory) {
        this.isOccupyTrueInventory = isOccupyTrueInventory;
    }

    public Integer getIsOutProduction() {
        return isOutProduction;
    }

    public void setIsOutProduction(Integer isOutProduction) {
        this.isOutProduction = isOutProduction;
    }

    /**
     * departmentId is a String, the same type as DepartmentBean's departmentId.
     */
    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }
}
