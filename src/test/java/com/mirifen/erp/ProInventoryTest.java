/*
 * Tests the pro_inventory endpoints over HTTP against a live database. Counting hours are saved
 * per warehouse through saveInventoryConfig and read back through getInventoryConfig. Windows
 * built around the current hour then decide whether an edit of a record or of a stock count is
 * allowed. Other tests check the before and after log of a stock edit, the production figures
 * against plan and forecast, and the inclusive range of record dates.
 */
package com.mirifen.erp;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Product inventory: the warehouse's counting hours are saved and read; records may change only outside them, counts only inside. */
public class ProInventoryTest extends ErpSeed {

	/**
	 * Date.getHours is deprecated; it gives the local hour the windows are built from.
	 */
	@SuppressWarnings("deprecation")
	@Test
	public void countingHoursDecideWhatMayChange() throws Exception {
		String t = signIn();
		seedProductAndWarehouses();
		sql("delete from t_sys_product_inventory_edit_time where KW_ID='78201'");
		// A starting row for the warehouse, which the save below replaces.
		sql("insert into t_sys_product_inventory_edit_time(KW_ID,BEGIN_HOUR,END_HOUR,FACTID) values('78201',0,0,'1')");
		int h = new Date().getHours();
		String save = "pro_inventory/saveInventoryConfig?ticket=" + t + "&KW_ID=78201&OFFLINE_CLOSE_ORDER_HOUR=15&ONLINE_CLOSE_ORDER_HOUR=16";

		// The window runs from the current hour to the next, wrapping with % 24; at hour 23 it is
		// 23 to 0.
		assertEquals(true, json(get(save + "&BEGIN_HOUR=" + h + "&END_HOUR=" + (h + 1) % 24)).getBooleanValue("success"));
		JSONArray conf = json(get("pro_inventory/getInventoryConfig?ticket=" + t)).getJSONArray("data");
		JSONObject mine = null;
		for (Object o : conf)
			if ("78201".equals(((JSONObject) o).getString("KW_ID")))
				mine = (JSONObject) o;
		assertEquals(h, mine.getIntValue("BEGIN_HOUR"));
		// Inside the window a record edit is refused with the error the service gives for that
		// case.
		assertEquals("在盘点时间内,不能更改", json(get("pro_inventory/update_proInventoryRecord?ticket=" + t
				+ "&KW_ID=78201&PRO_ID=78301&COPY_DATE=2026-12-12&PRODUCTION_DATE=2026-12-11&OLD_INVENTORY=1&INVENTORY_COUNT=2")).getString("error_msg"));

		get(save + "&BEGIN_HOUR=" + (h + 1) % 24 + "&END_HOUR=" + (h + 2) % 24);
		// Outside the window a stock count edit is refused with its own error.
		assertEquals("已经不能改了,超出更改时间", json(get("pro_inventory/update_proInventory?ticket=" + t
				+ "&KW_ID=78201&INVENTORY_ID=1&INVENTORY_COUNT=3&OCCUPY_BATCH_COUNT=0&OLD_COUNT=2")).getString("error_msg"));
	}

	/** A stock edit is logged with the count it had before and the count it has after. */
	@SuppressWarnings("deprecation")
	@Test
	public void stockEditIsLoggedBeforeAndAfter() throws Exception {
		String t = signIn();
		seedProductAndWarehouses();
		int h = new Date().getHours();
		sql("delete from t_sys_product_inventory_edit_time where KW_ID='PI-KW2'");
		// A window covering the current hour, passed as bound parameters, so the edit below is
		// allowed.
		sql("insert into t_sys_product_inventory_edit_time(KW_ID,BEGIN_HOUR,END_HOUR,FACTID) values('PI-KW2',?,?,'1')", h, (h + 1) % 24);
		sql("delete from t_sys_product_inventory_log where KW_ID='PI-KW2'");
		sql("replace into t_sys_product_inventory(INVENTORY_ID,PRO_ID,KW_ID,PRODUCTION_DATE,INVENTORY) values('PI-INV1','78301','PI-KW2','2001-03-01',10)");
		assertEquals(true, json(get("pro_inventory/update_proInventory?ticket=" + t
				+ "&KW_ID=PI-KW2&INVENTORY_ID=PI-INV1&INVENTORY_COUNT=13&OCCUPY_BATCH_COUNT=0&OLD_COUNT=10")).getBooleanValue("success"));
		// The log keeps 10 before and 13 after; the seeded stock and OLD_COUNT are both 10.
		assertEquals("10", one("select BEFORE_VALUE from t_sys_product_inventory_log where KW_ID='PI-KW2'"));
		assertEquals("13", one("select AFTER_VALUE from t_sys_product_inventory_log where KW_ID='PI-KW2'"));
	}

	/** The day's production of a product is set against its plan and its forecast. */
	@Test
	public void productionIsSetAgainstPlanAndForecast() throws Exception {
		String t = signIn();
		sql("replace into t_sys_plan(PLAN_ID,END_DATE,KW_ID,FACTID) values('PI-PL1','2001-03-01','PI-KW1',1)");
		sql("delete from t_sys_production_product where PRODUCTION_PRO_ID='PI-1'");
		sql("insert into t_sys_production_product(PRODUCTION_PRO_ID,PLAN_ID,PRO_ID,PLAN_COUNT,TRUE_COUNT) values('PI-1','PI-PL1','PI-P1',100,80)");
		sql("delete from t_sys_product_kc_sj where PRO_ID='PI-P1'");
		sql("insert into t_sys_product_kc_sj(PRO_ID,SJ_COUNT,YEAR_MONTH_DAY) values('PI-P1',60,'2001-03-01')");
		JSONObject sku = json(get("pro_inventory/query_production_sku?ticket=" + t + "&KW_ID=PI-KW1&FACTID=1&BEGIN_DATE=2001-03-01&END_DATE=2001-03-01"))
				.getJSONObject("data").getJSONObject("2001-03-01").getJSONArray("sku").getJSONObject(0);
		// Plan 100 over true 80 gives 125, and forecast 60 over the same 80 gives 75; both figures
		// match these percentages.
		assertEquals(125, sku.getDoubleValue("PRODUCTION_ODD"), 0.001);
		assertEquals(75, sku.getDoubleValue("YC_ODD"), 0.001);
	}

	@Test
	public void recordDatesIncludeTheEndDay() throws Exception {
		String t = signIn();
		sql("delete from t_sys_product_inventory_record where KW_ID='78201'");
		sql("insert into t_sys_product_inventory_record(INVENTORY_ID,PRO_ID,KW_ID,COPY_DATE,PRODUCTION_DATE,INVENTORY) values"
				+ "('78501','78301','78201','2026-12-04','2026-11-29',5),('78502','78301','78201','2026-12-05','2026-11-30',7)");
		// The copy dates run over two days, both set as the range bounds.
		JSONObject data = json(get("pro_inventory/query_inventory_record_date?ticket=" + t
				+ "&KW_ID=78201&BEGIN_DATE_COPY=2026-12-04&END_DATE_COPY=2026-12-05")).getJSONObject("data");
		// Each copy date keys its own array, and the end day's record (7) is included.
		assertEquals(5, data.getJSONArray("2026-12-04").getJSONObject(0).getIntValue("INVENTORY"));
		assertEquals(7, data.getJSONArray("2026-12-05").getJSONObject(0).getIntValue("INVENTORY"));
	}
}
