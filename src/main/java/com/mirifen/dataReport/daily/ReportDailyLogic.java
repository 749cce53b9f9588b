/*
 * Declares the two daily-report reads: one page with totals, and the full filtered list.
 */
package com.mirifen.dataReport.daily;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

public interface ReportDailyLogic {

	//获取报表
	public Record getAllDailyPageList(int reportType ,String beginDate ,String endDate,int page,int count);
	
	public RecordSet getAllDailyList(int reportType ,String beginDate ,String endDate);
	
}
