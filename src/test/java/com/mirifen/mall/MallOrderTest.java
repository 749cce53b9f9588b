package com.mirifen.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;

import javax.servlet.http.Cookie;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mirifen.common.GlobalLogics;
import com.mirifen.entity.t_sys_product;
import com.mirifen.repertory.mallshoppingcart.MallShoppingCartImpl;

/** A customer fills the shopping cart, adds a consignee address, places an order and reads it back. */
public class MallOrderTest extends MallTestBase {

	@Test
	public void cartAddressOrderAndReadBack() throws Exception {
		Cookie c = customer("mt-order1");
		assertEquals("1", json(get("mallshoppingcart/addcart?productid=MT-P1&quantity=2", c)).getString("status"));
		assertEquals("1", json(get("mallshoppingcart/addcart?productid=MT-P2&quantity=5", c)).getString("status"));
		JSONObject cart = json(get("mallshoppingcart/getcartlist", c));
		assertEquals(2, cart.getJSONArray("cart").size());
		assertEquals(124.0, cart.getDoubleValue("TOTAL_PRICE"), 0.001);

		String addrId = address(c);
		JSONArray addrs = JSONArray.parseArray(get("mallconsignee/getconsigneeaddresslist", c));
		assertEquals("MtArea", addrs.getJSONObject(0).getString("AREA_NAME"));

		JSONObject preview = json(get("mallorder/gocreateorderfromcart?channelId=" + CHANNEL + "&addrId=" + addrId, c));
		assertEquals(1, preview.getIntValue("status"));
		assertEquals(124.0, preview.getDoubleValue("totalAmount"), 0.001);

		String orderNo = json(order(c, addrId, "")).getString("orderno");
		assertTrue(orderNo, orderNo.length() > 0);
		assertEquals(0, json(get("mallshoppingcart/getcartcount", c)).getIntValue("count"));

		JSONObject detail = json(get("mallorder/getcustomerorderdetail?orderMainNo=" + orderNo, c));
		assertEquals(124.0, detail.getDoubleValue("TOTAL_AMOUNT"), 0.001);
		assertEquals("MT courier", detail.getString("DELIVER_NAME"));
		assertEquals(2, detail.getJSONArray("product").size());
		JSONArray list = JSONArray.parseArray(get("mallorder/getcustomerorderlist?page=0&count=10", c));
		assertEquals(orderNo, list.getJSONObject(0).getString("ORDER_MAIN_NO"));
		// the order is packed in the background (t_mall_order_package_product)
		Object packed = null;
		for (int i = 0; i < 50 && packed == null; i++, Thread.sleep(100))
			packed = one("select sum(p.PRO_COUNT) from t_mall_order_package_product p join t_mall_order o on o.ORDER_NO=p.ORDER_NO where o.ORDER_MAIN_NO=?", orderNo);
		assertEquals(7, ((Number) packed).intValue());
	}

	@Test
	public void cartLimitMinimumAmountAndDeliveryAreChecked() throws Exception {
		Cookie c = customer("mt-order2");
		// MT-P1 may be bought 5 at a time
		assertEquals("0", json(get("mallshoppingcart/addcart?productid=MT-P1&quantity=6", c)).getString("status"));
		assertEquals(0, json(get("mallshoppingcart/getcartcount", c)).getIntValue("count"));
		assertEquals("1", json(get("mallshoppingcart/addcart?productid=MT-P1&quantity=2", c)).getString("status"));
		String addrId = address(c);
		// 24 is below the order minimum of the cart page
		JSONObject preview = json(get("mallorder/gocreateorderfromcart?channelId=" + CHANNEL + "&addrId=" + addrId, c));
		assertEquals(0, preview.getIntValue("status"));
		assertTrue(preview.getString("message"), preview.getString("message").contains("90"));
		// a delivery that is not date|days|count
		JSONObject bad = json(get("mallorder/ordertopay?channelId=" + CHANNEL + "&addrId=" + addrId + "&deliver=tomorrow&payType=2", c));
		assertEquals("", bad.getString("orderno"));
		assertEquals("配送数据异常", bad.getString("message"));
	}

	/** A default address the back office adds for a customer is that customer's only default. */
	@Test
	public void backOfficeDefaultAddressIsTheCustomers() throws Exception {
		Cookie c = customer("mt-order3");
		String first = address(c);
		String second = json(get("mallconsignee/erpAddconsigneeaddress?customerid=mt-order3&consigneename=MT&consingeephone=13800000000&provinceid=" + PROVINCE
				+ "&cityid=" + CITY + "&areaid=" + AREA + "&address=Road%202&isdefault=1")).getJSONObject("address").getString("ADDR_ID");
		assertEquals("0", one("select ISDEFAULT from t_mall_customer_address where ADDR_ID=?", first).toString());
		assertEquals("1", one("select ISDEFAULT from t_mall_customer_address where ADDR_ID=?", second).toString());
	}

	/** The coupon amount of a store order is the total less the amount paid, in cents. */
	@Test
	public void storeOrderCouponAmountIsInCents() throws Exception {
		sql("delete from t_mall_order_main where ORDER_MAIN_NO='MT-SM1'");
		sql("delete from t_mall_order where ORDER_NO='MT-SO1'");
		sql("insert into t_mall_order_main(ORDER_MAIN_NO,CREATE_TIME,STATUS) values('MT-SM1',now(),16)");
		sql("insert into t_mall_order(ORDER_NO,ORDER_MAIN_NO,DELIVER_DATE,TOTAL_AMOUNT,PAY_AMOUNT,STATUS) values('MT-SO1','MT-SM1',now(),12.3,10.1,16)");
		assertEquals("2.20", json(admin("mallorder/store_order_product?orderNo=MT-SO1")).getString("couponTotalAmount"));
	}

	/** A save of a product that another save is still adding to the cart waits for it and adds to its row. */
	@Test
	public void cartSaveWaitsForAnotherSaveOfTheSameProduct() throws Exception {
		sql("delete from t_mall_shoppingcart where CUSTOMER_ID='mt-order10'");
		t_sys_product product = GlobalLogics.getMallProductLogic().getProduct("MT-P2");
		try (Connection other = DriverManager.getConnection(DB_URL, "root", "")) {
			other.setAutoCommit(false);
			other.createStatement().executeUpdate("insert into t_mall_shoppingcart(CUSTOMER_ID,PRODUCT_ID,GROUP_TYPE,CHANNEL_ID,QUANTITY) values('mt-order10','MT-P2',4,1,1)");
			Thread save = new Thread(() -> ((MallShoppingCartImpl) GlobalLogics.getMallShoppingCartLogic()).saveShoppingCart("mt-order10", 1, product, 2, "", "", 4));
			save.start();
			Thread.sleep(500);
			other.commit();
			save.join();
		}
		assertEquals("3", one("select group_concat(QUANTITY) from t_mall_shoppingcart where CUSTOMER_ID='mt-order10'"));
	}

	/** The cart's load test call (100 adds at once) is for a signed-in ERP user, not for a customer. */
	@Test
	public void cartLoadTestCallNeedsErpSignIn() throws Exception {
		Cookie c = customer("mt-order9");
		assertEquals(20107, json(get("mallshoppingcart/testshoppingcart?ticket=wrong", c)).getIntValue("error_code"));
	}
}
