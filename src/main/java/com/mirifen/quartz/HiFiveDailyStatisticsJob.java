/*
 * Quartz job that builds daily data for the previous day through the active-version logic and then
 * logs the date it processed.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 *五块钱活动 点击数 按天统计
 */
public class HiFiveDailyStatisticsJob implements Job {
    private static final Logger L = Logger.getLogger(HiFiveDailyStatisticsJob.class);

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        // The date is computed before the try, so a DateUtils failure propagates to Quartz, while
        // a buildData4Daily failure is discarded and skips the log line.
        String date = DateUtils.getAddDateByDay(DateUtils.now(), -1, "yyyy-MM-dd");
        try {
            GlobalLogics.getMallActiveVersion().buildData4Daily(date);
            L.debug(null, "五块钱活动UV 按钮点击数 按天统计 run,"+ date);
        }
        catch (Exception ex){}

    }
}
