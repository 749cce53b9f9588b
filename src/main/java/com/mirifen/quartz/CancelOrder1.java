/*
 * Quartz job that has the mall order logic cancel orders in one batch call and then logs the run
 * time. The annotation stops Quartz from starting a second run while one is still running.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 批量取消订单
 */

@DisallowConcurrentExecution
public class CancelOrder1 implements Job {
    private static final Logger L = Logger.getLogger(CancelOrder1.class);
    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        try {
            // If this call throws, the log line is skipped and the empty catch drops the
            // exception, so Quartz sees the run as completed.
            GlobalLogics.getMallOrderLogic().batchCancelOrder();
            L.debug(null, "batchCancelOrder run,"+ DateUtils.now());
        }
        catch (Exception ex){}
    }
}
