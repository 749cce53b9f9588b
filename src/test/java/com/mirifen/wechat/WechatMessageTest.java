/*
 * Tests the WeChat message endpoint and the QR code endpoint against a WeChat server stub. The GET
 * server check is signed by SHA-1 over the sorted token, timestamp and nonce. Posted XML built by
 * xml() comes from an openid to account gh_wxtest and gets keyword replies, default replies, or
 * subscribe and unsubscribe handling. Other tests check that a new access token is fetched after
 * the stub restarts, and that QR code and log rows each get their own id.
 */
package com.mirifen.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.mirifen.common.PortalContext;

import stubs.wechat.WechatServerStub;

/**
 * MessageHandleServlet (weixinapi/index): WeChat's server check and the messages WeChat posts to it.
 */
public class WechatMessageTest extends WechatTestBase {

	/**
	 * Builds the envelope WeChat posts. inner holds the type-specific elements and is inserted as
	 * is, while from and type sit in CDATA sections.
	 */
	static String xml(String from, String type, String inner) {
		return "<xml><ToUserName><![CDATA[gh_wxtest]]></ToUserName><FromUserName><![CDATA[" + from + "]]></FromUserName>"
				+ "<CreateTime>1700000000</CreateTime><MsgType><![CDATA[" + type + "]]></MsgType>" + inner + "</xml>";
	}

	@Test
	public void serverCheckEchoesAndTextMessageGetsItsKeywordReply() throws Exception {
		// WeChat's check sorts the three strings, joins them and hashes them with SHA-1. A
		// matching signature must echo echostr back unchanged.
		String[] arr = { TOKEN, "1700000000", "n-wx1" };
		Arrays.sort(arr);
		assertEquals("ECHO-wx", get("weixinapi/index?signature=" + sha1(arr[0] + arr[1] + arr[2]) + "&timestamp=1700000000&nonce=n-wx1&echostr=ECHO-wx"));

		customer();
		// The fixed ID 990001 makes replace into overwrite the same keyword row on every run. The
		// reply should be TITLE followed by a link to URL with CONTENT as its text.
		sql("replace into t_mall_weixin_keyword(ID,KEYWORD,TYPE,TITLE,CONTENT,URL,STATUS) values(990001,'wxtest-hello','text','Hello from the mall ',"
				+ "'open','http://127.0.0.1/wx',1)");
		String reply = post("weixinapi/index", xml(OPENID, "text", "<Content><![CDATA[wxtest-hello]]></Content><MsgId>990001</MsgId>"), "text/xml");
		// The reply swaps sender and receiver: it goes to the customer's openid from the account.
		assertTrue(reply, reply.contains("<ToUserName><![CDATA[" + OPENID + "]]></ToUserName>"));
		assertTrue(reply, reply.contains("<FromUserName><![CDATA[gh_wxtest]]></FromUserName>"));
		assertTrue(reply, reply.contains("<MsgType><![CDATA[text]]></MsgType>"));
		assertTrue(reply, reply.contains("Hello from the mall <a href='http://127.0.0.1/wx'>open</a>"));
	}

	/**
	 * A restarted WeChat knows no earlier access token (40001): the next call gets a new token and succeeds. The
	 * customer's QR code it makes (mallcustomerqrcode/getQrcode) is a PNG its link downloads.
	 */
	@Test
	public void afterWechatRestartsTheNextCallGetsANewTokenAndTheQrcodeImageDownloads() throws Exception {
		String sign = customer();
		sql("delete from t_mall_customer_qrcode where CUSTOMER_ID=?", CUSTOMER);
		// The first call makes the server fetch and store an access token.
		assertEquals(1, json(get("mallcustomerqrcode/getQrcode?userTicket=" + sign)).getIntValue("status"));
		Object before = one("select ACCESS_TOKEN from t_mall_weixin_base where APPID=?", APPID);
		// Moving EXPIRED an hour ahead keeps the stored token looking valid to the server. Only
		// the restarted stub rejecting it with 40001 can make the server fetch a new one.
		sql("update t_mall_weixin_base set EXPIRED=now() + interval 1 hour where APPID=?", APPID);
		// The stub is restarted on the same port, so the server's configured address still reaches
		// it, and the new stub knows no earlier token.
		int port = wechat.getConnectors()[0].getPort();
		wechat.stop();
		wechat = WechatServerStub.start(port);

		// The QR row is deleted again so the next call must ask WeChat instead of reusing the
		// stored code.
		sql("delete from t_mall_customer_qrcode where CUSTOMER_ID=?", CUSTOMER);
		com.alibaba.fastjson.JSONObject r = json(get("mallcustomerqrcode/getQrcode?userTicket=" + sign));
		assertEquals(r.toString(), 1, r.getIntValue("status"));
		assertTrue(!before.equals(one("select ACCESS_TOKEN from t_mall_weixin_base where APPID=?", APPID)));
		byte[] png = download(r.getString("qrcodeUrl"));
		// A PNG file starts with byte 0x89 followed by "PNG", so bytes 1 to 3 decoded as
		// ISO-8859-1 read "PNG".
		assertEquals("PNG", new String(png, 1, 3, "ISO-8859-1"));
	}

	/** Two customers get QR codes of their own: the rows the code inserts without an id get one each. */
	@Test
	public void twoCustomersGetTheirOwnQrcodes() throws Exception {
		String sign = customer();
		// A second customer, wx-qr2, whose sign wx-sign-qr2 serves as its ticket.
		sql("replace into t_mall_customer(CUSTOMER_ID,LOGIN_NAME,NICK_NAME,SIGN,LEVEL,CUSTOMER_FROM,CHANNEL_CUSTOMER_ID,SUBSCRIBE) values('wx-qr2','wxtest-qr2','WxQr2','wx-sign-qr2',1,1,'oWxQr2',1)");
		sql("delete from t_mall_customer_qrcode where CUSTOMER_ID in (?,'wx-qr2')", CUSTOMER);
		assertEquals(1, json(get("mallcustomerqrcode/getQrcode?userTicket=" + sign)).getIntValue("status"));
		assertEquals(1, json(get("mallcustomerqrcode/getQrcode?userTicket=wx-sign-qr2")).getIntValue("status"));
		// count(distinct ID) being 2 shows the two rows inserted without an id received different
		// ids.
		assertEquals(2L, one("select count(distinct ID) from t_mall_customer_qrcode where CUSTOMER_ID in (?,'wx-qr2')", CUSTOMER));
	}

	/** Two customers unfollow: each is marked unsubscribed and gets its log row (inserted without an id). */
	@Test
	public void unfollowsOfTwoCustomersAreLogged() throws Exception {
		// Customers wx-unf3 and wx-unf4, each with an openid row marked subscribed.
		for (int i = 3; i <= 4; i++) {
			sql("replace into t_mall_customer(CUSTOMER_ID,LOGIN_NAME,NICK_NAME,SIGN,LEVEL,CUSTOMER_FROM,CHANNEL_CUSTOMER_ID,SUBSCRIBE) values(?,?,?,?,1,1,?,1)",
					"wx-unf" + i, "wxtest-unf" + i, "WxUnf" + i, "wx-sign-unf" + i, "oWxUnf" + i);
			sql("replace into t_mall_customer_openid(CUSTOMER_OPEN_ID,CUSTOMER_ID,OPEN_ID,SOURCE,SUBSCRIBE) values(?,?,?,1,1)", "wx-unf" + i, "wx-unf" + i, "oWxUnf" + i);
		}
		sql("delete from t_mall_customer_log where CUSTOMER_ID in ('wx-unf3','wx-unf4')");
		// The unsubscribe events are posted and their replies ignored. Only the database effects
		// are checked.
		for (String openId : new String[] { "oWxUnf3", "oWxUnf4" })
			post("weixinapi/index", xml(openId, "event", "<Event><![CDATA[unsubscribe]]></Event>"), "text/xml");
		// Each customer gets one log row, and SUBSCRIBE drops to 0 on the openid row.
		assertEquals(2L, one("select count(*) from t_mall_customer_log where CUSTOMER_ID in ('wx-unf3','wx-unf4') and LOG_TYPE='unsubscribe'"));
		assertEquals("0", String.valueOf(one("select SUBSCRIBE from t_mall_customer_openid where OPEN_ID='oWxUnf4'")));
	}

	@Test
	public void serverCheckWithAWrongOrNoSignatureIsRefused() throws Exception {
		// The signature is computed with a token that is not the account's.
		String[] arr = { "another-token", "1700000000", "n-wx2" };
		Arrays.sort(arr);
		String answer = get("weixinapi/index?signature=" + sha1(arr[0] + arr[1] + arr[2]) + "&timestamp=1700000000&nonce=n-wx2&echostr=ECHO-bad");
		// Both refusals must carry the ERROR_BAD_SIGN code and must not echo echostr.
		assertTrue(answer, answer.contains(String.valueOf(PortalContext.ERROR_BAD_SIGN)) && !answer.contains("ECHO-bad"));
		// No signature, timestamp or nonce at all.
		answer = get("weixinapi/index?echostr=ECHO-none");
		assertTrue(answer, answer.contains(String.valueOf(PortalContext.ERROR_BAD_SIGN)) && !answer.contains("ECHO-none"));
	}

	@Test
	public void subscribeEventFetchesTheUserFromWechatAndCreatesTheCustomer() throws Exception {
		String openid = "oWxTestNew000000000000000001"; // 28 characters as WeChat's
		// Removes earlier rows so the subscribe event must create the customer from scratch.
		sql("delete from t_mall_customer where CHANNEL_CUSTOMER_ID=?", openid);
		sql("delete from t_mall_customer_openid where OPEN_ID=?", openid);
		// The stub answers the user/info request with this profile, which becomes the customer's
		// nickname and city.
		WechatServerStub.addUser("{\"subscribe\":1,\"openid\":\"" + openid + "\",\"nickname\":\"WxNew\",\"sex\":2,\"city\":\"Hangzhou\","
				+ "\"province\":\"Zhejiang\",\"country\":\"CN\",\"headimgurl\":\"\",\"subscribe_time\":1700000000,\"unionid\":\"u-wxtest-new\"}");
		// the welcome a new follower gets: the keywords of the release version the code names
		sql("replace into t_mall_release_version_ref(VERSION_REF_ID,REF_TYPE,REF_VALUE_ID,VERSION_ID) values(990001,1,'wxtest','3200273379809352834')");
		// The VERSION field lists keyword ids, here 990003 twice. Both point at the welcome
		// keyword on the next line.
		sql("replace into t_mall_release_version_detail(VERSION_DETAIL_ID,VERSION_ID,VERSION,VERSION_DETAIL_NAME,RATE) values('wx-vd1','3200273379809352834','990003,990003','wxtest welcome',1)");
		sql("replace into t_mall_weixin_keyword(ID,KEYWORD,TYPE,TITLE,CONTENT,URL,STATUS) values(990003,'wxtest-welcome','text','','Welcome to the mall','',1)");
		post("weixinapi/index", xml(openid, "event", "<Event><![CDATA[subscribe]]></Event><EventKey><![CDATA[]]></EventKey>"), "text/xml");
		// sent() returns the requests the stub received on a path, and one of them must name the
		// new openid.
		List<WechatServerStub.Sent> asked = WechatServerStub.sent("/cgi-bin/user/info");
		assertTrue(asked.stream().anyMatch(s -> openid.equals(s.params.get("openid"))));
		assertEquals("WxNew", one("select NICK_NAME from t_mall_customer where CHANNEL_CUSTOMER_ID=?", openid));
		assertEquals("Hangzhou", one("select CITY from t_mall_customer where CHANNEL_CUSTOMER_ID=?", openid));
		// The welcome goes out in the background, so this polls up to 50 times at 100 ms, about 5
		// s, for a custom send mentioning the openid before asserting.
		for (int i = 0; i < 50 && WechatServerStub.sent("/cgi-bin/message/custom/send").stream().noneMatch(s -> s.body.contains(openid)); i++)
			Thread.sleep(100);
		assertTrue(WechatServerStub.sent("/cgi-bin/message/custom/send").stream().anyMatch(s -> s.body.contains(openid) && s.body.contains("Welcome to the mall")));
	}

	@Test
	public void unknownKeywordGetsTheAccountsDefaultReplyAndNoneWithoutOne() throws Exception {
		customer();
		// The default keyword is cleared, so an unmatched text has nothing to fall back on.
		sql("update t_mall_weixin_base set DEFAULT_KEYWORD_ID=null where APPID=?", APPID);
		// the default reply the program keeps 120 s in memcached (an earlier run's)
		com.mirifen.common.cache.SpyMemcachedUtil.getInstance().remove("executeRecord_" + ("select t2.* from t_mall_weixin_base t1 inner join t_mall_weixin_keyword t2 "
				+ "on t1.DEFAULT_KEYWORD_ID=t2.ID where t1.APPID='" + APPID + "'").hashCode());
		// The cache key must be the exact SQL text the server runs. With no default and that cache
		// entry removed, an unmatched text gets an empty body.
		String none = post("weixinapi/index", xml(OPENID, "text", "<Content><![CDATA[wxtest-nothing-1]]></Content>"), "text/xml");
		assertEquals("", none);
		sql("replace into t_mall_weixin_keyword(ID,KEYWORD,TYPE,TITLE,CONTENT,URL,STATUS) values(990002,'wxtest-default','text','Default answer','','',1)");
		// After a default keyword is set, an unmatched text gets that keyword's TITLE as its
		// Content.
		sql("update t_mall_weixin_base set DEFAULT_KEYWORD_ID=990002 where APPID=?", APPID);
		String reply = post("weixinapi/index", xml(OPENID, "text", "<Content><![CDATA[wxtest-nothing-2]]></Content>"), "text/xml");
		assertTrue(reply, reply.contains("<Content><![CDATA[Default answer]]></Content>"));
	}
}
