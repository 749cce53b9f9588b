/*
 * Extends ItemBean with a total version count and an enabled version count. As primitive ints,
 * both read 0 until set, so zero looks the same as unset.
 */
package com.beltabex.service.base.item.bean.bo;

import com.beltabex.service.base.item.bean.ItemBean;

public class ItemVersionBO extends ItemBean {

    private int versionCount;
    private int versionEnableCount;

    public ItemVersionBO(){}
    public ItemVersionBO(ItemBean itemBean) { super(itemBean); }

    public int getVersionCount() {
        return versionCount;
    }

    public void setVersionCount(int versionCount) {
        this.versionCount = versionCount;
    }

    public int getVersionEnableCount() {
        return versionEnableCount;
    }

    public void setVersionEnableCount(int versionEnableCount) {
        this.versionEnableCount = versionEnableCount;
    }
}
