/*
 * Sends delivery notifications for logistics records created since 20:00 of the previous day.
 * method runs only during daytime hours and reads each delivery record. It looks up the record's
 * deliverer to get its ROUTE_INTERFACE_FLAG. ExpressService.returnNitifyFlag maps the record's
 * REMARK and that flag to a notification flag, and sendOrderDeliverNotify is called when a flag
 * comes back. execute only passes this job to LogService.addJobLog.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.TimeUtils;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobDaemonConfig;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;
import com.mirifen.service.express.ExpressService;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

//有出物流信息的，统一处理改状态、发短信、发模板消息
@Component
@JobDaemonConfig(enableDaemon = false)
public class autoScanExpress extends SQLExecutorBase implements JobLog {

	@Override
	public String method() {
		
		// The window starts at 20:00:00 of the day before today, through getOtherDaySimple with
		// offset -1, and ends now, so every run rescans everything since then.
		String START_TIME = new TimeUtils().getOtherDaySimple(DateUtils.now().substring(0, 10), -1) + " 20:00:00";
		String END_TIME = DateUtils.now();
		
		// Characters 11 and 12 of now() hold the hour. Only hours 8 through 20 pass the check, so
		// a run at hour 07 or 21 scans nothing.
		String n = DateUtils.now().substring(11, 13);
		if(Integer.parseInt(n)>7 && Integer.parseInt(n)<21){
			RecordSet recs = GlobalLogics.getSysSold().getAllOrderDeliverRecord(START_TIME, END_TIME);
			for(Record record : recs){
				String max_ope_title = record.getString("REMARK");
				// The deliverer id is read from the record's CREATE_USER_ID column, not from a
				// DELIVER_ID column.
				int DELIVER_ID = (int)record.getInt("CREATE_USER_ID");
				Record deliver = GlobalLogics.getSysSold().getDeliver(String.valueOf(DELIVER_ID));
				String ROUTE_INTERFACE_FLAG = deliver.getString("ROUTE_INTERFACE_FLAG");
				String l = record.getString("ORDER_NO");
				int ORDERDELIVER_RECORD_ID = (int) record.getInt("ORDERDELIVER_RECORD_ID");
				
				String NOTI_FLAG = ExpressService.returnNitifyFlag(max_ope_title, ROUTE_INTERFACE_FLAG);
				// An empty flag means this record triggers no notification.
				if(NOTI_FLAG.length()>0){
					GlobalLogics.getOrderDeliverData().sendOrderDeliverNotify(l,DELIVER_ID,NOTI_FLAG,ORDERDELIVER_RECORD_ID);
				}
				
			}
		}
		
		return "";
	}

	@Override
	public String getName() {
		return "新的物流信息产生了,改状态,发短信,模板消息之类";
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
