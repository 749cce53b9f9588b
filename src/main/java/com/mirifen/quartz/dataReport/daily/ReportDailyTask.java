/*
 * Runs the daily report rebuild as a scheduled job and emails one fixed recipient the outcome.
 * executeTask runs three steps in order: it rebuilds orders from 16 days ago up to today, then
 * new-user data for yesterday's month, then daily report data for yesterday to today. Each step
 * runs only when the previous one returned true, and there is a 20-second pause between steps.
 * method retries executeTask once if the first attempt reports "false". Scheduling hands this
 * object to LogService instead of calling method directly.
 */
package com.mirifen.quartz.dataReport.daily;

import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.http.OrmSQLExecutorBase;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobDaemonConfig;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;
import com.mirifen.service.mail.sendMail;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

@Component
@JobDaemonConfig(enableDaemon = true, enableLog = true)
public class ReportDailyTask extends OrmSQLExecutorBase implements JobLog {

	@Override
	public String method() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String nowDate = dateFormat.format(new java.util.Date());
		
		// executeTask turns its boolean into "true" or "false" with String.valueOf, so comparing
		// against the text "false" is how a failure is detected.
		String result = executeTask();

		// 首次失败时重试一次
		if (result.equals("false")) {
			// A success mail goes out if either attempt succeeds; only two failures in a row
			// produce the failure mail.
			String resultSec = executeTask();
			if (resultSec.equals("false")) {
				sendMail.sendEmailGetReady(Arrays.asList("report.admin@mail.example"),
						nowDate + "日报统计任务执行失败", nowDate + "日报统计任务执行失败", "", "", "");
			} else {
				sendMail.sendEmailGetReady(Arrays.asList("report.admin@mail.example"),
						nowDate + "日报统计任务执行成功", nowDate + "日报统计任务执行成功", "", "", "");
			}
		} else {
			sendMail.sendEmailGetReady(Arrays.asList("report.admin@mail.example"),
					nowDate + "日报统计任务执行成功", nowDate + "日报统计任务执行成功", "", "", "");
		}

		// The return value is always empty; the outcome reaches people only through the mails.
		return "";
	}
	
	
	public String executeTask() {

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat maonthFormat = new SimpleDateFormat("yyyy-MM");
		Calendar cal = Calendar.getInstance();

		String nowDateStr = dateFormat.format(cal.getTime());
		// cal is moved in place, so every later date is counted from yesterday. For example, if
		// today is the 20th, yesterday is the 19th, monthStr is the 19th's month, and after
		// stepping back another 15 days beginDate is the 4th.
		cal.add(Calendar.DATE, -1);
		String yesterdayDate = dateFormat.format(cal.getTime());
		
		// Because monthStr is taken from yesterday, a run on the first of a month names the
		// previous month.
		String monthStr = maonthFormat.format(cal.getTime());
		cal.add(Calendar.DATE, -15);
		String beginDate = dateFormat.format(cal.getTime());

		boolean result = false;
		try {

			result = GlobalLogics.getOrderTaskLogic().buildOrder(beginDate,nowDateStr);
			// An interrupted sleep throws into the catch below and counts as a failure, just like
			// a failing step.
			Thread.sleep(1000 * 20);
			
			if (result) {
				result = GlobalLogics.getNewUserTaskLogic().buildNewUser(monthStr);
				
				if(result){
					
					Thread.sleep(1000 * 20);
					result = GlobalLogics.getReportDailyTaskLogic().bulidData(yesterdayDate, nowDateStr);
					

				}
			}

		} catch (Exception e) {
			// After an exception, `result` is set to false, whichever step threw.
			result = false;
			// This mail is sent from inside each attempt, so one run of method can send this mail
			// as well as its summary mail.
			sendMail.sendEmailGetReady(Arrays.asList("report.admin@mail.example"),
					nowDateStr + "清洗订单数据任务执行失败", e.getMessage(), "", "", "");
			e.printStackTrace();
		}
		return String.valueOf(result);
	}

	@Override
	public String getName() {
		return "日报统计数据统计";
	}

	@Override
	public String getManager() {
		return "赵明";
	}

	@Override
	public String getHoursPoint() {
		return "2";
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		LogService.getService().addJobLog(this);
	}

}
