/*
 * Item business object extending ItemBean with a nullable Boolean isBomRoot flag, which reads null
 * until it is set.
 */
package com.beltabex.service.base.item.bean.bo;

import com.beltabex.service.base.item.bean.ItemBean;

public class ItemBO extends ItemBean {
    private Boolean isBomRoot;
    private Boolean isBomCompute;

    public ItemBO(){}
    public ItemBO(ItemBean itemBean) { super(itemBean); }

    public Boolean getIsBomRoot() {
        return isBomRoot;
    }

    public void setIsBomRoot(Boolean bomRoot) {
        isBomRoot = bomRoot;
    }
}
