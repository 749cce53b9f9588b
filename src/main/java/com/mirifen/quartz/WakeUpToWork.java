/*
 * Quartz job that regenerates sold and pickup reports for yesterday and for four days before
 * today. After each day's pair it refreshes pickup report counts for four fixed ids under the
 * total report type. The calls run in sequence without a try block, so an exception stops the
 * remaining steps and reaches Quartz.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.TimeUtils;
import com.mirifen.repertory.sold.SoldReportUtil;

import java.util.ArrayList;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 重新生成昨天和四天前的销售、提货报表
 */
public class WakeUpToWork implements Job {
    private static final Logger L = Logger.getLogger(WakeUpToWork.class);
    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        TimeUtils tg=new TimeUtils();
        // The first ten characters of now() form the base day; the offset -1 moves it back one
        // day, and -4 on the next line moves it back four.
        String yesterday = tg.getOtherDaySimple(DateUtils.now().substring(0, 10),-1);
        String three_days_before = tg.getOtherDaySimple(DateUtils.now().substring(0, 10),-4);
        List<String> ls_kw_id=new ArrayList<String>();
        ls_kw_id.add("3040500995282352673");
        ls_kw_id.add("3081977233866209944");
        ls_kw_id.add("3154474960186441723");
        ls_kw_id.add("3095901450406408540");
        GlobalLogics.getSysSold().dailyTaskToWriteSoldReport(yesterday);
        GlobalLogics.getSysSold().dailyTaskToWritePickupReport(yesterday);

        // Runs after both reports for the day are written. Start and end day are the same value,
        // so the refresh covers a single day.
        GlobalLogics.getSysSold().updateDailyTaskToWritePickReportCount(ls_kw_id, SoldReportUtil.getTotalReportType(), yesterday, yesterday);

        GlobalLogics.getSysSold().dailyTaskToWriteSoldReport(three_days_before);
        GlobalLogics.getSysSold().dailyTaskToWritePickupReport(three_days_before);

        GlobalLogics.getSysSold().updateDailyTaskToWritePickReportCount(ls_kw_id, SoldReportUtil.getTotalReportType(), three_days_before, three_days_before);

    }
}
