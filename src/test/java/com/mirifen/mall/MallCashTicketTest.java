/*
 * Runs the cash ticket flow end to end over HTTP against the running mall and its database. A
 * batch with a fixed code is made through the admin, a customer activates the code, and orders
 * placed with it are checked in t_mall_order_main and t_mall_cashticket_customer. The static batch
 * helper is shared by three tests and first clears earlier rows by batch name and code, so each
 * test can be rerun. Each test uses its own customer id and code, which keeps their rows apart.
 * The remaining tests cover imports, the CSV export and the refusal of the test imports without
 * sign-in.
 */
package com.mirifen.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.net.URLEncoder;

import javax.servlet.http.Cookie;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** A cash ticket batch is made in the admin; a customer receives a ticket and pays part of an order with it. */
public class MallCashTicketTest extends MallTestBase {

	/** A code batch (one code, 10 off from 50, 30 days, once per customer) made through the admin. */
	static void batch(String name, String code) throws Exception {
		// Clearing by name and by code lets the helper be rerun, and leaves the code matching only
		// this batch's ticket.
		sql("delete from t_mall_cashticket_batch where TICKET_BATCH_NAME=?", name);
		sql("delete from t_mall_cashticket where TICKET_NO=?", code);
		// The name is URL-encoded because it holds spaces. TICKET_NO_AUTO=off together with
		// TICKET_NO makes the batch use the given code.
		String r = admin("mallcashticket/savecashticketbatch?TICKET_BATCH_NAME=" + URLEncoder.encode(name, "UTF-8") + "&TICKET_TYPE=0&CREATE_TYPE=1"
				+ "&TICKET_NO_AUTO=off&TICKET_NO=" + code + "&TICKET_POSITION=1&MIN_USEAMOUNT=50&QUANTITY=10&DISCOUNT_MODE=1&DISCOUNT_AMOUNT=100"
				+ "&AMOUNT=10&PERIOD_TYPE=2&DAYS=30&USER_TACK_COUNT=1");
		// The raw response is the assertion message, so a failed save shows what the admin
		// answered.
		assertEquals(r, 1, json(r).getIntValue("state"));
	}

	@Test
	public void batchMadeTicketReceivedAndUsed() throws Exception {
		batch("MT batch 1", "mtcode1");
		// Listing by the code proves the save made exactly one ticket row for it.
		JSONObject list = json(admin("mallcashticket/getcashticketlist?TICKET_NO=mtcode1"));
		assertEquals(1, list.getJSONArray("data").size());

		Cookie c = customer("mt-cash1");
		JSONObject got = json(get("mallcashticket/activecashticket?cashticketno=mtcode1", c));
		assertEquals(got.toString(), 1, got.getIntValue("state"));
		// This endpoint answers with a bare JSON array, hence JSONArray.parseArray rather than
		// json.
		JSONArray mine = JSONArray.parseArray(get("mallcashticket/getcustomercashticket", c));
		assertEquals("mtcode1", mine.getJSONObject(0).getString("TICKET_NO"));

		get("mallshoppingcart/addcart?productid=MT-P2&quantity=5", c);
		String orderNo = json(order(c, address(c), "mtcode1")).getString("orderno");
		assertNotEquals("", orderNo);
		// The expected 90 is the order's pay amount after the ticket's AMOUNT=10 comes off. Five
		// MT-P2 are added so the order clears MIN_USEAMOUNT=50. The 0.001 delta absorbs floating
		// point error in the stored amount.
		assertEquals(90.0, ((Number) one("select PAY_AMOUNT from t_mall_order_main where ORDER_MAIN_NO=?", orderNo)).doubleValue(), 0.001);
		// The customer's ticket is expected at STATUS 2 once used, and bound to the order number
		// by the next assertion.
		assertEquals(2, ((Number) one("select STATUS from t_mall_cashticket_customer where CUSTOMER_ID='mt-cash1'")).intValue());
		assertEquals(orderNo, one("select ORDER_MAIN_NO from t_mall_cashticket_customer where CUSTOMER_ID='mt-cash1'"));
	}

	/** A batch and a customer's ticket imported from outside (mallcashticket/importcashticketbatch, importcashticket) are in the customer's list. */
	@Test
	public void importedTicketIsListedToTheCustomer() throws Exception {
		Cookie c = customer("mt-cash4");
		sql("delete from t_mall_cashticket_batch where TICKET_BATCH_ID='MT-IMP1'");
		sql("delete from t_mall_cashticket where TICKET_NO='mtimp1'");
		// The batch is sent as URL-encoded JSON in the data field, and its state comes back as the
		// string "1".
		assertEquals("1", json(post("mallcashticket/importcashticketbatch", "data=" + URLEncoder.encode(
				"{\"batchId\":\"MT-IMP1\",\"batchName\":\"MT imported\",\"amountMin\":10,\"quantity\":10,\"periodType\":2,\"days\":30,\"status\":1}", "UTF-8"), null)).getString("state"));
		assertEquals("1", json(post("mallcashticket/importcashticket", "data=" + URLEncoder.encode(
				"{\"batchId\":\"MT-IMP1\",\"cashTicketNo\":\"mtimp1\",\"customerId\":\"mt-cash4\"}", "UTF-8"), null)).getString("state"));
		JSONArray mine = JSONArray.parseArray(get("mallcashticket/getcustomercashticket", c));
		assertEquals(mine.toString(), 1, mine.size());
		assertEquals("mtimp1", mine.getJSONObject(0).getString("TICKET_NO"));
	}

	@Test
	public void aTicketIsTakenOnceAndUsedOnce() throws Exception {
		batch("MT batch 2", "mtcode2");
		Cookie c = customer("mt-cash2");
		assertEquals(1, json(get("mallcashticket/activecashticket?cashticketno=mtcode2", c)).getIntValue("state"));
		// USER_TACK_COUNT=1: the same customer can't take it again
		assertEquals(0, json(get("mallcashticket/activecashticket?cashticketno=mtcode2", c)).getIntValue("state"));
		String addrId = address(c);
		get("mallshoppingcart/addcart?productid=MT-P2&quantity=5", c);
		// The first order with the code goes through; the cart is filled again before the second
		// try because the first order consumed it.
		assertNotEquals("", json(order(c, addrId, "mtcode2")).getString("orderno"));
		get("mallshoppingcart/addcart?productid=MT-P2&quantity=5", c);
		JSONObject again = json(order(c, addrId, "mtcode2"));
		// A refused order answers with an empty orderno and this message rather than an error
		// status.
		assertEquals("", again.getString("orderno"));
		assertEquals("当前优惠券不可用", again.getString("message"));
		// count(*) comes back as a Long, so the expected value is written 1L; an int 1 would box
		// to Integer and never be equal.
		assertEquals(1L, one("select count(*) from t_mall_order_main where CUSTOMER_ID='mt-cash2'"));
	}

	@Test
	public void cancellingTheUnpaidOrderGivesTheTicketBack() throws Exception {
		// the WeChat Pay stand-in and the account whose key the close of the WeChat order is signed with
		com.mirifen.wechat.WechatTestBase.standIns();
		batch("MT batch 3", "mtcode3");
		Cookie c = customer("mt-cash3");
		assertEquals(1, json(get("mallcashticket/activecashticket?cashticketno=mtcode3", c)).getIntValue("state"));
		String addrId = address(c);
		get("mallshoppingcart/addcart?productid=MT-P2&quantity=5", c);
		String first = json(order(c, addrId, "mtcode3")).getString("orderno");
		// The cancel runs on the unpaid first order, which is why the WeChat setup above must come
		// first.
		JSONObject cancel = json(get("mallorder/cancelcustomerorder?orderMainNo=" + first, c));
		// The cancel endpoint reports its outcome under "status", not "state".
		assertEquals(cancel.toString(), 1, cancel.getIntValue("status"));
		// After the cancel the customer's ticket is back at STATUS 1, against 2 once used, so it
		// can be applied again.
		assertEquals(1, ((Number) one("select STATUS from t_mall_cashticket_customer where CUSTOMER_ID='mt-cash3'")).intValue());
		get("mallshoppingcart/addcart?productid=MT-P2&quantity=5", c);
		String second = json(order(c, addrId, "mtcode3")).getString("orderno");
		assertNotEquals("", second);
		// The ticket row now points to the second order, not the cancelled one.
		assertEquals(second, one("select ORDER_MAIN_NO from t_mall_cashticket_customer where CUSTOMER_ID='mt-cash3'"));
	}

	/** The ticket export (by ticket name) gives a link that downloads the CSV with the ticket. */
	@Test
	public void ticketExportLinkDownloadsTheCsv() throws Exception {
		// Deleting by id or by number keeps the insert with the fixed TICKET_ID 970901 from
		// colliding on a rerun.
		sql("delete from t_mall_cashticket where TICKET_ID=970901 or TICKET_NO='mtcsv1'");
		sql("insert into t_mall_cashticket(TICKET_ID,TICKET_NO,TICKET_NAME,TICKET_AMOUNT,STATUS,CREATE_TIME) values(970901,'mtcsv1','MT csv ticket',5,1,now())");
		// The admin answers with the link as a JSON string; stripping the quotes leaves the bare
		// URL. The filter "MT csv" is only part of the name "MT csv ticket", so the row appears
		// only if the export matches on part of the name.
		String link = admin("mallcashticket/exportCashTicketExcel?TICKET_NAME=" + URLEncoder.encode("MT csv", "UTF-8")).replace("\"", "");
		String csv = new String(download(link), "UTF-8");
		// Fields are quoted in the CSV, and the number is checked right next to the name in the
		// same row.
		assertEquals(csv, true, csv.contains("\"mtcsv1\",\"MT csv ticket\""));
	}

	/** The test imports (a fixed batch and ticket) run only for a signed-in ERP user. */
	@Test
	public void testImportsNeedErpSignIn() throws Exception {
		// The fixed batch id is removed first, so the zero count below proves that neither refused
		// call wrote it.
		sql("delete from t_mall_cashticket_batch where TICKET_BATCH_ID='202cddf9-14fe-42f5-af58-63df84dc07dd'");
		assertEquals(20107, json(get("mallcashticket/testbatch?ticket=wrong")).getIntValue("error_code"));
		assertEquals(20107, json(get("mallcashticket/testcashticket?ticket=wrong")).getIntValue("error_code"));
		assertEquals(0L, one("select count(*) from t_mall_cashticket_batch where TICKET_BATCH_ID='202cddf9-14fe-42f5-af58-63df84dc07dd'"));
	}
}
