/*
 * Places the scheduled ground-promotion (ditui) auto-orders for three cities and returns all their
 * results as one JSON object keyed by city name. Beijing and Shanghai use today as the pick date,
 * while Wuhan uses tomorrow. Each city is passed its own warehouse id. execute only hands the job
 * to LogService.addJobLog; method, getName, getManager and getHoursPoint are the JobLog hooks it
 * exposes.
 */
package com.mirifen.quartz.order;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.repertory.channel.core.Enable;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.http.GlobalService;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

@Component
public class AutoOrderDiTui implements JobLog {

    @Override
    public String method() {
        Record result = new Record();
        // An offset of 0 makes the pick date today in yyyy-MM-dd form, and it is shared by Beijing
        // and Shanghai.
        int prepareDay = 0;
        String pickDate = DateUtils.getAddDateByDay(DateUtils.date(), prepareDay, "yyyy-MM-dd");

        String beijingCityName = "北京市";
        Record beijing = GlobalService.getOrder()
                .autoOrder_ditui(beijingCityName, pickDate, InventoryConfig.getBeijingShengchanKw());
        result.put(beijingCityName, beijing);

        String shanghaiCityName = "上海市";
        // Shanghai's warehouse id is a fixed literal, while the other two cities read theirs from
        // InventoryConfig.
        Record shanghai = GlobalService.getOrder().autoOrder_ditui(shanghaiCityName, pickDate, "3095901450406408540");
        result.put(shanghaiCityName, shanghai);

        String wuhanCityName = "武汉市";
        // Wuhan's pick date is one day ahead of the other cities.
        prepareDay = 1;
        String wuhanPickDate = DateUtils.getAddDateByDay(DateUtils.date(), prepareDay, "yyyy-MM-dd");
        Record wuhan = GlobalService.getOrder()
                .autoOrder_ditui(wuhanCityName, wuhanPickDate, InventoryConfig.getWuhanKw());
        result.put(wuhanCityName, wuhan);

        // Each city result is stored under its city name, so the JSON has one entry per city call.
        return JsonUtils.toJson(result, false);
    }

    @Override
    public String getName() {
        return "地推下单";
    }

    @Override
    public String getManager() {
        return "李明";
    }

    @Override
    public String getHoursPoint() {
        // The run hour comes from the "hour" key of the dituiAutoOrderHour config and defaults to
        // 9 when that key is absent.
        return Enable.getConfig(Enable.dituiAutoOrderHour).getInt("hour", 9) + "";
    }

    @Override
    public void execute(final JobExecutionContext context) throws JobExecutionException {
        LogService.getService().addJobLog(this);
    }
}
