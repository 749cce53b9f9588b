/*
 * Quartz job that rebuilds several order and statistics sets in one run. It builds WeChat and fit
 * orders over the five days ending yesterday, and fit BD and cooperation orders for yesterday
 * only. It then builds the pack-custom BD data and pack-custom data for today, followed by the
 * promotion task data.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ActivePackCustomStatisticsJob implements Job {
    private final static Logger L = Logger.getLogger(ActivePackCustomStatisticsJob.class);

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        String date = DateUtils.date();
        try {
            String t1 = DateUtils.getAddDateByDay(date, -1, "yyyy-MM-dd");
            // t5 is four days before t1, so the range t5 to t1 spans five days ending yesterday,
            // both ends inclusive.
            String t5 = DateUtils.getAddDateByDay(t1, -4, "yyyy-MM-dd");
            GlobalLogics.getWechatOrderLogic().buildOrders(t5, t1);
            GlobalLogics.getFitOrderLogic().buildOrders(t5, t1);
            GlobalLogics.getFitOrderLogic().buildFitBdOrders(t1, t1);
            GlobalLogics.getCooperationLogic().buildOrders(t1, t1);
            GlobalLogics.getMallValentineDayLogic().buildActivePackCustomBDData(date);
            L.debug(null, "包装定制地推 数据统计 run," + date);
            GlobalLogics.getMallValentineDayLogic().buildActivePackCustomData(date);
            L.debug(null, "包装定制 数据统计 run," + date);
            GlobalLogics.getMallPromotionLogic().taskPromotionData();
        } catch (Exception e) {
            e.printStackTrace();
            L.error(null, e);
        }

    }

}
