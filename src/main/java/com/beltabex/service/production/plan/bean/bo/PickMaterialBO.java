/*
 * Wraps PickMaterialBean with display text for status, back flag and bill type, the related plan
 * code, and the bill's item lines; the bean constructor passes an existing PickMaterialBean to the
 * parent and leaves every added field null until set.
 */
package com.beltabex.service.production.plan.bean.bo;

import com.beltabex.service.production.plan.bean.PickMaterialBean;
import com.beltabex.service.production.plan.bean.PickMaterialItemBean;

import java.util.List;

public class PickMaterialBO extends PickMaterialBean {

    /**
     * Held as a separate field; nothing in this class fills it from the parent bean.
     */
    private String planCode;
    private String statusName;
    private String isBackName;
    private String billTypeName;
    /**
     * Holds plain item beans and is independent of pickMaterialItemBOList; setting one list does
     * not fill or change the other.
     */
    private List<PickMaterialItemBean> pickMaterialItemList;
    /**
     * Item lines as PickMaterialItemBO, which can also carry an item-type name and an outbound
     * quantity.
     */
    private List<PickMaterialItemBO> pickMaterialItemBOList;

    public PickMaterialBO(){}

    public PickMaterialBO(PickMaterialBean pickMaterialBean){
        super(pickMaterialBean);
    }

    public String getIsBackName() {
        return isBackName;
    }

    public void setIsBackName(String isBackName) {
        this.isBackName = isBackName;
    }

    public String getPlanCode() {
        return planCode;
    }

    public void setPlanCode(String planCode) {
        this.planCode = planCode;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getBillTypeName() {
        return billTypeName;
    }

    public void setBillTypeName(String billTypeName) {
        this.billTypeName = billTypeName;
    }

    public List<PickMaterialItemBean> getPickMaterialItemList() {
        return pickMaterialItemList;
    }

    public void setPickMaterialItemList(List<PickMaterialItemBean> pickMaterialItemList) {
        this.pickMaterialItemList = pickMaterialItemList;
    }

    public List<PickMaterialItemBO> getPickMaterialItemBOList() {
        return pickMaterialItemBOList;
    }

    public void setPickMaterialItemBOList(List<PickMaterialItemBO> pickMaterialItemBOList) {
        this.pickMaterialItemBOList = pickMaterialItemBOList;
    }
}
