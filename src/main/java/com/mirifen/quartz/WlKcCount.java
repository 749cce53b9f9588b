/*
 * Quartz job that runs the storage logic's daily count and logs the begin time, then the end time
 * joined by an underscore to the returned long. Exceptions are not caught.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class WlKcCount implements Job {

    private static final Logger L = Logger.getLogger(WlKcCount.class);

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        L.debug(null, "WlKcCount BEGIN "+DateUtils.now());
        long n = GlobalLogics.getStorageLogic().wlKcCountDaily();
        L.debug(null, "WlKcCount "+DateUtils.now()+"_"+n);
    }
}
