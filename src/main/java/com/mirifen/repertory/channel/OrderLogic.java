/*
 * Declares the channel order contract. Waiting-check orders are saved, looked up, updated and
 * deleted, then turned into channel orders with bill, date and returned-quantity updates. It also
 * covers monthly, city and daily statistics, over-payment records, product lookups, inventory
 * locking, estimate checks, cancellation and synchronisation. Because it extends
 * ImportOrderInventoryLock, every implementation also satisfies that interface.
 */
package com.mirifen.repertory.channel;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.entity.order.OrderImportProductEntity;
import com.mirifen.repertory.channel.entity.ChannelOrderNeedEntity;
import com.mirifen.repertory.channel.entity.Member;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.hooks.ImportOrderInventoryLock;
import com.mirifen.repertory.offlineOrder.order.OrderCheckException;
import com.mirifen.repertory.offlineOrder.order.OrderCreate;

import java.util.List;

public interface OrderLogic extends ImportOrderInventoryLock {

	/**
	 * onlytoday narrows the statistics to the current day, while endDate still bounds the query.
	 */
	Record get_order_statis(String nodeId, String remark, String proId, String endDate, boolean onlytoday);
	
	Record get_order_statis_month(String proId, String beginDate, String endDate, String nodeId, String remark,
			boolean checkPass);

	Record get_order_statis_city(String proId, String beginDate, String endDate, String nodeId, String remark, boolean checkPass);

	Record update_order_person_task(String orderNo, String personId, String proId , String nodeId, boolean onlyShow);

	RecordSet query_orderWaitCheckAll(String endDate, String nodeId);

	void insertChannelOrderProduct(String orderId, boolean showErpCode);

	RecordSet sum_personOrderPro_by_pickDate(String pickDate, String personId);

	RecordSet query_product_erp_show(String proId);

	boolean update_orderWaitCheck_order_no_by_id(String id, String orderNo);

	Record query_orderWaitCheck_by_order_no(String orderId);

	Record query_orderWaitCheck_by_id(String id);

	ServiceResult cancelOrderBase(String orderId);

	boolean update_waitCheck_seqData_by_id(String id, String seqData);

	boolean update_waitCheck_seqInfo_by_id(String id, String seqInfo);

	/**
	 * Paging uses start as text plus begin and nowPage as longs, whereas queryOrderList takes only
	 * the two longs.
	 */
	Record query_orderWaitCheck(String proId, String beginDate, String endDate, String nodeId, String remark,
			String billType, String start, long begin, long nowPage);

	boolean update_channelOrder_bill(String orderId, String theOrderNo, String rkOrderNo);

	public boolean update_channelOrder_deliverDate(String orderId, String deliver_date);

	/**
	 * 统计商品订单数量
	 * @param remark 若有多个remark用英文逗号做为分隔
	 */
	int getWaitOrderProQuantity(String theOrderNo,String proId,String partnerNo,String... remark);

	/**
	 * The trailing varargs let callers pass any number of extra filter values after the page
	 * number.
	 */
	RecordSet query_orderWait(String theOrderNo, long nowPage, String... proIdAndistj);
	/**
	 *
	 * @param channelOrder
	 * @return ServiceResult success 为true时， content 会返回新的订单id到content
	 */
	ServiceResult save_orderWaitCheck(JsonParams channelOrder);

	/**
	 * Called when a waiting-check order passes, with the OrderCreate built for it, a warehouse,
	 * the partner and the creation date.
	 */
	boolean onPassCreateOrder(OrderCreate ordersOrder, String warehouseId, String partnerNo,
                              String createDate);

	boolean delete_orderWaitCheck_by_id(String id);

	boolean create_channelOrder(String theOrderNo, String proId, String billType, String partnerNo, String payType,
           String remark, ChannelOrderNeedEntity needEntity);

	boolean update_channelOrder_createDate(String theOrderNo, String createDate);

	Record query_order_by_orderNo(String theOrderNo);

	RecordSet getPassRecord(List<String> proIds);

	RecordSet query_productName(String proId);

	RecordSet query_productData(String proId);

	boolean update_orderProBackQuantity(String theOrderNo, String proId, String quantity);

	Record query_orderDetails_by_orderNo(String theOrderNo);

	RecordSet query_orderDetailsOverPayUse_by_orderNo(String orderNo);

	boolean update_overPay(String yjOrderNo, String over_pay_details);

	Record query_orderOverPayDetails(String yjOrderNo);

	/**
	 * Every filter except the two paging longs is passed as a String, including the flags
	 * isOverpay and isCheck.
	 */
	Record query_orderOverPay(long begin, long nowPage, String partnerNo, String isOverpay, String payType,
			String proId, String beginDate, String endDate, String isCheck, String billId, String orderId,
			String remark, String chuXian);

	/**
	 * 订单信息查询
	 */
	Record query_channelOrder_by_orderNo(String orderNo);

	/**
	 * 获取订单列表
	 * @param begin  分页行数
	 * @param nowPage  当前页
	 * @param proId  商品id
	 * @param theOrderNo  订单号
	 * @param partnerNo  客户id
	 * @param nodeId  负责人
	 * @param remark 合作状态
	 * @param dateO_in  日期条件
	 */
	Record queryOrderList(long begin, long nowPage, String proId, String theOrderNo, String partnerNo,
			String nodeId, String remark, List dateO_in);

	RecordSet query_product(String proIds);

	RecordSet query_productAll();

	/**
	 * The int type selects the locking mode, and the member and payment time are passed along with
	 * the order and product.
	 */
	boolean lockInventory(int type,String theOrderNo,String proId,Member member,String proName,String payTime,String partnerNo);

	/**
	 * Failure is reported by the checked OrderCheckException rather than a return value, so
	 * callers must catch or declare it.
	 */
	void checkEstimate(RecordSet orderProducts, String partnerNo,List<OrderImportProductEntity> tempOrderProducts) throws OrderCheckException;
	
	/**
	 * 是否验证预估箱数
	 */
	boolean isCheckInventory(int value);

	/**
	 * Takes an order number, while cancelOrderBase takes an order id.
	 */
	ServiceResult cancelOrder(String orderNo);

	/**
	 * Both this and autoCheckTobOrder return nothing, so their outcome is visible only through the
	 * stored data.
	 */
	void synChannelOrder(String orderNo);

	void autoCheckTobOrder();
}
