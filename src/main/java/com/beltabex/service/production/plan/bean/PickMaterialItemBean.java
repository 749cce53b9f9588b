/*
 * Holds one line of a picking order, linked to its header by pickId, with the item, unit,
 * requested quantity and the actually issued trueQuantity. It extends Bean, passing
 * erp_pick_material_item, and pickItemId is its only field marked @Id.
 */
package com.beltabex.service.production.plan.bean;

import com.beltabex.global.bean.Bean;
import com.beltabex.global.bean.Id;

import java.io.Serializable;
import java.math.BigDecimal;

public class PickMaterialItemBean extends Bean implements Serializable {

    // 领料单子项Id
    private @Id String pickItemId;

    // 领料单Id
    private String pickId;

    // 物料Id
    private String itemId;

    // 物料名称
    private String itemName;

    // 单位名称
    private String unit;

    // 领料数量
    private BigDecimal quantity;

    // 实发数量
    private BigDecimal trueQuantity;

    // 子项单位id
    private Integer unitId;

    /**
     * Every instance, including the copies made below, gives the Bean base this same name.
     */
    public PickMaterialItemBean(){
        super("erp_pick_material_item");
    }

    public PickMaterialItemBean(PickMaterialItemBean bean) {
        // this() runs first so the copy is set up like a new bean before the eight fields are
        // copied; a null source throws NullPointerException.
        this();
        this.pickItemId = bean.pickItemId;
        this.pickId     = bean.pickId;
        this.itemId     = bean.itemId;
        this.itemName   = bean.itemName;
        this.unit       = bean.unit;
        this.quantity   = bean.quantity;
        this.trueQuantity = bean.trueQuantity;
        this.unitId     = bean.unitId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    /**
     * trueQuantity is held apart from quantity, so the requested and issued amounts can differ;
     * neither is checked against the other.
     */
    public BigDecimal getTrueQuantity() {
        return trueQuantity;
    }

    public void setTrueQuantity(BigDecimal trueQuantity) {
        this.trueQuantity = trueQuantity;
    }

    public String getPickItemId() {
        return pickItemId;
    }

    public void setPickItemId(String pickItemId) {
        this.pickItemId = pickItemId;
    }

    public String getPickId() {
        return pickId;
    }

    public void setPickId(String pickId) {
        this.pickId = pickId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    /**
     * unitId is an Integer and stays null until it is set.
     */
    public Integer getUnitId() {
        return unitId;
    }

    public void setUnitId(Integer unitId) {
        this.unitId = unitId;
    }
}
