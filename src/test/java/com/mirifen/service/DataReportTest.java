/*
 * Puts orders, payments, activity and user rows with dates in 2009 straight into the tables, then
 * calls the report job endpoints and checks the report rows and lists they produce. Each test
 * deletes rows by its own SVC prefix or id before inserting, so reruns start the same. Job
 * endpoints run first and list endpoints read what they wrote. In some tests the result of a job
 * call is ignored and only the tables it fills are checked. Keeping to dates in 2009 keeps these
 * rows apart from the rest of the data.
 */
package com.mirifen.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mirifen.ServerTestBase;

/** The report jobs build their tables from the orders put in and list them (months/dates of 2009 are this test's own). */
public class DataReportTest extends ServerTestBase {

	/**
	 * Builds one values tuple for t_mall_order_main: channel 1, status 3, order class 1, and 30
	 * for total, order and pay amount.
	 */
	private static String order(String no, String customer, String time) {
		return "('" + no + "',1,'" + customer + "','" + time + "',3,1,30,30,30)";
	}

	@Test
	public void wechatOrderReportTellsFirstAndOldCustomersAndRegions() throws Exception {
		String t = signIn();
		sql("delete from t_mall_order_main where ORDER_MAIN_NO like 'SVCWX%'");
		sql("delete from t_mall_order_pay where ORDER_MAIN_NO like 'SVCWX%'");
		sql("delete from t_mall_order where ORDER_MAIN_NO like 'SVCWX%'");
		// SVCC1 orders once in the month before the report range and once inside it; SVCC2 orders
		// only inside it.
		sql("insert into t_mall_order_main(ORDER_MAIN_NO,CHANNEL_ID,CUSTOMER_ID,CREATE_TIME,STATUS,ORDER_CLASS,TOTAL_AMOUNT,ORDER_AMOUNT,PAY_AMOUNT) values"
				+ order("SVCWX0", "SVCC1", "2009-01-20 10:00:00") + "," + order("SVCWX1", "SVCC1", "2009-02-10 10:00:00") + ","
				+ order("SVCWX2", "SVCC2", "2009-02-11 10:00:00"));
		// SVCWX1 is paid 5 with pay type 3 and 25 with type 1; SVCWX2 is paid 30 with type 8.
		sql("insert into t_mall_order_pay(PAY_ID,ORDER_MAIN_NO,PAYTYPE_ID,PAYAMOUNT) values('SVCWXP1','SVCWX1',3,5),('SVCWXP2','SVCWX1',1,25),('SVCWXP3','SVCWX2',8,30)");
		// Each main order gets one order row whose province name decides its region.
		sql("insert into t_mall_order(ORDER_NO,ORDER_MAIN_NO,CONSIGNEE_PROVINCENAME,STATUS) values('SVCWXO1','SVCWX1','北京市',3),('SVCWXO2','SVCWX2','西藏',3)");

		// The job answers with an empty JSON object once it has run.
		assertEquals("{}", get("reportWechatOrder/taskData?ticket=" + t + "&beginDate=2009-02-10&endDate=2009-02-11"));

		assertEquals("2", one("select IS_FIRST_ORDER from t_report_order_detail where ORDER_MAIN_NO='SVCWX1'").toString()); // bought in January
		// Because SVCC1 also ordered in the earlier month, both fields come out 2 for SVCWX1,
		// while SVCWX2, SVCC2's only order, gets 1.
		assertEquals("2", one("select CUSTOMER_STATUS from t_report_order_detail where ORDER_MAIN_NO='SVCWX1'").toString());
		assertEquals("1", one("select IS_FIRST_ORDER from t_report_order_detail where ORDER_MAIN_NO='SVCWX2'").toString());
		// The part paid with type 3 becomes the cash amount: 5 of the 30.
		assertEquals(5.0, ((Number) one("select CASH_AMOUNT from t_report_order_detail where ORDER_MAIN_NO='SVCWX1'")).doubleValue(), 0.001);
		// Type 8 becomes the balance amount: all 30 of SVCWX2.
		assertEquals(30.0, ((Number) one("select BALANCE_AMOUNT from t_report_order_detail where ORDER_MAIN_NO='SVCWX2'")).doubleValue(), 0.001);

		JSONArray months = json(get("reportWechatOrder/getMonthOrderDetail?ticket=" + t + "&startTime=2009-02&endTime=2009-02")).getJSONArray("DATAS");
		// One report row per order in the month, so 2.
		assertEquals(2, months.size());
		String regions = get("reportWechatOrder/getMonthOrderRegion?ticket=" + t + "&startTime=2009-02&endTime=2009-02");
		// The two provinces fall in two different region groups, and both names must appear.
		assertEquals(true, regions.contains("京津冀鲁") && regions.contains("其他"));
	}

	@Test
	public void fitOrderReportCountsOwnAndInvitedBuyers() throws Exception {
		String t = signIn();
		sql("delete from t_mall_order_main where ORDER_MAIN_NO like 'SVCFIT%'");
		sql("delete from t_mall_active_customer where ORDER_MAIN_NO like 'SVCFIT%'");
		sql("delete from t_report_active_fit_detail where BIND_CODE='SVCBIND'");
		// The activity and its QR code tie BIND_CODE SVCBIND to activity SVCACT, which the list is
		// filtered by.
		sql("replace into t_mall_active(ACTIVE_NO,ACTIVE_NAME,ACTIVE_TYPE) values('SVCACT','Svc Fit',1)");
		sql("replace into t_mall_active_qrcode(ACTIVE_QRCODE_ID,BIND_CODE,ACTIVE_NO,QRCODE_NAME) values(91760,'SVCBIND','SVCACT','Svc QR')");
		sql("insert into t_mall_order_main(ORDER_MAIN_NO,CHANNEL_ID,CUSTOMER_ID,CREATE_TIME,STATUS,ORDER_CLASS,BIND_CODE,VERSION_DETAIL_ID) values"
				+ "('SVCFIT1',1,'SVCC1','2009-03-10 09:00:00',3,1,'SVCBIND','V1'),('SVCFIT2',1,'SVCC2','2009-03-10 10:00:00',3,1,'SVCBIND','V1'),"
				+ "('SVCFIT3',1,'SVCC3','2009-03-10 11:00:00',1,1,'SVCBIND','V1')"); // unpaid: not counted
		// SVCC1 came on its own (empty source); SVCC2 and SVCC3 were both invited by SVCC1.
		sql("insert into t_mall_active_customer(ID,ORDER_MAIN_NO,CUSTOMER_ID,SOURCE_CUSTOMER_ID) values(91761,'SVCFIT1','SVCC1',''),(91762,'SVCFIT2','SVCC2','SVCC1'),(91763,'SVCFIT3','SVCC3','SVCC1')");

		get("reportFitOrder/taskData?ticket=" + t + "&beginDate=2009-03-10");

		JSONArray rows = json(get("reportFitOrder/getFitOrderList?ticket=" + t + "&startTime=2009-03-10&endTime=2009-03-10&activeNo=SVCACT")).getJSONArray("DATAS");
		assertEquals(1, rows.size());
		// Paid buyers are SVCC1 and SVCC2, so 2; the unpaid SVCC3 is left out.
		assertEquals(2, rows.getJSONObject(0).getIntValue("FIT_ORDER_UV_COUNT"));
		// Of the invited buyers only SVCC2 paid, so 1.
		assertEquals(1, rows.getJSONObject(0).getIntValue("INVITE_PAY_UV"));
	}

	@Test
	public void orderCleaningMarksTheCustomersEarliestOrderFirst() throws Exception {
		String t = signIn();
		sql("delete from t_mall_order_main where ORDER_MAIN_NO like 'SVCDO%'");
		// SVCDO1 is created a day after SVCDO2 for the same customer, so insertion order is not
		// creation order.
		sql("insert into t_mall_order_main(ORDER_MAIN_NO,CHANNEL_ID,CUSTOMER_ID,CREATE_TIME,STATUS,ORDER_CLASS) values"
				+ "('SVCDO1',1,'SVCDOC','2009-08-11 10:00:00',3,1),('SVCDO2',1,'SVCDOC','2009-08-10 10:00:00',3,1)");

		get("reportFitOrder/taskData4d?ticket=" + t + "&beginDate=2009-08-10&endDate=2009-08-12");

		// Only the customer's earliest order, SVCDO2, may be marked first.
		assertEquals("SVCDO2", one("select group_concat(ORDER_MAIN_NO) from t_report_daily_order where ORDER_MAIN_NO like 'SVCDO%' and IS_FIRST_ORDER=1"));
	}

	@Test
	public void fitBdReportBuildsADayWithACouponChannelOrderButNoCoupon() throws Exception {
		String t = signIn();
		sql("delete from t_report_order_detail where ORDER_MAIN_NO='SVCBD1'");
		// A detail row for a customer whose order has a channel type but no coupon; the task log
		// of that day is cleared first so the status read below comes from this run.
		sql("insert into t_report_order_detail(ORDER_MAIN_NO,CUSTOMER_ID,CREATE_DATE,CREATE_TIME,CHANNEL_TYPE) values('SVCBD1','SVCBDC','2009-08-20','2009-08-20 10:00:00','老流程')");
		sql("delete from t_report_task_log where REPORT_DATE='2009-08-20'");

		get("reportFitOrder/taskFitData?ticket=" + t + "&beginDate=2009-08-20");

		// Status 1 in the task log shows the day was built.
		assertEquals(1, one("select STATUS from t_report_task_log where REPORT_DATE='2009-08-20'"));
	}

	/** Department accuracy over two warehouses keeps a product occupied there without an estimate, as for one warehouse. */
	@Test
	public void departmentAccuracyOverTwoWarehousesKeepsAProductWithoutEstimate() throws Exception {
		String t = signIn();
		// Two products with no estimate pool rows of their own, created with replace so reruns
		// keep one row each.
		sql("replace into t_sys_product(PRO_ID,PRO_CODE,PRO_NAME,PRO_NAME_SX,PRO_PRICE,PRO_STATE,PRO_TYPE_ID) values('SvcAcc1','SVCA1','Svc Acc1','SvcAcc1',10,1,'1'),('SvcAcc2','SVCA2','Svc Acc2','SvcAcc2',10,1,'1')");
		sql("delete from t_sys_product_occupy_channel where PRO_ID like 'SvcAcc%'");
		sql("delete from t_sys_product_kc_estimate where PRO_ID like 'SvcAcc%'");
		// SvcAcc1 is occupied 5 in warehouse 91781 and SvcAcc2 is occupied 3 in 91782.
		sql("insert into t_sys_product_occupy_channel(OCCUPY_DATE,KW_ID,OCCUPY_TYPE,PRO_ID,PRO_COUNT) values('2009-06-01','91781','1','SvcAcc1',5),('2009-06-01','91782','1','SvcAcc2',3)");
		// Only SvcAcc1 has an estimate, 4, so SvcAcc2 is occupied but never estimated.
		sql("insert into t_sys_product_kc_estimate(YEAR_MONTH_DAY,KW_ID,SJ_TYPE,PRO_ID,SJ_COUNT) values('2009-06-01','91781','1','SvcAcc1',4)");

		// Both warehouses are sent as one comma-joined KW_ID, and only SvcAcc2 is asked for.
		JSONArray rows = json(postJson("report_sku/getAccuracyForOne?ticket=" + t,
				"{\"estimateDate\":\"2009-06-01\",\"KW_ID\":\"91781,91782\",\"type\":1,\"PRO_ID\":[\"SvcAcc2\"]}")).getJSONObject("data").getJSONArray("result");
		JSONObject occ = rows.getJSONObject(1); // yc, occ, sku
		assertEquals("occ", occ.getString("type"));
		// Department 1 must still show SvcAcc2's occupied 3, though it has no estimate.
		assertEquals(3, occ.getJSONObject("departMap").getJSONObject("1").getIntValue("val"));
	}

	@Test
	public void cacReportIsBuiltPerBdForTheMonthToDate() throws Exception {
		String t = signIn();
		sql("delete from t_report_cac where CAC_END_DATE='2009-02-11'");
		// BD user 91720 with display name SvcBD, the name the list is filtered by.
		sql("replace into t_users(USER_ID,USER_NAME,DISPLAY_NAME,USER_PASSWORD,USER_TYPE,ZHIWU,WORK_STATE) values('91720','svc_bd','SvcBD','pw',1,'BD','SvcCac')");
		sql("delete from t_sys_dt where DT_ID in ('91721','91722','91723')");
		// Two visit rows lie inside the month up to the end date; the third, with counts of 9, is
		// excluded by the comment.
		sql("insert into t_sys_dt(DT_ID,QTR_ID,DT_TIME,SM_COUNT,GG_COUNT,SOLD_COUNT,SOLD_PRICE) values('91721','91720','2009-02-05 10:00:00',3,1,2,20),"
				+ "('91722','91720','2009-02-09 10:00:00',2,0,1,10),('91723','91720','2009-02-12 10:00:00',9,9,9,90)"); // after the end date

		// The job reports result true once the cost rows for that end date are defined.
		assertEquals(true, json(get("cac/defineExeCost?ticket=" + t + "&defineDate=2009-02-11")).getBooleanValue("result"));

		JSONObject page = json(get("cac/getCaclist?ticket=" + t + "&page=1&cacType=1&endDate=2009-02-11&BDName=SvcBD"));
		assertEquals(1, page.getIntValue("ROWS_COUNT"));
		JSONObject row = page.getJSONArray("DATAS").getJSONObject(0);
		// The report period begins on the first day of the end date's month.
		assertEquals("2009-02-01", row.getString("CAC_BEGIN_DATE"));
		// Two sessions, one for each visit row before the end date.
		assertEquals(2, row.getIntValue("SESSIONS"));
	}

	/** A BD whose name holds an apostrophe is written to the report like any other. */
	@Test
	public void cacReportKeepsABdNameWithAnApostrophe() throws Exception {
		String t = signIn();
		// The doubled apostrophe in the SQL literal stores a single one.
		sql("replace into t_users(USER_ID,USER_NAME,DISPLAY_NAME,USER_PASSWORD,USER_TYPE,ZHIWU,WORK_STATE) values('91730','svc_bd2','O''Neil','pw',1,'BD','SvcCac')");
		sql("delete from t_sys_dt where DT_ID='91731'");
		sql("insert into t_sys_dt(DT_ID,QTR_ID,DT_TIME,SM_COUNT,GG_COUNT,SOLD_COUNT,SOLD_PRICE) values('91731','91730','2009-05-05 10:00:00',1,1,1,10)");

		assertEquals(true, json(get("cac/defineExeCost?ticket=" + t + "&defineDate=2009-05-11")).getBooleanValue("result"));
		// The name is read back unchanged, with one apostrophe.
		assertEquals("O'Neil", one("select CAC_BD from t_report_cac where CAC_END_DATE='2009-05-11' and CAC_TYPE=1 and USER_ID='91730'"));
	}

	@Test
	public void dailyReportListsItsRowsNewestFirst() throws Exception {
		String t = signIn();
		sql("delete from t_report_daily_active_total where report_date like '2009-04-%'");
		// Three rows, two of them of report type 1.
		sql("insert into t_report_daily_active_total(report_type,report_date,total_buy) values(1,'2009-04-01',5),(1,'2009-04-02',7),(2,'2009-04-02',9)");
		JSONObject page = json(get("reportDaily/getReportDailyPageList?ticket=" + t + "&page=1&reportType=1&beginDate=2009-04-01&endDate=2009-04-30"));
		// Only the two type 1 rows are counted.
		assertEquals(2, page.getIntValue("ROWS_COUNT"));
		// The later of the two days comes first, and its total_buy of 7 shows it is the right row.
		assertEquals("2009-04-02", page.getJSONArray("DATAS").getJSONObject(0).getString("report_date"));
		assertEquals(7, page.getJSONArray("DATAS").getJSONObject(0).getIntValue("total_buy"));
	}
}
