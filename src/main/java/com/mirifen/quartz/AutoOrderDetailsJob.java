/*
 * Job whose Quartz execute only passes itself to LogService.addJobLog. Its method() runs the SKU
 * service's save_order_details and returns the resulting message as JSON, and getHoursPoint
 * reports "1".
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.http.GlobalService;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

/**
 * 定时跑订单详细信息
 *
 */
@Component
public class AutoOrderDetailsJob implements JobLog {

	@Override
	public String method() {
		String message = "";
		// The empty initial value is always replaced by the service's message before conversion.
		message = GlobalService.getSku().save_order_details();
		return JsonUtils.toJson(message, false);
	}

	@Override
	public String getName() {
		return "订单详细信息";
	}

	@Override
	public String getManager() {
		return "张伟";
	}

	@Override
	public String getHoursPoint() {
		return "1";
	}
	
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		LogService.getService().addJobLog(this);
	}
}
