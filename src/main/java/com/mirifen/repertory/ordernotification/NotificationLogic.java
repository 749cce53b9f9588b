package com.mirifen.repertory.ordernotification;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

/**
 * Stores and looks up notifications sent for an order, keyed by order number, send type and notify
 * type.
 */
public abstract interface NotificationLogic
{
	/**
	 * 保存发送记录
	 * @param ORDER_NO
	 * @param SEND_TYPE
	 * @param NOTIFI_TYPE
	 * @param CONTENT
	 * @return
	 */
	public boolean saveNotification(String ORDER_NO,String CUSTOMER_ID,String CONSIGNEE_PHONE,int SEND_TYPE,int NOTIFI_TYPE,String CONTENT);
	
	
	/**
	 * 获取订单所有提醒记录
	 * @param orderNo
	 * @return
	 */
	public RecordSet getAllNotifi(String orderNo);
	
	
	/**
	 * 是否存在相应的提醒信息
	 * @param orderNo
	 * @param SEND_TYPE
	 * @param NOTIFI_TYPE
	 * @return
	 */
	public Record existsNotifi(String orderNo, int SEND_TYPE,int NOTIFI_TYPE);


	/**
	 * True when existsNotifi finds no matching record for this order, send type and notify type.
	 */
	public boolean canSendNotify(String orderNo, int SEND_TYPE,int NOTIFI_TYPE);
}
