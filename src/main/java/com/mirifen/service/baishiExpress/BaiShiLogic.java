/*
 * Contract for the courier integration: request a waybill for an order, fetch its tracking route,
 * and save route records against it.
 */
package com.mirifen.service.baishiExpress;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

public interface BaiShiLogic {
    Record createOrder(String ORDER_NO);
    
    RecordSet queryOrderRouteByOrderNo(String ORDER_NO);
    
    boolean reallySaveDeliverRouteImpl(String ORDER_NO, int DELIVER_ID, String waybill_no,RecordSet routes);
}
