/*
 * Exercises the sysproduct endpoints over HTTP: reading a product, saving estimates per warehouse,
 * the estimate report, search by another name, and a change of product code. Assertions mostly
 * read the tables through one, so they check what each endpoint stored and not only what it
 * answered.
 */
package com.mirifen.erp;

import static org.junit.Assert.assertEquals;

import java.net.URLEncoder;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Products: a product is read; estimates per warehouse add up to the product's estimate. */
public class ProductTest extends ErpSeed {

	@Test
	public void productIsReadAndEstimatesAddUp() throws Exception {
		String t = signIn();
		seedProductAndWarehouses();
		// Both estimate tables are cleared so that the product's total starts from nothing. Saving
		// 30 for 78201 and 12 for 78202 on the same day must then give 42 on the product's row.
		sql("delete from t_sys_product_estimate where PRO_ID='78301'");
		sql("delete from t_sys_product_estimate_detail where PRO_ID='78301'");
		assertEquals("ET Yogurt", json(get("sysproduct/product_get_single?ticket=" + t + "&PRO_ID=78301")).getString("PRO_NAME"));
		String esti = "sysproduct/pro_update_esti?ticket=" + t + "&ESM_DATE=2026-12-20&PRO_ID=78301";
		assertEquals("true", get(esti + "&PRO_COUNT=30&KW_ID=78201"));
		assertEquals("true", get(esti + "&PRO_COUNT=12&KW_ID=78202"));
		assertEquals("42", String.valueOf(one("select PRO_COUNT from t_sys_product_estimate where PRO_ID='78301' and ESM_DATE='2026-12-20'")));
	}

	@Test
	public void estimateReportForOnePastDayShowsThatDay() throws Exception {
		String t = signIn();
		seedProductAndWarehouses();
		// A range that starts and ends on 2024-01-05 yields exactly one entry, so both ends of the
		// range count as included.
		JSONArray days = JSONArray.parseArray(get("sysproduct/pro_all_esti?ticket=" + t + "&PRO_ID=78301&START_TIME=2024-01-05&END_TIME=2024-01-05"))
				.getJSONObject(0).getJSONArray("K_ALL_COUNT");
		assertEquals(1, days.size());
		assertEquals("2024-01-05", days.getJSONObject(0).getString("DATE"));
	}

	@Test
	public void searchByNameWithApostropheFindsProduct() throws Exception {
		String t = signIn();
		seedProductAndWarehouses();
		// The name is stored with one apostrophe. The search term is URL-encoded so that its
		// apostrophe reaches the server intact, and it must match a part of PRO_OTHER_NAME even
		// though the parameter is called PRO_NAME.
		sql("update t_sys_product set PRO_OTHER_NAME='ET Farmer''s Yogurt' where PRO_ID='78301'");
		JSONObject page = json(get("sysproduct/product_get_page_list?ticket=" + t + "&PRO_NAME=" + URLEncoder.encode("Farmer's", "UTF-8")));
		assertEquals("78301", page.getJSONArray("DATAS").getJSONObject(0).getString("PRO_ID"));
	}

	@Test
	public void productCodeIsChangedOnlyBySignedInUser() throws Exception {
		String t = signIn();
		seedProductAndWarehouses();
		// A wrong ticket is answered with error_code 20107, and PRO_CODE stays ETY, as the next
		// line reads back. Only the signed-in call then changes it to ETX.
		assertEquals(20107, json(get("sysproduct/update_productCode?ticket=wrong&PRO_ID=78301&PRO_CODE=ETX")).getIntValue("error_code"));
		assertEquals("ETY", one("select PRO_CODE from t_sys_product where PRO_ID='78301'"));
		assertEquals(true, json(get("sysproduct/update_productCode?ticket=" + t + "&PRO_ID=78301&PRO_CODE=ETX")).getBooleanValue("success"));
		assertEquals("ETX", one("select PRO_CODE from t_sys_product where PRO_ID='78301'"));
	}
}
