/*
 * Contract for creating an order, looking up its route by order number, and saving a route status
 * with its time and message.
 */
package com.mirifen.service.yuantongExpress;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

public abstract interface YuanTongLogic
{

	public abstract Record createOrder(String orderNo);

	public abstract RecordSet queryOrderRouteByOrderNo(String  orderNo);

	public abstract boolean reallySaveDeliverRouteImpl(String orderNo, int status,String time,String msg);

}
