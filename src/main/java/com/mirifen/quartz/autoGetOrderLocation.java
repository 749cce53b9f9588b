/*
 * Fetches location data for orders whose delivery date is today, by calling getOrderLocationDaily
 * with today's date as both the start and the end of the range. execute only passes this job to
 * LogService.addJobLog, while method does the work and returns an empty string.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobDaemonConfig;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

//获取配送日期为当天订单的地理位置信息
@Component
@JobDaemonConfig(enableDaemon = false)
public class autoGetOrderLocation extends SQLExecutorBase implements JobLog {

	@Override
	public String method() {
		
		// substring(0, 10) keeps the date portion of DateUtils.now(); start and end are the same
		// day, so the range covers a single day.
		GlobalLogics.getSysSold().getOrderLocationDaily(DateUtils.now().substring(0, 10), DateUtils.now().substring(0, 10));
		return "";
	}

	@Override
	public String getName() {
		return "每天获取配送日期当天订单的地理位置信息";
	}

	@Override
	public String getManager() {
		return "李四";
	}

	@Override
	public String getHoursPoint() {
		return "03/35";
	}

	@Override
	public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
		LogService.getService().addJobLog(this);
	}

}
