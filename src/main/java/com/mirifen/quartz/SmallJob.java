/*
 * Spring component implementing JobLog whose execute only passes this object to
 * LogService.addJobLog, while method() does the work and returns a JSON object of two results. It
 * deletes stock-occupancy rows for orders whose pickup time falls on tomorrow and whose status is
 * below 3 or at least 20. It then sets LOCK_STATUS to 2 in the channel partner lock table with no
 * filter added. getName, getManager and getHoursPoint supply fixed metadata.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

@Component
public class SmallJob implements JobLog {
    @Override
    public String method() {

        // A LinkedHashMap keeps insertion order, so the JSON lists the occupancy count before the
        // lock result.
        Map<String, Object> jobBack=new LinkedHashMap<String, Object>();
        String nowDate=DateUtils.date();
        DateUtils.now();
        // Adding one day to today's date gives tomorrow as yyyy-MM-dd; removeDisOccupy then covers
        // pickups from that day's start up to the start of the day after.
        jobBack.put("删占用", removeDisOccupy(DateUtils.getAddDateByDay(nowDate, 1, "yyyy-MM-dd")));
        jobBack.put("释放渠道锁", unlockPartnerLock());

        return JsonUtils.toJson(jobBack,false);

    }

    /**
     * 释放渠道锁
     */
    private boolean  unlockPartnerLock(){
        return SqlEx.update("t_sys_channe_partner_lock").column("LOCK_STATUS").value("2").toResult();
    }

    /**
     * 取消占用库存，返回处理的订单数
     */
    private int removeDisOccupy(String date) {
        // The two status conditions are joined with OR, STATUS below 3 or at least 20; the date
        // range is half-open, including the start and excluding the next day.
        RecordSet orders=SqlEx.dql().select("ORDER_NO").from("t_mall_order").where("(STATUS <3 OR STATUS >= 20)").and("PICKUP_TIME >= '"+date+"' AND PICKUP_TIME < '"+DateUtils.getAddDateByDay(date, 1, "yyyy-MM-dd")+"'").toRecordSet();
        // With no matching orders it returns 0 without opening a transaction, which also avoids
        // building an empty IN list.
        if(orders.isEmpty()){
            return 0;
        }
        // The order numbers are joined with commas into one IN list, which both deletes share.
        String in=SqlUtils.joinStrUnique(",",orders.getStringColumnValue("ORDER_NO"));
        // Both deletes go into one transaction, so occupancy rows and per-channel occupancy rows
        // are removed together. The table keyed by ORDER_ID and the one keyed by ORDER_NO get the
        // same order numbers.
        SqlEx.transaction().addEx(SqlEx.delete("t_sys_product_occupy").where("ORDER_ID IN (" + in + ")"))
                .addEx(SqlEx.delete("t_sys_product_occupy_channel").where("ORDER_NO IN (" + in + ")"))
                .commit().success();
        // The returned count is the number of orders fetched, taken apart from the commit's
        // outcome.
        int size=orders.size();
        return size;

    }

    @Override
    public String getName() {
        return "小任务";
    }

    @Override
    public String getManager() {
        return "示例负责人";
    }

    @Override
    public String getHoursPoint() {
        return "5";
    }



    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        LogService.getService().addJobLog(this);
    }



}
