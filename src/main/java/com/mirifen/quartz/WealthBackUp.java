/*
 * Quartz job that calls the VIP logic's backupWealth and logs begin and end lines, with the
 * returned Boolean on the end line. Nothing is caught, so exceptions reach Quartz.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.common.GlobalLogics;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 *用户财富值备份
 */
public class WealthBackUp implements Job {
    private static final Logger L = Logger.getLogger(WealthBackUp.class);

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        L.debug(null,"WealthBackUp begin");
        Boolean rs = GlobalLogics.getMallVipLogic().backupWealth();
        L.debug(null,"WealthBackUp end: "+rs);
    }
}
