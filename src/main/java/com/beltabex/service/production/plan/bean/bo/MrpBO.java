/*
 * Adds to MrpBean a list of MrpItemBO lines, so one head record can carry its items; the bean
 * constructor passes an existing MrpBean to the parent.
 */
package com.beltabex.service.production.plan.bean.bo;

import com.beltabex.service.production.plan.bean.MrpBean;

import java.util.List;

public class MrpBO extends MrpBean{

    private List<MrpItemBO> mrpItemList;

    public MrpBO(){

    }

    public MrpBO(MrpBean mrp){
        super(mrp);
    }

    public List<MrpItemBO> getMrpItemList() {
        return mrpItemList;
    }

    public void setMrpItemList(List<MrpItemBO> mrpItemList) {
        this.mrpItemList = mrpItemList;
    }
}
