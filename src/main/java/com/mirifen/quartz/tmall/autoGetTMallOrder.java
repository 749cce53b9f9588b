/*
 * Spring-registered Quartz job with the daemon disabled. execute passes it to
 * LogService.addJobLog, and its getters return a fixed name, manager and hour-point string.
 * method() does no work here and returns an empty string.
 */
package com.mirifen.quartz.tmall;

import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobDaemonConfig;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

@Component
@JobDaemonConfig(enableDaemon = false)
public class autoGetTMallOrder extends SQLExecutorBase implements JobLog {
    private final static Logger L = Logger.getLogger(autoGetTMallOrder.class);

    @Override
    public String method() {
        return "";
    }

    @Override
    public String getName() {
        return "抓一次天猫的订单";
    }

    @Override
    public String getManager() {
        return "李四";
    }

    @Override
    public String getHoursPoint() {
        // The schedule string goes to the job framework as is.
        return "*/30";
    }
    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        LogService.getService().addJobLog(this);
    }
}
