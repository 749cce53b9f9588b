/*
 * Builds the list of fencang jobs, one AutoOrderFencang1 per dispatch config row that
 * InventoryConfig reports as enabled. init rebuilds the list from scratch, so calling it again
 * reflects config changes.
 */
package com.mirifen.quartz.order;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobList;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.util.ArrayList;

import org.springframework.stereotype.Component;

@Component
public class AutoOrderFencangList extends ArrayList<JobLog> implements JobList {

    @Override
    public void init() {
        // Clearing first means a repeated init replaces the jobs instead of appending duplicates.
        this.clear();
        RecordSet config = getConfig();
        for (Record e : config) {
            String dispatchId = e.getString("ID");
            this.add(new AutoOrderFencang1(dispatchId));
        }
    }

    @Override
    public void destroy() {

    }

    private RecordSet getConfig() {
        return InventoryConfig.getKw_fenCangConfigByEnable();
    }
}
