package com.mirifen.mall;

import static org.junit.Assert.assertEquals;

import java.net.URLEncoder;

import javax.servlet.http.Cookie;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mirifen.common.GlobalLogics;

/**
 * A promotion of an activity is made in the admin (mallPromotion/savePromotion, addPromotionProducts) and listed
 * there and to the activity's customers (no entry point of the program makes the activity itself: its row is put in).
 */
public class MallPromotionTest extends MallTestBase {

	@Test
	public void promotionOfAnActivityIsMadeAndListed() throws Exception {
		sql("delete from t_mall_promotion_product where PROMOTION_ID in (select PROMOTION_ID from t_mall_promotion where PROMOTION_NAME='MT promo')");
		sql("delete from t_mall_promotion where PROMOTION_NAME='MT promo'");
		sql("replace into t_mall_active(ACTIVE_NO,ACTIVE_NAME,STATUS,BEGIN_TIME,END_TIME,CREATE_TIME,BIND_CODE,ACTIVE_TYPE) values('MT-ACT1','MT active',1,now(),now()+interval 10 day,now(),'mtbind1',9701)");
		long now = System.currentTimeMillis();
		String promotion = "{\"limitCount\":100,\"promotionType\":1,\"promotionName\":\"MT promo\",\"beginTime\":" + (now - 3600000) + ",\"endTime\":"
				+ (now + 86400000L * 10) + ",\"status\":1,\"isActive\":1,\"activeNo\":\"MT-ACT1\",\"saleRand\":0,\"sequence\":1,\"flag\":1,\"useCoupon\":1,"
				+ "\"saled\":0,\"userLimitCount\":2}";
		// a promotion without its limit count is refused
		JSONObject noLimit = json(admin("mallPromotion/savePromotion?promotion=" + URLEncoder.encode(promotion.replace("\"limitCount\":100,", ""), "UTF-8")));
		assertEquals("请填写限制数量", noLimit.getString("message"));
		assertEquals(0L, one("select count(*) from t_mall_promotion where PROMOTION_NAME='MT promo'"));
		assertEquals(1, json(admin("mallPromotion/savePromotion?promotion=" + URLEncoder.encode(promotion, "UTF-8"))).getIntValue("status"));
		JSONObject all = json(admin("mallPromotion/queryAll?promotionName=MT%20promo"));
		assertEquals(1, all.getIntValue("ROWS_COUNT"));
		String id = all.getJSONArray("DATAS").getJSONObject(0).getString("PROMOTION_ID");
		assertEquals(100, all.getJSONArray("DATAS").getJSONObject(0).getIntValue("LIMIT_COUNT"));

		String product = "{\"promotionId\":\"" + id + "\",\"productId\":\"MT-P1\",\"promotionPrice\":8,\"originPrice\":12,\"limitCount\":3,\"sequence\":1,"
				+ "\"isshow\":1,\"isvip\":0,\"productType\":\"1\"}";
		assertEquals(1, json(admin("mallPromotion/addPromotionProducts?promotion_product=" + URLEncoder.encode(product, "UTF-8"))).getIntValue("status"));
		// the same product twice in one promotion is refused
		assertEquals(0, json(admin("mallPromotion/addPromotionProducts?promotion_product=" + URLEncoder.encode(product, "UTF-8"))).getIntValue("status"));
		assertEquals("MT-P1", json(admin("mallPromotion/queryPromotionProducts?PROMOTION_ID=" + id)).getJSONArray("DATAS").getJSONObject(0).getString("PRODUCT_ID"));

		Cookie c = customer("mt-promo1");
		JSONArray shown = JSONArray.parseArray(get("mallPromotion/getactivepromotionByActiveType?activeType=9701&bindCode=mtbind1", c));
		assertEquals(id, shown.getJSONObject(0).getString("PROMOTION_ID"));
		assertEquals(8.0, shown.getJSONObject(0).getDoubleValue("PROMOTION_PRICE"), 0.001);
	}

	/** mallPromotion/deleteDeliverConfigTime: a call without sign-in (from outside, through a proxy) deletes nothing; signed in it deletes. */
	@Test
	public void deliverTimeIsDeletedOnlySignedIn() throws Exception {
		sql("delete from t_mall_deliver_config_times where DELIVER_CONFIG_TIMES_ID='97001'");
		sql("insert into t_mall_deliver_config_times(DELIVER_CONFIG_TIMES_ID,DELIVER_CONFIG_TIMES_NAME,STATUS) values('97001','MT times',1)");
		java.net.HttpURLConnection anonymous = (java.net.HttpURLConnection) new java.net.URL(base + "mallPromotion/deleteDeliverConfigTime?id=97001").openConnection();
		anonymous.setRequestProperty("X-Forwarded-For", "127.0.0.1");
		anonymous.getResponseCode();
		assertEquals(1L, one("select count(*) from t_mall_deliver_config_times where DELIVER_CONFIG_TIMES_ID='97001'"));
		assertEquals("1", json(admin("mallPromotion/deleteDeliverConfigTime?id=97001")).getString("msg"));
	}

	/** The columns of a table are read by its name; a name with a quote is no table and has none. */
	@Test
	public void tableColumnsAreReadByName() throws Exception {
		assertEquals(true, GlobalLogics.getMallActiveCorporateLogic().getinformation_schema4Table("t_mall_active").size() > 0);
		assertEquals(0, GlobalLogics.getMallActiveCorporateLogic().getinformation_schema4Table("t_mall_active'").size());
	}
}
