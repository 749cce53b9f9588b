/*
 * Quartz job, registered as a Spring component with the daemon disabled, that re-fetches orders
 * through the TMall logic for one past day. execute only passes the job to LogService.addJobLog.
 * method() calls getAllOrders with the argument "9" and a single date.
 */
package com.mirifen.quartz.tmall;

import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.TimeUtils;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobDaemonConfig;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

@Component
@JobDaemonConfig(enableDaemon = false)
public class autoGetTMallFinishOrder extends SQLExecutorBase implements JobLog {
    private final static Logger L = Logger.getLogger(autoGetTMallFinishOrder.class);


    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        LogService.getService().addJobLog(this);
    }

    @Override
    public String method() {

        TimeUtils tg = new TimeUtils();
        // The date is eleven days before now. It serves as both begin and end, giving a one-day
        // window.
        String beforeDate = tg.getOtherDaySimple(DateUtils.now(), -11);
        GlobalLogics.getTMallLogic().getAllOrders("9", beforeDate, beforeDate);

        // Always returns an empty string, whatever the fetch did.
        return "";
    }

    @Override
    public String getName() {
        return "每天取2次,找天猫没有完成的订单";
    }

    @Override
    public String getManager() {
        return "李四";
    }

    @Override
    public String getHoursPoint() {
        return "4/15";
    }


}
