package com.mirifen.repertory.sold;

import com.alipay.api.AlipayApiException;
import com.alipay.api.internal.util.AlipaySignature;
import com.jd.open.api.sdk.internal.util.JsonUtil;
import com.mirifen.alipay.config.Configs;
import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.excel.InnovExcel;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.sfs.StaticFileStorage;
import com.mirifen.basedevss.base.util.ClassUtils2;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.common.StringUtil;
import com.mirifen.enums.OrderConstants;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.OrderUtil;
import com.mirifen.repertory.mallorder.AliPayUtil;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.commons.io.IOUtils;

/**
 * Web endpoints for sold-order handling: export, cancellation, refunds,
 * payment notices and report/task triggers, all delegating to shared services.
 */
public class SoldServlet extends WebMethodServlet {
private static final Logger L = Logger.getLogger(SoldServlet.class);

 
public static String  makeFiles(RecordSet recs ,String START_DATE,String END_DATE) throws IOException{
	InnovExcel ie = new InnovExcel();
	List<List<String>> dataList= new ArrayList<List<String>>();
	dataList.add(Arrays.asList(new String[]{"客户名称","送货省份","送货城市","送货地址","渠道","订单号","产品代码","产品名称","数量","运输体积","运输重量","销售金额","发货城市","发货地址"}));
	for(Record us : recs){
		
		dataList.add(Arrays.asList(new String[]{us.getString("CONSIGNEE_NAME"),us.getString("CONSIGNEE_PROVINCENAME"),
				us.getString("CONSIGNEE_CITYNAME"),us.getString("CONSIGNEE_AREANAME")+us.getString("CONSIGNEE_ADDR")+us.getString("CONSIGNEE_HOUSENUM"),
				us.getString("CHANNEL_NAME"),us.getString("ORDER_NO"),"",us.getString("PRO_DETAILS"),us.getString("PRO_COUNTS"),"","",us.getString("PAY_AMOUNT"),
				us.getString("SEND_CITY"),us.getString("SEND_ADDR")}));
	}

	String titName = START_DATE + "-" + END_DATE;

	byte[] buff = ie.genMakeFiles(titName, dataList,START_DATE.replace("-", "")+"-"+END_DATE.replace("-", "")); 
	
	Configuration conf = GlobalConfig.get();
	StaticFileStorage sfs = (StaticFileStorage) ClassUtils2.newInstance(conf.getString("service.export.excel.fileStorage", ""));
	
	String file = "all_orders_" + START_DATE.replace("-", "") + "_" + END_DATE.replace("-", "") + ".xls";

	OutputStream out = null;
	try {
		out = new BufferedOutputStream(sfs.create(file), buff.length);
		IOUtils.copy(new ByteArrayInputStream(buff), out);
		out.flush();
	} catch (IOException e) {
		throw new ServerException(9101, e);
	} finally {
		IOUtils.closeQuietly(out);
	}
	
	
	recs = null;
	ie = null;
	return "";

}

	@WebMethod("sold/cancelStoreOrder")
	public boolean cancelStoreOrder(HttpServletRequest req,QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
        String orderMainNo = qp.checkGetString("orderMainNo");
        String cancelReason= qp.checkGetString("cancelReason");
        int orderType = (int)qp.getInt("orderType", InventoryConfig.yunyingId.intValue());
        Record orderMainRecord=OrderUtil.getOrderMain_by_orderMainNo(orderMainNo);
        String customerId = orderMainRecord != null?orderMainRecord.getString("CUSTOMER_ID"):"00000000-0000-0000-0000-000000000000";
        Record rec = GlobalLogics.getMallOrderLogic().cancelStoreOrder(customerId, orderMainNo,2, orderType);
        if(rec.getInt("status") == 1){
        	RecordSet all_order_no = GlobalLogics.getSysSold().getOrderNoBYOrderMainNo(orderMainNo);
        	GlobalLogics.getSysSold().saveCancelOrderReason(orderMainRecord,all_order_no.joinColumnValues("ORDER_NO", ","), cancelReason);
        	GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, orderMainNo, all_order_no.joinColumnValues("ORDER_NO", ","),req.getRemoteAddr(), 
        			Constants.orderUpdateType_cancel_order, customerId, "", "");
        	return true;
        }else{
        	return false;
        }
	}
	
	@WebMethod("sold/aliNotify")
    public void aliNotify(HttpServletRequest req,HttpServletResponse rep, QueryParams qp) throws IOException {

		String message = "success";
		
		Map<String, String> params = new HashMap<String, String>();  
		Enumeration<String> parameterNames = req.getParameterNames();  
		while (parameterNames.hasMoreElements()) {  
		      String name = parameterNames.nextElement();  
		      params.put(name, req.getParameter(name));  
		} 
		
		boolean signVerified = false; 
		try {  
			signVerified = AlipaySignature.rsaCheckV1(params, Configs.getAlipayPublicKey(), "UTF-8"); 
		} catch (AlipayApiException e) {  
			e.printStackTrace();
			message = "failed";
		}  
		
		 if(signVerified){//验证成功  
		        //商户订单号  
		        String outtradeno = params.get("out_trade_no");  
		  
		        //交易状态  
		        String status = params.get("trade_status");  
		        if(!Configs.getAppid().equals(params.get("app_id"))){
		        	message = "failed";
		        }else{
		        	 if(status.equals("WAIT_BUYER_PAY")){  
		        		 //等待买家付款    
		             }else if(status.equals("TRADE_CLOSED")){  
		                 //在指定时间段内未支付时关闭的交易        
		             }else if(status.equals("TRADE_SUCCESS") || status.equals("TRADE_FINISHED")){  
		            	// 根据外部商户号修改订单状态
		             	String orderMainNo=outtradeno.substring(10,outtradeno.length());
		            	RecordSet recordSet = GlobalLogics.getSysSold().getOrderListByOrderMainNo(orderMainNo);
		             	String orderNo = recordSet.get(0).getString("ORDER_NO");
		                GlobalLogics.getSysSold().updateOrderStatus(orderMainNo,orderNo,16);
		                	// 支付成功
		                
		             }
		        	
		        }
		 }else{ 
			 message = "failed";
        } 
		
		BufferedOutputStream out = new BufferedOutputStream(rep.getOutputStream());
		out.write(message.getBytes());
		out.flush();
		out.close();
		
    }
	
	
	/**
	 * 获取门店订单流水号
	 * @param req
	 * @param qp
	 * @return
	 * @throws IOException
	 */
	@WebMethod("sold/getMallOrderSequence")
    public Record getMallOrderSequence(HttpServletRequest req,HttpServletResponse rep, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String kwId = qp.checkGetString("kwId");
		long orderNum = Tools.genNaturalSequence(kwId + DateUtils.date());
		Record record = new Record();
		record.put("orderNum", orderNum);
		return record;
		
	}
	
	/**
	 * 获取某个订单下的商品信息
	 * @param req
	 * @param qp
	 * @return
	 * @throws IOException
	 */
	@WebMethod("sold/getOrderProduct")
    public RecordSet getOrderProduct(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
        String orderNo = qp.checkGetString("orderNo");
      
        RecordSet orderProductList = OrderUtil.getOrderProductByOrderNo(orderNo);
        return  orderProductList;
       
	}
	
	
	/**
	 * 获取门店订单相关信息
	 * @param req
	 * @param qp
	 * @return
	 * @throws IOException
	 */
	@WebMethod("sold/getMallOrderInfo")
    public Record getMallOrderInfo(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
        String orderNo = qp.checkGetString("orderNo");
        Record record = new Record();
        RecordSet orderProductList = OrderUtil.getOrderProductByOrderNo(orderNo);
        RecordSet productList = new RecordSet();
        StringBuffer productValueSb = new StringBuffer();
        Record order = OrderUtil.getOrder_by_orderNo(orderNo);
        String kwId = order.getString("DC_ID");
        for(Record orderProduct : orderProductList){
        	Record productRec =new Record();
        	String proId = orderProduct.getString("PRODUCT_ID");
        	String quantity = orderProduct.getString("QUANTITY");
        	productRec.put("groupType", 2);
        	productRec.put("productId", proId);
        	productRec.put("quantity", quantity);
        	if(StringUtil.isEmpty(productValueSb.toString())){
        		productValueSb.append(proId).append("@").append(quantity);
        	}else{
        		productValueSb.append(",").append(proId).append("@").append(quantity);
            	}
        	productList.add(productRec);
        }
        record.put("product", JsonUtil.toJson(productList));
        record.put("PRO_VALUES", productValueSb.toString());
        record.put("kwId", kwId);
        return record;
	}
	
	
	
	/**
	 * 套餐拆补货操作接口
	 * @param req
	 * @param qp
	 * @return
	 * @throws IOException
	 */
	@WebMethod("sold/packageOrderProduct")
    public Record packageOrderProduct(HttpServletRequest req,QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String ORDER_NO = qp.checkGetString("ORDER_NO");
		String SPEC = qp.checkGetString("SPEC");
		L.info(ctx, "sold/packageOrderProduct"+ORDER_NO);
		boolean handleResult = GlobalLogics.getSysSold().packageOrderProduct(ctx, ORDER_NO, Integer.parseInt(SPEC));
		Record record = new Record();
		record.put("SUCCESS",handleResult);
		return record;
	}
	
	
	/**
	 * 门店销售信息
	 * @param req
	 * @param qp
	 * @return
	 * @throws IOException
	 */
	@WebMethod("sold/store_sold_statis")
    public Record getStoreSoldStatis(HttpServletRequest req,QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String beginDate = qp.checkGetString("BEGIN_DATE");
		String endDate = qp.checkGetString("END_DATE");
		String kwId = qp.checkGetString("kwId");
		Record record = GlobalLogics.getSysSold().queryOrderStatis(beginDate,endDate,kwId);
		return record;
		
	}
	
	
	
	/**
	 * 门店订单退款
	 * @param req
	 * @param qp
	 * @return
	 * @throws IOException
	 */
	@WebMethod("sold/storeOrderRefund")
    public Record storeOrderRefund(HttpServletRequest req,QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String orderMainNo = qp.checkGetString("orderMainNo");
		String refundAmount = qp.checkGetString("refundAmount");
		String orderPayId = qp.getString("orderPayId"); //线下、支付宝、微信
		//线下退款处理
		if(orderPayId.equals(String.valueOf(OrderConstants.OrderPayType.offlinePay))){
			Record rec = new Record();
			return rec.of("status", "1");
		}
		//支付宝退款处理
		if(orderPayId.equals(String.valueOf(OrderConstants.OrderPayType.aliType))){
			AliPayUtil aliPayUtil = new AliPayUtil();
			boolean flag = aliPayUtil.trade_refund(orderMainNo, refundAmount);
			GlobalLogics.getSysSold().addOrderRefund(ctx, orderMainNo,  refundAmount);
			if(flag){
				Record rec = new Record();
				return rec.of("status", "1");
			}else{
				Record rec = new Record();
				return rec.of("status", "0");
			}
		}
		//微信退款处理
		if(orderPayId.equals(String.valueOf(OrderConstants.OrderPayType.wechatType))){
			Record rec = new Record();
			return rec.of("status", "1");
		}
		Record rec = new Record();
		return rec.of("status", "0");
	}
	
	
	
	@WebMethod("sold/getOrderByMonth")
	public void getOrderByMonth(HttpServletRequest req, QueryParams qp){
		
		
		GlobalLogics.getSysSold().getOrderByMonth();
		
	}
	
	
	@WebMethod("sold/buildJsdOrderData")
	public void buildJsdOrderData(final HttpServletRequest req, final QueryParams qp){
		GlobalLogics.getSysSold().buildJsdOrderData();
	}
	
	@WebMethod("sold/buildRefundOrder")
	public void buildRefundOrder(final HttpServletRequest req, final QueryParams qp){
		GlobalLogics.getSysSold().buildRefundOrder();
	}
	

	@WebMethod("sold/cwDeliverInfo")
	public void cwDeliverInfo(final HttpServletRequest req, final QueryParams qp){
		
		GlobalLogics.getSysSold().cwDeliverInfo();
		
	}
	
	@WebMethod("sold/cwOrderCount")
	public Record cwOrderCount(final HttpServletRequest req, final QueryParams qp){
		
		return GlobalLogics.getSysSold().cwOrderCount();
	}
	
	
	@WebMethod("sold/buildAllOrderReport")
	public void buildAllOrderReport(final HttpServletRequest req, final QueryParams qp){
		
		GlobalLogics.getSysSold().buildAllOrderReport();
		
	}
	
	@WebMethod("sold/buildTmallDataFX")
	public void buildTmallDataFX(final HttpServletRequest req, final QueryParams qp){
		GlobalLogics.getSysSold().buildTmallDataFX();
	}
	
	
	@WebMethod("sold/buildChannelOrder")
	public void buildChannelOrder(final HttpServletRequest req, final QueryParams qp){
		GlobalLogics.getSysSold().buildChannelOrder();
	}
	
	@WebMethod("sold/getOrderNoByMonth")
	public void getOrderNoByMonth(final HttpServletRequest req, final QueryParams qp){
		
		GlobalLogics.getSysSold().getOrderNoByMonth();
		
	}
	
	
	
	
	
	@WebMethod("sold/cwFreeData")
	public void cwFreeData(final HttpServletRequest req, final QueryParams qp){
		
		GlobalLogics.getSysSold().buildCwFreeData();
		
	}
	
	
	@WebMethod("sold/getWxDeposit")
	public Record getWxDeposit(){
		
		return GlobalLogics.getSysSold().getWxDeposit("2017-12-01","2017-12-31");
		
	}
	
	@WebMethod("sold/getCouponOrder")
	public void getCouponOrder(final HttpServletRequest req, final QueryParams qp){
		
		GlobalLogics.getSysSold().getCouponOrder();
		
	}
	
	@WebMethod("sold/ff")
	public void ff(final HttpServletRequest req, final QueryParams qp){
		GlobalLogics.getSysSold().ff();
	}
	
	
	
	@WebMethod("sold/send_deliver_email_manual")
	public boolean send_deliver_email_manual(HttpServletRequest req,final QueryParams qp){
		
		PortalContext.getContext(req, qp, true, true);
		
		String THRQ = qp.getString("THRQ", DateUtils.now().substring(0,10));
		String DELIVER_ID = qp.getString("DELIVER_ID", "");
		
		GlobalLogics.getSysSold().sendDeliverEmailManual(THRQ, DELIVER_ID);
		
		return true;
		
	}
	

	@WebMethod("sold/get_deliver_email_all")
	public RecordSet get_deliver_email_all(HttpServletRequest req,final QueryParams qp){
		
		PortalContext.getContext(req, qp, true, true);
		
		String DELIVER_ID = qp.getString("DELIVER_ID", "");
		
		RecordSet recordSet = GlobalLogics.getSysSold().getDeliverMailSendHistory(DELIVER_ID);
		
		return recordSet;
	}
	
	
	
	@WebMethod("sold/s0")
	public void changeOrder(HttpServletRequest req,final QueryParams qp){
		GlobalLogics.getSysSold().updateDailyTaskToWriteSoldReport(qp.getString("S"),qp.getString("E"));
	}
	
	@WebMethod("sold/changeOldOrderStatus")
	public void changeOldOrderStatus(HttpServletRequest req,final QueryParams qp){
		GlobalLogics.getSysSold().changeOrderStatus();
	}
	
	
	
	 
	@WebMethod("sold/update_sold_data")
	public void update_sold_data(HttpServletRequest req,final QueryParams qp){
		GlobalLogics.getSysSold().dailyTaskToWriteSoldReport(qp.getString("D",DateUtils.now().substring(0,10)));
	}
	
	
	
	@WebMethod("sold/update_sold_data_count")
	public void update_sold_data_count(HttpServletRequest req,final QueryParams qp){
		List<String> ls_kw_id = new ArrayList<>();
		ls_kw_id.add("3040500995282352673");
		ls_kw_id.add("3081977233866209944");
		ls_kw_id.add("3154474960186441723");
		ls_kw_id.add("3095901450406408540");
		List<Integer> reportType = SoldReportUtil.getTotalReportType();
		String type = qp.getString("reportType","");//指定更新哪张表,多张表用逗号分隔
		if(!type.isEmpty()){
			reportType = new ArrayList<>();
			for(String e: type.split(",")){
				reportType.add(Integer.valueOf(e));
			}
		}
		GlobalLogics.getSysSold().updateDailyTaskToWritePickReportCount(ls_kw_id, reportType,
				qp.getString("S",DateUtils.now().substring(0,10)), 
				qp.getString("E",DateUtils.now().substring(0,10)));
	}
	
	
	@WebMethod("sold/test2")
	public List<String> test2(HttpServletRequest req,final QueryParams qp){
		return GlobalLogics.getSysSold().test();
	}
	
	@WebMethod("sold/update_pick_data")
	public void update_pick_data(HttpServletRequest req,final QueryParams qp){
		GlobalLogics.getSysSold().updateDailyTaskToWritePickReport(
				qp.getString("S",DateUtils.now().substring(0,10)), 
				qp.getString("E",DateUtils.now().substring(0,10)));
	}
	
	
	@WebMethod("sold/data_get_finance_channel_list")
	public Record data_get_finance_channel_list(HttpServletRequest req,final QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req, qp, true, true);
		
		String ORDER_NO =qp.getString("ORDER_NO","");
		String START_TIME =qp.getString("START_TIME","");
		String END_TIME =qp.getString("END_TIME","");
		int CHANNEL_ID =(int)qp.getInt("CHANNEL",999);
		
		String p = qp.getString("PAGE","");
		int PAGE = 0;
		if(!p.equals("")){
			PAGE = (int)qp.getInt("PAGE", 0);
		}
		String c = qp.getString("COUNT","");
		int COUNT = 0;
		if(!c.equals("")){
			COUNT = (int)qp.getInt("COUNT",20);
		}else{
			COUNT = 20;
		}
		return GlobalLogics.getSysSold().getChannelOrderPageList(ctx,ORDER_NO,START_TIME,END_TIME,CHANNEL_ID,PAGE,COUNT);
	}
	
	
	@WebMethod("sold/excel_finance_channel_order")
	public Record excel_finance_channel_order(HttpServletRequest req,final QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req, qp, true, true);
		
		String ORDER_NO =qp.getString("ORDER_NO","");
		String START_TIME =qp.getString("START_TIME","");
		String END_TIME =qp.getString("END_TIME","");
		int CHANNEL_ID =(int)qp.getInt("CHANNEL",999);
		
		return GlobalLogics.getSysSold().exportFinanceChannelOrder(ctx,ORDER_NO,START_TIME,END_TIME,CHANNEL_ID);
	}
	
	
	@WebMethod("sold/data_get_finance_tob_list")
	public Record data_get_finance_tob_list(HttpServletRequest req,final QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String ORDER_NO =qp.getString("ORDER_NO","");
		String START_TIME =qp.getString("START_TIME","");
		String END_TIME =qp.getString("END_TIME","");
		int OFFLINE_TYPE_ID =(int)qp.getInt("OFFLINE_TYPE_ID",999);
		
		String p = qp.getString("PAGE","");
		int PAGE = 0;
		if(!p.equals("")){
			PAGE = (int)qp.getInt("PAGE", 0);
		}
		String c = qp.getString("COUNT","");
		int COUNT = 0;
		if(!c.equals("")){
			COUNT = (int)qp.getInt("COUNT",20);
		}else{
			COUNT = 20;
		}
		
		return GlobalLogics.getSysSold().getTobOrderPageList(ctx,ORDER_NO,START_TIME,END_TIME,OFFLINE_TYPE_ID,PAGE,COUNT);
	}
	
	
	@WebMethod("sold/excel_finance_tob_order")
	public Record excel_finance_tob_order(HttpServletRequest req,final QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String ORDER_NO =qp.getString("ORDER_NO","");
		String START_TIME =qp.getString("START_TIME","");
		String END_TIME =qp.getString("END_TIME","");
		int OFFLINE_TYPE_ID =(int)qp.getInt("OFFLINE_TYPE_ID",999);
		
		return GlobalLogics.getSysSold().exportFinanceTobOrder(ctx,ORDER_NO,START_TIME,END_TIME,OFFLINE_TYPE_ID);
	}
	
	@WebMethod("sold/data_get_finance_mannul_list")
	public Record data_get_finance_mannul_list(HttpServletRequest req,final QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String ORDER_NO =qp.getString("ORDER_NO","");
		String START_TIME =qp.getString("START_TIME","");
		String END_TIME =qp.getString("END_TIME","");
		int MANUAL_TYPE =(int)qp.getInt("MANUAL_TYPE",999);
		
		String p = qp.getString("PAGE","");
		int PAGE = 0;
		if(!p.equals("")){
			PAGE = (int)qp.getInt("PAGE", 0);
		}
		String c = qp.getString("COUNT","");
		int COUNT = 0;
		if(!c.equals("")){
			COUNT = (int)qp.getInt("COUNT",20);
		}else{
			COUNT = 20;
		}
		
		return GlobalLogics.getSysSold().getMannulOrderPageList(ctx,ORDER_NO,START_TIME,END_TIME,MANUAL_TYPE,PAGE,COUNT);
	}
}
