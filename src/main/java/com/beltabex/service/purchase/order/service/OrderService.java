/*
 * Declares the purchase-order operations: loading an order with its lines or with its linked
 * documents, changing its status, removing it, resetting it when its stock applies are gone,
 * creating order codes and paging the order list.
 */
package com.beltabex.service.purchase.order.service;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.purchase.order.bean.bo.OrderBO;

import java.util.List;

public interface OrderService {
    String newCode();

    OrderBO getById(String id) throws NotFoundOrderException;

    OrderBO getTotalById(String id) throws NotFoundOrderException;

    /**
     * In the implementation shown, duplicate ids are loaded once, and an id with no order gives a
     * null entry instead of an exception.
     */
    List<OrderBO> getById(List<String> id);


    boolean closeOrder(String id) throws NotFoundOrderException;

    boolean stopOrder(String id) throws NotFoundOrderException;

    boolean verifyOrder(String id) throws NotFoundOrderException;

    boolean ingOrder(String id) throws NotFoundOrderException;

    void onRemoveApplyOver(String purchaseId);

    boolean removeOrderById(String orderId);

    /**
     * 查询采购单列表
     * @param WL_TYPE 物料类型
     * @param GYS_ID 供应商ID
     * @param START_TIME 开始时间
     * @param STATE 状态
     * @param PAY_DONE 收款状态
     * @param page 页数
     * @param count 页面条目数
     * @return
     */
    Record getOrderList(Context ctx, String WL_TYPE, String GYS_ID, String START_TIME, String START_TIME2, String STATE, int PAY_DONE, int page, int count, String CODE, String BEGIN_INBOUND, String END_INBOUND);

}
