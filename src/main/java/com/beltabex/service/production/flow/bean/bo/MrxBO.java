/*
 * Defines a business object that extends the MRX bean with a list of item business objects, so one
 * MRX and its items travel together as a single result.
 */
package com.beltabex.service.production.flow.bean.bo;

import com.beltabex.service.production.flow.bean.MrxBean;

import java.util.List;

public class MrxBO extends MrxBean {

    private List<MrxItemBO> mrxItemList;

    public MrxBO() {
    }

    public MrxBO(MrxBean mrp) {
        super(mrp);
    }

    public List<MrxItemBO> getMrxItemList() {
        return mrxItemList;
    }

    public void setMrxItemList(List<MrxItemBO> mrxItemList) {
        this.mrxItemList = mrxItemList;
    }
}
