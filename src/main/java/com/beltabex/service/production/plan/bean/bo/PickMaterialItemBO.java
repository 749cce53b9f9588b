/*
 * Adds an item-type name and an outbound quantity to PickMaterialItemBean; the bean constructor
 * passes an existing item to the parent, and both extra fields start as null.
 */
package com.beltabex.service.production.plan.bean.bo;

import com.beltabex.service.production.plan.bean.PickMaterialItemBean;

import java.math.BigDecimal;

public class PickMaterialItemBO extends PickMaterialItemBean {

    private String itemTypeName;
    /**
     * Kept as BigDecimal and null until set, so readers must handle a missing value.
     */
    private BigDecimal outboundQuantity;

    public PickMaterialItemBO(){}

    public PickMaterialItemBO(PickMaterialItemBean pickMaterialItemBean){
        super(pickMaterialItemBean);
    }

    public BigDecimal getOutboundQuantity() {
        return outboundQuantity;
    }

    public void setOutboundQuantity(BigDecimal outboundQuantity) {
        this.outboundQuantity = outboundQuantity;
    }

    public String getItemTypeName() {
        return itemTypeName;
    }

    public void setItemTypeName(String itemTypeName) {
        this.itemTypeName = itemTypeName;
    }
}
