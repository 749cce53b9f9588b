/*
 * Exposes channel-management lookups as web methods: most handlers read JSON parameters, delegate
 * to the channel manager or product service obtained from GlobalLogics, and wrap the resulting
 * record set in a Record for the response. The two paged handlers turn a 1-based page number into
 * a row offset and pair the page of rows with a total from a count query that takes the same
 * filters. Two helper methods build spreadsheets: one writes a sheet from a map of totals to a
 * fixed path, the other renders order rows into a buffer and copies it into a file storage named
 * by configuration.
 */
package com.mirifen.repertory.channel.servlet;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.excel.InnovExcel;
import com.mirifen.basedevss.base.excel.JExcelUtils;
import com.mirifen.basedevss.base.sfs.StaticFileStorage;
import com.mirifen.basedevss.base.util.ClassUtils2;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.ChannelManage;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jxl.CellType;
import jxl.format.Colour;
import jxl.write.WritableSheet;

import org.apache.commons.io.IOUtils;

public class ChannelServlet extends PreparedFilterServlet {

	/**
	 * 根据品牌和归属人查询
	 */
	@WebMethod("channel/get_partner_of_name")
	public Record get_partner_of_name(JsonParams qp) {
		// The caller's own person record decides below whether the client-supplied channel
		// responsible-person filter is kept.
		Record person = GlobalLogics.getChannelManage().getResponsiblePerson().query_person_by_userId(Current.getUser().getUserId());
		Long begin = qp.getLong("begin", 1L);
		Long size = qp.getLong("size", 20L);
		String offlineTypeId = qp.getString("OFFLINE_TYPE_ID");
		String RESPONSIBLE_PERSON = qp.getString("RESPONSIBLE_PERSON", "");
		String BRAND_NAME = qp.getString("BRAND_NAME", "");
		String PARTNER_ID = qp.getString("PARTNER_ID", "");
		String TRADE = qp.getString("TRADE", "");
		String TYPE = qp.getString("TYPE", "");
		String CHANNEL_RESPONSIBLE_PERSON = qp.getString("CHANNEL_RESPONSIBLE_PERSON", "");
		String PROVINCE = qp.getString("PROVINCE", "");//省份
		// Converts the 1-based page number into a row offset, e.g. begin=3 and size=20 give offset
		// 40, and begin=1 gives 0.
		begin = (begin - 1) * size;
		// BZDD defaults to 9 and is passed unchanged to both the query and the count.
		int BZDD = qp.getInt("BZDD", 9);
		
		String uType = person.getString("PERSON_TYPE");
		// PERSON_TYPE is converted through Tools.safe with -1 as the fallback; any type outside
		// LOOK_ALL_ROLE has its filter replaced with its own PERSON_ID, so such users only see
		// their own partners whatever the client sent.
		if(!ChannelManage.LOOK_ALL_ROLE.contains(Tools.safe(uType, -1))) {
			CHANNEL_RESPONSIBLE_PERSON = person.getString("PERSON_ID");
		}
		
		RecordSet recs = GlobalLogics.getChannelManage().getPartner()
				.query_partner(begin, size, PROVINCE, CHANNEL_RESPONSIBLE_PERSON,
						TYPE, TRADE, RESPONSIBLE_PERSON, BRAND_NAME,
						PARTNER_ID, offlineTypeId, BZDD);
		
		// The count reuses every filter except paging, so page_count is the total number of
		// matching partners rather than a number of pages.
		long count = GlobalLogics.getChannelManage().getPartner()
				.count_partner(PROVINCE, CHANNEL_RESPONSIBLE_PERSON,TYPE, TRADE,
						RESPONSIBLE_PERSON, BRAND_NAME, PARTNER_ID, offlineTypeId,BZDD);

		// userType is returned so the client can tell which role produced this result.
		return Record.of("data", recs, "page_count", count, "userType", uType);
	}

	@WebMethod("channel/get_responsible_person")
	public Record get_responsible_person(JsonParams qp) {

		long begin = qp.getLong("begin", 1L);
		// The large default page size returns all matches in one page unless the client asks
		// otherwise; e.g. begin=2 and size=10 give offset 10.
		long size = qp.getLong("size", 99999L);
		begin = (begin - 1) * size;
		String personName = qp.getString("person", "");
		// When omitted, the offline type falls back to InventoryConfig.channelId turned into a
		// string.
		String offlineTypeId = qp.getString("offlineTypeId", InventoryConfig.channelId + "");

		RecordSet recs = GlobalLogics.getChannelManage().getResponsiblePerson().query_responsible_person(personName, offlineTypeId, begin, size);

		long count = GlobalLogics.getChannelManage().getResponsiblePerson().count_responsible_person(personName, offlineTypeId);

		return Record.of("data", recs, "page_count", count);
	}

	/**
	 * 获取所有产品线
	 */
	@WebMethod("channel/get_product_line")
	public Record get_product_line() {
		RecordSet data = GlobalLogics.getSysProduct().query_product_line();
		return Record.of("data", data);
	}

	/**
	 * 根据产品线获取产品
	 */
	@WebMethod("channel/get_product_by_id")
	public Record get_product_by_id(JsonParams qp, HttpServletRequest req) {

		// LINE_ID defaults to 1; the remaining arguments are fixed constants for every request.
		RecordSet recs = GlobalLogics.getChannelManage().getResponsiblePerson().query_product(qp.getLong("LINE_ID", 1L), true, 0, 1, 9);

		return Record.of("product", recs);
	}

	/**
	 * 根据产品查询产品线和产品
	 */
	@WebMethod("channel/get_product_by_name")
	public Record get_product_by_name(JsonParams qp, HttpServletRequest req) {

		// PRO_NAME is read with checkGetString, unlike the other handlers, which fall back to
		// defaults.
		RecordSet recs = GlobalLogics.getChannelManage().getResponsiblePerson().query_product_line_and_product(qp.checkGetString("PRO_NAME"));

		return Record.of("data", recs);
	}

	/**
	 * 获取所有品牌
	 */
	@WebMethod("channel/get_brand_name")
	public Record get_brand_name() {

		RecordSet recs = GlobalLogics.getChannelManage().getResponsiblePerson().query_brand_name(true, 0);

		return Record.of("data", recs);
	}

	/**
	 * 获取可用的配送列表
	 */
	@WebMethod("channel/getenabledeliverlist")
	public RecordSet getEnableDeliverList() {
		return GlobalLogics.getChannelManage().getCommon().query_t_mall_deliver();
	}

	/**
	 * 查询某个产品线下所有产品
	 */
	@WebMethod("channel/get_product_line_and_product")
	public Record get_product_line_and_product(JsonParams qp, HttpServletRequest req) {

		String lineName = qp.getString("LINE_NAME", "");

		// An absent LINE_NAME sends an empty string into the same query used by
		// get_product_by_name.
		RecordSet recs = GlobalLogics.getChannelManage().getResponsiblePerson().query_product_line_and_product(lineName);

		return Record.of("data", recs);
	}

	/**
	 * Each value in datas is cast to a Map; its key goes to the title row, while its COUNT and
	 * multiplyNodeResult go to the quantity and amount rows, each of which starts with a label
	 * cell.
	 */
	public void createExcel(Record datas) {
		List<List> list = new ArrayList<List>();
		List body1 = new ArrayList();
		body1.add("金额");
		List body2 = new ArrayList();
		body2.add("数量");
		List title = new ArrayList();
		for (Map.Entry e1 : datas.entrySet()) {
			Map m1 = (Map) e1.getValue();
			body2.add(m1.get("COUNT"));
			body1.add(m1.get("multiplyNodeResult"));
			title.add(e1.getKey().toString());
		}
		list.add(title);
		list.add(body1);
		list.add(body2);
		JExcelUtils j = new JExcelUtils();
		// The sheet is created at a fixed file path, so every call writes the same file.
		WritableSheet sheet = j.creatSheet("E:\\1.xls", "1");
		j.initialSheetSetting(sheet, 12);
		j.insertRowData(sheet, 0, title, j.getTitleCellFormat());
		// Row 0 is written with the title format; the amount and quantity rows follow as rows 1
		// and 2 in the data format.
		for (int i = 1; i < list.size(); i++) {
			j.insertRowData(sheet, i, list.get(i),
					j.getDataCellFormat(CellType.STRING_FORMULA, 11, Colour.BLACK, false));
		}
		j.writeAndClose();
	}
	
	private void excelTable(RecordSet recs){
		byte[] buff = InnovExcel.getNewInstance().createExcelBuffer("乐纯订单导出",Arrays.asList("类型","单价(元)","数量","订单号","总价"), recs);
		// The storage implementation is instantiated by reflection from the class name held in
		// service.export.excel.fileStorage.
		StaticFileStorage sfs = (StaticFileStorage) ClassUtils2.newInstance(GlobalConfig.get()
				.getString("service.export.excel.fileStorage", ""));
		// A random id in the name keeps one export from overwriting another.
		String file = "export_order" + RandomUtils.generateId() + ".xls";
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(sfs.create(file), 16384);
			IOUtils.copy(new ByteArrayInputStream(buff), out);
			out.flush();
		} catch (Exception e) {
			// A failure while creating or copying ends the method without reporting it; the
			// finally block still runs.
			return;
		} finally {
			// closeQuietly also covers the case where out is still null because sfs.create failed.
			IOUtils.closeQuietly(out);
		}
	}
	
}
