package com.mirifen.sold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.mirifen.ServerTestBase;

import stubs.mail.SmtpStandIn;

/** Deliver jobs of the sales part: orders mailed to couriers, orders geocoded, wrongly packed orders packed again (ids SOLDB..., couriers 992x). */
public class SoldbDeliverJobsTest extends ServerTestBase {

	/**
	 * Set afresh before each test by seed.
	 */
	private String ticket;

	@BeforeClass
	public static void standIns() throws Exception {
		try {
			SmtpStandIn.start(18111);
		} catch (BindException e) {
			// another run's stand-in answers
		}
		try {
			stubs.amap.AmapStandIn.start(18102);
		} catch (Exception e) {
			// another run's stand-in answers
		}
	}

	@Before
	public void seed() throws Exception {
		ticket = signIn();
		clean();
		// 9921 has SEND_MAIL_FLAG 1 and two recipients separated by a semicolon. 9922 below has
		// the flag at 0 and one recipient.
		sql("insert into t_mall_deliver(DELIVER_ID,DELIVER_NAME,STATUS,SEND_MAIL_FLAG,ACCEPT_MAIL_USERS) values('9921','SOLDB express',1,1,'a@soldb.test;b@soldb.test')");
		sql("insert into t_mall_deliver(DELIVER_ID,DELIVER_NAME,STATUS,SEND_MAIL_FLAG,ACCEPT_MAIL_USERS) values('9922','SOLDB manual',1,0,'c@soldb.test')");
	}

	@After
	public void clean() throws Exception {
		sql("delete from t_mall_deliver where DELIVER_ID in ('9921','9922')");
		sql("delete from t_mall_deliver_mail_history where DELIVER_ID in ('9921','9922')");
		// The main-order table is keyed by ORDER_MAIN_NO, and every other listed table by
		// ORDER_NO. Both carry the SOLDB prefix.
		for (String t : new String[] { "t_mall_order_main", "t_mall_order", "t_mall_order_product", "t_mall_order_group_product", "t_mall_order_package", "t_mall_order_package_product", "t_mall_order_location" })
			sql("delete from " + t + " where " + (t.equals("t_mall_order_main") ? "ORDER_MAIN_NO" : "ORDER_NO") + " like 'SOLDB%'");
	}

	/** Order SOLDB<no> of main order SOLDBM<no>: courier, pickup and deliver day, and quantity units of one product. */
	private static void order(String no, String deliverId, String pickup, String deliver, int quantity) throws Exception {
		// Every order gets its own main order on channel 1 at status 3. Its sub-order has
		// consignee province and city names for Beijing, which the geocoding test's longitude
		// check relies on.
		sql("insert into t_mall_order_main(ORDER_MAIN_NO,CHANNEL_ID,CREATE_TIME,STATUS) values(?,1,'2031-04-01 10:00:00',3)", "SOLDBM" + no);
		sql("insert into t_mall_order(ORDER_NO,ORDER_MAIN_NO,CONSIGNEE_NAME,CONSIGNEE_PHONE,CONSIGNEE_PROVINCENAME,CONSIGNEE_CITYNAME,CONSIGNEE_ADDR,DELIVER_DATE,PICKUP_TIME,DELIVER_ID,STATUS) "
				+ "values(?,?,'Li Si','13999029902','北京','北京市',?,?,?,?,3)", "SOLDB" + no, "SOLDBM" + no, "Road " + no, deliver, pickup, deliverId);
		// The same product and quantity go into both the product table and the group product
		// table.
		sql("insert into t_mall_order_product(ORDER_PRODUCT_NO,ORDER_MAIN_NO,ORDER_NO,PRODUCT_ID,PRODUCT_NAME,QUANTITY) values(?,?,?,'SOLDBPRO','Yogurt B',?)", "SOLDBP" + no, "SOLDBM" + no, "SOLDB" + no, quantity);
		sql("insert into t_mall_order_group_product(ORDER_GROUP_ID,ORDER_MAIN_NO,ORDER_NO,PRODUCT_ID,PRODUCT_NAME,QUANTITY) values(?,?,?,'SOLDBPRO','Yogurt B',?)", "SOLDBG" + no, "SOLDBM" + no, "SOLDB" + no, quantity);
	}

	/** Mails the stand-in got for these addresses: recipients and decoded body. */
	private static List<String[]> mailsTo(String domain) throws Exception {
		List<String[]> out = new ArrayList<String[]>();
		for (Map<String, Object> m : SmtpStandIn.messages())
			if (m.get("to").toString().contains(domain)) {
				// The raw message is parsed with a null session; getContent then returns the body
				// decoded from its transfer encoding, so it can be searched for order data.
				MimeMessage msg = new MimeMessage(null, new ByteArrayInputStream(m.get("data").toString().getBytes(StandardCharsets.UTF_8)));
				out.add(new String[] { m.get("to").toString(), msg.getContent().toString() });
			}
		return out;
	}

	@Test
	public void ordersOfTheDayAreMailedToCouriersThatTakeMailAndOnDemandToOthers() throws Exception {
		order("1", "9921", "2031-04-06", "2031-04-07", 2);
		order("2", "9922", "2031-04-06", "2031-04-07", 1);
		int before = mailsTo("soldb.test").size();
		get("sold/resend_deliver_email?ticket=" + ticket + "&THRQ=2031-04-06&DELIVER_IDS=9921,9922");
		List<String[]> mails = mailsTo("soldb.test");
		// Both couriers are asked for, but only 9921 takes mail, so exactly one new mail arrives.
		// It goes to both of its addresses and lists the order and its product.
		assertEquals(before + 1, mails.size());
		String[] last = mails.get(mails.size() - 1);
		assertTrue(last[0].contains("a@soldb.test") && last[0].contains("b@soldb.test"));
		assertTrue(last[1].contains("SOLDB1") && last[1].contains("Yogurt B"));
		// 9922 has mail switched off: only the manual send reaches it
		get("sold/send_deliver_email_manual?ticket=" + ticket + "&THRQ=2031-04-06&DELIVER_ID=9922");
		mails = mailsTo("soldb.test");
		assertEquals(before + 2, mails.size());
		assertTrue(mails.get(mails.size() - 1)[0].contains("c@soldb.test"));
		// 9921's history holds only the resend, with STATUS 1 and one order. The manual send went
		// to 9922.
		JSONArray history = JSONArray.parseArray(get("sold/get_deliver_email_all?ticket=" + ticket + "&DELIVER_ID=9921"));
		assertEquals(1, history.size());
		assertEquals(1, history.getJSONObject(0).getIntValue("STATUS"));
		assertEquals(1, history.getJSONObject(0).getIntValue("ORDER_COUNT"));
		// a day without orders sends nothing
		get("sold/resend_deliver_email?ticket=" + ticket + "&THRQ=2031-04-09&DELIVER_IDS=9921");
		assertEquals(before + 2, mailsTo("soldb.test").size());
	}

	@Test
	public void ordersOfTheDeliverDayGetTheirAddressGeocodedOnce() throws Exception {
		order("3", "9921", "2031-04-06", "2031-04-07", 1);
		get("sold/get_location?T1=2031-04-07&T2=2031-04-07");
		String lng = (String) one("select LNG from t_mall_order_location where ORDER_NO='SOLDB3'");
		// The assertion message is the stored value itself, so a failure shows what was written.
		assertTrue(lng, lng.startsWith("116."));
		// A marker longitude shows whether the second run writes again. It stays "1", so an order
		// that already has a location is skipped.
		sql("update t_mall_order_location set LNG='1' where ORDER_NO='SOLDB3'");
		get("sold/get_location?T1=2031-04-07&T2=2031-04-07");
		assertEquals("1", one("select LNG from t_mall_order_location where ORDER_NO='SOLDB3'"));
	}

	@Test
	public void wronglyPackedOrdersArePackedAgainUnlessALabelIsPrinted() throws Exception {
		order("4", "9921", "2031-04-08", "2031-04-09", 5);
		order("5", "9921", "2031-04-08", "2031-04-09", 5);
		// SOLDB5 already has a printed label (PRINT 1) for a package holding only 3 of its 5
		// units. SOLDB4 has no package at all.
		sql("insert into t_mall_order_package(PACKAGE_ID,ORDER_MAIN_NO,ORDER_NO,PACKAGE_CODE,PRINT) values('SOLDBPK5','SOLDBM5','SOLDB5','SOLDB5-1',1)");
		sql("insert into t_mall_order_package_product(ORDER_NO,PACKAGE_CODE,PRO_ID,PRO_COUNT) values('SOLDB5','SOLDB5-1','SOLDBPRO',3)");
		get("sold/error_package_order_page_list?ticket=" + ticket + "&THRQ=2031-04-08&DELIVER_ID=9921");
		// SOLDB4 is packed to its full 5 units, while SOLDB5 keeps its 3 because its label is
		// printed.
		assertEquals(5, ((Number) one("select sum(PRO_COUNT) from t_mall_order_package_product where ORDER_NO='SOLDB4'")).intValue());
		assertEquals(3, ((Number) one("select sum(PRO_COUNT) from t_mall_order_package_product where ORDER_NO='SOLDB5'")).intValue());
	}
}
