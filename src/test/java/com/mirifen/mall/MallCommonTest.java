package com.mirifen.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.servlet.http.Cookie;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;

/** mallcommon answers the front end (cities, area state, dictionary, the customer's gift balance from the gift service). */
public class MallCommonTest extends MallTestBase {

	@Test
	public void commonAnswersForTheFrontEnd() throws Exception {
		JSONArray cities = JSONArray.parseArray(get("mallcommon/getenableallcitylist?TRANSPORT_TYPE=1"));
		// CITY must be among the enabled cities of transport type 1.
		assertNotNull(cities.toString(), cities.stream().filter(o -> String.valueOf(CITY).equals(((com.alibaba.fastjson.JSONObject) o).getString("CITY_ID"))).findFirst().orElse(null));
		Cookie c = customer("mt-common1");
		assertEquals(1, json(get("mallcommon/getCityAreaStatus?area_id=" + AREA, c)).getIntValue("status"));
		// Area 1 is not an enabled area, so the status is 0.
		assertEquals(0, json(get("mallcommon/getCityAreaStatus?area_id=1", c)).getIntValue("status"));

		// DICTIONARY_ID is fixed, so the old row goes first or the insert fails on a rerun.
		sql("delete from t_mall_dictionary where DICTIONARY_TYPE_ID=9701");
		sql("insert into t_mall_dictionary(DICTIONARY_ID,DICTIONARY_TYPE_ID,DICTIONARY_KEY,DICTIONARY_NAME,SORT,STATUS) values(970101,9701,'1','MT word',1,1)");
		assertEquals("MT word", JSONArray.parseArray(admin("mallcommon/getdictionarybytype?DICTIONARY_TYPE_ID=9701")).getJSONObject(0).getString("DICTIONARY_NAME"));

		try {
			// Start fails when the port is already taken; that case is ignored.
			stubs.gift.GiftStandIn.start(18125);
		} catch (Exception e) {
			// another run's gift stand-in answers on the port
		}
		// The wealth is set under the customer's cookie value. 1234 comes back as a balance of
		// 12.34, divided by 100.
		call("http://127.0.0.1:18125/stub/wealth?key=" + c.getValue() + "&wealth=1234", null, "");
		assertEquals(12.34, json(get("mallcommon/getgiftbalance", c)).getDoubleValue("balance"), 0.001);
	}

	/** getallarealist writes the area list of every province into static.file.data.location, served at /data/. */
	@Test
	public void areaListIsWrittenToItsFileAndServed() throws Exception {
		get("mallcommon/getallarealist");
		String list = new String(download("/data/province_city_area.json"), "UTF-8");
		assertTrue(list, list.contains("\"name\":\"MtCity\"") && list.contains("\"name\":\"MtArea\""));
	}

	/** getallenablearealist writes the mobile city data of the transport type with its enabled provinces under "province". */
	@Test
	public void mobileCityDataHoldsTheEnabledProvinces() throws Exception {
		get("mallcommon/getallenablearealist?TRANSPORT_TYPE=1");
		// The path is relative, so this test must run from the project root.
		String js = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("web/wechat/js/dev/city/province_city_area_json1.js")), "UTF-8");
		assertTrue(js, js.contains("{\"province\":[") && js.contains("\"name\":\"MtArea\""));
	}
}
