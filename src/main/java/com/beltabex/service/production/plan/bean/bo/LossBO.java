/*
 * Adds an item-type display name to LossBean; the one-argument constructor passes an existing
 * LossBean to the parent constructor, and the name is set separately.
 */
package com.beltabex.service.production.plan.bean.bo;

import com.beltabex.service.production.plan.bean.LossBean;

public class LossBO extends LossBean{

    private String itemTypeName;

    public LossBO(){}

    public LossBO(LossBean bean){
        super(bean);
    }

    public String getItemTypeName() {
        return itemTypeName;
    }

    public void setItemTypeName(String itemTypeName) {
        this.itemTypeName = itemTypeName;
    }
}
