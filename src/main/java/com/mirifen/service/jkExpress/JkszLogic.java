/*
 * Operations to submit an order as a shipment, store pushed delivery statuses, and query an
 * order's route.
 */
package com.mirifen.service.jkExpress;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

public interface JkszLogic {

    //生成订单
    Record createOrder(String ORDER_NO);

    //保存四个派送状态
    boolean reallySaveDeliverRouteImpl(String ORDER_NO, int status, String time, String msg);

    RecordSet queryOrderRouteByOrderNo(String ORDER_NO);

}
