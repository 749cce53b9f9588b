/*
 * Quartz job that, when it fires between 08:00 and 23:59 local time, passes the current time to
 * the red-packet logic's applyRefund and logs the call. Outside that window it does nothing.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;

import java.util.Calendar;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class GrouponStatisticsJob implements Job {
    private static final Logger L = Logger.getLogger(GrouponStatisticsJob.class);

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        try {
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            // HOUR_OF_DAY runs from 0 to 23, so a run at 23:45 still qualifies and runs in hours 0
            // to 7 are skipped.
            if(hour>=8 && hour <=23) {
                GlobalLogics.getRedPackets().applyRefund(DateUtils.now());
                L.debug(null, "applyRefund run," + DateUtils.now());
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

    }
}
