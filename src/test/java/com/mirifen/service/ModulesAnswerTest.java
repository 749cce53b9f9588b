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

/** The other modules of this part answer their main list/read method from the database. */
public class ModulesAnswerTest extends SvcTestBase {

	private static void answers(String pathAndQuery, String expected) throws Exception {
		String r = get(pathAndQuery);
		assertFalse(pathAndQuery + " -> " + r, r.contains("\"error_msg\""));
		assertTrue(pathAndQuery + " -> " + r, r.contains(expected));
	}

	@Test
	public void listsAnswer() throws Exception {
		String t = "ticket=" + signInWithChannelRows();
		sql("replace into t_sys_finance_budget(BUDGET_ID,BUDGET_YEAR,BUDGET_NAME,BUDGET_LEVEL,BUDGET_FID) values('91770','2092','SvcB',1,'91770')");
		sql("replace into t_sys_mod(MOD_ID,MOD_NAME,MOD_LEVEL,MOD_URL) values('91771','SvcMod',1,'svc.html')");
		sql("delete from tj_day_report where `date`='2009-05-01'");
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
		assertEquals("", get("public_erpOrderEvent/onPackage?" + t + "&orderNo=SVC1").trim());
	}

	@Test
	public void outsideOrderNotifyWithoutBodyFails() throws Exception {
		JSONObject r = json(post("orderinterface/hg_order_notify/API/V1/updateOrderStatus", "", "application/json"));
		assertEquals("fail", r.getString("status"));
		assertEquals("参数为空", r.getString("mark"));
	}

	@Test
	public void grouponSocketsOpenAndTakeMessages() throws Exception {
		signIn();
		String ws = base.replace("http://", "ws://");
		for (String path : new String[] { "startGroupon", "joinGroupon" }) {
			CompletableFuture<Boolean> opened = new CompletableFuture<>();
			WebSocket s = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create(ws + path), new WebSocket.Listener() {
				@Override
				public void onOpen(WebSocket w) {
					opened.complete(true);
					w.request(1);
				}

				@Override
				public CompletionStage<?> onText(WebSocket w, CharSequence data, boolean last) {
					w.request(1);
					return null;
				}
			}).get(10, TimeUnit.SECONDS);
			assertTrue(opened.get(10, TimeUnit.SECONDS));
			s.sendText("hello", true).get(10, TimeUnit.SECONDS);
			s.sendClose(WebSocket.NORMAL_CLOSURE, "").get(10, TimeUnit.SECONDS);
		}
	}
}
