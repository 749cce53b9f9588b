// Stand-in for the Amap (高德) geocoding web API (restapi.amap.com/v3/geocode/geo), which cannot be
// reached here; the setting geo.map.api.url points the code at it. GET /v3/geocode/geo?address=..
// answers one geocode whose location ("lng,lat", GCJ-02) is a fixed point in Beijing moved by a
// small amount derived from the address, so different addresses get different points.
// It also stands in for Amap's place search (restapi.amap.com/v3/place/text, setting amap.place.url):
// /v3/place/text?keywords=..&city=.. answers one poi at the point the keywords geocode to; and for the
// Baidu reverse geocoder (api.map.baidu.com/geocoder/v2/, setting baidu.geocoder.url):
// /geocoder/v2/?location=lat,lng answers the district nearest that point among the ones below
// (adcode, province, city, district) and a street number from the distance to its centre.
//   start: AmapStandIn.start(port)   or   java stubs.amap.AmapStandIn <port>   (default 18102)
package stubs.amap;

import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;

import stubs.StandInBase;

public class AmapStandIn extends StandInBase {

	public static Server start(int port) throws Exception {
		return serve(port, new AmapStandIn());
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18102).join();
	}

	@Override
	protected void answer(String target, String body, Map<String, String> form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		// No key parameter is read, so none is required, unlike Amap, which refuses a request
		// without a valid key.
		if (target.startsWith("/geocoder/v2")) {
			reverse(form.containsKey("location") ? form.get("location") : "", res);
			return;
		}
		if (target.equals("/v3/place/text")) {
			String keywords = form.containsKey("keywords") ? form.get("keywords").trim() : "";
			if (keywords.isEmpty()) {
				writeJson(res, map("status", "0", "info", "INVALID_PARAMS", "count", "0", "pois", Collections.emptyList()));
				return;
			}
			writeJson(res, map("status", "1", "info", "OK", "count", "1", "pois", Collections.singletonList(map("name", keywords,
					"address", keywords, "cityname", form.containsKey("city") ? form.get("city") : "", "location", locate(keywords)))));
			return;
		}
		String address = form.containsKey("address") ? form.get("address") : "";
		if (address.isEmpty()) {
			writeJson(res, map("status", "0", "info", "INVALID_PARAMS", "count", "0", "geocodes", Collections.emptyList()));
			return;
		}
		writeJson(res, map("status", "1", "info", "OK", "count", "1", "geocodes",
				Collections.singletonList(map("formatted_address", address, "location", locate(address), "level", "门牌号"))));
	}

	/** "lng,lat": a fixed point in Beijing moved by a small amount derived from the text. */
	private static String locate(String text) {
		// Every text, whatever its city, lands within 0.02 degrees east and north of this Beijing
		// point; Amap geocodes the actual place.
		int h = Math.abs(text.hashCode());
		double lng = 116.397128 + (h % 2000) / 100000.0;
		double lat = 39.916527 + ((h / 2000) % 2000) / 100000.0;
		return String.format("%.6f,%.6f", lng, lat);
	}

	/** Districts the reverse geocoder knows: adcode, province, city, district, centre lng, centre lat. */
	private static final Object[][] DISTRICTS = {
			{ "110101", "北京市", "北京市", "东城区", 116.416357, 39.928353 }, { "110105", "北京市", "北京市", "朝阳区", 116.443108, 39.921470 },
			{ "110108", "北京市", "北京市", "海淀区", 116.298056, 39.959912 }, { "310101", "上海市", "上海市", "黄浦区", 121.490317, 31.222771 },
			{ "310115", "上海市", "上海市", "浦东新区", 121.544379, 31.221517 }, { "440106", "广东省", "广州市", "天河区", 113.361200, 23.124680 },
			{ "440304", "广东省", "深圳市", "福田区", 114.055036, 22.521541 }, { "440305", "广东省", "深圳市", "南山区", 113.930478, 22.533191 } };

	private static void reverse(String location, HttpServletResponse res) throws Exception {
		String[] ll = location.split(",");
		double lat, lng;
		try {
			lat = Double.parseDouble(ll[0].trim());
			lng = Double.parseDouble(ll[1].trim());
		} catch (Exception e) {
			writeJson(res, map("state", 2, "message", "location invalid: " + location));
			return;
		}
		Object[] best = DISTRICTS[0];
		double bestKm = Double.MAX_VALUE;
		for (Object[] d : DISTRICTS) {
			double dx = (lng - (Double) d[4]) * 111.32 * Math.cos(Math.toRadians(lat));
			double dy = (lat - (Double) d[5]) * 110.57;
			double km = Math.sqrt(dx * dx + dy * dy);
			if (km < bestKm) {
				best = d;
				bestKm = km;
			}
		}
		String district = (String) best[3];
		writeJson(res, map("state", 0, "result", map("location", map("lng", lng, "lat", lat),
				"formatted_address", best[2] + district + district.substring(0, district.length() - 1) + "路" + (1 + (int) (bestKm * 10)) + "号",
				"addressComponent", map("adcode", best[0], "province", best[1], "city", best[2], "district", district,
						"street", district.substring(0, district.length() - 1) + "路", "street_number", (1 + (int) (bestKm * 10)) + "号"))));
	}
}
