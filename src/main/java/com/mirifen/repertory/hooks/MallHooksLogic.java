/*
 * Declares stock queries, stock occupation and its release by order number or by main order
 * number, order packaging, and delivery coverage checks for several couriers.
 */
package com.mirifen.repertory.hooks;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

public interface MallHooksLogic {

	/**
	 * 获取库存量
	 */
	 RecordSet getProductStockQuantity(String IN_DATE, String KW_ID, String PRO_IDS, int occupyType, int channelId);
	
	 boolean saveOccupy(String PRO_ID, String OCCUPY_DATE, int PRO_COUNT, String ORDER_NO, String KW_ID, String orderMainNo, int occupyType, int channelId);
	 /**
	  * 通过订单号来解锁
	  */
	 boolean freeOccupy(String ORDER_NOS, int occupyType);
	 
	 boolean packageOrderProduct(Context ctx,String ORDER_NO,int SPEC);
	 
	 
	 boolean freeOccupyByOrderMainNo(String orderMainNo, int occupyType);
	 
	 
	 boolean ludadaCanArrivedToday(String addr);
	 boolean meishisongCanArrived(String CONSIGNEE_CITYNAME, String ORDER_ADD);
	 String miaoshenghuoCanArrived(Record pre_order);
	 
	 /**
	  * Coverage answers differ in type: an int here, a String for miaoshenghuoCanArrived, and a
	  * boolean for the others.
	  */
	 int jdCanArrived(int DELIVER_ID, String KW_ID, String CONSIGNEE_PROVINCENAME,
               String CONSIGNEE_CITYNAME, String CONSIGNEE_AREANAME,
               String CONSIGNEE_ADDR);
    
}
