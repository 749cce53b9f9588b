/*
 * Pushes shipping data for today's orders of the configured deliverers to the handler for each
 * order's channel. method fetches the orders through getTMallOrderToday and skips any order whose
 * existing deliver record has STATUS 1. It routes the rest by CHANNEL_ID: 9 goes to
 * setTMallOrderDeliver and 214 to doPostWaybillNoToWyyx. execute only passes this job to
 * LogService.addJobLog.
 */
package com.mirifen.quartz;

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
	private static final Logger L = Logger.getLogger(autoSetTMallDeliver.class);

	@Override
	public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
		LogService.getService().addJobLog(this);
	}

	@Override
	public String method() {
		Context ctx = new Context();
		ctx.setUser_id("3000000000000000000");
		// auto.set.deliver.id falls back to "9" when unset, and the value is passed unchanged to
		// the order query.
		String DELIVER_IDS = GlobalConfig.get().getString("auto.set.deliver.id", "9");
		RecordSet recs = GlobalLogics.getTMallLogic().getTMallOrderToday(DateUtils.now().substring(0, 10), DELIVER_IDS);
		for (Record rec : recs) {
			boolean can_push = true;
			// An empty lookup result means no earlier push was recorded, so the order is pushed; a
			// record whose STATUS is anything other than 1 is pushed again.
			Record tmall_deliver_record = GlobalLogics.getTMallLogic().existsDeliverRecord(rec.getString("TID"),
					(int) rec.getInt("CHANNEL_ID"));
			// 已成功提交过的不再推送
			if (!tmall_deliver_record.isEmpty() && tmall_deliver_record.getInt("STATUS") == 1) {
				can_push = false;
			}
			// 天猫的自己处理
			if (rec.getInt("CHANNEL_ID") == 9 && can_push) {
				GlobalLogics.getTMallLogic().setTMallOrderDeliver(ctx, rec);
			}
			// 网易的自己处理
			if (rec.getInt("CHANNEL_ID") == 214 && can_push) {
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
		return "*/47";// 47分钟采一次
	}
}
