/*
 * Callbacks a listener gets around order creation; EventNotify calls onStart first, then onOver
 * followed by onSuccess or onUnSuccess.
 */
package com.mirifen.repertory.offlineOrder.order.event;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.repertory.offlineOrder.order.Order;

public interface OrderEvent {
    
    // 订单创建
    void onStart(Order order);

    // 订单创建成功
    void onSuccess(Order order);

    // 未创建成功
    void onUnSuccess(Order order);

    // 提交结果
    void onOver(Order order, ServiceResult result);
}
