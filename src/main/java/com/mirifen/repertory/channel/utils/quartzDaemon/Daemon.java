/*
 * Gathers every JobLog, lets a caller add more, and on hosts listed in t_sys_server runs a check
 * every ten minutes that executes the jobs whose configured hour matches the current hour. start
 * fills jobs from the package scanner and the callback, computes and caches the daemon-enabled
 * subset, tests the host IP through canStart, and only then schedules the runnable on a
 * single-thread executor. Each checkJob pass walks that cached subset, parses each job's hour
 * setting, and waits in checkLock while a job is locked or the hour has just begun. Non-wildcard
 * jobs are skipped when a log row for today and that hour already exists. The outcome of each job
 * is written to one event log. start must run first, because getEnableDaemonJobs copies the jobs
 * queue that start builds.
 */
package com.mirifen.repertory.channel.utils.quartzDaemon;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.repertory.channel.utils.Function;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.PackageScanner;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.sql.Q;
import com.mirifen.repertory.channel.utils.sql.SqlEx;

import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 守护进程
 * 
 */
@Component
public class Daemon {
	@Resource
	private PackageScanner scanner;
	
	/**
	 * initialDelay and period are counted in timeUnit, so the first check comes 10 minutes after
	 * start and later checks follow every 10 minutes.
	 */
	private int initialDelay = 	10;//10 分钟
	private int period = 		10;//10 分钟
	
	/**
	 * checkLock holds a job while the current minute is below this value, which covers minutes 0
	 * and 1 of every hour.
	 */
	private int outMin = 2;			//上线的脚本启动时间
	private int sleepSec = 15;		//没到时间的脚本，等待投入执行的线程休眠时间
	
	private TimeUnit timeUnit = TimeUnit.MINUTES;//单位
	
	/**
	 * Only start0 sets this, so a start that fails canStart leaves it false, and a later start
	 * scans the jobs again.
	 */
	private boolean isStart = false;
	private Queue<JobLog> jobs;							//所有任务
	private Queue<JobLog> enableDaemonJobs;				//允许进入守护的任务
	
	private Runnable runnable  = new Runnable() {	//任务检查
		@Override
		public void run() {
			checkJob();
		}
	};
	
	private ScheduledExecutorService service;
	
	public Daemon() {
	}
	/**
	 * Replaces the default task, so the scheduled runs call the given runnable and not checkJob.
	 */
	public Daemon(Runnable runnable) {
		this.runnable = runnable;
	}
	/**
	 * 启动任务
	 */
	public void start(Function<Queue<JobLog>, Object>call) {
		if( isStart ){
			return;
		}
		
		jobs = new ConcurrentLinkedQueue<JobLog>();
		jobs.addAll(scanner.findType(JobLog.class));
		
		// The callback, such as JobDaemonInitConfig, appends jobs here, before the daemon-enabled
		// subset is computed and cached.
		call.call(jobs);
		// Calling getEnableDaemonJobs here fills its cache from the jobs gathered so far.
		checkErrorJob();
		
		if( !canStart()){
			return;
		}
		start0();
	}
	private void checkErrorJob(){
		HashSet<String> jobsName = new HashSet<String>();
		for(JobLog job:getEnableDaemonJobs()){
			jobsName.add(job.getName());
		}
	}
	//允许启动
	private boolean canStart() {
		String myIp = Tools.getIp();
		// A host whose IP contains "192.168" never schedules checks.
		if( myIp.contains("192.168")){
			return false;
		}
		// Scheduling goes ahead only when this host's IP appears in the IP column of the server
		// rows.
		if( Tools.find(getServerInfo().getStringColumnValues("IP"), myIp) == null  ){
			return false;
		}

		return true;
	}
	//定时任务参数校验表
	private RecordSet getServerInfo() {
		// With daemonJob.enableAll set to true the TYPE filter is dropped, so every server with
		// STATUS 1 qualifies; otherwise only TYPE 1 rows qualify.
		boolean enableAll = GlobalConfig.get().getBoolean("daemonJob.enableAll", false);
		
		int enableStatus = 1;
		int erpTypeId = 1;
		int mallTypeId = 2;
		
		RecordSet info = SqlEx.dql().select("*").from("t_sys_server")
				.where("STATUS = '"+enableStatus+"'")
				.andIf(!enableAll, "TYPE = '"+erpTypeId+"'")//erp为1
				.toRecordSet();
		return Tools.safe(info, RecordSet.class);
	}
	//启动所有任务
	private void start0(){
		// With one thread, checks never overlap. A check that waits in checkLock delays the next
		// fixed-rate run; it does not run beside it.
		service = Executors.newSingleThreadScheduledExecutor();
		//指定初始后，周期性的调用定时
		service.scheduleAtFixedRate(runnable, initialDelay, period, timeUnit);
		
		isStart = true;
		
		LogService.getService().addEventLog("重启", scanner.toString(), toString());
	}
	//检查是否上锁
	private void checkLock(JobLog job) {
		//每小时前 outMin 分钟内或任务被锁时等待
		while( new Date().getMinutes() < outMin || LogService.getService().isLockJob(job)){
			try { Thread.sleep(sleepSec * 1000); } catch (InterruptedException e) { e.printStackTrace(); }
		}
	}
	//验证任务执行时间
	private boolean isEntryTime(int hourPoint){
		if( hourPoint <= 0 && hourPoint >= 25){
			return false;
		}
		// Every check inside the matching hour passes this test, so a 10-minute period gives about
		// six chances per hour; checkJob's log query stops the repeats.
		return hourPoint == new Date().getHours();
	}
	//时间点配置
	private int getHours(String hourPoint){
		try{
			if(hourPoint == null || hourPoint.isEmpty()){
				return 0;
			}
			if( StringUtils.isNumeric(hourPoint)){
				return Integer.valueOf(hourPoint);
			}
			
			String[] split = hourPoint.split("/");		//取'/'左侧的小时配置
			
			String left = split[0];
			if("*".equals(left)){
				return new Date().getHours() ;
			}
			
			if(!StringUtils.isNumeric(left)){
				return 0;
			}
			return Integer.valueOf(left);
		}catch (Throwable e) {
			return 0;
		}
	}
	//检查job
	private void checkJob(){
		// LinkedHashMap keeps the jobs in iteration order for the event log. Each value is "true"
		// when the job ran, "false" when it threw, and "" when the log query skipped it.
		Map<String, String>result = new LinkedHashMap<String, String>();
		
		String date = DateUtils.date();
		
		Queue<JobLog> jobs = getEnableDaemonJobs();
		for(JobLog job : jobs){
			String hourConfig = job.getHoursPoint().trim();
			
			int hourPoint = getHours(hourConfig);
			boolean isEntryTime = isEntryTime(hourPoint);
			
			if( !isEntryTime ){
				continue;
			}
			checkLock(job);
			
			String jobName = job.getName();
			String success = "";
			try{
				// A wildcard job runs on every matching check. Any other job runs only when no
				// t_sys_log_serverjob row exists for it within the one-day window from date and
				// for this hour.
				if( 
					hourConfig.contains("*") || 
					Q.list(String.format("SELECT 1 FROM `t_sys_log_serverjob` WHERE CREATE_TIME >= '%1$s' AND CREATE_TIME < '%2$s' AND HOUR (CREATE_TIME) = %3$s AND JOB_NAME = '%4$s' ",
							date, DateUtils.getAddDateByDay(date,1,"yyyy-MM-dd"), hourPoint, jobName )
						).isEmpty() ){
					System.out.println(jobName);
					//开始执行...
					job.execute(null);
					success="true";
				}
			}catch (Throwable e) {
				// Catching Throwable keeps one failing job from ending the loop over the remaining
				// jobs.
				success = "false";
				LogService.getService().addErrLog(e,job.getName(),job.getManager());
				e.printStackTrace();
			}
			
			result.put(jobName, success);
		}
		
		LogService.getService().addEventLog("任务检查", "结束", result);
	}
	
	public Queue<JobLog> getJobs() {
		return jobs;
	}
	/**
	 * Built once and cached, so jobs added later are not included. Jobs without the annotation
	 * stay; only those annotated with enableDaemon false are removed. The concurrent queue allows
	 * removal while it is being iterated.
	 */
	public Queue<JobLog> getEnableDaemonJobs() {
		if( enableDaemonJobs != null){
			return enableDaemonJobs;
		}
		Queue<JobLog> jobList = new ConcurrentLinkedQueue<JobLog>(getJobs());
	
		for( JobLog job : jobList ){
			JobDaemonConfig config = Tools.findAnnotation(job.getClass(), JobDaemonConfig.class);
			if( config == null || config.enableDaemon() ){
				continue;
			}
			jobList.remove(job);
		}
		
		enableDaemonJobs = jobList;
		return enableDaemonJobs;
	}
	@Override
	public String toString() {
		if( isStart ){
			// The count covers all scanned jobs, not only the daemon-enabled ones.
			return " start" + " -> " + getJobs().size();
		}
		return " shutdown";
	}
}
