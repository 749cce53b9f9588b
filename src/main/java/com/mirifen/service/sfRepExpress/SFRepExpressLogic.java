/*
 * Contract for the exchange with the warehouse service. Actions send inbound orders, outbound
 * orders and product data; handlers take a raw pushed callback body; queries return stock and
 * outbound status.
 */
package com.mirifen.service.sfRepExpress;

import com.mirifen.basedevss.base.data.RecordSet;

public interface SFRepExpressLogic {
	
	//修改物品信息
	public boolean editProductInfoAction(String PRO_ID);
	/**
	 * 	action不需要返回，返回的入库数据会异步传过来
	 * 	入库申报
	 */
	public boolean createInRepOrderAction(String KW_ID,String WAREHOUSE);
	
	//出库下单接口
	public boolean createOutRepOrderAction(String ORDER_NO);
	
	/**
	 * 	入库状态推送
	 */
	public boolean createInRepPushStateAction(String orderBackStr);
	
	/**
	 * 	出库状态推送
	 */
	public boolean createOutRepPushStateAction(String orderReturnStr);
	
	//查询货物信息	
	public RecordSet createSearchProRepProDetailAction(String WAREHOUSE);
	
	//查询出库状态
	public RecordSet createSearchRepStateXML(String OUT_ID);
}
