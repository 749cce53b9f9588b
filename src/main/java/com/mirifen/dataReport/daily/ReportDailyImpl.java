/*
 * Reads rows of t_report_daily_active_total for one report type and an optional report_date range,
 * newest first, either as one page with totals or as the whole filtered list. Both methods build
 * the same WHERE clause, escaping the dates through sqlLiteral.
 */
package com.mirifen.dataReport.daily;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.repertory.channel.utils.http.OrmSQLExecutorBase;

public class ReportDailyImpl extends OrmSQLExecutorBase implements
		ReportDailyLogic {
	
	@Override
	public Record getAllDailyPageList(int reportType, String beginDate,
			String endDate,int page,int count) {

		// Either date bound is added only when non-null and non-empty, and both bounds are
		// inclusive.
		StringBuffer sqlCommon=new StringBuffer(" WHERE report_type="+reportType+" ");
		if (null!=beginDate && !beginDate.equals("") && !beginDate.isEmpty()) {
			sqlCommon.append(" AND report_date>='"+sqlLiteral(beginDate)+"' ");
		}
		if (null!=endDate && !endDate.equals("") && !endDate.isEmpty()) {
			sqlCommon.append(" AND report_date<= '"+sqlLiteral(endDate)+"' ");
		}
		
		//结果总行数
		StringBuffer sqlCount=new StringBuffer("SELECT COUNT(1) c from t_report_daily_active_total ");
		sqlCount.append(sqlCommon.toString());
		// The total is counted separately with the same filter, so it ignores paging.
		long rowNum = this.sqlExe_ReadRecord(sqlCount.toString()).getInt("c");	
		
		//结果RecordSet
		StringBuffer sqlList=new StringBuffer("SELECT * from t_report_daily_active_total ");
		sqlList.append(sqlCommon.toString());
		sqlList.append(" ORDER BY report_date DESC ");
		// The offset is (page - 1) * count, so pages start at 1: page 2 with count 10 gives LIMIT
		// 10,10.
		sqlList.append(" LIMIT "+ (page - 1)*count + "," + count);
		RecordSet rs =this.sqlExe_ReadRecordSet(sqlList.toString());
		
		int pageCount=0;
		// Page count is rowNum divided by count rounded up, e.g. 25 rows at 10 per page give 3,
		// and 0 rows give 0; count must be above zero once rows exist.
		if (rowNum>0) {
			if (rowNum%count==0) {
				 pageCount=(int)(rowNum/count);
			}else{
				pageCount=(int)(rowNum/count)+1;
			}			
		}
		
		return Record.of("DATAS", rs,"ROWS_COUNT", rowNum,"PAGE_COUNT", pageCount,"CURRENT_PAGE",page);
	}

	@Override
	public RecordSet getAllDailyList(int reportType, String beginDate,
			String endDate) {

		StringBuffer sqlWhere=new StringBuffer(" WHERE report_type="+reportType+" ");
		if (null!=beginDate && !beginDate.equals("") && !beginDate.isEmpty()) {
			sqlWhere.append(" AND report_date>='"+sqlLiteral(beginDate)+"' ");
		}
		if (null!=endDate && !endDate.equals("") && !endDate.isEmpty()) {
			sqlWhere.append(" AND report_date<= '"+sqlLiteral(endDate)+"' ");
		}
		
		//结果RecordSet
		StringBuffer sqlList=new StringBuffer("SELECT * from t_report_daily_active_total ");
		sqlList.append(sqlWhere.toString());
		sqlList.append(" ORDER BY report_date DESC ");
		RecordSet rs =this.sqlExe_ReadRecordSet(sqlList.toString());		
		
		return rs;
	}

	private static String sqlLiteral(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}

}
