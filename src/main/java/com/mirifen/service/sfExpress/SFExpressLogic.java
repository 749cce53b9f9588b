/*
 * Declares the courier operations used by the mall: creating shipments and extra parcels, querying
 * orders and routes, and turning an order number into its route list.
 */
package com.mirifen.service.sfExpress;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

public interface SFExpressLogic {

	public Record createOrder(String ORDER_NO,boolean retry);
	
	public Record queryOrder(String ORDER_NO);	

	public Record queryOrderRoute(String WAYBILL_NOS);
	
	public Record createSubOrder(String ORDER_NO , int SUB_ORDER_COUNT);
	
	public RecordSet queryOrderRouteByOrderNo(String ORDER_NO);
	
	public boolean handleOrderRouteByOrderNo(String ORDER_NO);
	
	public Record receiveOrder(String ORDER_NO);
	
	public Record createOrder2(String ORDER_NO,boolean retry);
}
