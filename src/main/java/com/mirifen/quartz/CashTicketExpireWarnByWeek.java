/*
 * Quartz job whose execute writes a start and an end debug line, each stamped with the current
 * time, and does no other work between them.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class CashTicketExpireWarnByWeek implements Job {
    private static final Logger L = Logger.getLogger(cashTicketExpireWarn.class);
    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        try {
            // Any exception from logging is caught and discarded, so the job never reports a
            // failure to the scheduler.
            L.debug(null, "CashTicketExpireWarnByWeek runing,"+ DateUtils.now());
            L.debug(null, "CashTicketExpireWarnByWeek run end,"+ DateUtils.now());
        }
        catch (Exception ex){}
    }
}
