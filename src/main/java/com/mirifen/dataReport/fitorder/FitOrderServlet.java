/*
 * Exposes order-report endpoints of three kinds. Three task endpoints pass a date range to a build
 * step and return an empty Record. Three query endpoints set up the portal context and return the
 * logic's Record unchanged. Two export endpoints force a single page that holds every row, then
 * build a list whose first entry names the sheet and whose later entries are the rows. That list
 * goes to ExcelHelpUtil along with matching key and column-name arrays.
 */
package com.mirifen.dataReport.fitorder;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.ExcelHelpUtil;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FitOrderServlet extends WebMethodServlet {

	/**
	 * The configuration is loaded before super.init() so that it is ready before the base servlet
	 * starts.
	 */
	@Override
	public void init() throws ServletException {
		// 加载配置
		GlobalConfig.get();
		
		super.init();
	}
	
	
	@WebMethod("reportFitOrder/taskData4d")
	public Record taskData1(
			HttpServletRequest req,
			QueryParams qp
			) throws Exception {
		
		String beginDate = qp.getString("beginDate", "");
		String endDate = qp.getString("endDate", "");
		
		// This route uses the order-task logic, not the fit-order logic used by the other
		// endpoints; missing dates arrive as empty strings.
		GlobalLogics.getOrderTaskLogic().buildOrder(beginDate,endDate);
		
		// The empty Record only signals that the build call returned; any exception from it
		// propagates, since the method declares Exception.
		return new Record();
	}	
	
	
	
	@WebMethod("reportFitOrder/taskData")
	public Record taskData(HttpServletRequest req,QueryParams qp) {
		String beginDate = qp.getString("beginDate", "");
		String endDate = qp.getString("endDate", "");
		// buildOrders returns nothing, so the caller always gets an empty Record.
		GlobalLogics.getFitOrderLogic().buildOrders(beginDate, endDate);
		return new Record();
	}
	
	@WebMethod("reportFitOrder/taskFitData")
	public Record taskFitData(HttpServletRequest req,QueryParams qp) {
		String beginDate = qp.getString("beginDate", "");
		String endDate = qp.getString("endDate", "");
		GlobalLogics.getFitOrderLogic().buildFitBdOrders(beginDate, endDate);
		return new Record();
	}
	
	@WebMethod("reportFitOrder/getFitOrderList")
	public Record getFitOrderList(
			HttpServletRequest req, 
			QueryParams qp,
			HttpServletResponse response
			) throws UnsupportedEncodingException {
		// The context is set up before the logic reads qp; all three query endpoints pass true,
		// false, while the exports pass false, false.
		PortalContext.getContext(req, qp, true, false);
		
		Record record = new Record();
		// The empty Record made above is replaced at once by the logic's result.
		record = GlobalLogics.getFitOrderLogic().getFitOrderList(qp);
		return record;
	}
	
	@WebMethod("reportFitOrder/getFitBDOrderList")
	public Record getFitBDOrderList(
			HttpServletRequest req, 
			QueryParams qp,
			HttpServletResponse response
			) throws UnsupportedEncodingException {
		PortalContext.getContext(req, qp, true, false);
		
		Record record = new Record();
		record = GlobalLogics.getFitOrderLogic().getFitBDOrderList(qp);
		return record;
	}
	
	@WebMethod("reportFitOrder/getFitBDDetailOrderList")
	public Record getFitBDDetailOrderList(
			HttpServletRequest req, 
			QueryParams qp,
			HttpServletResponse response
			) throws UnsupportedEncodingException {
		PortalContext.getContext(req, qp, true, false);
		
		Record record = new Record();
		record = GlobalLogics.getFitOrderLogic().getFitBDDetailOrderList(qp);
		return record;
	}
	
	@WebMethod("reportFitOrder/exportFitBDOrderList")
	public String exportFitBDOrderList(
			HttpServletRequest req,
			HttpServletResponse response, 
			QueryParams qp) throws UnsupportedEncodingException {
		PortalContext.getContext(req, qp, false, false);
		
		Record record = new Record();
		// Setting PAGE to 1 and COUNT to Integer.MAX_VALUE overwrites any paging sent by the
		// client, so one page covers every matching row.
		qp.put("PAGE", 1);
		qp.put("COUNT", Integer.MAX_VALUE);
		record = GlobalLogics.getFitOrderLogic().getFitBDOrderList(qp);
		
		// Index 0 holds only the sheetName entry; the data rows follow it, since each Record is
		// added as a Map.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<>(); 
		map.put("sheetName", "地推老流程");
		list.add(map);
		
		String[] columnNames = {"日期","城市","BD","订单数","首单数", "扫码数","新用户关注数"};
		// The keys are matched to columnNames by position: the i-th key fills the i-th column, 7
		// of each here.
		String[] keys = {"REPORT_DATE","CITY_NAME","QRCODE_NAME","ORDER_COUNT","FIRST_ORDER_COUNT","SCAN_COUNT","SUB_COUNT"};
		try{
			@SuppressWarnings("unchecked")
			ArrayList<Record> list1= (ArrayList<Record>)record.get("DATAS");
			for(Record entry:list1){
				list.add(entry);
			}
			// The UTF-8 encoding is set before the helper is given the response.
			response.setCharacterEncoding("UTF-8");
			ExcelHelpUtil.excelHelp(req, response, list,keys, columnNames, DateUtils.now());
		}catch(Exception e){
			e.printStackTrace();
		}
		// The method returns null; the response object was handed to the helper.
		return null;
	}
	
	@WebMethod("reportFitOrder/exportFitBDDetailOrderList")
	public String exportFitBDDetailOrderList(
			HttpServletRequest req,
			HttpServletResponse response, 
			QueryParams qp) throws UnsupportedEncodingException {
		PortalContext.getContext(req, qp, false, false);
		
		Record record = new Record();
		qp.put("PAGE", 1);
		qp.put("COUNT", Integer.MAX_VALUE);
		record = GlobalLogics.getFitOrderLogic().getFitBDDetailOrderList(qp);
		
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<>(); 
		map.put("sheetName", "地推老流程");
		list.add(map);
		
		String[] columnNames = {"日期","活动","BD","订单号","下单时间","扫码时间", "关注时间","订单类型","优惠劵","昵称","首单"};
		// There are 11 keys for 11 column names, again matched by position; the key names must
		// match the row fields exactly as they stand.
		String[] keys = {"REPORT_DATE","ACTIVE_NAME","BIND_NAME","ORDER_MAIN_NO","ORDER_TIME","SCAN_TIME","SUB_TIME","TYPE_NAME","CASH_NAME","NICK_NAME","FIRSR_ORDER"};
		try{
			@SuppressWarnings("unchecked")
			ArrayList<Record> list1= (ArrayList<Record>)record.get("DATAS");
			for(Record entry:list1){
				list.add(entry);
			}
			response.setCharacterEncoding("UTF-8");
			ExcelHelpUtil.excelHelp(req, response, list,keys, columnNames, DateUtils.now());
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
}
