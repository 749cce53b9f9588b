/*
 * Exercises the server's calls to outside services listening on local ports, checking either what
 * the server stores or what a service records. Store creation and website/getAddress must yield
 * points of the form 1xx.x,xx.x that differ between two addresses. A consignee address must get a
 * longitude, and a stored customer position must map back to an area id. The short URL must be
 * stable, and customers pushed to port 18131 and stock posted to 18190 are read back from those
 * services. Work orders created on 18133 are saved, mailed and removed. Most tests delete their
 * own rows first so that reruns start from the same state.
 */
package com.mirifen.couriers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.mirifen.basedevss.base.conf.GlobalConfig;

import stubs.yichuangyun.YichuangyunStandIn;

/**
 * Outside services other than couriers, reached through their settings: geocoding (stores, consignee addresses),
 * reverse geocoding, short URLs, the GrowingIO user push, the ERP3 stock-in and Yichuangyun work orders.
 */
public class OutsideServicesTest extends CourierTestBase {

	/**
	 * UTF-8 form encoding, needed because Chinese names and addresses go into form bodies and
	 * query values.
	 */
	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	@Test
	public void storesAreSavedWithTheirGeocodedPoints() throws Exception {
		String t = signIn();
		sql("delete from t_sys_store_info where origin_shop_id in ('CTOS1','CTOS2')");
		for (int i = 1; i <= 2; i++) {
			String r = post("partner/create_store?ticket=" + t, "station_name=" + enc("店" + i) + "&city_name=" + enc("北京市") + "&area_name=" + enc("朝阳区")
					+ "&station_address=" + enc("建国路" + i + "号") + "&contact_name=Li&phone=1380000000" + i + "&origin_shop_id=CTOS" + i
					+ "&username=u" + i + "&password=p" + i, null);
			assertTrue(r, json(r).getBooleanValue("success"));
		}
		String p1 = String.valueOf(one("select concat(lng,',',lat) from t_sys_store_info where origin_shop_id='CTOS1'"));
		// Accepts a longitude from 100 to 199 followed by a two-digit latitude; for example,
		// 116.46,39.91 matches.
		assertTrue(p1, p1.matches("1\\d\\d\\.\\d+,\\d\\d\\.\\d+"));
		// Two different addresses must give two different points, so an answer that is the same
		// for every query fails here.
		assertNotEquals(p1, one("select concat(lng,',',lat) from t_sys_store_info where origin_shop_id='CTOS2'"));
	}

	/** website/getAddress: the website stores still without a point get the place search's point. */
	@Test
	public void websiteStoresGetTheirPointsFromThePlaceSearch() throws Exception {
		sql("delete from t_sys_store_info where store in ('CTWS1','CTWS2')");
		sql("insert into t_sys_store_info(store,store_name,address,city) values('CTWS1','W1',?,'北京'),('CTWS2','W2',?,'北京')", "朝阳区建国路1号", "海淀区中关村大街2号");
		get("website/getAddress");
		for (String store : new String[] { "CTWS1", "CTWS2" }) {
			String p = null;
			// Polls up to 50 times at 100 ms, about 5 s in all, so the points may be written after
			// get returns.
			for (int i = 0; i < 50 && (p == null || p.isEmpty()); i++) {
				Thread.sleep(100);
				// longitude<>'' skips rows still holding an empty longitude, so null means the
				// point is not filled in yet.
				p = (String) one("select concat(longitude,',',latitude) from t_sys_store_info where store=? and longitude<>''", store);
			}
			assertTrue(store + ": " + p, p != null && p.matches("1\\d\\d\\.\\d+,\\d\\d\\.\\d+"));
		}
		assertNotEquals(one("select longitude from t_sys_store_info where store='CTWS1'"), one("select longitude from t_sys_store_info where store='CTWS2'"));
	}

	@Test
	public void consigneeAddressIsGeocodedAndCustomerPlaceReverseGeocoded() throws Exception {
		sql("replace into t_sys_province(PROVINCE_ID,PROVINCE_NAME,STATUS) values(110000,'北京',1)");
		sql("replace into t_sys_city(CITY_ID,CITY_NAME,PROVINCE_ID,STATUS) values(110100,'北京市',110000,1)");
		sql("replace into t_sys_area(AREA_ID,AREA_NAME,CITY_ID,STATUS) values(110105,'朝阳区',110100,1)");
		sql("delete from t_mall_customer_address where CUSTOMER_ID='CTCA1'");
		JSONObject r = json(post("mallconsignee/erpAddconsigneeaddress", "customerid=CTCA1&consigneename=Li&consingeephone=13900000005&provinceid=110000"
				+ "&cityid=110100&areaid=110105&address=" + enc("朝阳区建国路100号"), null));
		assertEquals(r.toString(), 1, r.getIntValue("status"));
		// The saved address must carry a longitude of the form 1xx.x, which shows the geocoding
		// result was stored.
		assertTrue(String.valueOf(one("select LONGITUDE from t_mall_customer_address where CUSTOMER_ID='CTCA1'")).matches("1\\d\\d\\.\\d+"));

		sql("delete from t_mall_customer where CUSTOMER_ID='CTCA1'");
		// POSITION_X gets 39.92 and POSITION_Y gets 116.44; the row's SIGN, ctca1-sign, is what
		// getCustomerLocation takes as userTicket.
		sql("insert into t_mall_customer(CUSTOMER_ID,LOGIN_NAME,NICK_NAME,SIGN,LEVEL,CUSTOMER_FROM,SUBSCRIBE,POSITION_X,POSITION_Y) values('CTCA1','ctca1','ctca1','ctca1-sign',1,1,0,'39.92','116.44')");
		// The reverse lookup must land on area 110105, the area seeded above for the same district
		// name.
		assertEquals("110105", json(get("mallconsignee/getCustomerLocation?userTicket=ctca1-sign")).getString("areaId"));
	}

	@Test
	public void shortUrlComesFromTheService() throws Exception {
		String s = get("dashboard/s").replace("\"", "");
		assertTrue(s, s.startsWith("http://127.0.0.1:18132/") && s.length() > "http://127.0.0.1:18132/".length());
		assertEquals(s, get("dashboard/s").replace("\"", ""));
	}

	@Test
	public void customersArePushedToGrowingIO() throws Exception {
		// the export pages from the start kept in push.data.dir plus 100: customers sorted last are in the pages pushed
		File dir = Files.createTempDirectory("ct-push").toFile();
		// Changes the shared configuration in this JVM, where the server also runs, so the new
		// directory holds for the server and for any later test.
		GlobalConfig.get().put("push.data.dir", dir.getPath());
		String nick = "ct" + System.currentTimeMillis();
		StringBuilder rows = new StringBuilder();
		// i runs from 0 to 100, giving 101 rows with ids zzCTG1000 to zzCTG1100 and login names
		// zzctg0 to zzctg100, all with the same fresh nick.
		for (int i = 0; i <= 100; i++)
			rows.append(i > 0 ? "," : "").append("('zzCTG").append(1000 + i).append("','zzctg").append(i).append("','").append(nick).append("','zzctg-").append(i).append("',1,1,0)");
		sql("replace into t_mall_customer(CUSTOMER_ID,LOGIN_NAME,NICK_NAME,SIGN,LEVEL,CUSTOMER_FROM,SUBSCRIBE) values" + rows);
		get("push/sensorsPost");
		String users = "";
		// Polls the service at port 18131 up to 50 times at 200 ms, about 10 s, until the fresh
		// nick appears in its user list.
		for (int i = 0; i < 50 && !users.contains(nick); i++) {
			Thread.sleep(200);
			users = stub(18131, "/stub/users", null);
		}
		// zzCTG1100 is the last id in the batch, and its record under the project key must carry
		// the nick.
		JSONObject last = json(users).getJSONObject("YOUR_PROJECT_KEY_ID").getJSONObject("zzCTG1100");
		assertEquals(users, nick, last.getString("NICK_NAME"));
	}

	@Test
	public void stockAddedIsPostedToErp3() throws Exception {
		String t = signIn();
		String pro = "CTE3" + System.currentTimeMillis();
		sql("delete from t_sys_product_kc_sj_channel where PRO_ID like 'CTE3%'");
		// For i of 1 and 2 this posts product pro1 with COUNT 5 on 2031-03-01 and pro2 with COUNT
		// 10 on 2031-03-02, read back below under KW_ID/PRO_ID/DATE keys.
		for (int i = 1; i <= 2; i++)
			assertTrue(post("channel_forecast/add_stock?ticket=" + t, "KW_ID=98161&PARTNER_NO=CTPN&DATE=2031-03-0" + i + "&PRO_ID=" + pro + i + "&COUNT=" + (5 * i) + "&OLD_COUNT=0", null)
					.contains("true"));
		JSONObject stock = json(stub(18190, "/stub/outputs", null)).getJSONObject("stock");
		assertEquals(5, stock.getIntValue("98161/" + pro + "1/2031-03-01"));
		assertEquals(10, stock.getIntValue("98161/" + pro + "2/2031-03-02"));
	}

	@Test
	public void yichuangyunWorkOrderIsSaved() throws Exception {
		// A Basic Authorization header made from Base64 of ID_CODE:PWD taken from the class
		// serving port 18133.
		String auth = "Basic " + Base64.getEncoder().encodeToString((YichuangyunStandIn.ID_CODE + ":" + YichuangyunStandIn.PWD).getBytes("UTF-8"));
		String user = call("http://127.0.0.1:18133/apiv2/users.json", auth,
				"{\"user\":{\"name\":\"顾客甲\",\"phone\":\"13900000006\",\"wechat_openid\":\"ct-open-ycy\"}}");
		String uid = json(user).getJSONObject("user").getString("id");
		// field_9042 holds a JSON array string whose second entry is later expected as TYPE2, and
		// field_9043 names the product seeded just below.
		String ticket = call("http://127.0.0.1:18133/apiv2/tickets.json", auth, "{\"ticket\":{\"title\":\"ct leak\",\"description\":\"<p>box broken</p>\","
				+ "\"requester_id\":" + uid + ",\"custom_fields\":[{\"name\":\"field_9042\",\"value\":\"[\\\"产品问题\\\",\\\"包装破损\\\"]\"},"
				+ "{\"name\":\"field_9043\",\"value\":\"3000000000000000901\"}]}}");
		// Gives the product named in field_9043 a row, so the saved query can be joined to the
		// name checked below.
		sql("replace into t_sys_product(PRO_ID,PRO_NAME,PRO_CODE) values('3000000000000000901','问题品','CTYCY1')");
		String gid = json(ticket).getJSONObject("ticket").getString("id");
		sql("delete from t_kefu_user_query where WORK_ORDER_ID=?", gid);

		// content is a single form field whose value is itself a query, gid=…&uid=…, so the whole
		// query is URL-encoded once.
		String r = post("yichuangyun_info/save_workorder_record", "content=" + enc("gid=" + gid + "&uid=" + uid), null);
		// The QUERY_ID returned in the answer must be the one stored for this work order.
		assertEquals(r, json(r).getString("QUERY_ID"), one("select QUERY_ID from t_kefu_user_query where WORK_ORDER_ID=?", gid));
		assertEquals("ct-open-ycy", one("select OPEN_ID from t_kefu_user_query where WORK_ORDER_ID=?", gid));
		assertEquals("包装破损", one("select TYPE2 from t_kefu_user_query where WORK_ORDER_ID=?", gid));
		assertEquals("<p>box broken</p>", one("select CHAT_LOG from t_kefu_user_query where WORK_ORDER_ID=?", gid));
		assertEquals("问题品", one("select p.PRO_NAME from t_kefu_user_query_pro p join t_kefu_user_query q on q.QUERY_ID=p.QUERY_ID where q.WORK_ORDER_ID=?", gid));

		// the work order mailed to each e-mail user (ids come quoted from SqlUtils.joinStrUnique)
		String t = signIn();
		// Empties the mail-user table so that it holds only user 900001, the id signIn seeds,
		// which the data count of 1 checks.
		sql("delete from t_kefu_email_user");
		sql("insert into t_kefu_email_user(USER_ID,DISPLAY_NAME) values('900001','Tester')");
		r = post("yichuangyun_info/send_email", "ticket=" + t + "&workId=" + gid, null);
		assertTrue(r, r.contains("\"data\":1"));
	}

	/** A Yichuangyun push whose last field is empty still removes its work order. */
	@Test
	public void yichuangyunPushWithAnEmptyFieldRemovesTheWorkOrder() throws Exception {
		sql("delete from t_kefu_user_query where WORK_ORDER_ID in ('CTYR1','CTYR2')");
		sql("insert into t_kefu_user_query(QUERY_ID,WORK_ORDER_ID) values('CTYQ1','CTYR1'),('CTYQ2','CTYR2')");
		// title= is the empty last field; only CTYR1 is named, so CTYR2 must survive.
		post("yichuangyun_info/remove_workorder_record", "content=" + enc("gid=CTYR1&title="), null);
		assertEquals(null, one("select QUERY_ID from t_kefu_user_query where WORK_ORDER_ID='CTYR1'"));
		assertEquals("CTYQ2", one("select QUERY_ID from t_kefu_user_query where WORK_ORDER_ID='CTYR2'"));
	}

	/** POST of JSON to an outside service with an Authorization header: the answer. */
	private static String call(String url, String authorization, String json) throws Exception {
		// Posts straight to the given URL rather than through base; the body is written before
		// reading, and a status of 400 or more makes getInputStream throw.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		c.setRequestProperty("Authorization", authorization);
		c.getOutputStream().write(json.getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}
}
