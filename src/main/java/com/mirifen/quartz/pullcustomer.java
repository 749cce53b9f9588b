/*
 * Quartz job that calls getAllUserList on getMallWechatLogic() and then writes a debug line with
 * the current time.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 自动拉取公众号的用户
 */
public class pullcustomer implements Job {
	private static final Logger L = Logger.getLogger(pullcustomer.class);

	@Override
	public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
		// Exceptions are caught and discarded, so a failed pull skips the log line and does not
		// reach Quartz.
		try {
			GlobalLogics.getMallWechatLogic().getAllUserList("");
			L.debug(null, "pullcustomer run," + DateUtils.now());
		} catch (Exception e) {
		}
	}
}
