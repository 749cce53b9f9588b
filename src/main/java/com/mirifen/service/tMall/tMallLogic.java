/*
 * Declares, as signatures only, a broad set of order, deliver-record, SKU, token, activity,
 * closed-order and refund operations that any implementation must supply. Arguments are mostly
 * plain Strings and ints, and results are the framework's Record, RecordSet, boolean, int or
 * String. The listing methods that take page and count return a single Record rather than a
 * RecordSet. Only a few methods receive a Context.
 */
package com.mirifen.service.tMall;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

import java.util.List;

/**
 * Every member is an abstract public method with no default body, so an implementing class must
 * provide all of them, including both overloads of addOrderAttachProductsOrders.
 */
public interface tMallLogic {
	public boolean updateTmallSf(int uid,String sfCode);
	public Record getTmallSf(int uid,String sfCode);
	
	/**
	 * Returns void, so the caller gets no row count or flag back and cannot tell from the return
	 * whether the call had any effect.
	 */
	public void insertPostRecord(String deliver_ids,String orderNos,String waybillCode,String orderCode);
	/**
	 * Filters, paging values and a separate wbCodeLen int share one positional list; uid, page,
	 * count and wbCodeLen are adjacent ints, so a swapped argument still compiles.
	 */
	public Record getAllPostRecord(String startDate,String endDate,String wbCode,String orderNo,int uid,int page,int count,int wbCodeLen);
	public Record singlePostRecord(String no);
	//修改订单价格,根据货运单号
	public int updateTmallOrderPrice(String orderNo,String actualAmount);
	
	/**
	 * Takes no argument, unlike reGetToken below, which is given a shop name; which token comes
	 * back is left to the implementation.
	 */
	public String getToken();
	public String reGetToken(String shopname);
	public boolean refreshToken();
	public RecordSet getTokenLocalList();
	public RecordSet getTMallDeliverCompany();
	public RecordSet getAllOrders(String outertid,String logisCode,String status);
	public Record getSingleTmallOrder( String orderNo);
	
	// sku 名字
	public int updateSkuName(String id,String name,int uid);
	public int saveSku(String sku,String spu,int channel,String name,int uid);
	public boolean saveSkuPro(String sku,String pro,int num,int uid);
	public RecordSet getAllSkuPro(String spu,int channel);
	//所有的 sku
	public RecordSet getAllSku(int channel);
	// 通过sku 查询 sku
	public Record existsSku(String sku, int channel);
	// 获取所有的 产品SKU
	public RecordSet getAllSkuProBase(String spu);
	// sku pro 是否存在
	public Record existsSkuPro(String sku,String pro,int channel);
	//删除 sku 成分
	public boolean deleteAllSkuPro(String sku,int channel);
	// 获取所有的 订单
	public Record getAllImportOrder(String deliverName,String outerId,int channel,String startPayDate,String endPayDate,String orderNo,int page,int count,int type);
	// 通过订单号获取天猫的订单
	public Record existsDeliverRecord(String orderNo,int isImport);
	// 更新订单状态
	public boolean updateDeliverRecord(String orderNo,String logisticNumber);
	public RecordSet  getAllDeliverRecordIds(String startPayDate,int orderIdsLen);
	public boolean setTMallOrderDeliverRetry(Context ctx,long orderId,String orderNo,String errMsg,String orderSrc);
	public RecordSet  getTMallOrderToday(String startPayDate,String endPayDate);
	public void setTMallOrderDeliver(Context ctx,Record oo);
	/**
	 * Twenty positional parameters, many of them consecutive Strings, so an argument passed in the
	 * wrong slot compiles without complaint; the method returns void, so the outcome is not
	 * reported to the caller.
	 */
	public void acceptOrder(
			Context ctx,
			int importFlag,
			String orderNo, 
			String trueNama, 
			String buyernick, 
			String phone, 
			String province, 
			String city, 
		    String area,
		    String address, 
		    String pointName, 
		    int receiveStyle, 
		    String buyerMemo,
		    String orderremark1,
		    String orderremark2,
		    String orderremark3,
		    String vipFlag,
		    String isSmsRemind,
		    int shopId,
		    int uid);
	/***
	 * 保存有问题的订单
	 * @param orderNo
	 * @param errInfo
	 * @return
	 */
	public boolean saveErrRecord(String orderNo,String errInfo);
	//获取爬过来又有问题的订单
	public Record getErrImportOrder(String pointName,String orderNo,String provinceName,int type, int limit);
	public boolean saveDeliverRecord(String userId, String userName, String orderIds, int importFlag, String errMsg,int shopId);
	public RecordSet getAllActive(int status);
	/**
	 * All nineteen parameters are Strings, including the time, size, percent and money values, so
	 * any parsing or checking of them rests with the implementation.
	 */
	public boolean saveActive(String apply_no,String activity_name,String number,String proType,
			String startTime,String endTime ,String giftSize,String orderSize,String giftStyle,String images,
			String imagesPath,String note,String product,String percent,String money,
			String orderNos,String buyNicks,String shopNick,String operator);
	public boolean updateActiveStatus(String number);
	// 获取订单信息
	public RecordSet getAllOrderByActiveId(Record active);
	//获取promotionDetail_id
	public RecordSet getAllOrderByActiveIdExtend(Record active);
	//保存商品  先须清空原来的商品
	public boolean saveActiveProduct(String pid,String activityNo,int type);
	public boolean deleteActiveProduct(String activityNo);
	public Record getSingleActive(String number);
	public boolean updateActiveTmallOrderNos(String number,String orderNos);
	public RecordSet getAllProduct(String cate,String brand);
	public RecordSet getAllSkuTH(String cate,String brand,int viewType);
	// 获取 baseSKU
	public RecordSet getAllSkuBase(int channel);
	public boolean updateOrderPsrqBatch(String deliverNo,String productTime,String orderNos,int channel,String sendTime,String shopId);
	public boolean updateTmallSku(String noJson);
	public boolean saveErrClosed(String orderNo, String operator, String pointName, String reason, int id, String others);
	public Record getClosedOrderPageList(Context ctx,String o,String pointName,int type,String shopId,int outerShopId,int status);
	public boolean saveErrClosedDeal(String operator, String remark, String orderNo);
	/**
	 * Paired with setAutoImportFlag, which takes no argument, so the value it writes is chosen by
	 * the implementation rather than by the caller.
	 */
	public int getAutoImportFlag();
	public boolean setAutoImportFlag();
	/**
	 * Overload pair: the one-argument form and the form that also takes itemNumIds are separate
	 * abstract methods, and both return a RecordSet.
	 */
	public RecordSet addOrderAttachProductsOrders(String activeId);
	public RecordSet addOrderAttachProductsOrders(String activeId,String itemNumIds);
	public RecordSet getCompany();
	
	public RecordSet getDoubleChannelOrder(String orderNos);
	// 导入分类管理订单2爬取
	public void reallyImportTMallOrderImpl(Context ctx, String channelName);
	public String tmallGetFirstDeliverDate(int channel, int loop, String buyerTime, int uid);
	public List<String> f();
	
	
	//退货
		public Record	getRefundOrder(String channelNo,String startRefundDate,String endRefundDate,long creatstartTime,long createndTime);
		public	Record	refuseRefundOrder(String channelNo,String refundNo,String operator,String pointName,String she_he,String others1);
		public	RecordSet	refuseRefundReason(String operator,String others1);
		//通过退换货id获取退换货信息
		public Record getSingleRefundOrder(String refundNo);
		//审核通过
		public String  agreeRefund(String refundNo,String jsonData);

}
