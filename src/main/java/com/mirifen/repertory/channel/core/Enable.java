/*
 * Function switches stored in t_sys_funtion_enable, looked up by the Chinese names held in the
 * public static fields. A switch counts as on when get finds a row with that FN_NAME whose
 * ENABLE_TIME is not later than DateUtils.now(). getConfig reads the CONFIG column of that same
 * row as JsonParams.
 */
package com.mirifen.repertory.channel.core;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.sql.SqlEx;

public class Enable {

    /**
     * These keys are public and not final, so assigning one changes which row every later check
     * reads.
     */
    public static String yunyingEstimate = "运营预测";
    public static String shanghaiKw = "上海仓";
    public static String stockLogic = "新库存逻辑";
    public static String dituiAutoOrderHour = "地推自动订单时间";
    public static String dituiPointOrderPro = "地推分配订单产品";
    public static String channelExitToc = "渠道移除toc模块";
    public static String dituiSelectPro = "地推自选产品预测";
    public static String channelTobPreparedOrder = "渠道TOB提前下单";
    public static String autoDispatchEstimate = "均匀调配预测量";
    public static String cacReport = "大数据CAC报表配置";
    public static String channelOwner = "渠道权限";
    public static String global = "全局默认配置";
    public static String productPlanTableConfig = "排产表配置";
    public static String newProductionPlan = "新生产计划取数";
    public static String kwMdMapConfig = "渠道仓库配置";

    /**
     * 运营预测
     */
    public static boolean isEnableYunyingEstimate() {
        return isEnable(yunyingEstimate);
    }

    /**
     * 上海仓
     */
    public static boolean isEnableShanghaiKw() {
        return isEnable(shanghaiKw);
    }

    /**
     * 新生产计划取数
     */
    public static boolean isEnableNewProductionPlan() {
        return isEnable(newProductionPlan);
    }

    public static boolean isEnable(String key) {
        // A switch is on only when get's Record holds at least one column, so a row whose
        // ENABLE_TIME is still in the future leaves the switch off.
        return get(key).size() > 0;
    }

    public static Record get(String key) {
        String now = DateUtils.now();
        // Both the key and the time string pass through escapeSql because the WHERE clause is
        // built by concatenation.
        return SqlEx.dql(5 * 60).select("*").from("t_sys_funtion_enable")
                .where("FN_NAME = '" + escapeSql(key) + "'")
                .and("ENABLE_TIME <= '" + escapeSql(now) + "'").toRecord();
    }

    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * 获取配置项
     */
    public static JsonParams getConfig(String key) {
        return new JsonParams(get(key).getString("CONFIG"));
    }

}
