/*
 * Job built on AbstractJobService whose doExecute builds a result message from a Boolean that is
 * always true, logs it and returns it.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.log.Logger;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class MallCustomerVipReservationsRemindJob extends AbstractJobService {
    private static final Logger L = Logger.getLogger(MallCustomerVipReservationsRemindJob.class);
    @Override
    public String doExecute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        String result="";
        Boolean b=true;
        try {
            result="定时推送VIP预约活动提醒，执行结果："+b;
            L.debug(null, result);
        }
        catch (Exception ex){}
        // The empty string comes back only if building or logging the message threw.
        return result;
    }
}
