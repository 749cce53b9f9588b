/*
 * Installs itself as the job factory of the Quartz default scheduler, then starts the scheduled
 * jobs through ScheduleJob and stops them on destroy. For each fired trigger Quartz asks newJob
 * for an instance, which comes from Global's getInstance rather than Quartz's own construction.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.job.ScheduleJob;
import com.mirifen.repertory.channel.utils.Global;

import org.quartz.Job;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.spi.JobFactory;
import org.quartz.spi.TriggerFiredBundle;

/**
 * 任务调度：随服务启动，按 t_mall_job 中启用的任务（类、cron、服务器）注册到 ScheduleJob，随服务停止。
 * 任务对象由 Global#getInstance 创建（与 servlet 相同），其 @Resource 字段已填好。
 */
public class JobScheduler implements Initializable, JobFactory {

	@Override
	public void init() {
		// The factory is set before ScheduleJob.init, so the jobs it registers are created through
		// newJob.
		try {
			// ScheduleJob's factory and the default one name the same scheduler
			StdSchedulerFactory.getDefaultScheduler().setJobFactory(this);
		} catch (SchedulerException e) {
			throw new RuntimeException(e);
		}
		ScheduleJob.init(0);
	}

	@Override
	public void destroy() {
		ScheduleJob.shutdownJobs();
	}

	@Override
	public Job newJob(TriggerFiredBundle bundle, Scheduler scheduler) throws SchedulerException {
		Class<? extends Job> cls = bundle.getJobDetail().getJobClass();
		Job job = Global.get().getInstance(cls);
		// A null instance becomes a SchedulerException that names the class, rather than a null
		// being handed back to Quartz.
		if (job == null)
			throw new SchedulerException("cannot create job " + cls.getName());
		return job;
	}
}
