/*
 * Queries logistics routes for today's orders shipped by deliverers whose ROUTE_INTERFACE_FLAG is
 * JD. method loads those deliverers and joins their DELIVER_ID values into a comma list. It
 * fetches the matching orders through getAllOrderTodayForExpress. For each order it finds its
 * deliverer's flag and asks ExpressService to query that order's route. execute only passes this
 * job to LogService.addJobLog.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobDaemonConfig;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;
import com.mirifen.service.express.ExpressService;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

@Component
@JobDaemonConfig(enableDaemon = false)
public class autoGetExpress extends SQLExecutorBase implements JobLog {
	private static final Logger L = Logger.getLogger(autoGetExpress.class);

	@Override
	public String method() {
		RecordSet jd_deliver = GlobalLogics.getSysSold().getDeliverByFlags("ROUTE_INTERFACE_FLAG","JD");
		// Deliverers 3 and 7, for example, give the list "3,7".
		String DELIVER_IDS = jd_deliver.joinColumnValues("DELIVER_ID", ",");
		RecordSet recs = GlobalLogics.getSysSold().getAllOrderTodayForExpress(DELIVER_IDS);
		for(Record record : recs){
			int DELIVER_ID = (int) record.getInt("DELIVER_ID");
			String ORDER_NO = record.getString("ORDER_NO");
			String ROUTE_INTERFACE_FLAG = "";
			// Linear search of the deliverer set already loaded; if no deliverer matches, the flag
			// stays empty and the route query is still made with it.
			for(Record r:jd_deliver){
				if(r.getInt("DELIVER_ID")== DELIVER_ID){
					ROUTE_INTERFACE_FLAG = r.getString("ROUTE_INTERFACE_FLAG");
					break;
				}
			}
			ExpressService.queryOrderRouteByFlag(ROUTE_INTERFACE_FLAG, ORDER_NO);
		}
		return "";
	}

	@Override
	public String getName() {
		return "获取一次物流信息抓京东";
	}

	@Override
	public String getManager() {
		return "李四";
	}

	@Override
	public String getHoursPoint() {
		return "*/60";
	}

	@Override
	public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
		LogService.getService().addJobLog(this);
	}

}
