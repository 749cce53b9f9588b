/*
 * Sends the daily delivery email for today's date through sendDeliverEmail, unless configuration
 * switches it off. execute only passes this job to LogService.addJobLog, while method does the
 * work and returns an empty string.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.util.DateUtils;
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
public class autoSendDeliverEmail extends SQLExecutorBase implements JobLog {

	@Override
	public String method() {
		// send.deliver.email defaults to 1 when unset, so the email goes out unless the key holds
		// another value, such as 0.
		if (GlobalConfig.get().getInt("send.deliver.email",1)== 1) {
			GlobalLogics.getSysSold().sendDeliverEmail(DateUtils.now().substring(0, 10), "");
		}
		return "";
	}

	@Override
	public String getName() {
		return "每天发物流邮件";
	}

	@Override
	public String getManager() {
		return "李四";
	}

	@Override
	public String getHoursPoint() {
		return "19/35";
	}
	
	@Override
	public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
		LogService.getService().addJobLog(this);
	}

}
