/*
 * Holds one planned item line of an MRP order: the item and its name, the planned quantity, unit,
 * item type and bomVersionId, linked to its order through mrpId. The copy constructor copies every
 * field one by one, so the new bean shares the same String and BigDecimal values. Both types
 * cannot change, so the copy can be altered through its setters without touching the source.
 */
package com.beltabex.service.production.plan.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class MrpItemBean implements Serializable {
    // 主键
    private String mrpItemId;
    /**
     * Id of the item being planned, separate from mrpItemId, which identifies this line itself.
     */
    private String itemId;
    /**
     * Id of the MRP order this line belongs to.
     */
    private String mrpId;
    // 品名
    private String itemName;
    // 计划数量
    private BigDecimal planQuantity;
    // 单位
    private String unit;
    // 品种大类
    private String itemTypeId;
    private String itemTypeName;

    private String bomVersionId;

    /**
     * The no-argument constructor leaves every field null, including planQuantity.
     */
    public MrpItemBean(){}
    /**
     * Passing null throws NullPointerException at the first field read.
     */
    public MrpItemBean(MrpItemBean mrpItemBean){
        this.mrpItemId          =mrpItemBean.mrpItemId;
        this.itemId             =mrpItemBean.itemId;
        this.mrpId              =mrpItemBean.mrpId;
        this.itemName           =mrpItemBean.itemName;
        this.planQuantity       =mrpItemBean.planQuantity;
        this.unit               =mrpItemBean.unit;
        this.itemTypeId         =mrpItemBean.itemTypeId;
        this.itemTypeName       =mrpItemBean.itemTypeName;
        this.bomVersionId       =mrpItemBean.bomVersionId;
    }


    public String getItemTypeName() {
        return itemTypeName;
    }

    public void setItemTypeName(String itemTypeName) {
        this.itemTypeName = itemTypeName;
    }

    public String getBomVersionId() {
        return bomVersionId;
    }

    public void setBomVersionId(String bomVersionId) {
        this.bomVersionId = bomVersionId;
    }

    public String getMrpItemId() {
        return mrpItemId;
    }

    public void setMrpItemId(String mrpItemId) {
        this.mrpItemId = mrpItemId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getMrpId() {
        return mrpId;
    }

    public void setMrpId(String mrpId) {
        this.mrpId = mrpId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    /**
     * The quantity is kept as a BigDecimal, so no rounding is applied when it is stored or read
     * back.
     */
    public BigDecimal getPlanQuantity() {
        return planQuantity;
    }

    public void setPlanQuantity(BigDecimal planQuantity) {
        this.planQuantity = planQuantity;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getItemTypeId() {
        return itemTypeId;
    }

    public void setItemTypeId(String itemTypeId) {
        this.itemTypeId = itemTypeId;
    }
}
