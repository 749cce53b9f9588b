/*
 * Serves a daily report over the web in two forms: one page of rows as a Record, or every matching
 * row as a spreadsheet. Both endpoints read the same three filters, reportType, beginDate and
 * endDate, with defaults 0 and empty string, and pass them unchanged to the report-daily logic.
 * The export builds an ExcelContext in a fixed order: the column titles first, then one new Record
 * per source row, then the sheet name, and finally hands it to Tools.excelResult.
 */
package com.mirifen.dataReport.daily;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.ExcelContext;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

public class ReportDailyServlet extends PreparedFilterServlet {

	@WebMethod("reportDaily/getReportDailyPageList")
	public Record getReportDailyPageList(HttpServletRequest req, JsonParams qp) throws UnsupportedEncodingException {
		// When reportType is missing it defaults to 0, which the export below does not map to any
		// type label.
		int reportType = qp.getInt("reportType", 0);
		String beginDate = qp.getString("beginDate", "");
		String endDate = qp.getString("endDate", "");
		// page defaults to 1 (the first page) and count to 20; both go to the logic layer as given,
		// with no range check here.
		int page = qp.getInt("page", 1);
		int count = qp.getInt("count", 20);
		// The logic's Record is returned as is, so the paging and result shape come entirely from
		// getAllDailyPageList.
		return GlobalLogics.getReportDailyLogic().getAllDailyPageList(reportType, beginDate, endDate, page, count);
	}
	
	/**
	 * 导出Excel 活动日报
	 */
	@WebMethod("reportDaily/expDailyExcel")
	public Object expDailyExcel(
							HttpServletRequest req,
							JsonParams qp) throws IOException {
		int reportType = qp.getInt("reportType", 0);
		String beginDate = qp.getString("beginDate", "");
		String endDate = qp.getString("endDate", "");
		
		// This unpaged variant returns all rows for the filters, so the export's size grows with
		// the date range.
		RecordSet allCac = GlobalLogics.getReportDailyLogic().getAllDailyList(reportType, beginDate, endDate);
		
		ExcelContext ec = new ExcelContext();
		 // There are 29 titles, in the same order as the 29 keys put into each row below; when
		 // adding or removing a column, change both lists together.
		 ec.titles.addAll(Arrays.asList(
				 "日期","类型",
				 "地推活动","微信图文","老用户刺激","微信菜单","HiFive全国","包装杂志",
				 "新关注弹出","乐享活动","红包购买","推送购买","推送-限时特惠","品牌合作",
				 "品牌-限时特惠","福利社-限时特惠","短信购买","新用户清洗","请酸奶",
				 "图文传播拉新","图文传播活动","兑奖","常规购买","总购买","微信商城购买","天猫","总出货盒数","MTD金额(元)","到期提醒购买"
				 ));
		 
		 for (Record e : allCac) {
			 Record record = new Record();
			 // The label comes from the request's reportType, not from the row, so every exported
			 // row gets the same label; any value outside 1 to 4, including the default 0, leaves
			 // it empty.
			 String report_type = "";
			 if (reportType == 1) {
				 report_type = "整体";
			 }else if (reportType == 2) {
				 report_type = "首单";
			 }else if (reportType == 3) {
				 report_type = "新用户";
			 }else if (reportType == 4) {
				 report_type = "老用户";
			 }
			 // Each value is copied as a string under the same column name it has in the source
			 // row.
			 record.put("report_date", e.getString("report_date"));
			 record.put("report_type", report_type);
			 record.put("dt_active_buy", e.getString("dt_active_buy"));
			 record.put("weixin_pic", e.getString("weixin_pic"));
			 record.put("old_user_stimulate", e.getString("old_user_stimulate"));
			 record.put("weixin_menu", e.getString("weixin_menu"));
			 record.put("Hifive_country", e.getString("Hifive_country"));
			 record.put("packaging_magazine", e.getString("packaging_magazine"));
			 record.put("new_subscribe", e.getString("new_subscribe"));
			 record.put("lx_active", e.getString("lx_active"));
			 record.put("red_packet_buy", e.getString("red_packet_buy"));
			 record.put("push_buy", e.getString("push_buy"));
			 record.put("push_limit_buy", e.getString("push_limit_buy"));
			 record.put("kol_buy", e.getString("kol_buy"));
			 record.put("brand_limit_buy", e.getString("brand_limit_buy"));
			 record.put("welfare_limit_buy", e.getString("welfare_limit_buy"));
			 record.put("sms_buy", e.getString("sms_buy"));
			 record.put("time_limit_buy", e.getString("time_limit_buy"));
			 record.put("please_yoghourt", e.getString("please_yoghourt"));
			 record.put("pic_spread", e.getString("pic_spread"));
			 record.put("pic_spread_active", e.getString("pic_spread_active"));
			 record.put("duijiang_buy", e.getString("duijiang_buy"));
			 record.put("normal_buy", e.getString("normal_buy"));
			 record.put("total_buy", e.getString("total_buy"));
			 record.put("mall_buy", e.getString("mall_buy"));
			 record.put("tmall", e.getString("tmall"));
			 record.put("total_quantity", e.getString("total_quantity"));
			 record.put("mtd_money", e.getString("mtd_money"));
			 record.put("remind_buy", e.getString("remind_buy"));
			 ec.data.add(record);
		 }
		 // The sheet name is set last, after all rows are added, and just before the result is
		 // built.
		 ec.sheetName = "活动日报数据统计报表";
		 return Tools.excelResult(ec);
	}	
}
