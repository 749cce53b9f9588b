/*
 * Drives the Yanxuan endpoint with requests signed from the configured app key and secret. A stub
 * on port 18107 plays the far side: it is handed a signed callback URL with the order body, or
 * asked for the packages it got. Tests clear channel 214's import rows for their order number
 * first, so reruns start clean. They then check reply codes and import or deliver rows by SQL. The
 * query helpers build every signed URL, with the good or a bad sign and a chosen timestamp.
 */
package com.mirifen.couriers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.security.MessageDigest;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.mirifen.basedevss.base.conf.GlobalConfig;

/** NetEase Yanxuan (wyyx): orders Yanxuan pushes (signed) are taken into the order import; bad signatures and cancels. */
public class WyyxTest extends CourierTestBase {

	/**
	 * Signs with the current Unix time in seconds.
	 */
	private static String query(String method, boolean goodSign) throws Exception {
		return query(method, goodSign, System.currentTimeMillis() / 1000);
	}

	/**
	 * The signed text is secret + "appKey" + key + "timestamp" + ts + secret, and the method is
	 * not part of it, so one sign fits create and cancel. Missing config keys fall back to "".
	 * Query values are not URL-encoded.
	 */
	private static String query(String method, boolean goodSign, long time) throws Exception {
		String key = GlobalConfig.get().getString("wyyx.server.appkey", "");
		String secret = GlobalConfig.get().getString("wyyx.server.appsecret", "");
		String ts = String.valueOf(time);
		// MD5 yields 16 bytes, which the loop turns into 32 uppercase hex digits.
		byte[] d = MessageDigest.getInstance("MD5").digest((secret + "appKey" + key + "timestamp" + ts + secret).getBytes("UTF-8"));
		StringBuilder sign = new StringBuilder();
		for (byte b : d)
			sign.append(String.format("%02X", b));
		return "wyyx/create_order?appKey=" + key + "&timestamp=" + ts + "&method=" + method + "&sign=" + (goodSign ? sign : "BAD");
	}

	/**
	 * One order, outNumber CTYX1, with a single sale item: SKU CTSKU1 times 2.
	 */
	private static final String ORDER = "{\"data\":[{\"supplierId\":\"s1\",\"outNumber\":\"CTYX1\",\"storeHouseId\":\"h1\",\"orderNo\":\"YX-CTYX1\","
			+ "\"payTimeStr\":\"2031-03-05 10:00:00\",\"remark\":\"\",\"receiverInfo\":{\"receiverName\":\"Wang\",\"zipCode\":\"100000\","
			+ "\"receiverPhone\":\"13900000003\",\"provinceName\":\"北京\",\"cityName\":\"北京市\",\"districtName\":\"朝阳区\","
			+ "\"receiverAddress\":\"Road 7\"},\"saleItems\":[{\"skuIdStr\":\"CTSKU1\",\"itemCount\":2}]}]}";

	@Test
	public void pushedOrderIsImportedAndCancelled() throws Exception {
		sql("delete from t_mall_order_import_record where CHANNEL_ID=214 and CHANNEL_ORDER_NO='CTYX1'");
		// The SKU is re-seeded with channel price 12.5 on channel 214. The import price 25.0 is 2
		// × 12.5.
		sql("delete from t_sys_tmall_sku where TMALL_SKU='CTSKU1'");
		sql("insert into t_sys_tmall_sku(TMALL_SKU,TMALL_SKU_NAME,CHANNEL_ID,CHANNEL_PRICE) values('CTSKU1','Yx sku',214,12.5)");
		// The callback is a full URL with its own & and =, so it is URL-encoded as one parameter
		// value.
		String cb = URLEncoder.encode(base + query("yx.supplier.push.order.create", true), "UTF-8");
		JSONObject r = json(stub(18107, "/stub/push_order?callback=" + cb, ORDER));
		assertEquals(r.toString(), 200, r.getIntValue("code"));
		assertEquals("CTYX1", r.getJSONArray("data").getJSONObject(0).getString("outNumber"));
		assertNotNull(one("select IMPORT_NO from t_mall_order_import_record where CHANNEL_ID=214 and CHANNEL_ORDER_NO='CTYX1'"));
		// the order's SKUs (2 x 12.50) and Yanxuan's order number are kept, as the Yanxuan order export reads them
		assertEquals(25.0, Double.parseDouble((String) one("select PRICE from t_mall_order_import_record where CHANNEL_ID=214 and CHANNEL_ORDER_NO='CTYX1'")), 0.001);
		assertEquals("CTSKU1", one("select CHANNEL_SKU from t_mall_order_import_record where CHANNEL_ID=214 and CHANNEL_ORDER_NO='CTYX1'"));
		JSONObject remark = json((String) one("select REMARK from t_mall_order_import_record where CHANNEL_ID=214 and CHANNEL_ORDER_NO='CTYX1'"));
		// sku_detail starts with the SKU, then @, then the item count.
		assertTrue(remark.getString("sku_detail"), remark.getString("sku_detail").startsWith("CTSKU1@2"));
		assertEquals("YX-CTYX1", remark.getString("channel_code"));

		// not yet made into an order: cancelling drops the import
		JSONObject c = json(post(query("yx.supplier.push.order.cancel", true), "{\"data\":[{\"outNumber\":\"CTYX1\"}]}", "application/json"));
		// Each cancelled outNumber gets its own result entry, and "1" marks this one.
		assertEquals(c.toString(), "1", c.getJSONArray("data").getJSONObject(0).getString("result"));
		assertNull(one("select IMPORT_NO from t_mall_order_import_record where CHANNEL_ID=214 and CHANNEL_ORDER_NO='CTYX1'"));
	}

	@Test
	public void pushWithBadSignatureOrOldTimeIsRefused() throws Exception {
		sql("delete from t_mall_order_import_record where CHANNEL_ID=214 and CHANNEL_ORDER_NO='CTYX1'");
		// A bad sign is refused with code 1004.
		JSONObject r = json(post(query("yx.supplier.push.order.create", false), ORDER, "application/json"));
		assertEquals(1004, r.getIntValue("code"));
		// A correct sign with a timestamp 600 seconds back is refused with code 1003.
		r = json(post(query("yx.supplier.push.order.create", true, System.currentTimeMillis() / 1000 - 600), ORDER, "application/json"));
		assertEquals(1003, r.getIntValue("code"));
		// Neither refused push left an import row.
		assertNull(one("select IMPORT_NO from t_mall_order_import_record where CHANNEL_ID=214 and CHANNEL_ORDER_NO='CTYX1'"));
	}

	@Test
	public void waybillIsSentBackToYanxuan() throws Exception {
		String t = signIn();
		seedOrder("CTYX2", 9824, "YX");
		// The main order goes onto channel 214, the same channel as the import row inserted below.
		sql("update t_mall_order_main set CHANNEL_ID=214 where ORDER_MAIN_NO='CTYX2M'");
		// The waybill and delivery day set here are what the manual push for that DATE sends.
		sql("update t_mall_order set WAYBILL_NO='SFCTYX2', DELIVER_DATE='2031-03-22' where ORDER_NO='CTYX2'");
		sql("delete from t_mall_order_import_record where CHANNEL_ID=214 and CHANNEL_ORDER_NO='OUTCTYX2'");
		// The import row links Yanxuan's order number OUTCTYX2 to main order CTYX2M. The deliver
		// record is then keyed by that number as TID.
		sql("insert into t_mall_order_import_record(IMPORT_NO,CHANNEL_ID,CHANNEL_ORDER_NO,ORDER_MAIN_NO) values('CTIMPYX2',214,'OUTCTYX2','CTYX2M')");
		sql("delete from t_sys_tmall_deliver_record where TID='OUTCTYX2'");
		// The reply is trimmed before it is compared with "true".
		assertEquals("true", get("wyyx/push_order_deliver_manual?DATE=2031-03-22&ticket=" + t).trim());
		assertEquals(1, ((Number) one("select STATUS from t_sys_tmall_deliver_record where TID='OUTCTYX2'")).intValue());
		// The stub's package log must hold the waybill set above.
		assertTrue(stub(18107, "/stub/packages", null).contains("SFCTYX2"));
	}
}
