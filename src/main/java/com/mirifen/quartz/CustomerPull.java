/*
 * Quartz job that calls the WeChat logic's getAllUserList with an empty string argument, with
 * start and end debug lines stamped with the current time around the call.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class CustomerPull implements Job {
    private static final Logger L = Logger.getLogger(CustomerPull.class);
    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        try {
            L.debug(null, "getAllUserList runing,"+ DateUtils.now());
            GlobalLogics.getMallWechatLogic().getAllUserList("");
            // Reached only when getAllUserList returns normally; on an exception this end line is
            // skipped and the error is discarded.
            L.debug(null, "getAllUserList run end,"+ DateUtils.now());
        }
        catch (Exception ex){}
    }
}
