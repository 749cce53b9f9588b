/*
 * Quartz job that triggers the punch-activity reminder push and logs the Boolean result from the
 * activity logic, writing debug lines before and after the call.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.common.GlobalLogics;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/*
 * 打卡活动提醒推送
 * */
public class ActivePunch implements Job {
    private final static Logger L = Logger.getLogger(ActivePunch.class);

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        L.debug(null, "punch active push message notice begin");
        Boolean rs = GlobalLogics.getMallActiveLogic().pushPunchNotice();
        L.debug(null, "punch active push message notice result : " + rs);
    }
}
