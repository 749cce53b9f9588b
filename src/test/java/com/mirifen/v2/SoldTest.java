package com.mirifen.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** v2 sold: a sales bill and a bill type, created and read back over HTTP. */
public class SoldTest extends V2TestBase {

	private String ticket;

	@Before
	public void seed() throws Exception {
		ticket = signIn();
		sql("delete from t_sys_bill where bill_name like 'V2 %'");
		sql("delete from t_sys_bill_type where type_code='V2T'");
	}

	@Test
	public void billIsCreatedAndReadBack() throws Exception {
		assertTrue(postJson("v2_bill/createBill", ticket,
				"{\"billName\":\"V2 Bill\",\"billTime\":\"2026-12-01\",\"orderNos\":\"V2O1,V2O2\",\"fullBox\":\"6\"}").getBooleanValue("success"));
		JSONObject page = call("v2_bill/getBillList?billName=V2%20Bill", ticket).getJSONObject("data");
		assertEquals(1, page.getIntValue("ROWS_COUNT"));
		JSONObject row = page.getJSONArray("DATAS").getJSONObject(0);
		assertEquals("12", row.getString("bill_type_id"));
		JSONObject bill = call("v2_bill/getBillById?billId=" + row.getString("bill_id"), ticket).getJSONObject("data");
		assertEquals("V2O1,V2O2", bill.getString("orderNos"));
		assertEquals("6", bill.getString("fullBox"));
		assertEquals("900001", bill.getString("createUser"));
	}

	@Test
	public void billTypeGetsAnIdAndStartsActive() throws Exception {
		assertTrue(postJson("v2_bill/createBillType", ticket, "{\"typeCode\":\"V2T\",\"typeName\":\"V2 Type\"}").getBooleanValue("success"));
		JSONArray all = call("v2_bill/getAllBillType", ticket).getJSONArray("data");
		JSONObject type = null;
		for (Object o : all)
			if ("V2T".equals(((JSONObject) o).getString("typeCode")))
				type = (JSONObject) o;
		assertTrue(type.getString("typeId").endsWith("billType"));
		assertEquals("1", type.getString("typeStatus"));
		assertEquals("单号:V2-none不存在", call("v2_bill/getBillById?billId=V2-none", ticket).getString("error_msg"));
	}
}
