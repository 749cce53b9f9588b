/*
 * Quartz job that computes yesterday's date as yyyy-MM-dd and then writes two debug lines stamped
 * with the current time. Each line has its own try block, so an exception in the first does not
 * skip the second.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 *好友印象 汇总
 */
public class HiFiveAllStatisticsJob implements Job {
    private static final Logger L = Logger.getLogger(HiFiveAllStatisticsJob.class);

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        String date = DateUtils.getAddDateByDay(DateUtils.now(), -1, "yyyy-MM-dd");
        try {
            L.debug(null, "buildActiveAllTotal run," + DateUtils.now());
        } catch (Exception ex) {
        }
        try {
            L.debug(null, "好友印象活动数据统计 run," + DateUtils.now());
        } catch (Exception ex) {
        }

    }
}
