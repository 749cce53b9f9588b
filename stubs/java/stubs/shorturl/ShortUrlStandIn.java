// Stand-in for the short-URL service (api.t.sina.com.cn/short_url/shorten.json), which cannot be reached here;
// the setting sina.short.url points com.mirifen.service.express.ShortUrl (dashboard/s, order delivery data) at it.
// GET /short_url/shorten.json?source=<app key>&url_long=<url> answers [{"url_short","url_long","type":0}]: each
// long URL gets a code of its own (the same URL again gets the same code), and GET /<code> then redirects (302)
// to the long URL. Without source (app key) or url_long it answers {"error_code","error"}.
//   start: ShortUrlStandIn.start(port)   or   java stubs.shorturl.ShortUrlStandIn <port>   (default 18132)
package stubs.shorturl;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;

import stubs.StandInBase;

public class ShortUrlStandIn extends StandInBase {

	private static final String DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private static final Map<String, String> codeOfUrl = new LinkedHashMap<String, String>();
	private static final Map<String, String> urlOfCode = new LinkedHashMap<String, String>();

	public static Server start(int port) throws Exception {
		return serve(port, new ShortUrlStandIn());
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18132).join();
	}

	@Override
	protected synchronized void answer(String target, String body, Map<String, String> form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		if (target.equals("/short_url/shorten.json")) {
			String source = form.containsKey("source") ? form.get("source") : "";
			String longUrl = form.containsKey("url_long") ? form.get("url_long").trim() : "";
			if (source.isEmpty() || longUrl.isEmpty()) {
				res.setStatus(400);
				writeJson(res, map("error_code", source.isEmpty() ? 10006 : 10008, "error", source.isEmpty() ? "source (app key) missing" : "url_long missing",
						"request", target));
				return;
			}
			String code = codeOfUrl.get(longUrl);
			if (code == null) {
				StringBuilder sb = new StringBuilder();
				for (long n = 100000 + codeOfUrl.size() * 7919L; n > 0; n /= DIGITS.length()) {
					sb.append(DIGITS.charAt((int) (n % DIGITS.length())));
				}
				code = sb.toString();
				codeOfUrl.put(longUrl, code);
				urlOfCode.put(code, longUrl);
			}
			String host = req.getHeader("Host");
			writeJson(res, Collections.singletonList(map("url_short", "http://" + host + "/" + code, "url_long", longUrl, "type", 0)));
			return;
		}
		String longUrl = urlOfCode.get(target.substring(1));
		if (longUrl == null) {
			res.setStatus(404);
			write(res, "text/plain", "no short URL " + target);
			return;
		}
		res.setStatus(302);
		res.setHeader("Location", longUrl);
		write(res, "text/plain", longUrl);
	}
}
