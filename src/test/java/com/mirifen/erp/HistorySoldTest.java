/*
 * Tests the sales-history endpoints. Each test deletes its own SOLD_CODE, then creates a sale
 * through data_create with URL-encoded query parameters. The first test carries the SOLD_ID from
 * its list row through update, the single read and delete. The others check that a sale shows up
 * in the month reports or in the pickup export.
 */
package com.mirifen.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

/** Sales history: a sale is entered once (the same sale again is refused), listed, changed and deleted. */
public class HistorySoldTest extends ErpSeed {

	@Test
	public void saleIsEnteredOnceListedChangedAndDeleted() throws Exception {
		String t = signIn();
		sql("delete from t_sys_sold where SOLD_CODE='ET78501'");
		String sale = "historysold/data_create?ticket=" + t + "&SOLD_CHANNEL=ETCH&SOLD_CODE=ET78501&XDSJ=2026-12-01%2010:00:00&THRQ=2026-12-03"
				+ "&PRO_NAME=ET%20Yogurt&PRO_COUNT=4&PRO_ALL_PRICE=40&SHR=Ann&SHR_PHONE=123&SHR_ADDR=Road&WL_NAME=SF&WL_CODE=SF1";
		// The first create succeeds because the row was deleted above.
		assertEquals("true", get(sale));
		// The identical request a second time answers "false".
		assertEquals("false", get(sale));
		JSONObject row = json(get("historysold/data_get_all_page_list?ticket=" + t + "&SOLD_CODE=ET78501")).getJSONArray("DATAS").getJSONObject(0);
		// The count sits in the nested SOLD_PRODUCTS list, not on the sale row.
		assertEquals(4, row.getJSONArray("SOLD_PRODUCTS").getJSONObject(0).getIntValue("PRO_COUNT"));
		String id = row.getString("SOLD_ID");

		// The update sends count 5 with total 50.
		assertEquals("true", get("historysold/data_update?ticket=" + t + "&SOLD_ID=" + id + "&SOLD_CHANNEL=ETCH&SOLD_CODE=ET78501&PRO_NAME=ET%20Yogurt&PRO_COUNT=5&PRO_ALL_PRICE=50"));
		assertEquals("50", json(get("historysold/data_get_single?ticket=" + t + "&SOLD_ID=" + id)).getString("PRO_ALL_PRICE"));
		assertEquals("true", get("historysold/data_delete?ticket=" + t + "&SOLD_ID=" + id));
		// A row count of 0 shows the delete removed the sale.
		assertEquals(0, json(get("historysold/data_get_all_page_list?ticket=" + t + "&SOLD_CODE=ET78501")).getIntValue("ROWS_COUNT"));
	}

	/** A sale with an order date but no delivery date or shipping time is listed as an error in both month reports. */
	@Test
	public void monthReportsListASaleWithoutDeliveryDate() throws Exception {
		String t = signIn();
		sql("delete from t_sys_sold where SOLD_CODE='ET78502'");
		// No THRQ and no WL parameters are sent, only the order time.
		assertEquals("true", get("historysold/data_create?ticket=" + t + "&SOLD_CHANNEL=ETCH&SOLD_CODE=ET78502&XDSJ=2026-11-05%2010:00:00&PRO_NAME=ET%20Yogurt&PRO_COUNT=2&PRO_ALL_PRICE=20"));
		assertTrue(get("historysold/data_get_report_month_th?ticket=" + t).contains("ET78502"));
		assertTrue(get("historysold/data_get_report_month_xs?ticket=" + t).contains("ET78502"));
	}

	@Test
	public void pickupExportTakesASaleWithoutAddress() throws Exception {
		String t = signIn();
		sql("delete from t_sys_sold where SOLD_CODE='ET78503'");
		assertEquals("true", get("historysold/data_create?ticket=" + t + "&SOLD_CHANNEL=ETCH&SOLD_CODE=ET78503&XDSJ=2026-11-06&THRQ=2026-11-07&PRO_NAME=ET%20Yogurt&PRO_COUNT=1&PRO_ALL_PRICE=10&WL_NAME=ETWL"));
		// The sale has no SHR_ADDR. The export reply carries a file name built from the requested
		// day.
		assertTrue(get("historysold/export_thd_to_excel?ticket=" + t + "&YEAR_MONTH_DAY=2026-11-07&WL_NAME=ETWL").contains("export_express_2026-11-07_"));
	}
}
