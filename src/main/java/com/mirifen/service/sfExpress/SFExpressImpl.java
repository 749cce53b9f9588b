/*
 * Builds courier shipment requests from mall orders, sends them through XMLTools, and writes the
 * returned waybill numbers back into the order, package and export tables. receiveOrder and
 * createOrder build the same payload but differ in the orderid they send and in how their database
 * writes are gated. createOrder2 wraps createOrder into a status/message pair. The route lookups
 * query the first waybill on an order, reshape each step for display, and hand the steps to the
 * shared thread pool, where reallySaveDeliverRouteImpl stores new steps and advances order status
 * by opcode. init must run before any call, because it sets the pool and connection factories that
 * destroy clears.
 */
package com.mirifen.service.sfExpress;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.entity.t_mall_order;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 顺丰物流接口
 */
public class SFExpressImpl implements SFExpressLogic,Initializable{
	//线程池
	private ExecutorService pool;
	/**
	 * Write-side factory; getSqlExecutor pairs it with db for every update in this class.
	 */
	private ConnectionFactory connectionFactory;
	private String db;
	/**
	 * Paired with read_db by read_getSqlExecutor.
	 */
	private ConnectionFactory read_connectionFactory;
	private String read_db;
 
	public void init()
	{
		// Both factories come from the same "dbcp" name and differ only in the database key read
		// here; a missing key leaves that db name null.
		Configuration conf = GlobalConfig.get();
		this.pool = Executors.newCachedThreadPool();
		this.connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
		this.db=conf.getString("service.user.db",null);
		
		this.read_connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
		this.read_db=conf.getString("read.service.user.db",null);
	}
	
	/**
	 * shutdown lets queued route saves finish but rejects new ones, and the nulled pool means
	 * route methods cannot run again until init is called.
	 */
	public void destroy()
	{
		this.connectionFactory=ConnectionFactory.close(this.connectionFactory);
		this.db=null;
		this.pool.shutdown();
		this.pool = null;
		
		this.read_connectionFactory=ConnectionFactory.close(this.read_connectionFactory);
		this.read_db=null;
	}
	
	/**
	 * Builds a new executor on each call, so each call site here gets its own executor.
	 */
	private SQLExecutor getSqlExecutor()
	{
		return new SQLExecutor(connectionFactory,db);
	}
	
	private SQLExecutor read_getSqlExecutor()
	{
		return new SQLExecutor(read_connectionFactory,read_db);
	}

	/**
	 * Escapes a value for a single-quoted SQL literal by doubling each backslash and each quote,
	 * so O'Brien becomes O''Brien; null stays null and is then concatenated as the text null.
	 */
	private static String sqlValue(String value)
	{
		if (value == null)
			return null;
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	@Override
	public Record receiveOrder(String ORDER_NO) {
		Record record = new Record();
		Record rec = GlobalLogics.getMallOrderLogic().getOrderSingle(ORDER_NO);
		try{
			Record newRecord = new Record();
			// The counter is taken for the t_mall_order table name; the contains check further
			// down compares the echoed orderid against this value, not ORDER_NO.
			String newOrderNo = GlobalLogics.getMallCommonLogic().getNextCounter(t_mall_order.tableName);
			newRecord.put("orderid", newOrderNo);
			newRecord.put("d_company", "");
			newRecord.put("deliver_id", rec.getString("DELIVER_ID"));


			newRecord.put("d_company", "");
			newRecord.put("d_contact", rec.getString("CONSIGNEE_NAME"));
			newRecord.put("d_tel", "");
			newRecord.put("d_mobile", rec.getString("CONSIGNEE_PHONE"));
			newRecord.put("d_company", "中国"); 
			newRecord.put("d_province",rec.getString("CONSIGNEE_PROVINCENAME"));
			newRecord.put("d_city", rec.getString("CONSIGNEE_CITYNAME"));
			newRecord.put("d_county", rec.getString("CONSIGNEE_AREANAME"));
			// Street address and house number are joined with no separator, and a null part
			// becomes the text null.
			newRecord.put("d_address",	rec.getString("CONSIGNEE_ADDR") + rec.getString("CONSIGNEE_HOUSENUM"));
			RecordSet packages = GlobalLogics.getSysSold().getPackageCodeByOrderNo(ORDER_NO);
			// The package count is sent as parcel_quantity and later limits how many packages
			// receive a waybill.
			int pkg_count = packages.size();
			newRecord.put("parcel_quantity", pkg_count);
			newRecord.put("deliver_id", rec.getString("DELIVER_ID"));

			newRecord.put("cargo_total_weight","1.000");
			RecordSet all_pro = GlobalLogics.getSysSold().getSingleSoldProductDetailByOrderNo(ORDER_NO);
			int QUANTITY=0;
			for(Record pro:all_pro){
				// The cast narrows each running sum to int.
				QUANTITY=(int)(QUANTITY+pro.getInt("QUANTITY"));
			}
			
			newRecord.put("name", all_pro.joinColumnValues("PRODUCT_NAME", ","));
			newRecord.put("count", QUANTITY);
			
			double all_weight = 0.000;
			// Each item counts 0.135 and each package 0.150, e.g. 3 items and 2 packages give
			// 0.405 + 0.300 = 0.705, formatted "0.705"; no items and no packages give "0.000".
			all_weight = (QUANTITY * 0.135) + (pkg_count * 0.150);
			DecimalFormat df = new DecimalFormat("0.000");
			newRecord.put("weight", df.format(all_weight));
			

			newRecord.put("remark", "");
			// An empty reply or one carrying ERR_CODE skips every database write and is returned
			// as is.
			record = XMLTools.createOrder(newRecord);
			if(record.size()>0 && !record.has(("ERR_CODE"))){
				SQLExecutor se_write = getSqlExecutor();
				String json = record.toString();
				String sourceNO = (String) record.get("orderid");
				String waybillID = (String) record.get("mailno");
				String destcode = record.get("destcode")==null ? "" : (String)record.get("destcode");
				// A null orderid in the reply throws here and is reported through the catch below.
				if (sourceNO.contains(newOrderNo)) {
					String short_waybill_no=waybillID;
					// Only the order row gets the waybill cut to its first 999 characters when
					// longer than 1000; the package split and export row use the full string.
					if(short_waybill_no.length()>1000)
						short_waybill_no=short_waybill_no.substring(0,999);
					// Unlike createOrder, the package and export writes below run whether or not
					// this update matched a row.
					String sql0 = "update t_mall_order set WAYBILL_NO='"+ sqlValue(short_waybill_no) +"',STATUS=6 where ORDER_NO='"+sqlValue(ORDER_NO) +"' ";
					se_write.executeUpdate(sql0);				
					try{
						List<String> sql =new ArrayList<>();
						List<String> ls_waybill_no = StringUtils2.splitList(waybillID, ",", true);
						// mailno may hold several comma-separated waybills, paired with packages
						// by position up to the shorter list, e.g. 3 packages and 2 waybills
						// update only the first two packages.
						int small_c=(ls_waybill_no.size()>=packages.size() ? packages.size() : ls_waybill_no.size());
						for(int k=0; k < small_c ; k++){
							String now_package=packages.get(k).getString("PACKAGE_CODE");
							String now_waybill_no=ls_waybill_no.get(k);
							sql.add("update t_mall_order_package set WAYBILL_NO='"+ sqlValue(now_waybill_no) +"',DELIVER_EXP1='"+ sqlValue(destcode) +"' where PACKAGE_CODE='"+ sqlValue(now_package) +"' ");
						}
						// Any failure in these package updates is ignored, so the export rows are
						// still written.
						se_write.executeUpdate(sql);
					}catch(Exception e){ }					
					// Stamps every earlier export row for this order with a DELETE_TIME before the
					// new row is inserted.
					getSqlExecutor().executeUpdate("UPDATE t_mall_order_export SET DELETE_TIME='"+ DateUtils.now() +"' WHERE ORDER_NO='"+ sqlValue(ORDER_NO) +"' ");
					// DELIVER_ID goes in as a bare numeric value, THIRD_ORDER_ID takes the full
					// mailno and SEND_CONTENT holds the whole reply text.
					getSqlExecutor().executeUpdate("insert into t_mall_order_export(ORDER_NO,STATUS,FLAG,DELIVER_ID,PUSH_TIME,THIRD_ORDER_ID,SEND_CONTENT) values('"+sqlValue(ORDER_NO)+"',1,1,"+rec.getString("DELIVER_ID")+",'"+DateUtils.now()+"','" + sqlValue(waybillID) + "','" + sqlValue(json) +"')");
				}
			}
		}catch(Exception ex){
			// The partial reply is dropped; callers get only the exception class name and message,
			// with a null message stored as the text null.
			record = new Record();
			record.put("ERR_CODE", ex.getClass().getSimpleName());
			record.put("ERR_MSG", String.valueOf(ex.getMessage()));
		}
		return record;
	}
	
	@Override
	public Record createOrder(String ORDER_NO,boolean retry) {
		Record record = new Record();
		String SF_ORDER_ID=ORDER_NO;
		if(retry)
			SF_ORDER_ID=SF_ORDER_ID+Constants.generateRandomId_three();
		Record rec = GlobalLogics.getMallOrderLogic().getOrderSingle(ORDER_NO);
		try{
			Record newRecord = new Record();
			newRecord.put("orderid", SF_ORDER_ID);
			newRecord.put("d_company", "");
			newRecord.put("deliver_id", rec.getString("DELIVER_ID"));

			newRecord.put("d_company", "");
			newRecord.put("d_contact", rec.getString("CONSIGNEE_NAME"));
			newRecord.put("d_tel", "");
			newRecord.put("d_mobile", rec.getString("CONSIGNEE_PHONE"));
			newRecord.put("d_company", "中国"); 
			newRecord.put("d_province",rec.getString("CONSIGNEE_PROVINCENAME"));
			newRecord.put("d_city", rec.getString("CONSIGNEE_CITYNAME"));
			newRecord.put("d_county", rec.getString("CONSIGNEE_AREANAME"));
			newRecord.put("d_address",	rec.getString("CONSIGNEE_ADDR") + rec.getString("CONSIGNEE_HOUSENUM"));
			RecordSet packages= GlobalLogics.getSysSold().getPackageCodeByOrderNo(ORDER_NO);
			int pkg_count = packages.size();
			newRecord.put("parcel_quantity", pkg_count);
			newRecord.put("deliver_id", rec.getString("DELIVER_ID"));

			newRecord.put("cargo_total_weight","1.000");
			RecordSet all_pro = GlobalLogics.getSysSold().getSingleSoldProductDetailByOrderNo(ORDER_NO);
			int QUANTITY=0;
			for(Record pro:all_pro){
				QUANTITY=(int)(QUANTITY+pro.getInt("QUANTITY"));
			}
			// Product names come from PRODUCT_NAME_SX here, whereas receiveOrder uses
			// PRODUCT_NAME.
			newRecord.put("name", all_pro.joinColumnValues("PRODUCT_NAME_SX", ","));
			newRecord.put("count", QUANTITY);
			double all_weight = 0.000;
			all_weight = (QUANTITY * 0.135) + (pkg_count * 0.150);
			DecimalFormat df = new DecimalFormat("0.000");
			newRecord.put("weight", df.format(all_weight));
			

			newRecord.put("remark", "");
			record = XMLTools.createOrder(newRecord);
			if(record.size()>0 && !record.has(("ERR_CODE"))){
				SQLExecutor se_write = getSqlExecutor();
				String json = record.toString();
				String sourceNO = (String) record.get("orderid");
				String externalExpressNO = (String) record.get("mailno");
				// Holds the same mailno as externalExpressNO; this one drives the order and
				// package writes, the other goes into the export row.
				String waybillID = (String) record.get("mailno");
				String destcode = record.get("destcode")==null ? "" : (String)record.get("destcode");
				if (sourceNO.contains(ORDER_NO)) {
					String short_waybill_no=waybillID;
					if(short_waybill_no.length()>1000)
						short_waybill_no=short_waybill_no.substring(0,999);
					String sql0 = "update t_mall_order set WAYBILL_NO='"+ sqlValue(short_waybill_no) +"',STATUS=6 where ORDER_NO='"+sqlValue(ORDER_NO) +"'  ";
					long n= se_write.executeUpdate(sql0);
					// Package and export writes run only when the order update matched a row, and
					// earlier export rows get no DELETE_TIME here.
					if(n>0){
						try{
							List<String> sql =new ArrayList<>();
							List<String> ls_waybill_no = StringUtils2.splitList(waybillID, ",", true);
							int small_c=(ls_waybill_no.size()>=packages.size() ? packages.size() : ls_waybill_no.size());
							for(int k=0; k < small_c ; k++){
								String now_package=packages.get(k).getString("PACKAGE_CODE");
								String now_waybill_no=ls_waybill_no.get(k);
								sql.add("update t_mall_order_package set WAYBILL_NO='"+ sqlValue(now_waybill_no) +"',DELIVER_EXP1='"+ sqlValue(destcode) +"' where PACKAGE_CODE='"+ sqlValue(now_package) +"' ");
							}
							se_write.executeUpdate(sql);
						}catch(Exception e){ }
						String sql2 = "insert into t_mall_order_export(ORDER_NO,STATUS,FLAG,DELIVER_ID,PUSH_TIME,THIRD_ORDER_ID,SEND_CONTENT) values('"+sqlValue(ORDER_NO)+"',1,1,"+rec.getString("DELIVER_ID")+",'"+DateUtils.now()+"','" + sqlValue(externalExpressNO) + "','"+sqlValue(json)+"')";
						getSqlExecutor().executeUpdate(sql2);
					}
				}
			}
		}catch(Exception ex){
			record = new Record();
			record.put("ERR_CODE", ex.getClass().getSimpleName());
			record.put("ERR_MSG", String.valueOf(ex.getMessage()));
		}
		return record;
	}
	
	@Override
	public Record createOrder2(String ORDER_NO,boolean retry) {
		Record r = new Record();
		Record rtn=this.createOrder(ORDER_NO,retry);
		if(rtn.size()>0 && rtn.getString("mailno").length()>0){
			r.put("status", 1);
			r.put("message", rtn);
		}else{
			r.put("status", 0);
			r.put("message", rtn.getString("ERR_MSG"));
		}
		return r;
	}
	
	@Override
	public Record queryOrder(String ORDER_NO) {
		Record record = new Record();
		try {
			Record newRecord = new Record();
			newRecord.put("orderid", ORDER_NO);

			record = XMLTools.queryOrder(newRecord);
		} catch (Exception e) {
		}
		return record;
	}

	@Override
	public Record queryOrderRoute(String WAYBILL_NOS) {
		Record record = new Record();
		try {
			Record newRecord = new Record();
			newRecord.put("tracking_number", WAYBILL_NOS);
			record = XMLTools.queryOrderRoute(newRecord);
		} catch (Exception e) {
		}
		return record;
	}

	@Override
	public Record createSubOrder(String ORDER_NO, int SUB_ORDER_COUNT) {
		Record record = new Record();
		try {
			Record newRecord = new Record();
			newRecord.put("orderid", ORDER_NO);
			newRecord.put("parcel_quantity",SUB_ORDER_COUNT);
			record = XMLTools.createSubOrder(newRecord);
		} catch (Exception e) {
		}
		return record;
	}
	
	@Override
	public RecordSet queryOrderRouteByOrderNo(String ORDER_NO) {
		//先根据ORDER_NO查询出运单号
		Record order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO,false);
		String WAYBILL_NOS = order.getString("WAYBILL_NO");
		// get(0) takes the first comma-separated waybill stored on the order.
		String first=StringUtils2.splitList(WAYBILL_NOS, ",", true).get(0);
		
		//根据运单号调用顺丰接口，查询所有物流信息
		Record route_rec = this.queryOrderRoute(first);		
		//格式化输出路由
		RecordSet out_route=new RecordSet();
		if(route_rec.size()>0 && !route_rec.has("ERR_CODE")){
			RecordSet allRoutes = (RecordSet) route_rec.get("ALL_ROUTES");
			for(Record route : allRoutes){
				RecordSet routes = new RecordSet();
				RecordSet singleRoutes = (RecordSet) route.get("SINGLE_ROUTES");
				for(Record single : singleRoutes) {
					// CONTENT is prefixed with the accept address and a comma when one is present,
					// e.g. "Hub A,Picked up", else just the remark.
					String addr = (single.has("accept_address")) ? (single.getString("accept_address") + ",") : "";
					
					Record r = new Record();
					r.put("accept_time", single.get("accept_time").toString());
					r.put("remark", single.getString("remark"));
					r.put("mailno", single.getString("mailno"));
					// The stored step uses the addr field, not accept_address.
					r.put("addr", single.getString("addr"));
					r.put("opcode", single.getString("opcode"));
					routes.add(r);
					// CREATE_TIME and PUSH_TIME both carry accept_time, and a step without
					// accept_time throws on toString.
					out_route.add(Record.of("CREATE_TIME",single.get("accept_time").toString(),"CONTENT",(addr+single.getString("remark")),"PUSH_TIME",single.get("accept_time").toString()));
				}
				if(routes.size()>0){
					// DELIVER_ID comes from the order read above and is narrowed to int before the
					// save is queued.
					pool.execute(reallySaveDeliverRoute(ORDER_NO, (int) order.getInt("DELIVER_ID"),first,routes) );
				}
			}		
		}
		return out_route;		
	}
	
	@Override
	public boolean handleOrderRouteByOrderNo(String ORDER_NO) {
		//先根据ORDER_NO查询出运单号
		boolean handleFlag=false;
		Record order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO,false);
		String WAYBILL_NOS = order.getString("WAYBILL_NO");
		String first=StringUtils2.splitList(WAYBILL_NOS, ",", true).get(0);
		
		//根据运单号调用顺丰接口，查询所有物流信息
		Record route_rec = this.queryOrderRoute(first);		
		//格式化输出路由
		RecordSet out_route=new RecordSet();
		if(route_rec.size()>0 && !route_rec.has("ERR_CODE")){
			RecordSet allRoutes = (RecordSet) route_rec.get("ALL_ROUTES");
			for(Record route : allRoutes){
				RecordSet routes = new RecordSet();
				RecordSet singleRoutes = (RecordSet) route.get("SINGLE_ROUTES");
				for(Record single : singleRoutes) {
					String addr = (single.has("accept_address")) ? (single.getString("accept_address") + ",") : "";
					
					Record r = new Record();
					r.put("accept_time", single.get("accept_time").toString());
					r.put("remark", single.getString("remark"));
					r.put("mailno", single.getString("mailno"));
					r.put("addr", single.getString("addr"));
					r.put("opcode", single.getString("opcode"));
					routes.add(r);
					out_route.add(Record.of("CREATE_TIME",single.get("accept_time").toString(),"CONTENT",(addr+single.getString("remark")),"PUSH_TIME",single.get("accept_time").toString()));
				}
				if(routes.size()>0){
					pool.execute(reallySaveDeliverRoute(ORDER_NO, (int) order.getInt("DELIVER_ID"),first,routes) );
				}
			}		
		}
		return handleFlag;
	}

	private Runnable reallySaveDeliverRoute(String ORDER_NO,int DELIVER_ID,String WAYBILL_NO,RecordSet routes) {
		// The Thread object serves only as a Runnable for the pool, which calls run on a pool
		// thread.
		return new Thread(){public void run(){
			reallySaveDeliverRouteImpl(ORDER_NO,DELIVER_ID,WAYBILL_NO,routes);
		}};
	}
	
	/**
	 * Reloads the order on the worker thread. Steps with opcode 43, 44, 50 or 80 are stored with
	 * DEAL_FLAG 0, all others with 1.
	 */
	public void reallySaveDeliverRouteImpl(String ORDER_NO,int DELIVER_ID,String WAYBILL_NO,RecordSet routes) {
		Record order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO,false);
		for (Record r : routes) {
			String accept_time = r.getString("accept_time");
			String remark = r.getString("remark");
			String addr = r.getString("addr");
			String opcode = r.getString("opcode");
			
			int DEAL_FLAG=1;
			if(opcode.equals("50") || opcode.equals("43")){
				DEAL_FLAG=0;
			}
			if(opcode.equals("44")||opcode.equals("80")){
				DEAL_FLAG=0;
			}
			// The duplicate check keys on order and accept time only, so two steps with the same
			// time are saved once.
			if(!GlobalLogics.getSysSold().existsorderDeliverRemark(ORDER_NO, accept_time)){
				GlobalLogics.getOrderDeliverData().saveRoute(String.valueOf(DELIVER_ID), opcode, (addr+remark),ORDER_NO,WAYBILL_NO,accept_time,JsonUtils.toJson(r, true), opcode,DEAL_FLAG);
			}
			// These opcodes call updateOrderStatusAuto with the main and sub order numbers whether
			// or not the step was newly saved.
			if(opcode.equals("43")||opcode.equals("44")||opcode.equals("50")){
				GlobalLogics.getSysSold().updateOrderStatusAuto(order.getString("ORDER_MAIN_NO"), order.getString("ORDER_NO"));
			}
			// Opcode 80 marks arrival and sets status only when STATUS is 3 to 19, e.g. 6
			// qualifies and 20 does not; STATUS comes from the order loaded once at the start, so
			// every step in the batch sees the same value.
			if(opcode.equals("80") && order.getInt("STATUS")>=3 && order.getInt("STATUS")<20 ){
				GlobalLogics.getSysSold().updateOrderArrived(ORDER_NO, accept_time);
				GlobalLogics.getMallOrderLogic().updateOrderStatus(ORDER_NO, 1, 16);
			}
		}
	}	
}
