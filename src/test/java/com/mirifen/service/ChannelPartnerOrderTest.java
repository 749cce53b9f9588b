/*
 * Drives the channel partner endpoints over HTTP and checks the rows they leave, from creating a
 * partner through ordering, forecasting and stock pools. Most tests sign in with
 * signInWithChannelRows() and many make a fresh partner with newPartner(), which first deletes the
 * rows a previous run left under the same brand name. Fixture rows use ids in the 917xx and 918xx
 * range and names starting with Svc. Each test deletes those rows before inserting, so reruns see
 * the same data. Order requests come from orderJson(), whose send date decides whether an order is
 * made at once or goes to the wait list.
 */
package com.mirifen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.common.GlobalLogics;

/**
 * A channel partner is created, orders for it (now or onto the wait list), gets a forecast; the
 * channel modules' lists show it.
 */
public class ChannelPartnerOrderTest extends SvcTestBase {

	/**
	 * Builds a create_order request for one product: count 2 at price 10, so the order's product
	 * total is 20. Its address is a single string of province, city, area and street joined by @,
	 * and sendTime is the delivery date that fixes the pick date.
	 */
	private static String orderJson(Object partnerId, String sendTime) {
		return "{\"partner_id\":\"" + partnerId + "\",\"send_time\":\"" + sendTime + "\",\"CREATE_DATE\":\"" + day(0)
				+ "\",\"KW_ID\":\"91705\",\"OFFLINE_TYPE\":1,\"PRODUCT_LINE\":\"1\",\"package_size\":1,\"PACKAGE_TYPE_ID\":\"1\","
				+ "\"ADDRESS\":\"SvcProv@SvcCity@SvcArea@Road 1\",\"count\":[2],\"free\":[0],\"price\":[10],\"pro_id\":[\"91704\"],\"DELIVER_TIME\":[9,18]}";
	}

	/**
	 * Creates the partner SvcBrand through partner/create_partner and returns its PARTNER_ID.
	 * DELIVER_MAPPING 1 and FRAME 3 are the values the ordering tests rely on. Both the channel
	 * table and the partner table are cleared by brand name first, because creating a partner also
	 * writes a channel row.
	 */
	private static Object newPartner(String ticket) throws Exception {
		sql("delete from t_mall_channel where CHANNEL_NAME='SvcBrand'");
		sql("delete from t_sys_channe_partner where BRAND_NAME='SvcBrand'");
		String r = post("partner/create_partner?ticket=" + ticket, "CHANNEL_RESPONSIBLE_PERSON="
				+ java.net.URLEncoder.encode("{\"person\":\"Tester\",\"personId\":\"91001\"}", "UTF-8")
				+ "&BRAND_NAME=SvcBrand&TRADE=t&TYPE=1&RESPONSIBLE_PERSON=Tester&TEL=123&BILL=1&AGE_MAX=30&DELIVER_MAPPING=1&FRAME=3&OFFLINE_TYPE_ID=1", null);
		// Passing the response as the message shows the server's answer when creation fails.
		assertTrue(r, json(r).getBooleanValue("success"));
		return one("select PARTNER_ID from t_sys_channe_partner where BRAND_NAME='SvcBrand'");
	}

	@Test
	public void partnerGetsAnOrderAndAForecast() throws Exception {
		String ticket = signInWithChannelRows();
		Object partnerId = newPartner(ticket);
		Object partnerNo = one("select PARTNER_NUMBER from t_sys_channe_partner where PARTNER_ID=?", partnerId);
		assertEquals(11, ((Number) one("select SOLD_TYPE_ID from t_mall_channel where CHANNEL_NAME='SvcBrand'")).intValue());

		// delivery the day after tomorrow, DELIVER_MAPPING 1: picked tomorrow, so the order is made now
		JSONObject r = json(postJson("channel_order/create_order?ticket=" + ticket, orderJson(partnerId, day(2))));
		assertTrue(r.toString(), r.getBooleanValue("success"));
		String orderNo = r.getJSONObject("ORDER").getString("orderNo");
		assertEquals(day(1), r.getJSONObject("ORDER").getString("pickDate"));
		// 2 items at price 10 gives 20.
		assertEquals(20.0, ((Number) one("select PRO_PRICE_ALL from t_sys_channe_order where ORDER_NO=?", orderNo)).doubleValue(), 0.001);
		assertEquals(11, ((Number) one("select SOLD_TYPE_ID from t_mall_order where ORDER_NO=?", orderNo)).intValue());
		assertTrue(get("channel_order/getOrderList?ticket=" + ticket + "&ORDER_NO=" + orderNo).contains("SvcBrand"));

		// Saves a forecast of 7 of product 91704 for day(2) under the partner number, not the
		// partner id.
		String f = get("channel_forecast/save_forecast?ticket=" + ticket + "&OFFLINE_TYPE=1&KW_ID=91705&PARTNER_NO=" + partnerNo
				+ "&DATE=" + day(2) + "&PRO_ID=91704&COUNT=7");
		assertTrue(f, json(f).getBooleanValue("success"));
		JSONObject fc = json(get("channel_forecast/query_forecast_by_partnerNo?ticket=" + ticket + "&OFFLINE_TYPE=1&KW_ID=91705&PARTNER_NO="
				+ partnerNo + "&BEGIN_DATE=" + day(0)));
		// The forecast comes back keyed by product id, then by date, with the count in SJ_COUNT.
		assertEquals(7, fc.getJSONObject("data").getJSONObject("91704").getJSONObject(day(2)).getIntValue("SJ_COUNT"));

		assertTrue(get("partner/query_all_partners?ticket=" + ticket).contains("SvcBrand"));
		assertTrue(get("channel_common/query_partner?ticket=" + ticket).contains("SvcBrand"));
		// the order saved the partner as a member of its offline type
		assertTrue(get("offline_order/query_offline_member_by_typeId?ticket=" + ticket + "&OFFLINE_TYPE_ID=1").contains("\"MEMBER_ID\":\"" + partnerNo + "\""));
		// 91001 is the personId given as the responsible person when the partner was created.
		assertTrue(get("person/get_person?ticket=" + ticket).contains("91001"));
	}

	/** The partner list and its page_count both keep to the province asked for. */
	@Test
	public void partnerListAndCountKeepToTheProvince() throws Exception {
		String ticket = signInWithChannelRows();
		sql("delete from t_sys_channe_partner where PARTNER_ID in (91761,91762)");
		sql("delete from t_sys_channe_partner_address where PARTNER_ID in (91761,91762)");
		// Two partners that share offline type 1 and person 91001 but have different provinces, so
		// only the province filter can tell them apart.
		sql("insert into t_sys_channe_partner(PARTNER_ID,PARTNER_NUMBER,BRAND_NAME,PARTNER_STATE,OFFLINE_TYPE_ID,FRAME,PERSON_ID) values"
				+ "(91761,'SvcPn61','SvcProvA','0','1',3,91001),(91762,'SvcPn62','SvcProvB','0','1',3,91001)");
		sql("insert into t_sys_channe_partner_address(PARTNER_ID,PROVINCE) values(91761,'91763'),(91762,'91764')");
		JSONObject r = json(get("channel/get_partner_of_name?ticket=" + ticket + "&OFFLINE_TYPE_ID=1&PROVINCE=91763"));
		assertEquals(1, r.getJSONArray("data").size());
		// page_count must count only the one matching partner, not every partner of the offline
		// type.
		assertEquals(1, r.getIntValue("page_count"));
		// Adding a PARTNER_ID filter must still give a page count of 1.
		r = json(get("channel/get_partner_of_name?ticket=" + ticket + "&OFFLINE_TYPE_ID=1&PROVINCE=91763&PARTNER_ID=91761"));
		assertEquals(r.toString(), 1, r.getIntValue("page_count"));
	}

	@Test
	public void orderPickedLaterThanTheSettingAllowsGoesToTheWaitList() throws Exception {
		String ticket = signInWithChannelRows();
		Object partnerId = newPartner(ticket);
		// Send date day(5) makes the pick date fall later than the setting allows, so the order is
		// saved as waiting and no order number is returned.
		JSONObject order = json(postJson("channel_order/create_order?ticket=" + ticket, orderJson(partnerId, day(5)))).getJSONObject("ORDER");
		assertTrue(order.getBooleanValue("saveWait"));
		assertNull(order.getString("orderNo"));
		// No channel order row is written for a waiting order.
		assertEquals(0L, ((Number) one("select count(*) from t_sys_channe_order where PARTNER_ID=?", partnerId)).longValue());
	}

	@Test
	public void channelOrderWaitsForAuditWithItsWholeRequest() throws Exception {
		String ticket = signInWithChannelRows();
		Object partnerId = newPartner(ticket);
		// The same request with offline type 4 is held for audit and answers with a WAIT_ID
		// instead of an order.
		JSONObject r = json(postJson("channel_order/create_order?ticket=" + ticket, orderJson(partnerId, day(2)).replace("\"OFFLINE_TYPE\":1", "\"OFFLINE_TYPE\":4")));
		assertTrue(r.toString(), r.getBooleanValue("success"));
		String waitId = r.getString("WAIT_ID");
		assertTrue(get("channel_order/get_filterOrder?ticket=" + ticket + "&KW_ID=91705&WAIT_ID=" + waitId).contains(waitId));
		JSONObject wait = json(get("channel_order/get_orderWaitCheck_by_waitId?ticket=" + ticket + "&WAIT_ID=" + waitId));
		// The whole request is kept with the wait row, so the address reads back exactly as
		// orderJson sent it.
		assertEquals("SvcProv@SvcCity@SvcArea@Road 1", wait.getJSONObject("SEQUENCE_INFO").getString("ADDRESS"));
	}

	/** The wait list asked for one warehouse fills its page from that warehouse's rows, newer rows of another warehouse or not. */
	@Test
	public void waitListPageKeepsToTheWarehouse() throws Exception {
		String ticket = signInWithChannelRows();
		sql("delete from t_sys_channe_order_waitcheck where WAIT_ID in ('SvcWk1','SvcWk2')");
		// SvcWk1 is newer but belongs to warehouse 91706. With a page size of 1, the one row for
		// 91705 must be SvcWk2, which shows the warehouse filter runs before paging.
		sql("insert into t_sys_channe_order_waitcheck(WAIT_ID,CREATE_TIME,SEQUENCE_INFO,SEQUENCE_DATA,CREATE_PERSON) values"
				+ "('SvcWk1','2031-01-02 00:00:00','{\"KW_ID\":\"91706\"}','{}','Tester'),('SvcWk2','2031-01-01 00:00:00','{\"KW_ID\":\"91705\"}','{}','Tester')");
		String page = get("channel_order/get_filterOrder?ticket=" + ticket + "&KW_ID=91705&begin=1&size=1");
		assertTrue(page, page.contains("SvcWk2"));
	}

	/** The channel order pay list fills its page with channel orders, a newer order of another offline type or not. */
	@Test
	public void payListPageHoldsOnlyChannelOrders() throws Exception {
		String ticket = signInWithChannelRows();
		sql("delete from t_sys_channe_order where ORDER_NO in ('SvcOp1','SvcOp2')");
		sql("delete from t_mall_order where ORDER_NO in ('SvcOp1','SvcOp2')");
		sql("delete from t_offline_order where ORDER_NO in ('SvcOp1','SvcOp2')");
		// Two channel orders of one partner; SvcOp1 is the newer.
		sql("insert into t_sys_channe_order(ORDER_ID,ORDER_NO,PERSON_ID,CREATE_DATE,PARTNER_ID) values(91851,'SvcOp1','91001','2031-01-02','91850'),(91852,'SvcOp2','91001','2031-01-01','91850')");
		sql("insert into t_mall_order(ORDER_NO,ORDER_MAIN_NO) values('SvcOp1','SvcOpM1'),('SvcOp2','SvcOpM2')");
		// SvcOp1 is linked to offline type 1 and SvcOp2 to type 4, the type the audit test used
		// for channel orders.
		sql("insert into t_offline_order(OFFLINE_ID,ORDER_NO,OFFLINE_TYPE_ID) values('SvcOp1','SvcOp1',1),('SvcOp2','SvcOp2',4)");
		// With a page size of 1, only SvcOp2 may fill the page even though SvcOp1 is newer.
		String page = get("channel_order/get_orderOverPayStatus?ticket=" + ticket + "&PARTNER_ID=91850&begin=1&size=1");
		assertTrue(page, page.contains("SvcOp2"));
	}

	@Test
	public void partnerAddressesDiscountsTradesPoolsAndPersonsAddUp() throws Exception {
		String t = "ticket=" + signInWithChannelRows();
		sql("delete from t_sys_channe_partner_address where PARTNER_ID=91706");
		sql("delete from t_sys_channe_partner_discount where PARTNER_ID=91706");
		sql("delete from t_sys_product_kc_estimate_pool where KW_ID='91706'");
		sql("delete from t_sys_channe_responsible_person where USER_ID in ('91707','91708')");
		// Each pass adds one address, discount, brand trade, estimate pool and responsible person,
		// so each kind ends with two.
		for (int i = 1; i <= 2; i++) {
			assertTrue(json(get("partner/save_address?" + t + "&id=91706&ADDRESS_DETAIL=Road" + i + "&PROVINCE=91701&CITY=91702&AREA=91703")).getBooleanValue("success"));
			assertTrue(json(get("partner/save_discount?" + t + "&pid=91706&DISCOUNT_NAME=D" + i + "&DISCOUNT_DETAILS=x&DISCOUNT=0.9")).getBooleanValue("success"));
			assertTrue(json(get("partner/create_brandTrade?" + t + "&BRAND_TRADE=SvcTrade" + i)).getBooleanValue("success"));
			// save_esti_pool answers with the bare text true rather than a JSON object.
			assertEquals("true", get("partner/save_esti_pool?" + t + "&POOL_NAME=SvcPool" + i + "&POOL_TYPE=1&KW_ID=91706&OFFLINE_TYPE_ID=1"));
			// User ids come out as 91707 for i = 1 and 91708 for i = 2, the ids deleted above.
			assertTrue(json(get("person/create_responsible_person?" + t + "&USER_ID=9170" + (6 + i) + "&AREA=a&PROVINCE=p&USER_TYPE=1")).getBooleanValue("success"));
		}
		assertEquals(2, json(get("partner/get_address?" + t + "&aid=91706")).getJSONArray("data").size());
		assertEquals(2L, ((Number) one("select count(*) from t_sys_channe_partner_discount where PARTNER_ID=91706")).longValue());
		assertTrue(get("partner/get_brandTrade_all?" + t).contains("SvcTrade2"));
		// Two distinct PERSON_IDs show that each responsible person gets an id of its own.
		assertEquals(2L, ((Number) one("select count(distinct PERSON_ID) from t_sys_channe_responsible_person where USER_ID in ('91707','91708')")).longValue());
		// The pool list only shows pools of the user's warehouses, so warehouse 91706 is linked to
		// user 900001 for the call. The link is removed before the assertion so a failure doesn't
		// leave it behind.
		sql("replace into t_sys_kw_user(KW_ID,USER_ID,FACTID) values('91706','900001',1)"); // the pools listed are those of the user's warehouses
		String pools = get("partner/get_all_esti_pool?" + t);
		sql("delete from t_sys_kw_user where KW_ID='91706'");
		assertTrue(pools, pools.contains("SvcPool1") && pools.contains("SvcPool2"));
		// Leaving out POOL_TYPE is refused by name.
		assertTrue(get("partner/save_esti_pool?" + t + "&POOL_NAME=SvcPool3&KW_ID=91706").contains("Missing parameter 'POOL_TYPE'"));
	}

	/** Persons asked for with a pool are those of the pool's offline type. */
	@Test
	public void personsOfAPoolAreThoseOfItsOfflineType() throws Exception {
		signInWithChannelRows();
		// Pool 91795 has offline type 91796, and the person inserted next has the same type.
		sql("replace into t_sys_product_kc_estimate_pool(POOL_ID,KW_ID,OFFLINE_TYPE_ID) values(91795,'91705','91796')");
		sql("replace into t_sys_channe_responsible_person(PERSON_NUMBER,USER_ID,PERSON_ID,USER_NAME,PERSON_TYPE,OFFLINE_TYPE_ID) values('91797','91797',91797,'SvcPoolPerson',0,91796)");
		// Calls the service layer directly rather than over HTTP; the first argument is passed as
		// "1".
		RecordSet persons = GlobalLogics.getChannelManage().getResponsiblePerson().query_person("1", "91795");
		assertEquals("91797", persons.joinColumnValues("PERSON_ID", ","));
	}

	/** Prepared orders for weekdays sent as numbers: one a day, as many as asked. */
	@Test(timeout = 30000)
	public void preparedOrdersForWeekdaysSentAsNumbersAreSaved() throws Exception {
		String ticket = signInWithChannelRows();
		sql("delete from t_offline_order_wait where MEMBER_NAME='SvcWeekly'");
		// The wait row's params hold a pick date of day(1) and a send date of day(2); the next
		// prepared orders are derived from this row.
		sql("insert into t_offline_order_wait(WAIT_ID,MEMBER_NAME,PARAMS) values('SvcWait1','SvcWeekly',?)",
				"{\"PICK_DATE\":\"" + day(1) + "\",\"send_time\":\"" + day(2) + "\",\"OFFLINE_TYPE\":1,\"MEMBER_NAME\":\"SvcWeekly\"}");
		// All seven weekdays are sent as numbers together with quantity 2.
		String r = postJson("channel_order/createNextPreparedOrder?ticket=" + ticket, "{\"quantity\":2,\"WAIT_ID\":\"SvcWait1\",\"week\":[1,2,3,4,5,6,7]}");
		assertTrue(r, json(r).getBooleanValue("success"));
		// The original wait row plus the 2 asked for gives 3 rows. The 30-second timeout fails the
		// test if the call does not return.
		assertEquals(3L, ((Number) one("select count(*) from t_offline_order_wait where MEMBER_NAME='SvcWeekly'")).longValue());
	}

	/** Removing a partner removes its lock row, which is kept by partner number. */
	@Test
	public void removingAPartnerRemovesItsLockRow() throws Exception {
		String ticket = signInWithChannelRows();
		Object partnerId = newPartner(ticket);
		Object partnerNo = one("select PARTNER_NUMBER from t_sys_channe_partner where PARTNER_ID=?", partnerId);
		// Creating a partner writes one lock row keyed by partner number.
		assertEquals(1L, ((Number) one("select count(*) from t_sys_channe_partner_lock where PARTNER_NO=?", partnerNo)).longValue());
		assertTrue(json(get("partner/remove_partner_by_id?ticket=" + ticket + "&p_id=" + partnerId)).getBooleanValue("success"));
		assertEquals(0L, ((Number) one("select count(*) from t_sys_channe_partner_lock where PARTNER_NO=?", partnerNo)).longValue());
	}

	/** Clearing a partner's estimates of a day removes the node quantities of its channel rows too. */
	@Test
	public void clearingAPartnersEstimatesRemovesTheirNodeQuantities() throws Exception {
		String ticket = signInWithChannelRows();
		sql("delete from t_sys_product_kc_sj_channel where SJ_CHANNEL_ID='SvcSj1'");
		sql("delete from t_sys_product_kc_sj_channel_node where SJ_CHANNEL_ID='SvcSj1'");
		// A channel row of 4 for day(3) under partner number SvcClearPn, with one node row of 4
		// tied to it by SJ_CHANNEL_ID.
		sql("insert into t_sys_product_kc_sj_channel(SJ_CHANNEL_ID,PARTNER_NO,YEAR_MONTH_DAY,PRO_ID,SJ_COUNT) values('SvcSj1','SvcClearPn',?,'91704',4)", day(3));
		sql("insert into t_sys_product_kc_sj_channel_node(SJ_NODE_ID,SJ_CHANNEL_ID,PRO_COUNT) values('SvcSjNode1','SvcSj1',4)");
		// The endpoint answers with the bare text true.
		assertEquals("true", get("channel_forecast/delete_forecastNode_by_partnerNode?ticket=" + ticket + "&PARTNER_NO=SvcClearPn&YEAR_MONTH_DAY=" + day(3)));
		// The node rows go with the partner's estimates of that day.
		assertEquals(0L, ((Number) one("select count(*) from t_sys_product_kc_sj_channel_node where SJ_CHANNEL_ID='SvcSj1'")).longValue());
	}

	/** The strategy list asked for one warehouse shows only the strategies with items in it. */
	@Test
	public void strategyListKeepsToTheWarehouse() throws Exception {
		String ticket = signInWithChannelRows();
		sql("delete from t_mall_sold_strategy where STRATEGY_ID in ('SvcSt1','SvcSt2')");
		sql("delete from t_mall_sold_strategy_item where STRATEGY_ID in ('SvcSt1','SvcSt2')");
		// Two active strategies under different channels.
		sql("insert into t_mall_sold_strategy(STRATEGY_ID,NAME,STATUS,CHANNEL_ID) values('SvcSt1','SvcSt one',1,'91771'),('SvcSt2','SvcSt two',1,'91772')");
		// SvcSt1 has an item in warehouse 91705 and SvcSt2 only in 91773, so a list for 91705 must
		// hold the first and not the second.
		sql("insert into t_mall_sold_strategy_item(STRATEGY_ITEM_ID,STRATEGY_ID,PRO_ID,KW_ID,QUANTITY) values('SvcSti1','SvcSt1','91704','91705',1),('SvcSti2','SvcSt2','91704','91773',1)");
		String list = get("channel_forecast/getStrategyList?ticket=" + ticket + "&kwId=91705");
		assertTrue(list, list.contains("SvcSt1") && !list.contains("SvcSt2"));
	}

	/** Stock added to a pool without a partner number is the pool partner's, and each product's node row counts that product alone. */
	@Test
	public void stockAddedToAPoolIsThePoolPartnersPerProduct() throws Exception {
		String ticket = signInWithChannelRows();
		Object partnerNo = one("select PARTNER_NUMBER from t_sys_channe_partner where PARTNER_ID=?", newPartner(ticket));
		sql("delete from t_sys_product_kc_sj_channel where POOL_ID='91790'");
		sql("delete from t_sys_product_kc_sj_channel_node where POOL_ID='91790'");
		// Pool 91790 in warehouse 91705 with offline type 1; the partner link inserted next makes
		// the new partner the pool's partner.
		sql("replace into t_sys_product_kc_estimate_pool(POOL_ID,KW_ID,OFFLINE_TYPE_ID) values(91790,'91705','1')");
		sql("delete from t_sys_product_kc_estimate_pool_partner where POOL_ID='91790'");
		sql("insert into t_sys_product_kc_estimate_pool_partner(POOL_ID,PARTNER_NO) values('91790',?)", partnerNo);
		// Adds stock without a partner number: product SvcPoolP1 gets 2 x 1 + 1 = 3 and SvcPoolP2
		// gets 2 x 2 + 1 = 5.
		for (int i = 1; i <= 2; i++)
			assertTrue(get("channel_forecast/add_stock?ticket=" + ticket + "&POOL_ID=91790&DATE=" + day(3) + "&PRO_ID=SvcPoolP" + i + "&COUNT=" + (2 * i + 1)).contains("true"));
		// Every channel row of the pool carries the pool partner's number and no other.
		assertEquals(partnerNo, one("select group_concat(distinct PARTNER_NO) from t_sys_product_kc_sj_channel where POOL_ID='91790'"));
		// Joining node rows to their channel rows must give 3 for the first product and 5 for the
		// second; a node row that summed both products would show 8.
		assertEquals("SvcPoolP1=3,SvcPoolP2=5", one("select group_concat(concat(c.PRO_ID,'=',n.PRO_COUNT) order by c.PRO_ID) from t_sys_product_kc_sj_channel_node n"
				+ " join t_sys_product_kc_sj_channel c on c.SJ_CHANNEL_ID=n.SJ_CHANNEL_ID where n.POOL_ID='91790'"));
	}

	@Test
	public void orderForAnUnknownPartnerIsRefused() throws Exception {
		String ticket = signInWithChannelRows();
		// "-917" matches no partner id, so the order is refused with an error message and no ORDER
		// object.
		JSONObject r = json(postJson("channel_order/create_order?ticket=" + ticket, orderJson("-917", day(2))));
		assertEquals("合作伙伴信息丢失", r.getString("error_msg"));
		assertFalse(r.containsKey("ORDER"));
	}

	@Test
	public void partnerOfAnUnknownPriceFrameIsNotSaved() throws Exception {
		String ticket = signInWithChannelRows();
		sql("delete from t_sys_channe_partner where BRAND_NAME='SvcBadFrame'");
		String r = post("partner/create_partner?ticket=" + ticket, "CHANNEL_RESPONSIBLE_PERSON="
				+ java.net.URLEncoder.encode("{\"person\":\"Tester\",\"personId\":\"91001\"}", "UTF-8")
				+ "&BRAND_NAME=SvcBadFrame&TRADE=t&TYPE=1&RESPONSIBLE_PERSON=Tester&TEL=123&BILL=1&AGE_MAX=30&DELIVER_MAPPING=1&FRAME=9&OFFLINE_TYPE_ID=1", null);
		assertEquals("超出类型范围", json(r).getString("error_msg"));
		assertEquals(0L, ((Number) one("select count(*) from t_sys_channe_partner where BRAND_NAME='SvcBadFrame'")).longValue());
	}

	/** A partner's stock nodes and its two entries: the entries share the one entry stock node and both lists show what was saved. */
	@Test
	public void partnerStockNodesAndEntriesAreListed() throws Exception {
		String ticket = signInWithChannelRows();
		Object partnerNo = one("select PARTNER_NUMBER from t_sys_channe_partner where PARTNER_ID=?", newPartner(ticket));
		// save_partnerNode answers with text containing true.
		for (String n : new String[] { "SvcNode1", "SvcNode2" })
			assertTrue(get("partner/save_partnerNode?NODE_NAME=" + n + "&PARTNER_NO=" + partnerNo + "&ticket=" + ticket).contains("true"));
		// Both entries take a ratio of 0.5.
		for (String e : new String[] { "SvcEntry1", "SvcEntry2" })
			assertTrue(get("partner/create_partnerEntry?ENTRY_NAME=" + e + "&RATIO=0.5&PARTNER_NO=" + partnerNo + "&ticket=" + ticket).contains("true"));

		JSONObject nodes = json(get("partner/query_partnerNode_by_partnerNo?PARTNER_NO=" + partnerNo + "&ticket=" + ticket));
		assertEquals(2, nodes.getJSONArray("data").size());
		assertTrue(nodes.toString().contains("SvcNode1") && nodes.toString().contains("SvcNode2"));
		// Two entries create just one TYPE 4 node row for the partner.
		assertEquals(1L, ((Number) one("select count(*) from t_sys_channe_partner_node where PARTNER_NO=? and TYPE=4", partnerNo)).longValue());
		JSONObject entries = json(get("partner/query_partnerEntry?PARTNER_NO=" + partnerNo + "&ticket=" + ticket));
		assertEquals(2, entries.getJSONArray("list").size());
		// Both entries point at that same node.
		assertEquals(entries.getJSONArray("list").getJSONObject(0).getString("PARTNER_NODE_ID"), entries.getJSONArray("list").getJSONObject(1).getString("PARTNER_NODE_ID"));
	}

	/** Nodes made by partner/create_partnerNode are user stock nodes: a BD (who can't see all nodes) lists them. */
	@Test
	public void nodesMadeByCreatePartnerNodeAreListedToABd() throws Exception {
		String ticket = signInWithChannelRows();
		Object partnerNo = one("select PARTNER_NUMBER from t_sys_channe_partner where PARTNER_ID=?", newPartner(ticket));
		// Nodes created here must show up in the partner's node list for the user signed in by
		// signInWithChannelRows().
		for (String n : new String[] { "SvcCNode1", "SvcCNode2" })
			assertTrue(get("partner/create_partnerNode?NODE_NAME=" + n + "&PARTNER_NO=" + partnerNo + "&ticket=" + ticket).contains("true"));
		JSONObject nodes = json(get("partner/query_partnerNode_by_partnerNo?PARTNER_NO=" + partnerNo + "&ticket=" + ticket));
		assertEquals(2, nodes.getJSONArray("data").size());
		assertTrue(nodes.toString().contains("SvcCNode1") && nodes.toString().contains("SvcCNode2"));
	}
}
