package com.mirifen.sold;

import org.junit.Test;


public class SoldSmokeTest extends SoldTestBase {

	@Test
	public void smoke() throws Exception {
		String t = signIn();
		seedOrder();
		String[] calls = { "sold/data_get_all_page_list?SOLD_CODE=SOLDTM1", "sold/data_get_single?SOLD_ID=SOLDTM1",
				"sold/express_get_single_by_orderno?ORDER_NO=SOLDTO1a", "sold/data_get_pay_single?SOLD_ID=SOLDTM1",
				"sold/update_sub_order_remark?ORDER_NO=SOLDTO1a&REMARK0=kf&REMARK1=hello",
				"sold/order_update_history_page_list?ORDER_MAIN_NO=SOLDTM1",
				"sold/update_status?ORDER_NO=SOLDTO1a&OLD_STATUS=3&NEW_STATUS=5",
				"sold/update_status?ORDER_NO=SOLDTO1a&OLD_STATUS=3&NEW_STATUS=6",
				"sold/cancelOrder?orderMainNo=SOLDTM1&cancelReason=test",
				"sold/update_sold_data?D=2031-03-05", "sold/data_get_report_daily?START_TIME=2031-03-05&END_TIME=2031-03-05&CHANNEL_ID_LX=9",
				"sold/update_sold_data_count?S=2031-03-06&E=2031-03-06", "sold/data_get_report_order_jxc?START_TIME=2031-03-06&END_TIME=2031-03-06",
				"sold/data_get_report_th_jxc?START_TIME=2031-03-06&END_TIME=2031-03-06",
				"sold/muti_search?ORDER_NO=SOLDTO1a", "sold/get_all_filter?THRQ=2031-03-06&THRQ2=2031-03-06" };
		for (String c : calls) {
			String r = get(c + "&ticket=" + t);
			System.out.println("### " + c + "\n" + (r.length() > 1500 ? r.substring(0, 1500) : r));
		}
		System.out.println(one("select group_concat(concat(ORDER_NO,':',STATUS,':',ifnull(REMARK,''),':',ifnull(CANCEL_REASON,''))) from t_mall_order where ORDER_NO like 'SOLDT%'"));
		System.out.println(one("select concat(STATUS,':',ifnull(CANCEL_REASON,'')) from t_mall_order_main where ORDER_MAIN_NO='SOLDTM1'"));
	}
}
