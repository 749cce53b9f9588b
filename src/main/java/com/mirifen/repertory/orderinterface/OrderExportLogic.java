/*
 * Declares the operations a sales-channel implementation provides: per-order create, update and
 * cancel, Excel export to a servlet response, notification handling, an address check, and waybill
 * requests made in batch, by main order number or for a given order. Every result comes back as a
 * Record, a RecordSet or nothing.
 */
package com.mirifen.repertory.orderinterface;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.entity.t_mall_order;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * 对接电商平台接口
 */
public interface OrderExportLogic {

    Record createOrder(String orderNo);                                    //创建订单
    Record updateOrder(String orderNo);                                        //修改订单
    Record cancelOrder(String orderNo);                                        //取消订单
    Record ExportExcel(HttpServletResponse response) throws IOException;    //导出Excel
    Record getNotify(Object orderProcess);                                 //获得通知
    Record getRegionByAddress(String orderNo);                             //获得地址

	/**
	 * 批量申请面单
     */
	RecordSet batchCreateOrder();

	/**
	 * 根据主订单号申请面单
     */
	void createOrderbyOrderMainNo(String orderMainNo);


	/**
	 * 获取面单信息
     */
	RecordSet getWayBillInfo(t_mall_order order);
}
