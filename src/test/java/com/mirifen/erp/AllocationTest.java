/*
 * Tests the transfer endpoints between ErpSeed's warehouses 78201 and 78202 for product 78301.
 * Transfers out of 78201 are cleared first, so listing by the two warehouses finds just the new
 * one. PRO_VALUES takes product@count. The first test carries the ALLO_CODE found by listing
 * through update, send and the single read. The second sends a transfer with no product count.
 */
package com.mirifen.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;

/** Allocation: a transfer between two warehouses is made, its products changed, listed and sent. */
public class AllocationTest extends ErpSeed {

	@Test
	public void transferIsMadeChangedListedAndSent() throws Exception {
		String t = signIn();
		seedProductAndWarehouses();
		// Product rows go first, because they are found through the transfer rows the next line
		// deletes.
		sql("delete from t_sys_allocation_product where ALLO_CODE in (select ALLO_CODE from t_sys_allocation where FROM_KW_ID='78201')");
		sql("delete from t_sys_allocation where FROM_KW_ID='78201'");
		// Creation returns only "true", so the code is read back from the list.
		assertEquals("true", get("allocation/create_main?ticket=" + t + "&OLD_KW_ID=78201&NEW_KW_ID=78202&END_TIME=2026-12-20&PRO_VALUES=78301@6"));
		JSONArray list = json(get("allocation/get_all_page_list?ticket=" + t + "&FROM_KW_ID=78201&TO_KW_ID=78202")).getJSONArray("DATAS");
		assertEquals(1, list.size());
		String code = list.getJSONObject(0).getString("ALLO_CODE");

		// Updating with 78301@8 replaces the created count of 6.
		assertEquals("true", get("allocation/update_main?ticket=" + t + "&ALLO_CODE=" + code + "&FROM_KW_ID=78201&TO_KW_ID=78202&PRO_VALUES=78301@8"));
		assertEquals("8", String.valueOf(one("select ALLO_PRO_COUNT from t_sys_allocation_product where ALLO_CODE=? and PRO_ID='78301'", code)));
		assertEquals("true", get("allocation/send_main?ticket=" + t + "&ALLO_CODE=" + code));
		// A non-null SEND_TIME shows the send was recorded.
		assertNotNull(json(get("allocation/single_main?ticket=" + t + "&ALLO_CODE=" + code)).getString("SEND_TIME"));
	}

	@Test
	public void failedSendIsNotLeftPendingAcceptance() throws Exception {
		String t = signIn();
		seedProductAndWarehouses();
		sql("delete from t_sys_allocation_product where ALLO_CODE in (select ALLO_CODE from t_sys_allocation where FROM_KW_ID='78201')");
		sql("delete from t_sys_allocation where FROM_KW_ID='78201'");
		// a product without its count is skipped: the transfer has no products, so its ERP order can't be made
		assertEquals("true", get("allocation/create_main?ticket=" + t + "&OLD_KW_ID=78201&NEW_KW_ID=78202&END_TIME=2026-12-20&PRO_VALUES=78301"));
		String list = "allocation/get_all_page_list?ticket=" + t + "&FROM_KW_ID=78201&TO_KW_ID=78202";
		String code = json(get(list)).getJSONArray("DATAS").getJSONObject(0).getString("ALLO_CODE");
		// With no products the send answers "false".
		assertEquals("false", get("allocation/send_main?ticket=" + t + "&ALLO_CODE=" + code));
		// A zero row count under ACCEPT_TASK shows the failed send left nothing awaiting
		// acceptance.
		assertEquals(0, json(get(list + "&USER_TYPE=ACCEPT_TASK")).getIntValue("ROWS_COUNT"));
	}
}
