/*
 * Checks that a user's dashboard gains an unsent-orders section only once the user holds a module,
 * and that this section lists today's order in status 3 but not the one in status 10.
 */
package com.mirifen.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.mirifen.ServerTestBase;

/** The dashboard shows the sections the user's modules open, over today's orders. */
public class DashboardTest extends ServerTestBase {

	@Test
	public void soldViewModuleShowsTodaysUnsentOrders() throws Exception {
		String t = signIn();
		sql("delete from t_mall_order where ORDER_NO in ('SVCDB1','SVCDB2')");
		sql("insert into t_mall_order(ORDER_NO,ORDER_MAIN_NO,STATUS,PICKUP_TIME,DELIVER_NAME) values"
				+ "('SVCDB1','SVCDBM1',3,concat(curdate(),' 08:00:00'),'SvcDeliver'),('SVCDB2','SVCDBM2',10,concat(curdate(),' 08:00:00'),'SvcDeliver')");
		// Drops any link left by a failed earlier run, so the first check sees the user without
		// the module.
		sql("delete from t_sys_user_mod where USER_ID='900001' and MOD_ID='91740'");
		assertFalse(json(get("dashboard/get_mine?ticket=" + t)).containsKey("NOT_SEND"));

		sql("replace into t_sys_mod(MOD_ID,MOD_NAME,MOD_LEVEL,MOD_URL) values('91740','SvcSoldView',2,'Admin_Sys_Sold_View_List.html')");
		sql("replace into t_sys_user_mod(USER_ID,MOD_ID,MOD_LEVEL) values('900001','91740',2)");
		// The finally block removes the link again whether the asserts pass or not, so later tests
		// see the user without the module.
		try {
			JSONObject mine = json(get("dashboard/get_mine?ticket=" + t));
			String notSent = mine.getJSONArray("NOT_SEND").toString();
			assertTrue(notSent.contains("SVCDB1"));
			assertFalse(notSent.contains("SVCDB2")); // already sent (status 10)
			assertFalse(mine.containsKey("TK_ORDER"));
			assertTrue(get("dashboard/sold_wfh?ticket=" + t).contains("SVCDB1"));
		} finally {
			sql("delete from t_sys_user_mod where USER_ID='900001' and MOD_ID='91740'");
		}
	}
}
