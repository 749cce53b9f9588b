/*
 * One use row for an mrx item: which item is used, how much of it and in what unit, tied to its
 * mrx item by mrpItemId and to another row by upperUseId. Its fields match MrxItemUseBean one for
 * one in name and type. No checks are made, so any field may be null.
 */
package com.beltabex.service.production.flow.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * What an mrx item uses (table erp_mrx_item_root_use): same shape as the Mrp use beans.
 */
public class MrxItemRootUseBean implements Serializable {

    private String useId;
    /**
     * Same name and type as the key field of MrxItemBean.
     */
    private String mrpItemId;
    private String useItemId;
    private String useItemName;
    private String useItemTypeName;
    private String unit;
    private BigDecimal quantity;
    /**
     * Typed like useId; nothing here checks that the value names an existing row or that a chain
     * of such links ever ends.
     */
    private String upperUseId;

    public MrxItemRootUseBean() {
    }

    /**
     * Copies all eight fields by reference; every field is a String or a BigDecimal, both
     * immutable, so setters on one bean never reach the other. A null argument throws
     * NullPointerException.
     */
    public MrxItemRootUseBean(MrxItemRootUseBean bean) {
        this.useId = bean.useId;
        this.mrpItemId = bean.mrpItemId;
        this.useItemId = bean.useItemId;
        this.useItemName = bean.useItemName;
        this.useItemTypeName = bean.useItemTypeName;
        this.unit = bean.unit;
        this.quantity = bean.quantity;
        this.upperUseId = bean.upperUseId;
    }

    public String getUseId() {
        return useId;
    }

    public void setUseId(String useId) {
        this.useId = useId;
    }

    public String getMrpItemId() {
        return mrpItemId;
    }

    public void setMrpItemId(String mrpItemId) {
        this.mrpItemId = mrpItemId;
    }

    public String getUseItemId() {
        return useItemId;
    }

    public void setUseItemId(String useItemId) {
        this.useItemId = useItemId;
    }

    public String getUseItemName() {
        return useItemName;
    }

    public void setUseItemName(String useItemName) {
        this.useItemName = useItemName;
    }

    public String getUseItemTypeName() {
        return useItemTypeName;
    }

    public void setUseItemTypeName(String useItemTypeName) {
        this.useItemTypeName = useItemTypeName;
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

    public String getUpperUseId() {
        return upperUseId;
    }

    public void setUpperUseId(String upperUseId) {
        this.upperUseId = upperUseId;
    }
}
