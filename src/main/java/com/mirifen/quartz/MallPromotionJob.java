/*
 * Job that rebuilds the listing first page through buildFirstPageV2 and returns a summary of the
 * ServiceResult's success flag and first error message.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.common.GlobalLogics;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class MallPromotionJob extends AbstractJobService {
    private static final Logger L = Logger.getLogger(CancelOrder1.class);
    @Override
    public String doExecute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        String result="";
        try {
            ServiceResult r=GlobalLogics.getMallListingLogic().buildFirstPageV2();
            // Both parts go into the text whatever the outcome, so a successful run still includes
            // whatever getFirstErrorMessage returns.
            result="运行状态："+r.success()+",执行结果："+r.getFirstErrorMessage();
            L.debug(null, result);
        }catch (Exception ex){ }
        return result;
    }
}
