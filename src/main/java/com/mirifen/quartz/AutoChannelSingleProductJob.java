/*
 * Job whose Quartz execute only hands the job object to LogService.addJobLog. Its method() does no
 * work and returns an empty message converted to JSON, and getHoursPoint reports "1".
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

/**
 * 生产渠道每日单品
 */
@Component
public class AutoChannelSingleProductJob implements JobLog {

    @Override
    public String method() {
        String message = "";
        return JsonUtils.toJson(message, false);
    }

    @Override
    public String getName() {
        return "生产渠道每日单品";
    }

    @Override
    public String getManager() {
        return "李华";
    }

    @Override
    public String getHoursPoint() {
        return "1";
    }

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        LogService.getService().addJobLog(this);
    }

}
