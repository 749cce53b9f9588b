/*
 * For each production KW, locks production batches and, only when the lock succeeds, records
 * occupied inventory for that KW. method returns the per-KW outcomes as a list string.
 */
package com.mirifen.quartz.production;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;

import java.util.ArrayList;
import java.util.List;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

@Component
public class LockOccupyData implements JobLog {
    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        LogService.getService().addJobLog(this);

    }

    @Override
    public String method() {
        int bef = 2 ;
        int af  = 21 ;
        List result = new ArrayList();
        boolean b = false;
        RecordSet kw_list =  GlobalLogics.getProStorage().getAllPaiChanKw();
        for (Record r : kw_list) {
            String kwId = r.getString("KW_ID");
            try {
                // bef and af are passed unchanged to lockProductionBatch for every KW.
                b = GlobalLogics.getProduction_factory().lockProductionBatch(bef,af,kwId);
                if(b){
                    GlobalLogics.getProInventoryManage().getInventoryHelp().inventoryRecord_filter_occupy(kwId);
                }
            }catch (Throwable e){
                b = false;
                LogService.getService().addErrLog(e,"lockProductionBatch","");
            }
            result.add(b);
        }
        // The last outcome is appended once more, so two KWs can yield [true, false, false], and
        // no KWs yield [false].
        result.add(b);
        return result + "";
    }

    @Override
    public String getName() {
        return "记录占用量";
    }

    @Override
    public String getManager() {
        return "张三";
    }

    @Override
    public String getHoursPoint() {
        return "21";
    }

}
