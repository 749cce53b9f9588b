/*
 * AbstractJobService subclass that makes the release logic send heartbeats. It returns the success
 * flag and the first error message as the log text for the base class's end record, or an empty
 * string if the call throws.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.common.GlobalLogics;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class AutoHeartBeatJob extends AbstractJobService {
    private final static Logger L = Logger.getLogger(AutoHeartBeatJob.class);

    @Override
    public String doExecute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        String result = "";
        try {
            ServiceResult r = GlobalLogics.getMallReleaseLogic().sendHeartBeats();
            result = "运行状态：" + r.success() + ",执行结果：" + r.getFirstErrorMessage();
            L.debug(null, result);
        } catch (Exception e) {
        }
        return result;
    }

}
