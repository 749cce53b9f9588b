/*
 * Scheduled job that processes the stored SMS status callbacks by calling dealMwBackHistory
 * through GlobalLogics. execute only passes this job to LogService.addJobLog, while method
 * performs the work and returns an empty string. The name, owner and schedule getters describe the
 * job to that framework.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobDaemonConfig;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

@Component
@JobDaemonConfig(enableDaemon = false)
public class autoFormatSmsBackNoti extends SQLExecutorBase implements JobLog {
	private static final Logger L = Logger.getLogger(autoFormatSmsBackNoti.class);

	@Override
	public String method() {
		GlobalLogics.getSmsLogic().dealMwBackHistory();
		return "";
	}

	@Override
	public String getName() {
		return "5分钟处理一次短信的状态回传";
	}

	@Override
	public String getManager() {
		return "李四";
	}

	@Override
	public String getHoursPoint() {
		// The schedule string is returned as is; this class never reads or checks it.
		return "*/5";
	}

	@Override
	public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
		LogService.getService().addJobLog(this);
	}

}
