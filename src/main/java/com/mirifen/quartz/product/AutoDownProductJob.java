/*
 * Takes products off sale according to their DOWN_DATE. method scans every product and sets
 * PRO_STATE and SHOW_STATE to 0 for each product that qualifies. It returns a JSON array holding
 * one {s, name} record per attempted update.
 */
package com.mirifen.quartz.product;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobDaemonConfig;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;
import com.mirifen.repertory.channel.utils.sql.SqlEx;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

@Component
@JobDaemonConfig(enableLog = false)
public class AutoDownProductJob implements JobLog {
    @Override
    public String method() {
        RecordSet pros = GlobalLogics.getSysProduct().getAllProduct();
        String now = DateUtils.now();
        RecordSet result = new RecordSet();
        for (Record p : pros) {

            String downDate = p.getString("DOWN_DATE");
            // A blank DOWN_DATE never qualifies. Otherwise the product qualifies when the seconds
            // difference between now and DOWN_DATE is negative.
            boolean isDownPro = !downDate.isEmpty() && DateUtils.getDateDiffSecond(now,downDate) < 0;
            if(!isDownPro){
                continue;
            }

            String proId = p.getString("PRO_ID");
            String proName = p.getString("PRO_NAME_SX");
            // Both columns change in one update keyed by PRO_ID. The update's result b is reported
            // as s, even when it is false.
            boolean b = SqlEx.update("t_sys_product")
                    .column("PRO_STATE","SHOW_STATE")
                    .value("0","0")
                    .where("PRO_ID = '"+ proId +"'")
                    .toResult();
            result.add(Record.of("s",b,"name",proName));
        }

        // Products that did not qualify are left out, so an empty array means none matched.
        return JsonUtils.toJson(result,false);
    }

    @Override
    public String getName() {
        return "自动产品下架";
    }

    @Override
    public String getManager() {
        return "张三";
    }

    @Override
    public String getHoursPoint() {
        return "*/2";
    }

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        LogService.getService().addJobLog(this);
    }
}
