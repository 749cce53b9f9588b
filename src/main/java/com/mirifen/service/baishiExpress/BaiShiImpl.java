/*
 * Links mall orders to the courier's open API. createOrder builds a waybill request from the
 * order, its packages and the configured sender details, and sends it through Client. It then
 * writes the returned waybill number and sorting codes into three tables. queryOrderRouteByOrderNo
 * fetches tracking for an order's first waybill number and maps each scan to a route record with a
 * numeric status code. It then hands the records to a cached thread pool, which saves new records
 * and advances the order status. init must run before either call, because it fills the static
 * endpoint and credentials, the pool and the connection factories.
 */
package com.mirifen.service.baishiExpress;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.enums.OrderConstants;
import com.mirifen.service.baishiExpress.kdTraceQuery.request.KdTraceQueryReq;
import com.mirifen.service.baishiExpress.kdTraceQuery.request.MailNos;
import com.mirifen.service.baishiExpress.kdTraceQuery.response.KdTraceQueryRsp;
import com.mirifen.service.baishiExpress.kdTraceQuery.response.Trace;
import com.mirifen.service.baishiExpress.kdTraceQuery.response.TraceLogs;
import com.mirifen.service.baishiExpress.kdTraceQuery.response.Traces;
import com.mirifen.service.baishiExpress.kdWaybillApplyNotify.request.Auth;
import com.mirifen.service.baishiExpress.kdWaybillApplyNotify.request.EDIPrintDetailList;
import com.mirifen.service.baishiExpress.kdWaybillApplyNotify.request.KdWaybillApplyNotifyReq;
import com.mirifen.service.baishiExpress.kdWaybillApplyNotify.response.KdWaybillApplyNotifyRsp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaiShiImpl implements BaiShiLogic,Initializable{
    /**
     * Runs route saves in the background so queryOrderRouteByOrderNo returns without waiting for
     * the database work; created in init.
     */
    private ExecutorService pool;
    private final static Logger L = Logger.getLogger(BaiShiImpl.class);   
    private ConnectionFactory connectionFactory;
	private String db;
	
	/**
	 * Second factory and database name, taken from read.service.user.db; only read_getSqlExecutor
	 * uses them.
	 */
	private ConnectionFactory read_connectionFactory;
	private String read_db;
	
	/**
	 * These are static and shared by every instance, so each call to init overwrites them for all
	 * instances.
	 */
	private static String url;
	private static String partnerID;
	private static String partnerKey;
	private static String format;
	private static String station_username;
	private static String station_pass;
    
	@Override
	public void init(){
		
		Configuration conf = GlobalConfig.get();
		// Each setting falls back to the literal default when its key is absent from the
		// configuration.
		url = conf.getString("baishi.server.url", "http://openapi.800best.com/api-server/kd/api/process") ;
		partnerID = conf.getString("baishi.server.partener", "YOUR_PARTNER_ID") ;
		partnerKey = conf.getString("baishi.server.appkey", "YOUR_APP_KEY") ;
		format = conf.getString("baishi.server.format", "JSON") ;
		station_username = conf.getString("baishi.server.station_username","YOUR_STATION_USERNAME");
		station_pass = conf.getString("baishi.server.station_pass","YOUR_STATION_PASSWORD");
		
		
		
		pool = Executors.newCachedThreadPool();
        connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
        // db is null when service.user.db is not configured.
        db = conf.getString("service.user.db", null);
        
        read_connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
		read_db = conf.getString("read.service.user.db", null);
    }
    
    @Override
    public void destroy() {
        // The value returned by close replaces the field, and both database names are cleared.
        this.connectionFactory = com.mirifen.basedevss.base.sql.ConnectionFactory.close(this.connectionFactory);;
        this.db = null;
        this.read_connectionFactory = com.mirifen.basedevss.base.sql.ConnectionFactory.close(this.read_connectionFactory);
    	this.read_db = null;
    }
    
    private SQLExecutor getSqlExecutor() {
		return new SQLExecutor(this.connectionFactory, this.db);
	}
	
	private SQLExecutor read_getSqlExecutor() {
		return new SQLExecutor(this.read_connectionFactory, this.read_db);
	}

	/**
	 * Makes a value usable inside a single-quoted SQL literal by doubling backslashes and single
	 * quotes, so O'Brien\x becomes O''Brien\\x. String.valueOf turns null into the text null.
	 */
	private static String sqlString(String value) {
		String s = String.valueOf(value);
		return s.replace("\\", "\\\\").replace("'", "''");
	}

	@Override
	public Record createOrder(String ORDER_NO) {
		// Result carries status 1 or 0 and a message; on success it stays empty if no update
		// changes a row.
		Record out_order = new Record();
		Configuration config = GlobalConfig.get();
		SQLExecutor se_write = getSqlExecutor();
		Record order = GlobalLogics.getSysSold().getSingleSoldExpressByOrderNo(ORDER_NO);
		
		// When the order has no packages yet, it is packaged first using its SPEC value, so that
		// the package query below can find rows.
		long package_count = GlobalLogics.getSysSold().getOrderPackageCount(ORDER_NO);
		if(package_count <= 0){
			GlobalLogics.getSysSold().packageOrderProductRetry(null, ORDER_NO, (int)order.getInt("SPEC") , false);
		}
		
		RecordSet order_package = GlobalLogics.getSysSold().getPackageCodeByOrderNo(ORDER_NO);
		
		//所需的URL链接
		Client client = new Client(url, partnerID, partnerKey, format);
		//请求对象
		KdWaybillApplyNotifyReq billPrintRequestReq = new KdWaybillApplyNotifyReq();
		billPrintRequestReq.setDeliveryConfirm("false");
		
		// Each request gets a freshly generated message id.
		billPrintRequestReq.setMsgId(Long.toString(RandomUtils.generateId()));
		
		Auth auth = new Auth();
		auth.setPass(station_pass);
		auth.setUsername(station_username);
		billPrintRequestReq.setAuth(auth);
		
		List<EDIPrintDetailList> lists = new ArrayList<EDIPrintDetailList>();
		EDIPrintDetailList ediPrintDetailList = new EDIPrintDetailList();
		ediPrintDetailList.setSendMan(config.getString("mirifen.providername", ""));

		ediPrintDetailList.setSendManPhone(config.getString("mirifen.providerphone", ""));
		ediPrintDetailList.setSendManAddress(config.getString("mirifen.provideraddress", ""));
		ediPrintDetailList.setSendPostcode(config.getString("mirifen.providerpostcode", ""));
		// Sender province is fixed; the other sender fields come from configuration and default to
		// empty.
		ediPrintDetailList.setSendProvince("北京市");
		ediPrintDetailList.setSendCity(config.getString("mirifen.providercity", ""));
		ediPrintDetailList.setSendCounty(config.getString("mirifen.providerdistrict", ""));
		
		ediPrintDetailList.setReceiveMan(order.getString("CONSIGNEE_NAME"));
		ediPrintDetailList.setReceiveManPhone(order.getString("CONSIGNEE_PHONE"));
		// Address and house number are joined with no separator.
		ediPrintDetailList.setReceiveManAddress(order.getString("CONSIGNEE_ADDR") + order.getString("CONSIGNEE_HOUSENUM"));
		ediPrintDetailList.setReceivePostcode("");
		ediPrintDetailList.setReceiveProvince(order.getString("CONSIGNEE_PROVINCENAME"));
		ediPrintDetailList.setReceiveCity(order.getString("CONSIGNEE_CITYNAME"));
		ediPrintDetailList.setReceiveCounty(order.getString("CONSIGNEE_AREANAME"));
		// Item count is the number of package rows, and the weight below is derived from the same
		// count.
		ediPrintDetailList.setItemCount(order_package.size());
		
		String itemName = "";
		// Package details are concatenated with no separator. Anything longer than 250 characters
		// is cut to its first 249, so 300 characters become 249, while exactly 250 are kept whole.
		for(Record p : order_package){
			itemName += p.getString("PRO_DETAIL");
		}
		if(itemName.length() > 250) {
			itemName = itemName.substring(0, 249);
		}
		ediPrintDetailList.setItemName(itemName);
		
		float wt = Constants.getPackageWeight((int)order_package.size());
		// Going through String keeps the decimal the float prints as, so 1.1f becomes 1.1 rather
		// than 1.100000023841858.
		ediPrintDetailList.setItemWeight(Double.parseDouble(String.valueOf(wt)));
		
		ediPrintDetailList.setRemark(order.getString("REMARK"));
		
		lists.add(ediPrintDetailList);
		
		billPrintRequestReq.setEDIPrintDetailList(lists);
		KdWaybillApplyNotifyRsp billPrintRequestRsp = (KdWaybillApplyNotifyRsp) client.executed(billPrintRequestReq);
		// No response at all is reported as status 0 with a fixed message.
		if(billPrintRequestRsp == null){
			out_order.put("status", 0);
			out_order.put("message", "百世汇通接口无返回");
			return out_order;
		}
		boolean result = billPrintRequestRsp.getResult();
		if(result){
			
			// Each returned detail runs the same three statements against the whole order, so with
			// several details the last one's waybill number is the one left in the order and
			// package rows.
			List<com.mirifen.service.baishiExpress.kdWaybillApplyNotify.response.EDIPrintDetailList> ls_details = billPrintRequestRsp.getEDIPrintDetailList();
			for(com.mirifen.service.baishiExpress.kdWaybillApplyNotify.response.EDIPrintDetailList response : ls_details) {
				String response_mailNo = response.getMailNo();
				//目的地名称
				String response_markDestination = response.getMarkDestination();
				String response_sortingSiteName = response.getSortingSiteName(); 
				String response_sortingSiteCode = response.getSortingSiteCode(); 
				
				String response_sortingCode = response.getSortingCode();
				String response_pkgCode = response.getPkgCode();
				
				String response_billProvideSiteName = response.getBillProvideSiteName();
				String response_billProvideSiteCode = response.getBillProvideSiteCode();
				
				// Each extra field is a name and code joined by @, for example SiteA@123; a null
				// part appears as the text null.
				String DELIVER_EXP1 = response_markDestination;
				String DELIVER_EXP2 = response_sortingSiteName + "@" + response_sortingSiteCode;
				String DELIVER_EXP3 = response_sortingCode + "@" + response_pkgCode;
				String DELIVER_EXP4 = response_billProvideSiteName + "@" + response_billProvideSiteCode;
				
				Record exp = new Record();
				exp.put("response_mailNo", response_mailNo);
				exp.put("response_markDestination", response_markDestination);
				exp.put("response_sortingSiteName", response_sortingSiteName);
				exp.put("response_sortingSiteCode", response_sortingSiteCode);
				exp.put("response_sortingCode", response_sortingCode);
				exp.put("response_pkgCode", response_pkgCode);
				exp.put("response_billProvideSiteName", response_billProvideSiteName);
				exp.put("response_billProvideSiteCode", response_billProvideSiteCode);
				
				List<String> sql = new ArrayList<String>();
				// Sets the order's courier, its courier name, the waybill number and status 6.
				sql.add("update t_mall_order set DELIVER_ID="+order.getInt("DELIVER_ID")+",  DELIVER_NAME='"+ sqlString(OrderConstants.Deliver.getDelivername((int)order.getInt("DELIVER_ID"))) +"', WAYBILL_NO='"+ sqlString(response_mailNo) +"',STATUS=6 where ORDER_NO='"+ sqlString(ORDER_NO) +"'");
				// The export row records the push time and keeps the text of the exp record as its
				// sent content.
				sql.add("insert into t_mall_order_export(ORDER_NO,STATUS,FLAG,DELIVER_ID,PUSH_TIME,THIRD_ORDER_ID,SEND_CONTENT) values('"+ sqlString(ORDER_NO) +"',1,1,"+order.getInt("DELIVER_ID")+",'" + DateUtils.now() + "','"+ sqlString(response_mailNo) +"','"+ sqlString(String.valueOf(exp)) +"')");
				sql.add("update t_mall_order_package set WAYBILL_NO='"+ sqlString(response_mailNo) +"',DELIVER_EXP1='"+ sqlString(DELIVER_EXP1) +"',DELIVER_EXP2='"+ sqlString(DELIVER_EXP2) +"',DELIVER_EXP3='"+ sqlString(DELIVER_EXP3) +"',DELIVER_EXP4='"+ sqlString(DELIVER_EXP4) +"' where ORDER_NO='" + sqlString(ORDER_NO) + "'");
				// The operation log is written whether or not any row changed.
				long n = se_write.executeUpdate(sql);
				GlobalLogics.getMallOrderLogic().saveOrderlog("admin", true, "百世快递导入订单", response.toString());
				
				// Success is reported only when executeUpdate returns a positive count.
				if(n > 0) {
					out_order.put("status", 1);
					out_order.put("message", "获取运单号成功");
				}	
			}
			return out_order;
		}else{
			// A rejected request returns status 0 with the API's error description.
			out_order.put("status", 0);
			out_order.put("message", billPrintRequestRsp.getErrorDescription());
			return out_order;
		}
	}

	@Override
	public boolean reallySaveDeliverRouteImpl(String ORDER_NO, int DELIVER_ID, String waybill_no,RecordSet routes) {
		
		// The order is read once before the loop, so the STATUS checks below see its value from
		// before any update made inside this loop.
		Record order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO, false);
		for(Record r : routes) {
			int REMARK = (int)r.getInt("REMARK");
			String TITLE = r.getString("TITLE");
			String CONTENT = r.getString("CONTENT");
			String PUSH_TIME = r.getString("PUSH_TIME");
			
			// Status code 50 is stored with deal flag 0; every other code gets 1.
			int DEAL_FLAG = 1;
			if(REMARK == 50) {
				DEAL_FLAG = 0;
			}
			
			// A route is saved only when no remark exists for this order at the same push time, so
			// repeated queries do not duplicate scans.
			if(!GlobalLogics.getSysSold().existsorderDeliverRemark(ORDER_NO, PUSH_TIME)) {
				GlobalLogics.getOrderDeliverData().saveRoute(String.valueOf(DELIVER_ID), String.valueOf(REMARK), CONTENT, ORDER_NO, waybill_no, PUSH_TIME, JsonUtils.toJson(r,true),String.valueOf(REMARK), DEAL_FLAG);
			}
			
			// Codes 43 and 50 trigger the automatic status update keyed by the main order number.
			if(REMARK == 43 || REMARK == 50) {
				GlobalLogics.getSysSold().updateOrderStatusAuto(order.getString("ORDER_MAIN_NO"), order.getString("ORDER_NO"));
			}
			
			// Code 50 on an order with status from 3 up to 19 moves it from 1 to 16 and records
			// the push time as the arrival time.
			if(REMARK == 50 && order.getInt("STATUS") >= 3 && order.getInt("STATUS") < 20) {
				GlobalLogics.getMallOrderLogic().updateOrderStatus(ORDER_NO, 1, 16);
				
				GlobalLogics.getSysSold().updateOrderArrived(ORDER_NO, PUSH_TIME);
			}
		}
		
		// Always returns true; failures inside the called methods are not reflected here.
		return true;
	}
	
	@Override
	public RecordSet queryOrderRouteByOrderNo(String ORDER_NO) {
		Record order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO, false);
		
		// WAYBILL_NO may hold several comma-separated numbers, but only the first is queried; an
		// empty first entry gives an empty result without calling the API.
		String wb = order.getString("WAYBILL_NO");
		List<String> ls_wb = StringUtils2.splitList(wb, ",", true);
		if(ls_wb.get(0).length() <= 0) {
			return new RecordSet();
		}
		
		RecordSet out_route = new RecordSet();
		
		// Any exception is swallowed, and whatever records were built before it are returned
		// without being saved.
		try {
			//所需的URL链接
			Client client = new Client(url, partnerID, partnerKey, format);
			KdTraceQueryReq kdTraceQueryReq = new KdTraceQueryReq();
			MailNos  mailNos = new MailNos();
			List<String> mailNo = new ArrayList<String>();
			mailNo.add(ls_wb.get(0));
			mailNos.setMailNo(mailNo );
			kdTraceQueryReq.setMailNos(mailNos );
			KdTraceQueryRsp kdTraceQueryRsp = (KdTraceQueryRsp) client.executed(kdTraceQueryReq);
			if(kdTraceQueryRsp == null) {
				return new RecordSet();
			}
			
			boolean result = kdTraceQueryRsp.getResult();
			if(!result) {
				return new RecordSet();
			}

			List<TraceLogs> ls = kdTraceQueryRsp.getTraceLogs();
			// Only the trace log whose mail number equals the queried waybill contributes records.
			if(ls.size() > 0) {
				for(TraceLogs tl : ls) {
					String mailNo_0 = tl.getMailNo();
					if(mailNo_0.equals(ls_wb.get(0))) {
						Traces traces = tl.getTraces();
						List<Trace> ls_trace = traces.getTrace();
						for(Trace l : ls_trace) {
							String scanType = l.getScanType();  //状态
							// The scan type becomes a code string; for example a sign-off scan
							// gives 80, and an unrecognised type gives 0.
							String ope_remark = String.valueOf(formatScanType(scanType));
							// Title is the accept address followed directly by the scan type.
							String ope_title = l.getAcceptAddress() + l.getScanType();
							String ope_time = l.getAcceptTime();
							String ope_name = l.getRemark();
							
							Record r = new Record();
							r.put("ope_remark", ope_remark);
							r.put("ope_title", ope_title);
							r.put("ope_time", ope_time);
							
							// Upper-case keys repeat the values under the names
							// reallySaveDeliverRouteImpl reads: REMARK, TITLE, CONTENT and
							// PUSH_TIME.
							r.put("ot", ope_time);
							
							r.put("ope_name", ope_name);
							r.put("CREATE_TIME", DateUtils.now());
							
							r.put("CONTENT", ope_name);
							r.put("REMARK", ope_remark);
							r.put("TITLE", ope_title);
							r.put("PUSH_TIME", ope_time);
							
							out_route.add(r);
						}	
					}
				}
				
				if(out_route.size() > 0) {
					// Saving happens on the pool, so the records are returned before they reach
					// the database.
					pool.execute(reallySaveDeliverRoute(ORDER_NO, (int)order.getInt("DELIVER_ID"), ls_wb.get(0),out_route));
				}
			}
		}catch(Exception e) {
		}
		
		return out_route;
	}
	
	private Runnable reallySaveDeliverRoute(final String ORDER_NO, final int DELIVER_ID, final String WAYBILL_NO, final RecordSet routes) {
        // A Thread is built only to serve as a Runnable; the pool calls its run method, and it is
        // never started on its own.
        return new Thread(){
        	@Override
        	public void run() {
            	reallySaveDeliverRouteImpl(ORDER_NO, DELIVER_ID, WAYBILL_NO, routes);
            }
        };
    }
	
	/**
	 * 获取状态码
	 */
	private int formatScanType(String scanType){
		// One scan type maps to 43, three map to 50, one maps to 80, and anything else stays 0. A
		// null scanType throws, and the caller's catch absorbs it.
		int remark = 0;
		if(scanType.equals("收件")){
			remark = 43;
		}
		if(scanType.equals("到件") || scanType.equals("发件") || scanType.equals("派件")){
			remark = 50;
		}
		if(scanType.equals("签收")){
			remark = 80;
		}
		return remark;
	}

}
