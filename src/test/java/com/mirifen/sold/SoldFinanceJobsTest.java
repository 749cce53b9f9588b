/*
 * Drives the sales finance and import endpoints against seeded orders and checks what they write:
 * counts in JSON, spreadsheet files left in data/export, import records, orders and the refund
 * import table. Rows use SOLDA-prefixed ids, channels 9911 and 9912 and place ids 99110 to 99112.
 * removeSoldARows clears them after the class and at the start of most tests, so those tests seed
 * on an empty slate. Exported files are read back with newestSheet, which deletes each file it
 * reads. Uploaded order sheets are built with orderSheet and row and sent by upload.
 */
package com.mirifen.sold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.AfterClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

/**
 * Finance jobs of the sales part (ids SOLDA...): last month's finance count and spreadsheets, the Tmall refund
 * sheet import, batch order creation from import records and from an uploaded sheet, the cash ticket export of one
 * year, the activity orders of a period.
 */
public class SoldFinanceJobsTest extends SoldTestBase {

	@AfterClass
	public static void removeSoldARows() throws Exception {
		// Child rows of the channels' main orders go first, because their subselect reads
		// t_mall_order_main, which is emptied only on the next line.
		for (String t : new String[] { "t_mall_order", "t_mall_order_product", "t_mall_order_group_product", "t_mall_order_pay" })
			sql("delete from " + t + " where ORDER_MAIN_NO in (select ORDER_MAIN_NO from t_mall_order_main where CHANNEL_ID in (9911,9912))");
		sql("delete from t_mall_order_main where CHANNEL_ID in (9911,9912)");
		sql("delete from t_mall_order_import_record where CHANNEL_ID in (9911,9912)");
		// These statements reach orders through the SOLDA import records' ORDER_MAIN_NO, which is
		// why the records themselves are deleted only after them.
		sql("delete from t_mall_order_main where ORDER_MAIN_NO in (select ORDER_MAIN_NO from t_mall_order_import_record where IMPORT_NO like 'SOLDA%')");
		sql("delete from t_mall_order where ORDER_MAIN_NO in (select ORDER_MAIN_NO from t_mall_order_import_record where IMPORT_NO like 'SOLDA%')");
		sql("delete from t_mall_order_product where ORDER_MAIN_NO in (select ORDER_MAIN_NO from t_mall_order_import_record where IMPORT_NO like 'SOLDA%')");
		sql("delete from t_mall_order_import_record where IMPORT_NO like 'SOLDA%'");
		// Rows seeded straight into the order tables use SOLDA-prefixed main numbers.
		for (String t : new String[] { "t_mall_order_main", "t_mall_order", "t_mall_order_product", "t_mall_order_pay" })
			sql("delete from " + t + " where ORDER_MAIN_NO like 'SOLDA%'");
		sql("delete from t_mall_channel where CHANNEL_ID in (9911,9912)");
		sql("delete from t_sys_product where PRO_ID='SOLDAPRO1'");
		sql("delete from t_mall_cashticket where TICKET_ID in (990101,990102)");
		// The whole refund import table is emptied, not only its SOLDA rows.
		sql("delete from t_sys_tmall_refund_import");
		sql("delete from t_mall_active where ACTIVE_NO='SOLDAACT'");
		// Place rows are removed in the order area, city, province, child before parent.
		sql("delete from t_sys_area where AREA_ID=99112");
		sql("delete from t_sys_city where CITY_ID=99111");
		sql("delete from t_sys_province where PROVINCE_ID=99110");
	}

	/** Main order SOLDAM1 of channel 9911 made last month: SOLDAO1 paid 30 (2 x product), SOLDAO2 free. */
	private static void seedLastMonthOrder() throws Exception {
		removeSoldARows();
		// The 10th of last month at 10:00, found by taking the first day of this month, going back
		// one month and adding nine days. A run late in any month therefore still lands inside the
		// month before.
		String created = LocalDate.now().withDayOfMonth(1).minusMonths(1).plusDays(9) + " 10:00:00";
		sql("replace into t_mall_channel(CHANNEL_ID,CHANNEL_NAME,CHANNEL_CLASS,STATUS) values(9911,'SoldA channel',1,1)");
		sql("insert into t_mall_order_main(ORDER_MAIN_NO,CHANNEL_ID,CUSTOMER_ID,CREATE_TIME,PAY_TIME,STATUS,PAY_AMOUNT) values('SOLDAM1',9911,'SOLDAC1',?,?,3,30)", created, created);
		sql("insert into t_mall_order(ORDER_NO,ORDER_MAIN_NO,STATUS,PAY_AMOUNT,PICKUP_TIME) values('SOLDAO1','SOLDAM1',3,30,?)", created);
		sql("insert into t_mall_order(ORDER_NO,ORDER_MAIN_NO,STATUS,PAY_AMOUNT,PICKUP_TIME) values('SOLDAO2','SOLDAM1',3,0,?)", created);
		// SOLDAO1 holds 2 x 15 = 30, matching its PAY_AMOUNT, and SOLDAO2 below holds one unit at
		// price 0.
		sql("insert into t_mall_order_product(ORDER_PRODUCT_NO,ORDER_MAIN_NO,ORDER_NO,PRODUCT_ID,PRODUCT_NAME,UNIT_PRICE,QUANTITY,TOTAL_PRICE) values('SOLDAP1','SOLDAM1','SOLDAO1','SOLDAPRO1','SoldA Yogurt',15,2,30)");
		sql("insert into t_mall_order_product(ORDER_PRODUCT_NO,ORDER_MAIN_NO,ORDER_NO,PRODUCT_ID,PRODUCT_NAME,UNIT_PRICE,QUANTITY,TOTAL_PRICE) values('SOLDAP2','SOLDAM1','SOLDAO2','SOLDAPRO1','SoldA Yogurt',0,1,0)");
	}

	/** The first-sheet cells, row by row, of the newest export file named prefix_&lt;time&gt;...; the file is removed. */
	private static List<List<String>> newestSheet(String prefix) throws Exception {
		File newest = null;
		// The folder is relative to the working directory. listFiles gives null when it is
		// missing, and that is treated as having no files.
		File[] files = new File("data/export").listFiles();
		// prefix is used as a regular expression and must be followed by _ and a digit, so a
		// prefix does not match a file whose name only begins with it, such as cw_data_x…. The >=
		// test lets a later-listed file with the same time win.
		for (File f : files == null ? new File[0] : files)
			if (f.getName().matches(prefix + "_\\d.*\\.xls") && (newest == null || f.lastModified() >= newest.lastModified()))
				newest = f;
		assertNotNull("no export " + prefix, newest);
		List<List<String>> out = new ArrayList<>();
		try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(newest))) {
			for (Row r : wb.getSheetAt(0)) {
				List<String> cells = new ArrayList<>();
				// getLastCellNum is one past the last cell index and -1 on an empty row, so an
				// empty row gives an empty list. Absent cells become empty text.
				for (int i = 0; i < r.getLastCellNum(); i++)
					cells.add(r.getCell(i) == null ? "" : r.getCell(i).toString());
				out.add(cells);
			}
		} finally {
			// Deleting the file that was read keeps the next call, in this run or a later one,
			// from finding it as the newest.
			newest.delete();
		}
		return out;
	}

	private static boolean hasCell(List<List<String>> sheet, String value) {
		// True when any row holds a cell exactly equal to value.
		return sheet.stream().anyMatch(r -> r.contains(value));
	}

	/** Last month's count per channel, and the finance spreadsheets: all product lines, and only the free (unpaid) ones. */
	@Test
	public void lastMonthFinanceCountAndSheets() throws Exception {
		seedLastMonthOrder();
		// cwOrderCount covers every channel of last month, so the entry of 9911 is picked out,
		// with the last match winning.
		JSONObject count = json(get("sold/cwOrderCount"));
		JSONObject ch = null;
		for (Object o : count.getJSONArray("DATAS"))
			if (((JSONObject) o).getIntValue("CHANNEL_ID") == 9911)
				ch = (JSONObject) o;
		assertNotNull(count.toString(), ch);
		// One main order, its two orders, and 30 + 0 paid.
		assertEquals(1, ch.getIntValue("MAIN_COUNT"));
		assertEquals(2, ch.getIntValue("ORDER_COUNT"));
		assertEquals(30.0, ch.getDoubleValue("PAY_AMOUNT"), 0.001);

		get("sold/cwData");
		// The cw_data sheet from the call above holds both order lines.
		List<List<String>> all = newestSheet("cw_data");
		assertTrue(hasCell(all, "SOLDAO1") && hasCell(all, "SOLDAO2"));
		get("sold/cwFreeData");
		// The free sheet holds only the line paid 0.
		List<List<String>> free = newestSheet("cw_free_data");
		assertTrue(hasCell(free, "SOLDAO2"));
		assertFalse(hasCell(free, "SOLDAO1"));
	}

	/** The Tmall refund sheet (read from the caller's fixed path) replaces the rows of the previous import. */
	@Test
	public void tmallRefundSheetReplacesPreviousImport() throws Exception {
		// A row from a former import that the new import must drop.
		sql("replace into t_sys_tmall_refund_import(ROW_NO,CELLS) values(99,'stale')");
		// The endpoint reads this fixed path, so the test writes its sheet there and creates the
		// folders first.
		File f = new File("C:/Users/exampleuser/tmall_refund.xls");
		f.getParentFile().mkdirs();
		try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(f)) {
			org.apache.poi.hssf.usermodel.HSSFSheet sh = wb.createSheet("s");
			// A head row, then two data rows. The third column gets the text amount in the head
			// row and 12.5 x i below it, which gives 12.5 and 25.0.
			String[][] rows = { { "refund no", "order no" }, { "SOLDAR1", "SOLDAT1" }, { "SOLDAR2", "SOLDAT2" } };
			for (int i = 0; i < rows.length; i++) {
				HSSFRow r = sh.createRow(i);
				r.createCell(0).setCellValue(rows[i][0]);
				r.createCell(1).setCellValue(rows[i][1]);
				if (i == 0)
					r.createCell(2).setCellValue("amount");
				else
					r.createCell(2).setCellValue(12.5 * i);
			}
			wb.write(out);
		}
		try {
			get("sold/importTmallRefundData");
		} finally {
			// Walks from the file up through its parents. File.delete removes only empty folders,
			// so any folder that holds other files stays.
			for (File d = f; d != null; d = d.getParentFile())
				d.delete(); // the file and the folders made for it
		}
		// Two rows remain: the stale row 99 and the head row are both gone.
		assertEquals(2L, ((Number) one("select count(*) from t_sys_tmall_refund_import")).longValue());
		// Cells are joined by tabs in column order, with the number written to two decimals, so
		// 12.5 becomes 12.50.
		assertEquals("SOLDAR1\tSOLDAT1\t12.50", one("select CELLS from t_sys_tmall_refund_import where ROW_NO=1"));
		assertEquals("SOLDAR2\tSOLDAT2\t25.00", one("select CELLS from t_sys_tmall_refund_import where ROW_NO=2"));
	}

	/** Batch import: a record whose products are known becomes an order; one with an unknown product keeps its error and stays open. */
	@Test
	public void importRecordsBecomeOrders() throws Exception {
		// Channel and product rows the import looks up; PRO_NAME matches the name used in
		// PRO_DETAIL.
		removeSoldARows();
		String ticket = signIn();
		sql("replace into t_mall_channel(CHANNEL_ID,CHANNEL_NAME,CHANNEL_CLASS,STATUS) values(9911,'SoldA channel',1,1)");
		sql("replace into t_sys_product(PRO_ID,PRO_NAME,PRO_NAME_SX,PRO_TYPE_ID,SORT) values('SOLDAPRO1','SoldA Yogurt','SAY',1,0)");
		// Placeholders: import no, channel order no, PRO_DETAIL as name(count), and PRICE. Every
		// record starts open, with IMP_STATUS 0.
		String cols = "insert into t_mall_order_import_record(IMPORT_NO,CHANNEL_ID,CHANNEL_ORDER_NO,CONSIGNEE_NAME,CONSIGNEE_PHONE,CONSIGNEE_ADDR,CONSIGNEE_PROVINCENAME,"
				+ "CONSIGNEE_CITYNAME,CONSIGNEE_AREANAME,DELIVER_DATE,YZ_STATUS,IMP_STATUS,CREATE_TIME,SPEC,PRO_DETAIL,ERR_STR,PRICE) values(?,9911,?,'Li Si','13999119911','Road 1','P','C','A','2031-04-01 00:00:00',0,0,'2031-03-30 10:00:00',1,?,'',?)";
		sql(cols, "SOLDAI1", "SOLDA-CH1", "SoldA Yogurt(2)", "20");
		sql(cols, "SOLDAI2", "SOLDA-CH2", "No Such Product(1)", "9");
		// The record numbers are passed comma-separated, and the body is trimmed before it is
		// compared with true.
		assertEquals("true", get("sold/order_import_all?ticket=" + ticket + "&IMPORT_NOS=SOLDAI1,SOLDAI2").trim());

		// IMP_STATUS becomes 1 and ORDER_MAIN_NO points at the new main order.
		assertEquals(1, ((Number) one("select IMP_STATUS from t_mall_order_import_record where IMPORT_NO='SOLDAI1'")).intValue());
		String mainNo = (String) one("select ORDER_MAIN_NO from t_mall_order_import_record where IMPORT_NO='SOLDAI1'");
		assertEquals(9911, ((Number) one("select CHANNEL_ID from t_mall_order_main where ORDER_MAIN_NO=?", mainNo)).intValue());
		assertEquals("SOLDA-CH1", one("select CHANNEL_ORDER_NO from t_mall_order_main where ORDER_MAIN_NO=?", mainNo));
		// The main order is paid the record's PRICE of 20, and SoldA Yogurt(2) gives a quantity of
		// 2.
		assertEquals(20.0, ((Number) one("select PAY_AMOUNT from t_mall_order_main where ORDER_MAIN_NO=?", mainNo)).doubleValue(), 0.001);
		assertEquals(2, ((Number) one("select sum(QUANTITY) from t_mall_order_product where ORDER_MAIN_NO=? and PRODUCT_ID='SOLDAPRO1'", mainNo)).intValue());

		// The record with an unknown product stays at 0, and its ERR_STR names the product.
		assertEquals(0, ((Number) one("select IMP_STATUS from t_mall_order_import_record where IMPORT_NO='SOLDAI2'")).intValue());
		assertTrue(((String) one("select ERR_STR from t_mall_order_import_record where IMPORT_NO='SOLDAI2'")).contains("No Such Product"));
	}

	/** The 2017 cash ticket export holds only tickets made in 2017, with the order that used the ticket. */
	@Test
	public void cashTicketExportOfOneYear() throws Exception {
		removeSoldARows();
		// Ticket 990101 is made in the exported year and used by main order SOLDAM9 below. Ticket
		// 990102 is made in the following year.
		sql("insert into t_mall_cashticket(TICKET_ID,TICKET_NO,TICKET_NAME,TICKET_AMOUNT,STATUS,CREATE_TIME) values(990101,'SOLDAT2017','SoldA ticket',5,2,'2017-05-01 10:00:00')");
		sql("insert into t_mall_cashticket(TICKET_ID,TICKET_NO,TICKET_NAME,TICKET_AMOUNT,STATUS,CREATE_TIME) values(990102,'SOLDAT2018','SoldA ticket',5,1,'2018-01-02 10:00:00')");
		sql("insert into t_mall_order_pay(PAY_ID,ORDER_MAIN_NO,PAYTYPE_ID,CASHTICKET_ID,CASHTICKET_NO,PAYAMOUNT,ISSUCCESS) values('SOLDAPAY1','SOLDAM9',3,990101,'SOLDAT2017',5,1)");
		get("sold/exportCashticketExcel2017");
		List<List<String>> sheet = newestSheet("cashticket_2017");
		List<String> row = sheet.stream().filter(r -> r.contains("SOLDAT2017")).findFirst().orElse(null);
		assertNotNull(row);
		// The last cell of the ticket's row is the main order that used it.
		assertEquals("SOLDAM9", row.get(row.size() - 1));
		assertFalse(hasCell(sheet, "SOLDAT2018"));
	}

	/** An order sheet of the upload (sold/data_excel_insert_new): a head row, then one row per order (18 columns). */
	private static byte[] orderSheet(String[]... rows) throws Exception {
		// jxl writes to a file, so the sheet goes through a temp file that is deleted once its
		// bytes are read.
		File f = File.createTempFile("soldA", ".xls");
		try {
			jxl.write.WritableWorkbook wb = jxl.Workbook.createWorkbook(f);
			jxl.write.WritableSheet sh = wb.createSheet("orders", 0);
			// A head row of 18 labelled cells. Data rows start at row 1, filled column by column
			// as given, so a row shorter than 18 leaves its tail empty.
			for (int c = 0; c < 18; c++)
				sh.addCell(new jxl.write.Label(c, 0, "col" + c));
			for (int r = 0; r < rows.length; r++)
				for (int c = 0; c < rows[r].length; c++)
					sh.addCell(new jxl.write.Label(c, r + 1, rows[r][c]));
			// The workbook is written and then closed before the bytes are read, so the file is
			// complete.
			wb.write();
			wb.close();
			return Files.readAllBytes(f.toPath());
		} finally {
			f.delete();
		}
	}

	private static String upload(String path, byte[] file) throws Exception {
		// The boundary text must not occur inside the file bytes.
		String b = "soldAboundary";
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		try (OutputStream out = c.getOutputStream()) {
			// One part, field Filedata, file name orders.xls, with CRLF line ends as multipart
			// requires.
			out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"orders.xls\"\r\n"
					+ "Content-Type: application/vnd.ms-excel\r\n\r\n").getBytes("UTF-8"));
			out.write(file);
			out.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		}
		// Only the normal stream is read, so a reply of 400 or above ends in an IOException.
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** An uploaded sheet of two priced orders, then made into orders: each is paid its price and keeps the sale type and department of the upload. */
	@Test
	public void uploadedOrdersArePaidTheirPricesAndKeepSaleTypeAndDepartment() throws Exception {
		removeSoldARows();
		String ticket = signIn();
		sql("replace into t_mall_channel(CHANNEL_ID,CHANNEL_NAME,CHANNEL_CLASS,STATUS) values(9911,'SoldA channel',1,1)");
		sql("replace into t_sys_product(PRO_ID,PRO_NAME,PRO_NAME_SX,PRO_TYPE_ID,SORT) values('SOLDAPRO1','SoldA Yogurt','SAY',1,0)");
		sql("replace into t_sys_province(PROVINCE_ID,PROVINCE_NAME) values(99110,'SoldAProv')");
		sql("replace into t_sys_city(CITY_ID,CITY_NAME,PROVINCE_ID) values(99111,'SoldACity',99110)");
		sql("replace into t_sys_area(AREA_ID,AREA_NAME,CITY_ID) values(99112,'SoldAArea',99111)");
		// Cells 0 to 8 of every row: the seeded province, city and area names, street, consignee,
		// phone, delivery date, the product as name(count), and a 1.
		String[] head = { "SoldAProv", "SoldACity", "SoldAArea", "Road 1", "Li Si", "13999119911", "2031-04-01", "SoldA Yogurt(2)", "1" };
		// Each row adds its channel order number, creation time and price in cells 9 to 11.
		byte[] xls = orderSheet(row(head, "SOLDA-X1", "2031-03-30 10:00:00", "30"), row(head, "SOLDA-X2", "2031-03-30 11:00:00", "16.5"));
		// The query sets TYPE 2, sale type 7, department 5 and channel 9911 for the whole upload.
		upload("sold/data_excel_insert_new?TYPE=2&SOLD_TYPE_ID=7&SOLD_DEPT_ID=5&CHANNEL_ID=9911&ticket=" + ticket, xls);
		// group_concat gives the comma-separated record numbers that order_import_all takes.
		Object nos = one("select group_concat(IMPORT_NO) from t_mall_order_import_record where CHANNEL_ID=9911");
		assertEquals("true", get("sold/order_import_all?ticket=" + ticket + "&IMPORT_NOS=" + nos).trim());

		String[][] expected = { { "SOLDA-X1", "30" }, { "SOLDA-X2", "16.5" } };
		for (String[] e : expected) {
			// %s is filled with the column to read, and the channel order number picks the main
			// order.
			String m = "select %s from t_mall_order_main where CHANNEL_ID=9911 and CHANNEL_ORDER_NO='" + e[0] + "'";
			// Each main order is paid the price of its row, 30 and 16.5, with the channel order
			// number as the failure message.
			assertEquals(e[0], Double.parseDouble(e[1]), ((Number) one(String.format(m, "PAY_AMOUNT"))).doubleValue(), 0.001);
			assertEquals(7, ((Number) one(String.format(m, "SOLD_TYPE_ID"))).intValue());
			assertEquals(5, ((Number) one(String.format(m, "SOLD_DEPT_ID"))).intValue());
		}
	}

	/** The import history lists the records with a memo (HAS_MEMO=1) or without (0), and only the store's self-pickup orders with ZT=1. */
	@Test
	public void importHistoryIsFilteredByMemoAndStorePickup() throws Exception {
		removeSoldARows();
		String ticket = signIn();
		String ins = "insert into t_mall_order_import_record(IMPORT_NO,CHANNEL_ID,CHANNEL_ORDER_NO,CREATE_TIME,YZ_STATUS,IMP_STATUS,REMARK) values(?,9911,?,'2031-03-30 10:00:00',0,0,?)";
		// REMARK holds JSON. Only SOLDAH1 has a non-empty remark, so HAS_MEMO=1 must select it
		// alone.
		sql(ins, "SOLDAH1", "SOLDA-H1", "{\"sku_detail\":\"\",\"remark\":\"ring twice\"}");
		sql(ins, "SOLDAH2", "SOLDA-H2", "{\"sku_detail\":\"\",\"remark\":\"\"}");
		// SOLDAH3's channel order number starts with ZT_ORDER, which makes it the only record ZT=1
		// must list.
		sql(ins, "SOLDAH3", "ZT_ORDER-2031-03-30-7", "{\"sku_detail\":\"\",\"remark\":\"\"}");
		String list = "sold/order_import_history_page_list?ticket=" + ticket + "&CHANNEL_ID=9911";
		// Without filters, all three records of the channel count.
		assertEquals(3, json(get(list)).getIntValue("ROWS_COUNT"));
		JSONObject memo = json(get(list + "&HAS_MEMO=1"));
		assertEquals(1, memo.getIntValue("ROWS_COUNT"));
		assertEquals("SOLDA-H1", memo.getJSONArray("DATAS").getJSONObject(0).getString("CHANNEL_ORDER_NO"));
		assertEquals(2, json(get(list + "&HAS_MEMO=0")).getIntValue("ROWS_COUNT"));
		JSONObject zt = json(get(list + "&ZT=1"));
		assertEquals(1, zt.getIntValue("ROWS_COUNT"));
		assertEquals("ZT_ORDER-2031-03-30-7", zt.getJSONArray("DATAS").getJSONObject(0).getString("CHANNEL_ORDER_NO"));
	}

	/**
	 * A Yanxuan sheet (channel named 严选) of two orders, made into orders that a courier then takes: the Yanxuan list of their pickup
	 * day and its export show each order's SKU, count, package code, courier and waybill.
	 */
	@Test
	public void yanxuanUploadIsExportedWithItsSkusCourierAndWaybill() throws Exception {
		removeSoldARows();
		String ticket = signIn();
		sql("replace into t_mall_channel(CHANNEL_ID,CHANNEL_NAME,CHANNEL_CLASS,STATUS) values(9912,'SoldA 严选',1,1)");
		sql("replace into t_sys_product(PRO_ID,PRO_NAME,PRO_NAME_SX,PRO_TYPE_ID,SORT) values('SOLDAPRO1','SoldA Yogurt','SAY',1,0)");
		sql("replace into t_sys_province(PROVINCE_ID,PROVINCE_NAME) values(99110,'SoldAProv')");
		sql("replace into t_sys_city(CITY_ID,CITY_NAME,PROVINCE_ID) values(99111,'SoldACity',99110)");
		sql("replace into t_sys_area(AREA_ID,AREA_NAME,CITY_ID) values(99112,'SoldAArea',99111)");
		String[] head = { "SoldAProv", "SoldACity", "SoldAArea", "Road 1", "Li Si", "13999119911", "2031-04-01", "SoldA Yogurt(2)", "1" };
		// Rows are widened to 18 cells; copyOf pads cells 12 to 17 with null before arraycopy
		// fills them.
		String[] r1 = java.util.Arrays.copyOf(row(head, "SOLDA-Y1", "2031-03-30 10:00:00", "30"), 18);
		String[] r2 = java.util.Arrays.copyOf(row(head, "SOLDA-Y2", "2031-03-30 11:00:00", "16.5"), 18);
		// Cells 12 to 17 hold two empty cells, then a code, a count, the SKU and the package code
		// that the export must show.
		System.arraycopy(new String[] { "", "", "YXC1", "2", "SKU-Y1", "PKG-Y1" }, 0, r1, 12, 6);
		System.arraycopy(new String[] { "", "", "YXC2", "1", "SKU-Y2", "PKG-Y2" }, 0, r2, 12, 6);
		upload("sold/data_excel_insert_new?TYPE=2&SOLD_TYPE_ID=7&SOLD_DEPT_ID=5&CHANNEL_ID=9912&ticket=" + ticket, orderSheet(r1, r2));
		Object nos = one("select group_concat(IMPORT_NO) from t_mall_order_import_record where CHANNEL_ID=9912");
		assertEquals("true", get("sold/order_import_all?ticket=" + ticket + "&IMPORT_NOS=" + nos).trim());
		// Sets a courier name and a waybill of WB- plus the channel order number on every order
		// made from channel 9912's records, so the export has both to show.
		sql("update t_mall_order o join t_mall_order_import_record r on r.ORDER_MAIN_NO=o.ORDER_MAIN_NO set o.DELIVER_NAME='SoldA express',"
				+ " o.WAYBILL_NO=concat('WB-',r.CHANNEL_ORDER_NO) where r.CHANNEL_ID=9912");
		// The pickup date of SOLDA-Y1's order, used as the pickup_time filter for both the list
		// and the export.
		Object day = one("select date(o.PICKUP_TIME) from t_mall_order o join t_mall_order_import_record r on r.ORDER_MAIN_NO=o.ORDER_MAIN_NO where r.CHANNEL_ORDER_NO='SOLDA-Y1'");

		// The first listed entry is expected to be SOLDA-Y1, whose waybill WB-SOLDA-Y1 is checked.
		JSONObject listed = json(get("sold/query_import_order?ticket=" + ticket + "&pickup_time=" + day)).getJSONArray("data").getJSONObject(0);
		assertEquals("WB-SOLDA-Y1", listed.getString("WAYBILL_NO"));
		// The export answers with a url, whose file download fetches.
		String url = json(get("sold/export_channel_order_to_excel?ticket=" + ticket + "&pickup_time=" + day)).getString("url");
		try (HSSFWorkbook wb = new HSSFWorkbook(new java.io.ByteArrayInputStream(download(url)))) {
			// Row 0 is the head row, so row 2 is the second order, SOLDA-Y2.
			HSSFRow y2 = wb.getSheetAt(0).getRow(2);
			String[] cells = new String[17];
			for (int i = 0; i < 17; i++)
				cells[i] = y2.getCell(i) == null ? "" : y2.getCell(i).toString();
			// The expected cells combine upload cells, the courier and waybill set above, and an
			// empty 12th cell. The sixth cell reads 1.0 because a numeric cell's toString keeps
			// the decimal.
			assertEquals("[YXC2, SOLDA-Y2, Li Si, 13999119911, Road 1, 1.0, SoldA Yogurt(2), 1, SKU-Y2, SoldA express, WB-SOLDA-Y2, , 2031-03-30 11:00:00, SoldAProv, SoldACity, SoldAArea, PKG-Y2]",
					java.util.Arrays.toString(cells));
		}
	}

	private static String[] row(String[] head, String channelOrderNo, String created, String price) {
		// copyOf keeps head cells 0 to 8 and pads cells 9 to 11 with null, which are then set.
		String[] r = java.util.Arrays.copyOf(head, 12);
		r[9] = channelOrderNo;
		r[10] = created;
		r[11] = price;
		return r;
	}

	/** The activity orders of the period the job names (May 2018): the paid ones with an activity number, with the activity's name. */
	@Test
	public void activityOrdersOfThePeriodAreWritten() throws Exception {
		removeSoldARows();
		sql("replace into t_mall_active(ACTIVE_NO,ACTIVE_NAME) values('SOLDAACT','SoldA spring')");
		// Placeholders: main number, creation time, status and ACTIVE_NO. All four orders pay 40.
		String m = "insert into t_mall_order_main(ORDER_MAIN_NO,CHANNEL_ID,CUSTOMER_ID,CREATE_TIME,STATUS,PAY_AMOUNT,ACTIVE_NO) values(?,9911,'SOLDAC1',?,?,40,?)";
		// Only SOLDAMA1 falls inside the period with status 3 and an activity. SOLDAMA2 has status
		// 0, SOLDAMA3 has no activity, and SOLDAMA4 has a time after the period.
		sql(m, "SOLDAMA1", "2018-05-10 10:00:00", 3, "SOLDAACT");
		sql(m, "SOLDAMA2", "2018-05-11 10:00:00", 0, "SOLDAACT");
		sql(m, "SOLDAMA3", "2018-05-12 10:00:00", 3, "");
		sql(m, "SOLDAMA4", "2018-06-01 10:00:00", 3, "SOLDAACT");
		get("sold/getActiveOrder");
		List<List<String>> sheet = newestSheet("active_order");
		List<String> row = sheet.stream().filter(r -> r.contains("SOLDAMA1")).findFirst().orElse(null);
		assertNotNull(row);
		// The row carries the activity's name from t_mall_active.
		assertTrue(row.contains("SoldA spring"));
		assertFalse(hasCell(sheet, "SOLDAMA2") || hasCell(sheet, "SOLDAMA3") || hasCell(sheet, "SOLDAMA4"));
	}
}
