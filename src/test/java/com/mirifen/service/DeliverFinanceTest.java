/*
 * Seeds couriers, fee types, rate tiers and delivered orders with their packages, then asks the
 * deliverfinance endpoints to work out a month and checks the figures. The first test sets the
 * type's courier, city rates and discount through the endpoints before format_month_deliverfinance
 * stores the month. The other tests share seedCourierOrders, which writes a second courier and
 * type straight into the tables, and they read the month back through courierOfMonth.
 */
package com.mirifen.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mirifen.ServerTestBase;

/**
 * The month's delivery fees of a courier are worked out from its delivered orders: first box and
 * further boxes, a city's own rates before the base rates, the discount tier of the order count.
 */
public class DeliverFinanceTest extends ServerTestBase {

	@Test
	public void monthFeesFollowBoxesCityRatesAndDiscount() throws Exception {
		String t = signIn();
		// City 91702 is named SvcCity, the CONSIGNEE_CITYNAME of the orders that should get the
		// city's own rates.
		sql("replace into t_sys_city(CITY_ID,CITY_NAME,PROVINCE_ID) values(91702,'SvcCity',91701)");
		sql("replace into t_mall_deliver(DELIVER_ID,DELIVER_NAME,ORDER_INTERFACE_FLAG,STATUS) values(91780,'SvcExpress','SVCF',1)");
		sql("replace into t_sys_wlf_tx(TX_ID,TX_NAME,TX_FLAG) values('91781','SvcTx','SVCF')");
		sql("delete from t_sys_wlf_tx_jf where TX_ID='91781'");
		sql("delete from t_sys_wlf_type where TYPE_ID='91782'");
		// Base rates of the type: 10 for the first box (SZ) and 4 for each further box (XZ).
		sql("insert into t_sys_wlf_type(TYPE_ID,TX_ID,TYPE_NAME,SZ,XZ) values('91782','91781','SvcType','10','4')");
		sql("delete from t_sys_wlf_type_deliver where TYPE_ID='91782'");
		sql("delete from t_sys_wlf_type_city where TYPE_ID='91782'");
		// Stored months of the type are cleared, so the month is worked out afresh.
		sql("delete from t_mall_deliver_fianance where TYPE_ID='91782'");
		sql("delete from t_mall_order where ORDER_NO in ('SVCDF1','SVCDF2','SVCDF3')");
		sql("delete from t_mall_order_main where ORDER_MAIN_NO in ('SVCDFM1','SVCDFM2','SVCDFM3')");
		sql("delete from t_mall_order_package where ORDER_NO in ('SVCDF1','SVCDF2','SVCDF3')");
		// Main orders of channel 1 and channel 9: the test finds the channel-1 order under the WX_
		// keys and the channel-9 order under the TMALL_ keys.
		sql("insert into t_mall_order_main(ORDER_MAIN_NO,CHANNEL_ID,ORDER_CLASS,STATUS) values('SVCDFM1',1,1,3),('SVCDFM2',9,1,3),('SVCDFM3',1,1,3)");
		sql("insert into t_mall_order(ORDER_NO,ORDER_MAIN_NO,STATUS,DELIVER_ID,DELIVER_DATE,CONSIGNEE_CITYNAME) values"
				+ "('SVCDF1','SVCDFM1',5,91780,'2009-06-10 00:00:00','SvcCity'),('SVCDF2','SVCDFM2',5,91780,'2009-06-11 00:00:00','Nowhere'),"
				+ "('SVCDF3','SVCDFM3',1,91780,'2009-06-12 00:00:00','SvcCity')"); // unpaid: not charged
		// Three packages for SVCDF1 and one each for SVCDF2 and SVCDF3; these are the box counts
		// the fees use.
		sql("insert into t_mall_order_package(PACKAGE_ID,ORDER_NO,PACKAGE_CODE) values('SVCP1','SVCDF1','SVCP1'),('SVCP2','SVCDF1','SVCP2'),"
				+ "('SVCP3','SVCDF1','SVCP3'),('SVCP4','SVCDF2','SVCP4'),('SVCP5','SVCDF3','SVCP5')");

		assertEquals("true", get("deliverfinance/save_type_deliver?ticket=" + t + "&TYPE_ID=91782&DELIVER_ID=91780"));
		assertEquals("true", get("deliverfinance/save_type_city?ticket=" + t + "&TYPE_ID=91782&CITY_ID=91702&SZ_JF=12&XZ_JF=5"));
		// A single tier: 0 up to 5 orders gives the factor 0.9.
		assertEquals("true", get("deliverfinance/save_type_jf?ticket=" + t + "&TX_ID=91781&START_COUNT=0&END_COUNT=5&FL=0.9"));
		get("deliverfinance/format_month_deliverfinance?ticket=" + t + "&YEAR_MONTH=2009-06");

		JSONObject m = json(get("deliverfinance/data_get_by_type_month?ticket=" + t + "&TYPE_ID=91782&DELIVER_MONTH=2009-06"));
		assertEquals(0.9, m.getDoubleValue("TX_ZK"), 0.001); // 2 orders: tier 0 < 2 <= 5
		// WeChat order in SvcCity, 3 boxes: city rates 12 + 2 x 5, discounted
		assertEquals("1", m.getString("WX_BOX_SZ"));
		assertEquals("2", m.getString("WX_BOX_XZ"));
		// First box at the city rate gives 12 x 0.9 = 10.8, and the two further boxes at 5 each
		// give 2 x 5 x 0.9 = 9.0.
		assertEquals(10.8, m.getDoubleValue("WX_SZ_FY"), 0.001);
		assertEquals(9.0, m.getDoubleValue("WX_XZ_FY"), 0.001);
		// Tmall order in a city without rates, 1 box: base rate 10, discounted
		assertEquals(9.0, m.getDoubleValue("TMALL_SZ_FY"), 0.001);
		// Sum of the charged fees: 10.8 + 9.0 + 9.0 = 28.8, with SVCDF3 adding nothing.
		assertEquals(28.8, m.getDoubleValue("TYPE_FY"), 0.001);
	}

	/** A courier whose one type (base rates 10 first box, 4 further box) takes the orders given as (order no, delivery time, boxes). */
	private static String seedCourierOrders(Object[][] orders) throws Exception {
		String t = signIn();
		sql("replace into t_mall_deliver(DELIVER_ID,DELIVER_NAME,ORDER_INTERFACE_FLAG,STATUS) values(91790,'SvcExpress2','SVCG',1)");
		sql("delete from t_sys_wlf_tx where TX_ID='91791'");
		sql("insert into t_sys_wlf_tx(TX_ID,TX_NAME,TX_FLAG) values('91791','SvcTx2','SVCG')");
		sql("delete from t_sys_wlf_type where TYPE_ID='91792'");
		sql("insert into t_sys_wlf_type(TYPE_ID,TX_ID,TYPE_NAME,SZ,XZ) values('91792','91791','SvcType2','10','4')");
		sql("delete from t_sys_wlf_type_deliver where TYPE_ID='91792'");
		sql("insert into t_sys_wlf_type_deliver(TYPE_ID,DELIVER_ID) values('91792','91790')");
		sql("delete from t_mall_deliver_fianance where TYPE_ID='91792'");
		// Every order of courier 91790 is removed, so the counts below hold only the orders passed
		// in.
		sql("delete from t_mall_order where DELIVER_ID=91790");
		sql("delete from t_mall_order_package where ORDER_NO like 'SVCDG%'");
		// Each entry is { order no, delivery time text, box count }. The order no doubles as its
		// main order no, and box i gets the id and code no-i.
		for (Object[] o : orders) {
			sql("replace into t_mall_order_main(ORDER_MAIN_NO,CHANNEL_ID,ORDER_CLASS,STATUS) values(?,1,1,3)", o[0]);
			sql("insert into t_mall_order(ORDER_NO,ORDER_MAIN_NO,STATUS,DELIVER_ID,DELIVER_DATE) values(?,?,5,91790,?)", o[0], o[0], o[1]);
			for (int i = 0; i < (Integer) o[2]; i++)
				sql("insert into t_mall_order_package(PACKAGE_ID,ORDER_NO,PACKAGE_CODE) values(?,?,?)", o[0] + "-" + i, o[0], o[0] + "-" + i);
		}
		return t;
	}

	/** The courier's figures in the month summary. */
	private static JSONObject courierOfMonth(String t, String month) throws Exception {
		// month is appended as given, so an empty string asks for the summary without YEAR_MONTH.
		JSONArray all = JSONArray.parseArray(get("deliverfinance/data_get_by_area_month_th_wlf3?ticket=" + t + month));
		// Picks the entry of type system 91791. The method returns null when that entry is absent,
		// and the callers then fail with NullPointerException.
		for (int i = 0; i < all.size(); i++)
			if ("91791".equals(all.getJSONObject(i).getString("TX_ID")))
				return all.getJSONObject(i);
		return null;
	}

	@Test
	public void ordersDeliveredDuringTheMonthsLastDayAreCharged() throws Exception {
		String t = seedCourierOrders(new Object[][] { { "SVCDG1", "2009-07-10 09:00:00", 1 }, { "SVCDG2", "2009-07-31 15:00:00", 1 } });
		// The second order is delivered at 15:00 on the month's last day, so counting both shows
		// that the month includes that whole day.
		assertEquals(2, courierOfMonth(t, "&YEAR_MONTH=2009-07").getIntValue("ORDER_COUNT"));
	}

	@Test
	public void storedMonthShowsTheChannelTotals() throws Exception {
		String t = seedCourierOrders(new Object[][] { { "SVCDG3", "2009-08-10 09:00:00", 3 } });
		get("deliverfinance/format_month_deliverfinance?ticket=" + t + "&YEAR_MONTH=2009-08");
		// The month was stored by the call above, so this summary reads the stored rows.
		JSONObject type = courierOfMonth(t, "&YEAR_MONTH=2009-08").getJSONArray("TX_TYPE_RECS").getJSONObject(0);
		assertEquals("2009-08", type.getString("DELIVER_MONTH")); // read back from the stored rows
		assertEquals(18.0, type.getDoubleValue("WX_FY"), 0.001); // 10 + 2 x 4
	}

	@Test
	public void monthSummaryWithoutAMonthIsTheCurrentMonth() throws Exception {
		// A delivery time of now at whole seconds, with a space in place of T, matching the
		// yyyy-MM-dd HH:mm:ss text the other tests use.
		String t = seedCourierOrders(new Object[][] { { "SVCDG4", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '), 1 } });
		assertEquals(1, courierOfMonth(t, "").getIntValue("ORDER_COUNT"));
	}
}
