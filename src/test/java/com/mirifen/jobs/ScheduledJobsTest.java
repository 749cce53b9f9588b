package com.mirifen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

import com.mirifen.ServerTestBase;
import com.mirifen.common.job.ScheduleJob;
import com.mirifen.quartz.AutoCheckOrderStatusJob;
import com.mirifen.quartz.JobScheduler;
import com.mirifen.repertory.channel.utils.Global;
import com.mirifen.repertory.channel.utils.quartzDaemon.Daemon;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;

/**
 * Issue 10: the Quartz jobs of t_mall_job, scheduled when the server starts (GlobalLogics -> JobScheduler ->
 * ScheduleJob.init(0)), changed and fired through malllisting/notify*, stopped with the server (last test).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScheduledJobsTest extends ServerTestBase {

	/** never fires within a run */
	static final String CRON = "0 0 3 1 1 ? 2099";
	static final int ANY_HOST = 99101, THIS_HOST = 99102, OTHER_HOST = 99103;
	static boolean seededBeforeStart;
	static String ticket;

	/** Shadows ServerTestBase.startServer: when this class starts the server, its jobs are in t_mall_job first. */
	@BeforeClass
	public static void startServer() throws Exception {
		if (base == null) {
			try (Connection c = DriverManager.getConnection(DB_URL, "root", "")) {
				for (Object[] s : seed())
					try (PreparedStatement ps = c.prepareStatement((String) s[0])) {
						for (int i = 1; i < s.length; i++)
							ps.setObject(i, s[i]);
						ps.executeUpdate();
					}
			}
			seededBeforeStart = true;
		}
		ServerTestBase.startServer();
		if (!seededBeforeStart)
			for (Object[] s : seed())
				sql((String) s[0], java.util.Arrays.copyOfRange(s, 1, s.length));
		ticket = signIn();
	}

	static Object[][] seed() throws Exception {
		String here = InetAddress.getLocalHost().getHostAddress();
		return new Object[][] {
				{ "delete from t_mall_job where JOB_ID between 99101 and 99106" },
				{ "delete from t_mall_release_server where RELEASE_SERVER_ID in ('99101','99102','99103')" },
				{ "insert into t_mall_release_server(RELEASE_SERVER_ID,SERVER_NAME,SERVER_IP) values('99101','all','*'),('99102','here',?),('99103','other','other-host')", here },
				job(99101, "jobtest-confirm", "com.mirifen.quartz.OrderConfirmGoodsJob", ANY_HOST, 1),
				job(99102, "jobtest-hifive", "com.mirifen.quartz.HiFiveDailyStatisticsJob", THIS_HOST, 1),
				job(99103, "jobtest-prokc", "com.mirifen.quartz.ProKcCount", ANY_HOST, 1),
				job(99104, "jobtest-elsewhere", "com.mirifen.quartz.WlKcCount", OTHER_HOST, 1),
				job(99105, "jobtest-noserver", "com.mirifen.quartz.WlKcCount", 99199, 1),
				job(99106, "jobtest-off", "com.mirifen.quartz.WlKcCount", ANY_HOST, 0) };
	}

	static Object[] job(int id, String identity, String cls, int server, int status) {
		return new Object[] { "insert into t_mall_job(JOB_ID,JOB_NAME,JOB_CLASS,JOB_CRON,SERVER_ID,STATUS,COUNT,JOB_IDENTITY_ID) values(?,?,?,?,?,?,0,?)",
				id, identity, cls, CRON, server, status, identity };
	}

	static Scheduler scheduler() throws Exception {
		return StdSchedulerFactory.getDefaultScheduler();
	}

	static String cronOf(String job) throws Exception {
		CronTrigger t = (CronTrigger) scheduler().getTrigger(TriggerKey.triggerKey(job + "trigger", job + "triggergroup"));
		return t == null ? null : t.getCronExpression();
	}

	static void notifyJob(String what, int jobId) throws Exception {
		assertEquals(1, json(get("malllisting/" + what + "?ticket=" + ticket + "&JOB_ID=" + jobId)).getIntValue("status"));
	}

	static String day(int add) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, add);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Polls until the value is non-null (Quartz runs a fired job on its own threads). */
	static Object await(Callable<Object> q) throws Exception {
		for (int i = 0; i < 100; i++) {
			Object o = q.call();
			if (o != null)
				return o;
			Thread.sleep(200);
		}
		return null;
	}

	@Test
	public void a_startedServerSchedulesItsEnabledJobsWithTheirCrons() throws Exception {
		if (!seededBeforeStart) // the server was started by another class: register them as a change would
			for (int id = 99101; id <= 99106; id++)
				get("malllisting/notifyUpdateJob?ticket=" + ticket + "&JOB_ID=" + id);
		assertTrue(scheduler().isStarted());
		assertTrue(new ScheduleJob().getAllJobs().containsAll(java.util.Arrays.asList("jobtest-confirm", "jobtest-hifive", "jobtest-prokc")));
		assertEquals(CRON, cronOf("jobtest-confirm"));
		assertEquals(CRON, cronOf("jobtest-hifive"));
		// the channel daemon started after the server has collected its jobs
		boolean found = false;
		for (JobLog j : Global.get().getInstance(Daemon.class).getJobs())
			found |= j instanceof AutoCheckOrderStatusJob;
		assertTrue(found);
	}

	/** ScheduleJob's server check: '*' and this host's IP schedule; another host, a missing server row or a disabled job don't. */
	@Test
	public void b_onlyJobsOfThisHostOrEveryHostAreScheduled() throws Exception {
		a_startedServerSchedulesItsEnabledJobsWithTheirCrons();
		assertNotNull(cronOf("jobtest-prokc"));
		assertNull(cronOf("jobtest-elsewhere"));
		assertNull(cronOf("jobtest-noserver"));
		assertNull(cronOf("jobtest-off"));
	}

	/** notifyUpdateJob: a changed cron replaces the trigger; notifyDelJob unschedules; notifyUpdateJob brings it back. */
	@Test
	public void c_changedCronIsRescheduledAndDeletedJobUnscheduledViaNotify() throws Exception {
		sql("update t_mall_job set JOB_CRON='0 30 4 1 1 ? 2099' where JOB_ID=99103");
		notifyJob("notifyUpdateJob", 99103);
		assertEquals("0 30 4 1 1 ? 2099", cronOf("jobtest-prokc"));
		notifyJob("notifyDelJob", 99103);
		assertNull(cronOf("jobtest-prokc"));
		notifyJob("notifyUpdateJob", 99103);
		assertEquals("0 30 4 1 1 ? 2099", cronOf("jobtest-prokc"));
	}

	/**
	 * notifyUpdateJob as the program's own servers send it (JOB_ID only, no ticket): let through from an address of
	 * t_mall_release_server, refused through a proxy (X-Forwarded-For) or with a wrong ticket.
	 */
	@Test
	public void c_notifyWithoutTicketFromOwnServerReschedules() throws Exception {
		sql("replace into t_mall_release_server(RELEASE_SERVER_ID,SERVER_NAME,SERVER_IP) values('99104','loopback','127.0.0.1')");
		try {
			sql("update t_mall_job set JOB_CRON='0 40 4 1 1 ? 2099' where JOB_ID=99101");
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(base + "malllisting/notifyUpdateJob?JOB_ID=99101").openConnection();
			c.setRequestProperty("X-Forwarded-For", "127.0.0.1");
			assertTrue(new String(c.getErrorStream() == null ? c.getInputStream().readAllBytes() : c.getErrorStream().readAllBytes(), "UTF-8").contains("20107"));
			assertTrue(get("malllisting/notifyUpdateJob?JOB_ID=99101&ticket=wrong").contains("20107"));
			assertEquals(CRON, cronOf("jobtest-confirm"));
			assertEquals(1, json(get("malllisting/notifyUpdateJob?JOB_ID=99101")).getIntValue("status"));
			assertEquals("0 40 4 1 1 ? 2099", cronOf("jobtest-confirm"));
		} finally {
			sql("update t_mall_job set JOB_CRON=? where JOB_ID=99101", CRON);
			notifyJob("notifyUpdateJob", 99101);
			sql("delete from t_mall_release_server where RELEASE_SERVER_ID='99104'");
		}
	}

	/** malllisting/savejob: a new job gets an id and is scheduled here; saved again turned off it is unscheduled; a taken name is refused. */
	@Test
	public void c_savedJobIsScheduledAndUnscheduledWhenTurnedOff() throws Exception {
		sql("delete from t_mall_job where JOB_NAME='jobtest-saved'");
		String job = "{\"jobName\":\"jobtest-saved\",\"jobClass\":\"com.mirifen.quartz.WlKcCount\",\"jobCron\":\"" + CRON + "\",\"serverId\":" + ANY_HOST + ",\"status\":1}";
		assertEquals("成功", saveJob(job));
		Object id = one("select JOB_ID from t_mall_job where JOB_NAME='jobtest-saved'");
		String identity = (String) one("select JOB_IDENTITY_ID from t_mall_job where JOB_NAME='jobtest-saved'");
		assertEquals(CRON, cronOf(identity));
		assertEquals("JOB名称已经存在，不能保存", saveJob(job));
		assertEquals("成功", saveJob(job.replace("\"status\":1", "\"status\":0,\"jobId\":" + id)));
		assertNull(cronOf(identity));
	}

	static String saveJob(String job) throws Exception {
		return json(post("malllisting/savejob?ticket=" + ticket, "jobs=" + java.net.URLEncoder.encode(job, "UTF-8"), null)).getString("message");
	}

	/**
	 * OrderConfirmGoodsJob: sub-orders delivered 14+ days ago are confirmed (16) and counted in t_mall_order_record, newer
	 * ones stay; the main order completes only when no sibling still waits for shipment; the run is logged.
	 */
	@Test
	public void d_confirmGoodsJobConfirmsOldDeliveredOrders() throws Exception {
		sql("delete from t_mall_order where ORDER_NO in ('JT-O1','JT-O2','JT-O3','JT-O4')");
		sql("delete from t_mall_order_main where ORDER_MAIN_NO in ('JT-M1','JT-M2','JT-M3')");
		sql("delete from t_mall_order_record where ORDER_NO in ('JT-O1','JT-O2','JT-O3')");
		sql("delete from t_mall_job_log where JOB_ID=99101");
		sql("insert into t_mall_order_main(ORDER_MAIN_NO,CUSTOMER_ID,STATUS,CREATE_TIME) values('JT-M1','jt-c1',10,now()),('JT-M2','jt-c1',10,now()),('JT-M3','jt-c1',10,now())");
		sql("insert into t_mall_order(ORDER_NO,ORDER_MAIN_NO,STATUS,DELIVER_DATE) values('JT-O1','JT-M1',10,now() - interval 20 day),('JT-O2','JT-M2',12,now() - interval 3 day),"
				+ "('JT-O3','JT-M3',12,now() - interval 15 day),('JT-O4','JT-M3',3,null)");
		notifyJob("notifyTriggerJob", 99101);
		assertNotNull(await(() -> one("select END_TIME from t_mall_job_log where JOB_ID=99101")));
		assertEquals(16, one("select STATUS from t_mall_order where ORDER_NO='JT-O1'"));
		assertEquals(16, one("select STATUS from t_mall_order_main where ORDER_MAIN_NO='JT-M1'"));
		assertEquals(12, one("select STATUS from t_mall_order where ORDER_NO='JT-O2'"));
		assertEquals(1, one("select CONFIRM_COUNT from t_mall_order_record where ORDER_NO='JT-O1'"));
		assertEquals(16, one("select STATUS from t_mall_order where ORDER_NO='JT-O3'"));
		assertEquals(10, one("select STATUS from t_mall_order_main where ORDER_MAIN_NO='JT-M3'"));
		assertEquals("运行状态：完成,执行结果OrderConfirmGoodsJob", one("select MESSAGE from t_mall_job_log where JOB_ID=99101"));
		assertEquals("完成", one("select MESSAGE from t_mall_job where JOB_ID=99101"));
		assertEquals(1, one("select COUNT from t_mall_job where JOB_ID=99101"));
	}

	/** HiFiveDailyStatisticsJob: yesterday's first-page visitors, each customer once, into t_mall_active_total. */
	@Test
	public void e_dailyStatisticsJobWritesYesterdaysSummary() throws Exception {
		String y = day(-1);
		sql("delete from t_mall_active_pv where BIND_CODE='jobtest-bc'");
		sql("delete from t_mall_active_total where BIND_CODE='jobtest-bc'");
		String pv = "insert into t_mall_active_pv(PAGE,BIND_CODE,CUSTOMER_ID,CREATE_TIME,LEVEL,VERSION_DETAIL_ID) values(?,'jobtest-bc',?,?,1,'jt-v')";
		sql(pv, "/active/act_fit/fit.html", "jt-a", y + " 09:00:00");
		sql(pv, "/active/MomHand/index.html", "jt-a", y + " 10:00:00");
		sql(pv, "/active/act_fit/fit.html", "jt-b", y + " 11:00:00");
		sql(pv, "/active/act_fit/fit.html", "jt-c", day(0) + " 08:00:00"); // today: not yesterday's
		notifyJob("notifyTriggerJob", 99102);
		Object uv = await(() -> one("select FIRST_PAGE_UV from t_mall_active_total where BIND_CODE='jobtest-bc' and CREATE_TIME=? and VERSION_DETAIL_ID='jt-v' and FIRST_PAGE_UV is not null", y + " 00:00:00"));
		assertEquals(2, uv);
	}

	/** ProKcCount: yesterday's closing stock = the day before's + yesterday's in - out, per warehouse. */
	@Test
	public void f_inventoryCountJobWritesYesterdaysClosingStock() throws Exception {
		String y = day(-1), yy = day(-2);
		sql("delete from t_sys_product where PRO_ID='JT-P1'");
		sql("delete from t_sys_pro_kc where KC_ID='JT-KC1'");
		sql("delete from t_sys_pro_kc_history where PRO_ID='JT-P1'");
		sql("delete from t_sys_product_kc_daily where PRO_ID='JT-P1'");
		sql("insert into t_sys_product(PRO_ID,PRO_CODE,PRO_NAME) values('JT-P1','JT-P1','jobtest product')");
		sql("insert into t_sys_pro_kc(KC_ID,PRO_ID,K_COUNT,KW_ID) values('JT-KC1','JT-P1',0,'JT-KW1')");
		sql("insert into t_sys_product_kc_daily(DAILY_KC_ID,PRO_ID,K_COUNT,YEAR_MONTH_DAY,KW_ID) values('JT-D1','JT-P1',10,?,'JT-KW1')", yy);
		String h = "insert into t_sys_pro_kc_history(HISTORY_ID,PRO_ID,K_FLAG,K_COUNT,KW_ID,C_YEAR,C_MONTH,C_DAY) values(?,'JT-P1',?,?,'JT-KW1',?,?,?)";
		sql(h, "JT-H1", 1, 5, y.substring(0, 4), y.substring(5, 7), y.substring(8));
		sql(h, "JT-H2", 0, 3, y.substring(0, 4), y.substring(5, 7), y.substring(8));
		notifyJob("notifyUpdateJob", 99103); // scheduled again if an earlier test left it out
		notifyJob("notifyTriggerJob", 99103);
		Object k = await(() -> one("select K_COUNT from t_sys_product_kc_daily where PRO_ID='JT-P1' and KW_ID='JT-KW1' and YEAR_MONTH_DAY=?", y));
		assertEquals(12, k);
	}

	/** Stopping: the scheduler shuts down; a later job change gets a new, running scheduler. */
	@Test
	public void z_stopShutsTheSchedulerDown() throws Exception {
		a_startedServerSchedulesItsEnabledJobsWithTheirCrons();
		Scheduler before = scheduler();
		new JobScheduler().destroy();
		assertTrue(before.isShutdown());
		notifyJob("notifyUpdateJob", 99101);
		assertFalse(scheduler().isShutdown());
		assertEquals(CRON, cronOf("jobtest-confirm"));
	}
}
