/*
 * One line of an mrx: the item planned, its quantity and unit, its type and BOM version, and the
 * mrpId of its header. It is a plain holder with setters, getters and a copy constructor; nothing
 * is validated, so a planQuantity that is never set stays null rather than becoming zero.
 */
package com.beltabex.service.production.flow.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One item of an mrx (table erp_mrx_item): same shape as MrpItemBean.
 */
public class MrxItemBean implements Serializable {

    /**
     * The line's own key; MrxItemUseBean and MrxItemRootUseBean each carry a field with this same
     * name and type.
     */
    private String mrpItemId;
    private String itemId;
    private String mrpId;
    private String itemName;
    /**
     * Compare values with compareTo, not equals, because BigDecimal.equals also compares scale:
     * 1.0 and 1.00 are equal under compareTo but not under equals. Any arithmetic on a null value
     * throws NullPointerException.
     */
    private BigDecimal planQuantity;
    private String unit;
    private String itemTypeId;
    private String itemTypeName;
    private String bomVersionId;

    public MrxItemBean() {
    }

    /**
     * Copies all nine fields by reference; String and BigDecimal are immutable, so setters on the
     * copy never change the source. A null argument throws NullPointerException.
     */
    public MrxItemBean(MrxItemBean bean) {
        this.mrpItemId = bean.mrpItemId;
        this.itemId = bean.itemId;
        this.mrpId = bean.mrpId;
        this.itemName = bean.itemName;
        this.planQuantity = bean.planQuantity;
        this.unit = bean.unit;
        this.itemTypeId = bean.itemTypeId;
        this.itemTypeName = bean.itemTypeName;
        this.bomVersionId = bean.bomVersionId;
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
}
