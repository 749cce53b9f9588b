/*
 * Job that runs the order logic's batch goods confirmation and returns a fixed completion message
 * once that call returns.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.common.GlobalLogics;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/*
 *订单自动确认收货
 * */
public class OrderConfirmGoodsJob extends AbstractJobService {
    private static final Logger L = Logger.getLogger(OrderConfirmGoodsJob.class);
    @Override
    public String doExecute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        String result="";
        try {
            GlobalLogics.getMallOrderLogic().batchConfirmGoods();
            result="运行状态：完成,执行结果OrderConfirmGoodsJob";
            L.debug(null, result);
        }
        catch (Exception ex){}
        // An exception from batchConfirmGoods leaves the result empty, so an empty string is the
        // only failure signal.
        return result;
    }
}
