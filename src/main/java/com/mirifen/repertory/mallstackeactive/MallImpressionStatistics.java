/*
 * Turns one day's page-view rows from t_mall_active_pv into daily counts and passes them to the
 * active-version totals logic. bulidData(String) has each query builder put a SQL string into a
 * shared map, keyed by the statistic it fills. bulidData(Map) then runs each query on the read
 * executor and passes the result set and its key to buildActiveTotal4Version. bulidData4Date
 * repeats the daily build on a background thread, from the day after a start date up to today.
 * getStatistics reads the stored totals back from t_mall_active_total, summed per day and version
 * detail, one page at a time; the bindcode field scopes both the builders and this read-back.
 */
package com.mirifen.repertory.mallstackeactive;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.repertory.mallredpackets.MallGrouponStatisticsLogic;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MallImpressionStatistics extends SQLExecutorBase implements MallGrouponStatisticsLogic, Initializable {
	/**
	 * MySQL date_format pattern that keeps only the date part and writes midnight, so every
	 * CREATE_TIME of one day lands in the same bucket; a row at 14:35:10 is counted under that
	 * day's 00:00:00.
	 */
	private final String format = "%Y-%m-%d 00:00:00";
	
	/**
	 * Bind code that every builder except getInfoButtonClick filters on, and the only one
	 * getStatistics reads; it is written into the SQL text as is.
	 */
	private String bindcode = "dfc6e0aa769345c2b23ad2dab19ffaa6";
	/**
	 * Builds and stores every daily statistic for one day. date must be non-null, and an empty
	 * string selects today from DateUtils.date().
	 */
	@Override
	public void bulidData(String date) {
		String temp = GlobalConfig.get().getString("server.web.host");
		// A host name containing test or check reassigns the bindcode field, and that value stays
		// on this instance for later calls, getStatistics included.
		if (temp.contains("test") || temp.contains("check")){
			bindcode = "dfc6e0aa769345c2b23ad2dab19ffaa6";
		}
		String t = DateUtils.date();
		if(!date.isEmpty()) {
			// Doubles each backslash and each single quote so the value stays inside the quoted
			// SQL literals the builders write; a'b becomes a''b.
			t = date.replace("\\", "\\\\").replace("'", "''");
		}
		// Key is the statistic name passed on to buildActiveTotal4Version, value is the SQL. The
		// eleven builders each use a different key, so none overwrites another.
		Map<String,String> map = new HashMap<String,String>();
		
		getFirstUv(t, map); //首次
		getJoinGrouponButtonNum(t, map);
		getMallButtonClick(t, map);
		getStartButtonNum(t, map);
		getInfoPageUv(t, map);
		getInfoButtonClick(t, map);
		getOrderConfirUv(t, map);
		getInviteButtonClick(t, map);	
		getNewUserSubSUBSCRIBEUv(t, map); 
		getNewUserSuccess(t, map);
		getNewUserSuccess4Index(t, map);
	
		// Runs only after all eleven builders have filled the map, so every query in one call
		// covers the same day.
		bulidData(map);
		
		
	}
	
	/**
	 * Runs every query in the map and passes each result on with its key. HashMap iteration has no
	 * fixed order, so statistics are written in no set sequence. One try covers the whole loop, so
	 * the first failing query or write ends it, the remaining entries are skipped, and only the
	 * message is logged.
	 */
	@Override
	public void bulidData(Map<String,String> map){
		try{
			for (Map.Entry<String,String> entry : map.entrySet()) {  
				log.info("朋友印象统计:"+entry.getKey()+":"+entry.getValue()+";"); 
				GlobalLogics.getMallActiveVersion().buildActiveTotal4Version(getSqlExecutor_Read().executeRecordSet(entry.getValue()),entry.getKey());
			}
		}catch(Exception e){
			log.error("朋友印象统计出错," + e.getMessage());
		}
		
	}
	
	/**
	 * Creates a one-thread pool, submits one task and shuts the pool down at once; shutdown only
	 * refuses new tasks, so this returns while the task keeps running. The task starts at i=1, so
	 * day t itself is never rebuilt. With t two days before today, it builds t+1, then t+2, which
	 * equals today, and stops. The day is built before the check, so a t on or after today still
	 * builds one day, t+1. String compareTo orders dates correctly only while both sides use the
	 * yyyy-MM-dd form.
	 */
	@Override
	public void bulidData4Date(final String t) {
		try {
			ExecutorService pool = Executors.newFixedThreadPool(1);  
			pool.execute(new Runnable() {  
				@Override
				public void run() {
					boolean b = true;
					String date =t;
					int i=0;
					while(b){
						i++;
						String t1 =  DateUtils.getAddDateByDay(date,i, "yyyy-MM-dd");
						bulidData(t1);
						// 逐日补算，到当天为止
						if (t1.compareTo(DateUtils.date()) >= 0){
							b = false;
							break;
						}
						
					}
				}  
			});  
			pool.shutdown();  
		} catch (Exception e) {
	         log.debug(e.getMessage());
	    }
	}

	
	// 首次进入人数[pv]
	public Map<String,String> getFirstUv(String date,Map<String,String> map) {
		// Shared pattern: the inner query groups by day bucket, customer and version detail, so
		// each customer appears once per day and version. The outer count(1) therefore gives
		// distinct customers, with LEVEL fixed at 1. The CREATE_TIME range is the half-open [date,
		// date + 1 day), covering one whole day without overlap. Here the page is labelIndex.html.
		String sql = new StringBuilder().append("select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID, count(1) COUNT from (SELECT  BIND_CODE,")
				.append("date_format(pv.CREATE_TIME,'").append(format).append("') CREATE_TIME,")
				.append("pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID from t_mall_active_pv pv ")
				.append("  where  pv.PAGE='/active/singles/labelIndex.html'")
				.append("  and pv.BIND_CODE='").append(bindcode).append("'") 
				.append("        and pv.CREATE_TIME>='").append(date).append("'")
				.append(" and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ")
				.append(" GROUP BY date_format(pv.CREATE_TIME,'").append(format).append("'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t ")
				.append(" group by BIND_CODE,CREATE_TIME, VERSION_DETAIL_ID")
				.toString();
		map.put("FIRST_PAGE_UV", sql);
		return map;
	}
 
	/**
	 * Distinct customers per day and version with a submission_btn entry, stored as PAY_CLICK1;
	 * the inner LEVEL column is not selected by the outer query.
	 */
	public Map<String,String> getJoinGrouponButtonNum(String date,Map<String,String> map){
		String sql = new StringBuilder()
		.append("select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( select pv.BIND_CODE,")
		.append("date_format(pv.CREATE_TIME,'").append(format).append("') CREATE_TIME,pv.CUSTOMER_ID,1 LEVEL,VERSION_DETAIL_ID ")
		.append("  from t_mall_active_pv pv")
		.append("  where pv.BIND_CODE='").append(bindcode).append("'") 
		.append("  and pv.CREATE_TIME>='").append(date).append("'")
		.append(" and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ")
		.append("   and pv.PAGE='submission_btn'")
		.append("  group by pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(format).append("')")
		.append(",pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) T  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID")
		.toString();
		map.put("PAY_CLICK1", sql);
		return map;
	}
	
	/**
	 * Distinct customers per day and version who opened myResult.html, stored as NEWS_CLICK.
	 */
	public Map<String,String> getMallButtonClick(String date,Map<String,String> map){
		String sql = new StringBuilder()
		.append("select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from (   SELECT pv.BIND_CODE,")
		.append("date_format(pv.CREATE_TIME,'").append(format).append("') CREATE_TIME," )
		.append("1 LEVEL,pv.CUSTOMER_ID, VERSION_DETAIL_ID ")
		.append("  from t_mall_active_pv pv ")
		.append("  where pv.BIND_CODE='").append(bindcode).append("'") 
		.append("  and pv.PAGE='/active/singles/myResult.html' ")
		.append(" and pv.CREATE_TIME>='").append(date).append("'")
		.append(" and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ")
		.append(" GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(format).append("'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) T ")
		.append("  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID")
		.toString();
		map.put("NEWS_CLICK", sql);
		return map;
	}

	/**
	 * Distinct customers per day and version with an add_btn entry, stored as CORPORATE_NUM.
	 */
	public Map<String,String> getStartButtonNum(String date,Map<String,String> map){
		String sql = new StringBuilder()
		.append("select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( SELECT pv.BIND_CODE,")
		.append("date_format(pv.CREATE_TIME,'").append(format).append("') CREATE_TIME ,pv.CUSTOMER_ID ,pv.VERSION_DETAIL_ID ")
			.append(" from t_mall_active_pv pv ")
			.append("  where pv.BIND_CODE='").append(bindcode).append("'") 
			.append("  and pv.PAGE='add_btn' ")
			.append(" and pv.CREATE_TIME>='").append(date).append("'")
			.append(" and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ")
			.append(" GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(format).append("')") 
			.append(" ,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t ") 
			.append(" group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID")
			.toString();
		map.put("CORPORATE_NUM", sql);
		return map;
	}
	
	/**
	 * Distinct customers per day and version who opened receive.html, stored as SHARE_UV1.
	 */
	public Map<String,String> getInfoPageUv(String date,Map<String,String> map){
		String sql = new StringBuilder()
		.append("select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from (  SELECT pv.BIND_CODE,")
		.append("date_format(pv.CREATE_TIME,'").append(format).append("') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID ")
			.append(" from t_mall_active_pv pv ")
			.append("  where pv.BIND_CODE='").append(bindcode).append("'") 
			.append("  and pv.PAGE='/active/singles/receive.html'")
			.append(" and pv.CREATE_TIME>='").append(date).append("'")
			.append(" and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ")
			.append(" GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(format).append("'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t ")
			.append(" group by BIND_CODE,CREATE_TIME, VERSION_DETAIL_ID")
			.toString();
		map.put("SHARE_UV1", sql);
		return map;
	}

	
	// 不按 BIND_CODE 过滤，外层按 BIND_CODE 分组
	public Map<String,String> getInfoButtonClick(String date,Map<String,String> map){
		// With no filter, one day and version can yield several rows, one per BIND_CODE, and each
		// is passed on under PAY_CLICK2.
		String sql = new StringBuilder()
		.append("select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( SELECT pv.BIND_CODE,")
		.append("date_format(pv.CREATE_TIME,'").append(format).append("') CREATE_TIME,1 LEVEL,pv.CUSTOMER_ID, VERSION_DETAIL_ID ")
			.append(" from t_mall_active_pv pv ")
			.append("  where pv.PAGE='generate_btn' ")
			.append(" and pv.CREATE_TIME>='").append(date).append("'")
			.append(" and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ")
			.append(" GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(format).append("'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) T ") 
			.append(" group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID ")
			.toString();
		map.put("PAY_CLICK2", sql);
		return map;
	}	
	
	/**
	 * Distinct customers per day and version with a btn_25 entry, stored as PRIZE_COUNT.
	 */
	public Map<String,String> getOrderConfirUv(String date,Map<String,String> map){
		String sql = new StringBuilder()
			.append("select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( SELECT pv.BIND_CODE,")
			.append("date_format(pv.CREATE_TIME,'").append(format).append("') CREATE_TIME,1 LEVEL,pv.CUSTOMER_ID,VERSION_DETAIL_ID ")
			.append("  from t_mall_active_pv pv ")
			.append("  where pv.BIND_CODE='").append(bindcode).append("'") 
			.append("  and pv.PAGE='btn_25' ")
			.append("  and pv.CREATE_TIME>='").append(date).append("'")
			.append(" and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ")
			.append(" GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(format).append("'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) T ")
			.append(" group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID ")
			.toString();
		map.put("PRIZE_COUNT", sql);
		return map;
	}
	
	/**
	 * Private, unlike the other builders, so only bulidData(String) reaches it; it counts
	 * ticket_btn customers as NO_COUPON_NUM.
	 */
	private Map<String,String> getInviteButtonClick(String date,Map<String,String> map){
		String sql = new StringBuilder()
		.append("select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( SELECT pv.BIND_CODE,")
			.append("date_format(pv.CREATE_TIME,'").append(format).append("') CREATE_TIME,1 LEVEL,pv.CUSTOMER_ID, VERSION_DETAIL_ID ")
			.append("  from t_mall_active_pv pv ")
			.append("  where pv.BIND_CODE='").append(bindcode).append("'") 
			.append("  and pv.PAGE='ticket_btn'")
			.append(" and pv.CREATE_TIME>='").append(date).append("'")
			.append(" and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ")
			.append(" GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(format).append("'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) T") 
			.append(" group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID ")
			.toString();
		map.put("NO_COUPON_NUM", sql);
		return map;
	}
	
	
	// 按次数统计，不按用户去重
	public Map<String,String> getNewUserSubSUBSCRIBEUv(String date,Map<String,String> map){
		// A single-level query with no LEVEL column, unlike the other builders; three go_index
		// rows from one customer on one day add 3 to SHARE_UV2.
		String sql = new StringBuilder()
				.append(" SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(format).append("'")
				.append(") CREATE_TIME,pv.VERSION_DETAIL_ID,count(1) COUNT from t_mall_active_pv pv ")
				.append("   where pv.BIND_CODE='").append(bindcode).append("'") 
				.append("  and pv.PAGE='go_index'")
				.append(" and pv.CREATE_TIME>='").append(date).append("'")
				.append(" and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day) ")
				.append(" GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(format).append("'),pv.VERSION_DETAIL_ID ") 
				.toString();
		map.put("SHARE_UV2", sql);
		return map;
	}
	
	/**
	 * Distinct customers per day and version with a go_myFriends entry, stored as COUPON1_NUM.
	 */
	public Map<String,String> getNewUserSuccess(String date,Map<String,String> map){
		String sql = new StringBuilder()
		.append("select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( SELECT pv.BIND_CODE,")
			.append("date_format(pv.CREATE_TIME,'").append(format).append("') ")
			.append("CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID from t_mall_active_pv pv  ")
			.append("   where pv.BIND_CODE='").append(bindcode).append("'  ") 
			.append(" and pv.PAGE='go_myFriends'")
			.append(" and pv.CREATE_TIME>='").append(date).append("'")
			.append(" and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day)") 
			.append(" GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(format).append("'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID)") 
			.append(" t  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID")
			.toString();
		map.put("COUPON1_NUM", sql);
		return map;
	}
	
	
	/**
	 * Distinct customers per day and version with a qrcode_page entry, stored as
	 * ORDER_CUSTOMER_NUM.
	 */
	public Map<String,String> getNewUserSuccess4Index(String date,Map<String,String> map){
		String sql = new StringBuilder()
		.append("select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( SELECT pv.BIND_CODE,")
			.append("date_format(pv.CREATE_TIME,'").append(format).append("') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID ")
			.append(" from t_mall_active_pv pv ")
			.append("   where pv.BIND_CODE='").append(bindcode).append("'  ") 
			.append(" and pv.PAGE='qrcode_page'")
			.append(" and pv.CREATE_TIME>='").append(date).append("'")
			.append(" and pv.CREATE_TIME<date_add('").append(date).append("',interval +1 day)") 
			.append(" GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'").append(format).append("'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) ")
			.append("t  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID")
			.toString();
		map.put("ORDER_CUSTOMER_NUM", sql);
		return map;
	}
	
	
	/**
	 * The bindcode argument is replaced by the field at once, so the caller's value is never used.
	 * startTime and endTime are inclusive bounds on the stored day; each is skipped when empty,
	 * and both must be non-null. Returns a Record holding ROWS_COUNT, PAGE_COUNT, CURRENT_PAGE,
	 * PAGE_SIZE and the page rows as DATAS.
	 */
	@Override
	public Record getStatistics(String bindcode,int page,int count,String startTime,String endTime) {
		bindcode = this.bindcode;
		
		// {0} is the MessageFormat slot for the select list; $1 is a plain-text slot for the date
		// filter.
		String sql = "SELECT {0} from t_mall_active_total t " 
				+ " left JOIN t_mall_release_version_detail t4 on t4.VERSION_DETAIL_ID=t.VERSION_DETAIL_ID "
				+ "   where t.BIND_CODE='" + bindcode + "' $1  ";
		
		String where = "";
		if (startTime.length() > 0) {
			where = where + " AND t.CREATE_TIME >= '" + startTime.replace("\\", "\\\\").replace("'", "''") + "' ";
		}
		if (endTime.length() > 0) {
			where = where + " AND t.CREATE_TIME <= '" + endTime.replace("\\", "\\\\").replace("'", "''") + "' ";
		}
		
		// The filter is spliced in before quotes are doubled, so its quotes are doubled too and
		// come back intact from MessageFormat. For example, an escaped '' becomes '''' and returns
		// to ''.
		sql = sql.replace("$1", where);
		
		// MessageFormat 中单引号需成对书写
		sql = sql.replace("'", "''");
		// Logs the count form of the template, without the GROUP BY wrapper that the real count
		// query adds.
		log.info("sql=" + MessageFormat.format(sql, "count(1) as COUNT1"));
		// The same template, grouped as the data query is, is first counted to get the total row
		// count for paging.
		int rowNum = (int) getSqlExecutor_Read().executeRecord("SELECT count(1) as COUNT1 from (" + MessageFormat.format(sql, "1")
				+ " GROUP BY t.CREATE_TIME,t4.VERSION_DETAIL_NAME,t4.VERSION_DETAIL_ID) g").getInt("COUNT1");
		
    	// Ceiling of rowNum / count: 25 rows with count 10 give two full pages plus one partial
    	// page, so 3; 0 rows give 0.
    	int page_count = 0;
    	
    	if (rowNum > 0) {
    		if (rowNum % count == 0) {
    			page_count = rowNum / count;
    		} else {
    			page_count = rowNum / count + 1;
    		}
    	}

    	// LIMIT offset: pages 0 and 1 both start at row 0, and page 3 with count 10 starts at row
    	// 20.
    	int p = 0;
    	if ((page == 0) || (page == 1)) {
    		p = 0;
    	} else {
    		p = (page - 1) * count;
    	}

        // Sums every stored statistic column per day and version detail. It holds no quotes or
        // braces, so formatting it into the template needs no escaping.
        String col =" t.CREATE_TIME,"
		        +"  t4.VERSION_DETAIL_NAME,  "
		        +"  t4.VERSION_DETAIL_ID, "
		        +"  sum(t.ALL_LEVEL_NUM) ALL_LEVEL_NUM,"
		        +"  sum(t.ORALLY_NUM1) ORALLY_NUM1,"
		        +"  sum(t.ORALLY_NUM2) ORALLY_NUM2,"
		        +"  sum(t.INVITE_COUNT) INVITE_COUNT,"
		        +"  sum(t.NO_COUPON_NUM) NO_COUPON_NUM,"
		        +" "
				+"  sum(t.SUBSCRIBE_COUNT) SUBSCRIBE_COUNT,  "
				+"  sum(t.LIMIT_ACTIVE_NUM) LIMIT_ACTIVE_NUM,"
				+"  sum(t.COUPON2_NUM) COUPON2_NUM,"
		          
				+"  sum(t.PAY_COUNT) PAY_COUNT,"
				+"  sum(t.INVITE_UV) INVITE_UV,"
				+"  sum(t.SHARE_UV1) SHARE_UV1,"
				+"  sum(t.PRIZE_COUNT) PRIZE_COUNT,"
				+"  sum(t.PAY_CLICK2) PAY_CLICK2,"
				+"  sum(t.NEWS_CLICK) NEWS_CLICK,"
				+"  sum(t.CORPORATE_NUM) CORPORATE_NUM,"
				+"  sum(t.SHARE_UV2) SHARE_UV2,"
				+"  sum(t.SUCCESS_SHARE_COUNT) SUCCESS_SHARE_COUNT,"
				+"  sum(t.PAY_CLICK1) PAY_CLICK1,"
				+"  sum(t.COUPON_NUM1) COUPON_NUM1,"
				+"  sum(t.COUPON_NUM2) COUPON_NUM2,"
				+"  sum(t.COUPON1_NUM) COUPON1_NUM,"
				+"  sum(t.ORDER_CUSTOMER_NUM) ORDER_CUSTOMER_NUM, "
				+
				"sum(t.RED_FIRST_PAGE_UV) RED_FIRST_PAGE_UV,"
				+"sum(t.RED_INVITE_COUNT) RED_INVITE_COUNT,"
				+"sum(t.RED_CORPORATE_NUM) RED_CORPORATE_NUM,"
				+"sum(t.RED_SHARE_UV2) RED_SHARE_UV2,"
				+"sum(t.RED_INVITE_UV) RED_INVITE_UV,"
				+"sum(t.RED_OTHER_LEVEL_NUM) RED_OTHER_LEVEL_NUM,"
				+"sum(t.OTHER_LEVEL_NUM) OTHER_LEVEL_NUM,"
				+"sum(t.RED_SHARE_UV1) RED_SHARE_UV1,"
				+
				"sum(t.share_Invite_PAY_COUNT) share_Invite_PAY_COUNT,"
				+" sum(t.index_Invite_PAY_COUNT) index_Invite_PAY_COUNT,"
				+" sum(t.share_Invite_COUPON2_NUM) share_Invite_COUPON2_NUM,"
				+" sum(t.index_Invite_COUPON2_NUM) index_Invite_COUPON2_NUM,"
				+
				" sum(t.RED_PRIZE_COUNT) RED_PRIZE_COUNT,"
				+"sum(t.RED_ALL_LEVEL_NUM) RED_ALL_LEVEL_NUM, "
				
				+"sum(t.FIRST_PAGE_UV) FIRST_PAGE_UV "; 
        // After this format the doubled quotes are single again, so GROUP BY and LIMIT are
        // appended as plain SQL. The grouping matches the count query, so ROWS_COUNT equals the
        // number of grouped rows; rows come newest day first.
        sql = MessageFormat.format(sql, col);

    	
		sql += " GROUP BY t.CREATE_TIME,t4.VERSION_DETAIL_NAME,t4.VERSION_DETAIL_ID  ORDER BY t.CREATE_TIME desc LIMIT " + p +"," + count+ " " ;
		
		log.info("统计查询sql=" + sql);
		RecordSet cash = getSqlExecutor_Read().executeRecordSet(sql);
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", Integer.valueOf(rowNum));
		out_rec.put("PAGE_COUNT", Integer.valueOf(page_count));
		// Reports page 0 as 1, matching the zero offset used for it.
		if ((page == 0) || (page == 1)) {
			out_rec.put("CURRENT_PAGE", Integer.valueOf(1));
		} else {
			out_rec.put("CURRENT_PAGE", Integer.valueOf(page));
		}
		out_rec.put("PAGE_SIZE", Integer.valueOf(count));
		out_rec.put("DATAS", cash);
		return out_rec;
	}

	/**
	 * Always returns null, so callers receive no Record.
	 */
	@Override
	public Record getLinkGrouponStatistics(int page, int count, String startTime,String endTime) {
		return null;
	}

}
