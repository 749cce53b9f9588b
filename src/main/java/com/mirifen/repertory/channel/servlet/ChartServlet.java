/*
 * Serves chart data by reading date and product-line parameters, asking the chart logic from
 * GlobalLogics for a grouped RecordSet and returning it wrapped in a Record. The excel_ endpoints
 * run the same queries, choose column titles and hand rows to excelResult. excelResult builds a
 * spreadsheet buffer, writes it to a configured static file storage under a unique name and
 * returns a download URL. The partner-grouped export also adds responsible person, phone and brand
 * to each row from a partner lookup before writing.
 */
package com.mirifen.repertory.channel.servlet;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.excel.InnovExcel;
import com.mirifen.basedevss.base.sfs.StaticFileStorage;
import com.mirifen.basedevss.base.util.ClassUtils2;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

public class ChartServlet extends PreparedFilterServlet {

	/**
	 * 获取订单表格数据
	 */
	@WebMethod("channe_chart/get_order_group")
	public Record get_order_group(JsonParams qp){
		String beginDay = qp.checkGetString("BEGIN_DAY");
		String endDay = qp.checkGetString("END_DAY");
		// Only the first comma-separated value is used, so "PARTNER_ID,AREA" groups by PARTNER_ID
		// alone.
		String group = qp.checkGetString("GROUP").split(",")[0];
		String proLine = qp.checkGetString("proLine");
		String type = qp.checkGetString("type");
		
		RecordSet recordSet = GlobalLogics.getChannelManage().getChart().query_order_group(beginDay, endDay, group, proLine, type);

		return Record.of("data", recordSet);
	}
	
	
	/**
	 * 查询产品各个数量和金额
	 */
	@WebMethod("channe_chart/get_pro_group")
	public Record get_pro_group(JsonParams qp){
		String day = qp.checkGetString("DAY");
		String proLine = qp.checkGetString("proLine");
		RecordSet result = GlobalLogics.getChannelManage().getChart().query_pro_group(day, proLine);
		return Record.of("data", result);
	}
	
	
	/**
	 * 产品各个数量与价格随时间变化
	 */
	@WebMethod("channe_chart/get_pro_group_beginEnd")
	public Record get_pro_group_beginEnd(JsonParams qp){
		String BEGIN_DAY = qp.checkGetString("BEGIN_DAY");
		String END_DAY = qp.checkGetString("END_DAY");
		String proLine = qp.checkGetString("proLine");
		
		RecordSet result = GlobalLogics.getChannelManage().getChart().query_pro_group_beginEnd(BEGIN_DAY, END_DAY, proLine);
		return Record.of("data", result);
	}
	
	
	@WebMethod("channe_chart/get_day_group_person")
	public Record get_day_group_person(JsonParams qp){
		// DAY falls back to the current date from DateUtils.date() and proLine to the literal
		// "酸奶", so both parameters are optional here, unlike the other query endpoints.
		String day = qp.getString("DAY",DateUtils.date());
		String productLine = qp.getString("proLine","酸奶");
		
		RecordSet result = GlobalLogics.getChannelManage().getChart().query_day_group_person(day, productLine);
		// The rows go under "result", not "data" as in the sibling endpoints.
		return Record.of("result", result);
	}
	
	
	
	@WebMethod("channe_chart/excel_get_order_group")
	public Record excel_get_order_group(JsonParams qp){
		String beginDay = qp.checkGetString("BEGIN_DAY");
		String endDay = qp.checkGetString("END_DAY");
		String group = qp.checkGetString("GROUP").split(",")[0];
		String proLine = qp.checkGetString("proLine");
		String type = qp.checkGetString("type");
		
		RecordSet data = GlobalLogics.getChannelManage().getChart().query_order_group(beginDay, endDay, group, proLine, type);
		// Titles stay null for any GROUP other than the three handled below, and null is passed on
		// to excelResult as is.
		List titles = null;
		
		if("PARTNER_ID".equals(group)) {
			titles = Arrays.asList("数量","金额","区域","BD","负责人","负责人电话","品牌");
			// Looks up all partners of the result rows in one call and keys them by PARTNER_ID for
			// per-row access.
			Map pap = GlobalLogics.getChannelManage().getPartner().query_partner_and_person_by_partnerId(
					data.getStringColumnValues("PARTNER_ID").toArray(new String[data.size()])).toRecordMap("PARTNER_ID");
			for(Record r : data) {
				// If a partner is missing from the map, e is null; PARTNER_ID has already been
				// removed when getString throws, and the empty catch leaves the row without the
				// three extra columns.
				try {
					Record e = (Record) pap.get(r.getString("PARTNER_ID"));
					r.remove("PARTNER_ID");
					r.put("RESPONSIBLE_PERSON", e.getString("RESPONSIBLE_PERSON"));
					r.put("TEL", e.getString("TEL"));
					r.put("BRAND_NAME", e.getString("BRAND_NAME"));
				} catch (Exception e) {}
			}
		} else if("PERSON_ID".equals(group)) {
			titles = Arrays.asList("数量","金额","区域","BD");
		} else if("AREA".equals(group)) {
			titles = Arrays.asList("数量","金额","区域");
			// Area grouping drops the user-name column so only quantity, amount and area remain.
			data.removeColumns("USER_NAME");
		}
		// PARTNER_ID is stripped for every grouping, not just PARTNER_ID, so it never reaches the
		// sheet.
		data.removeColumns("PARTNER_ID");
		// With beginDay B, endDay E, proLine P, type T and group AREA this gives "B至E P T 来自AREA".
		String sheetName = beginDay + "至" + endDay + " " + proLine + " " + type + " 来自" + group;
		
		return excelResult(sheetName, titles, data);
	}
	
	@WebMethod("channe_chart/excel_get_pro_group")
	public Record excel_get_pro_group(JsonParams qp){
		String day = qp.checkGetString("DAY");
		String proLine = qp.checkGetString("proLine");
		RecordSet data = GlobalLogics.getChannelManage().getChart().query_pro_group(day, proLine);
		List titles = Arrays.asList("数量","金额","产品");
		String sheetName = day + " - " + proLine;
		
		return excelResult(sheetName, titles, data);
	}
	
	@WebMethod("channe_chart/excel_get_day_group_person")
	public Record excel_get_day_group_person(JsonParams qp){
		String day = qp.getString("DAY",DateUtils.date());
		String productLine = qp.getString("proLine","酸奶");
		List titles = Arrays.asList("数量","金额","区域","BD");
		RecordSet data = GlobalLogics.getChannelManage().getChart().query_day_group_person(day, productLine);
		String sheetName = day + " - " + productLine;
		
		return excelResult(sheetName, titles, data);
	}
	
	
	@WebMethod("channe_chart/excel_get_pro_group_beginEnd")
	public Record excel_get_pro_group_beginEnd(JsonParams qp){
		String BEGIN_DAY = qp.checkGetString("BEGIN_DAY");
		String END_DAY = qp.checkGetString("END_DAY");
		String proLine = qp.checkGetString("proLine");
		List titles = Arrays.asList("数量","金额","产品");
		String sheetName = BEGIN_DAY + "至" + END_DAY + " - " + proLine;
		
		RecordSet data = GlobalLogics.getChannelManage().getChart().query_pro_group_beginEnd(BEGIN_DAY, END_DAY, proLine);
		return excelResult(sheetName, titles, data);
	}
	
	
	
	/**
	 * Shared by all excel_ endpoints: renders titles and rows to bytes, stores them and returns
	 * only the public URL under "url".
	 */
	private Record excelResult(String sheetName, List titles, List data) {
		byte[] buff = InnovExcel.getNewInstance().createExcelBuffer(sheetName, titles, data);
		Configuration conf = GlobalConfig.get();
		// The storage implementation is named in configuration and instantiated by reflection on
		// every call.
		StaticFileStorage sfs = (StaticFileStorage) ClassUtils2.newInstance(conf.getString("service.export.excel.fileStorage", ""));
		// Strips '-', ' ' and ':' from the current time so the name holds only the remaining
		// characters. The dashless UUID keeps names unique when two exports fall in the same
		// second.
		String file = "channel_" + DateUtils.now().replace("-", "").replace(" ", "").replace(":", "") + "_" + UUID.randomUUID().toString().replace("-", "") + ".xls";
		OutputStream out  = null;
		try {
			out = new BufferedOutputStream(sfs.create(file), 16384);
			IOUtils.copy(new ByteArrayInputStream(buff), out);
			out.flush();
		} catch (IOException e) {
			// Storage write failures surface as ServerException code 9101 with the IOException as
			// cause.
			throw new ServerException(9101, e);
		} finally {
			// Runs even when sfs.create failed and out is still null; closeQuietly accepts that.
			IOUtils.closeQuietly(out);
		}
		String url0 = String.format(conf.getString("service.export.excelPattern", "/exportFileStorage/%s"), file);
		
		return Record.of("url",url0);
	}
}
