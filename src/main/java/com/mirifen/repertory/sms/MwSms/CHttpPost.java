/*
 * Client for the MW SMS gateway's HTTP GET interface. Each public method builds a URL-encoded
 * query and sends it through the private get helper. It then pulls the text of every string, int
 * or long element out of the XML reply with one regular expression and maps those values into a
 * Record, a balance number or lists of report and reply packs. No state is kept between calls.
 */
package com.mirifen.repertory.sms.MwSms;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 梦网短信网关 HTTP 接口 (http://ip:port/MWGate/wmgw.asmx/...)：下发、查余额、取状态报告、取上行。
 * 返回为 XML：单值 &lt;string&gt;值&lt;/string&gt;（余额为 &lt;int&gt;），列表 &lt;ArrayOfString&gt;&lt;string&gt;..&lt;/string&gt;..&lt;/ArrayOfString&gt;
 */
public class CHttpPost {

	private static final Logger L = Logger.getLogger(CHttpPost.class);

	/**
	 * Group 1 captures the tag name and the backreference \1 forces the same closing tag.
	 * Attributes are allowed, the lazy body stops at the first matching close, and DOTALL lets it
	 * span lines. An ArrayOfString holding two string elements yields both values in document
	 * order.
	 */
	private static final Pattern STRING = Pattern.compile("<(string|int|long)(?:\\s[^>]*)?>(.*?)</\\1>", Pattern.DOTALL);

	private static String get(String ip, String port, String action, String query) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://" + ip + ":" + port + "/MWGate/wmgw.asmx/" + action + "?" + query).openConnection();
		// Connecting waits at most 10 seconds and reading at most 30; a timeout surfaces as an
		// exception from the public method that called get.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		// The whole body is buffered and decoded as UTF-8. An HTTP error status of 400 or above
		// makes getInputStream throw, so error bodies are never parsed.
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			return new String(bos.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Null becomes empty text before URL encoding, so a missing parameter is sent as key= rather
	 * than as the word null.
	 */
	private static String enc(String s) {
		return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
	}

	private static List<String> strings(String xml) {
		List<String> out = new ArrayList<String>();
		Matcher m = STRING.matcher(xml);
		while (m.find()) {
			// Contents are trimmed but XML entities are not decoded, so &amp; stays as written.
			out.add(m.group(2).trim());
		}
		return out;
	}

	/**
	 * 下发短信。返回 COMMIT_SUCCESS("1" 提交成功)、MSG_ID(网关流水号或错误码)、USER_MSG_ID、RESULT
	 */
	public Record SendSms(String strMsgId, String ip, String port, String strUserId, String strPwd, String strMobiles, String strMessage,
			String strSubPort, String strUserMsgId) throws Exception {
		// Counts comma-separated numbers: a,b,c gives 3 and an empty string gives 0. String.split
		// drops trailing empties, so a,b, gives 2.
		int count = strMobiles == null || strMobiles.isEmpty() ? 0 : strMobiles.split(",").length;
		String query = "userId=" + enc(strUserId) + "&password=" + enc(strPwd) + "&pszMobis=" + enc(strMobiles) + "&pszMsg=" + enc(strMessage)
				+ "&iMobiCount=" + count + "&pszSubPort=" + enc(strSubPort) + "&MsgId=" + enc(strUserMsgId);
		String res = get(ip, port, "MongateSendSubmit", query);
		List<String> v = strings(res);
		String result = v.isEmpty() ? "" : v.get(0);
		// Success means the first value is longer than 10 characters, or is non-empty and does not
		// start with a minus sign. So -1 fails, while a 13-character value passes even if it
		// begins with a minus.
		boolean ok = result.length() > 10 || (!result.isEmpty() && !result.startsWith("-"));
		Record r = new Record();
		r.put("COMMIT_SUCCESS", ok ? "1" : "0");
		r.put("MSG_ID", result);
		r.put("USER_MSG_ID", strUserMsgId);
		r.put("RESULT", result);
		L.debug(null, "MW SMS " + strMobiles + " -> " + result);
		return r;
	}

	/**
	 * 查余额：返回余额条数（失败为负的错误码），余额也写入 nBalance
	 */
	public int QueryBalance(StringBuffer nBalance, String ip, String port, String strUserId, String strPwd) throws Exception {
		String res = get(ip, port, "MongateQueryBalance", "userId=" + enc(strUserId) + "&password=" + enc(strPwd));
		List<String> v = strings(res);
		// With no element in the reply the balance reads as -1. nBalance is cleared first, so it
		// always ends up holding exactly this text.
		String s = v.isEmpty() ? "-1" : v.get(0);
		nBalance.setLength(0);
		nBalance.append(s);
		// A non-numeric balance text also comes back as -1, while nBalance keeps the raw text.
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * 取状态报告。每条形如 "2,日期,时间,自定义流水号,*,*,手机号,状态(0成功),错误码"
	 */
	public static List<RPT_PACK> GetRpt(String ip, String port, String strUserId, String strPwd) throws Exception {
		String res = get(ip, port, "MongateGetDeliver", "userId=" + enc(strUserId) + "&password=" + enc(strPwd) + "&iReqType=2");
		List<RPT_PACK> out = new ArrayList<RPT_PACK>();
		for (String line : strings(res)) {
			// The limit -1 keeps trailing empty fields, so a line whose last field (the error
			// code) is empty still has 9 parts and is not skipped.
			String[] f = line.split(",", -1);
			if (f.length < 9) {
				continue;
			}
			RPT_PACK p = new RPT_PACK();
			p.setStrMoTime(f[1] + " " + f[2]);
			p.setStrUserMsgId(f[3]);
			p.setStrMobile(f[6]);
			// An unparsable status field is stored as -1 rather than aborting the whole list.
			try {
				p.setnStatus(Integer.parseInt(f[7]));
			} catch (NumberFormatException e) {
				p.setnStatus(-1);
			}
			p.setStrErCode(f[8]);
			out.add(p);
		}
		return out;
	}

	/**
	 * 取上行短信。每条形如 "1,日期,时间,手机号,通道号,扩展号,*,内容"
	 */
	public List<MO_PACK> GetMo(String ip, String port, String strUserId, String strPwd) throws Exception {
		String res = get(ip, port, "MongateGetDeliver", "userId=" + enc(strUserId) + "&password=" + enc(strPwd) + "&iReqType=1");
		List<MO_PACK> out = new ArrayList<MO_PACK>();
		for (String line : strings(res)) {
			// Limit 8 leaves any commas in the message text inside the eighth field; lines with
			// fewer than 8 parts are skipped.
			String[] f = line.split(",", 8);
			if (f.length < 8) {
				continue;
			}
			MO_PACK p = new MO_PACK();
			p.setStrMoTime(f[1] + " " + f[2]);
			p.setStrMobile(f[3]);
			p.setStrSpNumber(f[4]);
			p.setStrExNo(f[5]);
			p.setStrMsg(f[7]);
			out.add(p);
		}
		return out;
	}
}
