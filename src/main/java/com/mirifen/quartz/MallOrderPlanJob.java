/*
 * Job that asks the order-plan logic to generate plan messages and returns a summary built from
 * the status and count fields of the record it gets back.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.common.GlobalLogics;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 *生成订单发货计划消息并记录结果
 */
public class MallOrderPlanJob extends AbstractJobService {
    private static final Logger L = Logger.getLogger(CancelOrder1.class);
    @Override
    public String doExecute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        String result="";
        try {
        Record r=GlobalLogics.getMallOrderPlanLogic().generateOrderPlanMessage("");
        // If the call or either field read throws, the exception is dropped and doExecute returns
        // the empty result.
        result="运行状态："+r.getInt("status")+",执行结果："+r.getInt("count");
        L.debug(null, result);
        }catch (Exception ex){ }
        return result;
    }
}
