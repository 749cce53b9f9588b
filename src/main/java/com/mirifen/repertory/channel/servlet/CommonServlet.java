/*
 * Serves HTTP endpoints under channel_common/ for server diagnostics, scheduled-job status and
 * manual runs, image upload, and lookups of partners, regions and deliverers. init reads the
 * global configuration once and sets up the image storage and the URL pattern that the upload
 * endpoint later formats. The job endpoints share the job queue of the Daemon held by
 * PackageScanner and read its run log from the database. The partner endpoints branch on POOL_ID
 * and can fall back to query_partner, which limits results to what the logged-in user's
 * responsible person manages. Most lookups pass request parameters to the GlobalLogics managers
 * and wrap the rows in a Record, often as a map keyed by an ID column plus the plain list.
 */
package com.mirifen.repertory.channel.servlet;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sfs.StaticFileStorage;
import com.mirifen.basedevss.base.util.ClassUtils2;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.common.RecordCount;
import com.mirifen.common.aliyun.AliyunOSSDir;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.Function;
import com.mirifen.repertory.channel.utils.Global;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.PackageScanner;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.DynamicRegister;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.mirifen.repertory.channel.utils.quartzDaemon.Daemon;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobDaemonConfig;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;
import com.mirifen.repertory.channel.utils.sql.Q;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.productInventory.config.InventoryConfig;
import com.sun.management.OperatingSystemMXBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.spy.memcached.MemcachedClient;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.quartz.JobExecutionException;

/**
 * 通用服务
 */
public class CommonServlet extends PreparedFilterServlet {

	/**
	 * Storage built in init from the class name in service.servlet.imgStorage; it is null until
	 * init has run.
	 */
	private StaticFileStorage proImgStorage;
	/**
	 * Format string with one %s that receives the stored file name to build the public image URL
	 * returned by upImgGuoyong.
	 */
	private String proImgPattern;
	/**
	 * Shared memcached client read by serverCurrent; any failure from it is caught there and
	 * reported in the cache section.
	 */
	static MemcachedClient mClient;
	static SpyMemcachedUtil util;

	/**
	 * Runs once before any request: builds the image storage, then the URL pattern used by
	 * upImgGuoyong.
	 */
	@Override
	public void init() throws ServletException {
		Configuration conf = GlobalConfig.get();
		super.init();


		// The class is created by reflection from its configured name, so a missing or wrong
		// setting fails here at startup, not on the first upload.
		proImgStorage = (StaticFileStorage) ClassUtils2.newInstance(conf.getString("service.servlet.imgStorage", ""));
		proImgStorage.init();
		proImgPattern = conf.getString("service.imgStorage", "http://"+
				conf.getString("server.host","localhost")+"/imgStorage/%s");


	}

	/**
	 *
	 * @return cpu使用占比
	 */
	private Map cpuUse() {
		// Runs the external top command once in batch mode and reads its CPU summary line. Any
		// exception (no top command, fewer tokens than expected, a non-numeric value) is turned
		// into an error map by Tools.buildErrorMsg, so the diagnostics report still returns.
		try {
			Process process = Runtime.getRuntime().exec("top -b -n 1");

			InputStream is = process.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader brStat = new BufferedReader(isr);

			// Skips the first two header lines so the next read gets the CPU summary line.
			brStat.readLine();
			brStat.readLine();

			// 第三行为 Cpu(s) 统计行，第8个字段为空闲占比
			StringTokenizer tokenStat = new StringTokenizer(brStat.readLine());
			// Seven tokens are discarded so the following nextToken returns the eighth field.
			tokenStat.nextToken();
			tokenStat.nextToken();
			tokenStat.nextToken();
			tokenStat.nextToken();
			tokenStat.nextToken();
			tokenStat.nextToken();
			tokenStat.nextToken();

			String cpuUsage = tokenStat.nextToken();
			// Usage is 100 minus the idle share, e.g. idle "93.5" gives use 6.5; the raw idle text
			// is kept under str.
			return Record.of("use",100d-Double.valueOf(cpuUsage),"str",cpuUsage);

		}catch (Exception e){
			return Tools.buildErrorMsg(e);
		}
	}

	/**
	 * Builds a diagnostics snapshot: log, job, request and login counters, then threads, disks,
	 * memory, JVM, cache and CPU sections. gc=true empties the SQL cache and requests a collection
	 * before measuring; commit=log flushes the log service.
	 */
	@WebMethod("channel_common/serverCurrent")
	public Record serverCurrent(JsonParams jp, HttpServletResponse res) {
		Record result = new Record();
		if (jp.getString("gc", "").equals("true")) {
			Tools.clear(SqlEx.getCache());
			System.gc();
		}

		result.put("log", Record.of("size",LogService.getService().currentSize()));
		result.put("job", String.valueOf((Object) Global.get().getInstance(Daemon.class)));//job信息
		result.put("requestCount", DynamicRegister.getRequestCount());
		result.put("login",DynamicRegister.getErpLogin());
		result.put("PackageScanner",PackageScanner.peek().toString());


		if (jp.getString("commit", "").equals("log")) {
			// Must follow the put of the log record above, because it adds the commit result to
			// that same record.
			result.getRecord("log").set("success",LogService.getService().commit());
		}

		res.setCharacterEncoding("UTF-8");
		res.setContentType("text/html; charset=utf-8");


		RecordCount xianChengState = new RecordCount<String>();
		Map xianCheng = new LinkedHashMap();
		List xianChengList = new ArrayList();
		ThreadGroup group = Thread.currentThread().getThreadGroup();
		// Climbing parents to the root group means the enumeration below covers every thread in
		// the JVM, not just this request thread's group.
		ThreadGroup topGroup = group;
		/* 遍历线程组树，获取根线程组 */
		while (group != null) {
			topGroup = group;
			group = group.getParent();
		}
		// Twice the active count leaves slack, because enumerate silently drops threads that do
		// not fit and the count can grow between the two calls.
		int estimatedSize = topGroup.activeCount() * 2;
		Thread[] slackList = new Thread[estimatedSize];
            /* 将线程列表填充到slacklist*/
		int actualSize = topGroup.enumerate(slackList);
            /* return a list of just the active threads */
		Thread[] list = new Thread[actualSize];
		// Trims the array to the number of threads enumerate actually filled, leaving out the
		// unused null slots.
		System.arraycopy(slackList, 0, list, 0, actualSize);
		List thre=new ArrayList();

		int zhu=0;
		int zi=0;
		int huoDong=0;
		int buHuoDong=0;
		for (Thread thread : list) {
			if(thread.isDaemon())zi++;
			else zhu++;
			if(thread.isAlive())huoDong++;
			else buHuoDong++;
			// Counts threads per state name, e.g. two RUNNABLE and one WAITING give RUNNABLE=2,
			// WAITING=1.
			xianChengState.putGroupAutoSumLong(thread.getState().toString(),1L);
			xianChengList.add(thread.getName());
			thre.add("状态:" + thread.getState() + " 主线程:" + !thread.isDaemon() + " 名称:" + thread.getName());
		}
		xianCheng.put("数量",list.length);
		xianCheng.put("状态",xianChengState);
		xianCheng.put("主线程",zhu);
		xianCheng.put("守护线程",zi);
		xianCheng.put("run()运行",huoDong);
		xianCheng.put("run()没运行",buHuoDong);
		xianCheng.put("线程",thre);
		xianCheng.put("线程名称列表",xianChengList);

		Map ciPan = new LinkedHashMap();
		File[] roots = File.listRoots();
// 获取磁盘分区列表
		for (File file : roots) {
			Map m=new LinkedHashMap();
			// Integer division truncates to whole gibibytes, so a partition with 1.9 GiB shows as
			// "1G".
			m.put("空闲未使用",file.getFreeSpace() /1024/1024/1024+"G");
			m.put("已经使用",file.getUsableSpace() /1024/1024/1024+"G");
			m.put("总容量",file.getTotalSpace() /1024/1024/1024+"G");
			ciPan.put(file.getPath(),m);
		}
		Map neiCun=new LinkedHashMap();
		// Cast to the com.sun extension of the MXBean to reach the physical memory totals, which
		// the standard interface does not expose.
		OperatingSystemMXBean osmb = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		neiCun.put("系统物理内存总计",osmb.getTotalPhysicalMemorySize() /1024/1024+"MB");
		neiCun.put("系统物理可用内存总计",osmb.getFreePhysicalMemorySize() /1024/1024+"MB");
		Map jvm=new LinkedHashMap();
		Runtime runtime = Runtime.getRuntime();
		jvm.put("剩余内存",runtime.freeMemory() /1024/1024+"MB");
		jvm.put("最大内存",runtime.maxMemory() /1024/1024+"MB");
		jvm.put("总内存",runtime.totalMemory() /1024/1024+"MB");
		jvm.put("可用处理器",runtime.availableProcessors());



		Record huanCun=new Record();
		// Throwable is caught so any failure of the memcached client only adds an err entry
		// instead of failing the whole report.
		try {
			huanCun
					.set("getStats",mClient.getStats())
					.set("getTranscoder().getMaxSize()", mClient.getTranscoder().getMaxSize())
					.set("getAvailableServers()", mClient.getAvailableServers())
					.set("getUnavailableServers()", mClient.getUnavailableServers());
		}catch (Throwable t){
			huanCun.set("err",t.toString() + "   " + t.getMessage());
		}
		huanCun.put("sql缓存",SqlEx.getCache().keySet());
		// Length of the cache's string form, a rough size indicator rather than a byte count.
		huanCun.put("sql缓存长度",SqlEx.getCache().toString().length());
		huanCun.put("数组长度",SqlEx.getArraySize());

		return result
				.set("系统时间",DateUtils.now())
				.set("线程",xianCheng)
				.set("磁盘",ciPan)
				.set("内存",neiCun)
				.set("JVM",jvm)
				.set("缓存",huanCun)
				.set("cpu使用",cpuUse())
				;
	}

	@WebMethod("channel_common/query_estimatePointConfig")
	public Object query_estimatePointConfig(HttpServletRequest req, JsonParams q) {
		// Resolves the caller's context from the request so the estimate point configuration is
		// read for that user's ID.
		Context ctx = PortalContext.getContext(req, q.getQueryParams(), true, false);
		RecordSet rs = InventoryConfig.getEstimatePointConfig(ctx.getUser_id());
		return BackResult.data(rs);
	}
	
	/**
	 * 修改预估库存点比例
	 */
	@WebMethod("channel_common/update_estimatePoint_ratio")
	public Object update_estimatePoint_ratio(JsonParams q) {
		// Updates the row matched by POINT_ID, recording the current user's display name and the
		// time of the change.
		Record sql = new Record();
		sql.put("POINT_ID", q.checkGetString("POINT_ID"));
		sql.put("RATIO", q.checkGetString("RATIO"));
		sql.put("UPDATE_PERSON", Current.getUser().getDisplayName());
		sql.put("UPDATE_TIME", DateUtils.now());
		boolean s = SqlEx.getExe().update("t_sys_channe_estimate_point_config", "POINT_ID", sql);
		return BackResult.success(s);
	}

	@WebMethod("channel_common/getJobs")
	public Object getJobs(JsonParams q) {
		// Builds a status board for the given day (default today): every registered job with
		// whether it ran, was locked or failed, its last run time and server, and up to five
		// recent finished or failed runs.
		String date = q.getString("DATE", DateUtils.date());
		// 日期直接拼入SQL，只允许数字、横线、冒号和空格
		if (!date.matches("[0-9\\-: ]+")) {
			date = DateUtils.date();
		}

		Queue<JobLog> jobs = PackageScanner.peek().get(Daemon.class).getJobs();
		List<JobLog> jobList = new ArrayList<>(jobs);
		// Orders jobs by hour point. Everything from the first slash on is dropped, so "8/2"
		// compares as 8. Two numeric values compare as numbers, so 9 comes before 10; if either
		// side is empty or non-numeric, the string comparison is reversed.
		Collections.sort(jobList, new Comparator<JobLog>() {
			@Override
			public int compare(JobLog job1, JobLog job2) {
				String o1 = job1.getHoursPoint();
				String o2 = job2.getHoursPoint();
				if (o1.contains("/")) {
					o1 = o1.split("/")[0];
				}
				if (o2.contains("/")) {
					o2 = o2.split("/")[0];
				}
				if (o1.isEmpty() || o2.isEmpty() || !StringUtils.isNumeric(o1) || !StringUtils.isNumeric(o2)) {
					return ObjectUtils.compare(o2, o1);
				}
				return Integer.valueOf(o1).compareTo(Integer.valueOf(o2));
			}
		});
		// Selects the log rows from the start of the date up to, but not including, the next day.
		RecordSet todayJob = Q.list("" +
				"SELECT * " +
				"FROM t_sys_log_serverjob " +
				"WHERE CREATE_TIME >= '" + date + "' " +
				"and CREATE_TIME < '" + DateUtils.getAddDateByDay(date, 1, "yyyy-MM-dd") + "' " +
				"");
		RecordSet servers = Tools.getServerInfo();
		for (Record e : todayJob) {
			// Maps the logged server IP to its configured name; an IP with an empty name is
			// labelled 本地.
			String serverName = servers.findEq("IP", e.getString("SERVER")).getString("NAME");
			if (serverName.isEmpty()) {
				serverName = "本地";
			}
			e.put("SERVER_NAME", serverName);
			e.put("time", DateUtils.formatDate(e.getString("CREATE_TIME"), "HH:mm:ss"));
		}
		RecordSet rs = new RecordSet();
		for (JobLog job : jobList) {
			String jobName = job.getName();
			JobDaemonConfig config = Tools.findAnnotation(job.getClass(), JobDaemonConfig.class);
			String isEnableLog = config != null && !config.enableLog() ? "  注:未开启日志" : "";
			Record e = Record.of(
					"hoursPoint", job.getHoursPoint() + isEnableLog,
					"manager", job.getManager(),
					"name", jobName
			);
			// All of today's log rows for this job; the flags below are derived from them, and an
			// empty set means the job did not run.
			RecordSet jobRecord = todayJob.findsEq("JOB_NAME", jobName);
			boolean isExe = jobRecord.size() > 0;
			e.put("isExe", isExe);
			e.put("isLock", jobRecord.findsEq("LOCK_STATUS", "lock").size() > 0);
			// Collects runs with a non-empty THROWABLE; only the first one's text is returned as
			// err.
			List<Record> err = Tools.finds(jobRecord, new Function<Record, Boolean>() {
				@Override
				public Boolean call(Record val) throws ServerException {
					return val.getString("THROWABLE").length() > 0;
				}
			});
			boolean isErr = err.size() > 0;
			e.put("isErr", isErr);
			e.put("err", isErr ? err.get(0).getString("THROWABLE") : "");
			String endTime = jobRecord.findMax("CREATE_TIME").getString("CREATE_TIME");
			e.put("exeEndTime", endTime.isEmpty() ? "" : DateUtils.formatDate(endTime, "HH:mm:ss"));
			// SERVER_NAME was filled into each log row by the loop above, so the first row's value
			// is the server that ran the job.
			String serverName = jobRecord.getFirstRecord().getString("SERVER_NAME");
			if (isExe && serverName.isEmpty()) {
				serverName = "本地";
			}
			e.put("exeServer", serverName);
			e.put("message", jobRecord.findEq("STATUS", "结束").getString("MESSAGE"));
			// Prefers rows with status 结束 and falls back to 异常 rows, then keeps the five newest by
			// CREATE_TIME.
			RecordSet list = jobRecord.findsEq("STATUS", "结束");
			if (list.isEmpty()) {
				list = jobRecord.findsEq("STATUS", "异常");
			}
			e.put("list", list.sort("CREATE_TIME", false).limit(5));
			rs.add(e);
		}
		return Record.of("data", rs, "time", DateUtils.now());
	}

	@WebMethod("channel_common/exe_job")
	public Object exe_job(JsonParams q) {
		String jobName = q.checkGetString("jobName");
		Queue<JobLog> jobs = PackageScanner.peek().get(Daemon.class).getJobs();
		boolean success = false;
		for (JobLog job : jobs) {
			if (!jobName.equals(job.getName())) {
				continue;
			}
			try {
				job.execute(null);
				success = true;
			} catch (JobExecutionException e) {
				e.printStackTrace();
			}
		}
		return BackResult.success(success);
	}

	@WebMethod("channel_common/test")
	public Object test(HttpServletRequest req, JsonParams q) {
		return Current.getUser()+req.toString();
	}

	@WebMethod("channel_common/upImgGuoyong")
	public Record upImgGuoyong(HttpServletRequest req,QueryParams p){

		FileItem file = p.checkGetFile("Filedata");
		String name = String.valueOf(RandomUtils.generateId()) + ".jpg";
		boolean success = Constants.uploadFileOSS(file, AliyunOSSDir.IMG_STORAGE, name);
		return Record.of("imgName", String.format(proImgPattern, name),"success",success);
	}

	/**
	 * Keeps only the rows whose FRAME equals the frame parameter; an empty parameter leaves the
	 * set unchanged.
	 */
	private void filterResult(JsonParams q, RecordSet result) {
		String frame = q.getStringDef("frame");
		if (frame.isEmpty()) {
			return;
		}
		Iterator<Record> it = result.iterator();
		while (it.hasNext()) {
			if (!frame.equals(it.next().getString("FRAME"))) {
				it.remove();
			}
		}
	}


    /*
     * 参数：OFFLINE_TYPE_ID
     * */

	/**
	 * 总经理可根据线下类型ID和区域查出对应的启用的所有荐客通人列表
	 */
	@WebMethod("channel_common/query_partner_by_gm")
	public Object get_partner_by_gm(JsonParams q) {
		String POOL_ID = q.getString("POOL_ID", "");
		int POOL_TYPE = q.getInt("POOL_TYPE", 999);
		if (POOL_ID.length() > 0 && !POOL_ID.equals("999")) {
			RecordSet rs = GlobalLogics.getChannelManage().getPartner().getAllEstiPoolPartner(POOL_ID, POOL_TYPE);
			// The same rows are returned twice: keyed by PARTNER_NUMBER for lookups and as an
			// ordered list.
			return Record.of("map", rs.toRecordMap("PARTNER_NUMBER"), "list", rs);
		} else {

			Integer offlineTypeId = q.checkGetInt("OFFLINE_TYPE_ID");

			String frame = q.getStringDef("frame");
			if (q.getStringDef("SHOW").equals("1")) {
				RecordSet rs = GlobalLogics.getChannelManage().getPartner().query_enablePartner(frame, offlineTypeId);
				return Record.of("map", rs.toRecordMap("PARTNER_NUMBER"), "list", rs);
			} else {
				return query_partner(q);
			}
		}
	}
	@WebMethod("channel_common/query_partner_by_gm_s")
	public Object query_partner_by_gm_s(JsonParams q) {
		String POOL_ID = q.getString("POOL_ID", "");
		int POOL_TYPE = q.getInt("POOL_TYPE", 999);
		if (POOL_ID.length() > 0 && !POOL_ID.equals("999")) {
			RecordSet rs = GlobalLogics.getChannelManage().getPartner().getAllEstiPoolPartner(POOL_ID, POOL_TYPE);
			return Record.of("map", rs.toRecordMap("PARTNER_NUMBER"), "list", rs);
		} else {

			String offlineTypeId = q.checkGetString("OFFLINE_TYPE_ID");

			String frame = q.getStringDef("frame");
			if (q.getStringDef("SHOW").equals("1")) {
				RecordSet rs = GlobalLogics.getChannelManage().getPartner().query_enablePartners(frame, offlineTypeId);
				return Record.of("map", rs.toRecordMap("PARTNER_NUMBER"), "list", rs);
			} else {
				return query_partner(q);
			}
		}
	}

    /*
     * 根据登录的人，取出该人管理的对应线下类型，区域的荐客通列表
     * */
	@WebMethod("channel_common/query_partner")
	public Object query_partner(JsonParams q) {
		// Finds the responsible person linked to the logged-in user; that PERSON_ID limits both
		// branches to partners the person manages.
		Record person = GlobalLogics.getChannelManage().getResponsiblePerson().query_person_by_userId(Current.getUser().getUserId());

		String personId = person.getString("PERSON_ID");

		String POOL_ID = q.getString("POOL_ID", "");
		if (POOL_ID.length() > 0 && !POOL_ID.equals("999")) {
			int POOL_TYPE = q.getInt("POOL_TYPE", 999);
			RecordSet rs = GlobalLogics.getChannelManage().getPartner().query_partner_by_personId_by_pool(POOL_ID, POOL_TYPE, personId);
			return Record.of("map", rs.toRecordMap("PARTNER_NUMBER"), "list", rs);
		} else {

			String frame = q.getStringDef("frame");
			String offlineTypeId = q.getStringDef("OFFLINE_TYPE_ID");
			RecordSet rs = GlobalLogics.getChannelManage().getPartner().query_partner_by_personId(offlineTypeId, frame, personId);
			return Record.of("map", rs.toRecordMap("PARTNER_NUMBER"), "list", rs);
		}
	}
	@WebMethod("channel_common/query_partner_by_pool")
	public RecordSet query_partner_by_pool(JsonParams q) {


			// Uses the fixed pool type 999 with the given POOL_ID, which defaults to empty.
			String POOL_ID = q.getString("POOL_ID", "");
			RecordSet rs0 = GlobalLogics.getChannelManage().getPartner().getAllEstiPoolPartner(POOL_ID, 999);
			return rs0;


	}
	@WebMethod("channel_common/query_partner_node_by_pool")
	public RecordSet query_partner_node_by_pool(JsonParams q) {
		String POOL_ID = q.getString("POOL_ID", "");
		// PARTNER_NO is optional; when given, the pool's partners are narrowed to that number
		// before their nodes are looked up.
		String PARTNER_NO_DEF = q.getString("PARTNER_NO");

		RecordSet rs0 = GlobalLogics.getChannelManage().getPartner().getSingleEstiPoolPartner(POOL_ID);
		if(PARTNER_NO_DEF.length()>0)rs0=rs0.findsEq("PARTNER_NO",PARTNER_NO_DEF);

		// Joins the partner numbers into one comma-separated argument, e.g. "P1,P2", for a single
		// node query.
		String PARTNER_NO_ = rs0.joinColumnValues("PARTNER_NO", ",");

		// The logged-in user's person type is passed along with the partner numbers to the node
		// query.
		Integer loginUserType = GlobalLogics.getChannelManage().getResponsiblePerson().getPersonType(Current.getUser().getUserId());

		RecordSet rs = GlobalLogics.getChannelManage().getPartner().query_partnerNode_by_partnerNo(loginUserType, PARTNER_NO_);

		return rs;
	}

	@WebMethod("channel_common/query_partner_nodePerson")
	public RecordSet query_partner_nodePerson_by_nodeId(JsonParams q) {
		String nodeId = q.checkGetString("PARTNER_NODE_ID");
		return GlobalLogics.getChannelManage().getCommon().query_partner_nodePerson_by_nodeId(nodeId);
	}

	@WebMethod("channel_common/getProvince")
	public Record getProvince(JsonParams qp, HttpServletRequest req) {
		// Returns the provinces as a map from PROVINCE_ID to PROVINCE_NAME under data; getCity and
		// getArea below build the same shape.
		RecordSet recordSet = GlobalLogics.getChannelManage().getCommon().query_province();
		Record result = new Record();
		for (Record record : recordSet) {
			result.put(record.getString("PROVINCE_ID"), record.getString("PROVINCE_NAME"));
		}
		return Record.of("data", result);
	}

	@WebMethod("channel_common/getCity")
	public Record getCity(JsonParams qp, HttpServletRequest req) {
		// pid is required and selects the province whose cities are listed.
		String pid = qp.checkGetString("pid");

		RecordSet recordSet = GlobalLogics.getChannelManage().getCommon().query_city(pid);
		Record result = new Record();

		for (Record record : recordSet) {
			result.put(record.getString("CITY_ID"), record.getString("CITY_NAME"));
		}
		return Record.of("data", result);
	}

	@WebMethod("channel_common/getArea")
	public Record getArea(JsonParams qp, HttpServletRequest req) {
		// aid is required and is passed to query_area to list its areas.
		String aid = qp.checkGetString("aid");

		RecordSet recordSet = GlobalLogics.getChannelManage().getCommon().query_area(aid);
		Record result = new Record();

		for(Record record : recordSet) {
			result.put(record.getString("AREA_ID"), record.getString("AREA_NAME"));
		}
		return Record.of("data", result);
	}

	@WebMethod("channel_common/adminApiRemovePerson")
	public Record adminRemoveTestPerson(JsonParams qp, HttpServletRequest req) {
		// Deletes by personId and returns the full service result together with its success flag.
		String personId = qp.checkGetString("personId");

		ServiceResult result = GlobalLogics.getChannelManage().getCommon().adminDeletePerson(personId);
		return Record.of("result", result, "success", result.success());
	}

	@WebMethod("channel_common/adminApiRemovePartner")
	public Record adminApiRemovePartner(JsonParams qp, HttpServletRequest req) {
		// Reads the partnerId parameter into a variable named personId and passes it to the
		// partner deletion.
		String personId = qp.checkGetString("partnerId");

		ServiceResult result = GlobalLogics.getChannelManage().getCommon().adminDeletePartner(personId);
		return Record.of("result", result, "success", result.success());
	}

	@WebMethod("channel_common/getAllDeliverList")
	public Record getAllDeliverList(JsonParams qp) {
		String deliverName = qp.getStringDef("DELIVER_NAME");
		// STATUS defaults to 1 when absent; the result is keyed by DELIVER_ID and also returned as
		// a list.
		int status = qp.getInt("STATUS", 1);
		RecordSet rs = GlobalLogics.getMallDeliverLogic().getAllDeliverList(deliverName, status);
		return Record.of("map", rs.toRecordMap("DELIVER_ID"),"list",rs);
	}


	@WebMethod("channel_common/getProvinceByName")
	public Record getProvinceByName(QueryParams qp, HttpServletRequest req) {

		Record record = GlobalLogics.getChannelManage().getCommon().query_province_by_name(qp.getString("paramProvinceName"));
		return Record.of("data", record);
	}

	@WebMethod("channel_common/getCityByName")
	public Record getCityByName(JsonParams qp, HttpServletRequest req) {

		Record record = GlobalLogics.getChannelManage().getCommon().query_city_by_cityName(qp.getString("paramCityName"));

		return Record.of("data", record);
	}

	@WebMethod("channel_common/getAreaByName")
	public Record getAreaByName(JsonParams qp, HttpServletRequest req) {
		Record record = GlobalLogics.getChannelManage().getCommon().query_area_by_name(qp.getString("paramAreaName"));
		return Record.of("data", record);
	}

	@WebMethod("channel_common/getAreaByCityName")
	public Record getAreaByCityName(JsonParams qp, HttpServletRequest req) {
		// Two-step lookup: resolves the city by name, then lists areas by its CITY_ID, so the area
		// query depends on the city lookup's result.
		Record city = GlobalLogics.getChannelManage().getCommon().query_city_by_cityName(qp.getString("cityName"));
		RecordSet record = GlobalLogics.getChannelManage().getCommon().query_area(city.getString("CITY_ID"));
		return Record.of("data", record);
	}



}
