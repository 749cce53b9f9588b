/*
 * Rebuilds the order report tables for an inclusive range of days and serves paged reads of the
 * monthly report tables. For each day, buildOrders calls buildOrder. That method clears the day's
 * detail rows and reads that day's qualifying main orders. It flags each order as a customer's
 * first or later order and as a new or old customer, then writes one order-detail row and its
 * product rows. After each day, the five monthly steps delete and recompute their month's tables
 * from the detail rows, so they must run after buildOrder. A HashMap created once per buildOrders
 * call carries customers' first-order times across days. The public getMonth* readers build a
 * filtered SQL template and hand it to getRecord for counting and LIMIT paging.
 */
package com.mirifen.dataReport.wechatorder;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.repertory.channel.utils.http.OrmSQLExecutorBase;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Queries go through getSqlExecutorExtend_Read, inserts and deletes through getSqlExecutorExtend,
 * and the paged readers in getRecord through getSqlExecutor_Read.
 */
public class WechatOrderImpl extends OrmSQLExecutorBase implements WechatOrderLogic {
	
	private static final Logger log = Logger.getLogger(WechatOrderImpl.class);

	@Override
	public void buildOrders(String startDate, String endDate) {

		// A null or empty start date ends the call before anything is processed or logged.
		if(startDate==null || "".equals(startDate)){
			return;
		}

		// With no end date the range is the single start day.
		if(endDate==null || endDate.equals("")){
			endDate=startDate;
		}

		Date start_date=DateUtils.getDateFromString(startDate, "yyyy-MM-dd");
		Date end_Date=DateUtils.getDateFromString(endDate, "yyyy-MM-dd");

		// A start after the end collapses the range to the start day alone, so at least one day is
		// always processed.
		if(start_date.after(end_Date)){
			end_Date=start_date;		
		}
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(start_date);
		
		try{
			// Created fresh for each call and keyed by customer ID, so a first-order time found or
			// set on an earlier day of the range is reused instead of queried again.
			HashMap customer_first_order = new HashMap();
			
			// The end day is included, because the loop stops only once the calendar has moved
			// past it.
			while(!cal.getTime().after(end_Date)){
				
				String date = DateUtils.formatDate(cal.getTime());
				
				log.debug(null, date+"的订单数据正在处理:"+System.currentTimeMillis());
								
				// The day's detail rows must be complete before the monthly steps below read them
				// back from t_report_order_detail.
				buildOrder(customer_first_order, date); //处理一天的数据

				/** 以下保存月度报表数据 */
				String month = date.substring(0, 7);
				// The month is rebuilt after every processed day. Across a range of ten days in
				// one month, the month tables are deleted and rewritten ten times, and the last
				// pass reflects every detail row of that month present at that point.
				query4saveMonthOrderDetail(month); /** 保存月度报表订单明细数据 */												
				query4saveMonthOrderChannel(month); /** 保存月度报表渠道占比数据 */
				query4saveMonthOrderRegion(month); /** 保存月度报表区域数据 */
				query4saveMonthOrderProduct(month); /** 保存月度报表产品数据	*/												
				query4SaveMonthCustomerStatus(month); /** 保存月度报表顾客成熟度及活跃度 */
				
				// A status of "1" is written per day, and only after both the day and its month
				// totals have finished without an exception.
				saveReportTasklog("订单实物统计", "成功", "1", date);
				
				cal.add(Calendar.DATE, 1);
			}	
			
		}catch(Exception e){
			// The first exception ends the whole loop. The failing date gets a status "2" entry
			// carrying the exception message, later days are not processed, and entries already
			// written for earlier days remain.
			saveReportTasklog("订单实物统计", e.getMessage(), "2", DateUtils.formatDate(cal.getTime()));
			log.error(null, e);
		}	
		
		// Reached on both the normal and the exception path, and logs the range as given after the
		// empty-end default was applied.
		log.debug(null, startDate+"到"+endDate+"的订单数据处理完毕:"+System.currentTimeMillis());
	}	

	/**
	 * 处理一天的数据
	 * @param customer_first_order 说明：针对两个日期之间,key:顾客ID，value=首单时间
	 * @param date 生成数据日期
	 */
	private void buildOrder(HashMap customer_first_order, String date) {
		
		// t1 is the following day. BETWEEN includes both bounds, so the window runs from the start
		// of date up to and including midnight of t1.
		String t1 = DateUtils.getAddDateByDay(date, 1, "yyyy-MM-dd"); // 增加一天
		
		// Deleting by date first lets a day be rerun without duplicate rows. The product detail
		// delete must also happen before any inserts for the day.
		deleteOrderDetail(date); //根据日期先删除订单数据

		deleteOrderProductDetail(date); //根据日期先删除订单产品数据

		StringBuffer sql = new StringBuffer();
			
			// Returns one row per main order. All four CASE expressions use the same precedence so
			// that DEPT_ID, ACTIVE_TYPE, TJ_TYPE and ACTIVE_NO1 come from the same activity. First
			// is a bind-code activity of ACTIVE_TYPE 6, then the order's own ACTIVE_NO, then the
			// cash-ticket bind-code activity, and last the activity reached through the
			// cash-ticket QR code.
			sql.append(" SELECT k.*,COUNT(1) SUB_ORDER_COUNT,l.CONSIGNEE_PROVINCENAME, ");
			sql.append(" cqr.qrcode_name AS TPCB, l.CONSIGNEE_CITYNAME,l.CONSIGNEE_AREAID, ");
			sql.append(" CASE ");
			sql.append("	WHEN (xsa.ACTIVE_NO IS NOT NULL AND xsa.ACTIVE_TYPE=6) THEN xsa.DEPT_ID");
			sql.append(" WHEN  tma3.ACTIVE_NO IS NOT NULL THEN tma3.DEPT_ID	");
			sql.append(" WHEN tma1.ACTIVE_NO IS NOT NULL THEN tma1.DEPT_ID ");
			sql.append(" ELSE tma2.DEPT_ID ");
			sql.append(" END DEPT_ID,");

			sql.append(" CASE");
			sql.append("	WHEN (xsa.ACTIVE_NO IS NOT NULL AND xsa.ACTIVE_TYPE=6) THEN xsa.ACTIVE_TYPE");
			sql.append(" WHEN  tma3.ACTIVE_NO IS NOT NULL THEN tma3.ACTIVE_TYPE	");
			sql.append(" WHEN tma1.ACTIVE_NO IS NOT NULL THEN tma1.ACTIVE_TYPE ");
			sql.append(" ELSE tma2.ACTIVE_TYPE");
			sql.append(" END ACTIVE_TYPE,");

			sql.append(" CASE");
			sql.append("	WHEN (xsa.ACTIVE_NO IS NOT NULL AND xsa.ACTIVE_TYPE=6) THEN xsa.TJ_TYPE ");
			sql.append(" WHEN  tma3.ACTIVE_NO IS NOT NULL THEN tma3.TJ_TYPE ");
			sql.append(" WHEN tma1.ACTIVE_NO IS NOT NULL THEN tma1.TJ_TYPE ");
			sql.append(" ELSE tma2.TJ_TYPE ");
			sql.append(" END TJ_TYPE,");

			sql.append(" CASE ");
			sql.append("	WHEN (xsa.ACTIVE_NO IS NOT NULL AND xsa.ACTIVE_TYPE=6) THEN xsa.ACTIVE_NO");
			sql.append(" WHEN  tma3.ACTIVE_NO IS NOT NULL THEN tma3.ACTIVE_NO ");
			sql.append(" WHEN tma1.ACTIVE_NO IS NOT NULL THEN tma1.ACTIVE_NO ELSE tma2.ACTIVE_NO");
			sql.append(" END ACTIVE_NO1");
			
			// Subquery k collapses each main order's payment rows. PAYTYPE_ID 3 sums into
			// CASH_AMOUNT, 8 into BALANCE_AMOUNT, and all others into OTHER_AMOUNT. Payments of
			// 3:10, 8:5 and 4:2 give 10, 5 and 2.
			sql.append(" FROM ( SELECT a.ORDER_MAIN_NO,a.CUSTOMER_ID,DATE(a.CREATE_TIME) CREATE_DATE,a.CREATE_TIME,a.TOTAL_AMOUNT,");
			sql.append(" a.PAY_AMOUNT,a.ORDER_AMOUNT ,a.BIND_CODE,SUM(IF(m.PAYTYPE_ID=3,m.PAYAMOUNT,0)) CASH_AMOUNT,");
			sql.append(" SUM(IF(m.PAYTYPE_ID=8,m.PAYAMOUNT,0)) BALANCE_AMOUNT, SUM(IF((m.PAYTYPE_ID<>3 AND m.PAYTYPE_ID<>8),m.PAYAMOUNT,0)) OTHER_AMOUNT,a.ACTIVE_NO ");
			sql.append(" FROM t_mall_order_main a ,t_mall_order_pay m  WHERE  a.ORDER_MAIN_NO=m.ORDER_MAIN_NO ");
			// Keeps main orders created in the day window with STATUS from 3 to 19, CHANNEL_ID in
			// the four listed values and ORDER_CLASS 1. getCustomerFirstOrder applies the same
			// filter.
			sql.append(" AND a.CREATE_TIME BETWEEN '").append(date).append("' AND '").append(t1).append("' AND a.STATUS>=3 AND a.STATUS<20 ");
			sql.append(" AND a.CHANNEL_ID IN (1,14, 86, 213) AND  a.ORDER_CLASS=1  GROUP BY a.ORDER_MAIN_NO) k ");
			sql.append(" LEFT JOIN  t_mall_order l ON k.ORDER_MAIN_NO=l.ORDER_MAIN_NO   ");
			sql.append(" LEFT JOIN t_mall_customer_qrcode AS cqr ON cqr.bind_code = k.BIND_CODE");
			// xsa is matched on the order's bind code, tma1 and tmaq on the cash-ticket customer's
			// bind code, tma2 through tmaq's ACTIVE_NO, and tma3 on the order's ACTIVE_NO. All are
			// LEFT JOINs, so orders without any activity still appear with null activity fields.
			sql.append(" LEFT JOIN t_mall_active AS xsa ON xsa.BIND_CODE = k.BIND_CODE");
			sql.append(" LEFT JOIN t_mall_cashticket_customer AS tcu ON tcu.ORDER_MAIN_NO = k.ORDER_MAIN_NO"); //现金券客户
			sql.append(" LEFT JOIN t_mall_active AS tma1 ON tcu.BIND_CODE = tma1.BIND_CODE");
			sql.append(" LEFT JOIN t_mall_active_qrcode AS tmaq ON tcu.BIND_CODE = tmaq.BIND_CODE");
			sql.append(" LEFT JOIN t_mall_active AS tma2 ON tmaq.ACTIVE_NO = tma2.ACTIVE_NO");
			sql.append(" LEFT JOIN t_mall_active AS tma3 ON tma3.ACTIVE_NO=k.ACTIVE_NO");
			// Ordering by creation time makes a customer's earliest order of the day come first,
			// so only that one can be marked as the first order.
			sql.append(" GROUP BY k.ORDER_MAIN_NO  ORDER BY k.CREATE_TIME");	

		RecordSet ls = getSqlExecutorExtend_Read().executeRecordSet(sql.toString());
	
		if(ls!=null && ls.size()>0) {
			
			for(Record rs : ls){
								
				String order_main_no = rs.getString("ORDER_MAIN_NO","");
				String customer_id = rs.getString("CUSTOMER_ID","");
				String create_time = rs.getString("CREATE_TIME","");
				rs.getString("TPCB","");				
				// Defaults are "not first order" and "new customer". The branches below change at
				// most one of them.
				String is_first_order = "2"; //不是首单
				String customer_status = WecharOrderConstants.CustomerStatus.NEW_CUSTOMER.getKey()+""; //新客户：本期新增的客户				

				// Looks in the shared map first, then in orders created strictly before this
				// order's time.
				String first_order_time = getCustomerFirstOrderCreateTime(customer_first_order, customer_id, create_time);
				
				// Nothing earlier means this order is the first. Storing its time lets the
				// customer's later orders in this run get "2" without a query, while the status
				// stays new.
				if(first_order_time == null || first_order_time.equals("")){
					
					customer_first_order.put(customer_id, create_time);		
										
					is_first_order="1"; //首单
					
				}else if(!first_order_time.substring(0, 7).equals(create_time.substring(0, 7))){ 
					
					// An earlier first order in a different yyyy-MM makes the customer old. A
					// first order in the same month leaves the customer new but not first. The
					// comparison relies on both times starting with yyyy-MM.
					customer_status = WecharOrderConstants.CustomerStatus.OLD_CUSTOMER.getKey()+""; //老客户：以前月份存在的客户
				}
				
				rs.put("IS_FIRST_ORDER", is_first_order); //首单标识，1=首单，2=非首单			
				
				rs.put("CUSTOMER_STATUS", customer_status); //客户标识：1=新客户,2=老客户
			
				// The region is derived from the consignee province name alone, with an empty
				// string when that is missing.
				rs.put("REGION", WecharOrderConstants.getRegion(rs.getString("CONSIGNEE_PROVINCENAME","")));

				String tj_type = rs.getString("TJ_TYPE","");
				
				// The parent and child channel types are both derived from TJ_TYPE, the activity
				// field chosen by the CASE precedence in the query.
				WecharOrderConstants.ChannelType channel = WecharOrderConstants.getChannelType(tj_type ,"");

				rs.put("CHANNEL_PARENT_TYPE", channel.getChannel_parent_type());
			
				rs.put("CHANNEL_TYPE", channel.getChannel_type());
				
				// Product detail rows are inserted here, before the order row. The summed list
				// price becomes ORIGINAL_PRICE.
				double original_price = query4saveOrderProduct(order_main_no, create_time); //订单中的产品，和主订单原始金额
								
				rs.put("ORIGINAL_PRICE", original_price);
				
				// The record, now carrying the computed flags, region, channels and price, is
				// written as one detail row.
				saveOrderDetail(rs); //保存订单数据
			}
		}	
	}
	
	/**
	 * 若key=customer_id存在，则首单日期；不存在则查找首单日期
	 * @param customer_first_order 说明：针对两个日期之间
	 * @param customer_id
	 * @param date
	 * @return
	 */
	private String getCustomerFirstOrderCreateTime(HashMap<String, String> customer_first_order, String customer_id, String date){
		
		// A map hit returns at once, so this method issues at most one query per call.
		String create_time = customer_first_order.get(customer_id);
		
		if(create_time==null){
			
			// On a miss the database is asked for the customer's earliest qualifying order before
			// the given time.
			Record rs = getCustomerFirstOrder(customer_id, date);
			
			if(rs!=null && rs.size()>0){
			
				create_time = rs.getString("CREATE_TIME");
				
				// A found time is cached so later orders of the same customer in this run skip the
				// query.
				customer_first_order.put(customer_id, create_time);
				
				return create_time;
			}
			
		}
		return create_time;
	}
	
	/**
	 * 查找顾客的首次订单
	 * @param customer_id
	 * @param date
	 * @return
	 */
	private Record getCustomerFirstOrder(String customer_id, String date){
		
		// Only orders created strictly before the given time count, so the order being processed
		// is never its own earlier order. The channel list here matches the one used in
		// buildOrder.
		String sql = "SELECT MIN(a.CREATE_TIME) CREATE_TIME FROM t_mall_order_main a WHERE  "
				+ "a.CHANNEL_ID IN (1,14, 86, 213) AND  a.ORDER_CLASS=1  AND a.STATUS>=3 AND a.STATUS<20  "
				+ "and a.CUSTOMER_ID='"+escapeSql(customer_id) + "' AND a.CREATE_TIME<'"+escapeSql(date)+"'";
		
		return getSqlExecutorExtend_Read().executeRecord(sql);
		
	}
	
	/**
	 * 保存订单数据
	 * @param rs
	 */
	private void saveOrderDetail(Record rs){
		
		// CREATE_MONTH is the first seven characters of CREATE_DATE (yyyy-MM). Every monthly query
		// filters on this column.
		rs.put("CREATE_MONTH", rs.getString("CREATE_DATE").substring(0,7));
		
		StringBuffer sql = new StringBuffer();
		
		sql.append(" INSERT INTO t_report_order_detail (ORDER_MAIN_NO, CUSTOMER_ID, CUSTOMER_STATUS, IS_FIRST_ORDER, CREATE_DATE,"
				+ " CREATE_TIME,CREATE_MONTH,ORIGINAL_PRICE, TOTAL_AMOUNT, ORDER_AMOUNT, PAY_AMOUNT, CASH_AMOUNT, BALANCE_AMOUNT,"
				+ " OTHER_AMOUNT,DEPT_ID,ACTIVE_TYPE,TJ_TYPE, CHANNEL_PARENT_TYPE, CHANNEL_TYPE, SUB_ORDER_COUNT, REGION, PROVINCENAME,ACTIVE_NO,CITY_NAME,AREA_ID) VALUES(");
		
		// Each value is escaped and quoted. Amount and flag columns default to "0" and text
		// columns to "". The ACTIVE_NO column takes the CASE-chosen ACTIVE_NO1, not the main
		// order's own ACTIVE_NO.
		sql.append("'").append(escapeSql(rs.getString("ORDER_MAIN_NO",""))).append("',");
		sql.append("'").append(escapeSql(rs.getString("CUSTOMER_ID",""))).append("',");
		sql.append("'").append(escapeSql(rs.getString("CUSTOMER_STATUS","0"))).append("',");
		sql.append("'").append(escapeSql(rs.getString("IS_FIRST_ORDER","0"))).append("',");
		sql.append("'").append(escapeSql(rs.getString("CREATE_DATE",""))).append("',");
		sql.append("'").append(escapeSql(rs.getString("CREATE_TIME",""))).append("',");
		sql.append("'").append(escapeSql(rs.getString("CREATE_MONTH",""))).append("',");
		sql.append("'").append(escapeSql(rs.getString("ORIGINAL_PRICE","0"))).append("',");
		sql.append("'").append(escapeSql(rs.getString("TOTAL_AMOUNT","0"))).append("',");
		sql.append("'").append(escapeSql(rs.getString("ORDER_AMOUNT","0"))).append("',");
		sql.append("'").append(escapeSql(rs.getString("PAY_AMOUNT","0"))).append("',");
		sql.append("'").append(escapeSql(rs.getString("CASH_AMOUNT","0"))).append("',");
		sql.append("'").append(escapeSql(rs.getString("BALANCE_AMOUNT","0"))).append("',");
		sql.append("'").append(escapeSql(rs.getString("OTHER_AMOUNT","0"))).append("',");
		sql.append("'").append(escapeSql(rs.getString("DEPT_ID",""))).append("',");
		sql.append("'").append(escapeSql(rs.getString("ACTIVE_TYPE",""))).append("',");
		sql.append("'").append(escapeSql(rs.getString("TJ_TYPE",""))).append("',");
		sql.append("'").append(escapeSql(rs.getString("CHANNEL_PARENT_TYPE",""))).append("',");
		sql.append("'").append(escapeSql(rs.getString("CHANNEL_TYPE",""))).append("',");
		sql.append("'").append(escapeSql(rs.getString("SUB_ORDER_COUNT","0"))).append("',");
		sql.append("'").append(escapeSql(rs.getString("REGION",""))).append("',");
		sql.append("'").append(escapeSql(rs.getString("CONSIGNEE_PROVINCENAME",""))).append("',");
		sql.append("'").append(escapeSql(rs.getString("ACTIVE_NO1",""))).append("',");
		sql.append("'").append(escapeSql(rs.getString("CONSIGNEE_CITYNAME",""))).append("',");
		sql.append("'").append(escapeSql(rs.getString("CONSIGNEE_AREAID",""))).append("')");
		getSqlExecutorExtend().executeUpdate(sql.toString());
	}
	
	/**
	 * 根据日期删除订单数据
	 * @param date
	 */
	private void deleteOrderDetail(String date){
		
		String sql = "DELETE FROM t_report_order_detail WHERE create_date='"+date+"'";
		
		getSqlExecutorExtend().executeUpdate(sql);
	}
	
	/**
	 * 获取并保存订单产品数据,(销售类，实物类，福利券)，并获取主订单原始金额
	 * @param oder_main_no
	 * @param create_time
	 * @return
	 */
	private double query4saveOrderProduct(String oder_main_no, String create_time){
		
		// The original price is the sum of list price times count over the order's product rows.
		// Two items at 12.5 and one at 3 give 28. An order without matching products gives 0.
		double original_price = 0d;
		
		RecordSet ls = getOrderProductDetail(oder_main_no);
		
		if(ls!=null && ls.size()>0){
			
			for(Record rs : ls){
				
				// A missing price or count counts as 0, so such a row adds nothing to the total
				// but is still saved.
				double pro_price = rs.getFloat("PRO_PRICE", 0);
				
				int pro_count = rs.getInteger("PRO_COUNT",0);
									
				original_price += pro_price*pro_count;
				
				saveOrderProductDetail(rs, create_time);
			}
		}
		
		return original_price;
		
	}
	
	/**
	 * 获取订单产品数据(销售类，实物类，福利券)
	 * @param oder_main_no
	 * @return
	 */
	private RecordSet getOrderProductDetail(String oder_main_no){
		
		StringBuffer sql = new StringBuffer();
		
		// Joins the order's sub-orders to their package products and product master. The WHERE on
		// c.PRO_TYPE_ID keeps only rows whose product matched one of the three types.
		sql.append(" SELECT  a.ORDER_MAIN_NO,c.PRO_ID,c.PRO_NAME,c.PRO_TYPE,c.PRO_PRICE,c.PRO_SPEC,SUM(b.PRO_COUNT) PRO_COUNT FROM t_mall_order a ");
		sql.append(" LEFT JOIN t_mall_order_package_product b ON a.ORDER_NO=b.ORDER_NO LEFT JOIN t_sys_product c ON b.PRO_ID=c.PRO_ID");
		sql.append(" WHERE c.PRO_TYPE_ID IN (1,2,5) "); //销售类，实物类，福利券
		sql.append(" AND a.ORDER_MAIN_NO='").append(escapeSql(oder_main_no)).append("' GROUP BY c.PRO_ID"); //分组是为了防止有相同的产品
		
		return getSqlExecutorExtend_Read().executeRecordSet(sql.toString());
	}
	
	/**
	 * 保存产品订单数据
	 * @param rs
	 * @param create_time
	 */
	private void saveOrderProductDetail(Record rs, String create_time){
		
		StringBuffer sql = new StringBuffer();
		
		sql.append(" INSERT INTO t_report_order_product_detail (ORDER_MAIN_NO, CREATE_DATE, CREATE_TIME, PRO_ID, "
				+ " PRO_NAME, PRO_TYPE, PRO_PRICE, PRO_SPEC, PRO_COUNT) VALUES(");
		
		sql.append("'").append(escapeSql(rs.getString("ORDER_MAIN_NO",""))).append("',");
		// CREATE_DATE is computed by the database from the full time. This keeps it aligned with
		// the date string that deleteOrderProductDetail matches.
		sql.append(" DATE('").append(escapeSql(create_time)).append("'),");
		sql.append("'").append(escapeSql(create_time)).append("',");
		sql.append("'").append(escapeSql(rs.getString("PRO_ID","0"))).append("',");
		sql.append("'").append(escapeSql(rs.getString("PRO_NAME",""))).append("',");
		sql.append("'").append(escapeSql(rs.getString("PRO_TYPE",""))).append("',");
		sql.append("'").append(escapeSql(rs.getString("PRO_PRICE",""))).append("',");
		sql.append("'").append(escapeSql(rs.getString("PRO_SPEC",""))).append("',");
		sql.append("'").append(escapeSql(rs.getString("PRO_COUNT","0"))).append("')");
		
		getSqlExecutorExtend().executeUpdate(sql.toString());
	}
	
	/**
	 * 根据日期先删除产品订单数据
	 * @param date
	 */
	private void deleteOrderProductDetail(String date){
		
		String sql = "DELETE FROM t_report_order_product_detail WHERE create_date='"+date+"'";
		
		getSqlExecutorExtend().executeUpdate(sql);
	}
	
	/**
	 * 保存月度报表订单数据
	 * @param month
	 */
	private void query4saveMonthOrderDetail(String month){ //月
		
		// Delete-then-insert makes the month's rows reflect only the current detail table. The
		// same pattern is used by every monthly step below.
		deleteMonthOrderDetail(month); //根据月份先删除月度报表订单数据
		
		RecordSet ls = getMonthOrderDetail(month);
		
		if(ls!=null && ls.size()>0){
					
			for(Record rs : ls){
				
				saveMonthOrderDetail(rs);
			}
		}
	}
	
	/**
	 * 获取月度报表前端客户订单数据
	 * @param month
	 * @return
	 */
	private RecordSet getMonthOrderDetail(String month){
		
		StringBuffer sql = new StringBuffer();
		
		// Grouping by CUSTOMER_STATUS yields at most one row per status value present in the
		// month, with order count, summed original price and payment splits.
		sql.append(" SELECT t.CREATE_MONTH, t.CUSTOMER_STATUS,  COUNT(1) ORDER_COUNT,SUM(t.ORIGINAL_PRICE) ORIGINAL_PRICE,");
		sql.append(" SUM(t.OTHER_AMOUNT) OTHER_AMOUNT, SUM(t.BALANCE_AMOUNT) BALANCE_AMOUNT,SUM(t.CASH_AMOUNT) CASH_AMOUNT");
		sql.append(" FROM t_report_order_detail t  WHERE t.CREATE_MONTH ='").append(month).append("'  GROUP BY t.CUSTOMER_STATUS ");
		
		return getSqlExecutorExtend_Read().executeRecordSet(sql.toString());
	}

	/**
	 * 保存月度报表订单数据
	 * @param rs
	 */
	private void saveMonthOrderDetail(Record rs){
			
		StringBuffer sql = new StringBuffer();

		sql.append(" INSERT INTO t_report_month_order_detail (REPORT_MONTH, CUSTOMER_STATUS, ORDER_COUNT, ");
		sql.append(" ORDER_PRICE,OTHER_AMOUNT, BALANCE_AMOUNT, CASH_AMOUNT) VALUES( ");

		sql.append("'").append(rs.getString("CREATE_MONTH","")).append("',");
		// The numeric status is stored as the name returned by CustomerStatus.getName, and the
		// summed ORIGINAL_PRICE goes into the ORDER_PRICE column.
		sql.append("'").append(WecharOrderConstants.CustomerStatus.getName(rs.getInteger("CUSTOMER_STATUS",0))).append("',");
		sql.append("'").append(rs.getString("ORDER_COUNT","")).append("',");
		sql.append("'").append(rs.getString("ORIGINAL_PRICE","0")).append("',");
		sql.append("'").append(rs.getString("OTHER_AMOUNT","0")).append("',");
		sql.append("'").append(rs.getString("BALANCE_AMOUNT","0")).append("',");
		sql.append("'").append(rs.getString("CASH_AMOUNT","0")).append("')");

		getSqlExecutorExtend().executeUpdate(sql.toString());
	}

	/**
	 * 根据月份删除月度报表订单数据
	 * @param month
	 */
	private void deleteMonthOrderDetail(String month){
		
		StringBuffer sql = new StringBuffer();
		sql.append("  DELETE FROM t_report_month_order_detail WHERE REPORT_MONTH='").append(month).append("'");
		getSqlExecutorExtend().executeUpdate(sql.toString());
	}
	

	/**
	 * 保存月度报表渠道占比数据
	 * @param month
	 */
	private void query4saveMonthOrderChannel(String month){ //月
		
		// Two sets of rows share one table, told apart by TYPE. Type 1 holds first-order customer
		// counts and type 2 holds sub-order counts and paid amounts, with the fields missing from
		// each set defaulting to "0".
		deleteMonthOrderChannel(month); //根据月份先删除月度渠道占比数据
		
		RecordSet ls_chan = getMonthOrderChannel(month);
		
		if(ls_chan!=null && ls_chan.size()>0){
					
			for(Record rs : ls_chan){
				
				saveMonthOrderChannel(rs,1);
			}
		}		
		
		RecordSet ls_sub = getMonthOrderChannelSub(month);
		
		if(ls_sub!=null && ls_sub.size()>0){
					
			for(Record rs : ls_sub){
				
				saveMonthOrderChannel(rs,2);
			}
		}	
	}

	/**
	 * 获取月度报表渠道占比客户数
	 * @param month
	 * @return
	 */
	private RecordSet getMonthOrderChannel(String month){
		
		StringBuffer sql = new StringBuffer();
		
		sql.append(" SELECT t.CREATE_MONTH, t.CHANNEL_PARENT_TYPE, t.CHANNEL_TYPE, COUNT(DISTINCT t.CUSTOMER_ID) CUSTOMER_COUNT");
		// IS_FIRST_ORDER = 1 restricts the count to customers whose first qualifying order fell in
		// this month, one per distinct customer per channel type.
		sql.append(" FROM t_report_order_detail t WHERE t.CREATE_MONTH='").append(month).append("' AND  t.IS_FIRST_ORDER = 1 ");// 只计算首单人数
		sql.append(" GROUP BY   t.CHANNEL_TYPE ORDER BY t.CHANNEL_PARENT_TYPE ");
		
		return getSqlExecutorExtend_Read().executeRecordSet(sql.toString());
	}

	/**
	 * 获取月度报表渠道占比订单数和金额
	 * @param month
	 * @return
	 */
	private RecordSet getMonthOrderChannelSub(String month){
		
		StringBuffer sql = new StringBuffer();
		
		// ORDER_PAY_AMOUNT adds balance and other payments per channel type. Cash amounts are left
		// out.
		sql.append(" SELECT t.CREATE_MONTH,t.CHANNEL_PARENT_TYPE,t.CHANNEL_TYPE,SUM(t.SUB_ORDER_COUNT) SUB_ORDER_COUNT,SUM(t.BALANCE_AMOUNT+t.OTHER_AMOUNT) ORDER_PAY_AMOUNT");
		sql.append(" FROM t_report_order_detail t WHERE t.CREATE_MONTH='").append(month).append("'");
		sql.append(" GROUP BY t.CHANNEL_TYPE ORDER BY CHANNEL_PARENT_TYPE,CHANNEL_TYPE");
		
		return getSqlExecutorExtend_Read().executeRecordSet(sql.toString());
	}

	/**
	 * 保存月度报表渠道占比数据，1=客户数，2=订单数量及金额
	 * @param rs
	 * @param type
	 */
	private void saveMonthOrderChannel(Record rs, int type){
		
		StringBuffer sql = new StringBuffer();

		sql.append(" INSERT INTO t_report_month_order_channel (REPORT_MONTH,TYPE,CHANNEL_PARENT_TYPE, ");
		sql.append(" CHANNEL_TYPE, CUSTOMER_COUNT,SUB_ORDER_COUNT,ORDER_PAY_AMOUNT) VALUES( ");

		sql.append("'").append(rs.getString("CREATE_MONTH","")).append("',");
		// TYPE is written from the caller's argument, which is 1 or 2 as passed by
		// query4saveMonthOrderChannel.
		sql.append("'").append(type).append("',");
		sql.append("'").append(rs.getString("CHANNEL_PARENT_TYPE", "")).append("',");
		sql.append("'").append(rs.getString("CHANNEL_TYPE", "")).append("',");
		sql.append("'").append(rs.getString("CUSTOMER_COUNT", "0")).append("',");
		sql.append("'").append(rs.getString("SUB_ORDER_COUNT", "0")).append("',");
		sql.append("'").append(rs.getString("ORDER_PAY_AMOUNT", "0")).append("')");

		getSqlExecutorExtend().executeUpdate(sql.toString());
	}

	/**
	 * 根据月份删除月度报表渠道占比数据
	 * @param month
	 */
	private void deleteMonthOrderChannel(String month){
		
		StringBuffer sql = new StringBuffer();
		sql.append("  DELETE FROM t_report_month_order_channel WHERE REPORT_MONTH='").append(month).append("'");
		getSqlExecutorExtend().executeUpdate(sql.toString());
	}

	/**
	 * 保存月度报表区域数据
	 * @param month
	 */
	private void query4saveMonthOrderRegion(String month){
		
		deleteMonthOrderRegion(month); //根据月份先删除月度报表区域数据
		
		RecordSet ls = getMonthOrderRegion(month);
		
		if(ls!=null && ls.size()>0){
					
			for(Record rs : ls){
				
				saveMonthOrderRegion(rs);
			}
		}
	}

	/**
	 * 获取地区订单数据（实物）
	 * @param month
	 * @return
	 */
	private RecordSet getMonthOrderRegion(String month){
		
		StringBuffer sql = new StringBuffer();
		
		// Sums SUB_ORDER_COUNT per region, so the figure counts sub-orders rather than main
		// orders.
		sql.append(" SELECT t.CREATE_MONTH,t.REGION,SUM(t.SUB_ORDER_COUNT) SUB_ORDER_COUNT FROM t_report_order_detail t");
		sql.append(" WHERE t.CREATE_MONTH='").append(month).append("'");
		sql.append("  GROUP BY t.REGION");
		
		return getSqlExecutorExtend_Read().executeRecordSet(sql.toString());
	}

	/**
	 * 保存月度报表地区数据
	 * @param rs
	 */
	private void saveMonthOrderRegion(Record rs){
		
		StringBuffer sql = new StringBuffer();

		sql.append(" INSERT INTO  t_report_month_order_region (REPORT_MONTH, REGION, SUB_ORDER_COUNT) VALUES(");

		sql.append("'").append(rs.getString("CREATE_MONTH","")).append("',");
		sql.append("'").append(escapeSql(rs.getString("REGION", "0"))).append("',");
		sql.append("'").append(rs.getString("SUB_ORDER_COUNT", "0")).append("')");

		getSqlExecutorExtend().executeUpdate(sql.toString());
	}

	/**
	 * 根据月份删除月度地区数据
	 * @param month
	 */
	private void deleteMonthOrderRegion(String month){
		
		StringBuffer sql = new StringBuffer();
		sql.append("  DELETE FROM t_report_month_order_region WHERE REPORT_MONTH='").append(month).append("'");
		getSqlExecutorExtend().executeUpdate(sql.toString());
	}

	/**
	 * 保存月度报表产品
	 * @param month
	 */
	private void query4saveMonthOrderProduct(String month){ //月
		
		deleteMonthOrderProduct(month); //根据月份先删除月度报表产品数据
		
		RecordSet ls = getMonthOrderProduct(month);
		
		if(ls!=null && ls.size()>0){
					
			for(Record rs : ls){
				
				// The aggregate query does not select a month, so it is added here for the insert.
				rs.put("REPORT_MONTH", month);
				
				saveMonthOrderProduct(rs);
			}
		}
	}
	
	/**
	 * 获取月度报表产品
	 * @param month
	 * @return
	 */
	private RecordSet getMonthOrderProduct(String month){
		
		StringBuffer sql = new StringBuffer();
		
		// Joins each month's order-detail row to its product rows and totals the counts per
		// product and customer status. Status is then stored by name, as in the order summary.
		sql.append(" SELECT a.CUSTOMER_STATUS,b.PRO_ID,b.PRO_NAME,b.PRO_PRICE,b.PRO_TYPE,b.PRO_SPEC,a.CUSTOMER_STATUS,SUM(b.PRO_COUNT)  PRO_COUNT ");
		sql.append(" FROM t_report_order_detail a ,t_report_order_product_detail b WHERE a.ORDER_MAIN_NO=b.ORDER_MAIN_NO");
		sql.append(" AND a.CREATE_MONTH='").append(month).append("'");
		sql.append(" GROUP BY b.PRO_ID,a.CUSTOMER_STATUS  ORDER BY PRO_ID,CUSTOMER_STATUS");

		return getSqlExecutorExtend_Read().executeRecordSet(sql.toString());
	}
	
	/**
	 * 保存月度报表产品数据
	 * @param rs
	 */
	private void saveMonthOrderProduct(Record rs){
		
		StringBuffer sql = new StringBuffer();
		
		sql.append(" INSERT INTO t_report_month_order_product (REPORT_MONTH,CUSTOMER_STATUS, PRO_ID, PRO_NAME, ");
		sql.append(" PRO_TYPE, PRO_PRICE, PRO_SPEC, PRO_COUNT) VALUES( ");

		sql.append("'").append(rs.getString("REPORT_MONTH","")).append("',");
		sql.append("'").append(WecharOrderConstants.CustomerStatus.getName(rs.getInteger("CUSTOMER_STATUS",0))).append("',");
		sql.append("'").append(escapeSql(rs.getString("PRO_ID",""))).append("',");
		sql.append("'").append(escapeSql(rs.getString("PRO_NAME",""))).append("',");
		sql.append("'").append(escapeSql(rs.getString("PRO_TYPE",""))).append("',");
		sql.append("'").append(escapeSql(rs.getString("PRO_PRICE",""))).append("',");
		sql.append("'").append(escapeSql(rs.getString("PRO_SPEC","0"))).append("',");
		sql.append("'").append(rs.getString("PRO_COUNT","0")).append("')");

		getSqlExecutorExtend().executeUpdate(sql.toString());
	}

	/**
	 * 根据月份删除月度报表数据
	 * @param month
	 */
	private void deleteMonthOrderProduct(String month){
		
		StringBuffer sql = new StringBuffer();
		sql.append("  DELETE FROM t_report_month_order_product WHERE REPORT_MONTH='").append(month).append("'");
		getSqlExecutorExtend().executeUpdate(sql.toString());
	}
	

	/**
	 * 保存月度报表顾客成熟度及活跃度，1=当月的，2=历史的
	 * @param month
	 */
	private void query4SaveMonthCustomerStatus(String month){
		
		Calendar c = Calendar.getInstance();
		// The month string is set to day 1 and moved back one day, giving the last day of the
		// previous month as the reference for current-month liveness.
		c.setTime(DateUtils.getDateFromString(month, "yyyy-MM"));
		c.set(Calendar.DATE, 1); //日期设置为1
		c.add(Calendar.DATE, -1);
		String pr_month_date = DateUtils.formatDate(c.getTime(),"yyyy-MM-dd"); //上个月最后一天
		
		// The month string is set to day 1, moved ahead one month and back one day, giving the
		// last day of this month for the history pass.
		c.setTime(DateUtils.getDateFromString(month, "yyyy-MM"));
		c.set(Calendar.DATE, 1); //日期设置为1
		c.add(Calendar.MONTH, 1);
		c.add(Calendar.DATE, -1);
		String next_month_day = DateUtils.formatDate(c.getTime(),"yyyy-MM-dd"); //当月最后一天	
		
		deleteMonthCustomerStatus(month); //根据月份先删除月度报表数据
		
		// Type 1 rows classify this month's returning customers by their earlier history. Type 2
		// rows classify every customer seen up to and including this month.
		RecordSet ls_month = getMonthCustomerStatus(month,pr_month_date); //统计当月的
		
		if(ls_month!=null && ls_month.size()>0){
					
			for(Record rs : ls_month){	
				
				rs.put("REPORT_MONTH", month);
				
				saveMonthCustomerStatus(rs,1);
			}
		}
		
		RecordSet ls_history = getMonthCustomerStatusHistory(month,next_month_day); //统计历史的
		
		if(ls_history!=null && ls_history.size()>0){
					
			for(Record rs : ls_history){	
				
				rs.put("REPORT_MONTH", month);
				
				saveMonthCustomerStatus(rs,2);
			}
		}
	}
	
	/**
	 * 统计当月顾客成熟度及活跃度
	 * @param month
	 * @param pr_month_date
	 * @return
	 */
	private RecordSet getMonthCustomerStatus(String month, String pr_month_date){
		
		StringBuffer sql = new StringBuffer();
		
		// Takes customers with CUSTOMER_STATUS 2 in the month and counts only their orders from
		// earlier months. Maturity comes from that count, and liveness from the days between the
		// last earlier order and the previous month's last day. Six earlier orders with the last
		// one 40 days back give '5-8单成长' and '2衰退'.
		sql.append(" SELECT a.MATURITY,a.LIVENESS,COUNT(1) CUSTOMER_COUNT FROM ( SELECT a.CUSTOMER_ID ,");
		sql.append(" CASE WHEN COUNT(1)>=9 THEN '9单成熟' WHEN COUNT(1)>=5 THEN '5-8单成长'  WHEN COUNT(1)=4 THEN '4单成长' WHEN COUNT(1)=3 THEN '3单成长' WHEN COUNT(1)=2 THEN '2单初级' ELSE '1单初级' END  MATURITY,");
		sql.append(" CASE WHEN DATEDIFF('").append(pr_month_date).append("',MAX(b.CREATE_DATE))>=315 THEN '4死亡' ");
		sql.append(" WHEN DATEDIFF('").append(pr_month_date).append("',MAX(b.CREATE_DATE))>=133 THEN '3流失' ");
		sql.append(" WHEN DATEDIFF('").append(pr_month_date).append("',MAX(b.CREATE_DATE))>=36 THEN '2衰退' ELSE '1活跃' END  LIVENESS");
		sql.append(" FROM (SELECT CUSTOMER_ID FROM t_report_order_detail a WHERE ");
		sql.append(" a.CREATE_MONTH = '").append(month).append("' AND a.CUSTOMER_STATUS=2 GROUP BY a.CUSTOMER_ID) a , t_report_order_detail b ");
		sql.append(" WHERE a.CUSTOMER_ID=b.CUSTOMER_ID AND b.CREATE_MONTH < '").append(month).append("' GROUP BY a.CUSTOMER_ID ) a GROUP BY a.MATURITY,a.LIVENESS");		

		return getSqlExecutorExtend_Read().executeRecordSet(sql.toString());
	}
	
	/**
	 * 统计历史的顾客成熟度及活跃度
	 * @param month
	 * @param next_month_day
	 * @return
	 */
	private RecordSet getMonthCustomerStatusHistory(String month, String next_month_day){
		
		StringBuffer sql = new StringBuffer();
		
		// Uses the same maturity and liveness bands as the current-month query. Here it counts
		// every order through this month and measures liveness to this month's last day, so a
		// customer ordering this month falls under 36 days and is '1活跃'.
		sql.append(" SELECT MATURITY,LIVENESS,COUNT(1) CUSTOMER_COUNT FROM (  ");
		sql.append(" SELECT a.CUSTOMER_ID, ");
		sql.append(" CASE WHEN COUNT(1)>=9 THEN '9单成熟' WHEN COUNT(1)>=5 THEN '5-8单成长'  WHEN COUNT(1)=4 THEN '4单成长' WHEN COUNT(1)=3 THEN '3单成长' WHEN COUNT(1)=2 THEN '2单初级' ELSE '1单初级' END  MATURITY,");
		sql.append(" CASE WHEN DATEDIFF('").append(next_month_day).append("',MAX(a.CREATE_DATE))>=315 THEN '4死亡'  ");
		sql.append(" WHEN DATEDIFF('").append(next_month_day).append("',MAX(a.CREATE_DATE))>=133 THEN '3流失'  ");
		sql.append(" WHEN DATEDIFF('").append(next_month_day).append("',MAX(a.CREATE_DATE))>=36 THEN '2衰退' ELSE '1活跃' END  LIVENESS ");
		sql.append(" FROM t_report_order_detail a   WHERE   a.CREATE_MONTH <='").append(month).append("'    GROUP BY a.CUSTOMER_ID "); //当月与之前统计的所有
		sql.append(" ) t GROUP BY MATURITY,LIVENESS  ");
		
		return getSqlExecutorExtend_Read().executeRecordSet(sql.toString());
	}

	/**
	 * 保存顾客成熟度及活跃度
	 * @param rs
	 * @param type
	 */
	private void saveMonthCustomerStatus(Record rs,int type){
		
		StringBuffer sql = new StringBuffer();
		
		sql.append(" insert into t_report_month_customer_status(TYPE,REPORT_MONTH,MATURITY,LIVENESS,CUSTOMER_COUNT) VALUES(");
		// TYPE is the only value written unquoted. It is 1 or 2 as passed by
		// query4SaveMonthCustomerStatus.
		sql.append(type).append(",");
		sql.append("'").append(rs.getString("REPORT_MONTH","")).append("',");
		sql.append("'").append(rs.getString("MATURITY","")).append("',");
		sql.append("'").append(rs.getString("LIVENESS","")).append("',");
		sql.append("'").append(rs.getString("CUSTOMER_COUNT","0")).append("')");
		
		getSqlExecutorExtend().executeUpdate(sql.toString());
	}
	
	/**
	 * 根据月份先删除顾客成熟度及活跃度月度报表数据
	 * @param report_month
	 */
	private void deleteMonthCustomerStatus(String report_month){
		
		String sql = "DELETE FROM t_report_month_customer_status WHERE REPORT_MONTH='"+report_month+"'";
		
		getSqlExecutorExtend().executeUpdate(sql);
	}

	/**
	 * 运行作业记录
	 * @param name
	 * @param msg
	 * @param status
	 * @param report_date
	 */
	@Override
	public void saveReportTasklog(String name, String msg, String status, String report_date){
		
		if(msg==null){
			msg = "";
		}
		
		// A message longer than 500 characters is cut to its first 490 before escaping. A null
		// message is stored as an empty string.
		msg = msg.length()>500?msg.substring(0, 490):msg;
		msg = escapeSql(msg);
		
		StringBuffer sql = new StringBuffer();

		sql.append("insert into t_report_task_log (NAME, STATUS, MSG,REPORT_DATE) values( ");

		sql.append("'").append(name).append("',");
		sql.append("'").append(status).append("',");
		sql.append("'").append(msg).append("',");
		sql.append("'").append(report_date).append("')");

		getSqlExecutorExtend().executeUpdate(sql.toString());
	}

	/**
	 * 月度报表渠道数据查询
	 * @param page 页数
	 * @param count 长度
	 * @param qp
	 * @return
	 */
	@Override
	public Record getMonthOrderChannel(int page, int count, QueryParams qp) {
		// The inputs are escaped before being embedded. `$1` is replaced by optional month bounds,
		// and `{0}` is left for getRecord to fill with the column list or the count expression.
		// Giving only startTime adds a single `>=` bound, and the TYPE filter always applies, even
		// when empty.
		String startTime = escapeSql(qp.getString("startTime",""));
		String endTime = escapeSql(qp.getString("endTime",""));
		String type = escapeSql(qp.getString("type", ""));
		String sql = "SELECT {0} FROM t_report_month_order_channel t WHERE t.TYPE='"+type+"'  $1  ";
		String where = "";
		if(startTime.length()>0){
			where=where+" AND t.REPORT_MONTH >= '"+startTime+"' ";
		}
		if(endTime.length()>0){
			where=where+" AND t.REPORT_MONTH <= '"+endTime+"' ";
		}
		sql = sql.replace("$1", where);
		return getRecord(page,count,sql," * "," ORDER BY t.REPORT_MONTH DESC,t.CHANNEL_PARENT_TYPE,t.CHANNEL_TYPE ");
	}

	@Override
	public Record getMonthOrderCustomer(int page, int count, QueryParams qp) {
		String startTime = escapeSql(qp.getString("startTime",""));
		String endTime = escapeSql(qp.getString("endTime",""));
		String type = escapeSql(qp.getString("type", ""));
		String sql = "SELECT {0} FROM t_report_month_customer_status t WHERE t.TYPE='"+type+"'  $1  ";
		String where = "";
		if(startTime.length()>0){
			where=where+" AND t.REPORT_MONTH >= '"+startTime+"' ";
		}
		if(endTime.length()>0){
			where=where+" AND t.REPORT_MONTH <= '"+endTime+"' ";
		}
		sql = sql.replace("$1", where);
		return getRecord(page, count, sql, " * ", " ORDER BY t.REPORT_MONTH DESC,t.LIVENESS,t.MATURITY ");
	}

	@Override
	public Record getMonthOrderDetail(int page, int count, QueryParams qp) {
		String startTime = escapeSql(qp.getString("startTime",""));
		String endTime = escapeSql(qp.getString("endTime",""));
		// `1=1` lets the optional bounds always start with AND. This reader has no TYPE filter.
		String sql = "SELECT {0} FROM t_report_month_order_detail t WHERE 1=1 $1  ";
		String where = "";
		if(startTime.length()>0){
			where=where+" AND t.REPORT_MONTH >= '"+startTime+"' ";
		}
		if(endTime.length()>0){
			where=where+" AND t.REPORT_MONTH <= '"+endTime+"' ";
		}
		sql = sql.replace("$1", where);
		return getRecord(page, count, sql, " * ", " ORDER BY t.REPORT_MONTH DESC,t.CUSTOMER_STATUS ");		
	}

	@Override
	public Record getMonthOrderProduct(int page, int count, QueryParams qp) {
		
		String startTime = escapeSql(qp.getString("startTime",""));
		String endTime = escapeSql(qp.getString("endTime",""));
		String sql = "SELECT {0} FROM t_report_month_order_product t WHERE 1=1 $1  ";
		String where = "";
		if(startTime.length()>0){
			where=where+" AND t.REPORT_MONTH >= '"+startTime+"' ";
		}
		if(endTime.length()>0){
			where=where+" AND t.REPORT_MONTH <= '"+endTime+"' ";
		}
		sql = sql.replace("$1", where);
		return getRecord(page, count, sql, " * ", " ORDER BY t.REPORT_MONTH DESC ,t.PRO_ID ");	
	}

	@Override
	public Record getMonthOrderRegion(int page, int count, QueryParams qp) {
		
		String startTime = escapeSql(qp.getString("startTime",""));
		String endTime = escapeSql(qp.getString("endTime",""));
		String sql = "SELECT {0} FROM t_report_month_order_region t WHERE 1=1 $1  ";
		String where = "";
		if(startTime.length()>0){
			where=where+" AND t.REPORT_MONTH >= '"+startTime+"' ";
		}
		if(endTime.length()>0){
			where=where+" AND t.REPORT_MONTH <= '"+endTime+"' ";
		}
		sql = sql.replace("$1", where);
		return getRecord(page, count, sql, " * ", " ORDER BY t.REPORT_MONTH DESC  ,t.REGION ");	
	}

	/**
	 * 转义SQL字符串常量中的反斜杠和单引号
	 * @param value
	 * @return
	 */
	private String escapeSql(String value){
		if(value==null){
			return value;
		}
		// Backslashes are doubled, then single quotes. `a'b\c` becomes `a''b\\c`, which the
		// database reads back as the original text.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * 单表分页查询
	 * @param page 当前页数
	 * @param count 每页显示行数
	 * @param query_sql 查询SQL(需要分页的)
	 * @param from_field 查询语句查询字段：可以为：" "
	 * @param end_sql 主order by
	 * @return
	 */
	private Record getRecord(int page, int count, String query_sql,String from_field,String end_sql){
		
		// MessageFormat treats a single quote as a quoting character, so every quote is doubled
		// first. After formatting, `t.TYPE='1'` comes back as `t.TYPE='1'` with `{0}` replaced,
		// and an escaped `''` inside a value survives as `''`.
		query_sql = query_sql.replace("'", "''"); //MessageFormat中单引号需转义
		
		/** 以下计算总数 */
		int rowNum = (int)getSqlExecutor_Read().executeRecord(MessageFormat.format(query_sql,"count(1) as COUNT1"), null).getInt("COUNT1");
		
		/** 总页数 */
		int page_count = 0;
		// Page count is rowNum divided by count, rounded up. 25 rows at 10 per page give 3, and
		// zero rows give 0.
		if(rowNum >0){
			if(rowNum%count==0){
				page_count = rowNum/count;
			}else{
				page_count = rowNum/count+1;
			}
		}

		// Page 0 and page 1 both start at offset 0. Page 3 at 10 per page starts at offset 20.
		int p = 0;
		if(page ==0 || page ==1){
			p = 0;
		}else{
			p=(page-1)*count;
		}
				
		String col = " "+from_field+" ";

		// The same template, filled with the column list, gets the ORDER BY and the MySQL-style
		// LIMIT offset,count appended. The count query above ran without them.
		query_sql =MessageFormat.format(query_sql, col);
		query_sql = query_sql +end_sql +" LIMIT "+p+","+count+" ";	
		
		RecordSet cash = getSqlExecutor_Read().executeRecordSet(query_sql);
		
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT",rowNum);
		out_rec.put("PAGE_COUNT",page_count);
		// A page of 0 is reported as current page 1, matching the offset used. DATAS holds this
		// page's rows and ROWS_COUNT the total before paging.
		if(page !=0 && page !=1){
			out_rec.put("CURRENT_PAGE",page);
		}else{
			out_rec.put("CURRENT_PAGE",1);
		}
		out_rec.put("PAGE_SIZE",count);
		out_rec.put("DATAS",cash);
		return out_rec;
	}
}
