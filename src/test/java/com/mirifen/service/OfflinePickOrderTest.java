/*
 * Exercises the offline pick-order and offline-order endpoints over HTTP. The tests create, find,
 * read and remove a pick order, update an order's box count and remark, build the day report and
 * create a dispatch order. Each test seeds rows with direct SQL under fixed ids, names and 2031
 * dates, and checks results in the JSON answers or by reading the tables back. Pick-order and
 * dispatch-order creation send JSON bodies through postJson, and the rest use GET query strings.
 */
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
		// Earlier pick orders of warehouse 91705 are marked with a DELETE_TIME rather than
		// removed. The first query's count of 1 and the final empty result show that marked orders
		// are not listed.
		sql("update t_offline_pick_order set DELETE_TIME=now() where KW_ID='91705'");
		// the blank row is dropped; the row fields sent on the main level are not stored there
		String made = postJson("offline_pickOrder/create_pick_order?ticket=" + ticket, "{\"KW_ID\":\"91705\",\"PICK_DATE\":\"2031-05-06\","
				+ "\"PICK_TO\":\"SvcStore\",\"TYPE_ID\":\"91706\",\"ORDER_NO\":\"x\",\"REMARK\":\"y\","
				+ "\"info_ref\":[{\"ORDER_NO\":\"SVC-PO1\",\"CODE\":\"C1\",\"BOX_AMOUNT\":2,\"BOX_UNIT\":\"box\"},{\"ORDER_NO\":\"\"}]}");
		assertTrue(made, json(made).getBooleanValue("success"));

		// PICK_TO=Store matches the stored SvcStore, so the name filter matches part of a name.
		JSONArray found = json(get("offline_pickOrder/query_pick_order?ticket=" + ticket
				+ "&pick_beginDate=2031-05-01&pick_endDate=2031-05-31&KW_ID=91705&PICK_TO=Store")).getJSONArray("data");
		assertEquals(1, found.size());
		// The server-made order number, read from the list, is the key for the later calls.
		String no = found.getJSONObject(0).getString("PICK_ORDER_NO");
		assertEquals("900001", found.getJSONObject(0).getString("CREATE_USER_ID"));

		// an order number finds the order whatever dates are asked
		assertEquals(1, json(get("offline_pickOrder/query_pick_order?ticket=" + ticket
				+ "&pick_beginDate=2001-01-01&pick_endDate=2001-01-02&KW_ID=91705&PICK_ORDER_NO=" + no)).getJSONArray("data").size());

		// The detail's pickOrderRef holds only the one non-blank row, with ORDER_NO and BOX_AMOUNT
		// as sent.
		JSONObject detail = json(get("offline_pickOrder/query_pick_order_by_id?ticket=" + ticket + "&PICK_ORDER_NO=" + no)).getJSONObject("data");
		JSONArray refs = detail.getJSONArray("pickOrderRef");
		assertEquals(1, refs.size());
		assertEquals("SVC-PO1", refs.getJSONObject(0).getString("ORDER_NO"));
		assertEquals(2, refs.getJSONObject(0).getIntValue("BOX_AMOUNT"));

		assertTrue(json(get("offline_pickOrder/remove_pick_order?ticket=" + ticket + "&PICK_ORDER_NO=" + no)).getBooleanValue("success"));
		// After removal, the same date and warehouse query finds nothing.
		assertEquals(0, json(get("offline_pickOrder/query_pick_order?ticket=" + ticket
				+ "&pick_beginDate=2031-05-01&pick_endDate=2031-05-31&KW_ID=91705")).getJSONArray("data").size());
	}

	@Test
	public void offlineOrderTakesItsBoxCountAndTheDayReportAnswers() throws Exception {
		String ticket = signInWithChannelRows();
		sql("delete from t_offline_order where ORDER_NO='SVC-OO1'");
		// Order SVC-OO1 of type 1 has PICK_DATE 2031-06-01, and its box count is not set by the
		// insert.
		sql("insert into t_offline_order(OFFLINE_ID,ORDER_NO,ORDER_MAIN_NO,OFFLINE_TYPE_ID,OFFLINE_TYPE_NAME,CITY,PICK_DATE,CREATE_TIME,TOTAL_AMOUNT,TRUE_TOTAL_AMOUNT,KW_ID)"
				+ " values('91708','SVC-OO1','SVC-OO1',1,'TOB','SvcCity','2031-06-01',now(),24,24,'91705')");
		assertTrue(json(get("offline_order/update_order_boxAmount?ticket=" + ticket + "&ORDER_NO=SVC-OO1&BOX_AMOUNT=3")).getBooleanValue("success"));
		// The box count is read back as a Number because its Java type depends on the column.
		assertEquals(3, ((Number) one("select BOX_AMOUNT from t_offline_order where ORDER_NO='SVC-OO1'")).intValue());
		JSONArray day = json(get("offline_order/report_offline?ticket=" + ticket + "&pick_beginDate=2031-06-01&pick_endDate=2031-06-01&OFFLINE_TYPE_ID=1")).getJSONArray("data");
		assertTrue(day.toString(), day.toString().contains("SVC-OO1"));
	}

	/** The day report without an order type lists the day's orders, with the PM taken out during that day. */
	@Test
	public void dayReportOfAllTypesCountsTheDaysPm() throws Exception {
		String ticket = signInWithChannelRows();
		sql("delete from t_offline_order where ORDER_NO='SVC-OO2'");
		sql("insert into t_offline_order(OFFLINE_ID,ORDER_NO,ORDER_MAIN_NO,OFFLINE_TYPE_ID,OFFLINE_TYPE_NAME,CITY,PICK_DATE,CREATE_TIME,TOTAL_AMOUNT,TRUE_TOTAL_AMOUNT,KW_ID)"
				+ " values('91709','SVC-OO2','SVC-OO2',1,'TOB','SvcCity','2031-06-02',now(),24,24,'91705')");
		sql("delete from t_sys_outbound where OUTBOUND_ID='SVC-OB1'");
		sql("delete from t_sys_outbound_product where OUTBOUND_ID='SVC-OB1'");
		// An outbound of 7 units at 10:00 on 2031-06-02, the order's pick date, is the PM the
		// report must count.
		sql("insert into t_sys_outbound(OUTBOUND_ID,OUTBOUND_TIME) values('SVC-OB1','2031-06-02 10:00:00')");
		sql("insert into t_sys_outbound_product(OUTBOUND_ID,WL_ID,CITY_ID,OUTBOUND_COUNT) values('SVC-OB1','3060442682451218817','91702',7)");
		JSONArray day = json(get("offline_order/report_offline?ticket=" + ticket + "&pick_beginDate=2031-06-02&pick_endDate=2031-06-02")).getJSONArray("data");
		// The loop checks PM_TOTAL only on the SVC-OO2 row. The check after the loop makes sure
		// that row is present, because an absent row would skip the loop's assertion.
		for (int i = 0; i < day.size(); i++)
			if ("SVC-OO2".equals(day.getJSONObject(i).getString("ORDER_NO")))
				assertEquals(7, day.getJSONObject(i).getIntValue("PM_TOTAL"));
		assertTrue(day.toString(), day.toString().contains("SVC-OO2"));
	}

	/** A dispatch order to a warehouse whose province and city have the same name keeps all four address parts. */
	@Test
	public void dispatchOrderKeepsAProvinceNamedAsItsCity() throws Exception {
		String ticket = signInWithChannelRows();
		// Province 91721 and city 91722 are both named SvcSame, and area 91723 lies in that city.
		sql("replace into t_sys_province(PROVINCE_ID,PROVINCE_NAME) values(91721,'SvcSame')");
		sql("replace into t_sys_city(CITY_ID,CITY_NAME,PROVINCE_ID) values(91722,'SvcSame',91721)");
		sql("replace into t_sys_area(AREA_ID,AREA_NAME,CITY_ID) values(91723,'SvcSameArea',91722)");
		sql("delete from t_sys_kw_dispatch where KW_ID='91724'");
		// The dispatch row for warehouse 91724, supplied from 91705, holds the address the order
		// must copy.
		sql("insert into t_sys_kw_dispatch(ID,KW_ID,OUT_KW_ID,STATUS,MEMBER_NAME,CONSIGNEE_NAME,TEL,PROVINCE,CITY,AREA,ADDRESS)"
				+ " values('91725','91724','91705',1,'SvcIn','Ann','123','SvcSame','SvcSame','SvcSameArea','Dock 5')");
		sql("delete from t_offline_order where OFFLINE_MEMBER_NAME='SvcIn'");
		// Factory warehouse 91726 exists only during the create call, and the finally block
		// removes it even if the call throws.
		sql("replace into t_sys_kw(KW_ID,KW_NAME,KF_FLAG,LEVEL,KW_TYPE,AREA_ID,CREATE_TIME) values('91726','SvcFactory',1,1,'0','91703',now())");
		String r;
		try {
			// The dates come from day(2), day(1) and day(0). count, free, price and pro_id are
			// parallel arrays for one product.
			r = postJson("offline_order/create_dispatcher_order?ticket=" + ticket, "{\"IN_KW_ID\":\"91724\",\"OUT_KW_ID\":\"91705\",\"send_time\":\"" + day(2)
					+ "\",\"PICK_DATE\":\"" + day(1) + "\",\"CREATE_DATE\":\"" + day(0) + "\",\"package_size\":1,\"PACKAGE_TYPE_ID\":\"1\",\"count\":[3],\"free\":[0],"
					+ "\"price\":[10],\"pro_id\":[\"91704\"],\"DELIVER_TIME\":[9,18],\"mustGenTicket\":\"all\",\"mustOrderTicket\":\"all\"}");
		} finally {
			sql("delete from t_sys_kw where KW_ID='91726'");
		}
		assertTrue(r, json(r).getBooleanValue("success"));
		// concat_ws joins the four parts with '|' and skips NULLs, so a missing province would
		// show as SvcSame|SvcSameArea|Dock 5.
		assertEquals("SvcSame|SvcSame|SvcSameArea|Dock 5", one("select concat_ws('|',PROVINCE,CITY,AREA,ADDRESS) from t_offline_order where OFFLINE_MEMBER_NAME='SvcIn'"));
	}

	/** offline_order/update_order_remark saves the remark of an order whose number holds a quote, and of no other. */
	@Test
	public void remarkOfAnOrderNumberWithAQuoteIsSaved() throws Exception {
		String ticket = signInWithChannelRows();
		// '' in the SQL text is one quote, so these rows are SVC-OO3 and SVC'OO3 in both tables.
		sql("delete from t_mall_order where ORDER_NO in ('SVC-OO3','SVC''OO3')");
		sql("delete from t_offline_order where ORDER_NO in ('SVC-OO3','SVC''OO3')");
		sql("insert into t_mall_order(ORDER_NO,REMARK) values('SVC-OO3','old'),('SVC''OO3','old')");
		sql("insert into t_offline_order(OFFLINE_ID,ORDER_NO,REMARK) values('91710','SVC-OO3','old'),('91711','SVC''OO3','old')");
		// %27 sends the quote, and the update must reach the quoted order in both t_mall_order and
		// t_offline_order.
		assertTrue(json(get("offline_order/update_order_remark?ticket=" + ticket + "&ORDER_NO=SVC%27OO3&REMARK=new")).getBooleanValue("success"));
		assertEquals("new", one("select REMARK from t_mall_order where ORDER_NO='SVC''OO3'"));
		assertEquals("new", one("select REMARK from t_offline_order where ORDER_NO='SVC''OO3'"));
		// The unquoted order keeps "old", so the update matches the number exactly.
		assertEquals("old", one("select REMARK from t_mall_order where ORDER_NO='SVC-OO3'"));
	}
}
