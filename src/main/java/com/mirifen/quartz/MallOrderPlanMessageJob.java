/*
 * Job that triggers a batch send of order-plan messages and returns a fixed completion text.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.common.GlobalLogics;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 *批量发送订单发货计划消息
 */
public class MallOrderPlanMessageJob extends AbstractJobService {
    private static final Logger L = Logger.getLogger(CancelOrder1.class);
    @Override
    public String doExecute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        String result="";
        try {
            GlobalLogics.getMallOrderPlanLogic().batchSendOrderPlanMessage();
            // Set only after batchSendOrderPlanMessage returns. On an exception the result stays
            // empty, so an empty string marks a failed run.
            result="批量发送完成";
        }catch (Exception ex){ }
        return result;
    }
}
