/*
 * Extends MrpItemBean with two lists of usage rows, one of MrpItemUseBean and one of
 * MrpItemRootUseBean, so an item can carry both kinds together; the bean constructor passes an
 * existing MrpItemBean to the parent.
 */
package com.beltabex.service.production.plan.bean.bo;

import com.beltabex.service.production.plan.bean.MrpItemBean;
import com.beltabex.service.production.plan.bean.MrpItemRootUseBean;
import com.beltabex.service.production.plan.bean.MrpItemUseBean;

import java.util.List;

public class MrpItemBO extends MrpItemBean{

    /**
     * Stays null until set; neither constructor fills it or the root-use list.
     */
    private List<MrpItemUseBean> mrpItemUseList;

    private List<MrpItemRootUseBean> mrpItemRootUseList;


    public MrpItemBO(){

    }

    public MrpItemBO(MrpItemBean mrpItem){
        super(mrpItem);
    }

    public List<MrpItemUseBean> getMrpItemUseList() {
        return mrpItemUseList;
    }

    public void setMrpItemUseList(List<MrpItemUseBean> mrpItemUseList) {
        this.mrpItemUseList = mrpItemUseList;
    }

    public List<MrpItemRootUseBean> getMrpItemRootUseList() {
        return mrpItemRootUseList;
    }

    public void setMrpItemRootUseList(List<MrpItemRootUseBean> mrpItemRootUseList) {
        this.mrpItemRootUseList = mrpItemRootUseList;
    }
}
