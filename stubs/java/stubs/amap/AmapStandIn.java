// Stand-in for the Amap (高德) geocoding web API (restapi.amap.com/v3/geocode/geo), which cannot be
// reached here; the setting geo.map.api.url points the code at it. GET /v3/geocode/geo?address=..
// answers one geocode whose location ("lng,lat", GCJ-02) is a fixed point in Beijing moved by a
// small amount derived from the address, so different addresses get different points.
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
		String address = form.containsKey("address") ? form.get("address") : "";
		if (address.isEmpty()) {
			writeJson(res, map("status", "0", "info", "INVALID_PARAMS", "count", "0", "geocodes", Collections.emptyList()));
			return;
		}
		int h = Math.abs(address.hashCode());
		double lng = 116.397128 + (h % 2000) / 100000.0;
		double lat = 39.916527 + ((h / 2000) % 2000) / 100000.0;
		String location = String.format("%.6f,%.6f", lng, lat);
		writeJson(res, map("status", "1", "info", "OK", "count", "1", "geocodes",
				Collections.singletonList(map("formatted_address", address, "location", location, "level", "门牌号"))));
	}
}
