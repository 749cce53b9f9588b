/*
 * Item type business object that can hold a link to an upper ItemTypeBO and a list of item types.
 * Both read null until set, and the wildcard list accepts lists of any ItemTypeBean subtype.
 */
package com.beltabex.service.base.item.bean.bo;

import com.beltabex.service.base.item.bean.ItemTypeBean;

import java.util.List;

public class ItemTypeBO extends ItemTypeBean {
    private ItemTypeBO upperItemType;
    private List<? extends ItemTypeBean> itemTypeList;
    public ItemTypeBO(){}
    public ItemTypeBO(ItemTypeBean itemTypeBean) { super(itemTypeBean); }

    public ItemTypeBO getUpperItemType() {
        return upperItemType;
    }

    public void setUpperItemType(ItemTypeBO upperItemType) {
        this.upperItemType = upperItemType;
    }

    public List<? extends ItemTypeBean> getItemTypeList() {
        return itemTypeList;
    }

    public void setItemTypeList(List<? extends ItemTypeBean> itemTypeList) {
        this.itemTypeList = itemTypeList;
    }
}
