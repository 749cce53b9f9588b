/*
 * Drives the JD-flagged courier flows over HTTP after signIn. Each test first calls the OAuth
 * callback with a code so a token is stored, then receives an order, refreshes the token, pushes a
 * warehouse order, or stocks in goods. A received order must take a waybill from
 * t_sys_jd_waybill_no, mark it USED=1 and reach status 6. Traces set on the stub at port 18105 are
 * pulled in by query_express_route. Rows for the test's keys are deleted first so reruns start
 * empty.
 */
package com.mirifen.couriers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** JD logistics (flag JD): token by JD's OAuth callback and refreshed, waybill from JD's pool, JD traces stored. */
public class JingDongTest extends CourierTestBase {

	@Test
	public void orderGetsPooledWaybillAndTraces() throws Exception {
		String t = signIn();
		assertFalse(get("jd/refresh_token_back_code?code=ct-code").trim().isEmpty());
		seedOrder("CTJD1", 9816, "JD");
		// With this courier's waybill rows cleared, the USED=1 row found later can only come from
		// this receipt.
		sql("delete from t_sys_jd_waybill_no where DELIVER_ID='9816'");
		JSONObject r = json(get("sold/receiveorder?orderno=CTJD1&ticket=" + t));
		assertEquals(r.toString(), 0, r.getIntValue("status"));
		String wb = (String) waybill("CTJD1");
		// The receipt's answer and the order row must carry the same waybill.
		assertEquals(r.getString("WAYBILL_NO"), wb);
		assertEquals(6, ((Number) status("CTJD1")).intValue());
		assertEquals("CTJD1", one("select ORDER_NO from t_sys_jd_waybill_no where WAYBILL_NO=? and USED=1", wb));

		// The stub gets a trace for this waybill with the title that the ACTION check below looks
		// for; the route query must then store it as a record row.
		stub(18105, "/stub/trace?waybill=" + wb + "&title=妥投", null);
		get("sold/query_express_route?ORDER_NO=CTJD1");
		assertNotNull(one("select REMARK from t_mall_orderdeliver_record where ORDER_NO='CTJD1' and ACTION='妥投'"));
	}

	@Test
	public void tokenIsRefreshedWithItsRefreshToken() throws Exception {
		String t = signIn();
		get("jd/refresh_token_back_code?code=ct-code");
		assertEquals("true", get("jd/refresh_token?ticket=" + t).trim());
	}

	@Test
	public void warehouseOrderIsPushedToJdWarehouse() throws Exception {
		String t = signIn();
		get("jd/refresh_token_back_code?code=ct-code");
		// Courier 9823 carries the warehouse flag JDCC instead of JD.
		seedOrder("CTJD2", 9823, "JDCC");
		sql("delete from t_sys_jd_out_order where ORDER_NO='CTJD2'");
		JSONObject r = json(get("sold/receiveorder?orderno=CTJD2&ticket=" + t));
		assertEquals(r.toString(), 0, r.getIntValue("status"));
		assertEquals(r.getString("ECLPSO_NO"), one("select ECLPSO_NO from t_sys_jd_out_order where ORDER_NO='CTJD2'"));
		assertFalse(json(get("jd/query_out_order?ECLPSO_NO=" + r.getString("ECLPSO_NO") + "&ticket=" + t)).isEmpty());
	}

	@Test
	public void jdStockIsWhatWasStockedIn() throws Exception {
		String t = signIn();
		get("jd/refresh_token_back_code?code=ct-code");
		// A new JD warehouse id on every run keeps stock from earlier runs out of the total.
		String wh = "CTWH" + System.currentTimeMillis();
		sql("delete from t_sys_jd_kw where KW_ID='CTJDKW'");
		sql("insert into t_sys_jd_kw(ID,KW_ID,JD_KW_ID) values(98231,'CTJDKW',?)", wh);
		sql("replace into t_sys_jd_goods(ID,PRO_ID,JD_PRO_ID) values(98231,'CTJDP1','CTEMG1')");
		// Quotes are stripped before the emptiness check, so a bare quoted empty answer fails.
		assertFalse(get("jd/rep_in_manual?PRO_VALUES=CTJDP1@30&KW_ID=CTJDKW&IN_DATE=2031-03-10&ticket=" + t).replace("\"", "").isEmpty());
		assertFalse(get("jd/rep_in_manual?PRO_VALUES=CTJDP1@5&KW_ID=CTJDKW&IN_DATE=2031-03-11&ticket=" + t).replace("\"", "").isEmpty());
		JSONObject s = JSON.parseArray(get("jd/get_all_kw_pros?KW_ID=CTJDKW&ticket=" + t)).getJSONObject(0);
		assertEquals("CTEMG1", s.getString("goodsNo"));
		// The two stock-ins give 30 + 5 = 35 usable, reported under the JD goods number CTEMG1
		// that CTJDP1 maps to.
		assertEquals(35, s.getIntValue("usableNum"));
	}
}
