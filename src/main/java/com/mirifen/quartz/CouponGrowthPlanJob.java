/*
 * Daily growth-plan job that runs three independent steps in order: send coupons for yesterday,
 * run recharge, then build active statistics for yesterday. Each step has its own try block, so a
 * failure in one does not stop the next.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 *劵批量生成、发送任务
 */
public class CouponGrowthPlanJob implements Job {
    private static final Logger L = Logger.getLogger(CouponGrowthPlanJob.class);

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        try {
            // getAddDateByDay with -1 and the yyyy-MM-dd pattern passes the day before the run as
            // a date string. The statistics step below computes the same value again.
            GlobalLogics.getMallGrowthPlanLogic().sendCoupon(DateUtils.getAddDateByDay(DateUtils.now(), -1, "yyyy-MM-dd"));
            L.debug(null, "sendCoupon run,"+ DateUtils.now());
        }
        catch (Exception ex){
            // A failure here prints a stack trace, while a recharge failure below is dropped
            // silently.
            ex.printStackTrace();
        }
        try {
            GlobalLogics.getMallGrowthPlanLogic().recharge();
            L.debug(null, "recharge run,"+ DateUtils.now());
        }
        catch (Exception ex){}
        try {
            GlobalLogics.getMallGrowthPlanStatistics().buildActiveData(DateUtils.getAddDateByDay(DateUtils.now(), -1, "yyyy-MM-dd"));
            L.debug(null, "sendCoupon run,"+ DateUtils.now());
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
