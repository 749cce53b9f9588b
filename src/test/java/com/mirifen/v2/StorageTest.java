package com.mirifen.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** v2 storage: a warehouse and its rack, an inbound order approved into stock, the stock read back (only for the user's warehouses). */
public class StorageTest extends V2TestBase {

	private String ticket;

	@Before
	public void seed() throws Exception {
		ticket = signIn();
		seedBase();
		sql("delete from erp_inbound_type where INBOUND_TYPE_ID='1'");
		sql("insert into erp_inbound_type(INBOUND_TYPE_ID,UPPER_ID,LEVEL,INBOUND_TYPE_NAME) values('1','1','1','采购入库')");
		sql("delete from t_sys_kw_rack where KW_ID=? or RACK_CODE='V2R9'", KW);
		sql("delete from t_sys_inbound_item where KW_ID=?", KW);
		sql("delete from t_sys_inbound where KW_ID=?", KW);
		sql("delete from erp_storage_inventory where KW_ID=?", KW);
	}

	/** Creates the rack over HTTP and an inbound of 10 onto it; returns the inbound id. */
	private String inboundOfTen() throws Exception {
		assertTrue(postJson("v2_warehouse/createWarehouseRack", ticket,
				"{\"KW_ID\":\"" + KW + "\",\"RACK_NAME\":\"R1\",\"RACK_TYPE\":1,\"RACK_CODE\":\"V2R1\"}").getBooleanValue("success"));
		String rack = (String) one("select RACK_ID from t_sys_kw_rack where KW_ID=?", KW);
		assertTrue(postJson("v2_inbound/createInbound", ticket, "{\"operateUserId\":\"900001\",\"kwId\":\"" + KW
				+ "\",\"inboundType\":1,\"sourceCodeType\":1,\"inboundItemList\":[{\"itemId\":\"" + ITEM + "\",\"rackId\":\"" + rack
				+ "\",\"kwId\":\"" + KW + "\",\"price\":3,\"inboundCount\":10}]}").getBooleanValue("success"));
		return (String) one("select INBOUND_ID from t_sys_inbound where KW_ID=?", KW);
	}

	@Test
	public void inboundApprovedPutsTheItemIntoStockOfTheRack() throws Exception {
		JSONArray racks = JSONArray.parseArray(get("v2_warehouse/getRacksByKw?KW_ID=" + KW + "&ticket=" + ticket));
		assertEquals(0, racks.size());
		String inbound = inboundOfTen();
		racks = JSONArray.parseArray(get("v2_warehouse/getRacksByKw?KW_ID=" + KW + "&ticket=" + ticket));
		assertEquals("V2 House", racks.getJSONObject(0).getString("KW_NAME"));
		JSONObject order = call("v2_inbound/getInboundList?kwId=" + KW, ticket).getJSONArray("data").getJSONObject(0);
		assertEquals(inbound, order.getString("inboundId"));
		assertEquals("未审核", order.getString("statusName"));

		assertTrue(call("v2_inbound/passInbound?id=" + inbound, ticket).getBooleanValue("success"));
		JSONObject stock = call("v2_inventory/getInventory?kwId=" + KW, ticket).getJSONArray("data").getJSONObject(0);
		assertEquals(ITEM, stock.getString("proId"));
		assertEquals(0, new BigDecimal(10).compareTo(stock.getBigDecimal("inventory")));
		assertEquals("R1", stock.getString("rackName"));
		assertEquals("kg", stock.getString("unitName"));

		sql("delete from t_sys_kw_user where KW_ID=? and USER_ID='900001'", KW);
		sql("insert into t_sys_kw_user(KW_ID,USER_ID,FACTID) values('95002','900001',999)");
		assertEquals(0, call("v2_inventory/getInventory?kwId=" + KW, ticket).getJSONArray("data").size());
		sql("delete from t_sys_kw_user where KW_ID='95002'");
	}

	@Test
	public void approvalIsOnceAndReversalTakesTheStockBack() throws Exception {
		String inbound = inboundOfTen();
		assertEquals("该入库单还未入库！不能反审核！", call("v2_inbound/reversePassInbound?id=" + inbound, ticket).getString("error_msg"));
		call("v2_inbound/passInbound?id=" + inbound, ticket);
		call("v2_inbound/passInbound?id=" + inbound, ticket);
		assertEquals(0, new BigDecimal(10).compareTo((BigDecimal) one("select sum(INVENTORY) from erp_storage_inventory where KW_ID=?", KW)));
		assertEquals("该入库单已经完成！请先反审核！", call("v2_inbound/removeInbound?id=" + inbound, ticket).getString("error_msg"));

		assertTrue(call("v2_inbound/reversePassInbound?id=" + inbound, ticket).getBooleanValue("success"));
		assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) one("select sum(INVENTORY) from erp_storage_inventory where KW_ID=?", KW)));
		assertEquals(1, one("select STATUS from t_sys_inbound where INBOUND_ID=?", inbound));
	}

	@Test
	public void rackOfAnUnknownWarehouseIsRefusedAndNotWritten() throws Exception {
		JSONObject err = postJson("v2_warehouse/createWarehouseRack", ticket,
				"{\"KW_ID\":\"95999\",\"RACK_NAME\":\"R9\",\"RACK_TYPE\":1,\"RACK_CODE\":\"V2R9\"}");
		assertTrue(err.containsKey("error_msg"));
		assertEquals(0L, one("select count(*) from t_sys_kw_rack where RACK_CODE='V2R9'"));
	}
}
