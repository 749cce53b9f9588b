package com.mirifen.quartz;

import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.job.ScheduleJob;

/**
 * 任务调度：随服务启动，按 t_mall_job 中启用的任务（类、cron、服务器）注册到 ScheduleJob，随服务停止。
 */
public class JobScheduler implements Initializable {

	@Override
	public void init() {
		ScheduleJob.init(0);
	}

	@Override
	public void destroy() {
		ScheduleJob.shutdownJobs();
	}
}
