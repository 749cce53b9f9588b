/*
 * Calls many endpoints of the service over HTTP, plus one logic object directly, and checks each
 * answer against rows the test seeds or reads back with SQL. answers is the common check: an
 * answer passes when it holds no "error_msg" key and contains an expected fragment. Tests seed
 * their own rows under fixed ids and names, deleting or replacing earlier copies first, so reruns
 * start from the same state. accuracy wraps one report call and flattens its result into a map of
 * type to value, and the groupon test opens real WebSocket connections.
 */
package com.mirifen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;

/** The other modules of this part answer their main list/read method from the database. */
public class ModulesAnswerTest extends SvcTestBase {

	private static void answers(String pathAndQuery, String expected) throws Exception {
		// A fragment such as "[" or "{" only requires some JSON bracket somewhere in the answer,
		// while a seeded name or id shows that the rows were read. The path and the answer form
		// the failure message.
		String r = get(pathAndQuery);
		assertFalse(pathAndQuery + " -> " + r, r.contains("\"error_msg\""));
		assertTrue(pathAndQuery + " -> " + r, r.contains(expected));
	}

	@Test
	public void listsAnswer() throws Exception {
		String t = "ticket=" + signInWithChannelRows();
		// Budget 91770 is its own parent at level 1 in year 2092, and budget_get_all must name it
		// below.
		sql("replace into t_sys_finance_budget(BUDGET_ID,BUDGET_YEAR,BUDGET_NAME,BUDGET_LEVEL,BUDGET_FID) values('91770','2092','SvcB',1,'91770')");
		sql("replace into t_sys_mod(MOD_ID,MOD_NAME,MOD_LEVEL,MOD_URL) values('91771','SvcMod',1,'svc.html')");
		sql("delete from tj_day_report where `date`='2009-05-01'");
		// The delete before it leaves a single 2009-05-01 row in tj_day_report, and the
		// sensor_erpshowapi report for that day must echo it.
		sql("insert into tj_day_report(`date`) values('2009-05-01')");
		sql("replace into t_kefu_user_query_type_department(TYPE_NAME,DEPARTMENT_ID,SHOW_STATUS) values('SvcType','91772',1)");

		answers("channelPolling/getList?" + t, "\"DATAS\"");
		answers("channelPolling/getTypeList?" + t, "KA");
		answers("it_service/query_user_exeAll?" + t, "\"list\"");
		answers("offline_order/query_offlineType?" + t, "TOB");
		answers("person/get_person?" + t, "91001");
		answers("channel/get_product_line?" + t, "\"data\"");
		answers("channe_chart/get_day_group_person?" + t, "\"result\"");
		answers("channel_common/getJobs?" + t, "\"data\"");
		answers("channel_forecast/getStrategyList?" + t, "\"data\"");
		answers("finance/budget_get_all?" + t + "&BUDGET_YEAR=2092", "SvcB");
		answers("performance/get_user_profile?" + t, "900001");
		answers("deliverfinance/get_all_tx?" + t, "[");
		answers("extension/get_all_role?" + t, "{");
		answers("usermod/get_system_all?" + t, "[");
		answers("factoryuser/findAllUsers?" + t, "allUser");
		answers("report_sku/getSumChannelOutQuantity?" + t + "&date=2009-05-01", "\"data\"");
		answers("sensor_erpshowapi/show_tj_day_report?" + t + "&beginDate=2009-05-01&endDate=2009-05-01", "2009-05-01");
		answers("yichuangyun_info/query_departmentConsult?" + t, "\"data\"");
		answers("yichuangyun_dictionary/getQueryTypeByWorkId?" + t, "\"data\"");
		answers("cooperation/getAllCooperationPageList?" + t + "&page=1", "\"DATAS\"");
		answers("reportWechatOrder/getMonthOrderChannel1?" + t, "\"DATAS\"");
		// The package event for an order number answers with a body that is empty once trimmed.
		assertEquals("", get("public_erpOrderEvent/onPackage?" + t + "&orderNo=SVC1").trim());
	}

	@Test
	public void imageUploadTakesTheErpSignIn() throws Exception {
		String b = "svcboundary";
		// The multipart body is written by hand. Each part opens with "--" plus the boundary,
		// lines end in CRLF, a blank line separates the headers from the content, and the closing
		// boundary ends in "--". The same body is sent twice.
		String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"svc.jpg\"\r\nContent-Type: image/jpeg\r\n\r\nJPGDATA\r\n--" + b + "--\r\n";
		String r = post("channel_common/upImgGuoyong?ticket=wrong", body, "multipart/form-data; boundary=" + b);
		// A wrong ticket must give an error and no imgName field.
		assertTrue(r, r.contains("\"error_msg\"") && !r.contains("imgName"));
		r = post("channel_common/upImgGuoyong?ticket=" + signIn(), body, "multipart/form-data; boundary=" + b);
		// With a real ticket, the same body answers success true.
		assertTrue(r, json(r).getBooleanValue("success"));
	}

	/** The conversion list counts the pages of all customer-service users found, not only of the page shown. */
	@Test
	public void conversionPageCountCountsAllServiceUsers() throws Exception {
		String t = "ticket=" + signIn();
		sql("delete from t_mall_customer_consulted_record where CUSTOMER_SERVICE_NAME like 'SvcKf%'");
		sql("insert into t_mall_customer_consulted_record(CUSTOMER_SERVICE_USER_ID,CONSULTED_TIME,CUSTOMER_SERVICE_NAME,CUSTOMER_ID)"
				+ " values('91793',now(),'SvcKf1','91794'),('91795',now(),'SvcKf2','91796')");
		// With size=1 and the two service users whose names start with SvcKf, pageCount is 2 / 1 =
		// 2, so users beyond the page shown are counted.
		JSONObject r = json(get("yichuangyun_info/getUserBuy_PercentConversion_limit?" + t + "&begin=1&size=1&serviceName=SvcKf"));
		assertEquals(r.toString(), 2, r.getJSONObject("data").getIntValue("pageCount"));
	}

	/** A first-level dictionary item without children shows its own form. */
	@Test
	public void dictionaryRootWithoutChildrenShowsItsForm() throws Exception {
		String t = "ticket=" + signIn();
		sql("delete from t_kefu_dictionary where DICTIONARY_ID='91797'");
		// The root is its own parent (F_ID equals DICTIONARY_ID) at LEVEL 1, with STATUS 1 and no
		// child rows.
		sql("insert into t_kefu_dictionary(DICTIONARY_ID,F_ID,DICTIONARY_NAME,SORT,LEVEL,INNER_CODE,STATUS) values('91797','91797','SvcDic',-9,1,'9179',1)");
		sql("delete from t_kefu_dictionary_ref where DICTIONARY_ID='91797'");
		// The root points through t_kefu_dictionary_ref to object 91799, which has its own entry
		// in t_kefu_dictionary_obj_ref. The form checked below is keyed by that object id.
		sql("insert into t_kefu_dictionary_ref(DICTIONARY_ID,EL_ID,OBJ_ID) values('91797','91798','91799')");
		sql("delete from t_kefu_dictionary_obj_ref where OBJ_ID='91799'");
		sql("insert into t_kefu_dictionary_obj_ref(OBJ_ID,OBJ_REF_ID) values('91799','917991')");
		JSONObject r = json(get("yichuangyun_dictionary/peekDictionary?" + t + "&level=2&typeId=new"));
		assertEquals(r.toString(), "91797", r.getString("currentId"));
		assertTrue(r.toString(), r.getJSONObject("form").containsKey("91799"));
	}

	@Test
	public void moduleGrantedToTwoUsersShowsInTheirSystems() throws Exception {
		String t = "ticket=" + signIn();
		sql("delete from t_sys_mod where MOD_NAME like 'SvcGrant%'");
		// Clearing the grants of both users first makes the count below cover only the rows of
		// this grant.
		sql("delete from t_sys_user_mod where USER_ID in ('900001','91780')");
		// replace into makes sure user 91780 exists.
		sql("replace into t_users(USER_ID,USER_NAME,DISPLAY_NAME,USER_PASSWORD,USER_TYPE) values('91780','svcother','Other','pw',1)");
		assertEquals("true", get("usermod/mod_save?" + t + "&MOD_NAME=SvcGrantTop&MOD_LEVEL=1&MOD_URL=x&SYS_ID=917"));
		Object top = one("select MOD_ID from t_sys_mod where MOD_NAME='SvcGrantTop'");
		assertEquals("true", get("usermod/mod_save?" + t + "&MOD_NAME=SvcGrantPage&MOD_LEVEL=2&MOD_URL=y&SYS_ID=917&F_ID=" + top));
		Object page = one("select MOD_ID from t_sys_mod where MOD_NAME='SvcGrantPage'");
		// USER_ID lists users as id|flag pairs separated by commas, %7C being the pipe. Here users
		// 900001 and 91780 each get flag 1.
		assertEquals("true", get("usermod/user_mod_create_single?" + t + "&MOD_ID=" + page + "&USER_ID=900001%7C1,91780%7C1"));
		// 4 = 2 users × (the page plus its top module), so granting a page also grants its parent.
		assertEquals(4L, ((Number) one("select count(*) from t_sys_user_mod where MOD_ID in (?,?)", top, page)).longValue());
		assertTrue(get("usermod/get_user_system_sub?" + t + "&SYS_ID=917").contains("SvcGrantTop"));
	}

	@Test
	public void moduleAddedForANewUserKeepsItsParentsId() throws Exception {
		// The page's F_ID has a leading zero, 091790, and no module with that id is created.
		sql("replace into t_sys_mod(MOD_ID,MOD_NAME,MOD_LEVEL,MOD_URL,F_ID) values('91791','SvcNewPage',2,'z.html','091790')");
		sql("delete from t_sys_user_mod where USER_ID='91781'");
		// The logic object is called directly with a user id and a module id, and it must return
		// true.
		assertTrue(GlobalLogics.getUserMod().saveUserModSingleAddForUserNew("91781", "91791"));
		// The stored F_ID is compared as text, so the grant must copy the leading zero unchanged.
		assertEquals("091790", one("select F_ID from t_sys_user_mod where USER_ID='91781' and MOD_ID='91791'"));
	}

	@Test
	public void valuesScoreIsWeighedByTheValueType() throws Exception {
		String t = "ticket=" + signIn();
		sql("update t_users set VERIFY=1 where USER_ID='900001'");
		sql("delete from t_users_performance_values_memo where VALUES_TYPE_NAME='SvcValue'");
		// The memo row gives SvcValue a WEIGHT of 40 and the display name checked below. The value
		// row and standard row that follow place user 900001 in period 91790.
		sql("insert into t_users_performance_values_memo(VALUES_TYPE_NAME,SORT,WEIGHT,VALUES_CHINESE_NAME) values('SvcValue',1,40,'Svc Value')");
		sql("delete from t_users_performance_values where PERIOD_ID='91790'");
		sql("insert into t_users_performance_values(USER_ID,PERIOD_ID,VALUES_TYPE_NAME) values('900001','91790','SvcValue')");
		sql("delete from t_users_performance_values_standard where PERIOD_ID='91790'");
		sql("insert into t_users_performance_values_standard(USER_ID,PERIOD_ID,VALUES_TYPE_NAME) values('900001','91790','SvcValue')");
		assertEquals("true", get("performance/values_update_score?" + t + "&USER_ID=900001&PERIOD_ID=91790&VALUES_TYPE_NAME=SvcValue&SCORE=5"));
		// VALUES_SCORE comes back as text with two decimals.
		JSONObject r = json(get("performance/user_get_result?" + t + "&USER_ID=900001&PERIOD_ID=91790"));
		assertEquals("2.00", r.getString("VALUES_SCORE")); // 5 of 5 points, weight 40 of 20 per cent
		assertEquals("Svc Value", r.getJSONArray("VALUES_DETAIL").getJSONObject(0).getString("VALUES_CHINESE_NAME"));
	}

	@Test
	public void twoCampaignsOfAPickDateAreListed() throws Exception {
		String t = "ticket=" + signIn();
		sql("delete from t_sys_dt where QY_MC like 'SvcFirm%'");
		for (int i = 1; i <= 2; i++)
			assertEquals("true", get("extension/dt_info_create?" + t + "&DT_ID=9179" + i + "&CITY=SvcCity&QTR_ID=1&QY_MC=SvcFirm" + i
					+ "&QY_DZ=Road&QY_LXR=Li&QY_LXR_DH=123&DT_TIME=2092-01-02%2010:00&MUDI=m&YC_COUNT=3&PICK_DATE=2092-01-02&KW_ID=91705&AREA=a").trim());
		// QY_MC=SvcFirm matches both firm names, and both share PICK_DATE 2092-01-02, so
		// ROWS_COUNT is 2.
		JSONObject list = json(get("extension/dt_get_page_list?" + t + "&PICK_DATE=2092-01-02&QY_MC=SvcFirm"));
		assertEquals(list.toString(), 2, list.getIntValue("ROWS_COUNT"));
	}

	/** A campaign of 2092-03-02 with the given receivers: its id. */
	private static Object campaign(String t, String name, String receivers) throws Exception {
		// Deleting by name first lets the select below return the single id of the campaign just
		// made.
		sql("delete from t_sys_dt where QY_MC=?", name);
		// The receivers are appended raw, so "" gives an empty JHR and a quote is sent as is.
		assertEquals("true", get("extension/dt_info_create?" + t + "&CITY=SvcCity&QTR_ID=1&QY_MC=" + name + "&QY_DZ=Road&QY_LXR=Li&QY_LXR_DH=123"
				+ "&DT_TIME=2092-03-02%2010:00&MUDI=m&YC_COUNT=3&PICK_DATE=2092-03-02&KW_ID=91705&AREA=a&JHR=" + receivers).trim());
		return one("select DT_ID from t_sys_dt where QY_MC=?", name);
	}

	@Test
	public void returnVisitWithoutReceiversIsSaved() throws Exception {
		String t = "ticket=" + signIn();
		Object dt = campaign(t, "SvcVisit", "");
		// The campaign was created with an empty JHR, and the return visit must still store
		// SJ_COUNT 7.
		assertEquals("true", get("extension/dt_update_back?" + t + "&DT_ID=" + dt + "&SJ_COUNT=7&JZR_PRICE=12.5&JTF=1&txt_pro_type_id=1&txt_pro_type_value=2").trim());
		// String.valueOf makes the check independent of the column's Java type.
		assertEquals("7", String.valueOf(one("select SJ_COUNT from t_sys_dt where DT_ID=?", dt)));
	}

	@Test
	public void personReportListsANameWithAQuote() throws Exception {
		String t = "ticket=" + signIn();
		campaign(t, "SvcQuote", "O'Neil");
		String r = get("extension/user_view?" + t + "&YEAR_MONTH=2092-03");
		// The quote must come back unescaped in the JHR field of the month's view.
		assertTrue(r, r.contains("\"JHR\":\"O'Neil\""));
	}

	@Test
	public void costListOfACityWithAQuote() throws Exception {
		String t = "ticket=" + signIn();
		// A city name with a quote and no costs gives exactly an empty data array.
		assertEquals("{\"data\":[]}", get("extension/getCostList?" + t + "&CITY_NAME=Xi'an&DATE=2092-03-02"));
	}

	@Test
	public void outsideOrderNotifyWithoutBodyFails() throws Exception {
		// The POST has an empty body and no ticket, and the JSON answer carries status fail with a
		// fixed mark text.
		JSONObject r = json(post("orderinterface/hg_order_notify/API/V1/updateOrderStatus", "", "application/json"));
		assertEquals("fail", r.getString("status"));
		assertEquals("参数为空", r.getString("mark"));
	}

	@Test
	public void grouponSocketsOpenAndTakeMessages() throws Exception {
		signIn();
		// The socket URL is the HTTP base with its scheme switched to ws, followed by the path.
		String ws = base.replace("http://", "ws://");
		for (String path : new String[] { "startGroupon", "joinGroupon" }) {
			CompletableFuture<Boolean> opened = new CompletableFuture<>();
			WebSocket s = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create(ws + path), new WebSocket.Listener() {
				@Override
				public void onOpen(WebSocket w) {
					opened.complete(true);
					// java.net.http.WebSocket delivers no message until one is requested, so the
					// listener asks for the first message as soon as the socket opens.
					w.request(1);
				}

				@Override
				public CompletionStage<?> onText(WebSocket w, CharSequence data, boolean last) {
					// Each text message asks for one more, so receiving goes on. Returning null
					// marks the message as processed at once.
					w.request(1);
					return null;
				}
			}).get(10, TimeUnit.SECONDS);
			// Each step waits at most ten seconds, so a socket that never opens fails the test
			// instead of hanging.
			assertTrue(opened.get(10, TimeUnit.SECONDS));
			s.sendText("hello", true).get(10, TimeUnit.SECONDS);
			// A normal close ends each socket before the next path is tried.
			s.sendClose(WebSocket.NORMAL_CLOSURE, "").get(10, TimeUnit.SECONDS);
		}
	}

	@Test
	public void leaderScoreAndOwnValuesAreRecordedForTheSignedInUser() throws Exception {
		String t = "ticket=" + signIn();
		sql("delete from t_users_performance_values where PERIOD_ID='91791'");
		sql("delete from t_users_performance_kpi_ld where PERIOD_ID='91791'");
		assertEquals("true", get("performance/update_values?" + t + "&USER_ID=91792&PERIOD_ID=91791&VALUES_TYPE_NAME=SvcValue&VALUES_SELF_SCORE=4"));
		// USER_ID=91792 was sent, yet the stored row belongs to the signed-in user 900001.
		assertEquals("900001", one("select USER_ID from t_users_performance_values where PERIOD_ID='91791'"));
		assertEquals("true", get("performance/kpi_update_score_ld?" + t + "&PERIOD_ID=91791&KPI_ID=91793&LD_ID=91792&USER_ID=91794&SCORE=7"));
		// Likewise, LD_ID 91792 was sent, but LD_USER_ID is the signed-in user.
		assertEquals("900001", one("select LD_USER_ID from t_users_performance_kpi_ld where PERIOD_ID='91791'"));
	}

	@Test
	public void onlyTheOwnerChangesOrDeletesAKpi() throws Exception {
		String t = "ticket=" + signIn();
		sql("delete from t_users_performance_kpi where PERIOD_ID='91797'");
		// KPI 91798 belongs to user 91799, and KPI 91800 belongs to the signed-in user 900001,
		// both in period 91797.
		sql("insert into t_users_performance_kpi(KPI_ID,USER_ID,PERIOD_ID,KPI_TYPE,KPI_WEIGHT,KPI_CONTENT) values('91798','91799','91797','1',10,'SvcOther'),('91800','900001','91797','1',10,'SvcMine')");
		assertEquals(0, json(get("performance/update_kpi?" + t + "&KPI_ID=91798&KPI_CONTENT=SvcChanged&KPI_WEIGHT=5&KPI_TYPE=1")).getIntValue("status"));
		assertEquals("false", get("performance/delete_kpi?" + t + "&KPI_ID=91798"));
		// For another user's KPI, the update answers status 0, the delete answers "false", and the
		// content stays SvcOther.
		assertEquals("SvcOther", one("select KPI_CONTENT from t_users_performance_kpi where KPI_ID='91798'"));
		// For the user's own KPI, the update answers status 1 and the delete answers "true".
		assertEquals(1, json(get("performance/update_kpi?" + t + "&KPI_ID=91800&KPI_CONTENT=SvcChanged&KPI_WEIGHT=5&KPI_TYPE=1")).getIntValue("status"));
		assertEquals("true", get("performance/delete_kpi?" + t + "&KPI_ID=91800"));
	}

	@Test
	public void topModuleIsGrantedToAUserWhoHasOneOfItsPages() throws Exception {
		String t = "ticket=" + signIn();
		sql("delete from t_sys_mod where MOD_NAME like 'SvcAgain%'");
		// All grants of user 900001 are cleared, so the count below covers only the modules of
		// system 918.
		sql("delete from t_sys_user_mod where USER_ID='900001'");
		assertEquals("true", get("usermod/mod_save?" + t + "&MOD_NAME=SvcAgainTop&MOD_LEVEL=1&MOD_URL=x&SYS_ID=918"));
		Object top = one("select MOD_ID from t_sys_mod where MOD_NAME='SvcAgainTop'");
		for (int i = 1; i <= 2; i++)
			assertEquals("true", get("usermod/mod_save?" + t + "&MOD_NAME=SvcAgainPage" + i + "&MOD_LEVEL=2&MOD_URL=y" + i + "&SYS_ID=918&F_ID=" + top));
		Object page = one("select MOD_ID from t_sys_mod where MOD_NAME='SvcAgainPage1'");
		assertEquals("true", get("usermod/user_mod_create_single?" + t + "&MOD_ID=" + page + "&USER_ID=900001%7C1"));
		assertEquals("true", get("usermod/user_mod_create_single?" + t + "&MOD_ID=" + top + "&USER_ID=900001%7C1"));
		// After page 1 and then its top are granted, the user holds 3 grant rows. Page 2 was never
		// granted directly.
		assertEquals(3L, ((Number) one("select count(*) from t_sys_user_mod where USER_ID='900001'")).longValue());
	}

	@Test
	public void moduleSearchKeepsToTheChosenSystem() throws Exception {
		String t = "ticket=" + signIn();
		sql("delete from t_sys_mod where MOD_NAME like 'SvcSearch%'");
		// Two modules share the SvcSearch prefix but sit in systems 919 and 920.
		sql("replace into t_sys_mod(MOD_ID,MOD_NAME,MOD_LEVEL,MOD_URL,SYS_ID,F_ID) values('91795','SvcSearchA',1,'a','919','91795'),('91796','SvcSearchB',1,'b','920','91796')");
		String r = get("usermod/mod_get_all?" + t + "&MOD_NAME=SvcSearch&SYS_ID=919");
		assertTrue(r, r.contains("SvcSearchA") && !r.contains("SvcSearchB"));
	}

	@Test
	public void factoryUsersAreNotListedForAnExpiredTicket() throws Exception {
		String r = get("factoryuser/findAllUsers?ticket=svcexpired");
		// The answer must carry the need-login code from PortalContext and no allUser list.
		assertTrue(r, r.contains(String.valueOf(PortalContext.ERROR_NEED_LOGIN)) && !r.contains("allUser"));
	}

	private static JSONObject accuracy(String t, String date, String kw) throws Exception {
		JSONObject out = new JSONObject();
		// For each entry of data.result, the entry's type becomes the key for the value under
		// departMap "1", for example yc mapped to 10.
		for (Object o : json(get("report_sku/getAccuracyForOne?" + t + "&estimateDate=" + date + "&KW_ID=" + kw + "&PRO_ID=91704&type=1")).getJSONObject("data").getJSONArray("result"))
			out.put(((JSONObject) o).getString("type"), ((JSONObject) o).getJSONObject("departMap").getJSONObject("1").get("val"));
		get("channel_common/serverCurrent?gc=true"); // drops the SQL cache (the store list the report read) for later tests
		return out;
	}

	@Test
	public void accuracyShowsTheEstimateOfAProductNotPickedUp() throws Exception {
		String t = "ticket=" + signInWithChannelRows();
		// The day has only an estimate row and no occupy row for the product.
		sql("delete from t_sys_product_kc_estimate where PRO_ID='91704' and YEAR_MONTH_DAY='2091-01-02'");
		sql("insert into t_sys_product_kc_estimate(PRO_ID,YEAR_MONTH_DAY,SJ_COUNT,KW_ID,SJ_TYPE) values('91704','2091-01-02',10,'91705','1')");
		assertEquals(10, accuracy(t, "2091-01-02", "91705").getIntValue("yc"));
	}

	@Test
	public void accuracyOfTwoWarehousesCountsOnlyTheirs() throws Exception {
		String t = "ticket=" + signInWithChannelRows();
		sql("delete from t_sys_product_kc_estimate where PRO_ID='91704' and YEAR_MONTH_DAY='2091-01-01'");
		sql("delete from t_sys_product_occupy_channel where PRO_ID='91704' and OCCUPY_DATE='2091-01-01'");
		// Three warehouses hold estimates of 10, 5 and 100 and occupations of 6, 5 and 50 for the
		// day.
		sql("insert into t_sys_product_kc_estimate(PRO_ID,YEAR_MONTH_DAY,SJ_COUNT,KW_ID,SJ_TYPE) values('91704','2091-01-01',10,'91705','1'),('91704','2091-01-01',5,'91706','1'),('91704','2091-01-01',100,'91707','1')");
		sql("insert into t_sys_product_occupy_channel(PRO_ID,OCCUPY_DATE,PRO_COUNT,KW_ID,OCCUPY_TYPE) values('91704','2091-01-01',6,'91705','1'),('91704','2091-01-01',5,'91706','1'),('91704','2091-01-01',50,'91707','1')");
		// With KW_ID 91705,91706, yc is 10 + 5 = 15 and occ is 6 + 5 = 11, so the 100 and 50 of
		// 91707 are left out.
		JSONObject a = accuracy(t, "2091-01-01", "91705,91706");
		assertEquals(a.toString(), 15, a.getIntValue("yc"));
		assertEquals(a.toString(), 11, a.getIntValue("occ"));
	}

	/** extension/saveCostPrice saves a cost column of the month; a key column is no cost and is kept. */
	@Test
	public void costIsSavedToItsColumnOnly() throws Exception {
		String t = "ticket=" + signIn();
		sql("delete from t_sys_dt_cost where USER_ID='91773'");
		// DATE 2092-04-01 is stored as YEAR 2092 and MONTH 4 without a leading zero, and QUANTITY
		// 12 goes to the TRAFFIC column named by COST.
		assertEquals(true, json(get("extension/saveCostPrice?" + t + "&USER_ID=91773&DATE=2092-04-01&COST=TRAFFIC&QUANTITY=12")).getBooleanValue("success"));
		assertEquals("12", one("select TRAFFIC from t_sys_dt_cost where USER_ID='91773' and YEAR='2092' and MONTH='4'"));
		// Naming the USER_ID column as the cost is refused with success false.
		assertEquals(false, json(get("extension/saveCostPrice?" + t + "&USER_ID=91773&DATE=2092-04-01&COST=USER_ID&QUANTITY=5")).getBooleanValue("success"));
		// The count stays at 1, so the refused call added no second row.
		assertEquals(1L, one("select count(*) from t_sys_dt_cost where USER_ID='91773'"));
	}
}
