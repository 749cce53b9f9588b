/*
 * Sends a mall order to an external delivery service obtained from GlobalLogics.getMss(), records
 * the waybill it returns, and applies that service's status notifications to the order, package
 * and delivery-record tables. createOrder validates through orderAddCheck, increments the export
 * counter, calls the remote service, then writes order, package and export rows in one
 * transaction. getNotify uses existsAction to skip commands already recorded for an order, then
 * builds a batch of SQL for the command it received. sqlValue escapes most text values before they
 * are spliced into SQL. Three config switches under the "meishisong." prefix let createOrder,
 * cancelOrder and getNotify return early.
 */
package com.mirifen.repertory.orderinterface.orderinstance;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.entity.meishisong.OrderProcess;
import com.mirifen.entity.t_mall_deliver;
import com.mirifen.entity.t_mall_order;
import com.mirifen.entity.t_mall_orderdeliver_record;
import com.mirifen.enums.OrderConstants;
import com.mirifen.repertory.orderinterface.OrderExportLogic;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public class Meishisong extends SQLExecutorBase implements OrderExportLogic{

	private static final Logger L = Logger.getLogger(Meishisong.class);
	
	public Meishisong(){
	}
	
	@Override
	public Record createOrder(String orderNo) {
		
		Record r=new Record();
		// A value of 1 closes the import and the default 0 keeps it open. In this branch status is
		// the string "0", while the later failures store the integer 0, so callers should accept
		// both forms.
		if(GlobalConfig.get().getInt("meishisong.import.closed",0)==1){
			r.put("status","0");
			r.put("message", "服务已关闭");
			GlobalLogics.getMallOrderLogic().saveOrderlog("erp", false, "美食送订单导入", "服务已关闭");
			return r;
		}
		
		t_mall_order order = queryEntity(t_mall_order.class, orderNo);
		if(order==null){
			r.put("status", 0);
			r.put("message", "订单不存在");
			return r;
		}
		
		RecordSet orderExport= GlobalLogics.getMallOrderLogic().getOrderExportByOrderNo(orderNo);
		Record orderMain=GlobalLogics.getMallOrderLogic().getOrderMain(order.getOrderMainNo());
		RecordSet orderProduct=GlobalLogics.getMallOrderLogic().getOrderProductList(orderNo);
		// Flag 1 turns on the status check and the duplicate-export check inside orderAddCheck.
		ServiceResult checkResult=orderAddCheck(1,order,orderMain,orderExport,orderProduct);
		if(!checkResult.success()){
			r.put("status", 0);
			r.put("message",checkResult.getFirstErrorMessage());
			return r;
		}

		// 更新导出次数
		Map<String, Object> params =new HashMap<String, Object>();
		// The counter is incremented before the remote call. It therefore counts attempts,
		// including ones the service rejects or whose local transaction fails.
		String updateExportCount="update "+t_mall_order.tableName+" set "+t_mall_order.fields.exportCount+"="+t_mall_order.fields.exportCount+"+1 where "+t_mall_order.fields.orderNo+"='"+orderNo+"'";
		GlobalLogics.getMallOrderLogic().ExecuteUpate(updateExportCount);

		
		Record order_new=GlobalLogics.getSysSold().getSingleOrderNo(orderNo,false);
		Record rtn = GlobalLogics.getMss().createOrder(order_new);
		// Success needs a non-empty response that holds o3_order_id. On failure the whole response
		// Record, not a string, is returned as the message.
		if(!(rtn.size()>0&&rtn.has("o3_order_id"))){
			GlobalLogics.getMallOrderLogic().saveOrderlog("admin", false, "美食送导入订单", rtn.toString());
			r.put("status", 0);
			r.put("message", rtn);
			return r;
		}
		
		// The remote order id is escaped once and reused as the waybill number for the order and
		// for every package.
		String WAYBILL_NO_MAIN=sqlValue(rtn.getString("o3_order_id"));
		List<String> sql = new ArrayList<>();
		sql.add("update t_mall_order set DELIVER_ID="+1+",  DELIVER_NAME='"+OrderConstants.Deliver.getDelivername(1)+"', WAYBILL_NO='"+WAYBILL_NO_MAIN+"',STATUS="+5+" where ORDER_NO='"+orderNo+"'");

		//更新物流单号
		RecordSet packages=GlobalLogics.getSysSold().getPackageCodeByOrderNo(orderNo);
		Record pack;
		for(int k=0;k<packages.size();k++){
			pack=packages.get(k);
			sql.add("update t_mall_order_package set WAYBILL_NO='"+WAYBILL_NO_MAIN+"',DELIVER_EXP3='"+WAYBILL_NO_MAIN+"' where PACKAGE_CODE='"+pack.getString("PACKAGE_CODE")+"' ");
		}
		
		// THIRD_ORDER_ID receives the local orderNo rather than the remote id. The full response,
		// escaped, is kept in SEND_CONTENT.
		sql.add("insert into t_mall_order_export(ORDER_NO,STATUS,FLAG,DELIVER_ID,PUSH_TIME,THIRD_ORDER_ID,SEND_CONTENT)"
						+" values('"+orderNo+"',1,1,"+1+",'"+DateUtils.now()+"','"+orderNo+"','"+sqlValue(rtn.toString(false,false))+"')");
		
		// The order, package and export statements commit or fail together. If they fail, the
		// remote order already exists and the export count has already been incremented.
		checkResult=getSqlExecutorExtend().updateWithTrans(sql);

		r.put("status", checkResult.success()?1:0);
		r.put("message",checkResult.getFirstErrorMessage());
		GlobalLogics.getMallOrderLogic().saveOrderlog("admin",checkResult.success(), "美食送导入订单", checkResult.success()?rtn.toString():checkResult.getFirstErrorMessage());
		return r;
	}
	
	@Override
	public RecordSet batchCreateOrder() {
		return null;
	}
	/**
	 * 取消订单
	 * 
	 */
	@Override
	public Record cancelOrder(String orderNo) {
		// When the cancel switch is open, the method always answers state 0 with a refusal message
		// and never queries or changes the order.
		Record r=new Record();

		if(GlobalConfig.get().getInt("meishisong.cancel.closed",0)==1){
			r.put("state", "0");
			r.put("message","服务已关闭");
			GlobalLogics.getMallOrderLogic().saveOrderlog("erp", false, "美食送订单取消", "服务已关闭");
			return r;
		}

		
		Record or=new Record();
		or.put("state" , 0);
		or.put("message", "该订单不能取消,未发货的订单才能取消");
		return or;
	}
	/**
	 *  * 美食送订单确认/订单完成/订单取消/订单错误  ；配送商确认运单/配送商正在派送/配送商取货/运单重新分配[改派]/订单拆分/运单完成配送/运单取消[退货-新增]/运单异常[错单]；
	 */
	@Override
	public Record getNotify(Object orderProcess) {		
		Record r=new Record();
		Record record = new Record();
		
		// A closed service still reports state "true", so the notifier sees the call as accepted.
		if(GlobalConfig.get().getInt("meishisong.nofify.closed",0)==1){
			r.put("state", "true");
			r.put("message","服务已关闭");
			GlobalLogics.getMallOrderLogic().saveOrderlog("erp", false, "美食送订单通知", "服务已关闭");
			return r;
		}
		// The argument must be an OrderProcess, otherwise the cast throws ClassCastException.
		OrderProcess op = (OrderProcess)orderProcess;
		String cmd=op.geCmd();
		Record body=op.getBody();

		//判断是否处理过此命令
		if(existsAction(cmd,body.getString("partner_order_id"))){
			record.put("state", true);
			return record;
		}

		boolean result=false;
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<String> sql=new ArrayList<>();
		// Commands with empty branches add no SQL, so ExecuteUpate receives an empty list and its
		// return value becomes the state.
		if(cmd.equals("o3.biz.order.status.confirm")){
		}
		if(cmd.equals("o3.biz.order.status.done")){
		}
		if(cmd.equals("o3.biz.order.status.closed")){
			// Status 3 and a cleared waybill and EXPORT_TIME put the order back into the status
			// range that orderAddCheck accepts for export.
			sql.add("UPDATE t_mall_order SET STATUS=3,WAYBILL_NO='',EXPORT_TIME=NULL WHERE ORDER_NO='"+sqlValue(body.getString("partner_order_id"))+"' ");
			sql.add("UPDATE t_mall_order_package SET WAYBILL_NO='',DELIVER_EXP1='',DELIVER_EXP3='' WHERE ORDER_NO='"+sqlValue(body.getString("partner_order_id"))+"' ");
		}
		if(cmd.equals("o3.biz.order.status.error")){
			sql.add("UPDATE t_mall_order SET STATUS=3,WAYBILL_NO='',EXPORT_TIME=NULL WHERE ORDER_NO='"+sqlValue(body.getString("partner_order_id"))+"' ");
			sql.add("UPDATE t_mall_order_package SET WAYBILL_NO='',DELIVER_EXP1='',DELIVER_EXP3='' WHERE ORDER_NO='"+sqlValue(body.getString("partner_order_id"))+"' ");
		}
		
		//o3.delivery.shipment.status.confirm 配送商确认运单
		if(cmd.equals("o3.delivery.shipment.status.confirm")){
			// Confirmation sets status 6 and replaces the waybill on the order and its packages
			// with the shipment_id from the notification.
			sql.add("UPDATE t_mall_order SET STATUS=6,WAYBILL_NO='"+sqlValue(body.getString("shipment_id"))+"' WHERE ORDER_NO='"+sqlValue(body.getString("partner_order_id"))+"' ");
			sql.add("UPDATE t_mall_order_package SET WAYBILL_NO='"+sqlValue(body.getString("shipment_id"))+"' WHERE ORDER_NO='"+sqlValue(body.getString("partner_order_id"))+"' ");
			// The ACTION column stores cmd. This row is the marker that existsAction later finds
			// for this order and command.
			sql.add("insert into "+t_mall_orderdeliver_record.tableName+" (CREATE_TIME,CREATE_USER_ID,STATUS,REMARK,ORDER_STATUS,FLAG,CONTENT,IS_SHOW,ORDER_NO,THIRD_ORDER_ID,PUSH_TIME,ORIGIN_DATA,ACTION"
					+") values('"+df.format(new Date())+"','admin','1','"+sqlValue(body.getString("message"))+"','0','1','运单已确认',1,'"+sqlValue(body.getString("partner_order_id"))+"','"+sqlValue(body.getString("o3_order_id"))+"','"+Constants.dateLongToString(op.getPush_time())+"','"+sqlValue(op.toString())+"','"+sqlValue(cmd)+"')");
		}
		//o3.delivery.shipment.status.receive	配送商正在派送
		if(cmd.equals("o3.delivery.shipment.status.receive")){
			// The courier's name and phone number from the notification are embedded in the
			// displayed CONTENT text.
			sql.add("insert into "+t_mall_orderdeliver_record.tableName+" (CREATE_TIME,CREATE_USER_ID,STATUS,REMARK,ORDER_STATUS,FLAG,CONTENT,IS_SHOW,ORDER_NO,THIRD_ORDER_ID,PUSH_TIME,ORIGIN_DATA,ACTION"
					+") values('"+df.format(new Date())+"','admin','1','"+sqlValue(body.getString("message"))+"','0','1','正在派送途中，请您准备签收(派件人:"+sqlValue(body.getString("courier_name"))+"，电话"+sqlValue(body.getString("courier_tel"))+")',1,'"+sqlValue(body.getString("partner_order_id"))+"','"+sqlValue(body.getString("o3_order_id"))+"','"+Constants.dateLongToString(op.getPush_time())+"','"+sqlValue(op.toString())+"','"+sqlValue(cmd)+"')");
		}
		//o3.delivery.shipment.status.pickup:配送商取货
		if(cmd.equals("o3.delivery.shipment.status.pickup")){
			sql.add("insert into "+t_mall_orderdeliver_record.tableName+" (CREATE_TIME,CREATE_USER_ID,STATUS,REMARK,ORDER_STATUS,FLAG,CONTENT,IS_SHOW,ORDER_NO,THIRD_ORDER_ID,PUSH_TIME,ORIGIN_DATA,ACTION"
					+") values('"+df.format(new Date())+"','admin','1','"+sqlValue(body.getString("message"))+"','0','1','运单已取货，已经完成拣货',1,'"+sqlValue(body.getString("partner_order_id"))+"','"+sqlValue(body.getString("o3_order_id"))+"','"+Constants.dateLongToString(op.getPush_time())+"','"+sqlValue(op.toString())+"','"+sqlValue(cmd)+"')");
		}
		
		//o3.delivery.shipment.status.reassigned:运单重新分配[改派]
		if(cmd.equals("o3.delivery.shipment.status.reassigned")){
		}
		//o3.delivery.shipment.status.split:订单拆分
		if(cmd.equals("o3.delivery.shipment.status.split")){
		}
		//o3.delivery.shipment.status.done:运单完成配送
		if(cmd.equals("o3.delivery.shipment.status.done")){
			sql.add("insert into "+t_mall_orderdeliver_record.tableName+" (CREATE_TIME,CREATE_USER_ID,STATUS,REMARK,ORDER_STATUS,FLAG,CONTENT,IS_SHOW,ORDER_NO,THIRD_ORDER_ID,PUSH_TIME,ORIGIN_DATA,ACTION"
					+") values('"+df.format(new Date())+"','admin','1','"+sqlValue(body.getString("message"))+"','0','1','运单已完成签收',1,'"+sqlValue(body.getString("partner_order_id"))+"','"+sqlValue(body.getString("o3_order_id"))+"','"+Constants.dateLongToString(op.getPush_time())+"','"+sqlValue(op.toString())+"','"+sqlValue(cmd)+"')");
		}
		//o3.delivery.shipment.status.closed:运单取消[退货-新增]
		if(cmd.equals("o3.delivery.shipment.status.closed")){
		}
		//o3.delivery.shipment.status.error:运单异常[错单]
		if(cmd.equals("o3.delivery.shipment.status.error")){
		}
		
		L.debug(null, "MSS SQL=" + sql.toString());

		boolean b=GlobalLogics.getMallOrderLogic().ExecuteUpate(sql);
		
		result=b;
		// State is the string "true" or "false" here, while the duplicate path returns the boolean
		// true.
		record.put("state", result?"true":"false");

		return record;
	}
    private boolean existsAction(String CMD,String ORDER_NO) {
        // Matches on both order number and command, so different commands for the same order are
        // each processed once.
        String sql ="SELECT ORDER_NO FROM "+t_mall_orderdeliver_record.tableName+" WHERE ORDER_NO='"+sqlValue(ORDER_NO)+"' AND ACTION='"+sqlValue(CMD)+"' ";
        RecordSet recs = GlobalLogics.getMallOrderLogic().ExecuteQuery(sql);
        return recs.size()>0;
    }

    /**
     * Backslashes are doubled and single quotes doubled, so O'Neil\x becomes O''Neil\\x. A null
     * input returns null, which string concatenation turns into the text null.
     */
    private static String sqlValue(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

	@Override
	public Record getRegionByAddress(String orderNo) {
		Record order=GlobalLogics.getMallOrderLogic().getOrderSingle(orderNo);
		return getRegionByAddress(order);
	}

	@SuppressWarnings("deprecation")
	public Record getRegionByAddress(Record order) {

		// An empty record, for example an unknown order number, gets the same out-of-area answer
		// as the other rejections.
		if(order.size()<=0){
			Record r=new Record();
			r.put("status" , "0");
			r.put("message", "不在配送区域范围");
			return r;
		}
		// Only orders with DELIVER_ID 0 or 1 pass this check.
		if(!(order.getInt("DELIVER_ID")==0||order.getInt("DELIVER_ID")==1)){
			Record r=new Record();
			r.put("status" , "0");
			r.put("message", "不在配送区域范围");
			return r;
		}
		
		// A deliver entry with id 1 must be enabled, otherwise every order is reported as out of
		// area.
		t_mall_deliver deliver=GlobalLogics.getMallDeliverLogic().getEnableDeliver(1);
		if(deliver==null){
			Record r=new Record();
			r.put("status" , "0");
			r.put("message", "不在配送区域范围");
			return r;
		}
		
		String consigneeCity=order.getString(t_mall_order.fields.consigneeCityname);
		String consigneeAddr=order.getString(t_mall_order.fields.consigneeAddr);
		int areaId=(int) order.getInt(t_mall_order.fields.consigneeAreaid,0);
		
		// Any order that passes the three checks above gets status "1".
		Record r=new Record();
		r.put("status" , "1");
		r.put("message", "可以配送");
		return r;
	}


	@Override
	public RecordSet getWayBillInfo(t_mall_order order) {
		return null;
	}
	private ServiceResult orderAddCheck(int flag, t_mall_order order, Record orderMain, RecordSet orderExport, RecordSet orderProduct) {
		// Checks run in order and the first failure returns at once with a single error message.
		ServiceResult result=new ServiceResult();
		if(order==null){
			result.addErrorMessage("订单不存在");
			return result;
		}
		// A pickup count of 0 triggers a box count. Its second argument is true when the consignee
		// province does not contain 北京.
		if(order.getPickupCount()==0){
			try {
				int pickCount=GlobalLogics.getSysSold().getOrderBoxCount(order.getOrderNo(), !order.getConsigneeProvincename().contains("北京"));
				if(pickCount<=0){
					result.addErrorMessage("拆包装错误");
					return result;
				}
				// The in-memory entity is updated only if the database write succeeds. Any
				// exception is printed and the remaining checks still run.
				ServiceResult updatePickCount=getSqlExecutorExtend().updateWithTrans("update t_mall_order set PICKUP_COUNT="+pickCount+" where ORDER_NO='"+order.getOrderNo()+"'");
				if(updatePickCount.success())
					order.setPickupCount(pickCount);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		int status=order.getStatus();
		// For flag 1, only statuses 3 and 4 can be exported.
		if(!(status==3||status==4)&&flag==1){
			result.addErrorMessage("订单状态不符合导出条件");
			return result;
		}
		//配送日期+2之内才允许导出
		if(order.getDeliverDate().getTime()>DateUtils.getLongDateFromDateString(DateUtils.getAddDateByDay(new Date(),2, "yyyy-MM-dd hh:mm:ss"))){
			result.addErrorMessage("不到配送日期，暂不导出");
			return result;
		}
		if(orderMain==null){
			result.addErrorMessage("主订单不存在");
			return result;
		}
		if(orderProduct==null||orderProduct.isEmpty()){
			result.addErrorMessage("订单商品记录缺失");
			return result;
		}
		// An existing export record blocks a second export only when flag is 1.
		if(orderExport!=null&&!orderExport.isEmpty()&&flag==1){
			result.addErrorMessage("订单已处理过，不能重复处理");
			return result;
		}
		return result;
	}
	@Override
	public Record ExportExcel(HttpServletResponse response) throws IOException {
		return new Record();
	}
	@Override
	public Record updateOrder(String orderNo) {
		return new Record();
	}
	@Override
	public void createOrderbyOrderMainNo(String orderMainNo) {
		
	}
}
