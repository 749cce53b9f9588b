package com.mirifen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mirifen.ServerTestBase;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.common.PortalContext;
import com.mirifen.common.job.ScheduleJob;
import com.mirifen.quartz.AutoCheckOrderStatusJob;
import com.mirifen.quartz.JobScheduler;
import com.mirifen.repertory.channel.utils.Global;
import com.mirifen.repertory.channel.utils.quartzDaemon.Daemon;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;

/**
 * The Quartz jobs of t_mall_job, scheduled when the server starts (GlobalLogics -> JobScheduler ->
 * ScheduleJob.init(0)), changed and fired through malllisting/notify*, stopped with the server (last test).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScheduledJobsTest extends ServerTestBase {

	/** never fires within a run */
	static final String CRON = "0 0 3 1 1 ? 2099";
	/**
	 * Ids of the t_mall_release_server rows the seed inserts: one with SERVER_IP '*', one with
	 * this host's address, and one with a host name that is not this machine. Jobs point at them
	 * through SERVER_ID.
	 */
	static final int ANY_HOST = 99101, THIS_HOST = 99102, OTHER_HOST = 99103;
	/**
	 * True only when this class found no running server and wrote the seed before starting it.
	 * Otherwise the seed went in afterwards, and a_ registers the jobs through notifyUpdateJob.
	 */
	static boolean seededBeforeStart;
	/**
	 * Sign-in ticket used by every notify and report call, set once in startServer.
	 */
	static String ticket;

	/** Shadows ServerTestBase.startServer: when this class starts the server, its jobs are in t_mall_job first. */
	@BeforeClass
	public static void startServer() throws Exception {
		// With base still null the server is not running yet. The seed is therefore written over a
		// plain JDBC connection, so the jobs are already in t_mall_job when the server schedules
		// at start.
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
		// When another class had already started the server, the same seed goes in through sql,
		// and the jobs only reach the scheduler when notified.
		if (!seededBeforeStart)
			for (Object[] s : seed())
				sql((String) s[0], java.util.Arrays.copyOfRange(s, 1, s.length));
		ticket = signIn();
	}

	static Object[][] seed() throws Exception {
		// This machine's address becomes SERVER_IP of server 99102, so jobs pointing at 99102
		// count as local.
		String here = InetAddress.getLocalHost().getHostAddress();
		// The deletes come first, so a rerun can insert the same ids. Job 99105 points at server
		// 99199, which has no row, and 99106 has STATUS 0.
		return new Object[][] {
				{ "delete from t_mall_job where JOB_ID between 99101 and 99119" },
				{ "delete from t_mall_release_server where RELEASE_SERVER_ID in ('99101','99102','99103')" },
				{ "insert into t_mall_release_server(RELEASE_SERVER_ID,SERVER_NAME,SERVER_IP) values('99101','all','*'),('99102','here',?),('99103','other','other-host')", here },
				job(99101, "jobtest-confirm", "com.mirifen.quartz.OrderConfirmGoodsJob", ANY_HOST, 1),
				job(99102, "jobtest-hifive", "com.mirifen.quartz.HiFiveDailyStatisticsJob", THIS_HOST, 1),
				job(99103, "jobtest-prokc", "com.mirifen.quartz.ProKcCount", ANY_HOST, 1),
				job(99104, "jobtest-elsewhere", "com.mirifen.quartz.WlKcCount", OTHER_HOST, 1),
				job(99105, "jobtest-noserver", "com.mirifen.quartz.WlKcCount", 99199, 1),
				job(99106, "jobtest-off", "com.mirifen.quartz.WlKcCount", ANY_HOST, 0),
				job(99107, "jobtest-copystock", "com.beltabex.service.storage.core.quartz.CopyInventory", ANY_HOST, 1),
				job(99108, "jobtest-copycount", "com.mirifen.quartz.inventory.CopyInventory", ANY_HOST, 1),
				job(99109, "jobtest-area", "com.mirifen.quartz.reportCollect.OrderAreaCollect", ANY_HOST, 1),
				job(99110, "jobtest-scan", "com.mirifen.quartz.autoScanExpress", ANY_HOST, 1),
				job(99111, "jobtest-evaluate", "com.mirifen.quartz.AutoEvaluateJob", ANY_HOST, 1),
				job(99112, "jobtest-wealth", "com.mirifen.quartz.WealthBackUp", ANY_HOST, 1),
				job(99113, "jobtest-promotion", "com.mirifen.quartz.ActivePackCustomStatisticsJob", ANY_HOST, 1),
				job(99114, "jobtest-daily", "com.mirifen.quartz.dataReport.daily.ReportDailyTaskHistory", ANY_HOST, 1),
				job(99115, "jobtest-analysis", "com.mirifen.quartz.AutoProductAnalysisJob", ANY_HOST, 1),
				job(99116, "jobtest-build", "com.mirifen.quartz.ProductBuildJob", ANY_HOST, 1),
				job(99117, "jobtest-lock", "com.mirifen.quartz.production.LockOccupyData", ANY_HOST, 1),
				job(99118, "jobtest-plan", "com.mirifen.quartz.autoFlashProPlan", ANY_HOST, 1),
				job(99119, "jobtest-small", "com.mirifen.quartz.SmallJob", ANY_HOST, 1) };
	}

	/**
	 * JOB_IDENTITY_ID equals the job name, and cronOf builds trigger keys from that identity.
	 * COUNT starts at 0, so d_ can expect 1 after a single run.
	 */
	static Object[] job(int id, String identity, String cls, int server, int status) {
		return new Object[] { "insert into t_mall_job(JOB_ID,JOB_NAME,JOB_CLASS,JOB_CRON,SERVER_ID,STATUS,COUNT,JOB_IDENTITY_ID) values(?,?,?,?,?,?,0,?)",
				id, identity, cls, CRON, server, status, identity };
	}

	/**
	 * Looked up on every call, so after z_ shuts one scheduler down, later calls see whichever
	 * scheduler is current.
	 */
	static Scheduler scheduler() throws Exception {
		return StdSchedulerFactory.getDefaultScheduler();
	}

	static String cronOf(String job) throws Exception {
		// Triggers are keyed as identity + "trigger" in group identity + "triggergroup". A null
		// result means the job has no trigger here, which several tests assert.
		CronTrigger t = (CronTrigger) scheduler().getTrigger(TriggerKey.triggerKey(job + "trigger", job + "triggergroup"));
		return t == null ? null : t.getCronExpression();
	}

	static void notifyJob(String what, int jobId) throws Exception {
		// Every notify call must answer with status 1 in its JSON; anything else fails the calling
		// test at once.
		assertEquals(1, json(get("malllisting/" + what + "?ticket=" + ticket + "&JOB_ID=" + jobId)).getIntValue("status"));
	}

	/**
	 * Today shifted by add days, formatted as yyyy-MM-dd, so day(-1) is yesterday. The same
	 * strings go into seeded rows and into the queries for what the jobs wrote.
	 */
	static String day(int add) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, add);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Polls until the value is non-null (Quartz runs a fired job on its own threads). */
	static Object await(Callable<Object> q) throws Exception {
		// 100 tries 200 ms apart wait about 20 seconds before returning null, which the caller's
		// assertion then rejects.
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
		// Only jobs 99101 to 99106 are registered here; later tests register the others themselves
		// through fire.
		if (!seededBeforeStart) // the server was started by another class: register them as a change would
			for (int id = 99101; id <= 99106; id++)
				get("malllisting/notifyUpdateJob?ticket=" + ticket + "&JOB_ID=" + id);
		assertTrue(scheduler().isStarted());
		// getAllJobs must include the three enabled jobs whose server is '*' or this host.
		assertTrue(new ScheduleJob().getAllJobs().containsAll(java.util.Arrays.asList("jobtest-confirm", "jobtest-hifive", "jobtest-prokc")));
		assertEquals(CRON, cronOf("jobtest-confirm"));
		assertEquals(CRON, cronOf("jobtest-hifive"));
		// the channel daemon started after the server has collected its jobs
		boolean found = false;
		// Also checks the channel daemon, reached through Global, and expects an
		// AutoCheckOrderStatusJob among the jobs it holds.
		for (JobLog j : Global.get().getInstance(Daemon.class).getJobs())
			found |= j instanceof AutoCheckOrderStatusJob;
		assertTrue(found);
	}

	/** ScheduleJob's server check: '*' and this host's IP schedule; another host, a missing server row or a disabled job don't. */
	@Test
	public void b_onlyJobsOfThisHostOrEveryHostAreScheduled() throws Exception {
		// Calls a_ first, so the jobs are registered even when this test runs on its own.
		a_startedServerSchedulesItsEnabledJobsWithTheirCrons();
		assertNotNull(cronOf("jobtest-prokc"));
		// 99104 points at another host, 99105 at a server id without a row, and 99106 is switched
		// off, so none of them gets a trigger.
		assertNull(cronOf("jobtest-elsewhere"));
		assertNull(cronOf("jobtest-noserver"));
		assertNull(cronOf("jobtest-off"));
	}

	/** notifyUpdateJob: a changed cron replaces the trigger; notifyDelJob unschedules; notifyUpdateJob brings it back. */
	@Test
	public void c_changedCronIsRescheduledAndDeletedJobUnscheduledViaNotify() throws Exception {
		// The cron changes only in the table at first; it reaches the scheduler after
		// notifyUpdateJob, as the next assertion checks.
		sql("update t_mall_job set JOB_CRON='0 30 4 1 1 ? 2099' where JOB_ID=99103");
		notifyJob("notifyUpdateJob", 99103);
		assertEquals("0 30 4 1 1 ? 2099", cronOf("jobtest-prokc"));
		// notifyDelJob removes the trigger, yet notifyUpdateJob brings it back with the new cron,
		// so the delete touched the scheduler and not the row.
		notifyJob("notifyDelJob", 99103);
		assertNull(cronOf("jobtest-prokc"));
		notifyJob("notifyUpdateJob", 99103);
		assertEquals("0 30 4 1 1 ? 2099", cronOf("jobtest-prokc"));
	}

	/** notifyUpdateJob of a job turned off, or moved to another host, unschedules it here; turned on or moved back it returns. */
	@Test
	public void c_jobTurnedOffOrMovedElsewhereIsUnscheduledViaNotify() throws Exception {
		// The finally block sets STATUS 1 and ANY_HOST back and notifies again, so a failed
		// assertion does not leave job 99103 unscheduled for the tests after it.
		try {
			sql("update t_mall_job set STATUS=0 where JOB_ID=99103");
			notifyJob("notifyUpdateJob", 99103);
			assertNull(cronOf("jobtest-prokc"));
			sql("update t_mall_job set STATUS=1 where JOB_ID=99103");
			notifyJob("notifyUpdateJob", 99103);
			assertNotNull(cronOf("jobtest-prokc"));
			sql("update t_mall_job set SERVER_ID=? where JOB_ID=99103", OTHER_HOST);
			notifyJob("notifyUpdateJob", 99103);
			assertNull(cronOf("jobtest-prokc"));
		} finally {
			sql("update t_mall_job set STATUS=1,SERVER_ID=? where JOB_ID=99103", ANY_HOST);
			notifyJob("notifyUpdateJob", 99103);
		}
		assertNotNull(cronOf("jobtest-prokc"));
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
			// The header names the same loopback address, yet the request must be refused. When
			// the server answers with an error status, the body is read from the error stream.
			c.setRequestProperty("X-Forwarded-For", "127.0.0.1");
			assertTrue(new String(c.getErrorStream() == null ? c.getInputStream().readAllBytes() : c.getErrorStream().readAllBytes(), "UTF-8").contains(String.valueOf(PortalContext.ERROR_NEED_LOGIN)));
			assertTrue(get("malllisting/notifyUpdateJob?JOB_ID=99101&ticket=wrong").contains(String.valueOf(PortalContext.ERROR_NEED_LOGIN)));
			// Neither refused call changed the trigger, which still holds the original CRON.
			assertEquals(CRON, cronOf("jobtest-confirm"));
			// Without ticket or header, the call from loopback is accepted and the new cron
			// reaches the scheduler.
			assertEquals(1, json(get("malllisting/notifyUpdateJob?JOB_ID=99101")).getIntValue("status"));
			assertEquals("0 40 4 1 1 ? 2099", cronOf("jobtest-confirm"));
		} finally {
			// The original cron is restored and notified, so later tests, and z_ in particular,
			// find jobtest-confirm on CRON again.
			sql("update t_mall_job set JOB_CRON=? where JOB_ID=99101", CRON);
			notifyJob("notifyUpdateJob", 99101);
			sql("delete from t_mall_release_server where RELEASE_SERVER_ID='99104'");
		}
	}

	/** malllisting/triggerJob of a job that is switched off runs nothing and answers. */
	@Test
	public void c_triggerOfAJobThatIsOffAnswers() throws Exception {
		// Job 99106 has STATUS 0, and the trigger call must still answer with status 1.
		assertEquals(1, json(get("malllisting/triggerJob?ticket=" + ticket + "&JOB_ID=99106")).getIntValue("status"));
	}

	/** malllisting/savejob: a new job gets an id and is scheduled here; saved again turned off it is unscheduled; a taken name is refused. */
	@Test
	public void c_savedJobIsScheduledAndUnscheduledWhenTurnedOff() throws Exception {
		sql("delete from t_mall_job where JOB_NAME='jobtest-saved'");
		// No jobId is given, so the save creates a new row. The test reads the row's identity back
		// because trigger keys are built from it.
		String job = "{\"jobName\":\"jobtest-saved\",\"jobClass\":\"com.mirifen.quartz.WlKcCount\",\"jobCron\":\"" + CRON + "\",\"serverId\":" + ANY_HOST + ",\"status\":1}";
		assertEquals("成功", saveJob(job));
		Object id = one("select JOB_ID from t_mall_job where JOB_NAME='jobtest-saved'");
		String identity = (String) one("select JOB_IDENTITY_ID from t_mall_job where JOB_NAME='jobtest-saved'");
		assertEquals(CRON, cronOf(identity));
		// The same JSON is sent again, and since the name jobtest-saved is already taken, the save
		// is refused with this message.
		assertEquals("JOB名称已经存在，不能保存", saveJob(job));
		// Adding the saved row's jobId turns the call into an update, and status 0 then removes
		// the trigger.
		assertEquals("成功", saveJob(job.replace("\"status\":1", "\"status\":0,\"jobId\":" + id)));
		assertNull(cronOf(identity));
	}

	static String saveJob(String job) throws Exception {
		// The job goes as the form field jobs, holding URL-encoded JSON, and the answer's message
		// is returned for comparison.
		return json(post("malllisting/savejob?ticket=" + ticket, "jobs=" + java.net.URLEncoder.encode(job, "UTF-8"), null)).getString("message");
	}

	/**
	 * OrderConfirmGoodsJob: sub-orders delivered 14+ days ago are confirmed (16) and counted in t_mall_order_record, newer
	 * ones stay; the main order completes only when no sibling still waits for shipment; the run is logged.
	 */
	@Test
	public void d_confirmGoodsJobConfirmsOldDeliveredOrders() throws Exception {
		// Clears every row the test reads, the job's log included, so the END_TIME awaited below
		// belongs to this run.
		sql("delete from t_mall_order where ORDER_NO in ('JT-O1','JT-O2','JT-O3','JT-O4')");
		sql("delete from t_mall_order_main where ORDER_MAIN_NO in ('JT-M1','JT-M2','JT-M3')");
		sql("delete from t_mall_order_record where ORDER_NO in ('JT-O1','JT-O2','JT-O3')");
		sql("delete from t_mall_job_log where JOB_ID=99101");
		sql("insert into t_mall_order_main(ORDER_MAIN_NO,CUSTOMER_ID,STATUS,CREATE_TIME) values('JT-M1','jt-c1',10,now()),('JT-M2','jt-c1',10,now()),('JT-M3','jt-c1',10,now())");
		// JT-O1, delivered 20 days ago, is confirmed and its main order completes, while JT-O2 at
		// 3 days stays 12. JT-O3 at 15 days is confirmed, but JT-M3 stays 10 because its sibling
		// JT-O4 has STATUS 3 and no delivery date.
		sql("insert into t_mall_order(ORDER_NO,ORDER_MAIN_NO,STATUS,DELIVER_DATE) values('JT-O1','JT-M1',10,now() - interval 20 day),('JT-O2','JT-M2',12,now() - interval 3 day),"
				+ "('JT-O3','JT-M3',12,now() - interval 15 day),('JT-O4','JT-M3',3,null)");
		// notifyTriggerJob runs the job on a Quartz thread, so the log row is polled for rather
		// than read at once.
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
		// COUNT was seeded at 0, so 1 shows exactly one counted run.
		assertEquals(1, one("select COUNT from t_mall_job where JOB_ID=99101"));
	}

	/** HiFiveDailyStatisticsJob: yesterday's first-page visitors, each customer once, into t_mall_active_total. */
	@Test
	public void e_dailyStatisticsJobWritesYesterdaysSummary() throws Exception {
		String y = day(-1);
		sql("delete from t_mall_active_pv where BIND_CODE='jobtest-bc'");
		sql("delete from t_mall_active_total where BIND_CODE='jobtest-bc'");
		// All rows share BIND_CODE jobtest-bc and VERSION_DETAIL_ID jt-v, the values the result
		// query filters on.
		String pv = "insert into t_mall_active_pv(PAGE,BIND_CODE,CUSTOMER_ID,CREATE_TIME,LEVEL,VERSION_DETAIL_ID) values(?,'jobtest-bc',?,?,1,'jt-v')";
		// jt-a is seen twice yesterday and jt-b once, so two distinct customers give FIRST_PAGE_UV
		// 2; jt-a counts once.
		sql(pv, "/active/act_fit/fit.html", "jt-a", y + " 09:00:00");
		sql(pv, "/active/MomHand/index.html", "jt-a", y + " 10:00:00");
		sql(pv, "/active/act_fit/fit.html", "jt-b", y + " 11:00:00");
		sql(pv, "/active/act_fit/fit.html", "jt-c", day(0) + " 08:00:00"); // today: not yesterday's
		notifyJob("notifyTriggerJob", 99102);
		// A row only counts once FIRST_PAGE_UV is filled in, and CREATE_TIME must be yesterday at
		// midnight.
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
		// The closing stock two days back is 10 in warehouse JT-KW1, the start for yesterday's
		// sum.
		sql("insert into t_sys_product_kc_daily(DAILY_KC_ID,PRO_ID,K_COUNT,YEAR_MONTH_DAY,KW_ID) values('JT-D1','JT-P1',10,?,'JT-KW1')", yy);
		String h = "insert into t_sys_pro_kc_history(HISTORY_ID,PRO_ID,K_FLAG,K_COUNT,KW_ID,C_YEAR,C_MONTH,C_DAY) values(?,'JT-P1',?,?,'JT-KW1',?,?,?)";
		// 5 with K_FLAG 1 and 3 with K_FLAG 0 on yesterday's date give 10 + 5 - 3 = 12, the value
		// awaited below.
		sql(h, "JT-H1", 1, 5, y.substring(0, 4), y.substring(5, 7), y.substring(8));
		sql(h, "JT-H2", 0, 3, y.substring(0, 4), y.substring(5, 7), y.substring(8));
		notifyJob("notifyUpdateJob", 99103); // scheduled again if an earlier test left it out
		notifyJob("notifyTriggerJob", 99103);
		Object k = await(() -> one("select K_COUNT from t_sys_product_kc_daily where PRO_ID='JT-P1' and KW_ID='JT-KW1' and YEAR_MONTH_DAY=?", y));
		assertEquals(12, k);
	}

	/** Registers the job here (again, if an earlier test left it out) and fires it once. */
	static void fire(int jobId) throws Exception {
		notifyJob("notifyUpdateJob", jobId);
		notifyJob("notifyTriggerJob", jobId);
	}

	/**
	 * The channel daemon runs on this host (its t_sys_server row, which bin/schema adds); storage CopyInventory, created for
	 * Quartz with its @Resource service, copies the stock as yesterday's history and writes its run log.
	 */
	@Test
	public void g_daemonRunsAndCopyInventoryCopiesTheStockWithItsRunLog() throws Exception {
		// The daemon's status text must start with " start", leading space included.
		assertTrue(json(get("channel_common/serverCurrent")).getString("job").startsWith(" start"));
		sql("replace into t_sys_kw(KW_ID,KW_NAME,FID,KF_FLAG,LEVEL,FACTID) values('99107','jobtest house','99107',1,1,999)");
		sql("replace into t_sys_kw_rack(RACK_ID,RACK_NAME,KW_ID,RACK_CODE,STATUS) values('99107','JT-R1','99107','JT-R1',1)");
		sql("delete from erp_unit where UNIT_ID=99107");
		sql("insert into erp_unit(UNIT_ID,UPPER_UNIT_ID,UNIT_NAME,PROPORTION_QUANTITY) values(99107,99107,'box',1)");
		sql("delete from t_sys_wl where WL_ID='99107'");
		sql("insert into t_sys_wl(WL_ID,WL_TYPE,WL_CODE,WL_NAME,WL_DW,WL_TYPE_ID,UNIT_ID,SEAL_STATUS) values('99107','成品','JT-W1','jobtest milk','box',3,99107,'0')");
		sql("delete from erp_storage_inventory where KW_ID='99107'");
		// 6 units produced three days ago must appear in the copy under yesterday's HISTORY_DATE.
		sql("insert into erp_storage_inventory(INVENTORY_ID,KW_ID,PRO_ID,RACK_ID,UNIT_ID,INVENTORY,PRODUCTION_DATE,CREATE_TIME) values('99107','99107','99107','99107',99107,6,?,now())", day(-3));
		sql("delete from erp_storage_inventory_history where KW_ID='99107'");
		sql("delete from t_sys_log_serverjob where JOB_NAME='保存库存记录2.0'");
		fire(99107);
		Object copied = await(() -> one("select INVENTORY from erp_storage_inventory_history where KW_ID='99107' and PRO_ID='99107' and HISTORY_DATE=?", day(-1)));
		// INVENTORY comes back as a BigDecimal, and compareTo ignores scale where equals would
		// tell 6 apart from 6.00.
		assertEquals(0, new BigDecimal(6).compareTo((BigDecimal) copied));
		assertEquals("true", await(() -> one("select MESSAGE from t_sys_log_serverjob where JOB_NAME='保存库存记录2.0' and STATUS='结束'")));
		// The job's log rows were cleared before firing, so exactly two rows with LOCK_STATUS
		// unlock must come from this run.
		assertEquals(2L, one("select count(*) from t_sys_log_serverjob where JOB_NAME='保存库存记录2.0' and LOCK_STATUS='unlock'"));
	}

	/** inventory.CopyInventory: each warehouse's stock of the last 21 production days, with the product's short name, recorded as yesterday's copy. */
	@Test
	public void h_copyInventoryRecordsYesterdaysStockOfEachWarehouse() throws Exception {
		sql("replace into t_sys_kw(KW_ID,KW_NAME,KW_TYPE) values('99108','jobtest kw',1)");
		sql("replace into t_offline_order_type(OFFLINE_TYPE_ID,OFFLINE_TYPE_NAME) values(99108,'jobtest')");
		sql("delete from t_sys_product where PRO_ID='JT-P2'");
		sql("insert into t_sys_product(PRO_ID,PRO_CODE,PRO_NAME,PRO_NAME_SX) values('JT-P2','JT-P2','jobtest milk','jt milk')");
		sql("delete from t_sys_product_inventory where KW_ID='99108'");
		// JT-I1 and JT-I2 share a production date and add up to 9. JT-I3, produced 30 days ago,
		// lies outside the 21 days.
		String stock = "insert into t_sys_product_inventory(KW_ID,INVENTORY_ID,PRODUCTION_DATE,PRO_ID,INVENTORY,CREATE_TIME) values('99108',?,?,'JT-P2',?,now())";
		sql(stock, "JT-I1", day(-3), 7);
		sql(stock, "JT-I2", day(-3), 2);
		sql(stock, "JT-I3", day(-30), 5); // produced before the 21 days
		get("channel_common/serverCurrent?gc=true"); // warehouses, types and products are read through the SQL cache
		fire(99108);
		Object copied = await(() -> one("select INVENTORY from t_sys_product_inventory_record where KW_ID='99108' and PRO_ID='JT-P2' and COPY_DATE=?", day(-1)));
		get("channel_common/serverCurrent?gc=true"); // later tests read them without this test's rows
		assertEquals(9, copied);
		assertEquals("jt milk", one("select PRO_NAME from t_sys_product_inventory_record where KW_ID='99108' and COPY_DATE=?", day(-1)));
		// A single record for the warehouse shows that the two same-date rows are folded into one.
		assertEquals(1L, one("select count(*) from t_sys_product_inventory_record where KW_ID='99108'"));
	}

	/** OrderAreaCollect: yesterday's deliveries of each channel per province and city: orders, boxes and minutes from pickup to arrival. */
	@Test
	public void i_orderAreaCollectWritesYesterdaysCountsPerCity() throws Exception {
		String y = day(-1);
		sql("delete from t_mall_order_main where ORDER_MAIN_NO in ('JT-AM1','JT-AM2')");
		sql("delete from t_mall_order where ORDER_NO in ('JT-A1','JT-A2','JT-A3','JT-A4')");
		sql("delete from t_mall_order_package where ORDER_NO='JT-A1'");
		sql("delete from t_report_order_area where CHANNEL_ID='99109'");
		sql("insert into t_mall_order_main(ORDER_MAIN_NO,CUSTOMER_ID,STATUS,CHANNEL_ID,CREATE_TIME) values('JT-AM1','jt-c1',12,99109,now()),('JT-AM2','jt-c1',10,99109,now())");
		String o = "insert into t_mall_order(ORDER_NO,ORDER_MAIN_NO,STATUS,DELIVER_DATE,PICKUP_TIME,ARRIVED_TIME,CONSIGNEE_PROVINCENAME,CONSIGNEE_CITYNAME) values(?,?,?,?,?,?,?,?)";
		// JT-A1 was picked up at 20:00 the day before and arrived at 10:00 yesterday: 14 hours, or
		// 840 minutes, in two packages.
		sql(o, "JT-A1", "JT-AM1", 12, y, day(-2) + " 20:00:00", y + " 10:00:00", "湖北", "武汉");
		// JT-A2 and JT-A3 have no ARRIVED_TIME and add no minutes, and an order without package
		// rows counts as one box. Wuhan thus gets 2 orders and 2 + 1 = 3 boxes, and Beijing gets 1
		// order and 1 box.
		sql(o, "JT-A2", "JT-AM2", 10, y + " 09:00:00", y + " 06:00:00", null, "湖北", "武汉");
		sql(o, "JT-A3", "JT-AM2", 10, y, y + " 06:00:00", null, "北京", "北京");
		sql(o, "JT-A4", "JT-AM1", 2, y, null, null, "北京", "北京"); // unpaid: not counted
		sql("insert into t_mall_order_package(PACKAGE_ID,ORDER_NO) values('JT-AP1','JT-A1'),('JT-AP2','JT-A1')");
		fire(99109);
		// Only the Wuhan row is waited for; the Beijing row is read straight after it.
		await(() -> one("select ID from t_report_order_area where CHANNEL_ID='99109' and CITY='武汉'"));
		String city = "select concat(ORDER_QUANTITY,'/',BOX_QUANTITY,'/',MIN_CONSUME,' ',DELIVER_DATE) from t_report_order_area where CHANNEL_ID='99109' and PROVINCE=? and CITY=?";
		assertEquals("2/3/840 " + y, one(city, "湖北", "武汉"));
		assertEquals("1/1/0 " + y, one(city, "北京", "北京"));
	}

	/** autoScanExpress: a new route record "80" (delivered) of an SF order is handled and set to FLAG 2 in the hours 8-20 the job works in; records needing nothing or older stay. */
	@Test
	public void j_scanExpressHandlesTheNewRouteRecords() throws Exception {
		sql("delete from t_mall_deliver where DELIVER_ID='99110'");
		sql("insert into t_mall_deliver(DELIVER_ID,DELIVER_NAME,STATUS,ROUTE_INTERFACE_FLAG,SEND_SMS,SEND_TEMPLETE) values('99110','jobtest express',1,'SF',0,0)");
		sql("delete from t_mall_order_main where ORDER_MAIN_NO='JT-SM1'");
		sql("delete from t_mall_order where ORDER_NO='JT-S1'");
		sql("insert into t_mall_order_main(ORDER_MAIN_NO,CUSTOMER_ID,STATUS,CHANNEL_ID,CREATE_TIME) values('JT-SM1','jt-c1',12,99110,now())");
		sql("insert into t_mall_order(ORDER_NO,ORDER_MAIN_NO,STATUS,DELIVER_ID,DELIVER_DATE,WAYBILL_NO,CONSIGNEE_PHONE) values('JT-S1','JT-SM1',12,'99110',now(),'JT-SF1','13800000000')");
		sql("delete from t_mall_orderdeliver_record where ORDER_NO='JT-S1'");
		// Each record has STATUS 1 and FLAG 1, the route code in REMARK, and a creation time the
		// given number of days back.
		String r = "insert into t_mall_orderdeliver_record(CREATE_TIME,CREATE_USER_ID,STATUS,FLAG,REMARK,ORDER_NO) values(now() - interval ? day,'99110',1,1,?,'JT-S1')";
		// A new "80", a new "10" and an "80" three days old; only the first may change FLAG.
		sql(r, 0, "80");
		sql(r, 0, "10");
		sql(r, 3, "80");
		sql("delete from t_sys_log_serverjob where JOB_NAME like '新的物流信息产生了%'");
		// The hour is read before firing. Outside the hours 8 to 20 the job leaves FLAG at 1,
		// which the expected value accounts for.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		fire(99110);
		await(() -> one("select 1 from t_sys_log_serverjob where JOB_NAME like '新的物流信息产生了%' and STATUS='结束'"));
		String flag = "select FLAG from t_mall_orderdeliver_record where ORDER_NO='JT-S1' and REMARK=? and CREATE_TIME>now() - interval 1 day";
		assertEquals(hour > 7 && hour < 21 ? 2 : 1, one(flag, "80"));
		assertEquals(1, one(flag, "10"));
		assertEquals(1, one("select FLAG from t_mall_orderdeliver_record where ORDER_NO='JT-S1' and CREATE_TIME<now() - interval 1 day"));
	}

	/** AutoEvaluateJob: orders completed over 30 days ago are evaluated, with their products, in the user-account database; the run ends done. */
	@Test
	public void k_autoEvaluateJobEvaluatesOrdersCompletedLongAgo() throws Exception {
		sql("delete from t_mall_order_main where ORDER_MAIN_NO='JT-EM1'");
		sql("delete from t_mall_order where ORDER_NO in ('JT-E1','JT-E2')");
		sql("delete from t_mall_order_group_product where ORDER_NO in ('JT-E1','JT-E2')");
		sql("delete from `lechen-user-account`.user_evaluate where order_no in ('JT-E1','JT-E2')");
		sql("delete from `lechen-user-account`.user_evaluate_product where ORDER_NO in ('JT-E1','JT-E2')");
		sql("delete from t_mall_job_log where JOB_ID=99111");
		// Two sub-orders were completed 40 and 5 days ago, and only JT-E1 lies past the 30 days.
		sql("insert into t_mall_order_main(ORDER_MAIN_NO,CUSTOMER_ID,STATUS,CREATE_TIME,DELIVER_COUNT,ORDER_CLASS) values('JT-EM1','jt-c1',16,now(),2,1)");
		sql("insert into t_mall_order(ORDER_NO,ORDER_MAIN_NO,STATUS,COMPLETE_TIME) values('JT-E1','JT-EM1',16,now() - interval 40 day),('JT-E2','JT-EM1',16,now() - interval 5 day)");
		sql("insert into t_mall_order_group_product(ORDER_GROUP_ID,ORDER_NO,PRODUCT_ID,QUANTITY) values('JT-EG1','JT-E1','JT-P2',2),('JT-EG2','JT-E2','JT-P2',1)");
		fire(99111);
		assertNotNull(await(() -> one("select END_TIME from t_mall_job_log where JOB_ID=99111")));
		assertEquals("运行状态：true,执行结果：", one("select MESSAGE from t_mall_job_log where JOB_ID=99111"));
		// The evaluation is stored under jt-c1, the main order's customer, with flag 5 and
		// AUTO_EVALUATE 1.
		assertEquals("jt-c1", one("select user_id from `lechen-user-account`.user_evaluate where order_no='JT-E1' and flag=5 and AUTO_EVALUATE=1"));
		assertEquals("JT-P2", one("select PRODUCT_ID from `lechen-user-account`.user_evaluate_product where ORDER_NO='JT-E1' and PRODCUT_FLAG=5"));
		// JT-E2, completed 5 days ago, gets no evaluation row.
		assertNull(one("select order_no from `lechen-user-account`.user_evaluate where order_no='JT-E2'"));
	}

	/** WealthBackUp: the three wealth tables of the user-account database copied, in one call, into tables of today's date. */
	@Test
	public void l_wealthBackUpCopiesTheWealthTablesForToday() throws Exception {
		// Backup tables are named after the base table plus today's date as yyyyMMdd. Dropping
		// them first means any table found afterwards was created by this run.
		String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
		for (String t : new String[] { "user_wealth_", "user_wealth_log_", "user_wealth_consume_log_" })
			sql("drop table if exists `lechen-user-account`." + t + date);
		sql("replace into `lechen-user-account`.user_wealth(userId,wealth) values('jobtest-u',7)");
		fire(99112);
		// Only the consume-log table is polled for; the other two are checked right after it
		// without their own wait.
		assertNotNull(await(() -> one("select 1 from information_schema.tables where table_schema='lechen-user-account' and table_name=?", "user_wealth_consume_log_" + date)));
		assertEquals(7, one("select wealth from `lechen-user-account`.user_wealth_" + date + " where userId='jobtest-u'"));
		assertNotNull(one("select 1 from information_schema.tables where table_schema='lechen-user-account' and table_name=?", "user_wealth_log_" + date));
	}

	/** ActivePackCustomStatisticsJob, its last step: a promotion purchase of type 0 whose order is in the order report gets its flags and date, type 1. */
	@Test
	public void m_promotionStatisticsMarksThePurchasesOfReportedOrders() throws Exception {
		sql("delete from t_mall_promotion_buy where PROMOTION_ID='jobtest-pb'");
		sql("delete from t_report_order_detail where ORDER_MAIN_NO='JT-PM1'");
		// JT-PM1 has a report row with IS_FIRST_ORDER 1 and CUSTOMER_STATUS 1. JT-PM2 has none and
		// must keep TYPE 0.
		sql("insert into t_mall_promotion_buy(PROMOTION_ID,CREATE_TIME,BUY_COUNT,ORDER_MAIN_NO) values('jobtest-pb',now(),2,'JT-PM1'),('jobtest-pb',now(),1,'JT-PM2')");
		sql("insert into t_report_order_detail(ORDER_MAIN_NO,IS_FIRST_ORDER,CUSTOMER_STATUS,CREATE_DATE) values('JT-PM1',1,1,'2026-12-01 10:00:00')");
		fire(99113);
		assertEquals("1/1", await(() -> one("select concat(FIRST_ORDER,'/',NEW_CUSTOMER) from t_mall_promotion_buy where ORDER_MAIN_NO='JT-PM1' and TYPE=1")));
		assertEquals(0, one("select TYPE from t_mall_promotion_buy where ORDER_MAIN_NO='JT-PM2'"));
	}

	/** ReportDailyTaskHistory, the daily report's last step (here for 2017-09-27): all paid orders, and those of the month's new users apart. */
	@Test
	public void n_dailyReportCountsTheOrdersOfNewUsersApart() throws Exception {
		sql("delete from t_report_daily_order where ORDER_MAIN_NO in ('JT-R1','JT-R2','JT-R3')");
		sql("delete from t_report_daily_newuser where CUSTOMER_ID='jt-new'");
		sql("delete from t_report_daily_active_total where REPORT_DATE='2017-09-27'");
		String o = "insert into t_report_daily_order(ORDER_MAIN_NO,CUSTOMER_ID,CHANNEL_ID,ORDER_CLASS,STATUS,CREATE_TIME,QUANTITY,PAY_AMOUNT) values(?,?,'1','1',?,?,?,?)";
		// jt-new is listed as a new user of 2017-09. Its paid JT-R1 with 2 units alone gives type
		// 3 "1/2", and adding jt-old's JT-R2 with 3 units gives type 1 "2/5". The unpaid JT-R3
		// adds to neither.
		sql(o, "JT-R1", "jt-new", 10, "2017-09-27 10:00:00", 2, 30);
		sql(o, "JT-R2", "jt-old", 10, "2017-09-27 11:00:00", 3, 45);
		sql(o, "JT-R3", "jt-new", 2, "2017-09-27 12:00:00", 1, 15); // unpaid
		sql("insert into t_report_daily_newuser(REPORT_DATE,CUSTOMER_ID,CHANNEL_ID) values('2017-09','jt-new',1)");
		fire(99114);
		String total = "select concat(TOTAL_BUY,'/',TOTAL_QUANTITY) from t_report_daily_active_total where REPORT_DATE='2017-09-27' and REPORT_TYPE=?";
		assertEquals("1/2", await(() -> one(total, 3)));
		assertEquals("2/5", one(total, 1));
	}

	/** AutoProductAnalysisJob: yesterday's estimates summed per product and channel (the partner's) into the product analysis. */
	@Test
	public void o_productAnalysisSumsYesterdaysEstimatesPerChannel() throws Exception {
		sql("delete from t_sys_channe_partner where PARTNER_NUMBER='JT-PN'");
		// The estimates name partner JT-PN, and this row links that partner to channel 99115,
		// under which the result is read.
		sql("insert into t_sys_channe_partner(PARTNER_NUMBER,CHANNEL_ID) values('JT-PN','99115')");
		sql("delete from t_sys_product_kc_estimate_channel where PRO_ID='JT-P3'");
		String estimate = "insert into t_sys_product_kc_estimate_channel(PRO_ID,PARTNER_NO,SJ_COUNT,YEAR_MONTH_DAY) values('JT-P3','JT-PN',?,?)";
		// 4 + 3 yesterday make 7. The 9 from two days ago is left out, and a single analysis row
		// is written for the product.
		sql(estimate, 4, day(-1));
		sql(estimate, 3, day(-1));
		sql(estimate, 9, day(-2));
		sql("delete from t_report_product_analysis where PRODUCT_ID='JT-P3'");
		fire(99115);
		assertEquals(7, await(() -> one("select ESTIMATE_COUNT from t_report_product_analysis where PRODUCT_ID='JT-P3' and CHANNEL_ID='99115' and DATE=?", day(-1))));
		assertEquals(1L, one("select count(*) from t_report_product_analysis where PRODUCT_ID='JT-P3'"));
	}

	/** ProductBuildJob: the shipped list template filled for each product on show: its page and the list under wechat.html.location.root. */
	@Test
	public void p_productBuildJobWritesTheProductPagesFromTheTemplate() throws Exception {
		// With the setting missing the root is empty, and the paths below become relative to the
		// working directory.
		String root = GlobalConfig.get().getString("wechat.html.location.root", "");
		sql("delete from t_sys_product where PRO_ID='JT-P4'");
		sql("insert into t_sys_product(PRO_ID,PRO_CODE,PRO_NAME,PRO_PRICE,PRO_DW,PRO_STATE,SHOW_STATE,SORT) values('JT-P4','JT-P4','jobtest yogurt',12.5,'cup',1,1,1)");
		Path page = Paths.get(root + "product/JT-P4.html"), list = Paths.get(root + "template/product.html");
		// Both files are deleted first, so finding them after firing shows that this run wrote
		// them.
		Files.deleteIfExists(page);
		Files.deleteIfExists(list);
		fire(99116);
		// The list file is polled for, and the product page is then read straight after, without a
		// wait of its own.
		assertNotNull(await(() -> Files.exists(list) ? true : null));
		String item = new String(Files.readAllBytes(list), StandardCharsets.UTF_8);
		// The whole list is the failure message. The list must hold the link to
		// product/JT-P4.html, the name, the price 12.5 and the unit cup.
		assertTrue(item, item.contains("<li class=\"product\" id=\"product-JT-P4\"><a href=\"product/JT-P4.html\">") && item.contains(">jobtest yogurt</span>") && item.contains(">12.5</span>/<span class=\"unit\">cup<"));
		assertTrue(new String(Files.readAllBytes(page), StandardCharsets.UTF_8).contains(">jobtest yogurt</span>"));
	}

	/**
	 * LockOccupyData: the occupancy batches of each scheduling warehouse (PLAN_FLAG 1) created from 21 days ago to 2 days
	 * ahead, with their details, copied as today's; today's earlier copy is replaced, other warehouses and older batches
	 * are left out.
	 */
	@Test
	public void q_lockOccupyDataCopiesTheBatchesOfThePlanWarehouses() throws Exception {
		// 99117 is a plan warehouse with PLAN_FLAG 1, and 99118 is not.
		sql("replace into t_sys_kw(KW_ID,KW_NAME,PLAN_FLAG) values('99117','jobtest plan house',1),('99118','jobtest other house',0)");
		sql("replace into t_offline_order_type(OFFLINE_TYPE_ID,OFFLINE_TYPE_NAME) values(99117,'jobtest')");
		get("channel_common/serverCurrent?gc=true"); // the offline types are read through the SQL cache
		sql("delete from t_sys_product_occupy_batch where OCCUPY_BATCH_ID in ('JT-B1','JT-B2','JT-B3')");
		sql("delete from t_sys_product_occupy_batch_detail where OCCUPY_BATCH_ID in ('JT-B1','JT-B2','JT-B3')");
		sql("delete from t_sys_product_occupy_batch_copy where KW_ID in ('99117','99118')");
		sql("delete from t_sys_product_occupy_batch_detail_copy where OCCUPY_BATCH_ID in ('JT-B1','JT-B2','JT-B3','JT-B9')");
		// Both times are set the same number of days back: JT-B1 one day in the plan warehouse,
		// JT-B2 today in the other warehouse, and JT-B3 30 days ago, before the 21-day window.
		String b = "insert into t_sys_product_occupy_batch(OCCUPY_BATCH_ID,KW_ID,OCCUPY_TYPE,PRO_ID,ENABLE_OCCUPY_TIME,CREATE_TIME) values(?,?,99117,'JT-P5',now() - interval ? day,now() - interval ? day)";
		sql(b, "JT-B1", "99117", 1, 1);
		sql(b, "JT-B2", "99118", 0, 0);
		sql(b, "JT-B3", "99117", 30, 30);
		String d = "insert into t_sys_product_occupy_batch_detail(OCCUPY_BATCH_DETAIL_ID,OCCUPY_BATCH_ID,PRODUCTION_DATE,PRO_COUNT,CREATE_TIME) values(?,?,?,?,now() - interval 1 day)";
		sql(d, "JT-D1", "JT-B1", day(-3), 4);
		sql(d, "JT-D2", "JT-B1", day(-2), 2);
		sql(d, "JT-D3", "JT-B2", day(-2), 7);
		sql(d, "JT-D4", "JT-B3", day(-31), 9);
		// JT-B9 with its detail JT-D9 is an earlier copy for today, and the run must replace it;
		// the check below lists JT-B1 alone.
		sql("insert into t_sys_product_occupy_batch_copy(OCCUPY_BATCH_ID,KW_ID,COPY_DATE) values('JT-B9','99117',?)", day(0));
		sql("insert into t_sys_product_occupy_batch_detail_copy(OCCUPY_BATCH_DETAIL_ID,OCCUPY_BATCH_ID,PRO_COUNT,COPY_DATE) values('JT-D9','JT-B9',1,?)", day(0));
		sql("delete from t_sys_log_serverjob where JOB_NAME='记录占用量'");
		fire(99117);
		String result = (String) await(() -> one("select MESSAGE from t_sys_log_serverjob where JOB_NAME='记录占用量' and STATUS='结束'"));
		get("channel_common/serverCurrent?gc=true"); // later tests read them without this test's rows
		// The log message must start with [true and contain no false, and it is itself the failure
		// message.
		assertTrue(result, result.startsWith("[true") && !result.contains("false"));
		assertEquals("JT-B1", one("select group_concat(OCCUPY_BATCH_ID) from t_sys_product_occupy_batch_copy where KW_ID in ('99117','99118') and COPY_DATE=?", day(0)));
		// Only JT-B1's two details are copied, ordered by id with count and date: JT-D1 with 4
		// from three days back and JT-D2 with 2 from two days back.
		assertEquals("JT-D1:4 " + day(-3) + ",JT-D2:2 " + day(-2), one("select group_concat(concat(OCCUPY_BATCH_DETAIL_ID,':',PRO_COUNT,' ',left(PRODUCTION_DATE,10)) order by OCCUPY_BATCH_DETAIL_ID) from t_sys_product_occupy_batch_detail_copy where OCCUPY_BATCH_ID in ('JT-B1','JT-B2','JT-B3','JT-B9') and COPY_DATE=?", day(0)));
	}

	/**
	 * autoFlashProPlan: the plan table of each plan product in each scheduling warehouse, from today on: yesterday's
	 * packed output as today's production, the WeChat estimate as tomorrow's use, and the balance carried day by day
	 * through the types that add (1) and take (-1).
	 */
	@Test
	public void r_flashProPlanWritesProductionUseAndBalanceOfThePlanDays() throws Exception {
		sql("replace into t_sys_kw(KW_ID,KW_NAME,PLAN_FLAG) values('99117','jobtest plan house',1)");
		sql("delete from t_sys_product where PRO_ID='JT-P5'");
		sql("insert into t_sys_product(PRO_ID,PRO_CODE,PRO_NAME,PRO_NAME_SX) values('JT-P5','JT-P5','jobtest plan milk','jt plan')");
		sql("delete from t_sys_plan_use_product where PRO_ID='JT-P5'");
		sql("insert into t_sys_plan_use_product(PRO_ID,PRO_NAME,SORT) values('JT-P5','jobtest plan milk',1)");
		sql("delete from t_sys_product_erp_type where TYPE_ID in ('1','4')");
		// Type 1 adds (DATA_IN 1) and type 4 takes (DATA_IN -1); type 50, read below, carries the
		// balance.
		sql("insert into t_sys_product_erp_type(TYPE_ID,TYPE_NAME,DATA_IN) values('1','生产','1'),('4','微信','-1')");
		sql("delete from t_sys_plan where PLAN_ID='JT-PL1'");
		sql("delete from t_sys_plan_package_product where PLAN_ID='JT-PL1'");
		// The plan ended yesterday and packed 5 of JT-P5 in 99117, which becomes today's
		// production under type 1.
		sql("insert into t_sys_plan(PLAN_ID,END_DATE,KW_ID,PLAN_TYPE_ID) values('JT-PL1',?,'99117',1)", day(-1));
		sql("insert into t_sys_plan_package_product(PLAN_ID,PRO_ID,PACKAGE_COUNT,KW_ID) values('JT-PL1','JT-P5',5,'99117')");
		sql("delete from t_sys_product_kc_sj_channel where SJ_CHANNEL_ID='JT-SJ1'");
		// An estimate of 3 for tomorrow, which becomes tomorrow's use under type 4.
		sql("insert into t_sys_product_kc_sj_channel(SJ_CHANNEL_ID,PRO_ID,SJ_COUNT,YEAR_MONTH_DAY,KW_ID,PARTNER_NO,SJ_TYPE) values('JT-SJ1','JT-P5',3,?,'99117','3106233933353527225','1')", day(1));
		sql("delete from t_sys_product_erp where PRO_ID='JT-P5'");
		sql("delete from t_sys_log_serverjob where JOB_NAME='刷一次排产计划'");
		fire(99118);
		Callable<Object> done = () -> one("select 1 from t_sys_log_serverjob where JOB_NAME='刷一次排产计划' and STATUS='结束'");
		Object end = await(done);
		// When the first wait comes back empty, a second one gives another 20 seconds.
		assertNotNull(end != null ? end : await(done)); // one save per product and warehouse: give it time
		get("channel_common/serverCurrent?gc=true"); // what it read through the SQL cache, later tests read afresh
		String plan = "select group_concat(concat(TYPE_ID,'=',PRO_COUNT) order by TYPE_ID+0) from t_sys_product_erp where PRO_ID='JT-P5' and KW_ID='99117' and DATA_DATE=? and TYPE_ID in ('1','4','50')";
		// Today 0 + 5 = 5; tomorrow 5 - 3 = 2; and with nothing added or taken after that, day 6
		// still holds 2.
		assertEquals("1=5,4=0,50=5", one(plan, day(0)));
		assertEquals("1=0,4=3,50=2", one(plan, day(1)));
		assertEquals("1=0,4=0,50=2", one(plan, day(6)));
		// the plan report shows the days by type
		String report = get("prostorage/nannan_data_get_report?ticket=" + ticket + "&PRO_ID=JT-P5&KW_ID=99117&START_TIME=" + day(1) + "&END_TIME=" + day(1));
		int wechat = -1;
		// Takes the PRO_COUNT of type 4 on the report's first date. It stays -1 when the type is
		// missing, and the report text is the failure message.
		for (Object t : JSON.parseArray(report).getJSONObject(0).getJSONArray("DATA_DATE").getJSONObject(0).getJSONArray("K_ALL_COUNT"))
			if ("4".equals(((JSONObject) t).getString("TYPE_ID")))
				wechat = ((JSONObject) t).getIntValue("PRO_COUNT");
		assertEquals(report, 3, wechat);
	}

	/** SmallJob releases the occupancy of tomorrow's unpaid orders and keeps that of paid ones. */
	@Test
	public void s_smallJobReleasesTheOccupancyOfTomorrowsUnpaidOrders() throws Exception {
		sql("delete from t_mall_order where ORDER_NO in ('JT-S1','JT-S2')");
		sql("delete from t_sys_product_occupy where ORDER_ID in ('JT-S1','JT-S2')");
		sql("delete from t_sys_product_occupy_channel where ORDER_NO in ('JT-S1','JT-S2')");
		// Two orders, with STATUS 1 and 3, each occupy 1 of JT-P1 for tomorrow in both occupancy
		// tables; each one's ORDER_MAIN_NO is its own number.
		for (Object[] o : new Object[][] { { "JT-S1", 1 }, { "JT-S2", 3 } }) {
			sql("insert into t_mall_order(ORDER_NO,ORDER_MAIN_NO,STATUS,PICKUP_TIME) values(?,?,?,?)", o[0], o[0], o[1], day(1) + " 10:00:00");
			sql("insert into t_sys_product_occupy(OCCUPY_ID,PRO_ID,OCCUPY_DATE,PRO_COUNT,ORDER_ID) values(?,'JT-P1',?,1,?)", o[0], day(1), o[0]);
			sql("insert into t_sys_product_occupy_channel(OCCUPY_CHANNEL_ID,PRO_ID,OCCUPY_DATE,PRO_COUNT,ORDER_NO) values(?,'JT-P1',?,1,?)", o[0], day(1), o[0]);
		}
		sql("delete from t_sys_log_serverjob where JOB_NAME='小任务'");
		fire(99119);
		assertNotNull(await(() -> one("select MESSAGE from t_sys_log_serverjob where JOB_NAME='小任务' and STATUS='结束'")));
		// group_concat showing JT-S2 alone means the STATUS 1 order lost its occupancy and the
		// STATUS 3 order kept it, in both tables.
		assertEquals("JT-S2", one("select group_concat(ORDER_ID) from t_sys_product_occupy where ORDER_ID in ('JT-S1','JT-S2')"));
		assertEquals("JT-S2", one("select group_concat(ORDER_NO) from t_sys_product_occupy_channel where ORDER_NO in ('JT-S1','JT-S2')"));
	}

	/** Stopping: the scheduler shuts down; a later job change gets a new, running scheduler. */
	@Test
	public void z_stopShutsTheSchedulerDown() throws Exception {
		// Runs a_ first, so jobtest-confirm has its trigger before the stop.
		a_startedServerSchedulesItsEnabledJobsWithTheirCrons();
		Scheduler before = scheduler();
		// destroy shuts down the scheduler that before still refers to.
		new JobScheduler().destroy();
		assertTrue(before.isShutdown());
		// A notify after the shutdown still answers with status 1. Afterwards the current
		// scheduler runs and holds the job's trigger again.
		notifyJob("notifyUpdateJob", 99101);
		assertFalse(scheduler().isShutdown());
		assertEquals(CRON, cronOf("jobtest-confirm"));
	}
}
