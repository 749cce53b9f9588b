/*
 * Quartz job that resets the release logic's version cache and logs the run time. Any exception
 * from the reset is caught and discarded, and the log line is then skipped.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class MallVersionCacheUpdateJob implements Job{
    private static final Logger L = Logger.getLogger(CancelOrder1.class);
    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        try {
            GlobalLogics.getMallReleaseLogic().resetVerionCache();
            L.debug(null, "MallVersionCacheUpdateJob run,"+ DateUtils.now());
        }
        catch (Exception ex){}
    }

}
