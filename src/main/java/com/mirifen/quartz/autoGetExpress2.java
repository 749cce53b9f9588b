/*
 * Queries logistics routes for today's orders of two deliverer groups, those flagged SF and those
 * flagged BSKD. method merges both groups' DELIVER_ID values into one comma list and fetches
 * today's orders for it. It then resolves each order's ROUTE_INTERFACE_FLAG by searching the SF
 * group first and the BSKD group second before calling ExpressService.queryOrderRouteByFlag.
 * execute only passes this job to LogService.addJobLog.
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
public class autoGetExpress2 extends SQLExecutorBase implements JobLog {
	private static final Logger L = Logger.getLogger(autoGetExpress2.class);

	@Override
	public String method() {
		RecordSet sf_deliver = GlobalLogics.getSysSold().getDeliverByFlags("ROUTE_INTERFACE_FLAG","SF");
		String DELIVER_IDS = sf_deliver.joinColumnValues("DELIVER_ID", ",");
		
		RecordSet baishi_deliver = GlobalLogics.getSysSold().getDeliverByFlags("ROUTE_INTERFACE_FLAG","BSKD");
		String BAISHI_DELIVER_IDS = baishi_deliver.joinColumnValues("DELIVER_ID", ",");
		// The separating comma is added only when the BSKD list is non-empty: "3,7" with an empty
		// BSKD list stays "3,7", while "3,7" with "12" becomes "3,7,12".
		if(BAISHI_DELIVER_IDS.length()>0){
			DELIVER_IDS += ","+BAISHI_DELIVER_IDS;
		}
		
		RecordSet recs = GlobalLogics.getSysSold().getAllOrderTodayForExpress(DELIVER_IDS);
		for(Record record : recs){
			int DELIVER_ID = (int) record.getInt("DELIVER_ID");
			String ORDER_NO = record.getString("ORDER_NO");
			String ROUTE_INTERFACE_FLAG = "";
			for(Record r:sf_deliver){
				if(r.getInt("DELIVER_ID")== DELIVER_ID){
					ROUTE_INTERFACE_FLAG = r.getString("ROUTE_INTERFACE_FLAG");
					break;
				}
			}
			// 百世的订单也在查询范围内，顺丰里找不到时再到百世里找
			if(ROUTE_INTERFACE_FLAG.length()==0){
				// An empty flag here means no SF deliverer matched; if the BSKD group has no match
				// either, the route query is made with an empty flag.
				for(Record r:baishi_deliver){
					if(r.getInt("DELIVER_ID")== DELIVER_ID){
						ROUTE_INTERFACE_FLAG = r.getString("ROUTE_INTERFACE_FLAG");
						break;
					}
				}
			}
			ExpressService.queryOrderRouteByFlag(ROUTE_INTERFACE_FLAG, ORDER_NO);
		}
		return "";
	}

	@Override
	public String getName() {
		return "获取一次物流信息抓顺丰2";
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
