/*
 * Rebuilds the cleaned order table t_report_daily_order for a date range: buildOrder reads every
 * main order created from beginDate up to endDate, enriched with elapsed day, week and month
 * counts, a distinct sub-order count and a first-order flag, turns each row into an INSERT and
 * passes the list to insertBatch. insertBatch deletes the rows already stored for the same range
 * and inserts the new ones in one transaction, so rerunning a day replaces it rather than
 * duplicating it. The new-user job later reads the is_first_order flag written here. Dates are
 * "yyyy-MM-dd" strings, e.g. "2015-08-19" to "2015-08-20" for one day.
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
 * 功能:每日订单清洗
 * @param  beginDate 起始时间 "2015-08-19"
 * 		   endDate   结束时间 "2015-08-20"
 * 
 */
public class OrderTaskImpl extends OrmSQLExecutorBase implements OrderTaskLogic {
	private static final Logger log = Logger.getLogger(OrderTaskImpl.class);

	@Override
	public boolean buildOrder(String beginDate, String endDate)throws Exception {//**执行订单清洗*//		
		// Only beginDate is checked; a null endDate reaches sqlLiteral, whose NullPointerException
		// is caught below and turns into false.
		if (beginDate==null || beginDate.equals("")) {
			return false;
		}
		boolean result=false;
		RecordSet rs = null;		
		try {
			// Any exception from the three steps is logged and swallowed, leaving result false.
			rs = getOrderCleadedList(beginDate , endDate);
			List list = getInsertSqlList(rs);
			result=insertBatch(list,beginDate,endDate);
		} catch (Exception e) {
			log.error(null, e, "执行订单清洗异常！");
			e.printStackTrace();
		}
		return result;
	}
	
	public RecordSet getOrderCleadedList(String beginDate, String endDate)throws Exception {//**组织订单清洗sql*//
		StringBuffer sqlStr = new StringBuffer("");
		sqlStr.append(" select * from (");
		// The three counts are measured from 2015-01-01 00:00:00 with MySQL TIMESTAMPDIFF, which
		// truncates: an order at 2015-03-10 12:00 gives month_sum 2, day_sum 68 and week_sum 9.
		sqlStr.append(" select tmom.*,timestampdiff(month,'2015-01-01 00:00:00' ,tmom.CREATE_TIME) month_sum, ");
		sqlStr.append(" timestampdiff(week,'2015-01-01 00:00:00' ,tmom.CREATE_TIME) week_sum, ");
		sqlStr.append(" timestampdiff(day,'2015-01-01 00:00:00' ,tmom.CREATE_TIME) day_sum, ");
		// The left join keeps main orders that have no sub-orders, for which COUNT(DISTINCT) gives
		// 0, and the GROUP BY yields one row per main order.
		sqlStr.append(" COUNT(DISTINCT tmo.ORDER_NO) sub_order_sum ");
		sqlStr.append(" from t_mall_order_main  tmom left JOIN t_mall_order tmo on tmom.ORDER_MAIN_NO=tmo.ORDER_MAIN_NO  ");
		// Both bounds compare the formatted day, so beginDate is inclusive and endDate exclusive:
		// "2015-08-19" to "2015-08-20" selects orders of the 19th only.
		sqlStr.append(" where DATE_FORMAT(tmom.CREATE_TIME, '%Y-%m-%d')>='"+sqlLiteral(beginDate)+"' ");
		sqlStr.append(" and DATE_FORMAT(tmom.CREATE_TIME, '%Y-%m-%d')<'"+sqlLiteral(endDate)+"' ");
		sqlStr.append(" GROUP BY tmom.ORDER_MAIN_NO) o LEFT JOIN ");
		// Subquery u marks each customer's first qualifying order: among orders with ORDER_CLASS 1
		// or 4 and STATUS 3 to 19, the one whose CREATE_TIME equals the customer's earliest such
		// time gets is_first_order 1, and two orders sharing that earliest time are both marked.
		// It scans all orders, not only the range, so an order in the range is marked only if no
		// qualifying order precedes it.
		sqlStr.append(" (SELECT m.ORDER_MAIN_NO ORDER_MAIN_NO_U, m.CREATE_TIME CREATE_TIME_U,1 is_first_order FROM t_mall_order_main m JOIN (SELECT CUSTOMER_ID, MIN(CREATE_TIME) FIRST_TIME FROM t_mall_order_main where ORDER_CLASS in (1,4) and STATUS>=3 and STATUS<20 GROUP BY CUSTOMER_ID) f ON m.CUSTOMER_ID=f.CUSTOMER_ID AND m.CREATE_TIME=f.FIRST_TIME where m.ORDER_CLASS in (1,4) and m.STATUS>=3 and m.STATUS<20) u ");
		// The outer left join keeps orders not found in u, and their is_first_order comes back
		// NULL.
		sqlStr.append(" ON o.ORDER_MAIN_NO=u.ORDER_MAIN_NO_U ");
		
		
		RecordSet  rs=null;
		try {
			rs = sqlExe_ReadRecordSet(sqlStr.toString());
		} catch (Exception e) {
			log.error(null, e, "获取清洗后的订单列表异常！");
			e.printStackTrace();
			// Rethrown so buildOrder's catch returns false and no delete runs.
			throw e;
		}

		return rs;
	}

	public List getInsertSqlList(RecordSet recordSet) throws Exception {//**组织清洗订单数据sql*//		
		List listSql = new ArrayList();
		try {
			// One INSERT per order row; text and time columns that read as an empty string are
			// written as SQL NULL, others are quoted after sqlLiteral.
			for (Record record : recordSet){//订单处理	
			String	CHANNEL_ORDER_NO=record.getString("CHANNEL_ORDER_NO").equals("")?"NULL":"'"+sqlLiteral(record.getString("CHANNEL_ORDER_NO"))+"'";
			String	IMPORT_TIME=record.getString("IMPORT_TIME").equals("")?"NULL":"'"+sqlLiteral(record.getString("IMPORT_TIME"))+"'";
			String	CUSTOMER_ID=record.getString("CUSTOMER_ID").equals("")?"NULL":"'"+sqlLiteral(record.getString("CUSTOMER_ID"))+"'";
			String	CREATE_TIME=record.getString("CREATE_TIME").equals("")?"NULL":"'"+sqlLiteral(record.getString("CREATE_TIME"))+"'";
			String	CANCEL_TIME=record.getString("CANCEL_TIME").equals("")?"NULL":"'"+sqlLiteral(record.getString("CANCEL_TIME"))+"'";
			String	PAY_TIME=record.getString("PAY_TIME").equals("")?"NULL":"'"+sqlLiteral(record.getString("PAY_TIME"))+"'";
			String	CONFIRM_PAYTIME=record.getString("CONFIRM_PAYTIME").equals("")?"NULL":"'"+sqlLiteral(record.getString("CONFIRM_PAYTIME"))+"'";
			String	INVOICE_TITLE=record.getString("INVOICE_TITLE").equals("")?"NULL":"'"+sqlLiteral(record.getString("INVOICE_TITLE"))+"'";
			String	INVOICE_CONTENT=record.getString("INVOICE_CONTENT").equals("")?"NULL":"'"+sqlLiteral(record.getString("INVOICE_CONTENT"))+"'";
			String	REMARK=record.getString("REMARK").equals("")?"NULL":"'"+sqlLiteral(record.getString("REMARK"))+"'";
			String	CANCEL_REASON=record.getString("CANCEL_REASON").equals("")?"NULL":"'"+sqlLiteral(record.getString("CANCEL_REASON"))+"'";
			String	REMARK2=record.getString("REMARK2").equals("")?"NULL":"'"+sqlLiteral(record.getString("REMARK2"))+"'";
			String	DELETE_TIME=record.getString("DELETE_TIME").equals("")?"NULL":"'"+sqlLiteral(record.getString("DELETE_TIME"))+"'";
			String	COMPLETE_TIME=record.getString("COMPLETE_TIME").equals("")?"NULL":"'"+sqlLiteral(record.getString("COMPLETE_TIME"))+"'";
			String	ACTIVE_NO=record.getString("ACTIVE_NO").equals("")?"NULL":"'"+sqlLiteral(record.getString("ACTIVE_NO"))+"'";
			String	FX_USER_ID=record.getString("FX_USER_ID").equals("")?"NULL":"'"+sqlLiteral(record.getString("FX_USER_ID"))+"'";
			String	SOURCE_ORDER_NO=record.getString("SOURCE_ORDER_NO").equals("")?"NULL":"'"+sqlLiteral(record.getString("SOURCE_ORDER_NO"))+"'";
			String	BIND_CODE=record.getString("BIND_CODE").equals("")?"NULL":"'"+sqlLiteral(record.getString("BIND_CODE"))+"'";
			String	VERSION_DETAIL_ID=record.getString("VERSION_DETAIL_ID").equals("")?"NULL":"'"+sqlLiteral(record.getString("VERSION_DETAIL_ID"))+"'";
			String	SUB_BIND_CODE=record.getString("SUB_BIND_CODE").equals("")?"NULL":"'"+sqlLiteral(record.getString("SUB_BIND_CODE"))+"'";
			String	RELEASE_SYSTEM_ID=record.getString("RELEASE_SYSTEM_ID").equals("")?"NULL":"'"+sqlLiteral(record.getString("RELEASE_SYSTEM_ID"))+"'";

				// Integer columns come from getInt and the amount columns from getFloat, appended
				// unquoted; ORDER_MAIN_NO is always quoted, and REMARK and REMARK2 are written as
				// null. Each value must keep the same position as its column in the list above
				// when a column is added or removed.
				StringBuffer stringBuffer = new StringBuffer("INSERT into t_report_daily_order( ORDER_MAIN_NO,CHANNEL_ID,CHANNEL_ORDER_NO , IMPORT_TIME ,CUSTOMER_ID ,CREATE_TIME,CANCEL_TIME," +
						"PAY_TIME , CONFIRM_PAYTIME ,INVOICE_FLAG ,INVOICE_TITLE,INVOICE_TYPE, INVOICE_CONTENT, STATUS,ORDER_TYPE,BUY_TYPE , REMARK , TOTAL_AMOUNT , ORDER_AMOUNT , " +
						"PAY_AMOUNT ,FREIGHT ,CANCEL_REASON , REMARK2  , DELETE_TIME , BUY_FLAG,COMPLETE_TIME,DELIVER_PERIOD,DELIVER_COUNT,ORDER_CLASS ,ACTIVE_NO ," +
						"QUANTITY , FX_USER_ID ,SOURCE_ORDER_NO,BIND_CODE,VERSION_DETAIL_ID ,IMPORT_SENSOR_FLAG,SUB_BIND_CODE, RELEASE_SYSTEM_ID ,day_sum ,week_sum,month_sum,is_first_order, sub_order_sum)" +
						" VALUES('"+sqlLiteral(record.getString("ORDER_MAIN_NO"))+"',"+record.getInt("CHANNEL_ID")+","+CHANNEL_ORDER_NO+","+IMPORT_TIME+","+
						CUSTOMER_ID+","+CREATE_TIME+","+CANCEL_TIME+","+PAY_TIME+","+CONFIRM_PAYTIME+","+record.getInt("INVOICE_FLAG")+","+INVOICE_TITLE+","+
						record.getInt("INVOICE_TYPE")+","+INVOICE_CONTENT+","+record.getInt("STATUS")+","+record.getInt("ORDER_TYPE")+","+record.getInt("BUY_TYPE")+","+" null,"+
						record.getFloat("TOTAL_AMOUNT")+","+record.getFloat("ORDER_AMOUNT")+","+record.getFloat("PAY_AMOUNT")+","+record.getFloat("FREIGHT")+","+
						CANCEL_REASON+","+"null,"+
						DELETE_TIME+","+record.getInt("BUY_FLAG")+","+COMPLETE_TIME+","+record.getInt("DELIVER_PERIOD")+","+record.getInt("DELIVER_COUNT")+","+
						record.getInt("ORDER_CLASS")+","+ACTIVE_NO+","+record.getInt("QUANTITY")+","+FX_USER_ID+","+SOURCE_ORDER_NO+","+BIND_CODE+","+VERSION_DETAIL_ID+","+
						record.getInt("IMPORT_SENSOR_FLAG")+","+SUB_BIND_CODE+","+RELEASE_SYSTEM_ID+","+
						record.getInt("day_sum")+","+record.getInt("week_sum")+","+record.getInt("month_sum")+","+record.getInt("is_first_order")+","+record.getInt("sub_order_sum")+")");
			
				listSql.add(stringBuffer.toString());			
			}		
		} catch (Exception e) {
			log.error(null, e, "组织更新清洗订单数据sql时异常！");
			e.printStackTrace();
			// Rethrown so no partial list reaches insertBatch.
			throw e;
		}

		return listSql;
	}

	public boolean insertBatch(List insertSqlList , String beginDate ,String endDate) throws Exception {//**更新清洗订单数据*//	
  	  	// The delete compares the stored CREATE_TIME with the bare dates, e.g. >= '2015-08-19' and
  	  	// < '2015-08-20', the same day the select read, so the removed rows and the new rows cover
  	  	// one range.
  	  	String deleteSql="delete from t_report_daily_order where "
  	  			+ "CREATE_TIME>='"+sqlLiteral(beginDate)+"' and CREATE_TIME<'"+sqlLiteral(endDate)+"' ";
  	  	// The delete and the inserts run in one transaction, and an empty insert list returns true
  	  	// once the day's old rows are cleared, like the new-user job.
  	  	List sqlList = new ArrayList();
  	  	// The delete must stay first so old rows are removed before the fresh inserts in the same
  	  	// transaction; a null insert list leaves only the delete.
  	  	sqlList.add(deleteSql);
  	  	if (insertSqlList!=null) {
  	  	 	sqlList.addAll(insertSqlList);
  	  	}
  	  	 		try {
				// The result is the transaction's success flag; an exception is logged and
				// returned as false rather than thrown.
				return sqlExe_updateWithTrans(sqlList).success();
  	  	 		} catch (Exception e) {
  	  	 			log.error(null, e, "将清洗后的订单数据进行更新时异常！");
				e.printStackTrace();
				return false;
  	  	 		}	
	}

	/**
	 * Same escaping as the new-user job: backslashes are doubled, then single quotes, and a null
	 * value throws NullPointerException.
	 */
	private static String sqlLiteral(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}
}
