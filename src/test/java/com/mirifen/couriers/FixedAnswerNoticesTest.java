package com.mirifen.couriers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** YuanTong and Ludada: their notice endpoints answer fixed values and change no order. */
public class FixedAnswerNoticesTest extends CourierTestBase {

	@Test
	public void noticesAreAnsweredWithoutTouchingOrders() throws Exception {
		seedOrder("CTYT1", 9821, "YTKD");
		assertEquals("100", post("yuantongexpress/accept_routes", "logistics_interface=<x/>", null).trim());
		// Ludada answers "false" even for a known order. Neither notice moves the order from
		// status 3.
		assertEquals("false", post("ludada/back_route", "order_no=CTYT1&status=5", null).trim());
		assertEquals(3, ((Number) status("CTYT1")).intValue());
	}
}
