/*
 * Contract of the delivery-platform client implemented by DaDaImpl. It pairs raw pass-through
 * calls, which take an API path and JSON body and return reply text, with order-level calls that
 * read stored orders and return a Record or a DaDaOrderResult.
 */
package com.mirifen.service.dadaExpress;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

/**
 * 达达配送开放平台
 */
public interface DaDaLogic {

	//注册商户
	String registerMerchant(String api, String bizParam);

	//新增门店
	String addShop(String api, String bizParam);

	//新增订单
	String addOrder(String api, String bizParam);

	//按订单号下单到达达
	Record createOrder(String orderNo);

	//重新发单
	Record reAddOrder(String orderNo);

	//查询订单状态
	DaDaOrderResult orderStatusQuery(String orderNo);

	/**
	 * Same pass-through shape as addOrder: a path and body go in, and raw reply text comes out.
	 */
	String orderCancelReasons(String api, String bizParam);

	String orderFormalCancel(String api, String bizParam);

	String orderAddTip(String api, String bizParam);

	String getCityCodeList(String api, String bizParam);

	//查询运费后发单
	String preAddOrder(String deliverFeeApi, String addAfterQueryApi, String bizParam);

	/**
	 * Returns the stored route rows for the order, oldest PUSH_TIME first.
	 */
	RecordSet queryOrderRouteByOrderNo(String orderNo);

	//保存达达回调的配送状态
	boolean reallySaveDeliverRouteImpl(String orderNo, int status, String time, String params);
}
