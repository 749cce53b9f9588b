/*
 * Serves the CAC and cost report endpoints: a city list, paged queries, Excel exports and a manual
 * trigger that rebuilds the statistics for a chosen day. The query and export methods read their
 * filters from JsonParams with empty-string defaults and hand them unchanged to CacLogic. The
 * exports reshape each returned row into an ExcelContext whose titles follow the same order as the
 * keys put in each row. defineExeCost runs CacTask in three passes of types 1, 2 and 3, starting
 * each pass only after the previous batch insert reported success.
 */
package com.mirifen.dataReport.cac;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.common.GlobalLogics;
import com.mirifen.quartz.dataReport.cac.CacTask;
import com.mirifen.repertory.channel.utils.ExcelContext;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class CacServlet extends PreparedFilterServlet {
	/**
	 * 查询城市集合
	 * @return
	 */
	@WebMethod("cac/getCityList")
	public RecordSet getCityList(){
		RecordSet rs = GlobalLogics.getCacLogic().getCityList();
		return rs;
	}
	
	/**
	 * 获取CAC统计报表数据【分页】
	 * @param req
	 * @param qp
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	@WebMethod("cac/getCaclist")
	public Record getCaclist(HttpServletRequest req,JsonParams qp) throws UnsupportedEncodingException{
		String cityName = qp.getString("cityName", "");
		String BDName = qp.getString("BDName", "");
		String cacType = qp.getString("cacType", "");
		String endDate = qp.getString("endDate", "");
		String orderName = qp.getString("orderName", "");
	    String order = qp.getString("order", "");
	    // Without paging parameters the first page of 20 rows is returned.
	    int page = qp.getInt("page", 1);
		int count = qp.getInt("count", 20);
		
		// orderName is the sort column and order its direction, passed in that order before page
		// and count.
		Record rs = GlobalLogics.getCacLogic().getAllCacPageList(cityName, BDName, cacType, endDate, orderName, order, page, count);
		
		return rs;
	}
	
	/**
	 * CAC数据导出到Excel
	 * @param req
	 * @param qp
	 * @return
	 * @throws IOException
	 */
	@WebMethod("cac/expCacExcel")
	public Object expCacExcel(HttpServletRequest req,JsonParams qp) throws IOException{
		String cityName = qp.getString("cityName", "");
		String BDName = qp.getString("BDName", "");
		String cacType = qp.getString("cacType", "");
		String endDate = qp.getString("endDate", "");
		String orderName = qp.getString("orderName", "");
	    String order = qp.getString("order", "");
	    
		// The export uses the unpaged list, so every matching row goes into the sheet.
		RecordSet allCac = GlobalLogics.getCacLogic().getAllCacList(cityName, BDName, cacType, endDate, orderName, order);
		
		ExcelContext ec = new ExcelContext();
		// These eleven titles line up one for one with the eleven keys put into each row below;
		// adding a column needs both a title and a key at the same position.
		ec.titles.addAll(Arrays.asList(
				"日期范围",
				"城市",
				"BD",
				"场次数",
				"扫码数",				
				"成功分享数",				
				"首层订单数",
				"全层订单数",
				"全层/首层",
				"订单完成度",
				"MTD/CAC"
				));
		
		for(Record e : allCac){
			
			Record record = new Record();
			// The date range column joins the begin and end values with "~", giving "begin~end".
			record.put("DATE_SCOPE", e.getString("CAC_BEGIN_DATE")+"~"+e.getString("CAC_END_DATE"));
			record.put("CAC_CITY", e.getString("CAC_CITY"));
			record.put("CAC_BD", e.getString("CAC_BD"));
			record.put("SESSIONS", e.getString("SESSIONS"));
			record.put("SCAN_NUM", e.getString("SCAN_NUM"));
			record.put("SHARE_NUM", e.getString("SHARE_NUM"));
			record.put("FIRST_ORDER_NUM", e.getString("FIRST_ORDER_NUM"));
			record.put("ALL_ORDER_NUM", e.getString("ALL_ORDER_NUM"));
			record.put("ALL_FIRST_RATIO", e.getString("ALL_FIRST_RATIO"));
			record.put("COMPLETE_ORDER_RATE", e.getString("COMPLETE_ORDER_RATE"));
			record.put("MTD_CAC", e.getString("MTD_CAC"));
			
			ec.data.add(record);
		}
		
		ec.sheetName = "CAC数据统计报表";

		return Tools.excelResult(ec);
	}
	
	
	/**
	 * 获取CAC成本数据列表【分页】
	 * @param req
	 * @param qp
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	@WebMethod("cac/getAllCostList")
	public Record getAllCostList(HttpServletRequest req,JsonParams qp) throws UnsupportedEncodingException{
		// perType is read from the request key "userId", not from a key named perType.
		String perType = qp.getString("userId", "");
		String BDName = qp.getString("BDName", "");
		String cacType = qp.getString("cacType", "");
		String cityName = qp.getString("cityName", "");
	    String endDate = qp.getString("endDate", "");
	    String orderName = qp.getString("orderName", "");
	    String order = qp.getString("order", "");
	    
	    int page = qp.getInt("page", 1);
		int count = qp.getInt("count", 20);
		
		// cityName and BDName are passed as BDName then cityName, matching the order of
		// getCostPageList's parameters.
		Record rs = GlobalLogics.getCacLogic().getCostPageList(perType, BDName, cityName, cacType, endDate, orderName, order, page, count);
		
		return rs;
	}
	
	/**
	 * CAC成本数据导出到Excel
	 * @param req
	 * @param qp
	 * @return
	 * @throws IOException
	 */
	@WebMethod("cac/expCostExcel")
	public Object expCostExcel(HttpServletRequest req,JsonParams qp) throws IOException{
		String perType = qp.getString("userId", "");
		String BDName = qp.getString("BDName", "");
		String cacType = qp.getString("cacType", "");
		String cityName = qp.getString("cityName", "");
	    String endDate = qp.getString("endDate", "");
	    String orderName = qp.getString("orderName", "");
	    String order = qp.getString("order", "");
	    
		RecordSet allCost = GlobalLogics.getCacLogic().getCostList(perType, BDName, cityName, cacType, endDate, orderName, order);
		
		ExcelContext ec = new ExcelContext();
		// These fifteen titles match the fifteen keys put into each row below, in the same order.
		ec.titles.addAll(Arrays.asList(
				"日期范围",
				"城市",
				"BD",
				"实际出库数",
				"公关数",
				"正常酸奶使用量",
				"於货酸奶使用量",
				"售卖数",
				"售卖金额",
				"奶票购买数",
				"交通费",
				"物料费",
				"薪资成本",
				"总成本",
				"目标订单"
				));
		
		for(Record e : allCost){
			
			
			Record record = new Record();
			record.put("DATE_SCOPE", e.getString("CAC_BEGIN_DATE")+"~"+e.getString("CAC_END_DATE"));
			record.put("CAC_CITY", e.getString("CAC_CITY"));
			record.put("CAC_BD", e.getString("CAC_BD"));
			// An empty value becomes the Integer 0 and any other value stays a String, so ""
			// becomes 0 and "12" stays "12"; the same rule applies to every numeric column below.
			record.put("SJ_COUNT", e.getString("SJ_COUNT").equals("")?Integer.valueOf(0):e.getString("SJ_COUNT"));
			record.put("GG_COUNT", e.getString("GG_COUNT").equals("")?Integer.valueOf(0):e.getString("GG_COUNT"));
			record.put("SM_COUNT", e.getString("SM_COUNT").equals("")?Integer.valueOf(0):e.getString("SM_COUNT"));
			record.put("TAIL_COUNT", e.getString("TAIL_COUNT").equals("")?Integer.valueOf(0):e.getString("TAIL_COUNT"));
			record.put("SOLD_COUNT", e.getString("SOLD_COUNT").equals("")?Integer.valueOf(0):e.getString("SOLD_COUNT"));
			record.put("SOLD_PRICE", e.getString("SOLD_PRICE").equals("")?Integer.valueOf(0):e.getString("SOLD_PRICE"));
			record.put("PAY_COUNT", e.getString("PAY_COUNT").equals("")?Integer.valueOf(0):e.getString("PAY_COUNT"));
			record.put("TRAFFIC", e.getString("TRAFFIC").equals("")?Integer.valueOf(0):e.getString("TRAFFIC"));
			record.put("MATERIEL", e.getString("MATERIEL").equals("")?Integer.valueOf(0):e.getString("MATERIEL"));
			record.put("SALARY_MONEY", e.getString("SALARY_MONEY").equals("")?Integer.valueOf(0):e.getString("SALARY_MONEY"));
			record.put("TOTAL_COST", e.getString("TOTAL_COST").equals("")?Integer.valueOf(0):e.getString("TOTAL_COST"));
			record.put("ORDER_TARGET_QUANTITY", e.getString("ORDER_TARGET_QUANTITY").equals("")?Integer.valueOf(0):e.getString("ORDER_TARGET_QUANTITY"));
			
			ec.data.add(record);
		}
		
		ec.sheetName = "BD成本数据统计报表";

		return Tools.excelResult(ec);
	}
	
	
	/**
	 * CAC定义生成成本/CAC统计报表
	 * @param req
	 * @param qp
	 * @return
	 * @throws IOException
	 */
	@WebMethod("cac/defineExeCost")
	public Record defineExeCost(HttpServletRequest req,JsonParams qp) throws IOException{
		boolean result = false ;
		Record record = new Record();
		// The day to rebuild comes from "defineDate"; when it is empty nothing runs and the
		// response carries result false.
		String endDate = qp.getString("defineDate", "");
		if(endDate.equals("") || null ==endDate ){
			record.put("result", false);
			return record;
		}else{
	     CacTask ct = new CacTask();
		 SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		 Calendar cal = Calendar.getInstance();// 使用默认时区和语言环境获得一个日历
		 // The date is read by fixed positions in yyyy-MM-dd: characters 0 to 4 give the year, 5
		 // to 7 the month and 8 to 10 the day.
		 cal.set(Calendar.YEAR, Integer.parseInt(endDate.substring(0, 4)));// 设置年
		 // Calendar months start at zero, so a month text of "03" is set as 2.
		 cal.set(Calendar.MONTH, Integer.parseInt(endDate.substring(5, 7))-1);//设置月  
		 cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(endDate.substring(8, 10)));//设置日
		 dateFormat.format(cal.getTime());
		 String endDateStr = dateFormat.format(cal.getTime());	//得到当天得日期	
		 // dateCount is the day of the month, so the 15th gives 15, and it is passed to every
		 // mergeRecordSet call.
		 int dateCount = cal.get(Calendar.DAY_OF_MONTH);//得到当天得日
		 
		 String firstDayMonth = DateUtils.getFirstDay(endDateStr);//得到当月第一天
		 try {
			 // Pass 1 builds and inserts the type-1 rows; type 2 runs only if this insert returns
			 // true, and type 3 only if type 2 returns true.
			 RecordSet recordSetBD = ct.mergeRecordSet(dateCount,firstDayMonth, endDateStr,1);
			 List listSqlBD = ct.getInsertSqlList(recordSetBD, firstDayMonth, endDateStr,1);
			 if(listSqlBD!=null && listSqlBD.size()>0){
				 result =  GlobalLogics.getCacLogic().insertBatch(listSqlBD,endDateStr,1);
				 if (result){
					 RecordSet recordSetCity = ct.mergeRecordSet(dateCount,firstDayMonth, endDateStr,2);
					 List listSqlCity = ct.getInsertSqlList(recordSetCity, firstDayMonth, endDateStr,2);
					 if(listSqlCity!=null && listSqlCity.size()>0){
						 result =  GlobalLogics.getCacLogic().insertBatch(listSqlCity,endDateStr,2);
						 if (result){
							 RecordSet recordSetAll = ct.mergeRecordSet(dateCount,firstDayMonth, endDateStr,3);
							 List listSqlAll = ct.getInsertSqlList(recordSetAll, firstDayMonth, endDateStr,3);
							 if(listSqlAll!=null && listSqlAll.size()>0){
								 result =  GlobalLogics.getCacLogic().insertBatch(listSqlAll,endDateStr,3);
							 }
						 }
					 }
				 }
			 }else if(listSqlBD.size() == 0){
				 // An empty first-pass list counts as success, and passes 2 and 3 are not run.
				 result = true; 
			 }
			
		} catch (Exception e) {
			// Any exception from CacTask or an insert turns the result to false; batches already
			// inserted by earlier passes are not undone here.
			result = false;
			e.printStackTrace();
		}
			// The response always holds a single boolean under "result".
			record.put("result", result);
			return record;
		}
	}
}
