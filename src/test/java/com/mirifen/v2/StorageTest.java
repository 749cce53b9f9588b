/*
 * Checks the v2 storage endpoints end to end: each test drives the HTTP API with a sign-in ticket,
 * then checks both the JSON answers and the rows left in the database. seed runs before every
 * test. It signs in, lays down base data and clears the rack, inbound and inventory rows of
 * warehouse KW, so counts and sums start from zero. inboundOfTen builds the shared fixture of one
 * rack and one unapproved inbound of 10 at price 3, on which the approval, amount and JXC tests
 * build. The other tests write move, transfer, review, outbound, apply and order rows straight
 * into tables with fixed ids, deleting them first so reruns don't collide, and read them back
 * through the list and detail endpoints.
 */
package com.mirifen.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** v2 storage: a warehouse and its rack, an inbound order approved into stock, the stock read back (only for the user's warehouses). */
public class StorageTest extends V2TestBase {

	/**
	 * Ticket of the signed-in user, renewed by seed before every test and sent with each endpoint
	 * call.
	 */
	private String ticket;

	@Before
	public void seed() throws Exception {
		ticket = signIn();
		seedBase();
		// The RACK_CODE clause clears the rack the refused-rack test checks for, so its count of
		// V2R9 starts at zero even if an earlier run wrote one.
		sql("delete from t_sys_kw_rack where KW_ID=? or RACK_CODE='V2R9'", KW);
		// Lines are deleted before their inbound headers, and the stock of KW is wiped, so the
		// stock sums and first-row reads in the tests see only what the test itself creates.
		sql("delete from t_sys_inbound_item where KW_ID=?", KW);
		sql("delete from t_sys_inbound where KW_ID=?", KW);
		sql("delete from erp_storage_inventory where KW_ID=?", KW);
	}

	/** Creates the rack over HTTP and an inbound of 10 onto it; returns the inbound id. */
	private String inboundOfTen() throws Exception {
		assertTrue(postJson("v2_warehouse/createWarehouseRack", ticket,
				"{\"KW_ID\":\"" + KW + "\",\"RACK_NAME\":\"R1\",\"RACK_TYPE\":1,\"RACK_CODE\":\"V2R1\"}").getBooleanValue("success"));
		// After seed's delete, KW has no rack but the one just created, so this select finds
		// exactly that row.
		String rack = (String) one("select RACK_ID from t_sys_kw_rack where KW_ID=?", KW);
		// One line of count 10 at price 3; the amount checks elsewhere (12 after a new count of 4)
		// rest on this price.
		assertTrue(postJson("v2_inbound/createInbound", ticket, "{\"operateUserId\":\"900001\",\"kwId\":\"" + KW
				+ "\",\"inboundType\":1,\"sourceCodeType\":1,\"inboundItemList\":[{\"itemId\":\"" + ITEM + "\",\"rackId\":\"" + rack
				+ "\",\"kwId\":\"" + KW + "\",\"price\":3,\"inboundCount\":10}]}").getBooleanValue("success"));
		// Only one inbound of KW exists after seed, so this is the one just created.
		return (String) one("select INBOUND_ID from t_sys_inbound where KW_ID=?", KW);
	}

	@Test
	public void inboundApprovedPutsTheItemIntoStockOfTheRack() throws Exception {
		JSONArray racks = JSONArray.parseArray(get("v2_warehouse/getRacksByKw?KW_ID=" + KW + "&ticket=" + ticket));
		// Zero racks here shows seed's delete took effect before anything is created.
		assertEquals(0, racks.size());
		String inbound = inboundOfTen();
		racks = JSONArray.parseArray(get("v2_warehouse/getRacksByKw?KW_ID=" + KW + "&ticket=" + ticket));
		// The rack list carries the warehouse's name as well as the rack fields.
		assertEquals("V2 House", racks.getJSONObject(0).getString("KW_NAME"));
		JSONObject order = call("v2_inbound/getInboundList?kwId=" + KW, ticket).getJSONArray("data").getJSONObject(0);
		assertEquals(inbound, order.getString("inboundId"));
		// A fresh inbound, not yet passed, shows the status name 未审核 (not yet approved).
		assertEquals("未审核", order.getString("statusName"));

		assertTrue(call("v2_inbound/passInbound?id=" + inbound, ticket).getBooleanValue("success"));
		JSONObject stock = call("v2_inventory/getInventory?kwId=" + KW, ticket).getJSONArray("data").getJSONObject(0);
		assertEquals(ITEM, stock.getString("proId"));
		// compareTo rather than equals, because BigDecimal.equals also compares scale, so 10 and
		// 10.00 would differ.
		assertEquals(0, new BigDecimal(10).compareTo(stock.getBigDecimal("inventory")));
		// Rack name and unit name are joined into the stock row, not only their ids.
		assertEquals("R1", stock.getString("rackName"));
		assertEquals("kg", stock.getString("unitName"));

		// Replacing the user's link to KW with a link to warehouse 95002 makes the same stock
		// unreadable: getInventory for KW then answers an empty list.
		sql("delete from t_sys_kw_user where KW_ID=? and USER_ID='900001'", KW);
		sql("insert into t_sys_kw_user(KW_ID,USER_ID,FACTID) values('95002','900001',999)");
		assertEquals(0, call("v2_inventory/getInventory?kwId=" + KW, ticket).getJSONArray("data").size());
		// Removes the link to 95002 again, so later tests don't see it.
		sql("delete from t_sys_kw_user where KW_ID='95002'");
	}

	/**
	 * Approval is one-way per order: reversal needs a prior approval, a second approval adds no
	 * stock, and removal needs a prior reversal.
	 */
	@Test
	public void approvalIsOnceAndReversalTakesTheStockBack() throws Exception {
		String inbound = inboundOfTen();
		// Reversing an inbound that was never approved is refused: the message says it has not
		// been stocked yet and can't be reversed.
		assertEquals("该入库单还未入库！不能反审核！", call("v2_inbound/reversePassInbound?id=" + inbound, ticket).getString("error_msg"));
		call("v2_inbound/passInbound?id=" + inbound, ticket);
		// The second call's answer is not checked; the sum below proves it added nothing: 10, not
		// 20.
		call("v2_inbound/passInbound?id=" + inbound, ticket);
		assertEquals(0, new BigDecimal(10).compareTo((BigDecimal) one("select sum(INVENTORY) from erp_storage_inventory where KW_ID=?", KW)));
		// An approved inbound can't be removed: the message says it is complete and must be
		// reversed first.
		assertEquals("该入库单已经完成！请先反审核！", call("v2_inbound/removeInbound?id=" + inbound, ticket).getString("error_msg"));

		assertTrue(call("v2_inbound/reversePassInbound?id=" + inbound, ticket).getBooleanValue("success"));
		// Reversal takes the 10 back, so KW's stock sums to zero.
		assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) one("select sum(INVENTORY) from erp_storage_inventory where KW_ID=?", KW)));
		// assertEquals(Object, Object) compares with equals, so the int literal matches only an
		// Integer STATUS; count(*) results elsewhere are compared with 0L or 1L for the same
		// reason.
		assertEquals(1, one("select STATUS from t_sys_inbound where INBOUND_ID=?", inbound));
	}

	@Test
	public void rackOfAnUnknownWarehouseIsRefusedAndNotWritten() throws Exception {
		JSONObject err = postJson("v2_warehouse/createWarehouseRack", ticket,
				"{\"KW_ID\":\"95999\",\"RACK_NAME\":\"R9\",\"RACK_TYPE\":1,\"RACK_CODE\":\"V2R9\"}");
		// The refusal comes back as an error_msg in the JSON answer.
		assertTrue(err.containsKey("error_msg"));
		// Refusal writes nothing: no rack row of code V2R9 exists.
		assertEquals(0L, one("select count(*) from t_sys_kw_rack where RACK_CODE='V2R9'"));
	}

	@Test
	public void otherStorageModulesAnswerFromTheirRows() throws Exception {
		// Each fixed-id row is deleted before it is inserted, so reruns don't hit duplicate keys;
		// warehouse 95002 is added as the transfer's target.
		rows("delete from erp_storage_move where MOVE_ID='95301'", "delete from erp_storage_move_item where MOVE_ID='95301'",
				"insert into erp_storage_move(MOVE_ID,MOVE_CODE,BILL_TIME,KW_ID,STATUS,OPERATE_USER_ID,CREATE_TIME) values('95301','V2MV1','2026-12-05','95001',1,'900001','2026-12-05 10:00:00')",
				"insert into erp_storage_move_item(MOVE_ITEM_ID,MOVE_ID,ITEM_ID,ITEM_NAME,UNIT,MOVE_COUNT) values('95302','95301','95101','V2 Milk',9501,2)",
				"delete from t_sys_kw where KW_ID='95002'", "insert into t_sys_kw(KW_ID,KW_NAME,FID,KF_FLAG,LEVEL,FACTID) values('95002','V2 Shop','95002',1,1,999)",
				"delete from erp_storage_transfer where TRANSFER_ID='95311'", "delete from erp_storage_transfer_item where TRANSFER_ID='95311'",
				"insert into erp_storage_transfer(TRANSFER_ID,TRANSFER_CODE,BILL_TIME,FROM_KW,TO_KW,STATUS,IS_INBOUND,IS_OUTBOUND,OPERATE_USER_ID,CREATE_TIME) values('95311','V2TR1','2026-12-05','95001','95002',1,0,0,'900001','2026-12-05 10:00:00')",
				"insert into erp_storage_transfer_item(TRANSFER_ITEM_ID,TRANSFER_ID,ITEM_ID,ITEM_NAME,TRANSFER_COUNT,UNIT) values('95312','95311','95101','V2 Milk',3,9501)",
				"delete from erp_storage_review where REVIEW_ID='95321'", "delete from erp_storage_review_item where REVIEW_ID='95321'",
				"insert into erp_storage_review(REVIEW_ID,REVIEW_CODE,STATUS,BILL_TIME,HOUSE_ID,HOUSE_NAME,KW_ID,CREATE_TIME) values('95321','V2RV1',1,'2026-12-05','95001','V2 House','95001','2026-12-05 10:00:00')",
				"insert into erp_storage_review_item(REVIEW_ID,RE_ITEM_ID,ITEM_ID,ITEM_NAME,UNIT_ID,BOOK_QUANTITY,TRUE_QUANTITY) values('95321','95322','95101','V2 Milk',9501,5,4)",
				"delete from erp_outbound_type where OUTBOUND_TYPE_ID='1'", "insert into erp_outbound_type(OUTBOUND_TYPE_ID,UPPER_ID,LEVEL,OUTBOUND_TYPE_NAME) values('1','1','1','销售出库')",
				"delete from t_sys_outbound where OUTBOUND_ID='V2OB1'", "delete from t_sys_outbound_item where OUTBOUND_ID='V2OB1'",
				"insert into t_sys_outbound(OUTBOUND_ID,CREATE_TIME,OUTBOUND_TIME,KW_ID,STATUS,OUTBOUND_TYPE,SOURCE_CODE_TYPE,IS_BACK) values('V2OB1','2026-12-05 10:00:00','2026-12-05 10:00:00','95001',1,1,1,0)",
				"insert into t_sys_outbound_item(OUTBOUND_ITEM_ID,OUTBOUND_ID,ITEM_ID,ITEM_NAME,OUTBOUND_COUNT,ITEM_UNIT) values('95332','V2OB1','95101','V2 Milk',1,9501)",
				"delete from t_sys_stock_apply where APPLY_ID='V2AP1'", "delete from t_sys_stock_apply_item where APPLY_ID='V2AP1'",
				"insert into t_sys_stock_apply(APPLY_ID,APPLY_TIME,KW_ID,STATUS,APPLY_TYPE,SOURCE_CODE_TYPE,IS_BACK,IN_OUT_TYPE) values('V2AP1','2026-12-05 10:00:00','95001',1,1,1,0,1)",
				"insert into t_sys_stock_apply_item(APPLY_ID,APPLY_ITEM_ID,ITEM_ID,ITEM_NAME,APPLY_COUNT,UNIT_ID) values('V2AP1','95342','95101','V2 Milk',6,9501)");

		// A one-day date range picks out the inserted move; operateUserName is resolved from
		// OPERATE_USER_ID 900001 to the user's name.
		JSONObject move = call("v2_move/getMoveList?moveBeginDate=2026-12-05&moveEndDate=2026-12-05", ticket).getJSONArray("data").getJSONObject(0);
		assertEquals("V2MV1", move.getString("moveCode"));
		assertEquals("Tester", move.getString("operateUserName"));
		// The detail endpoint nests the move's lines as moveItemList.
		assertEquals("V2 Milk", call("v2_move/getMoveById?MOVE_ID=95301", ticket).getJSONObject("data").getJSONArray("moveItemList").getJSONObject(0).getString("itemName"));
		assertEquals("V2TR1", call("v2_transfer/getTransferList?transferBeginDate=2026-12-05&transferEndDate=2026-12-05", ticket).getJSONArray("data").getJSONObject(0).getString("transferCode"));
		JSONObject transfer = call("v2_transfer/getTransferByCode?code=V2TR1", ticket).getJSONObject("data");
		// toKwName comes from the t_sys_kw row 95002 inserted above.
		assertEquals("V2 Shop", transfer.getString("toKwName"));
		assertEquals(1, transfer.getJSONArray("transferItemList").size());
		assertEquals("V2RV1", call("v2_review/getList?beginDate=2026-12-05&endDate=2026-12-05", ticket).getJSONArray("data").getJSONObject(0).getString("reviewCode"));
		assertEquals("95321", call("v2_review/getByCode?code=V2RV1", ticket).getJSONObject("data").getString("reviewId"));
		assertEquals("V2OB1", call("v2_outbound/getOutboundList?kwId=" + KW, ticket).getJSONArray("data").getJSONObject(0).getString("outboundId"));
		// The outbound's warehouse id is read back as kwId.
		assertEquals(KW, call("v2_outbound/getOutboundById?OUTBOUND_ID=V2OB1", ticket).getJSONObject("data").getString("kwId"));
		// The box quantity is written through the apply endpoint and read back through the
		// inventory endpoint, where it comes as the string 7.
		assertTrue(call("v2_storage_apply/updateBoxQuantity?applyId=V2AP1&boxQuantity=7", ticket).getBooleanValue("success"));
		assertEquals("7", call("v2_inventory/getStockApplyById?APPLY_ID=V2AP1", ticket).getJSONObject("data").getString("boxQuantity"));
		// find picks the apply by id because KW's apply list may also hold other rows, such as the
		// V2PO2 purchase apply; status 1 shows as 等待入库 (waiting to be stocked).
		assertEquals("等待入库", find(call("v2_inventory/getStockApplyList?kwId=" + KW, ticket).getJSONArray("data"), "applyId", "V2AP1").getString("statusName"));
	}

	@Test
	public void productionInboundCarriesItsPlanCodeAndNeedsAPlan() throws Exception {
		// Called for the rack it creates; its inbound of ITEM also stays in KW, which is why the
		// queries below pick by PRODUCT.
		inboundOfTen();
		// Inbound type 2 is named 生产入库 (production inbound); plan V2PL9 belongs to KW.
		rows("delete from erp_inbound_type where INBOUND_TYPE_ID='2'",
				"insert into erp_inbound_type(INBOUND_TYPE_ID,UPPER_ID,LEVEL,INBOUND_TYPE_NAME) values('2','2','1','生产入库')",
				"delete from t_sys_plan where PLAN_CODE='V2PL9'",
				"insert into t_sys_plan(PLAN_ID,PLAN_CODE,KW_ID,PLAN_TYPE_ID,DEPARTMENT_ID,STATE,BEGIN_DATE,END_DATE,CREATE_TIME) values('95461','V2PL9','95001',2,9501,0,'2026-12-01','2026-12-02','2026-12-01 10:00:00')");
		String rack = (String) one("select RACK_ID from t_sys_kw_rack where KW_ID=?", KW);
		// %s takes the plan code, so the same body is sent once with an unknown code and once with
		// V2PL9.
		String body = "{\"planCode\":\"%s\",\"operateUserId\":\"900001\",\"kwId\":\"" + KW + "\",\"sourceCodeType\":1,\"inboundItemList\":[{\"itemId\":\""
				+ PRODUCT + "\",\"rackId\":\"" + rack + "\",\"kwId\":\"" + KW + "\",\"price\":9,\"inboundCount\":2}]}";
		// An unknown plan is refused with 生产计划不存在 (production plan does not exist).
		assertEquals("生产计划不存在", postJson("v2_inbound/createInboundProduction", ticket, String.format(body, "V2PL-none")).getString("error_msg"));
		assertTrue(postJson("v2_inbound/createInboundProduction", ticket, String.format(body, "V2PL9")).getBooleanValue("success"));
		// The body names no inbound type, yet the header of the production inbound gets type 2.
		assertEquals(2, one("select INBOUND_TYPE from t_sys_inbound where KW_ID=? and INBOUND_ID in (select INBOUND_ID from t_sys_inbound_item where ITEM_ID=?)", KW, PRODUCT));
		// The plan code is stored on the line as its PRODUCTION_BATCH_CODE.
		assertEquals("V2PL9", one("select PRODUCTION_BATCH_CODE from t_sys_inbound_item where KW_ID=? and ITEM_ID=?", KW, PRODUCT));
	}

	@Test
	public void inboundLineOfANewCountGetsItsAmountAnew() throws Exception {
		String inbound = inboundOfTen();
		// The inbound has a single line, so this finds it.
		String line = (String) one("select INBOUND_ITEM_ID from t_sys_inbound_item where INBOUND_ID=?", inbound);
		// The update sends only the line id and the new count, not a price or an amount.
		assertTrue(postJson("v2_inbound/update", ticket, "{\"inboundId\":\"" + inbound + "\",\"inboundItemList\":[{\"inboundItemId\":\"" + line
				+ "\",\"inboundCount\":4}]}").getBooleanValue("success"));
		// The amount is worked out again from the stored price: 4 × 3 = 12, not the 30 of the old
		// count of 10.
		assertEquals(0, new BigDecimal(12).compareTo((BigDecimal) one("select AMOUNT from t_sys_inbound_item where INBOUND_ITEM_ID=?", line)));
	}

	@Test
	public void outboundLineOfANewCountGetsItsAmountAnew() throws Exception {
		// The line starts at count 10, price 3, amount 30, VAT-excluded unit price 2.5 and
		// VAT-excluded price 25.
		rows("delete from t_sys_outbound where OUTBOUND_ID='V2OB2'", "delete from t_sys_outbound_item where OUTBOUND_ID='V2OB2'",
				"insert into t_sys_outbound(OUTBOUND_ID,CREATE_TIME,OUTBOUND_TIME,KW_ID,STATUS,OUTBOUND_TYPE,SOURCE_CODE_TYPE,IS_BACK) values('V2OB2','2026-11-20 10:00:00','2026-11-20 10:00:00','95001',1,1,1,0)",
				"insert into t_sys_outbound_item(OUTBOUND_ITEM_ID,OUTBOUND_ID,ITEM_ID,ITEM_NAME,OUTBOUND_COUNT,ITEM_UNIT,PRICE,AMOUNT,VAT_EXCLUDED_UNIT_PRICE,VAT_EXCLUDED_PRICE) values('95391','V2OB2','95101','V2 Milk',10,9501,3,30,2.5,25)");
		assertTrue(postJson("v2_outbound/update", ticket, "{\"outboundId\":\"V2OB2\",\"outboundItemList\":[{\"outboundItemId\":\"95391\",\"outboundCount\":4}]}").getBooleanValue("success"));
		// New amount is 4 × 3 = 12.
		assertEquals(0, new BigDecimal(12).compareTo((BigDecimal) one("select AMOUNT from t_sys_outbound_item where OUTBOUND_ITEM_ID='95391'")));
		// The VAT-excluded price is recomputed too: 4 × 2.5 = 10.
		assertEquals(0, new BigDecimal(10).compareTo((BigDecimal) one("select VAT_EXCLUDED_PRICE from t_sys_outbound_item where OUTBOUND_ITEM_ID='95391'")));
	}

	@Test
	public void moveOfAnOperatorNoLongerKnownIsStillListed() throws Exception {
		// The move's operator 95999 has no known user.
		rows("delete from erp_storage_move where MOVE_ID='95361'",
				"insert into erp_storage_move(MOVE_ID,MOVE_CODE,BILL_TIME,KW_ID,STATUS,OPERATE_USER_ID,CREATE_TIME) values('95361','V2MV2','2026-11-21','95001',1,'95999','2026-11-21 10:00:00')");
		JSONArray moves = call("v2_move/getMoveList?moveBeginDate=2026-11-21&moveEndDate=2026-11-21", ticket).getJSONArray("data");
		// The move is still listed, with 丢失 (lost) as the operator name; find picks it out among
		// any other moves of that day.
		assertEquals("丢失", find(moves, "moveCode", "V2MV2").getString("operateUserName"));
	}

	/** A purchase apply (type 1) of two lines for an open purchase order is stored with its amounts; a finished order (status 3) gets none. */
	@Test
	public void purchaseApplyOfTwoLinesIsStoredAndAFinishedOrderRefused() throws Exception {
		// Lines of earlier applies for V2PO2 go before their headers, and the purchase order is
		// recreated open (status 1).
		rows("delete from t_sys_stock_apply_item where APPLY_ID in (select APPLY_ID from t_sys_stock_apply where SOURCE_CODE='V2PO2')",
				"delete from t_sys_stock_apply where SOURCE_CODE='V2PO2'", "delete from t_sys_order where ORDER_ID='V2PO2'",
				"insert into t_sys_order(ORDER_ID,STATUS,USER_ID) values('V2PO2',1,'900001')");
		// Worked numbers for the checks below: ITEM amount 2.5 × 4 = 10, PRODUCT VAT-excluded
		// price 8 × 2 = 16.
		String apply = "{\"applyType\":1,\"sourceCode\":\"V2PO2\",\"sourceCodeType\":1,\"kwId\":\"" + KW + "\",\"stockApplyItemList\":["
				+ "{\"itemId\":\"" + ITEM + "\",\"price\":2.5,\"applyCount\":4,\"vatExcludedUnitPrice\":2.2},"
				+ "{\"itemId\":\"" + PRODUCT + "\",\"price\":9,\"applyCount\":2,\"vatExcludedUnitPrice\":8}]}";
		assertTrue(postJson("v2_inventory/createStockApply", ticket, apply).getBooleanValue("success"));
		// After the cleanup, the apply just created is the only one with source V2PO2.
		String id = (String) one("select APPLY_ID from t_sys_stock_apply where SOURCE_CODE='V2PO2'");
		assertEquals(0, new BigDecimal("10").compareTo((BigDecimal) one("select AMOUNT from t_sys_stock_apply_item where APPLY_ID=? and ITEM_ID=?", id, ITEM)));
		assertEquals(0, new BigDecimal("16").compareTo((BigDecimal) one("select VAT_EXCLUDED_PRICE from t_sys_stock_apply_item where APPLY_ID=? and ITEM_ID=?", id, PRODUCT)));

		// Status 3 marks the order finished, so a second apply for it is refused.
		sql("update t_sys_order set STATUS=3 where ORDER_ID='V2PO2'");
		assertEquals("该采购订单已经完成！不允许创建通知单！", postJson("v2_inventory/createStockApply", ticket, apply).getString("error_msg"));
		// The refusal writes no second header: the count of applies for V2PO2 stays 1.
		assertEquals(1L, one("select count(*) from t_sys_stock_apply where SOURCE_CODE='V2PO2'"));
	}

	@Test
	public void approvedInboundIsCountedPerItemAndInTheMonthsJxc() throws Exception {
		String inbound = inboundOfTen();
		assertTrue(call("v2_inbound/passInbound?id=" + inbound, ticket).getBooleanValue("success"));
		// The per-item count endpoint reports the approved line's 10.
		JSONObject byCount = call("v2_inbound/getInboundItemListByCount?kwId=" + KW, ticket);
		assertEquals(0, new BigDecimal(10).compareTo(byCount.getJSONArray("data").getJSONObject(0).getBigDecimal("INBOUND_COUNT")));
		// The first seven characters of CREATE_TIME are the year and month, which getWarehouseJXC
		// takes as jxcMonth.
		String month = (String) one("select left(CREATE_TIME,7) from t_sys_inbound where INBOUND_ID=?", inbound);
		JSONObject jxc = call("v2_warehouse/getWarehouseJXC?kwId=" + KW + "&jxcMonth=" + month + "&itemId=" + ITEM, ticket);
		// The whole answer is the failure message, so a failing run shows what came back.
		assertFalse(jxc.toString(), jxc.containsKey("error_msg"));
		// Checks only that the item id appears somewhere in the answer, not its figures.
		assertTrue(jxc.toString(), jxc.toString().contains(ITEM));
	}

	/** The user RPC the storage forms name their operators by gives the display name, not the password or card numbers. */
	@Test
	public void userRpcGivesTheNameButNotThePasswordOrCardNumbers() throws Exception {
		// replace into overwrites any earlier row 95902; the row carries a password and card
		// numbers, so their absence below means the service drops them.
		sql("replace into t_users(USER_ID,USER_NAME,DISPLAY_NAME,USER_PASSWORD,USER_TYPE,ID_CARD,BANK_CARD) values('95902','v2_rpc','V2 Rpc','pw',1,'110101190001010011','6222000000000001')");
		// Calls the user RPC service in process rather than over HTTP.
		com.beltabex.service.base.user.bean.bo.UserBO u = com.mirifen.repertory.channel.utils.Global.get()
				.getInstance(com.beltabex.service.base.user.web.UserRpcService.class).getUserById("95902");
		assertEquals("V2 Rpc", u.getDisplayName());
		// The password is not handed out.
		assertEquals(null, u.getUserPassword());
		// Neither is the ID card number.
		assertEquals(null, u.getIdCard());
		// Nor the bank card number.
		assertEquals(null, u.getBankCard());
	}
}
