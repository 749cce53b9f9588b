/*
 * Extends a settlement header with the purchase order it belongs to and its item lines. The item
 * list is typed so it can be passed straight to SettleDao.createItem.
 */
package com.beltabex.service.purchase.order.bean.bo;

import com.beltabex.service.purchase.order.bean.SettleBean;
import com.beltabex.service.purchase.order.bean.SettleItemBean;

import java.util.List;

public class SettleBO  extends SettleBean{

    private OrderBO purchaseOrder;
    /**
     * The upper-bounded wildcard lets a list of any SettleItemBean subtype be stored and read as
     * SettleItemBean. Nothing except null can be added through this reference.
     */
    private List<? extends SettleItemBean> settleItemList;

    public SettleBO() {}

    public SettleBO(SettleBean bean){
        super(bean);
    }

    public List<? extends SettleItemBean> getSettleItemList() {
        return settleItemList;
    }

    public void setSettleItemList(List<? extends SettleItemBean> settleItemList) {
        this.settleItemList = settleItemList;
    }

    public OrderBO getPurchaseOrder() {
        return purchaseOrder;
    }

    public void setPurchaseOrder(OrderBO purchaseOrder) {
        this.purchaseOrder = purchaseOrder;
    }
}
