package com.mirifen.wechat;

import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

import org.junit.BeforeClass;

import com.mirifen.ServerTestBase;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.common.cache.SpyMemcachedUtil;

import stubs.alipay.AlipayServerStub;
import stubs.wechat.WechatPayServerStub;
import stubs.wechat.WechatServerStub;

/**
 * The WeChat / WeChat Pay / Alipay stand-ins on the ports the settings name, and the
 * official account's t_mall_weixin_base row (weixin.appid) the code reads its token and merchant from:
 * the row the schema ships, whose merchant key WeChat Pay is told.
 */
public abstract class WechatTestBase extends ServerTestBase {

	/**
	 * The account row the schema ships; its TOKEN, MCH_ID and PAY_KEY are read from it below.
	 */
	static final String APPID = "wxdevappid00001";
	/** TOKEN, MCH_ID and PAY_KEY of the shipped row */
	static String TOKEN, MCH_ID, PAY_KEY;
	/** the mall customer of these tests and its WeChat openid */
	static final String CUSTOMER = "wx-cust1";
	static final String OPENID = "oWxTest000000000000000000001";

	private static boolean started;
	/** the WeChat stand-in this JVM runs */
	static org.eclipse.jetty.server.Server wechat;

	interface Starter {
		void start(int port) throws Exception;
	}

	interface Probe {
		/** true when the stand-in answering on base is the one of this JVM (e.g. started by another test class) */
		boolean ours(String base) throws Exception;
	}

	@BeforeClass
	public static void standIns() throws Exception {
		if (started)
			return;
		TOKEN = (String) one("select TOKEN from t_mall_weixin_base where APPID=?", APPID);
		MCH_ID = (String) one("select MCH_ID from t_mall_weixin_base where APPID=?", APPID);
		PAY_KEY = (String) one("select PAY_KEY from t_mall_weixin_base where APPID=?", APPID);
		org.junit.Assert.assertTrue("the schema ships the account's token and merchant", TOKEN != null && MCH_ID != null && PAY_KEY != null);
		start("wechat.api.base", p -> wechat = WechatServerStub.start(p), b -> {
			String code = "probe-" + UUID.randomUUID();
			WechatServerStub.addCode(code, "probe");
			return http(b + "/sns/oauth2/access_token?code=" + code, null).contains("probe");
		});
		start("wechat.pay.base", WechatPayServerStub::start, b -> {
			WechatPayServerStub.setKey("probe-mch", "probe-key");
			return http(b + "/pay/orderquery", "<xml><appid>a</appid><mch_id>probe-mch</mch_id><nonce_str>n</nonce_str><sign>x</sign></xml>").contains("签名错误");
		});
		start("alipay.gateway", AlipayServerStub::start, b -> {
			String trade = "probe-" + UUID.randomUUID();
			AlipayServerStub.setPaid(trade, "0.01", "");
			return http(b.replace("/gateway.do", "") + "/stub/trades", null).contains(trade);
		});
		// Set after the probes, so the probe merchant never stands in for the real one.
		WechatPayServerStub.setKey(MCH_ID, PAY_KEY);
		WechatServerStub.addUser("{\"subscribe\":1,\"openid\":\"" + OPENID + "\",\"nickname\":\"WxTester\",\"sex\":1,\"city\":\"Shanghai\","
				+ "\"province\":\"Shanghai\",\"country\":\"CN\",\"headimgurl\":\"\",\"subscribe_time\":1700000000,\"unionid\":\"u-wxtest-1\"}");
		// a new WeChat stand-in knows no token: the stored ones (the account's, the mini program's) are dropped
		sql("update t_mall_weixin_base set ACCESS_TOKEN=null,EXPIRED=null");
		started = true;
	}

	/**
	 * Starts a stand-in on the port of the URL setting key, unless this JVM already runs it; a port held
	 * by another run is tried again for a while.
	 */
	private static void start(String key, Starter s, Probe ours) throws Exception {
		String base = GlobalConfig.get().getString(key, "");
		// Retries every 5 s. After 61 tries (300 s of waiting) the BindException is rethrown.
		for (int i = 0;; i++) {
			try {
				s.start(new URL(base).getPort());
				return;
			} catch (BindException e) {
				if (ours.ours(base))
					return;
				if (i >= 60)
					throw e;
				Thread.sleep(5000);
			}
		}
	}

	private static String http(String url, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			if (body != null) {
				c.setDoOutput(true);
				c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
			}
			// Any failure or empty body yields "", so a probe then reads false.
			InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
			return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	/** Seeds the mall customer (its openid, a new sign each run): the sign to pass as userTicket. */
	static String customer() throws Exception {
		// A new sign on each call, so a sign from an earlier run or test no longer matches.
		String sign = "wx-" + UUID.randomUUID();
		sql("replace into t_mall_customer(CUSTOMER_ID,LOGIN_NAME,NICK_NAME,SIGN,LEVEL,CUSTOMER_FROM,CHANNEL_CUSTOMER_ID,SUBSCRIBE) values(?,?,?,?,1,1,?,1)",
				CUSTOMER, "wxtest-login", "WxTester", sign, OPENID);
		SpyMemcachedUtil.getInstance().remove("query_" + com.mirifen.entity.t_mall_customer.queryByIdentity(CUSTOMER).hashCode()); // the program's cached copy
		return sign;
	}

	/**
	 * Lowercase hex, two digits per byte: 40 characters.
	 */
	static String sha1(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}
}
