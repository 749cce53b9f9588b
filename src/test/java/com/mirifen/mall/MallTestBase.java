/*
 * Seeds, once per test class, a mall setup that stands on its own: a province, city and area, two
 * products, a warehouse serving the area through one courier with an all-day delivery window, and
 * a channel tied to that warehouse. Subclasses then get helpers that sign a fresh customer in and
 * drive the HTTP endpoints as that customer. customer returns the session cookie that call, get,
 * address and order then send, while admin appends the ticket that seedMall stores. A test goes
 * customer, then address, then order, and JUnit has already run seedMall before any of them.
 */
package com.mirifen.mall;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;

import com.mirifen.ServerTestBase;
import com.mirifen.common.GlobalLogics;

/**
 * Mall tests: rows of the mall part (ids MT-*, 97xxx), a customer signed in through MallCustomerLogic.login
 * (as com.mirifen.common.MallSignInTest does) and calls with its cookie.
 */
public abstract class MallTestBase extends ServerTestBase {

	/** the part's channel: its own warehouse, courier and no stock check (t_mall_channel.PRO_INVENTORY=0) */
	static final int CHANNEL = 9701;
	/**
	 * Ids of the seeded place rows: AREA is chained to CITY and CITY to PROVINCE, and address
	 * sends the same ids as form values.
	 */
	static final int PROVINCE = 97000, CITY = 97001, AREA = 97002;
	/**
	 * Admin ticket from signIn, set once in seedMall and shared by every test of the class through
	 * admin.
	 */
	protected static String ticket;

	@BeforeClass
	public static void seedMall() throws Exception {
		ticket = signIn();
		// replace keeps reruns from failing on duplicate keys, since each row overwrites any
		// leftover from an earlier run.
		sql("replace into t_sys_province(PROVINCE_ID,PROVINCE_NAME,STATUS,ORDINARY_STATUS) values(?,'MtProv',1,1)", PROVINCE);
		sql("replace into t_sys_city(CITY_ID,CITY_NAME,PROVINCE_ID,STATUS,OPEN_CITY_STATUS,ORDINARY_STATUS) values(?,'MtCity',?,1,1,1)", CITY, PROVINCE);
		sql("replace into t_sys_area(AREA_ID,AREA_NAME,CITY_ID,STATUS,ORDINARY_STATUS) values(?,'MtArea',?,1,1)", AREA, CITY);
		// Products are removed and inserted anew instead of replaced, so the insert below must
		// always run after this delete.
		sql("delete from t_sys_product where PRO_ID like 'MT-P%'");
		// Placeholders in order: id, code, the three PRO_PRICE columns, name, short name, other
		// name, LIMIT_BUY_COUNT, PRO_PRICE1 and PRO_PRICE2. Every other column is fixed.
		String p = "insert into t_sys_product(PRO_ID,PRO_CODE,PRO_TYPE,PRO_TYPE_ID,SOLD_TYPE,PRO_SPEC,PRO_DW,PRO_PRICE,PRO_PRICE_1,PRO_PRICE_2,PRO_NAME,PRO_NAME_SX,"
				+ "PRO_OTHER_NAME,CREATE_TIME,PRO_STATE,PERIOD,SORT,LIMIT_BUY_COUNT,LIMIT_BUY_COUNT_DAILY,SHOW_STATE,PRO_SIZE,TRANSPORT_TYPE,ERP_SORT,ERP_SHOW,"
				+ "PRO_PRICE1,PRO_PRICE2,PLATFORM_GROUP_ID) values(?,?,'1',1,'1','100g','cup',?,?,?,?,?,?,now(),1,21,1,?,0,1,1,1,1,1,?,?,1000)";
		// MT-P1 costs 12 in all five price columns with LIMIT_BUY_COUNT 5. MT-P2 below costs 20
		// with LIMIT_BUY_COUNT 0.
		sql(p, "MT-P1", "MTP1", "12", "12", "12", "MT Yogurt", "MTY", "MTY", 5, "12", "12");
		sql(p, "MT-P2", "MTP2", "20", "20", "20", "MT Milk", "MTM", "MTM", 0, "20", "20");
		sql("replace into t_sys_kw(KW_ID,KW_NAME,LEVEL,PROVINCE,CITY,AREA,AREA_ID,ISPREPOSITION,KW_TYPE) values('MT-KW1','MT warehouse',1,'MtProv','MtCity','MtArea','97002',0,1)");
		// Row 97011 links warehouse MT-KW1 to area 97002 and courier 9701. The delivery-time rows
		// and the t_mall_deliver row hang on these same ids.
		sql("replace into t_sys_kw_area(ID,KW_ID,AREA_ID,DELIVER_ID,TRANSPORT_TYPE,SORT,STATUS) values(97011,'MT-KW1','97002',9701,'1',1,1)");
		sql("delete from t_sys_kw_deliver_area_time where DELIVER_AREA_ID=97011");
		// One window from 00:00:00 to 23:59:59, so any time of day of the test run falls inside
		// it.
		sql("insert into t_sys_kw_deliver_area_time(DELIVER_AREA_ID,TRANSPORT_TYPE,TYPE,BEGIN_TIME,END_TIME,DAYS) values(97011,'1',1,'00:00:00','23:59:59',1)");
		sql("replace into t_mall_deliver(DELIVER_ID,DELIVER_NAME,STATUS,ORDER_INTERFACE_FLAG) values(9701,'MT courier',1,0)");
		sql("replace into t_mall_channel_kw(CHANNEL_ID,KW_ID) values(?,'MT-KW1')", CHANNEL);
		sql("replace into t_mall_channel(CHANNEL_ID,CHANNEL_NAME,CHANNEL_CLASS,PRO_INVENTORY,STATUS) values(?,'MT channel',1,0,1)", CHANNEL);
	}

	/** A new customer (rows of an earlier run removed), signed in: its cookie. */
	static Cookie customer(String id) throws Exception {
		// Clears the id from every table an earlier run of the same test may have filled, so the
		// customer starts with no cart, addresses, tickets or orders.
		sql("delete from t_mall_customer where CUSTOMER_ID=?", id);
		sql("delete from t_mall_shoppingcart where CUSTOMER_ID=?", id);
		sql("delete from t_mall_customer_address where CUSTOMER_ID=?", id);
		sql("delete from t_mall_cashticket_customer where CUSTOMER_ID=?", id);
		sql("delete from t_mall_order_main where CUSTOMER_ID=?", id);
		// nanoTime makes the sign differ on each call, and login below must be given this same
		// value.
		String sign = id + "-" + System.nanoTime();
		sql("insert into t_mall_customer(CUSTOMER_ID,LOGIN_NAME,NICK_NAME,SIGN,LEVEL,CUSTOMER_FROM,SUBSCRIBE) values(?,?,?,?,1,1,0)", id, id + "-login", id, sign);
		List<Cookie> set = new ArrayList<Cookie>();
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(MallTestBase.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(x, m, a) -> m.getName().equals("getServerName") ? "127.0.0.1" : null);
		// The response proxy records, in order, each cookie that login adds and returns null to
		// every other call.
		HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(MallTestBase.class.getClassLoader(), new Class<?>[] { HttpServletResponse.class },
				(x, m, a) -> {
					if (m.getName().equals("addCookie"))
						set.add((Cookie) a[0]);
					return null;
				});
		GlobalLogics.getMallCustomerLogic().login(res, req, id + "-login", sign);
		// The first cookie added is taken as the session. If login adds none, get(0) throws
		// IndexOutOfBoundsException.
		return set.get(0);
	}

	/** GET (body null) or form POST with the customer's cookie. */
	static String call(String path, Cookie c, String body) throws Exception {
		// Relative paths are put after base, and a path that already starts with http: is used as
		// it is.
		HttpURLConnection con = (HttpURLConnection) new URL(path.startsWith("http:") ? path : base + path).openConnection();
		if (c != null)
			con.setRequestProperty("Cookie", c.getName() + "=" + c.getValue());
		if (body != null) {
			// Enabling output makes HttpURLConnection send a POST, so without a body the request
			// stays a GET.
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = con.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Statuses of 400 and above are read from the error stream, so a failure's body is
		// returned instead of an IOException being thrown. That stream may be null, which yields
		// an empty string.
		InputStream in = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (in != null)
			in.transferTo(buf);
		return buf.toString("UTF-8");
	}

	static String get(String path, Cookie c) throws Exception {
		return call(path, c, null);
	}

	/** ERP call with the signed-in admin's ticket. */
	static String admin(String path) throws Exception {
		// Joins the ticket with & when the path already has a query and with ? otherwise: a/b
		// becomes a/b?ticket=… and a/b?x=1 becomes a/b?x=1&ticket=….
		return get(path + (path.contains("?") ? "&" : "?") + "ticket=" + ticket);
	}

	/** Adds a consignee address in the part's area: its ADDR_ID. */
	static String address(Cookie c) throws Exception {
		// Sends the seeded area, city and province ids, so the address lies where warehouse MT-KW1
		// delivers, and marks it as the default.
		String r = get("mallconsignee/addconsigneeaddress?address=Road%201&housenum=3&areaid=" + AREA + "&cityid=" + CITY + "&provinceid=" + PROVINCE
				+ "&consigneename=MT&consingeephone=13800000000&isdefault=1", c);
		// Reads ADDR_ID from the address object of the JSON answer, so an answer without it fails
		// here.
		return json(r).getJSONObject("address").getString("ADDR_ID");
	}

	/** Places the cart as an order delivered tomorrow: the answer of mallorder/ordertopay. */
	static String order(Cookie c, String addrId, String cashNo) throws Exception {
		// LocalDate.toString gives yyyy-MM-dd, which forms the first part of the deliver value.
		String tomorrow = java.time.LocalDate.now().plusDays(1).toString();
		// %7C is the URL encoding of |, so deliver reaches the server as the date, 7 and 1 joined
		// by bars. cashNo is appended without encoding.
		return get("mallorder/ordertopay?channelId=" + CHANNEL + "&addrId=" + addrId + "&deliver=" + tomorrow + "%7C7%7C1&payType=2&cashno=" + cashNo, c);
	}
}
