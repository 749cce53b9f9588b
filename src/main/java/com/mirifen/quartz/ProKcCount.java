/*
 * Quartz job that runs the product storage's daily count, logging the begin time and then the end
 * time with the returned long.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ProKcCount implements Job {

    private static final Logger L = Logger.getLogger(ProKcCount.class);

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        L.debug(null, "proKcCount BEGIN "+DateUtils.now());
        // There is no try block here, so an exception propagates out of execute to Quartz and the
        // second log line is skipped.
        long n = GlobalLogics.getProStorage().proKcCountDaily();
        L.debug(null, "proKcCount "+DateUtils.now()+"_"+n);
    }
}
