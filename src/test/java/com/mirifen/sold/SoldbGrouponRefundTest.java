/*
 * Runs the job behind mallcrowd/refuseTest2 against two applied refunds and checks that only the
 * refund with the failed-crowdfunding reason is paid back. appliedRefund builds, for each refund,
 * a main order and sub-order at status 20, a successful payment of 25, a refund at status 1 with
 * no amount returned, and a pay detail returning 10. clean runs before and after the test.
 */
package com.mirifen.sold;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import com.mirifen.ServerTestBase;

/** After a failed crowdfunding the refunds applied with its reason are paid back and completed; others are left (ids SOLDBR...). */
public class SoldbGrouponRefundTest extends ServerTestBase {

	@After
	public void clean() throws Exception {
		for (String t : new String[] { "t_mall_order_main", "t_mall_order", "t_mall_order_pay", "t_mall_refund", "t_mall_refund_pay_detail", "t_mall_refund_detail" })
			sql("delete from " + t + " where ORDER_MAIN_NO like 'SOLDBR%'");
	}

	private static void appliedRefund(String no, String reason) throws Exception {
		sql("insert into t_mall_order_main(ORDER_MAIN_NO,CHANNEL_ID,CUSTOMER_ID,CREATE_TIME,STATUS) values(?,1,'SOLDBC','2026-01-01 10:00:00',20)", "SOLDBRM" + no);
		sql("insert into t_mall_order(ORDER_NO,ORDER_MAIN_NO,STATUS) values(?,?,20)", "SOLDBRO" + no, "SOLDBRM" + no);
		sql("insert into t_mall_order_pay(PAY_ID,ORDER_MAIN_NO,PAYTYPE_ID,PAYAMOUNT,ISSUCCESS) values(?,?,3,25,1)", "SOLDBRP" + no, "SOLDBRM" + no);
		sql("insert into t_mall_refund(REFUND_ID,ORDER_MAIN_NO,ORDER_NO,CUSTOMER_ID,CREATE_TIME,STATUS,REASON,REFUND_ORDER_TYPE,FACT_RETURN_AMOUNT) values(?,?,?,'SOLDBC','2026-01-01 11:00:00',1,?,1,0)",
				"SOLDBRR" + no, "SOLDBRM" + no, "SOLDBRO" + no, reason);
		sql("insert into t_mall_refund_pay_detail(REFUND_PAY_ID,REFUND_ID,ORDER_MAIN_NO,ORDER_NO,PAYTYPE_ID,RETURN_AMOUNT) values(?,?,?,?,3,10)", "SOLDBRD" + no, "SOLDBRR" + no, "SOLDBRM" + no, "SOLDBRO" + no);
	}

	@Test
	public void refundsOfTheFailedCrowdfundingAreCompleted() throws Exception {
		// Runs first as well, since the @After only covers rows left behind by a completed test.
		clean();
		// The first refund carries the reason the job completes; the second carries a different
		// one.
		appliedRefund("1", "众筹失败退款");
		appliedRefund("2", "其它原因");
		assertEquals(1, json(get("mallcrowd/refuseTest2?ticket=" + signIn())).getIntValue("status"));
		assertEquals(3, ((Number) one("select STATUS from t_mall_refund where REFUND_ID='SOLDBRR1'")).intValue());
		// FACT_RETURN_AMOUNT takes the 10 from the refund pay detail, not the 25 paid.
		assertEquals(10.0, ((Number) one("select FACT_RETURN_AMOUNT from t_mall_refund where REFUND_ID='SOLDBRR1'")).doubleValue(), 0.001);
		// The completed refund also moves its sub-order from 20 to 27, while the other refund
		// stays at status 1.
		assertEquals(27, ((Number) one("select STATUS from t_mall_order where ORDER_NO='SOLDBRO1'")).intValue());
		assertEquals(1, ((Number) one("select STATUS from t_mall_refund where REFUND_ID='SOLDBRR2'")).intValue());
	}
}
