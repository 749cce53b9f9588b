/*
 * Declares delivery-order operations: create and cancel an order, query several orders or one
 * order's route, handle an express-info string, and add extended express data to an order record;
 * only the signatures are fixed here.
 */
package com.mirifen.service.bdwmExpress;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

import java.util.List;

/**
 * 百度外卖（百度物流）配送
 */
public interface BdwmLogic {

    Record createOrder(String ORDER_NO);

    Record cancelOrder(String orderNo, String cancelType, String reason);

    RecordSet queryOrderList(List<String> orderNoList);

    RecordSet queryRoute(String orderNo);

    RecordSet queryOrderRouteByOrderNo(String orderNo);

    String notifyExpressInfo(String expressInfo);

    void addExpressExtendInfo(Record order);
}
