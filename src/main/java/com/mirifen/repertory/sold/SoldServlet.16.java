package com.mirifen.repertory.sold;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.common.TimeUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

// Web endpoints for sold-order exports, finance reports, data listings and one-off maintenance or import jobs.
public class SoldServlet extends WebMethodServlet {
	// 财务查看出副单
	@WebMethod("sold/excel_finance_mannul_order")
	public Record excel_finance_mannul_order(HttpServletRequest req,QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req,qp,true,true);
		String ORDER_NO=qp.getString("ORDER_NO","");
		String START_TIME=qp.getString("START_TIME","");
		String END_TIME=qp.getString("END_TIME","");
		int MANUAL_TYPE=(int)qp.getInt("MANUAL_TYPE", 999);
		return GlobalLogics.getSysSold().exportFinanceMannulOrder(ctx, ORDER_NO, START_TIME, END_TIME, MANUAL_TYPE);	
	}
	//财务查看小程序数据列表
	@WebMethod("sold/data_get_finance_wx_list")
	public Record data_get_finance_wx_list(HttpServletRequest req,QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req,qp,true,true);
		String ORDER_NO=qp.getString("ORDER_NO","");
		String START_TIME=qp.getString("START_TIME","");
		String END_TIME=qp.getString("END_TIME","");
		int CHANNEL=(int)qp.getInt("CHANNEL", 999);
		String pageParam = qp.getString("PAGE","");
		int PAGE = 0;
		if(!pageParam.equals("")){
			PAGE=(int) qp.getInt("PAGE", 0);
		}
		String countParam = qp.getString("COUNT", "");
		int COUNT = 0;
		if(!countParam.equals("")){
			COUNT=(int) qp.getInt("COUNT", 20);
		}else {
			COUNT = 20;
		}
		return GlobalLogics.getSysSold().getWxOrderPageList(ctx, ORDER_NO, START_TIME, END_TIME, CHANNEL, PAGE, COUNT);
	}
	// 财务导出小程序数据
	@WebMethod("sold/excel_finance_wx_order")
	public Record excel_finance_wx_order(HttpServletRequest req,QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req,qp,true,true);
		String ORDER_NO=qp.getString("ORDER_NO","");
		String START_TIME=qp.getString("START_TIME","");
		String END_TIME=qp.getString("END_TIME","");
		int CHANNEL=(int)qp.getInt("CHANNEL", 999);
		return GlobalLogics.getSysSold().exportFinanceWxOrder(ctx, ORDER_NO, START_TIME, END_TIME, CHANNEL);	
	}
	//财务查看天猫数据会
	@WebMethod("sold/data_get_finance_tmall_list")
	public Record data_get_finance_tmall_list(HttpServletRequest req,QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req,qp,true,true);
		String ORDER_NO=qp.getString("ORDER_NO","");
		String START_TIME=qp.getString("START_TIME","");
		String END_TIME=qp.getString("END_TIME","");
		int OFFLINE_TYPE_ID=(int)qp.getInt("OFFLINE_TYPE_ID", 999);
		String pageParam = qp.getString("PAGE","");
		int PAGE = 0;
		if(!pageParam.equals("")){
			PAGE=(int) qp.getInt("PAGE", 0);
		}
		String countParam = qp.getString("COUNT", "");
		int COUNT = 0;
		if(!countParam.equals("")){
			COUNT=(int) qp.getInt("COUNT", 20);
		}else {
			COUNT = 20;
		}
		return GlobalLogics.getSysSold().getTmallOrderPageList(ctx, ORDER_NO, START_TIME, END_TIME, OFFLINE_TYPE_ID,PAGE,COUNT);
	}
	//财务导出天猫数据
	@WebMethod("sold/excel_finance_tmall_order")
	public Record excel_finance_tmall_order(HttpServletRequest req,QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req,qp,true,true);
		String ORDER_NO=qp.getString("ORDER_NO","");
		String START_TIME=qp.getString("START_TIME","");
		String END_TIME=qp.getString("END_TIME","");
		int OFFLINE_TYPE_ID=(int)qp.getInt("OFFLINE_TYPE_ID", 999);
		return GlobalLogics.getSysSold().exportFinanceTmallOrder(ctx, ORDER_NO, START_TIME, END_TIME, OFFLINE_TYPE_ID);	
	}
	//财务查看微信充值列表
	@WebMethod("sold/data_get_finance_wxAmount_list")
	public Record data_get_finance_wxAmount_list(HttpServletRequest req,QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req,qp,true,true);
		String START_TIME=qp.getString("START_TIME","");
		String END_TIME=qp.getString("END_TIME","");
		return GlobalLogics.getSysSold().getWxDeposit(START_TIME, END_TIME);	
	}
	
	//财务导出微信充值列表	
	@WebMethod("sold/excel_finance_wxAmount_order")
	public String excel_finance_wxAmount_order(HttpServletRequest req,QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req,qp,true,true);
		String START_TIME=qp.getString("START_TIME","");
		String END_TIME=qp.getString("END_TIME","");
		return GlobalLogics.getSysSold().exportFinanceWxAmountOrder(ctx, START_TIME, END_TIME);	
	}
	

	//系统关联查询数据
	@WebMethod("sold/data_get_finance_allOrder_list")
	public Record data_get_finance_allOrder_list(HttpServletRequest req,QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req,qp,true,true);
		String ORDER_NO=qp.getString("ORDER_NO","");
		String START_TIME=qp.getString("START_TIME","");
		String END_TIME=qp.getString("END_TIME","");
		String pageParam = qp.getString("PAGE","");
		int PAGE = 0;
		if(!pageParam.equals("")){
			PAGE=(int) qp.getInt("PAGE", 0);
		}
		String countParam = qp.getString("COUNT", "");
		int COUNT = 0;
		if(!countParam.equals("")){
			COUNT=(int) qp.getInt("COUNT", 20);
		}else {
			COUNT = 20;
		}
		return GlobalLogics.getSysSold().getAllOrderPageList(ctx, ORDER_NO, START_TIME, END_TIME, PAGE, COUNT);
	}
	//系统管理导出所有
	@WebMethod("sold/excel_finance_allOrder_order")
	public Record excel_finance_allOrder_order(HttpServletRequest req,QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req,qp,true,true);
		String ORDER_NO=qp.getString("ORDER_NO","");
		String START_TIME=qp.getString("START_TIME","");
		String END_TIME=qp.getString("END_TIME","");
		return GlobalLogics.getSysSold().exportFinanceAllOrder(ctx, ORDER_NO, START_TIME, END_TIME);	
	}
	
	
	
	@WebMethod("sold/testRecord")
	public RecordSet testRecord(){
		String START_TIME = "2017-09-01";
		String END_TIME = "2017-09-30";
		String CHANNEL_ID = "999";			//销售渠道
		String CHANNEL_ID_LX = "1";			//区域查询方式
		String PROVINCE = "";
		String CITY = "";
		String AREA = "";
		String PRO_TYPES = "";
		RecordSet list = (RecordSet) GlobalLogics.getSysSold()
				.dailyReport(CHANNEL_ID, START_TIME, END_TIME, CHANNEL_ID_LX,PRO_TYPES);
		return list;
	}
	
	@WebMethod("sold/testPackage")
	public Record testPackage(){
		String START_TIME = "2017-10-28";
		String END_TIME = "2017-11-30";
		String CHANNEL_ID = "9";

		Record list = GlobalLogics.getSysSold().testPackage(CHANNEL_ID, START_TIME, END_TIME);

		return list;
	}
	
	
	/**修改订单关联*/
	@WebMethod("sold/orderRePackage")
	public void orderRePackage(HttpServletRequest req,QueryParams qp){
		GlobalLogics.getSysSold().flashSoldData(qp.getString("S"), qp.getString("E"));
	}
	
	
	
	@WebMethod("sold/getCustomerAndOrder")
	public void getCustomerAndOrder(HttpServletRequest req,QueryParams qp){
		GlobalLogics.getSysSold().getCustomerAndOrder();
	
	}
	
	@WebMethod("sold/updateOrderPackageSku")
	public void updateOrderPackageSku(HttpServletRequest req,QueryParams qp){
		GlobalLogics.getSysSold().updateOrderPackageSku();
	}
	
	
	
	@WebMethod("sold/sendDeliverEmail")
	public void sendDeliverEmail(HttpServletRequest req,QueryParams qp){
		TimeUtils timeUtils = new TimeUtils();
		String yesterday = timeUtils.getOtherDaySimple(DateUtils.now().substring(0, 10),-1);
		String three_days_before = timeUtils.getOtherDaySimple(DateUtils.now().substring(0, 10),-4);
		List <String> ls_kw_id = new ArrayList<String>();
		ls_kw_id.add("3040500995282352673");
		ls_kw_id.add("3081977233866209944");
		ls_kw_id.add("3154474960186441723");
		ls_kw_id.add("3095901450406408540");
		
		GlobalLogics.getSysSold().dailyTaskToWriteSoldReport(yesterday);
		GlobalLogics.getSysSold().dailyTaskToWritePickupReport(yesterday);
		GlobalLogics.getSysSold().updateDailyTaskToWritePickReportCount(ls_kw_id,SoldReportUtil.getTotalReportType(),yesterday,yesterday);
		
		GlobalLogics.getSysSold().dailyTaskToWriteSoldReport(three_days_before);
		GlobalLogics.getSysSold().dailyTaskToWritePickupReport(three_days_before);
		GlobalLogics.getSysSold().updateDailyTaskToWritePickReportCount(ls_kw_id,SoldReportUtil.getTotalReportType(),three_days_before,three_days_before);
	}
	
	
	@WebMethod("sold/handleErrorOrder")
	public void handleErrorOrder(HttpServletRequest req,QueryParams qp){
		GlobalLogics.getSysSold().handleErrorOrder();
	}
	
	
	/**实时查询下载*/
	@WebMethod("sold/export_order_data_result")
	public String export_order_data_result(HttpServletRequest req,QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String START_TIME=qp.getString("beginTime","");
		String END_TIME=qp.getString("endTime","");	
		return GlobalLogics.getSysSold().exportFinanceWxAmountOrder(ctx, START_TIME, END_TIME);	
	}
	
	/**微信数据 - 拉取充值数据**/
	@WebMethod("sold/export_wx_deposit_result")
	public String export_wx_deposit_result(HttpServletRequest req,QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String START_TIME=qp.getString("beginTime","");
		String END_TIME=qp.getString("endTime","");	
		return GlobalLogics.getSysSold().exportFinanceWxAmountOrder(ctx, START_TIME, END_TIME);	
	}
	
	/**实时查询分部导出*/
	@WebMethod("sold/exportByPart")
	public String exportByPart(HttpServletRequest req,QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String depType=qp.getString("depType","");
		String flag=qp.getString("flag","");
		String START_TIME=qp.getString("beginTime","");
		String END_TIME=qp.getString("endTime","");	
		return GlobalLogics.getSysSold().exportByPart(ctx, flag, depType, START_TIME, END_TIME);	
	}
	
	@WebMethod("sold/exportCashticketExcel")
	public void exportCashticketExcel(HttpServletRequest req,QueryParams qp) throws IOException {
		GlobalLogics.getSysSold().exportCashticketExcel();
	}
	
	@WebMethod("sold/exportCashticketExcel2017")
	public void exportCashticketExcel2017(HttpServletRequest req,QueryParams qp) throws IOException {
		GlobalLogics.getSysSold().exportCashticketExcel2017();
	}
	
	
	/**实时查询导出**/
	@WebMethod("sold/export_finance_search_result")
	public String export_finance_search_result(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = null;
		String channelId=qp.checkGetString("channelId");
		String orderNo=qp.checkGetString("orderNo");
		String channelOrderNo=qp.checkGetString("channelOrderNo");
		String consigneeName=qp.checkGetString("consigneeName");
		String consigneePhone=qp.checkGetString("consigneePhone");
		String createUser=qp.checkGetString("createUser");
		String orderClass=qp.getString("orderClass");
		String orderStatus=qp.getString("orderStatus");
		
		String dept=qp.getString("dept");
		String buyType=qp.getString("buyType");
		String orderSource=qp.getString("orderSource");
		String pickupS=qp.getString("pickupS");
		String pickupE=qp.getString("pickupE");
		String completeTimeS=qp.getString("completeTimeS");
		String completeTimeE=qp.getString("completeTimeE");
		String createTimeS=qp.getString("createTimeS");
		String createTimeE=qp.getString("createTimeE");
		String deliverId=qp.getString("deliver");
	
		String province=qp.getString("PROVINCE");
		String city=qp.getString("CITY");
		String area=qp.getString("AREA");
		String productIds=qp.getString("productIds","999");
		String proType=qp.getString("proType","999");
		return  GlobalLogics.getSysSold().exportFinanceSearchResult(ctx, channelId, orderNo, channelOrderNo, consigneeName,  consigneePhone, createUser, orderClass, orderStatus,  dept, buyType, orderSource, pickupS, pickupE, completeTimeS, completeTimeE, createTimeS, createTimeE, deliverId, province, city, area, proType, productIds);
	}
	

	/**
	 * 众筹订单退款
	 */
	@WebMethod("sold/doCrowdOrdersRefund")
	public Record doCrowdOrdersRefund(HttpServletRequest req,QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req,qp,true,false);
		return GlobalLogics.getSysSold().doCrowdOrdersRefundList(ctx);	
	}
	
	
	@WebMethod("sold/cwData")
	public void cwData(HttpServletRequest req,QueryParams qp){
		GlobalLogics.getSysSold().buildCwData();
	
	}
	
	@WebMethod("sold/getFxOrderInfo")
	public void getFxOrderInfo(HttpServletRequest req,QueryParams qp){
		GlobalLogics.getSysSold().getFxOrderInfo();
	
	}
	

	@WebMethod("sold/importTmallRefundData")
	public void importTmallRefundData(HttpServletRequest req,QueryParams qp) throws IOException {
		GlobalLogics.getSysSold().deleteTmallRefundData();
		HSSFCell cell;
		DecimalFormat df = new DecimalFormat("0");// 格式化number
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 格式化日期字符串
		DecimalFormat nf = new DecimalFormat("0.00");// 格式化数字
		String fileName = "C:/Users/exampleuser/tmall_refund.xls";
	    File file = new File(fileName);
	    HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(file));
		HSSFSheet sheet = workbook.getSheetAt(0);

		for (int i = sheet.getFirstRowNum(); i < sheet.getPhysicalNumberOfRows(); i++) {
			HSSFRow row = sheet.getRow(i);
			ArrayList<String> colList = new ArrayList<String>();
			// 跳过空行和表头
			if(row == null || i == 0){
				continue;
			}
			// 循环Excel的列
			for (int j = row.getFirstCellNum(); j <= row.getLastCellNum(); j++) {
				cell = row.getCell((int) j);
				if (null != cell&&HSSFCell.CELL_TYPE_BLANK != cell.getCellType()) {

					Object obj = null;
					// 对每个单元格的格式进行判断，分配不同的值类型
					switch (cell.getCellType()) {
					case HSSFCell.CELL_TYPE_BOOLEAN:
						obj = cell.getBooleanCellValue();
						break;
					case HSSFCell.CELL_TYPE_NUMERIC:
						// 对日期格式进行特殊处理
						if ("@".equals(cell.getCellStyle().getDataFormatString())) {
							obj = df.format(cell.getNumericCellValue());
						} else if ("General".equals(cell.getCellStyle().getDataFormatString())) {
							obj = nf.format(cell.getNumericCellValue());
						} else {
							obj = sdf.format(HSSFDateUtil.getJavaDate(cell.getNumericCellValue()));
						}
						break;
					case HSSFCell.CELL_TYPE_STRING:
						obj = cell.getStringCellValue();
						break;
					case HSSFCell.CELL_TYPE_BLANK:
						obj = "";
						break;
					default:
						// 此处默认为String...
						obj = cell.toString();
						break;
					}// end switch
					colList.add(obj.toString());
				} else {
					////判断最后一列是否为空
					if(j != row.getLastCellNum()){
						colList.add("");						
					}
				} // end if
			} // end for j
			//导入一行退款数据
			GlobalLogics.getSysSold().importTmallRefundData(colList, i);		
		}
	}

	@WebMethod("sold/buildTmallData")
	public void buildTmallData(HttpServletRequest req,QueryParams qp){
		String startTime = "2018-05-01 00:00:00";
		String endTime = "2018-05-31 23:59:59";
		GlobalLogics.getSysSold().buildTmallData(startTime, endTime);
	
	}

	@WebMethod("sold/getDepositRecord")
	public void getDepositRecord(){
	   GlobalLogics.getSysSold().getDepositRecord("2018-05-01", "2018-05-31");	
	}
	
	@WebMethod("sold/getActiveOrder")
	public void getActiveOrder(HttpServletRequest req,QueryParams qp){
			String startTime = "2018-05-01 00:00:00";
			String endTime = "2018-05-31 23:59:59";
			GlobalLogics.getSysSold().getActiveOrder(startTime, endTime);
		}

	 
	@WebMethod("sold/wxTradeRecord")
	public void wxTradeRecord(HttpServletRequest req,QueryParams qp){
			String startTime = "2018-05-01 00:00:00";
			String endTime = "2018-05-31 23:59:59";
			GlobalLogics.getSysSold().wxTranstionRecord(startTime, endTime);
			GlobalLogics.getSysSold().wxOrderTranstionRecord(startTime, endTime);
			GlobalLogics.getSysSold().wxRefundExcel(startTime, endTime);
		}
	
	
	@WebMethod("sold/exportExcelExceptTmall")
	public void exportExcelExceptTmall(HttpServletRequest req,QueryParams qp){
		String startTime = "2018-06-01 00:00:00";
		String endTime = "2018-06-30 23:59:59";
		GlobalLogics.getSysSold().buildTobOrder(startTime, endTime);
	}
	
	@WebMethod("sold/buildCwDataOrder")
	public void buildCwDataOrder(HttpServletRequest req,QueryParams qp){
		String startTime = "2018-05-01";
		String endTime = "2018-06-01";
		GlobalLogics.getSysSold().buildCwDataOrder(startTime, endTime,0);
	}
	

	@WebMethod("sold/exportByPartForFinacial")
	public void exportByPartForFinacial(HttpServletRequest req) throws IOException {
		String flag = "2";
		String START_TIME = "2018-05-01 00:00:00";
		String END_TIME ="2018-05-31 23:59:59";
		GlobalLogics.getSysSold().exportMaterialForCw(flag, "0", START_TIME, END_TIME);
		GlobalLogics.getSysSold().exportMaterialForCw(flag, "1", START_TIME, END_TIME);
		GlobalLogics.getSysSold().exportMaterialForCw(flag, "2", START_TIME, END_TIME);
		GlobalLogics.getSysSold().exportMaterialForCw(flag, "3", START_TIME, END_TIME);
		GlobalLogics.getSysSold().exportMaterialForCw(flag, "4", START_TIME, END_TIME);
	}
	
}
