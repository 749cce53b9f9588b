/*
 * Rebuilds the monthly new-user report for one "yyyy-MM" month: buildNewUser reads the customers
 * whose first qualifying order falls in that month, turns each into an INSERT for
 * t_report_daily_newuser, and hands the list to insertBatch, which replaces that month's rows. The
 * customer query reads is_first_order from t_report_daily_order, the table the order job fills, so
 * that month's order rows must be built before this runs. Every string value goes into the SQL
 * text through sqlLiteral.
 */
package com.mirifen.dataReport.daily;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.repertory.channel.utils.http.OrmSQLExecutorBase;
import com.mirifen.repertory.channel.utils.sql.SqlEx;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:每月新用户统计
 * 
 */
public class NewUserTaskImpl extends OrmSQLExecutorBase implements
		NewUserTaskLogic {
	private static final Logger log = Logger.getLogger(NewUserTaskImpl.class);

	@Override
	public boolean buildNewUser(String monthStr) throws Exception {// *获取指定月份新用户*//
		// A null or empty month returns false before any SQL runs.
		if (monthStr == null || monthStr.equals("")) {
			return false;
		}
		boolean result = false;
		RecordSet rs = null;

		try {
			rs = getNewUserList(monthStr);
			List list = getInsertSqlList(rs, monthStr);		

			// result stays false if any step throws, since the catch below logs and swallows the
			// exception instead of passing it to the caller.
			result = insertBatch(list, monthStr);
		} catch (Exception e) {
			log.error(null, e, "获取每月新用户有误！");
			e.printStackTrace();
		}

		return result;
	}

	public RecordSet getNewUserList(String monthStr) throws Exception {// *获取指定月份新用户*//
		StringBuffer sqlStr = new StringBuffer("");
		RecordSet rs = null;
		// DISTINCT collapses a customer joined to several matching order rows into one row; the
		// month is matched by formatting the order CREATE_TIME as 'yyyy-MM', so monthStr must use
		// that exact form, e.g. "2015-06".
		sqlStr.append(" select DISTINCT tmc.CUSTOMER_ID,tmc.NICK_NAME,tmc.TRUE_NAME,tmc.LOGIN_NAME,tmc.GENDER,tmc.COUNTRY, tmc.PROVINCE,");
		sqlStr.append(" tmc.CITY ,tmc.AREA,tmc.BIRTHDAY, tmc.CHANNEL_ID,tmc.CHANNEL_CUSTOMER_ID,tmc.CUSTOMER_FROM,tmc.SIGN,");
		sqlStr.append(" tmc.SUBSCRIBE,tmc.SUBSCRIBE_TIME,tmc.BIND_CODE,tmc.SOURCE,tmc.CREATE_TIME");		
		sqlStr.append(" from t_mall_customer tmc , t_report_daily_order trdo");
		sqlStr.append(" where tmc.CUSTOMER_ID=trdo.customer_id");
		sqlStr.append(" and DATE_FORMAT(trdo.CREATE_TIME, '%Y-%m')='"+sqlLiteral(monthStr)+"'");
		// Only order rows flagged as first order with STATUS from 3 up to 19 count, so a customer
		// appears in the month of that first order.
		sqlStr.append(" and trdo.is_first_order=1 and trdo.STATUS>=3 and trdo.STATUS<20");

		try {
			// A failed read is logged and rethrown, so the month's report is not rebuilt.
			rs = sqlExe_ReadRecordSet(sqlStr.toString());
		} catch (Exception e) {
			log.error(null, e, "获取指定月份新用户列表异常！");
			e.printStackTrace();
			throw e;
		}

		return rs;
	}

	public List getInsertSqlList(RecordSet recordSet, String monthStr)throws Exception {// *组织新用户sql*//
		List listSql = new ArrayList();
		try {
			// Each row yields one INSERT; text columns that read as an empty string are written as
			// SQL NULL, others are quoted after sqlLiteral, and numeric columns are appended
			// unquoted from getInt.
			for (Record record : recordSet){
				String LOGIN_NAME=record.getString("LOGIN_NAME").equals("")?"NULL":"'"+sqlLiteral(record.getString("LOGIN_NAME"))+"'";
				String COUNTRY=record.getString("COUNTRY").equals("")?"NULL":"'"+sqlLiteral(record.getString("COUNTRY"))+"'";
				String PROVINCE=record.getString("PROVINCE").equals("")?"NULL":"'"+sqlLiteral(record.getString("PROVINCE"))+"'";
				String CITY=record.getString("CITY").equals("")?"NULL":"'"+sqlLiteral(record.getString("CITY"))+"'";
				String AREA=record.getString("AREA").equals("")?"NULL":"'"+sqlLiteral(record.getString("AREA"))+"'";
				String BIRTHDAY=record.getString("BIRTHDAY").equals("")?"NULL":"'"+sqlLiteral(record.getString("BIRTHDAY"))+"'";
				String CHANNEL_CUSTOMER_ID=record.getString("CHANNEL_CUSTOMER_ID").equals("")?"NULL":"'"+sqlLiteral(record.getString("CHANNEL_CUSTOMER_ID"))+"'";
				String SIGN=record.getString("SIGN").equals("")?"NULL":"'"+sqlLiteral(record.getString("SIGN"))+"'";
	
				String SUBSCRIBE_TIME=record.getString("SUBSCRIBE_TIME").equals("")?"NULL":"'"+sqlLiteral(record.getString("SUBSCRIBE_TIME"))+"'";
				String BIND_CODE=record.getString("BIND_CODE").equals("")?"NULL":"'"+sqlLiteral(record.getString("BIND_CODE"))+"'";
				String CREATE_TIME=record.getString("CREATE_TIME").equals("")?"NULL":"'"+sqlLiteral(record.getString("CREATE_TIME"))+"'";


				// report_date is set to monthStr itself, the same value insertBatch deletes by;
				// NICK_NAME and TRUE_NAME are written as NULL.
				StringBuffer stringBuffer = new StringBuffer("INSERT into t_report_daily_newuser( report_date,CUSTOMER_ID,NICK_NAME,TRUE_NAME,LOGIN_NAME,GENDER,COUNTRY, PROVINCE, CITY ,AREA,BIRTHDAY,CHANNEL_ID,CHANNEL_CUSTOMER_ID,CUSTOMER_FROM,SIGN,SUBSCRIBE,SUBSCRIBE_TIME,BIND_CODE,SOURCE,CREATE_TIME)" +
						" VALUES('"+sqlLiteral(monthStr)+"','"+sqlLiteral(record.getString("CUSTOMER_ID"))+"',NULL,NULL,"+LOGIN_NAME+","+record.getInt("GENDER")+",NULL,NULL,NULL,NULL,"+
						BIRTHDAY+","+record.getInt("CHANNEL_ID")+","+CHANNEL_CUSTOMER_ID+","+record.getInt("CUSTOMER_FROM")+","+SIGN+","+
						record.getInt("SUBSCRIBE")+","+SUBSCRIBE_TIME+","+BIND_CODE+","+record.getInt("SOURCE")+","+CREATE_TIME+")");
				  
				listSql.add(stringBuffer.toString());
			}			
		} catch (Exception e) {
			log.error(null, e, "组织获取新用户sql异常！");
			e.printStackTrace();
			// Rethrown so buildNewUser's catch turns the failure into false and insertBatch never
			// runs.
			throw e;
		}
		return listSql;
	}

	public boolean insertBatch(List insertSqlList , String monthStr) throws Exception {
		// With rows to insert, the month's old rows are deleted inside the insert transaction, so
		// a failed insert keeps them.
		String deleteSql="delete from t_report_daily_newuser where report_date='"+sqlLiteral(monthStr)+"'";
		// A non-empty list skips the standalone delete and leaves the count at 0; a null or empty
		// list runs the delete at once, outside any transaction, and keeps its row count, e.g. 12
		// rows removed gives 12.
		long sucessCount=(insertSqlList!=null && insertSqlList.size()>0)?0:SqlEx.getExe().sqlExe_update(deleteSql);
  	  	// Only a negative count from the delete is taken as failure here.
  	  	if (sucessCount>=0) {
  	  	 	if (insertSqlList!=null && insertSqlList.size()>0) {
  	  	 		try {
					List transSqlList=new ArrayList(insertSqlList);
					// The delete goes first at index 0 so the old rows are gone before the inserts
					// of the same transaction; the copy leaves the caller's list unchanged.
					transSqlList.add(0, deleteSql);
					return sqlExe_updateWithTrans(transSqlList).success();
				} catch (Exception e) {
					// A transaction failure is logged and falls through to the checks below, which
					// return false for a non-empty list.
					log.info(null,"批量添加新用户异常！"+e.getMessage());
					e.printStackTrace();
				}				
  	  	 	}
  	  	 	//订单无数据
  	  	 	if (insertSqlList!=null && insertSqlList.size()==0) {
  	  	 		return true;
  	  	 	}
  	  	  
  	  	}else{
  	  		return false;
  	  	}
		// Reached for a null list after its delete has run, or after a failed transaction.
		return false;
	}	

	/**
	 * Escapes a value for a single-quoted literal: a\b becomes a\\b and it's becomes it''s; a null
	 * value throws NullPointerException.
	 */
	private static String sqlLiteral(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}
}
