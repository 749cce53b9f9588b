package com.mirifen.quartz;

import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobDaemonConfig;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

@Component
@JobDaemonConfig(enableDaemon = false, enableLog = true)
public class AutoUpdateProOccupySum implements JobLog{
	private final static Logger L = Logger.getLogger(AutoUpdateProOccupySum.class);
	@Override
	public String method() {
		 int remove1 = GlobalLogics.getSysSold().removeOccupyByOccupyStatus(DateUtils.date());
		 int remove2 = GlobalLogics.getSysSold().removeOccupyByEmptyOrder(DateUtils.date(), ChannelUtil.weixinChannelId());
		 // The two counts are simply added, so removing 3 by status and 2 empty orders yields the
		 // message 共删除5单.
		 int removeQuantity = remove1 + remove2;
		 return "共删除" + removeQuantity + "单";
	}

	@Override
	public String getName() {
		return "更新产品占用[15分钟一次]";
	}

	@Override
	public String getManager() {
		return "刘洋";
	}

	@Override
	public String getHoursPoint() {
		return "*/15";
	}

	@Override
	public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
		LogService.getService().addJobLog(this);
	}

}
