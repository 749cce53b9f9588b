/*
 * Holds one product line of a production plan and exposes it as a NodeItem whose quantity is the
 * line's proCount. Both planId and proId carry @Id, so the two together mark the line. The class
 * does not extend Bean, and apart from getQuantity its accessors simply read and write fields.
 */
package com.beltabex.service.production.plan.bean;

import com.beltabex.global.bean.Id;
import com.beltabex.service.production.core.data.bean.NodeItem;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductionPlanItemBean implements Serializable, NodeItem {

    // 生产计划Id
    private @Id String planId;

    // 生产品id
    private @Id String proId;

    // 生产计划Code
    private String planProCode;

    // 品数量
    private BigDecimal proCount;

    // 品id
    private String itemId;

    // 品名
    private String itemName;

    // 品单位名称
    private String unitName;

    // 品单位Id
    private Integer unitId;

    // 品种大类名
    private String itemTypeName;

    // 品种大类id
    private String itemTypeId;

    public ProductionPlanItemBean() {}
    /**
     * Copies all ten fields and shares their String, Integer and BigDecimal values; a null
     * argument throws NullPointerException.
     */
    public ProductionPlanItemBean(ProductionPlanItemBean bean){
        this.planId       = bean.planId;
        this.proId        = bean.proId;
        this.planProCode    = bean.planProCode;
        this.proCount       = bean.proCount;
        this.itemId         = bean.itemId;
        this.itemName       = bean.itemName;
        this.unitName       = bean.unitName;
        this.unitId         = bean.unitId;
        this.itemTypeName   = bean.itemTypeName;
        this.itemTypeId     = bean.itemTypeId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getPlanId() {
        return planId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public String getProId() {
        return proId;
    }

    public void setPlanProCode(String planProCode) {
        this.planProCode = planProCode;
    }

    public String getPlanProCode() {
        return planProCode;
    }

    /**
     * Apart from the copy constructor, this setter is the only way to change the value NodeItem
     * sees through getQuantity.
     */
    public void setProCount(BigDecimal proCount) {
        this.proCount = proCount;
    }

    public BigDecimal getProCount() {
        return proCount;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * getItemId, getItemName, getUnitName and getUnitId all come from NodeItem, so renaming these
     * getters breaks that contract.
     */
    @Override
    public String getItemId() {
        return itemId;
    }

    /**
     * NodeItem asks for a quantity, and this delegates to getProCount. An override of that getter
     * therefore changes it too, and a null proCount gives a null quantity.
     */
    @Override
    public BigDecimal getQuantity() {
        return getProCount();
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    @Override
    public String getItemName() {
        return itemName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    @Override
    public String getUnitName() {
        return unitName;
    }

    public void setUnitId(Integer unitId) {
        this.unitId = unitId;
    }

    @Override
    public Integer getUnitId() {
        return unitId;
    }

    public void setItemTypeName(String itemTypeName) {
        this.itemTypeName = itemTypeName;
    }

    /**
     * The item type getters are not overrides, so code that works through NodeItem does not see
     * the type name or id.
     */
    public String getItemTypeName() {
        return itemTypeName;
    }

    public void setItemTypeId(String itemTypeId) {
        this.itemTypeId = itemTypeId;
    }

    public String getItemTypeId() {
        return itemTypeId;
    }
}
