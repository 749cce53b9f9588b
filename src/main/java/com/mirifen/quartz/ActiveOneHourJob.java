/*
 * Quartz job that asks the breakfast logic to build orders for the range from the day before today
 * up to today.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ActiveOneHourJob implements Job {
    private final static Logger L = Logger.getLogger(ActiveOneHourJob.class);

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        String date = DateUtils.date();
        // If today is day D, t1 is D-1 in yyyy-MM-dd form, so the range passed is D-1 to D.
        String t1 = DateUtils.getAddDateByDay(date, -1, "yyyy-MM-dd");

        GlobalLogics.getMallBreakFastLogic().buildOrders(t1, date);

    }

}
