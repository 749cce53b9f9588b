/*
 * Quartz job that calls sendActiveTicketCash on getMallActiveLogic(), between two debug lines
 * stamped with the current time.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 发放活动现金券
 */
public class sendActiveCashTicket implements Job {
	private static final Logger L = Logger.getLogger(sendActiveCashTicket.class);

	@Override
	public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
		// A thrown exception is caught and discarded, which skips the end log line and leaves
		// Quartz unaware of the failure.
		try {
			L.debug(null, "sendActiveCashTicket runing," + DateUtils.now());
			GlobalLogics.getMallActiveLogic().sendActiveTicketCash();
			L.debug(null, "sendActiveCashTicket run end," + DateUtils.now());
		} catch (Exception e) {
		}
	}
}
