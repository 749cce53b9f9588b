/*
 * AbstractJobService subclass that calls the release logic's releaseApi with two fixed ID strings
 * and true. It returns the success flag and first error message as the base class's log text, or
 * an empty string if the call throws.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.common.GlobalLogics;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class AutoRebootReleaseSystem extends AbstractJobService {
    private final static Logger L = Logger.getLogger(AutoRebootReleaseSystem.class);

    @Override
    public String doExecute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        String result = "";
        try {
            ServiceResult r = GlobalLogics.getMallReleaseLogic().releaseApi("3000000000000000000", "3099759694938119871", true);
            result = "运行状态：" + r.success() + ",执行结果：" + r.getFirstErrorMessage();
            L.debug(null, result);
        } catch (Exception e) {

        }
        return result;
    }

}
