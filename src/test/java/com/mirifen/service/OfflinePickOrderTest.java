package com.mirifen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** An offline pick order is made with its order rows, found, read in detail and removed. */
public class OfflinePickOrderTest extends SvcTestBase {

	@Test
	public void pickOrderIsCreatedFoundAndRemoved() throws Exception {
		String ticket = signIn();
		sql("update t_offline_pick_order set DELETE_TIME=now() where KW_ID='91705'");
		// the blank row is dropped; the row fields sent on the main level are not stored there
		String made = postJson("offline_pickOrder/create_pick_order?ticket=" + ticket, "{\"KW_ID\":\"91705\",\"PICK_DATE\":\"2031-05-06\","
				+ "\"PICK_TO\":\"SvcStore\",\"TYPE_ID\":\"91706\",\"ORDER_NO\":\"x\",\"REMARK\":\"y\","
				+ "\"info_ref\":[{\"ORDER_NO\":\"SVC-PO1\",\"CODE\":\"C1\",\"BOX_AMOUNT\":2,\"BOX_UNIT\":\"box\"},{\"ORDER_NO\":\"\"}]}");
		assertTrue(made, json(made).getBooleanValue("success"));

		JSONArray found = json(get("offline_pickOrder/query_pick_order?ticket=" + ticket
				+ "&pick_beginDate=2031-05-01&pick_endDate=2031-05-31&KW_ID=91705&PICK_TO=Store")).getJSONArray("data");
		assertEquals(1, found.size());
		String no = found.getJSONObject(0).getString("PICK_ORDER_NO");
		assertEquals("900001", found.getJSONObject(0).getString("CREATE_USER_ID"));

		// an order number finds the order whatever dates are asked
		assertEquals(1, json(get("offline_pickOrder/query_pick_order?ticket=" + ticket
				+ "&pick_beginDate=2001-01-01&pick_endDate=2001-01-02&KW_ID=91705&PICK_ORDER_NO=" + no)).getJSONArray("data").size());

		JSONObject detail = json(get("offline_pickOrder/query_pick_order_by_id?ticket=" + ticket + "&PICK_ORDER_NO=" + no)).getJSONObject("data");
		JSONArray refs = detail.getJSONArray("pickOrderRef");
		assertEquals(1, refs.size());
		assertEquals("SVC-PO1", refs.getJSONObject(0).getString("ORDER_NO"));
		assertEquals(2, refs.getJSONObject(0).getIntValue("BOX_AMOUNT"));

		assertTrue(json(get("offline_pickOrder/remove_pick_order?ticket=" + ticket + "&PICK_ORDER_NO=" + no)).getBooleanValue("success"));
		assertEquals(0, json(get("offline_pickOrder/query_pick_order?ticket=" + ticket
				+ "&pick_beginDate=2031-05-01&pick_endDate=2031-05-31&KW_ID=91705")).getJSONArray("data").size());
	}

	@Test
	public void offlineOrderTakesItsBoxCountAndTheDayReportAnswers() throws Exception {
		String ticket = signInWithChannelRows();
		sql("delete from t_offline_order where ORDER_NO='SVC-OO1'");
		sql("insert into t_offline_order(OFFLINE_ID,ORDER_NO,ORDER_MAIN_NO,OFFLINE_TYPE_ID,OFFLINE_TYPE_NAME,CITY,PICK_DATE,CREATE_TIME,TOTAL_AMOUNT,TRUE_TOTAL_AMOUNT,KW_ID)"
				+ " values('91708','SVC-OO1','SVC-OO1',1,'TOB','SvcCity','2031-06-01',now(),24,24,'91705')");
		assertTrue(json(get("offline_order/update_order_boxAmount?ticket=" + ticket + "&ORDER_NO=SVC-OO1&BOX_AMOUNT=3")).getBooleanValue("success"));
		assertEquals(3, ((Number) one("select BOX_AMOUNT from t_offline_order where ORDER_NO='SVC-OO1'")).intValue());
		JSONArray day = json(get("offline_order/report_offline?ticket=" + ticket + "&pick_beginDate=2031-06-01&pick_endDate=2031-06-01&OFFLINE_TYPE_ID=1")).getJSONArray("data");
		assertTrue(day.toString(), day.toString().contains("SVC-OO1"));
	}
}
