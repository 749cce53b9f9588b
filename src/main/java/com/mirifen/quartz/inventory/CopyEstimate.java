/*
 * Copies rows for one future date from t_sys_product_kc_sj and its channel table into the matching
 * estimate tables, replacing any estimate rows that date already had. The date is today plus
 * addDay. When the config switch equals 1, the fixed Shanghai KW_ID is copied separately for today
 * plus shanghai_addDay, and all other undeleted KW_IDs use addDay. Each copy builds inserts for
 * both tables and runs them in a single transaction, returning that transaction's success flag.
 */
package com.mirifen.quartz.inventory;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.util.ArrayList;
import java.util.List;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

@Component
public class CopyEstimate  implements JobLog{

    /**
     * Days added to today: with 4, the rows dated four days ahead are copied.
     */
    static int addDay = 4;//拷贝日期比当前日期大N天
    /**
     * Only read on the split path, and only for the Shanghai KW_ID.
     */
    static int shanghai_addDay = 6;//上海的拷贝日期比当前日期大N天


    @Override
    public String method() {
        String now = DateUtils.date();
        // A missing key defaults to 0, so the split path runs only when the value is exactly 1.
        int o = (int) GlobalConfig.get().getInt("shanghai.luyun.open.copy.esti",0);
        if(o==1){//单独处理上海的

            String shanghai_kw_id = "3095901450406408540";

            //除了上海之外，KW_IDS合并为字符串
            RecordSet all_kw_other = SqlEx.dql().select("*").from("t_sys_kw").where("DELETE_TIME IS NULL").and("KW_ID != '"+shanghai_kw_id+"'").toRecordSet();
            String kw_ids_not_shanghai = all_kw_other.joinColumnValues("KW_ID" ,",");

            String copyDate_not_shanghai = DateUtils.getAddDateByDay(now,addDay, "yyyy-MM-dd");
            String copyDate_shanghai = DateUtils.getAddDateByDay(now,shanghai_addDay, "yyyy-MM-dd");

            // The two copies commit separately, so one can fail while the other succeeds; the
            // returned text reports both flags.
            boolean s0 = copyEstimateShanghaiOpen(copyDate_not_shanghai,kw_ids_not_shanghai);

            boolean s1 = copyEstimateShanghaiOpen(copyDate_shanghai,shanghai_kw_id);

            return "非上海："+s0+"，上海："+s1;
        }
        
        // Default path: one date and no KW_ID filter, so every row for that date is replaced.
        String copyDate = DateUtils.getAddDateByDay(now,addDay, "yyyy-MM-dd");
        boolean s = copyEstimate(copyDate);
        return s+"";
    }

    @Override
    public String getName() {
        return "拷贝预测";
    }

    @Override
    public String getManager() {
        return "李强";
    }

    @Override
    public String getHoursPoint() {
        // The run hour is the OFFLINE_CLOSE_ORDER_HOUR value from the inventory config of the KW
        // that getBeijingShengchanKw returns.
        return InventoryConfig.getInventoryConfig(InventoryConfig.getBeijingShengchanKw()).getInt("OFFLINE_CLOSE_ORDER_HOUR")+"";
    }

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        LogService.getService().addJobLog(this);
    }

    public boolean copyEstimate(String date) {
        // These removals are separate calls made before the reads; they are not part of the
        // statement list committed below.
        SqlEx.getTable("t_sys_product_kc_estimate").remove("YEAR_MONTH_DAY",date);
        SqlEx.getTable("t_sys_product_kc_estimate_channel").remove("YEAR_MONTH_DAY",date);

        RecordSet sj = SqlEx.dql().select("PRO_ID,SJ_COUNT,YEAR_MONTH_DAY,KW_ID,SJ_TYPE,POOL_ID").from("t_sys_product_kc_sj").where("YEAR_MONTH_DAY = '"+date+"'").toRecordSet();
        // Channel rows are copied only when SJ_COUNT > 0, while main-table rows for the date are
        // copied whatever their count.
        RecordSet sj_channel = SqlEx.dql().select("PRO_ID,SJ_COUNT,YEAR_MONTH_DAY,KW_ID,PARTNER_NO,SJ_TYPE,POOL_ID").from("t_sys_product_kc_sj_channel").where("YEAR_MONTH_DAY = '"+date+"'").and("SJ_COUNT > 0").toRecordSet();

        List sql = new ArrayList<>();
        sql.addAll(SqlEx.getExe().insertBuild("t_sys_product_kc_estimate",sj));
        sql.addAll(SqlEx.getExe().insertBuild("t_sys_product_kc_estimate_channel",sj_channel));
        // The inserts for both tables are committed together, so either all of them are applied or
        // none are.
        return SqlEx.getExe().sqlExe_updateWithTrans(sql).success();
    }

    /**
     * @param delete_kw_ids 以逗号隔开的id
     */
    public boolean copyEstimateShanghaiOpen(String date,String delete_kw_ids) {
        // The same comma-separated list drives the delete and, after Constants.formatString, both
        // KW_ID IN filters, so only those locations are replaced.
        GlobalLogics.getSysSold().deleteEstimate(date,delete_kw_ids);

        RecordSet sj = SqlEx.dql().select("PRO_ID,SJ_COUNT,YEAR_MONTH_DAY,KW_ID,SJ_TYPE,POOL_ID").from("t_sys_product_kc_sj").where("YEAR_MONTH_DAY = '"+date+"'").and("KW_ID IN ("+ Constants.formatString(delete_kw_ids) +")").toRecordSet();
        RecordSet sj_channel = SqlEx.dql().select("PRO_ID,SJ_COUNT,YEAR_MONTH_DAY,KW_ID,PARTNER_NO,SJ_TYPE,POOL_ID").from("t_sys_product_kc_sj_channel").where("YEAR_MONTH_DAY = '"+date+"'").and("KW_ID IN ("+ Constants.formatString(delete_kw_ids) +")").and("SJ_COUNT > 0").toRecordSet();

        List sql = new ArrayList<>();
        sql.addAll(SqlEx.getExe().insertBuild("t_sys_product_kc_estimate",sj));
        sql.addAll(SqlEx.getExe().insertBuild("t_sys_product_kc_estimate_channel",sj_channel));
        return SqlEx.getExe().sqlExe_updateWithTrans(sql).success();
    }

}
