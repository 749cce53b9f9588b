/*
 * Makes offline orders of the ditui member visible by setting their show status to the show value,
 * and returns the update's boolean result as text. It reads its run hour from the same config
 * entry as AutoOrderDiTui, under the key openShowStatusHour. The default is 11, which is later
 * than that job's default hour of 9.
 */
package com.mirifen.quartz.order;

import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.core.Enable;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

@Component
public class OpenOrderShowStatusJob implements JobLog {
    @Override
    public String method() {
        // Both the member id and the target status come from InventoryConfig constants.
        boolean s = GlobalLogics.getOffline().updateOrderShowStatus(InventoryConfig.diTuiId, InventoryConfig.offlineOrderShowStatus_show);
        return s + "";
    }

    @Override
    public String getName() {
        return "地推订单展示给工厂看";
    }

    @Override
    public String getManager() {
        return "李明";
    }

    @Override
    public String getHoursPoint() {
        return Enable.getConfig(Enable.dituiAutoOrderHour).getInt("openShowStatusHour", 11) + "";
    }

    @Override
    public void execute(final JobExecutionContext context) throws JobExecutionException {
        LogService.getService().addJobLog(this);
    }
}
