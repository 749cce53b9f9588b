/*
 * Job for the nightly product analysis. Its method() calls save_Report_Product_Analysis and
 * returns the boolean outcome as JSON, either true or false. getHoursPoint reports "23", which
 * matches the 11 pm run named in the class comment. execute only registers the job with
 * LogService.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.http.GlobalService;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

/**
 * 自动跑产品分析
 * 每日晚11点定时跑产品分析
 *
 */
@Component
public class AutoProductAnalysisJob implements JobLog {

    @Override
    public String method() {
        boolean b = GlobalService.getSku().save_Report_Product_Analysis();
        return JsonUtils.toJson(b, false);
    }

    @Override
    public String getName() {
        return "产品分析";
    }

    @Override
    public String getManager() {
        return "张伟";
    }

    @Override
    public String getHoursPoint() {
        return "23";
    }

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        LogService.getService().addJobLog(this);
    }

}
