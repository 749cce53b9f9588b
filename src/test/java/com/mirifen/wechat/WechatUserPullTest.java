package com.mirifen.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.wechat.WechatServerStub;

/** The official account's followers pulled by the scheduled job CustomerPull (pullcustomer makes the same call). */
public class WechatUserPullTest extends WechatTestBase {

	/** Every follower's open id goes into t_mall_openid, page by page, and the pull ends after the last page. */
	@Test
	public void customerPullStoresTheFollowersAndEndsAfterTheLastPage() throws Exception {
		String a = "oWxTestPull00000000000000001", b = "oWxTestPull00000000000000002";
		WechatServerStub.addUser("{\"subscribe\":1,\"openid\":\"" + a + "\",\"nickname\":\"WxPullA\"}");
		WechatServerStub.addUser("{\"subscribe\":1,\"openid\":\"" + b + "\",\"nickname\":\"WxPullB\"}");
		sql("delete from t_mall_openid"); // the pull's staging table; a page goes in as one transaction
		sql("replace into t_mall_release_server(RELEASE_SERVER_ID,SERVER_NAME,SERVER_IP) values('99117','all','*')");
		sql("delete from t_mall_job where JOB_ID=99117");
		sql("insert into t_mall_job(JOB_ID,JOB_NAME,JOB_CLASS,JOB_CRON,SERVER_ID,STATUS,COUNT,JOB_IDENTITY_ID) values(99117,'wxtest-pull',"
				+ "'com.mirifen.quartz.CustomerPull','0 0 3 1 1 ? 2099',99117,1,0,'wxtest-pull')");
		String ticket = signIn();
		int before = WechatServerStub.sent("/cgi-bin/user/get").size();
		get("malllisting/notifyUpdateJob?ticket=" + ticket + "&JOB_ID=99117");
		get("malllisting/notifyTriggerJob?ticket=" + ticket + "&JOB_ID=99117");
		// Polls up to 100 × 200 ms = 20 s for the second follower to arrive.
		for (int i = 0; i < 100 && one("select OPEN_ID from t_mall_openid where OPEN_ID=?", b) == null; i++)
			Thread.sleep(200);
		assertNotNull(one("select OPEN_ID from t_mall_openid where OPEN_ID=?", a));
		assertNotNull(one("select OPEN_ID from t_mall_openid where OPEN_ID=?", b));
		// Two counts taken 1 s apart must be equal, which shows the pull has stopped. Two
		// followers must take at most 3 user/get calls.
		Thread.sleep(1000);
		int calls = WechatServerStub.sent("/cgi-bin/user/get").size() - before;
		Thread.sleep(1000);
		assertEquals(calls, WechatServerStub.sent("/cgi-bin/user/get").size() - before);
		assertTrue("calls: " + calls, calls <= 3);
	}
}
