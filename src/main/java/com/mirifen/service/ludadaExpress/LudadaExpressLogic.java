/*
 * Defines the contract for creating courier orders, querying waybill routes, updating package
 * delivery data and saving route records.
 */
package com.mirifen.service.ludadaExpress;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

public interface LudadaExpressLogic {
	
	Record createOrder(String ORDER_NO);
	
	Record queryOrderRoute(String WAYBILL_NO);
	
	boolean updatePackageDc(String ORDER_NO, String DC_ID, String DC_NAME);
	
	RecordSet getAllForLudadaGetWaybillNo();
	
	boolean updateRoute(RecordSet routes);
	
	
}
