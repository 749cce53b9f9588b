/*
 * Sends a request XML to a warehouse SOAP service and returns the XML it answers with.
 * requestAndParserBackStr escapes the request as text inside arg0, posts the envelope to the
 * configured address, finds the first <return> element in the raw response with a regex instead of
 * an XML parser, and unescapes its content. Every failure returns an empty string, which is the
 * same value as a reply without <return>.
 */
package com.mirifen.service.sfRepExpress;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 顺丰仓储(WMS)接口：把请求 XML 放进 SOAP 调用 outsideToLscmService(arg0) 发到 sf.rep.url，
 * 取回 &lt;return&gt; 中的响应 XML；失败返回空串
 */
public class SFRepUtil {

	private static final Logger L = Logger.getLogger(SFRepUtil.class);

	/**
	 * Non-greedy with DOTALL, so it stops at the first closing tag even when the content spans
	 * several lines.
	 */
	private static final Pattern RETURN = Pattern.compile("<return>(.*?)</return>", Pattern.DOTALL);

	public static String requestAndParserBackStr(String xml) {
		String url = GlobalConfig.get().getString("sf.rep.url", "http://203.0.113.10:9154/bsp-wms/ws/OutsideToLscmServiceImpl?wsdl");
		// Cuts off a query such as ?wsdl so the POST goes to the bare service address; a URL that
		// starts with ? is left unchanged because q must be greater than 0.
		int q = url.indexOf('?');
		if (q > 0) {
			url = url.substring(0, q);
		}
		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ser=\"http://service.lscm.sf.com/\">"
				+ "<soapenv:Header/><soapenv:Body><ser:outsideToLscmService><arg0>" + escape(xml) + "</arg0></ser:outsideToLscmService>"
				+ "</soapenv:Body></soapenv:Envelope>";
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting may take up to 15 s and each read may wait up to 30 s; a timeout ends in
			// the catch and returns an empty string.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(envelope.getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[4096];
				int n;
				// read returns -1 at end of stream and does not return 0 for a non-empty buffer,
				// so the loop copies the whole body.
				while ((n = in.read(buf)) > 0) {
					bos.write(buf, 0, n);
				}
			}
			Matcher m = RETURN.matcher(new String(bos.toByteArray(), StandardCharsets.UTF_8));
			return m.find() ? unescape(m.group(1)) : "";
		} catch (Exception e) {
			L.debug(null, "sf rep request error, e=" + e);
			return "";
		}
	}

	/**
	 * Only &, < and > are escaped, which covers text inside an element; & comes first so the
	 * entities added afterwards stay intact.
	 */
	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String unescape(String s) {
		// &amp; is decoded last so a double-escaped sequence decodes only one level, for example
		// &amp;lt; becomes &lt; rather than <.
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}
}
