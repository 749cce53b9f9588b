/*
 * Describes a job by name, manager and hour point only: execute does nothing, method returns an
 * empty string, and unlike the jobs above it carries no @Component.
 */
package com.mirifen.quartz.production;

import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class WlExp  implements JobLog{

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
    }

    @Override
    public String method() {
        return "";
    }

    @Override
    public String getName() {
        return "消耗物料";
    }

    @Override
    public String getManager() {
        return "张三";
    }

    @Override
    public String getHoursPoint() {
        return "5";
    }
}
