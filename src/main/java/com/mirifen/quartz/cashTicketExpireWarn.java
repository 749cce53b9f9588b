/*
 * Quartz job that runs cashTicketExpireWarnUnifiedEveryday, with a debug line written before and
 * after it.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 每天统一处理现金券过期提醒
 */
public class cashTicketExpireWarn implements Job {
	private static final Logger L = Logger.getLogger(cashTicketExpireWarn.class);

	@Override
	public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
		// Any exception from the reminder is caught and dropped, so the end log line is skipped
		// and Quartz never sees the failure.
		try {

			L.debug(null, "cashTicketExpireWarn runing," + DateUtils.now());
			GlobalLogics.getMallCashTicketLogic().cashTicketExpireWarnUnifiedEveryday();
			L.debug(null, "cashTicketExpireWarn run end," + DateUtils.now());
		} catch (Exception e) {
		}
	}
}
