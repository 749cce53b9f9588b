/*
 * Checks, against a started server and its database, that an ERP ticket from signIn lets
 * gys/create and gys/get_all work. A supplier row written straight into the database must show up
 * over HTTP, and a bad ticket or a bad password must be refused.
 */
package com.mirifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** The started server answers a ticketed ERP method from the database; the ticket check holds. */
public class StartAndSignInTest extends ServerTestBase {

	@Test
	public void supplierPutInTheDatabaseIsListedOverHttp() throws Exception {
		String ticket = signIn();
		// Clears rows left by an earlier run so that the insert of 77001 below cannot clash with
		// an existing id.
		sql("delete from t_sys_gys where GYS_ID in ('77001','77002')");
		sql("insert into t_sys_gys(GYS_ID,GYS_NAME,GYS_TYPE,ADDR,CREATE_TIME) values('77001','Supplier A',1,'Road 1',now())");
		assertEquals("true", get("gys/create?ticket=" + ticket + "&GYS_NAME=Supplier%20B&ADDR=Road%202"));
		JSONArray all = JSONArray.parseArray(get("gys/get_all?ticket=" + ticket));
		// The flags are ORed over every row, because get_all may list other suppliers as well and
		// no row order is assumed.
		boolean seeded = false, created = false;
		for (Object o : all) {
			JSONObject r = (JSONObject) o;
			seeded |= "77001".equals(r.getString("GYS_ID")) && "Road 1".equals(r.getString("ADDR"));
			created |= "Supplier B".equals(r.getString("GYS_NAME"));
		}
		assertTrue(seeded);
		assertTrue(created);
	}

	@Test
	public void wrongTicketAsksToSignInAgain() throws Exception {
		signIn();
		JSONObject err = json(get("gys/get_all?ticket=not-a-ticket"));
		assertEquals("请重新登录ERP", err.getString("error_msg"));
	}

	@Test
	public void wrongPasswordGetsNoTicket() throws Exception {
		signIn();
		JSONObject r = json(get("user/login?USER_NAME=tester&USER_PASSWORD=wrong"));
		assertEquals(0, r.getIntValue("status"));
		assertTrue(r.getString("ticket") == null);
	}
}
