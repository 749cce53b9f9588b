/*
 * Extends BomBean with the list of its material lines, so a BOM and its items travel together.
 */
package com.beltabex.service.production.bom.bean.bo;

import com.beltabex.service.production.bom.bean.BomBean;
import com.beltabex.service.production.bom.bean.BomItemBean;

import java.util.List;

public class BomBO  extends BomBean {

    /**
     * The wildcard type accepts lists of any BomItemBean subclass. Items read back as BomItemBean,
     * but only null can be added through this reference.
     */
    private List<? extends BomItemBean> bomItemList;

    public BomBO() {
    }

    public BomBO(BomBean bomBean) {
        super(bomBean);
    }

    public List<? extends BomItemBean> getBomItemList() {
        return bomItemList;
    }

    public void setBomItemList(List<? extends BomItemBean> bomItemList) {
        this.bomItemList = bomItemList;
    }
}
