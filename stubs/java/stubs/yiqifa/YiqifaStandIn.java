// Stand-in for the Yiqifa CPS advertising network's order notice (o.yiqifa.com/servlet/handleCpsIn), which cannot
// be reached here; the setting yiqifa.cps.url points com.mirifen.repertory.mallactive (orders of its campaign) at
// it. A plain stand-in: GET ?cid&wi&on&pn&ta&pp&... answers, as the caller reads it, a bare code: "1" when cid,
// wi, on or pn is missing, "2" when the |-separated lists pn, ta and pp differ in length or ta / pp hold a
// non-number, else "0" (the notice is kept). Test control: GET /stub/notices.
//   start: YiqifaStandIn.start(port)   or   java stubs.yiqifa.YiqifaStandIn <port>   (default 18136)
package stubs.yiqifa;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;

import stubs.StandInBase;

public class YiqifaStandIn extends StandInBase {

	private static final List<Map<String, String>> notices = new ArrayList<Map<String, String>>();

	public static Server start(int port) throws Exception {
		return serve(port, new YiqifaStandIn());
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18136).join();
	}

	@Override
	protected synchronized void answer(String target, String body, Map<String, String> form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		if (target.equals("/stub/notices")) {
			writeJson(res, notices);
			return;
		}
		for (String k : new String[] { "cid", "wi", "on", "pn" }) {
			if (!form.containsKey(k) || form.get(k).isEmpty()) {
				write(res, "text/plain", "1");
				return;
			}
		}
		String[] pn = form.get("pn").split("\\|", -1);
		String[] ta = form.containsKey("ta") ? form.get("ta").split("\\|", -1) : new String[0];
		String[] pp = form.containsKey("pp") ? form.get("pp").split("\\|", -1) : new String[0];
		try {
			if (ta.length != pn.length || pp.length != pn.length) {
				throw new NumberFormatException("lengths");
			}
			for (int i = 0; i < pn.length; i++) {
				Integer.parseInt(ta[i]);
				Double.parseDouble(pp[i]);
			}
		} catch (NumberFormatException e) {
			write(res, "text/plain", "2");
			return;
		}
		notices.add(new LinkedHashMap<String, String>(form));
		write(res, "text/plain", "0");
	}
}
