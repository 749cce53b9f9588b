package com.mirifen.couriers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

/** Meishisong (o3cloud): meishisong/get hands its (fixed) order to Meishisong when the address is served. */
public class MeiShiSongTest extends CourierTestBase {

	@Test
	public void servedOrderIsCreatedAtMeishisong() throws Exception {
		// meishisong/get is given no order number, so the seeded number has to be the one order it
		// always hands over.
		seedOrder("2016071313572882265", 9818, "MSS");
		JSONObject r = json(get("meishisong/get"));
		assertFalse(r.toString(), r.isEmpty());
		String orders = stub(18116, "/stub/orders", null);
		assertTrue(orders, orders.contains("2016071313572882265"));
	}
}
