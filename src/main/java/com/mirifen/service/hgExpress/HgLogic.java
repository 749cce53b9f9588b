/*
 * Declares courier operations for an order: create and cancel a shipment, query its route, and
 * accept pushed route updates.
 */
package com.mirifen.service.hgExpress;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

public interface HgLogic {
    Record createOrder(String ORDER_NO);

    RecordSet queryOrderRouteByOrderNo(String ORDER_NO);
    Record cancelOrder(String orderNo);

    Record acceptRoutes(String json);
}
