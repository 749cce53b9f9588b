/*
 * Quartz job that records, per delivery date, how each channel's orders spread over provinces and
 * cities. execute hands the job to LogService.addJobLog. method() works out the target date
 * (yesterday by default) and calls save for it. save asks getChannels which channels have
 * qualifying orders that day, fetches each channel's province report, flattens it through format,
 * and inserts all rows in one call. method() returns a text summary of each date with its save
 * outcome.
 */
package com.mirifen.quartz.reportCollect;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;
import com.mirifen.repertory.channel.utils.sql.Q;
import com.mirifen.repertory.channel.utils.sql.SqlEx;

import java.util.ArrayList;
import java.util.List;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

/**
 * 每天处理昨日订单地区统计
 * */
@Component
public class OrderAreaCollect implements JobLog {

    @Override
    public String method() {
        // Controls how many past days are processed, one save per day; with 1 the loop runs once,
        // for yesterday only.
        final int saveDay = 1;
        List<String> results = new ArrayList<>();
        String beginDate = DateUtils.date();
        for (int i = 0; i < saveDay; i++) {
            // addDate becomes -i - 1, so i = 0 gives -1 (yesterday) and i = 1 would give -2.
            int addDate = 0 - i;
            addDate -= 1;
            String deliverDate = DateUtils.getAddDateByDay(beginDate, addDate, "yyyy-MM-dd");
            boolean saved = save(deliverDate);
            // Entries read "date  true/false" and are joined by List.toString into one bracketed,
            // comma-separated string.
            results.add(deliverDate + "  " + saved);
        }
        return results + "";
    }
    /**
     * 按渠道取订单地区统计并写入 t_report_order_area
     * 数据来源：dailyReportThAreaMonthAll
     * 省份：CONSIGNEE_PROVINCENAME，城市信息：PROVINCE_CITY_DATA
     * 城市：CONSIGNEE_CITYNAME，订单数：CITY_ORDER_COUNT，数量：CITY_COUNT，耗时（分钟）：PS_MINUTES_ALL
     *
     * @param deliverDate 配送日期
     * @return 是否保存成功
     */
    private boolean save(String deliverDate) {
        // Each channel is queried with the same begin and end date, so every report covers exactly
        // one day.
        RecordSet channels = getChannels(deliverDate);
        RecordSet entitys = new RecordSet();
        for (Record channel : channels) {
            String channelId = channel.getString("CHANNEL_ID");
            RecordSet data = GlobalLogics.getSysSold().dailyReportThAreaMonthAll(channelId, deliverDate, deliverDate, "");
            RecordSet entity = format(deliverDate, channelId, data);
            entitys.addAll(entity);
        }
        // A day with no rows counts as success and skips the insert entirely.
        if (entitys.isEmpty()) {
            return true;
        }

        // One insert carries the rows of every channel, and its boolean becomes the result for the
        // date.
        boolean success = SqlEx.getExe().insert("t_report_order_area", entitys);
        return success;
    }

    /**
     * Flattens the nested report, whose city record sets sit inside each province record, into one
     * row per city, tagged with the date and channel. Each row gets a freshly generated ID.
     */
    private RecordSet format(String deliverDate, String channelId, RecordSet data) {
        RecordSet result = new RecordSet();

        for (Record province : data) {
            String provinceName = province.getString("CONSIGNEE_PROVINCENAME");
            RecordSet citys = province.getRecordSet("PROVINCE_CITY_DATA");
            for (Record city : citys) {
                Record row = new Record();
                row.put("ID", RandomUtils.generateStrId());
                row.put("PROVINCE", provinceName);
                row.put("ORDER_QUANTITY", city.get("CITY_ORDER_COUNT"));
                row.put("BOX_QUANTITY", city.get("CITY_COUNT"));
                row.put("MIN_CONSUME", city.get("PS_MINUTES_ALL"));
                row.put("CITY", city.get("CONSIGNEE_CITYNAME"));
                row.put("DELIVER_DATE", deliverDate);
                row.put("CHANNEL_ID", channelId);
                result.add(row);
            }
        }
        return result;
    }

    /**
     * 获取在当天有订单需处理地区的渠道
     *
     * @param deliverDate 配送日期
     * @return 渠道列表
     */
    private RecordSet getChannels(String deliverDate) {
        // Picks the distinct channels of main orders that have at least one sub-order with STATUS
        // from 3 to 19 and a DELIVER_DATE within the range. Both bounds are the same date here,
        // and the placeholders are filled by plain string replacement.
        String sql = "SELECT DISTINCT CHANNEL_ID FROM t_mall_order_main WHERE ORDER_MAIN_NO IN ( SELECT ORDER_MAIN_NO FROM t_mall_order WHERE STATUS >= 3 AND STATUS < 20 AND DELIVER_DATE >= '$beginDate' AND DELIVER_DATE <= '$endDate' )"
                .replace("$beginDate", deliverDate)
                .replace("$endDate", deliverDate);

        RecordSet channels = Q.list(sql);

        return channels;
    }

    @Override
    public String getName() {
        return "报表统计[城市,渠道,单数,箱数,耗时]";
    }

    @Override
    public String getManager() {
        return "张三";
    }

    @Override
    public String getHoursPoint() {
        // 每天几点触发
        return "3";
    }
@Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        LogService.getService().addJobLog(this);
    }
}
