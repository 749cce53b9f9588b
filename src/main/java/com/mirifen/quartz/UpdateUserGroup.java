/*
 * Quartz job whose execute writes start and end debug lines stamped with the current time, with
 * any exception caught and discarded.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class UpdateUserGroup implements Job{
    private static final Logger L = Logger.getLogger(cashTicketExpireWarn.class);
    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        try {
            L.debug(null, "updateUserGroup runing,"+ DateUtils.now());
            L.debug(null, "updateUserGroup run end,"+ DateUtils.now());
        }
        catch (Exception ex){}
    }
}
