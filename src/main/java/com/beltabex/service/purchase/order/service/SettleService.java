/*
 * Adds to the generic settlement service one operation that drafts an unsaved settlement for a
 * purchase order from the order's inbound records.
 */
package com.beltabex.service.purchase.order.service;

import com.beltabex.global.base.Service;
import com.beltabex.service.purchase.order.bean.SettleBean;
import com.beltabex.service.purchase.order.bean.bo.OrderBO;
import com.beltabex.service.purchase.order.bean.bo.SettleBO;

public interface SettleService extends Service<SettleBO, SettleBean> {
    SettleBO countToSettle(OrderBO order);
}
