/*
 * Exercises the order import and update endpoints end to end. document() builds a signed order
 * document and importOrder() posts it URL-encoded as the whole request body. The tests then check
 * the rows written and the refusals for a bad signature, a repeated channel order number and an
 * empty body. Each import test first deletes the main order rows of its own channel order numbers,
 * so a rerun starts from none. The last two tests check that two other order endpoints refuse a
 * wrong ticket, and that one of them answers an admin call.
 */
package com.mirifen.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

/** order/importorder takes an order document of another channel (the JSON is the request's one parameter). */
public class OrderImportTest extends MallTestBase {

	/** An order document of the part's channel, signed as OrderImportImpl checks (token mall.orderimport.token is empty). */
	static String document(String no, String sign) throws Exception {
		// The body has one delivery with two products, 12 x 2 + 20 x 1 = 44, which matches
		// totalAmount, orderAmount and payAmount; the closing brace and the signature field are
		// added at the end.
		String body = "\"channelId\":" + CHANNEL + ",\"mainOrderNo\":\"" + no + "\",\"userId\":\"mt-imp\",\"createTime\":\"2026-01-02 10:00:00\","
				+ "\"payTime\":\"2026-01-02 10:01:00\",\"status\":3,\"orderType\":1,\"remark\":\"imp\",\"totalAmount\":44.0,\"orderAmount\":44.0,"
				+ "\"payType\":2,\"payAmount\":44.0,\"successPay\":1,\"freight\":0,\"orderDeliverEntities\":[{\"consigneeName\":\"MT\","
				+ "\"consigneePhone\":\"13800000000\",\"consigneeProvince\":\"MtProv\",\"consigneeCity\":\"MtCity\",\"consigneeArea\":\"MtArea\","
				+ "\"consigneeAddress\":\"Road 2\",\"deliverDate\":\"2026-01-04\",\"orderNo\":\"" + no + "-1\",\"orderProductEntities\":["
				+ "{\"groupType\":4,\"groupId\":\"MT-P1\",\"productId\":\"MT-P1\",\"productName\":\"MT Yogurt\",\"unitPrice\":12,\"quantity\":2},"
				+ "{\"groupType\":4,\"groupId\":\"MT-P2\",\"productId\":\"MT-P2\",\"productName\":\"MT Milk\",\"unitPrice\":20,\"quantity\":1}]}]";
		// A null sign asks for the signature computed here; any other value is sent as given,
		// which is how the bad-signature test gets its refused document.
		if (sign == null) {
			StringBuilder hex = new StringBuilder();
			// MD5 over channel, order number, user id and the amount with two decimals, each
			// followed by a pipe, written as lower-case hex with two digits per byte.
			for (byte b : MessageDigest.getInstance("MD5").digest((CHANNEL + "|" + no + "|mt-imp|44.00|").getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			sign = hex.toString();
		}
		// The signature travels in the field named sigin.
		return "{" + body + ",\"sigin\":\"" + sign + "\"}";
	}

	static JSONObject importOrder(String doc) throws Exception {
		return json(post("order/importorder", URLEncoder.encode(doc, "UTF-8"), null));
	}

	@Test
	public void orderFileIsImportedAndUpdated() throws Exception {
		sql("delete from t_mall_order_main where CHANNEL_ORDER_NO='MT-IMP-1'");
		// A state of "1" means the import was accepted.
		assertEquals("1", importOrder(document("MT-IMP-1", null)).getString("state"));
		String main = (String) one("select ORDER_MAIN_NO from t_mall_order_main where CHANNEL_ID=9701 and CHANNEL_ORDER_NO='MT-IMP-1'");
		assertEquals(44.0, ((Number) one("select TOTAL_AMOUNT from t_mall_order where ORDER_MAIN_NO=?", main)).doubleValue(), 0.001);
		// The consignee province, city and area names in the document must resolve to the base's
		// AREA id.
		assertEquals(AREA, ((Number) one("select CONSIGNEE_AREAID from t_mall_order where ORDER_MAIN_NO=?", main)).longValue());
		// Two of the first product plus one of the second gives 3.
		assertEquals(3, ((Number) one("select sum(QUANTITY) from t_mall_order_product where ORDER_MAIN_NO=?", main)).intValue());
		// The update names the order by channel and channel order number, not by the main order
		// number the import created.
		String update = "{\"channelId\":" + CHANNEL + ",\"mainOrderNo\":\"MT-IMP-1\",\"status\":6}";
		assertEquals("1", json(post("order/updateorder", URLEncoder.encode(update, "UTF-8"), null)).getString("state"));
		assertEquals(6, ((Number) one("select STATUS from t_mall_order_main where ORDER_MAIN_NO=?", main)).intValue());
	}

	@Test
	public void badSignatureDuplicateAndEmptyAreRefused() throws Exception {
		sql("delete from t_mall_order_main where CHANNEL_ORDER_NO in ('MT-IMP-2','MT-IMP-3')");
		JSONObject bad = importOrder(document("MT-IMP-2", "0123456789abcdef0123456789abcdef"));
		assertEquals("0", bad.getString("state"));
		assertEquals("签名错误", bad.getString("message"));
		// A refused document writes no main order row.
		assertEquals(0L, one("select count(*) from t_mall_order_main where CHANNEL_ORDER_NO='MT-IMP-2'"));
		assertEquals("1", importOrder(document("MT-IMP-3", null)).getString("state"));
		JSONObject twice = importOrder(document("MT-IMP-3", null));
		// Importing the same channel order number a second time is refused and still leaves one
		// row.
		assertEquals("订单已存在", twice.getString("message"));
		assertEquals(1L, one("select count(*) from t_mall_order_main where CHANNEL_ORDER_NO='MT-IMP-3'"));
		// An empty body is refused with the empty-parameter message.
		assertTrue(json(post("order/importorder", "", null)).getString("message").contains("参数为空"));
	}

	/** order/testa sends tickets to the mini program's customers: only for a signed-in ERP user. */
	@Test
	public void ticketSendingTestCallNeedsErpSignIn() throws Exception {
		// A wrong ticket gets error_code 20107.
		assertEquals(20107, json(get("order/testa?ticket=wrong")).getIntValue("error_code"));
	}

	/** order/hello cancels a fixed customer's order: only for a signed-in ERP user. */
	@Test
	public void orderCancelTestCallNeedsErpSignIn() throws Exception {
		assertEquals(20107, json(get("order/hello?ticket=wrong")).getIntValue("error_code"));
		assertEquals(6, json(admin("order/hello")).getIntValue("status"));
	}
}
