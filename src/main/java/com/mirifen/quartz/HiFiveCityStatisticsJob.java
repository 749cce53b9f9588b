/*
 * Quartz job that computes yesterday's date in yyyy-MM-dd form and writes one debug line stamped
 * with the current time. An exception from the logging is caught and discarded.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 *五块钱活动 点击数 按城市统计
 */

public class HiFiveCityStatisticsJob implements Job {
    private static final Logger L = Logger.getLogger(HiFiveCityStatisticsJob.class);

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        String date = DateUtils.getAddDateByDay(DateUtils.now(), -1, "yyyy-MM-dd");
        try {
            L.debug(null, "buildActiveCityTotal run," + DateUtils.now());
        } catch (Exception ex) {
        }

    }
}
