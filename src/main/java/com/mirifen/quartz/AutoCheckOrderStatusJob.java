/*
 * Job whose Quartz execute only hands itself to LogService.addJobLog. Its method() asks the
 * sold-order logic to change order statuses and returns that logic's message as JSON. The day
 * range named in getName is applied inside changeOrderStatus, not in this class.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

/**
 * 更新订单最近三天状态
 */
@Component
public class AutoCheckOrderStatusJob implements JobLog {

    @Override
    public String method() {
        String message = GlobalLogics.getSysSold().changeOrderStatus();
        return JsonUtils.toJson(message, false);
    }

    @Override
    public String getName() {
        return "更新订单最近三天的状态";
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
