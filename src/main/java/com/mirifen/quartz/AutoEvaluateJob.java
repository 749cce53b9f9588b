/*
 * AbstractJobService subclass that runs the order logic's auto-evaluate step. It returns a line
 * holding the success flag and the first error message, which the base class saves as the run's
 * log text. If the call throws, the returned text stays empty.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.common.GlobalLogics;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class AutoEvaluateJob extends AbstractJobService {
    private final static Logger L = Logger.getLogger(AutoEvaluateJob.class);

    @Override
    protected String doExecute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        String result = "";
        try {
            ServiceResult r = GlobalLogics.getMallOrderLogic().autoEvaluate();
            result = "运行状态：" + r.success() + ",执行结果：" + r.getFirstErrorMessage();
            L.debug(null, result);
        } catch (Exception e) {

        }
        return result;
    }

}
