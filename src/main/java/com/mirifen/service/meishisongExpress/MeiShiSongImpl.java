/*
 * Sends JSON requests to a delivery platform's open API by HTTPS POST. init loads the credentials
 * and shop identifiers into static fields. Each public call then builds a request map with access
 * key, command, version, ticket and a Unix-second time, signs it with getSign and hands it to
 * postData. createOrder first calls canArrived to get the distribution center for the consignee
 * address, and submits the order only when one comes back. postData unwraps body.data from a
 * code-200 reply and otherwise yields an empty Record, so callers see failure as an empty result.
 */
package com.mirifen.service.meishisongExpress;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

public class MeiShiSongImpl implements MeiShiSongLogic, Initializable {
	private static final Logger L = Logger.getLogger(MeiShiSongImpl.class);

	/**
	 * Static and shared by every instance, written only in init, so init must run before any
	 * request is built; SHOP_ID is sent as partner_id and SHOP_NO as shop_id.
	 */
	private static String ACCESS_KEY;
	private static String SECRET_KEY;
	private static String SHOP_ID;
	private static String SHOP_NO;

	@Override
	public void init() {
		Configuration conf = GlobalConfig.get();
		ACCESS_KEY = conf.getString("mss.access.key",
				"YOUR_ACCESS_KEY");
		SECRET_KEY = conf.getString("mss.secret.key",
				"YOUR_SECRET_KEY");
		SHOP_ID = conf.getString("mss.shop.id", "YOUR_SHOP_ID");
		SHOP_NO = conf.getString("mss.shop.no", "YOUR_SHOP_NO");
		// This is a JVM-wide JSSE property, so it applies to every TLS connection in the process,
		// not only to these requests.
		System.setProperty("sun.security.ssl.allowUnsafeRenegotiation", "false");

	}

	@Override
	public void destroy() {

	}

	public Record createOrder(Record order) {
		Record canOrderArrived = canArrived(order.getString("CONSIGNEE_CITYNAME"),
				order.getString("CONSIGNEE_ADDR"));
		// Only create the order when the address is served by a distribution center
		if(canOrderArrived.has("dc_id")&&canOrderArrived.getString("dc_id").length()>0) {
			long time = System.currentTimeMillis();
			Map<String, Object> request_map = new HashMap<>();
			request_map.put("access_key", ACCESS_KEY);
			request_map.put("cmd", "o3.biz.order.create");
			// The API takes whole seconds, e.g. 1468389448123 ms becomes 1468389448.
			request_map.put("time", time / 1000);
			request_map.put("version", "v2.0");
			Map<String, Object> body_map = new HashMap<>();
			body_map.put("channel", "1000");
			body_map.put("city_code", MSSUtil.getCityCode(order.getString("CONSIGNEE_CITYNAME")));
			Map<String, Object> con_map = new HashMap<>();
			// The parts are joined with no separator, from province down to house number.
			con_map.put("address", order.getString("CONSIGNEE_PROVINCENAME") + order.getString("CONSIGNEE_CITYNAME")
					+ order.getString("CONSIGNEE_AREANAME") + order.getString("CONSIGNEE_ADDR")
					+ order.getString("CONSIGNEE_HOUSENUM"));
			con_map.put("tel", order.getString("CONSIGNEE_TEL"));
			con_map.put("name", order.getString("CONSIGNEE_NAME"));
			con_map.put("mobile", order.getString("CONSIGNEE_PHONE"));
			body_map.put("consignee", con_map);
			List<Object> ext_list = new ArrayList<>();
			ext_list.add("delivery");
			body_map.put("extra_services_type", ext_list);
			Map<String, Object> ext_delivery_map = new HashMap<>();
			ext_delivery_map.put("delivery_partner_id", "56d7fc3b998269157af22325");
			ext_delivery_map.put("production_code", "mssy04");
			// The same dc_id is set both on the delivery service and on its pick_up block.
			ext_delivery_map.put("dc_id", canOrderArrived.getString("dc_id"));

			Map<String, Object> ext_delivery_pickup_map = new HashMap<>();
			ext_delivery_pickup_map.put("dc_id", canOrderArrived.getString("dc_id"));

			ext_delivery_map.put("pick_up", ext_delivery_pickup_map);
			Map<String, Object> ext_map = new HashMap<>();
			ext_map.put("delivery", ext_delivery_map);
			body_map.put("extra_services", ext_map);
			List<Object> goods_list = new ArrayList<>();

			// Each sold-product row of the order becomes one goods entry; an order with no rows is
			// sent with an empty goods list.
			RecordSet recs_pro_all = GlobalLogics.getSysSold().getSingleSoldProductDetailByOrderNo(order.getString("ORDER_NO"));
			for (Record p : recs_pro_all) {
				Map<String, Object> goods_map = new HashMap<>();
				goods_map.put("price", 2000);
				goods_map.put("name", p.getString("PRODUCT_NAME"));
				goods_map.put("quantity", p.getInt("QUANTITY"));
				goods_map.put("partner_goods_id", p.getString("PRODUCT_ID"));
				goods_map.put("specs", "盒");
				goods_list.add(goods_map);
			}

			body_map.put("goods", goods_list);
			body_map.put("partner_id", SHOP_ID);
			body_map.put("partner_order_id", order.getString("ORDER_NO"));
			
			body_map.put("shop_id", SHOP_NO);
			body_map.put("partner_order_created_at", DateUtils.nowMillis() / 1000);
			
			// Keys are sorted before the body is attached, so the body serializes in a fixed order
			// both for signing and for sending.
			body_map = MSSUtil.sortMapByKey(body_map);
			request_map.put("body", body_map);

			// The ticket must be in the map before the signature is taken, because getSign covers
			// every entry present at that moment; sign itself is added afterwards and so is not
			// part of what is signed.
			request_map.put("ticket", MSSUtil.getTicket());
			request_map.put("sign", getSign(request_map, SECRET_KEY));
			// Sorting again after sign is added puts it in key order in the posted JSON.
			request_map = MSSUtil.sortMapByKey(request_map);

			return postData(request_map);
		}
		return new Record();
	}

	/**
	 * Returns the data object of a reply whose body.code is 200; an empty reply, another code, a
	 * missing body or any exception (logged at debug) gives an empty Record instead.
	 */
	public Record postData(Map<String, Object> request_map) {
		Record returnRecord = new Record();
		try {
			// The endpoint can be overridden with mss.url.
			String url = GlobalConfig.get().getString("mss.url", "https://openapi.o3cloud.cn");
			URL postUrl = new URL(url);

			// 打开连接
			HttpURLConnection connection = (HttpURLConnection) postUrl.openConnection();

			// 设置是否向connection输出，因为这个是post请求，参数要放在
			// http正文内，因此需要设为true
			connection.setDoOutput(true);
			// Read from the connection. Default is true.
			connection.setDoInput(true);
			// 默认是 GET方式
			connection.setRequestMethod("POST");
			// Post 请求不能使用缓存
			connection.setUseCaches(false);

			connection.setRequestProperty("Content-Type", "application/json");

			// The request body is the UTF-8 JSON of the already signed and sorted map.
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			String json_str = MSSUtil.toJson(request_map);

			out.write(json_str.getBytes(Charset.forName("utf-8")));
			out.flush();
			out.close();
			// 取得该连接的输入流，以读取响应内容
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

			// 读取返回内容
			String line, result = "";
			while ((line = reader.readLine()) != null) {
				// Lines are concatenated with no line breaks, which leaves the JSON reply intact.
				result += line;
			}

			// 数据处理
			if (result.length() > 0) {
				Record t = Record.fromJson(result);
				JsonNode jn = t.toJsonNode();
				// The expected reply shape is {"body":{"code":200,"data":{...}}}; if body is
				// absent, jn1 is null and the exception is caught below.
				JsonNode jn1 = jn.get("body");

				Record tMSG = Record.fromJson(jn1.toString());
				if (tMSG.has("code") && tMSG.getInt("code") == 200) {
					JsonNode jn2 = tMSG.toJsonNode();
					JsonNode jn21 = jn2.get("data");
					returnRecord = Record.fromJson(jn21.toString());
				}

			}
			reader.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			L.debug(null, "mss error=" + e.toString());
		}
		return returnRecord;
	}

	/**
	 * Asks the platform which region serves the address; createOrder reads dc_id from the returned
	 * data and treats an empty Record as not deliverable.
	 */
	public Record canArrived(String CONSIGNEE_CITYNAME, String CONSIGNEE_ADDR) {
		long time = System.currentTimeMillis();

		Map<String, Object> request_map = new HashMap<>();

		request_map.put("access_key", ACCESS_KEY);
		request_map.put("cmd", "o3.utils.region.byaddress");
		request_map.put("version", "v2.0");
		request_map.put("ticket", MSSUtil.getTicket());

		Map<String, Object> body_map = new HashMap<>();

		body_map.put("partner_id", SHOP_ID);
		body_map.put("delivery_partner_id", "56d7fc3b998269157af22325");
		body_map.put("production_code", "mssy04");
		body_map.put("city_code", MSSUtil.getCityCode(CONSIGNEE_CITYNAME));
		body_map.put("address", CONSIGNEE_ADDR);
		body_map = MSSUtil.sortMapByKey(body_map);

		request_map.put("body", body_map);
		request_map.put("time", time / 1000);
		request_map.put("sign", getSign(request_map, SECRET_KEY));
		request_map = MSSUtil.sortMapByKey(request_map);
		Record returnStr = postData(request_map);

		return returnStr;
	}

	/**
	 * Replies to the platform with a fixed status 0 and message "success" under command
	 * o3.resp.message.
	 */
	public Record notifyReturn() {
		long time = System.currentTimeMillis();

		Map<String, Object> request_map = new HashMap<>();

		request_map.put("access_key", ACCESS_KEY);
		request_map.put("cmd", "o3.resp.message");
		request_map.put("version", "v2.0");
		request_map.put("ticket", MSSUtil.getTicket());

		Map<String, Object> body_map = new HashMap<>();

		body_map.put("status", 0);
		body_map.put("message", "success");

		body_map = MSSUtil.sortMapByKey(body_map);

		request_map.put("body", body_map);
		request_map.put("time", time / 1000);
		request_map.put("sign", getSign(request_map, SECRET_KEY));
		request_map = MSSUtil.sortMapByKey(request_map);
		Record returnStr = postData(request_map);

		return returnStr;
	}

	/**
	 * The map is key-sorted before serializing, so the signature does not depend on insertion
	 * order. Chinese characters are turned into unicode escapes before the JSON and secret key go
	 * to MSSUtil.encryptToString.
	 */
	public String getSign(Map<String, Object> request_map, String secret_key) {
		String json_str = MSSUtil.toJson(MSSUtil.sortMapByKey(request_map));
		json_str = MSSUtil.chineseToUnicode(json_str);
		return MSSUtil.encryptToString(json_str, secret_key);
	}

	
}
