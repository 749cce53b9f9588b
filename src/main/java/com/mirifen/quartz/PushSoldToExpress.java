/*
 * Quartz job whose execute asks the sold logic for waybill numbers in batch. Exceptions are not
 * caught and reach Quartz.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.common.GlobalLogics;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class PushSoldToExpress implements Job {
    private static final Logger L = Logger.getLogger(PushSoldToExpress.class);
    static final int  retryIntervalSeconds=2;
    static final int  retry_count=2;

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        // 批量获取物流单号
        GlobalLogics.getSysSold().wlBatchGetWaybillNo();
    }
}
