/*
 * Backfills daily report data one day at a time, walking backward from a fixed start date until a
 * fixed stop day, and prints the outcome instead of mailing it. Unlike the daily job, execute
 * calls method directly. executeTask calls bulidData for each (previous day, day) pair, stops at
 * the first false result, and pauses 2 seconds between days. main only prints the day pairs and
 * months that a similar backward walk from the current date would visit; it does not touch any
 * data.
 */
package com.mirifen.quartz.dataReport.daily;

import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.http.OrmSQLExecutorBase;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobDaemonConfig;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

@Component
@JobDaemonConfig(enableDaemon = true, enableLog = true)
public class ReportDailyTaskHistory extends OrmSQLExecutorBase implements JobLog {

	@Override
	public String method() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String nowDate = dateFormat.format(new java.util.Date());
		
		// Only the printed message depends on the result; method always returns an empty string.
		String result = executeTask();

		if (result.equals("false")) {
			System.out.println("执行失败！");
		} else {
			System.out.println("执行成功！");
		}

		return "";
	}

	/**
	 * If parsing fails, the Date created before the parse is returned, so callers get the current
	 * time instead of an exception.
	 */
	static Date stringToDate(String string) {
		String str = "yyyy-MM-dd hh:mm:ss";
		SimpleDateFormat format = new SimpleDateFormat(str);
		Date date = new Date();
		try {
			date = format.parse(string);
		} catch (Exception e) {
			e.getStackTrace();
		}
		return date;
	}

	/**
	 * Wraps the Date in a Calendar for the default time zone so that days can be stepped with add.
	 */
	static Calendar dateToCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	public static void main(String[] args) {

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat maonthFormat = new SimpleDateFormat("yyyy-MM");
		Calendar cal = Calendar.getInstance();

		boolean flag1 = true;
		String nowDateStr = "";
		String yesterdayDate = "";

		// Each pass prints "previous~~~current" and then moves one day back. The loop ends only
		// after printing the pair whose earlier day equals the fixed value, so that value must lie
		// before the current date.
		while (flag1) {
			nowDateStr = dateFormat.format(cal.getTime());
			cal.add(Calendar.DATE, -1);
			yesterdayDate = dateFormat.format(cal.getTime());
			System.out.println(yesterdayDate + "~~~" + nowDateStr);
			if (yesterdayDate.equals("2017-01-01")) {
				flag1 = false;
			}

		}

		Calendar calMonth = Calendar.getInstance();
		String monthStr = "";

		boolean flag2 = true;

		// The month is checked before the step back, so the stop month itself is still printed.
		while (flag2) {
			monthStr = maonthFormat.format(calMonth.getTime());
			System.out.println(monthStr);
			if (monthStr.equals("2017-01")) {
				flag2 = false;
			}

			calMonth.add(Calendar.MONTH, -1);

		}

	}

	public String executeTask() {
		// 开始时间
		long startTime = System.currentTimeMillis();

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat maonthFormat = new SimpleDateFormat("yyyy-MM");

		boolean result = false;
		try {

			Date nowDate = stringToDate("2017-09-28 00:00:00");
			Calendar cal = dateToCalendar(nowDate);

			boolean flag1 = true;
			String nowDateStr = "";
			String yesterdayDate = "";

			// result ends up holding the last bulidData return. The loop ends after a successful
			// call for the stop day, or at the first false.
			while (flag1) {
				nowDateStr = dateFormat.format(cal.getTime());
				cal.add(Calendar.DATE, -1);
				yesterdayDate = dateFormat.format(cal.getTime());
				System.out.println(yesterdayDate + "~~~" + nowDateStr);

				result = GlobalLogics.getReportDailyTaskLogic().bulidData(yesterdayDate, nowDateStr);

				if (result) {
					if (yesterdayDate.equals("2017-09-27")) {
						flag1 = false;
					}
				} else {
					break;
				}

				// This pause also runs after the stop day's call, but not after a break.
				Thread.sleep(1000 * 2);
			}

		} catch (Exception e) {
			// If bulidData throws, result keeps the value from the last completed day, so the
			// method can still return "true".
			e.printStackTrace();
		}

		// 结束时间
		long endTime = System.currentTimeMillis();
		// Integer division drops the fraction of a second; for example, 2999 ms prints as 2.
		System.out.println("程序运行时间： " + (endTime - startTime) / 1000 + "秒");
		return String.valueOf(result);
	}

	@Override
	public String getName() {
		return "日报统计数据统计1";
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
		method();
	}

}
