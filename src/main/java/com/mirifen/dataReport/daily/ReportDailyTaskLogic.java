/*
 * Declares one operation that builds daily report data for a begin and end date and returns a
 * boolean result.
 */
package com.mirifen.dataReport.daily;

public interface ReportDailyTaskLogic {
	
	public boolean bulidData(String beginDate,String endDate);
}
