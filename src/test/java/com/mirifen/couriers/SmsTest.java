/*
 * Tests the SMS paths against the gateway stub on port 18110. An SMS goes out through
 * sms/mw_send_sms. Reports arrive pushed on sms/back and sms/get_all_notify, or polled by
 * RecvRptThread, and replies are polled by RecvMoThread. dealMwBackHistory turns stored reports
 * into ARRIVED values on t_sys_sms_history. A stored report is pipe-separated, with the SMS id at
 * index 2 and the status at index 6, and one row can hold several reports joined by commas. Each
 * test deletes its own rows by phone, SMS id or seqid first, so reruns start from empty tables.
 */
package com.mirifen.couriers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.net.URLEncoder;
import java.time.LocalTime;

import org.junit.Test;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.util.Encoders;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.sms.MwSms.RecvMoThread;
import com.mirifen.repertory.sms.MwSms.RecvRptThread;
import com.mirifen.repertory.sms.MwSms.SendSMS;

/** SMS (Montnets gateway): a bulk SMS goes out through the gateway and is recorded; the gateway's delivery report (here: undelivered, 2) is stored on it. */
public class SmsTest extends CourierTestBase {

	@Test
	public void smsIsSentRecordedAndReported() throws Exception {
		int hour = LocalTime.now().getHour();
		// Outside these hours the test is marked skipped rather than failed, since the outcome
		// depends on the clock.
		assumeTrue("SMS go out only from 07:00 to 21:59", hour >= 7 && hour <= 21);
		String t = signIn();
		sql("delete from t_sys_sms_history where MSISDN='13900000099'");
		get("sms/mw_send_sms?MSISDNS=13900000099&CONTENT=ct-hello&SMS_TYPE=1&ticket=" + t);
		assertEquals(2, ((Number) one("select MSG_STATUS from t_sys_sms_history where MSISDN='13900000099' and MSG='ct-hello'")).intValue());
		// /stub/sent lists what the stub received, so the number must appear there for the send to
		// count as having reached the gateway.
		assertTrue(stub(18110, "/stub/sent", null).contains("13900000099"));

		String smsId = (String) one("select SMS_ID from t_sys_sms_history where MSISDN='13900000099'");
		assertNotNull(smsId);
		// The report is posted as XML carrying the stored SMS id; its status 2 must land in
		// ARRIVED.
		post("sms/back", "<report><smsid>" + smsId + "</smsid><status>2</status></report>", "text/xml");
		assertEquals("2", String.valueOf(one("select ARRIVED from t_sys_sms_history where MSISDN='13900000099'")));
	}

	@Test
	public void montnetsReportsOfTheConfiguredUsersAreTaken() throws Exception {
		sql("delete from t_sys_sms_market_batch_received where SEQID in ('ct901','ct902')");
		// pwd is the MD5 hex of the configured password2 followed by the seqid, so it matches
		// ct901 only; the same value is reused for ct902, where the user is the point of the
		// check.
		String pwd = Encoders.md5Hex(GlobalConfig.get().getString("mw.sms.password2") + "ct901");
		// One report, URL-encoded because it holds spaces and pipes; its fields are split on
		// pipes, and index 2 is CTSMS1.
		String rpts = URLEncoder.encode("2031-03-07 10:00:00|0|CTSMS1|13900000098|0|0|0|DELIVRD", "UTF-8");
		assertEquals("cmd=RPT_RESP&seqid=ct901&ret=0", post("sms/get_all_notify", "cmd=RPT_REQ&userid=" + GlobalConfig.get().getString("mw.sms.userid2")
				+ "&pwd=" + pwd + "&seqid=ct901&rpts=" + rpts, null).trim());
		assertEquals("CTSMS1", String.valueOf(one("select RPTS from t_sys_sms_market_batch_received where SEQID='ct901'")).split("\\|")[2]);
		// a user the gateway isn't configured with is refused, and its report isn't kept
		assertEquals("cmd=RPT_RESP&seqid=ct902&ret=9", post("sms/get_all_notify", "cmd=RPT_REQ&userid=ct-other&pwd=" + pwd + "&seqid=ct902&rpts=" + rpts, null).trim());
		// count(*) comes back as a Long here, hence 0L.
		assertEquals(0L, one("select count(*) from t_sys_sms_market_batch_received where SEQID='ct902'"));
	}

	/** A report the gateway hands out on a poll is stored as a pushed one is, and reaches its SMS (here: undelivered, 2). */
	@Test
	public void polledReportsAreStoredAsPushedOnesAre() throws Exception {
		sql("delete from t_sys_sms_history where SMS_ID='CTSMS9'");
		sql("delete from t_sys_sms_market_batch_received where RPTS like '%CTSMS9%'");
		// An SMS row with no arrival recorded yet, for the polled report to reach.
		sql("insert into t_sys_sms_history(MSISDN,SMS_ID,MSG) values('13900000089','CTSMS9','ct-p')");
		// Tells the stub to fail this number, which the test expects to end as ARRIVED 2.
		stub(18110, "/stub/fail", "mobile=13900000089");
		// Submits straight to the stub's send path with MsgId CTSMS9, so the stub holds a message
		// with that id for the poll to report on.
		stub(18110, "/MWGate/wmgw.asmx/MongateSendSubmit", "userId=ct&password=ct&pszMobis=13900000089&pszMsg=ct-p&MsgId=CTSMS9");
		// Account 1 supplies the ip, port, user id and password the poll thread connects with.
		Record u = SendSMS.getMwSmsInfo(1);
		Thread poll = new RecvRptThread(u.getString("ip"), u.getString("port"), u.getString("strUserId"), u.getString("strPwd"));
		// Daemon, so a poll loop still running after the test can't keep the JVM alive.
		poll.setDaemon(true);
		poll.start();
		// Waits up to 50 × 200 ms = 10 s for the polled report row; on a timeout the loop simply
		// ends and the assertion below fails.
		for (int i = 0; i < 50 && one("select ID from t_sys_sms_market_batch_received where RPTS like '%CTSMS9%'") == null; i++)
			Thread.sleep(200);
		// The polled report sits only in the batch table until this copies its status onto the
		// history row.
		GlobalLogics.getSmsLogic().dealMwBackHistory();
		assertEquals("2", one("select ARRIVED from t_sys_sms_history where SMS_ID='CTSMS9'"));
	}

	/** A user's reply that the gateway hands out on a poll is kept with its sender and text. */
	@Test
	public void polledRepliesAreKept() throws Exception {
		sql("delete from t_sys_sms_inb where FROM_ID='13900000088'");
		stub(18110, "/stub/mo", "mobile=13900000088&msg=ct-reply");
		Record u = SendSMS.getMwSmsInfo(1);
		Thread poll = new RecvMoThread(u.getString("ip"), u.getString("port"), u.getString("strUserId"), u.getString("strPwd"));
		poll.setDaemon(true);
		poll.start();
		for (int i = 0; i < 50 && one("select MSG from t_sys_sms_inb where FROM_ID='13900000088'") == null; i++)
			Thread.sleep(200);
		assertEquals("ct-reply", one("select MSG from t_sys_sms_inb where FROM_ID='13900000088'"));
	}

	/** A stored report whose status is no number is passed over: the row's other reports are taken and the row is done. */
	@Test
	public void aReportWithoutANumberStatusDoesNotStopTheOthers() throws Exception {
		sql("delete from t_sys_sms_history where SMS_ID='CTSMS8'");
		sql("delete from t_sys_sms_market_batch_received where SEQID='ct907'");
		sql("insert into t_sys_sms_history(MSISDN,SMS_ID,MSG) values('13900000087','CTSMS8','ct-r')");
		// Two comma-joined reports: the first has DELIVRD at status index 6, the second has 2 for
		// CTSMS8.
		sql("insert into t_sys_sms_market_batch_received(CMD,SEQID,RPTS) values('RPT_REQ','ct907',?)",
				"2031-03-07 10:00:00|0|CTSMS7|13900000086|0|0|DELIVRD|0,2031-03-07 10:00:00|0|CTSMS8|13900000087|0|0|2|UNDELIV");
		GlobalLogics.getSmsLogic().dealMwBackHistory();
		// DEAL_FLAG 1 shows the row was marked done despite its unusable first report.
		assertEquals(1, ((Number) one("select DEAL_FLAG from t_sys_sms_market_batch_received where SEQID='ct907'")).intValue());
		assertEquals("2", one("select ARRIVED from t_sys_sms_history where SMS_ID='CTSMS8'"));
	}
}
