/*
 * Job that has the order logic sync speedup orders and returns a message with the count it
 * reports, logging the same text.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.common.GlobalLogics;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/*
 * 检查未发送给极速达的订单，发送并更新订单状态
 * */
public class MallOrderSpeedupCheck extends AbstractJobService {
    private static final Logger L = Logger.getLogger(MallCustomerVipReservationsRemindJob.class);
    @Override
    public String doExecute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        String result="";
        try {
            int num=GlobalLogics.getMallOrderLogic().syncSpeedupOrders();
            // num is the int that syncSpeedupOrders returns; for example, 3 gives a message ending
            // in 3单. An exception leaves the result empty.
            result="定时检查极速达订单推送情况，更新了："+num+"单";
            L.debug(null, result);
        }
        catch (Exception ex){}
        return result;
    }
}
