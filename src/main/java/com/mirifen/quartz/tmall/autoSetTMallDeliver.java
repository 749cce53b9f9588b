/*
 * Quartz job that pushes today's delivery information for channel orders. It reads the channel IDs
 * to handle from config, loads today's matching orders through the TMall logic, and routes each
 * order by CHANNEL_ID. Channel 9 goes to the TMall deliver call and channel 214 to the Wyyx
 * waybill post. execute only hands the job to LogService.addJobLog.
 */
package com.mirifen.quartz.tmall;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobDaemonConfig;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

@Component
@JobDaemonConfig(enableDaemon = false)
public class autoSetTMallDeliver extends SQLExecutorBase implements JobLog {
    private final static Logger L = Logger.getLogger(autoSetTMallDeliver.class);

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        LogService.getService().addJobLog(this);
    }


    @Override
    public String method() {
        Context ctx = new Context();
        // A context with a fixed user id is built once and passed to every TMall deliver call.
        ctx.setUser_id("3000000000000000000");
        // The config key auto.set.deliver.id supplies the channel IDs for the query and defaults
        // to "9".
        String DELIVER_IDS = GlobalConfig.get().getString("auto.set.deliver.id","9");
        // The first ten characters of now() serve as today's date.
        RecordSet recs = GlobalLogics.getTMallLogic().getTMallOrderToday(DateUtils.now().substring(0,10),DELIVER_IDS);
        for (Record rec:recs) {
            // The two checks are independent, and an order whose CHANNEL_ID matches neither is
            // skipped.
            if(rec.getInt("CHANNEL_ID") == 9){
                GlobalLogics.getTMallLogic().setTMallOrderDeliver(ctx,rec);
            }
            if(rec.getInt("CHANNEL_ID") == 214){
                GlobalLogics.getWyyxLogic().doPostWaybillNoToWyyx(rec);
            }
        }
        return "";
    }

    @Override
    public String getName() {
        return "每2小时set一次天猫的物流";
    }

    @Override
    public String getManager() {
        return "李四";
    }

    @Override
    public String getHoursPoint() {
        return "*/47";
    }


}
