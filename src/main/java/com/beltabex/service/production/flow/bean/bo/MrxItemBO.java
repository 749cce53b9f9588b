/*
 * Extends the MRX item bean with two lists, one of use beans and one of root-use beans, and forms
 * one element of MrxBO's item list. The constructor that takes a bean hands it to the superclass
 * constructor. Both lists start null, and each setter stores the caller's list reference as given.
 */
package com.beltabex.service.production.flow.bean.bo;

import com.beltabex.service.production.flow.bean.MrxItemBean;
import com.beltabex.service.production.flow.bean.MrxItemRootUseBean;
import com.beltabex.service.production.flow.bean.MrxItemUseBean;

import java.util.List;

public class MrxItemBO extends MrxItemBean {

    private List<MrxItemUseBean> mrxItemUseList;

    private List<MrxItemRootUseBean> mrxItemRootUseList;


    public MrxItemBO() {
    }

    public MrxItemBO(MrxItemBean mrpItem) {
        super(mrpItem);
    }

    public List<MrxItemUseBean> getMrxItemUseList() {
        return mrxItemUseList;
    }

    public void setMrxItemUseList(List<MrxItemUseBean> mrxItemUseList) {
        this.mrxItemUseList = mrxItemUseList;
    }

    public List<MrxItemRootUseBean> getMrxItemRootUseList() {
        return mrxItemRootUseList;
    }

    public void setMrxItemRootUseList(List<MrxItemRootUseBean> mrxItemRootUseList) {
        this.mrxItemRootUseList = mrxItemRootUseList;
    }
}
