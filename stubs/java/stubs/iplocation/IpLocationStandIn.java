// Stand-in for the IP location service (ip.taobao.com/service/getIpInfo.php), which cannot be reached here; the
// setting ip.location.url points com.mirifen.common.LocalUtils (the mall's city of a visitor without an address)
// at it. GET ?ip=a.b.c.d answers {"code":0,"data":{ip, country, region, city}}: a private or loopback address is
// 内网IP, any other address lies in one of the cities below, chosen by its first two parts; an address that is not
// IPv4 answers {"code":1,"data":"invalid ip"}.
//   start: IpLocationStandIn.start(port)   or   java stubs.iplocation.IpLocationStandIn <port>   (default 18135)
package stubs.iplocation;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;

import stubs.StandInBase;

public class IpLocationStandIn extends StandInBase {

	/** region, city */
	private static final String[][] CITIES = { { "北京", "北京" }, { "上海", "上海" }, { "广东", "广州" }, { "广东", "深圳" }, { "浙江", "杭州" },
			{ "江苏", "南京" }, { "四川", "成都" }, { "湖北", "武汉" } };

	public static Server start(int port) throws Exception {
		return serve(port, new IpLocationStandIn());
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18135).join();
	}

	@Override
	protected void answer(String target, String body, Map<String, String> form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		String ip = form.containsKey("ip") ? form.get("ip").trim() : "";
		int[] p = new int[4];
		String[] parts = ip.split("\\.");
		try {
			if (parts.length != 4) {
				throw new NumberFormatException(ip);
			}
			for (int i = 0; i < 4; i++) {
				p[i] = Integer.parseInt(parts[i]);
				if (p[i] < 0 || p[i] > 255) {
					throw new NumberFormatException(ip);
				}
			}
		} catch (NumberFormatException e) {
			writeJson(res, map("code", 1, "data", "invalid ip"));
			return;
		}
		if (p[0] == 10 || p[0] == 127 || (p[0] == 192 && p[1] == 168) || (p[0] == 172 && p[1] >= 16 && p[1] < 32)) {
			writeJson(res, map("code", 0, "data", map("ip", ip, "country", "XX", "region", "XX", "city", "内网IP")));
			return;
		}
		// The city is a fixed pick from the first two parts: 1.2.x.x gives (256+2) % 8 = 2, 广东/广州.
		// The real service looks the address up.
		String[] c = CITIES[(p[0] * 256 + p[1]) % CITIES.length];
		writeJson(res, map("code", 0, "data", map("ip", ip, "country", "中国", "region", c[0], "city", c[1])));
	}
}
