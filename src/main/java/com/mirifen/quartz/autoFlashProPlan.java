/*
 * Rebuilds dispatcher data for every product in every warehouse row returned by getAllPaiChanKw,
 * as a scheduled job. execute does no work itself and only passes this job to
 * LogService.addJobLog. method holds the actual work and returns an empty string. The name, owner
 * and schedule getters describe the job to that framework.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobDaemonConfig;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

//刷一次排产计划
@Component
@JobDaemonConfig(enableDaemon = false)
public class autoFlashProPlan implements JobLog {

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        LogService.getService().addJobLog(this);
    }

    @Override
    public String method() {
        RecordSet recs = GlobalLogics.getProStorage().getAllProduct("");

        RecordSet kw_list = GlobalLogics.getProStorage().getAllPaiChanKw();

        for (Record r : kw_list) {
            String kwId = r.getString("KW_ID");
            // A row whose KW_ID is inside a factory edit time, per
            // InventoryConfig.isFactoryEditTime, is skipped whole, so none of its products are
            // saved on this run.
            if(InventoryConfig.isFactoryEditTime(kwId)) continue;
            // The product set is fetched once before the outer loop and reused for every row, so
            // the save call runs rows times products; 3 rows and 100 products give 300 calls.
            for (Record record : recs) {
                GlobalLogics.getProStorage().saveDispatcherDataAuto(record.getString("PRO_ID"), kwId);
            }

        }
        return "";
    }

    @Override
    public String getName() {
        return "刷一次排产计划";
    }

    @Override
    public String getManager() {
        return "张三";
    }

    @Override
    public String getHoursPoint() {
        return "*/120";//2小时执行
    }

}
