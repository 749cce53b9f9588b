/*
 * Job that asks InventoryHistoryService to replace the current inventory record and reports the
 * boolean outcome as text; it declares run hour 5.
 */
package com.beltabex.service.storage.core.quartz;

import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;
import com.beltabex.service.storage.inventory.service.InventoryHistoryService;

import javax.annotation.Resource;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

@Component
public class CopyInventory implements JobLog {


    @Resource
    InventoryHistoryService inventoryHistoryService;

    @Override
    public String method() {
        boolean s = inventoryHistoryService.replaceCurrent();
        return s+"";
    }

    @Override
    public String getName() {
        return "保存库存记录2.0";
    }

    @Override
    public String getManager() {
        return "王明";
    }

    @Override
    public String getHoursPoint() {
        return "5";
    }

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        // The Quartz entry point only passes the job to LogService; the copy itself happens in
        // method.
        LogService.getService().addJobLog(this);
    }
}
