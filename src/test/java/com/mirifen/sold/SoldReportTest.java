/*
 * Tests the report and export endpoints under sold/, which aggregate a day's sales, pickups, stock
 * movements and order searches. seedReportData sets up the base case: product SOLDTPRO1 at 5 on
 * sub-order SOLDTO1a and 7 on the cancelled SOLDTO1b, plus the store warehouse and partner rows
 * the reports read. Several reports read precomputed tables, so each such test calls the matching
 * update_ endpoint before reading. Spreadsheet exports reply with a URL; sheet() opens the file
 * under data/export, turns its first sheet into text rows and deletes it. row() and soldtRows()
 * then find the test's own rows among any others the shared database holds.
 */
package com.mirifen.sold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.AfterClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Reports and exports over a day's orders: daily sales and pickup reports, the JXC report and spreadsheet, the search export. */
public class SoldReportTest extends SoldTestBase {

	/** Product SOLDTPRO1 on sub-order SOLDTO1a (5) and on the cancelled SOLDTO1b (7); the settings the report types read. */
	private static void seedReportData() throws Exception {
		// Group product rows give the report quantities. The 7 on 1b counts nowhere once 1b is set
		// to status 0 below.
		seedOrder();
		sql("replace into t_sys_product(PRO_ID,PRO_NAME,PRO_NAME_SX,PRO_TYPE_ID,SORT) values('SOLDTPRO1','Yogurt A','YA',1,0)");
		sql("insert into t_mall_order_group_product(ORDER_GROUP_ID,ORDER_MAIN_NO,ORDER_NO,PRODUCT_ID,QUANTITY) values('SOLDTG1','SOLDTM1','SOLDTO1a','SOLDTPRO1',5)");
		sql("insert into t_mall_order_group_product(ORDER_GROUP_ID,ORDER_MAIN_NO,ORDER_NO,PRODUCT_ID,QUANTITY) values('SOLDTG2','SOLDTM1','SOLDTO1b','SOLDTPRO1',7)");
		sql("update t_mall_order set STATUS=0 where ORDER_NO='SOLDTO1b'");
		sql("delete from t_offline_order where OFFLINE_ID like 'SOLDT%'");
		// a store warehouse and to-C partners of the online report types, as a working system holds them
		sql("replace into t_sys_kw(KW_ID,KW_NAME,KW_TYPE) values('99010001','SoldTest store','2')");
		sql("replace into t_sys_channe_partner(PARTNER_NUMBER,BRAND_NAME,FRAME,OFFLINE_TYPE_ID,CHANNEL_ID) values('99010011','SoldTest 3rd',2,1,9902)");
		sql("replace into t_sys_channe_partner(PARTNER_NUMBER,BRAND_NAME,FRAME,OFFLINE_TYPE_ID,CHANNEL_ID) values('99010012','SoldTest ch',2,4,9903)");
	}

	/** The row of product SOLDTPRO1. */
	private static JSONObject ya(JSONArray rows) {
		// Returns null when the product has no row, so the caller fails with a
		// NullPointerException rather than a failed assertion.
		for (Object o : rows)
			if ("SOLDTPRO1".equals(((JSONObject) o).getString("PRO_ID")))
				return (JSONObject) o;
		return null;
	}

	/** The cells of the exported file's first sheet as text, row by row; the file is removed. */
	private static List<List<String>> sheet(String url) throws Exception {
		assertTrue(url, url.contains("/exportFileStorage/"));
		// The file name is the text after the last "/", stripped of '"' and '}' in case the reply
		// wraps the URL in JSON.
		File f = new File("data/export/" + url.substring(url.lastIndexOf('/') + 1).replace("\"", "").replace("}", ""));
		List<List<String>> out = new ArrayList<>();
		try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(f))) {
			for (Row r : wb.getSheetAt(0)) {
				List<String> cells = new ArrayList<>();
				// Cells missing inside a row become "", so column indexes stay the same as in the
				// sheet.
				for (int i = 0; i < r.getLastCellNum(); i++)
					cells.add(r.getCell(i) == null ? "" : r.getCell(i).toString());
				out.add(cells);
			}
		} finally {
			// The file is deleted in finally, so it is removed even when reading it fails.
			f.delete();
		}
		return out;
	}

	/**
	 * Returns the first row whose cell at col equals value, or null. The size check skips rows too
	 * short to have that column.
	 */
	private static List<String> row(List<List<String>> sheet, int col, String value) {
		for (List<String> r : sheet)
			if (r.size() > col && r.get(col).equals(value))
				return r;
		return null;
	}

	private static long soldtRows(List<List<String>> sheet) {
		// Column 3 holds the sub-order number. Counting only SOLDTO numbers ignores rows from
		// other orders in the same export.
		return sheet.stream().filter(r -> r.size() > 3 && r.get(3).startsWith("SOLDTO")).count();
	}

	@AfterClass
	public static void removeSettings() throws Exception {
		// Removes the warehouse, partner and offline rows seedReportData and the tests add, so
		// they do not stay behind after this class.
		sql("delete from t_sys_kw where KW_ID='99010001'");
		sql("delete from t_sys_channe_partner where PARTNER_NUMBER in ('99010011','99010012')");
		sql("delete from t_offline_order where OFFLINE_ID like 'SOLDT%'");
	}

	@Test
	public void dailySalesAndPickupReportsCountTheDaysPaidProducts() throws Exception {
		String t = signIn();
		seedReportData();
		get("sold/update_sold_data?ticket=" + t + "&D=2031-03-05");
		JSONArray rows = JSONArray.parseArray(get("sold/data_get_report_daily?ticket=" + t + "&START_TIME=2031-03-05&END_TIME=2031-03-05"));
		JSONObject row = ya(rows);
		// COUNT is 5: the 7 on the cancelled SOLDTO1b is not counted.
		assertEquals(5, row.getIntValue("COUNT"));
		assertEquals("YA", row.getString("PRO_NAME_SX"));
		get("sold/update_pick_data?ticket=" + t + "&S=2031-03-06&E=2031-03-06");
		rows = JSONArray.parseArray(get("sold/data_get_report_th_daily?ticket=" + t + "&START_TIME=2031-03-06&END_TIME=2031-03-06&DC_TYPE=3154474960186441723"));
		assertEquals("2031-03-06", ya(rows).getString("DATE"));
		assertEquals(5, ya(rows).getIntValue("COUNT"));
	}

	@Test
	public void jxcReportAndSpreadsheetShowTheDaysWeChatPickups() throws Exception {
		String t = signIn();
		seedReportData();
		sql("update t_mall_order_main set CHANNEL_ID=14 where ORDER_MAIN_NO='SOLDTM1'");
		String w = get("sold/update_sold_data_count?ticket=" + t + "&S=2031-03-06&E=2031-03-06");
		// With the main order on channel 14, its pickup is counted under CHANNEL_ID 16. The update
		// reply is shown if the sum is wrong.
		assertEquals(w, 5, ((Number) one("select sum(COUNT) from t_mall_order_pickup_detail_count where PICK_DATE='2031-03-06' and PRO_ID='SOLDTPRO1' and CHANNEL_ID=16")).intValue());
		JSONArray order = JSONArray.parseArray(get("sold/data_get_report_order_jxc?ticket=" + t + "&START_TIME=2031-03-06&END_TIME=2031-03-06&DC_TYPE=3154474960186441723"));
		assertTrue(order.toString(), order.toString().contains("\"REPORT_TYPE\":16"));
		String url = get("sold/data_get_report_th_jxc_excel?ticket=" + t + "&START_TIME=2031-03-06&END_TIME=2031-03-06&DC_TYPE=3154474960186441723");
		assertTrue(url, url.contains("/exportFileStorage/jxc_"));
		List<List<String>> sheet = sheet(url);
		// The column is found by the header row: column 5 of the header reads "微信".
		assertEquals("微信", row(sheet, 0, "产品名称").get(5));
		assertEquals("5", row(sheet, 0, "YA").get(5));
		assertEquals("0", row(sheet, 0, "YA").get(6));
		// The total row may include other orders in the same warehouse, so it is only checked to
		// be at least the 5 from this order.
		assertTrue(Integer.parseInt(row(sheet, 0, "汇总").get(5)) >= 5);
	}

	@Test
	public void jxcPutsEachOrderInTheColumnOfItsChannelOrTransferKind() throws Exception {
		String t = signIn();
		seedReportData();
		String kw = "3154474960186441723";
		// Offline orders of type 8 are transfers. OFFLINE_MEMBER_ID is where goods go and KW_ID
		// where they come from.
		String off = "insert into t_offline_order(OFFLINE_ID,ORDER_NO,OFFLINE_TYPE_ID,OFFLINE_MEMBER_ID,PICK_DATE,KW_ID) values(?,?,8,?,'2031-03-06',?)";
		String pro = "insert into t_mall_order_group_product(ORDER_GROUP_ID,ORDER_MAIN_NO,ORDER_NO,PRODUCT_ID,QUANTITY) values(?,'SOLDTM3',?,'SOLDTPRO1',?)";
		sql("update t_mall_order_main set CHANNEL_ID=9902 where ORDER_MAIN_NO='SOLDTM1'");
		sql(off, "SOLDTF3", "SOLDTO3", "99010001", kw); // to a store
		sql(pro, "SOLDTG3", "SOLDTO3", 2);
		sql(off, "SOLDTF4", "SOLDTO4", "3081977233866209944", kw); // to another warehouse
		sql(pro, "SOLDTG4", "SOLDTO4", 4);
		// Here the member is this warehouse and the source is another, so these 6 are counted as
		// coming into this warehouse.
		sql(off, "SOLDTF5", "SOLDTO5", kw, "3040500995282352673"); // from production into this warehouse
		sql(pro, "SOLDTG5", "SOLDTO5", 6);
		get("sold/update_sold_data_count?ticket=" + t + "&S=2031-03-06&E=2031-03-06");
		JSONObject ya = ya(JSONArray.parseArray(get("sold/data_get_report_th_jxc?ticket=" + t + "&START_TIME=2031-03-06&END_TIME=2031-03-06&DC_TYPE=" + kw + "&PRO_TYPES=1")));
		assertEquals(2, ya.getIntValue("MD"));
		assertEquals(4, ya.getIntValue("FCDB"));
		assertEquals(6, ya.getIntValue("SCSL"));
		// SOLDTM1 now uses channel 9902, whose partner row has OFFLINE_TYPE_ID 1. Its 5 go to
		// DSFXS.
		assertEquals("channel 9902, a to-C partner of the third-party type", 5, ya.getIntValue("DSFXS"));
	}

	@Test
	public void jxcOfTheProductionWarehouseOpensWithTheDayBeforesStockAndClosesWithTheLastDays() throws Exception {
		String t = signIn();
		seedReportData();
		String kw = "3040500995282352673";
		// Stock rows of type 50 are the warehouse's daily stock. Types 3 and 41 are movements
		// reported as BF and PDCY.
		sql("delete from t_sys_product_erp where PRO_ID='SOLDTPRO1'");
		String ins = "insert into t_sys_product_erp(DATA_DATE,KW_ID,PRO_ID,TYPE_ID,PRO_COUNT) values(?,?,'SOLDTPRO1',?,?)";
		sql(ins, "2026-01-09", kw, "50", 100);
		sql(ins, "2026-01-10", kw, "50", 90);
		sql(ins, "2026-01-11", kw, "50", 80);
		sql(ins, "2026-01-10", kw, "3", 4);
		sql(ins, "2026-01-11", kw, "41", 2);
		// This type 3 row is dated the day after the range, so it must not reach BF.
		sql(ins, "2026-01-12", kw, "3", 50);
		JSONArray rows = JSONArray.parseArray(get("sold/data_get_report_th_jxc?ticket=" + t + "&START_TIME=2026-01-10&END_TIME=2026-01-11&DC_TYPE=" + kw + "&PRO_TYPES=1"));
		JSONObject ya = ya(rows);
		// QCSL is the type 50 stock of the day before the range (100), and JY the stock of its
		// last day (80). BF (4) and PDCY (2) take only rows inside the range.
		assertEquals(100, ya.getIntValue("QCSL"));
		assertEquals(80, ya.getIntValue("JY"));
		assertEquals(4, ya.getIntValue("BF"));
		assertEquals(2, ya.getIntValue("PDCY"));
	}

	@Test
	public void searchExportListsTheDaysOrdersWithTheirProducts() throws Exception {
		String t = signIn();
		seedReportData();
		sql("replace into t_sys_product(PRO_ID,PRO_NAME,PRO_NAME_SX,PRO_TYPE_ID,SORT) values('SOLDTPRO2','Cup','C',5,0)");
		// A second product of another type (5), so the export shows both products and their
		// separate counts.
		sql("insert into t_mall_order_product(ORDER_PRODUCT_NO,ORDER_MAIN_NO,ORDER_NO,PRODUCT_ID,PRODUCT_NAME,QUANTITY) values('SOLDTP2','SOLDTM1','SOLDTO1a','SOLDTPRO2','Cup',2)");
		sql("update t_mall_order set WAYBILL_NO='SOLDTWB1' where ORDER_NO='SOLDTO1a'");
		// Empty parameters are sent explicitly. DELIVER_ID 9901 and the pickup day select the
		// seeded sub-orders.
		String q = "sold/export_to_search_result?ticket=" + t + "&START_TIME=2031-03-06&START_TIME2=2031-03-06&END_TIME=&END_TIME2=&DELIVER_ID=9901&PROVINCE=&CITY=&AREA=&POSITION=&X1=&X2=";
		List<List<String>> sheet = sheet(get(q));
		assertEquals("the cancelled SOLDTO1b is left out", 1, soldtRows(sheet));
		List<String> a = row(sheet, 3, "SOLDTO1a");
		assertEquals("SOLDTWB1", a.get(1));
		assertEquals("2031-03-06", a.get(11));
		// Column 13 lists each product with its quantity in brackets.
		assertEquals("Yogurt A(5)Cup(2)", a.get(13));
		// Columns 14 to 16 hold the yogurt count, the other count and their total: 5, 2 and 7.
		assertEquals(Arrays.asList("5", "2", "7"), a.subList(14, 17));
		// YOGURT_COUNT filters on the yogurt count, so 7, the total, finds nothing, while 5 finds
		// SOLDTO1a.
		assertTrue(get(q + "&YOGURT_COUNT=7").contains("NO DATA"));
		assertEquals(1, soldtRows(sheet(get(q + "&YOGURT_COUNT=5"))));
	}

	/** The Tmall SKU export lists the orders whose import record (the Tmall products taken in) holds that SKU. */
	@Test
	public void tmallSkuExportListsTheOrdersOfThatSku() throws Exception {
		String t = signIn();
		seedOrder();
		// PRO_DETAIL holds the imported SKUs separated by commas. The record links them to the
		// main order SOLDTM1.
		sql("replace into t_mall_order_import_record(IMPORT_NO,CHANNEL_ID,CHANNEL_ORDER_NO,PRO_DETAIL,ORDER_MAIN_NO,IMP_STATUS) values('SOLDTI1',9901,'CH-SOLDT1','5550001,5550002','SOLDTM1',1)");
		String export = "sold/expert_tmall_sku?ticket=" + t + "&CHANNEL_ID=9901&START_TIME=2031-03-05&END_TIME=2031-03-05&TMALL_SKU=";
		// A SKU in the list returns both sub-orders of the linked main order.
		assertEquals(2, soldtRows(sheet(get(export + "5550002"))));
		// With no match, the reply is the JSON string "NO DATA" and no file is written.
		assertEquals("\"NO DATA\"", get(export + "5559999"));
	}

	/** PSRQ is the delivery day: the monthly orders export and the batch date change take the orders delivered that day, not those picked up. */
	@Test
	public void ordersOfADeliveryDayAreTakenByTheirDeliveryDate() throws Exception {
		String t = signIn();
		seedOrder();
		// BUY_FLAG=1 on the main order is what this export and batch change select on.
		sql("update t_mall_order_main set BUY_FLAG=1 where ORDER_MAIN_NO='SOLDTM1'");
		assertEquals(2, soldtRows(sheet(get("sold/export_muti_order_personal?ticket=" + t + "&PSRQ=2031-03-07"))));
		// no courier serves the orders' area here, so the batch change answers the orders it took as not moved
		String err = json(get("sold/express_update_psrq_batch_0_all?ticket=" + t + "&PSRQ_OLD=2031-03-07&PSRQ=2031-03-10")).getString("ERR");
		// Both sub-orders of the delivery day are named in ERR.
		assertTrue(err, err.contains("SOLDTO1a") && err.contains("SOLDTO1b"));
		// Given the pickup day as PSRQ_OLD, the batch change does not take SOLDTO1a.
		assertTrue(!json(get("sold/express_update_psrq_batch_0_all?ticket=" + t + "&PSRQ_OLD=2031-03-06&PSRQ=2031-03-10")).getString("ERR").contains("SOLDTO1a"));
	}

	/** The pickup day's product report counts the packages of the orders its filters take, not the whole day's. */
	@Test
	public void pickupProductReportCountsThePackagesOfTheFilteredOrders() throws Exception {
		String t = signIn();
		seedReportData();
		// SOLDTO1b gets another deliverer (9902), so the DELIVER_ID 9901 filter leaves only
		// SOLDTO1a and its single package.
		sql("update t_mall_order set STATUS=3, DELIVER_ID='9902' where ORDER_NO='SOLDTO1b'");
		sql("delete from t_mall_order_package where ORDER_NO like 'SOLDT%'");
		sql("insert into t_mall_order_package(PACKAGE_ID,ORDER_MAIN_NO,ORDER_NO,PACKAGE_CODE) values('SOLDTK1','SOLDTM1','SOLDTO1a','SOLDTK1'),('SOLDTK2','SOLDTM1','SOLDTO1b','SOLDTK2')");
		JSONObject ya = ya(JSONArray.parseArray(get("sold/data_get_by_pro_all_package?ticket=" + t + "&THRQ1=2031-03-06&DELIVER_ID=9901")));
		// The package rows are removed before the assertions, so a failing check does not leave
		// them behind.
		sql("delete from t_mall_order_package where ORDER_NO like 'SOLDT%'");
		assertEquals(5, ya.getIntValue("COUNT"));
		assertEquals(1, ya.getIntValue("PACKAGE_COUNT"));
	}
}
