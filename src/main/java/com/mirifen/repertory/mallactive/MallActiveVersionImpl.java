/*
 * Builds daily statistics for activities from scan, page-view, share, invite, customer, coupon and
 * order tables. Each public entry point picks a day, fills a Map from a statistic's column name to
 * a SELECT string through the builder methods, then runs every query on the read executor.
 * Per-version, BD and daily results go to buildActiveTotal4Version, which upserts one column of
 * t_mall_active_total per result row in a single transaction. City and national results go to the
 * MallActiveLogic obtained from GlobalLogics. Map keys double as column names, and each query must
 * select the key and COUNT columns its receiver reads.
 */
package com.mirifen.repertory.mallactive;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;

/**
 * SQLExecutorBase supplies the read and write executors and the log used below. The only field
 * declared here is the constant format, so an instance holds no per-run data and each run builds
 * its own query map.
 */
public class MallActiveVersionImpl extends SQLExecutorBase implements
		MallActiveVersionLogic {

	/**
	 * MySQL date_format pattern that keeps the date and zeroes the clock, so all rows of one day
	 * collapse into a single CREATE_TIME bucket; for example a row stamped 14:35 on day D is
	 * reported as D 00:00:00. buildData4Daily and all city and national builders use this field,
	 * while bulidData and bulidData4BD shadow it with a local of equal value.
	 */
	private final String format = "%Y-%m-%d 00:00:00";

	/**
	 * 版本按活动浏览统计
	 */
	@Override
	public void bulidData(String date){
		// DateUtils.date() supplies the day when the caller passes an empty string. date must not
		// be null, because isEmpty is called on it directly.
		String t = DateUtils.date();
		if (!date.isEmpty()) {
			// The caller's day is spliced into SQL literals as the window start, so it is escaped
			// before any query is built.
			t = escapeSql(date);
		}
		// Exclusive upper bound of the window: the queries keep rows with time >= t and < t1. With
		// t1 one day after t, that selects exactly one day.
		String t1 = DateUtils.getAddDateByDay(t, 1, "yyyy-MM-dd");
		// Maps a t_mall_active_total column name to the SELECT that fills it; a later put with the
		// same key would replace the earlier query. A hash map does not keep insertion order, so
		// the queries run in no fixed order.
		Map<String, String> map = new HashedMap();
		String format = "%Y-%m-%d 00:00:00";
		// Adds the six per-version queries for [t, t1) to map; nothing runs until the loop below.
		getSql4NoCorporate(t, t1, map, format);
		// One try covers the whole loop: an exception from any query or write stops all remaining
		// entries, and it is only logged, not rethrown.
		try{
			for (Map.Entry<String, String> entry : map.entrySet()) {
				log.info("版本统计:" + entry.getKey() + ":" + entry.getValue() + ";");
				// Runs the query on the read executor and upserts its COUNT into the column named
				// by the map key.
				this.buildActiveTotal4Version(getSqlExecutor_Read().executeRecordSet(entry.getValue()), entry.getKey());
			}
		}catch(Exception e){
			log.error("版本统计出错"+e.getMessage());
		}

	}

	/**
	 * 版本按BD优惠劵统计
	 */
	@Override
	public void bulidData4BD(String date){
		// Same default-or-escaped day as bulidData. No end bound is computed here, because each BD
		// query derives it in SQL with date_add(date, interval +1 day).
		String t = DateUtils.date();
		if (!date.isEmpty()) {
			t = escapeSql(date);
		}
		Map<String, String> map = new HashedMap();
		String format = "%Y-%m-%d 00:00:00";
		// Nine builders add nine distinct keys, so none overwrites another. Most of these queries
		// select no VERSION_DETAIL_ID, so their rows are stored under an empty version.
		buildActiveData4CouponNum1(t, map, format);
		buildActiveData4CouponNum2(t, map, format);
		buildActiveData4Orally1(t,map,format);
		buildActiveData4Orally2(t,map,format);
		buildActiveData4NotFirstLevel(t,map,format);
		buildActiveData4CouponNum3(t,map,format);
		buildActiveData4CouponNum4(t,map,format);
		buildActiveData4CouponNum5(t,map,format);
		buildActiveData4NewUserOrder(t,map,format);
		// As in bulidData, the first failing entry ends the loop, and only its message is logged.
		try{
			for (Map.Entry<String, String> entry : map.entrySet()) {
				log.info("BD优惠券统计:" + entry.getKey() + ":" + entry.getValue() + ";");
				this.buildActiveTotal4Version(getSqlExecutor_Read().executeRecordSet(entry.getValue()), entry.getKey());
			}
		}catch(Exception e){
			log.error("BD优惠券统计"+e.getMessage());
		}

	}

	/**
	 * 统计汇总
	 *
	 * @param rs
	 *            活动信息
	 * @param field
	 *            统计字段
	 */
	@Override
	public boolean buildActiveTotal4Version(RecordSet rs,String field){
		// Holds the existence probe for the current record and is overwritten on each pass.
		String sql = "";
		// Statements are only collected here and run together after the loop, so nothing is
		// written until every record has been probed.
		List<String> updateSql = new ArrayList<>();

		// Each record must carry BIND_CODE, CREATE_TIME and COUNT. LEVEL falls back to 1 and
		// VERSION_DETAIL_ID to an empty string when a row lacks them.
		for (Record r : rs) {
			String bindCode = escapeSql(r.getString("BIND_CODE"));
			String createTime = escapeSql(r.getString("CREATE_TIME"));
			String versionDetailId = escapeSql(r.getString("VERSION_DETAIL_ID",  ""));
			// Probes for a row with the same BIND_CODE, CREATE_TIME, LEVEL and VERSION_DETAIL_ID;
			// these four columns together identify one summary row.
			sql = "select 1 from t_mall_active_total where BIND_CODE='"+bindCode+"' and CREATE_TIME='"+createTime+"' and LEVEL="+r.getInt("LEVEL",1L)+" and VERSION_DETAIL_ID='"+versionDetailId+"'";
			// The probe runs before any statement of this batch executes. Two records with the
			// same key in one set therefore both find no row.
			Object o=getSqlExecutor_Read().executeScalar(sql);
			// No row yet: inserts one that sets the key, UPDATE_TIME and only the column named by
			// field. Other statistic columns are not set by this statement.
			if(o==null){
				updateSql.add("insert into t_mall_active_total(UPDATE_TIME,BIND_CODE,CREATE_TIME,LEVEL,VERSION_DETAIL_ID," + field + ") values(now(), '" + bindCode + "','" +createTime+"',"+ r.getInt("LEVEL",1L)+",'"+ versionDetailId + "'," + r.getInt("COUNT") + ")");
			}else{
				// Row exists: overwrites field with this run's COUNT instead of adding to it, so
				// rerunning a day replaces its figure. For example, a stored 7 followed by a rerun
				// that yields 9 leaves 9.
				updateSql.add("update t_mall_active_total  set " + field + "=" + r.getInt("COUNT") + ",UPDATE_TIME=now() where BIND_CODE='" + bindCode + "' and CREATE_TIME='" +createTime+"' and LEVEL="+ r.getInt("LEVEL",1L)+" and VERSION_DETAIL_ID='"+ versionDetailId + "'");
			}
		}
		// An empty result set produces no statements and returns false; the callers in this file
		// ignore the result. Otherwise all inserts and updates run in one transaction, and that
		// call's success() is returned.
		if(!updateSql.isEmpty()){
			return getSqlExecutorExtend().updateWithTrans(updateSql).success() ;
		}
		return false;
	}

	/**
	 * 统计汇总
	 *
	 * @param rs
	 *            活动信息
	 * @param field
	 *            统计字段
	 */
	@Override
	public boolean buildActiveTotal4Decimal(RecordSet rs,String field){
		String sql = "";
		List<String> updateSql = new ArrayList<>();

		// Same four-column upsert as buildActiveTotal4Version. The only difference is that COUNT
		// is read with getDecimal instead of getInt.
		for (Record r : rs) {
			String bindCode = escapeSql(r.getString("BIND_CODE"));
			String createTime = escapeSql(r.getString("CREATE_TIME"));
			String versionDetailId = escapeSql(r.getString("VERSION_DETAIL_ID",  ""));
			sql = "select 1 from t_mall_active_total where BIND_CODE='"+bindCode+"' and CREATE_TIME='"+createTime+"' and LEVEL="+r.getInt("LEVEL",1L)+" and VERSION_DETAIL_ID='"+versionDetailId+"'";
			Object o=getSqlExecutor_Read().executeScalar(sql);
			if(o==null){
				updateSql.add("insert into t_mall_active_total(UPDATE_TIME,BIND_CODE,CREATE_TIME,LEVEL,VERSION_DETAIL_ID," + field + ") values(now(), '" + bindCode + "','" +createTime+"',"+ r.getInt("LEVEL",1L)+",'"+ versionDetailId + "'," + r.getDecimal("COUNT") + ")");
			}else{
				updateSql.add("update t_mall_active_total  set " + field + "=" + r.getDecimal("COUNT") + ",UPDATE_TIME=now() where BIND_CODE='" + bindCode + "' and CREATE_TIME='" +createTime+"' and LEVEL="+ r.getInt("LEVEL",1L)+" and VERSION_DETAIL_ID='"+ versionDetailId + "'");
			}
		}
		// Same empty-set rule: no statements are built, and false is returned.
		if(!updateSql.isEmpty()){
			return getSqlExecutorExtend().updateWithTrans(updateSql).success() ;
		}
		return false;
	}

	public void  buildActiveData4Coupon(String date){

	}

	/**
	 * Appends six queries for [t, t1): scanners, successful sharers, paid customers at LEVEL 1 and
	 * 2, all paid customers, coupons used, and coupons used by LEVEL 1 and 2 customers. It only
	 * fills map; running the queries is the caller's job, as in bulidData.
	 */
	@Override
	public void getSql4NoCorporate(String t, String t1,Map<String, String> map, String format) {

		getSql4SCAN_COUNT1(t, t1, map, format);
		// 分享成功数
		getSql4SuccessShare(t, t1, map, format);
		// 完成支付数
		getSql4PAY_COUNT(t, t1, map, format);

		getSql4PAY_ALL_COUNT(t, t1, map, format);

		getSql4CASH_USED_COUNT(t, t1, map, format);
		// 首次领取优惠劵
		getSql4CASH_USED_COUNT_FIRST(t, t1, map, format);
	}

	/**
	 * 版本定时汇总
	 */
	@Override
	public void buildData4Daily(String date) {
		// Same default-or-escaped day as the other entry points.
		String t = DateUtils.date();
		if (!date.isEmpty()) {
			t = escapeSql(date);
		}
		// End of the [t, t1) window, used by the builders that take two bounds.
		String t1 = DateUtils.getAddDateByDay(t, 1, "yyyy-MM-dd");
		// The sixteen keys added below are all distinct, so each names its own column and none
		// replaces another.
		Map<String, String> map = new HashMap<>();

		// These builders take both bounds. buildActiveData4SUBSCRIBE, buildSql4FirstPageWindow and
		// buildSql4WidnowButton take only t and compute the end in SQL.
		getSql4SHARE_UV1(t, t1, map, format);
		getSql4SHARE_UV2(t, t1, map, format);
		getSql4PAY_CLICK1(t, t1, map, format);
		getSql4PAY_CLICK2(t, t1, map, format);
		getSql4NEWS_CLICK(t, t1, map, format);
		getSql4FIRST_PAGE_UV(t, t1, map, format);
		// 按时间 和邀请页分享  INVITE__PAGE_SHARE_COUNT
		getSql4INVITE__PAGE_SHARE_COUNT(t, t1, map, format);
		getSql4INVITE_PAGE_UV(t, t1, map, format);
		// 按日结关注数
		getSql4NewSubscribeUv(t, t1, map, format);
		getSql4NewSubscribeCount(t, t1, map, format);
		getSql4INVITE_UV(t, t1, map, format);
		getSql4INVITE_COUNT(t, t1, map, format);
		// 获奖人数 PRIZE_COUNT
		getSql4PRIZE_COUNT(t, t1, map, format);
		//关注
		buildActiveData4SUBSCRIBE(t,map);
		//气泡弹窗
		buildSql4FirstPageWindow(t,map,format);
		//气泡弹窗邀请按钮
		buildSql4WidnowButton(t,map,format);
		// The first failing query or write ends the loop, and only its message is logged.
		try{
			for (Map.Entry<String, String> entry : map.entrySet()) {
				log.info("五块钱活动按日统计:" + entry.getKey() + ":" + entry.getValue() + ";");
				// Upserts through the instance returned by GlobalLogics.getMallActiveVersion()
				// rather than this object, so whatever implementation that registry holds performs
				// the write.
				com.mirifen.common.GlobalLogics.getMallActiveVersion().buildActiveTotal4Version(getSqlExecutor_Read().executeRecordSet(entry.getValue()), entry.getKey());
			}
		}catch(Exception e){
			log.error("五块钱统计"+e.getMessage());
		}
	}

	/**
	 * 数据统计需避开的推文时间配置
	 */
	@Override
	public Record getTweetTime() {
		// Reads TITLE and CONTENT of the keyword entry stored under a fixed keyword; only entries
		// with STATUS 1 qualify.
		String sql = "SELECT k.TITLE,k.CONTENT from t_mall_weixin_keyword k where k.KEYWORD='数据统计避开推文时间'  and k.`STATUS`=1";
		return getSqlExecutorExtend_Read().executeRecord(sql);
	}

	/**
	 * 统计扫码【数据库】
	 */
	@Override
	public Map<String, String> getSql4SCAN_COUNT1(String t,String t2,Map<String, String> list, String format) {
		// Counts distinct scanning customers per code, day and version. The inner query collapses
		// one customer's repeated scans into one row, and the outer count(1) counts those rows:
		// three scans by one customer plus one by another on the same code and day give COUNT 2.
		// LEVEL is the constant 1, and rows with an empty BIND_CODE are excluded.
		String querySql = "SELECT BIND_CODE, CREATE_TIME,LEVEL,VERSION_DETAIL_ID,count(1) COUNT from(select s.BIND_CODE,date_format(s.CREATE_TIME,'" + format + "') CREATE_TIME,s.CUSTOMER_ID,s.VERSION_DETAIL_ID,1 LEVEL from t_mall_active_scan s   where s.CREATE_TIME>='" + t + "' and s.CREATE_TIME<'" + t2 + "' and s.BIND_CODE!=''  group by s.BIND_CODE,date_format(s.CREATE_TIME,'" + format + "'),CUSTOMER_ID,s.VERSION_DETAIL_ID) t group by  BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID ";
		// The key is also the target column in t_mall_active_total.
		list.put("SCAN_COUNT", querySql);
		// Returns the map it was given so calls can be chained; the callers in this file ignore
		// the return value.
		return list;
	}

	/**
	 * 日结关注统计
	 */
	private Map<String, String> buildActiveData4SUBSCRIBE(String date,Map<String, String> list){
		// Counts customers whose SUBSCRIBE_TIME falls on the given day and who are still
		// SUBSCRIBE=1, per BIND_CODE and day. The join to t_mall_active_qrcode keeps only codes
		// present there. Each row is one customer record, so a code with 4 such customers gets
		// COUNT 4, stored at LEVEL 1 with an empty VERSION_DETAIL_ID.
		String sql=new StringBuilder().append("SELECT c.BIND_CODE,").append("date_format(c.SUBSCRIBE_TIME,'"+format+"') CREATE_TIME,'' VERSION_DETAIL_ID,1 LEVEL,count(1) COUNT ").append("from t_mall_customer c JOIN t_mall_active_qrcode q on q.BIND_CODE=c.BIND_CODE ")
				.append("WHERE  c.SUBSCRIBE_TIME>='" + date + "' and c.SUBSCRIBE_TIME<date_add('" + date + "',interval +1 day) ")
				.append(" and c.SUBSCRIBE=1 ")
				.append(" GROUP BY c.BIND_CODE,date_format(c.SUBSCRIBE_TIME,'"+format+"')").toString();
		list.put("SUBSCRIBE_COUNT",sql);
		return list;
	}

	/**
	 * 获取分享成功数【数据库】
	 */
	@Override
	public Map<String,String> getSql4SuccessShare(String t,String t2,Map<String, String> results, String format){
		// Joins successful shares on /share_success.html to the sharer's active-customer row by
		// customer and code, which supplies LEVEL. The inner grouping by CUSTOMER_ID makes COUNT
		// the number of distinct sharers per code, day, version and level, not the number of
		// shares.
		String querySql = "select BIND_CODE,date_format(CREATE_TIME,'" + format + "') CREATE_TIME,LEVEL,VERSION_DETAIL_ID,count(1) COUNT from(select t1.BIND_CODE,date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME,t2.LEVEL,t1.VERSION_DETAIL_ID from t_mall_active_share t1 join t_mall_active_customer t2 on t1.customer_id=t2.customer_id and t1.bind_code=t2.bind_code  where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "' and t1.BIND_CODE!='' and t1.RESULT='success' and t1.PAGE='/share_success.html' group by t1.BIND_CODE,date_format(CREATE_TIME,'" + format + "'),LEVEL,t1.VERSION_DETAIL_ID,t1.CUSTOMER_ID ) t group by BIND_CODE,date_format(CREATE_TIME,'" + format + "'),VERSION_DETAIL_ID,LEVEL ";
		results.put("SUCCESS_SHARE_COUNT", querySql);
		return results;
	}

	/**
	 * TYPE=1 浏览量统计【数据库】
	 */
	@Override
	public Map<String,String>  getSql4SHARE_UV1(String t, String t2,Map<String, String> results, String format){

		// Counts distinct customers viewing fit.html with TYPE 1 at LEVEL 1 or 2, per code, day,
		// level and version; the inner query removes duplicate customers before counting.
		String querySql = "select BIND_CODE,date_format(CREATE_TIME,'"+format+"') CREATE_TIME,VERSION_DETAIL_ID,LEVEL,count(1) COUNT  from (select pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME ,pv.LEVEL,pv.VERSION_DETAIL_ID " +
				"                from t_mall_active_pv pv  where pv.PAGE='/active/act_fit/fit.html' and pv.CREATE_TIME>='" + t + "' and pv.CREATE_TIME<'" + t2 + "'  " +
				"   and pv.TYPE=1 and pv.LEVEL in(1,2)  " +
				"                  group by pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.LEVEL,pv.VERSION_DETAIL_ID,pv.CUSTOMER_ID) t " +
				" group by BIND_CODE,date_format(CREATE_TIME,'"+format+"'),LEVEL ,VERSION_DETAIL_ID";
		results.put("SHARE_UV1", querySql);
		return results;
	}

	/**
	 * 支付统计【数据库】
	 */
	@Override
	public Map<String,String>  getSql4PAY_COUNT(String t, String t2,Map<String, String> results, String format){
		// Counts active-customer rows, not distinct customers, with LEVEL 1 or 2, status of at
		// least 1 and ACTIVE_TYPE 1, created inside the window, per code, day, version and level.
		String querySql = "select BIND_CODE,date_format(CREATE_TIME,'"+format+"') CREATE_TIME,LEVEL,VERSION_DETAIL_ID,count(1) COUNT  from t_mall_active_customer " +
				" where CREATE_TIME>='" + t + "' and CREATE_TIME<'" + t2 + "' and BIND_CODE!='' and LEVEL in(1,2) and status>=1 and ACTIVE_TYPE=1 " +
				" group by BIND_CODE,date_format(CREATE_TIME,'"+format+"'),VERSION_DETAIL_ID,LEVEL ";
		results.put("PAY_COUNT", querySql);
		return results;
	}

	/**
	 * TYPE=2 浏览量统计【数据库】
	 */
	@Override
	public Map<String,String>  getSql4SHARE_UV2(String t, String t2,Map<String, String> results, String format){
		// Same distinct-viewer count as SHARE_UV1, but for TYPE 2 views.
		String querySql = "select BIND_CODE,date_format(CREATE_TIME,'"+format+"') CREATE_TIME,VERSION_DETAIL_ID,LEVEL,count(1) COUNT  from (select pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,LEVEL, pv.VERSION_DETAIL_ID " +
				"                from t_mall_active_pv  pv where PAGE='/active/act_fit/fit.html' and pv.CREATE_TIME>='"+t+"' and pv.CREATE_TIME<'"+t2+"'  " +
				" and TYPE=2  and LEVEL in(1,2)  " +
				"                  group by pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),LEVEL,pv.VERSION_DETAIL_ID,CUSTOMER_ID) t " +
				" group by BIND_CODE,date_format(CREATE_TIME,'"+format+"'),VERSION_DETAIL_ID,LEVEL ";
		results.put("SHARE_UV2", querySql);
		return results;
	}

	/**
	 * formpay 点击支付统计【数据库】
	 */
	@Override
	public Map<String,String>  getSql4PAY_CLICK1(String t, String t2,Map<String, String> results, String format){

		// Raw count of formpay events per code, day, version and level. There is no per-customer
		// grouping, so one customer clicking three times adds 3.
		String querySql = "select pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.VERSION_DETAIL_ID,LEVEL,count(1) COUNT  from  t_mall_active_pv pv  " +
				" where pv.CREATE_TIME>='" + t + "' and pv.CREATE_TIME<'" + t2 + "'  " +
				"   and PAGE='/active/act_fit/formpay' " +
				" group by pv.BIND_CODE,date_format(CREATE_TIME,'"+format+"'),pv.VERSION_DETAIL_ID,LEVEL ";
		results.put("PAY_CLICK1", querySql);
		return results;
	}

	/**
	 * fitpay 点击支付统计【数据库】
	 */
	@Override
	public Map<String,String>  getSql4PAY_CLICK2(String t, String t2,Map<String, String> results, String format){
		// Raw count of fitpay events, as in PAY_CLICK1, with empty BIND_CODE rows excluded.
		String querySql = "select pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.VERSION_DETAIL_ID,LEVEL,count(1) COUNT  from t_mall_active_pv pv  " +
				" where pv.CREATE_TIME>='" + t + "' and pv.CREATE_TIME<'" + t2 + "' and pv.BIND_CODE!='' and PAGE='/active/act_fit/fitpay' " +
				"                 group by pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.VERSION_DETAIL_ID,LEVEL ";
		results.put("PAY_CLICK2", querySql);
		return results;
	}

	/**
	 * 从公众号进入【数据库】
	 */
	@Override
	public Map<String,String>  getSql4NEWS_CLICK(String t, String t2,Map<String, String> results, String format){

		// Counts distinct customers landing on fit_start.html with referrer mp.weixin.qq.com, per
		// code, day, version and level.
		String querySql = "select BIND_CODE,date_format(CREATE_TIME,'"+format+"') CREATE_TIME,VERSION_DETAIL_ID,LEVEL,count(1) COUNT  from (select pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.VERSION_DETAIL_ID,LEVEL  " +
				" from t_mall_active_pv  pv  " +
				" where pv.CREATE_TIME>='" + t + "' and pv.CREATE_TIME<'" + t2 + "' and pv.BIND_CODE!='' " +
				" and PAGE='/active/act_fit/fit_start.html' and REFERRER='mp.weixin.qq.com' " +
				"                 group by pv.BIND_CODE,date_format(CREATE_TIME,'"+format+"'),pv.VERSION_DETAIL_ID,LEVEL,CUSTOMER_ID) t " +
				" group by BIND_CODE,date_format(CREATE_TIME,'"+format+"'),VERSION_DETAIL_ID,LEVEL";
		results.put("NEWS_CLICK", querySql);
		return results;
	}

	/**
	 * 到达首页【数据库】
	 */
	@Override
	public Map<String,String>  getSql4FIRST_PAGE_UV(String t, String t2,Map<String, String> results, String format){
		// Counts distinct customers reaching either of two landing pages. The inner grouping
		// ignores PAGE, so a customer who opens both pages for the same code, day, version and
		// level counts once.
		String querySql = "select BIND_CODE,date_format(CREATE_TIME,'"+format+"') CREATE_TIME,VERSION_DETAIL_ID,LEVEL,count(1) COUNT  from (select pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.VERSION_DETAIL_ID,LEVEL " +
				" from t_mall_active_pv pv  " +
				" where   " +
				" PAGE in('/active/act_fit/fit.html','/active/MomHand/index.html') " +
				" and pv.CREATE_TIME>='" + t + "' and pv.CREATE_TIME<'" + t2 + "'  " +
				"                  group by pv.BIND_CODE,date_format(CREATE_TIME,'"+format+"'),pv.VERSION_DETAIL_ID,LEVEL,CUSTOMER_ID) t " +
				" group by BIND_CODE,date_format(CREATE_TIME,'"+format+"'),VERSION_DETAIL_ID,LEVEL";
		results.put("FIRST_PAGE_UV", querySql);
		return results;
	}

	/**
	 * 全部支付人数统计【数据库】
	 */
	@Override
	public Map<String,String>  getSql4PAY_ALL_COUNT(String t, String t2,Map<String, String> results, String format){
		// Same as PAY_COUNT without the LEVEL filter, so each level present in the window gets its
		// own row.
		String querySql = "select t1.BIND_CODE,date_format(t1.CREATE_TIME,'"+format+"') CREATE_TIME,t1.VERSION_DETAIL_ID,LEVEL,count(1) COUNT  from t_mall_active_customer  t1  " +
				"   where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "' and t1.BIND_CODE!='' and status>=1 and t1.ACTIVE_TYPE=1 " +
				" group by t1.BIND_CODE,date_format(CREATE_TIME,'"+format+"'),t1.VERSION_DETAIL_ID,LEVEL";
		results.put("PAY_ALL_COUNT", querySql);
		return results;
	}

	/**
	 * 领取优惠劵数【数据库】
	 */
	@Override
	public Map<String,String>  getSql4CASH_USED_COUNT(String t, String t2,Map<String, String> results, String format){
		// Counts status-2 coupons whose CREATE_TIME and used_TIME both fall in the window, joined
		// to the holder's ACTIVE_TYPE 1 row for the same code to get LEVEL. Rows are coupons, so a
		// customer with two such coupons adds 2, and the day bucket comes from used_TIME.
		String querySql = "select t1.BIND_CODE,date_format(used_TIME,'"+format+"') CREATE_TIME,t1.VERSION_DETAIL_ID,t2.LEVEL,count(1) COUNT  from t_mall_cashticket_customer t1 join t_mall_active_customer t2 on t1.customer_id=t2.customer_id and t1.bind_code=t2.bind_code  where used_TIME>='" + t + "' and used_TIME<'" + t2 + "' and t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "' and t1.BIND_CODE!='' and t1.status=2  and t2.ACTIVE_TYPE =1 " +
				" group by t1.BIND_CODE,date_format(used_TIME,'"+format+"'),t1.VERSION_DETAIL_ID,t2.LEVEL";
		results.put("CASH_USED_COUNT", querySql);
		return results;
	}

	/**
	 * LEVEL 为 1、2 的用户领取优惠劵数【数据库】
	 */
	@Override
	public Map<String,String>  getSql4CASH_USED_COUNT_FIRST(String t, String t2,Map<String, String> results, String format){
		// Same as CASH_USED_COUNT, but only for customers at LEVEL 1 or 2 whose active-customer
		// STATUS is above 0.
		String querySql = " select t1.BIND_CODE,date_format(t1.used_TIME,'"+format+"') CREATE_TIME,t1.VERSION_DETAIL_ID,t2.LEVEL,count(1) COUNT  from t_mall_active_customer t2 "
				+ "   inner join t_mall_cashticket_customer t1 on t1.CUSTOMER_ID=t2.CUSTOMER_ID and t1.BIND_CODE=t2.BIND_CODE "
				+ " where t1.used_TIME>='" + t + "' and t1.used_TIME<'" + t2 + "' and t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "' "
				+ " and t1.BIND_CODE!='' and t1.status=2 and t2.`STATUS`>0 and t2.level in(1,2)  and t2.ACTIVE_TYPE=1 "
				+ " group by t1.BIND_CODE,date_format(t1.used_TIME,'"+format+"'),t1.VERSION_DETAIL_ID,t2.LEVEL ";
		results.put("CASH_USED_COUNT_FIRST", querySql);
		return results;
	}

	/**
	 * 邀请页面分享  【数据库】
	 */
	@Override
	public Map<String,String>  getSql4INVITE__PAGE_SHARE_COUNT(String t, String t2,Map<String, String> results, String format){

		// Counts successful shares of fit_invite.html by ACTIVE_TYPE 1 customers per share event,
		// not per customer.
		String querySql = "select t1.BIND_CODE,date_format(t1.CREATE_TIME,'"+format+"') CREATE_TIME,t1.VERSION_DETAIL_ID,t2.LEVEL,count(1) COUNT  from t_mall_active_share t1  join t_mall_active_customer t2 on t1.customer_id=t2.customer_id and t1.bind_code=t2.bind_code  where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "'  " +
				"  and t1.PAGE='/active/act_fit/fit_invite.html'  and t2.ACTIVE_TYPE=1 " +
				"  and t1.RESULT='success'  group by t1.BIND_CODE,date_format(t1.CREATE_TIME,'"+format+"'),t1.VERSION_DETAIL_ID,t2.LEVEL ";
		results.put("INVITE__PAGE_SHARE_COUNT", querySql);
		return results;
	}

	/**
	 * 发出邀请的人数【数据库】
	 */
	@Override
	public Map<String,String>  getSql4INVITE_UV(String t, String t2,Map<String, String> results, String format){
		// Counts distinct customers with an invite record whose INVITE_COUNT is 1 or more, per
		// code, day, version and level.
		String querySql = "select BIND_CODE,date_format(CREATE_TIME,'"+format+"') CREATE_TIME,VERSION_DETAIL_ID,LEVEL,count(1) COUNT  from (select t1.BIND_CODE,date_format(t1.CREATE_TIME,'"+format+"') CREATE_TIME,t1.VERSION_DETAIL_ID,t2.LEVEL " +
				" from t_mall_active_invite t1 join t_mall_active_customer t2 on t1.customer_id=t2.customer_id and t1.bind_code=t2.bind_code " +
				" where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "'  and t1.BIND_CODE!=''   " +
				" and t1.INVITE_COUNT>=1 " +
				" group by t1.BIND_CODE,date_format(t1.CREATE_TIME,'"+format+"'),t1.CUSTOMER_ID,t1.VERSION_DETAIL_ID,t2.LEVEL) t " +
				" group by BIND_CODE,date_format(CREATE_TIME,'"+format+"'),VERSION_DETAIL_ID,LEVEL";
		results.put("INVITE_UV", querySql);
		return results;
	}

	/**
	 * 邀请人次【数据库】
	 */
	@Override
	public Map<String,String>  getSql4INVITE_COUNT(String t, String t2,Map<String, String> results, String format){

		// Sums INVITE_COUNT instead of counting rows: records of 3 and 2 for the same code and day
		// give COUNT 5. Records with INVITE_COUNT 0 add nothing.
		String querySql = "select t1.BIND_CODE,date_format(t1.CREATE_TIME,'"+format+"') CREATE_TIME,t1.VERSION_DETAIL_ID,t2.LEVEL,sum(INVITE_COUNT) COUNT " +
				" from t_mall_active_invite t1 join t_mall_active_customer t2 on t1.customer_id=t2.customer_id and t1.bind_code=t2.bind_code " +
				" where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "'  and t1.BIND_CODE!='' " +
				" group by t1.BIND_CODE,date_format(t1.CREATE_TIME,'"+format+"'),t1.VERSION_DETAIL_ID,t2.LEVEL";
		results.put("INVITE_COUNT", querySql);
		return results;
	}

	/**
	 * 到达邀请页面【数据库】
	 */
	@Override
	public Map<String,String>  getSql4INVITE_PAGE_UV(String t, String t2,Map<String, String> results, String format){
		// Counts distinct customers reaching fit_invite.html per code, day, version and level.
		String querySql = "select BIND_CODE,date_format(CREATE_TIME,'"+format+"') CREATE_TIME,VERSION_DETAIL_ID,LEVEL,count(1) COUNT  from (select pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.VERSION_DETAIL_ID,LEVEL " +
				" from t_mall_active_pv pv where pv.CREATE_TIME>='" + t + "' and pv.CREATE_TIME<'" + t2 + "'  " +
				"   and PAGE='/active/act_fit/fit_invite.html' " +
				"                  group by pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),CUSTOMER_ID,pv.VERSION_DETAIL_ID,LEVEL) t " +
				" group by BIND_CODE,date_format(CREATE_TIME,'"+format+"'),VERSION_DETAIL_ID,LEVEL ";
		results.put("INVITE_PAGE_UV", querySql);
		return results;
	}

	/**
	 * Counts distinct viewers of fit_attention.html with COUNT(DISTINCT CUSTOMER_ID), per code,
	 * day, level and version. The upper bound here is inclusive (<= t2), and both null and empty
	 * BIND_CODE are excluded. The query is stored under NEW_SUBSCRIBE_PAGE_UV, and nothing is
	 * returned.
	 */
	private void  getSql4NewSubscribeUv(String t, String t2,Map<String, String> results,String format){
		String querySql =" SELECT t.BIND_CODE, DATE_FORMAT(t.CREATE_TIME,'"+format+"')  CREATE_TIME, t.LEVEL, t.VERSION_DETAIL_ID,COUNT(DISTINCT t.CUSTOMER_ID)   COUNT";
		querySql+=" FROM t_mall_active_pv t WHERE t.PAGE = '/active/act_fit/fit_attention.html'";
		querySql+=" AND t.CREATE_TIME >= '" +t+"' AND t.CREATE_TIME <= '"+t2+"' AND t.BIND_CODE IS NOT NULL AND t.BIND_CODE<>'' " ;
		querySql+=" GROUP BY t.BIND_CODE,DATE_FORMAT(t.CREATE_TIME,'"+format+"'),LEVEL,VERSION_DETAIL_ID";
		results.put("NEW_SUBSCRIBE_PAGE_UV",querySql);
	}

	/**
	 * Counts customers created in the window with SUBSCRIBE=1 and a non-empty BIND_CODE, grouped
	 * by BIND_CODE. LEVEL is fixed at 1 and VERSION_DETAIL_ID at an empty string so the rows fit
	 * the summary key. The upper bound is inclusive, as in getSql4NewSubscribeUv.
	 */
	private void getSql4NewSubscribeCount(String t, String t2,Map<String, String> results,String format){
		String querySql ="SELECT t.BIND_CODE,COUNT(1) COUNT ,DATE_FORMAT(t.CREATE_TIME,'"+format+"')  CREATE_TIME, 1 LEVEL,'' VERSION_DETAIL_ID";
		querySql+= " FROM t_mall_customer t WHERE   t.CREATE_TIME >='" + t+"' AND t.CREATE_TIME<='"+t2+"' AND t.SUBSCRIBE=1  AND t.BIND_CODE IS NOT NULL AND t.BIND_CODE<>'' ";
		querySql+=" GROUP BY t.BIND_CODE";
		results.put("NEW_SUBSCRIBE_COUNT",querySql);
	}

	/**
	 * 获奖人数【数据库】
	 */
	@Override
	public Map<String,String>  getSql4PRIZE_COUNT(String t, String t2,Map<String, String> results, String format){
		// Joins coupons created in the window to the activity rule of their BIND_CODE, to the
		// holder's ACTIVE_TYPE 1 record, and to the QR code that shares the rule's ACTIVE_NO and
		// the holder's code. The count is credited to that QR code (t4.BIND_CODE), and the join to
		// t_sys_dt_temp keeps only codes listed there.
		String querySql = "select t4.BIND_CODE,date_format(t1.CREATE_TIME,'"+format+"') CREATE_TIME,t1.VERSION_DETAIL_ID,t3.LEVEL,count(1) COUNT  from t_mall_cashticket_customer t1 " +
				" inner join t_mall_active_rule t2 on t1.BIND_CODE=t2.BIND_CODE  " +
				" inner join t_mall_active_customer t3 on t3.customer_id=t1.customer_id  " +
				" inner join t_mall_active_qrcode t4 on t4.ACTIVE_NO=t2.ACTIVE_NO  and t3.bind_code=t4.bind_code " +
				" join t_sys_dt_temp tm on t4.BIND_CODE=tm.BIND_CODE " +
				"  where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "'  and t1.BIND_CODE!='' and t3.ACTIVE_TYPE=1 " +
				" group by t4.BIND_CODE,date_format(t1.CREATE_TIME,'"+format+"'),t1.VERSION_DETAIL_ID,t3.LEVEL";
		results.put("PRIZE_COUNT", querySql);
		return results;
	}


	/**
	 * BD优惠券发放件数
	 */
	private Map<String, String> buildActiveData4CouponNum1(String date,Map<String, String> list,String format){
		// Counts status-2 coupons created and used on the given day by LEVEL 1 or 2 customers with
		// STATUS above 0 and ACTIVE_TYPE 1. The output LEVEL is the constant 1, and no
		// VERSION_DETAIL_ID is selected, so the upsert stores these rows under an empty version.
		String sql = "select t1.BIND_CODE,date_format(t1.used_TIME,'"+format+"') CREATE_TIME,1 LEVEL, count(1) COUNT " +
				" from t_mall_active_customer t2 inner join t_mall_cashticket_customer t1 on t1.CUSTOMER_ID=t2.CUSTOMER_ID  and t1.BIND_CODE=t2.BIND_CODE" +
				" where t1.used_TIME>='" + date + "' and t1.used_TIME<date_add('" + date + "',interval +1 day) and t1.CREATE_TIME>='" + date + "' and t1.CREATE_TIME<date_add('" + date + "',interval +1 day) " +
				" and t1.BIND_CODE <>'' and t1.status=2 and t2.`STATUS`>0 and t2.level in(1,2) and t2.ACTIVE_TYPE=1 " +
				" group by t1.BIND_CODE,date_format(t1.used_TIME,'"+format+"'),LEVEL";
		list.put("COUPON_NUM1",sql);
		return list;
	}

	/**
	 * BD优惠券套餐积累发放件数
	 */
	private Map<String, String> buildActiveData4CouponNum2(String date,Map<String, String> list,String format){
		// Credits coupons to the code a customer scanned that day. The derived table lists each
		// scanned code and customer once, then joins coupons of one fixed batch, created and used
		// the same day, whose own BIND_CODE belongs to an ACTIVE_TYPE 1 activity. A customer who
		// scanned two codes counts under both.
		String sql = "select t2.BIND_CODE,date_format(t1.used_TIME,'"+format+"') CREATE_TIME,1 LEVEL, count(1) COUNT from " +
				"(SELECT s.BIND_CODE,s.CUSTOMER_ID from t_mall_active_scan s where  s.CREATE_TIME>='" + date + "' \n" +
				"                and s.CREATE_TIME<date_add('" + date + "',interval +1 day) GROUP BY s.BIND_CODE,s.CUSTOMER_ID) t2 " +
				"                inner join t_mall_cashticket_customer t1 on t1.CUSTOMER_ID=t2.CUSTOMER_ID " +
				"JOIN t_mall_active a on t1.BIND_CODE=a.BIND_CODE "+
				" where t1.used_TIME>='" + date + "' and t1.used_TIME<date_add('" + date + "',interval +1 day) and t1.CREATE_TIME>='" + date + "' and t1.CREATE_TIME<date_add('" + date + "',interval +1 day) " +
				" and t1.BIND_CODE <>'' and t1.status=2 " +
				"  and t1.TICKET_BATCH_ID='3072204421873708935' and a.ACTIVE_TYPE=1"+
				" group by t2.BIND_CODE,date_format(t1.used_TIME,'"+format+"')";
		list.put("COUPON_NUM2",sql);
		return list;
	}

	/**
	 * 口碑传播发券数一
	 */
	private Map<String, String> buildActiveData4Orally1(String date,Map<String, String> list,String format){
		// Counts distinct customers holding status-2 coupons of two fixed batches under a fixed
		// BIND_CODE, created and used on the day. The customer must also have scanned a QR code of
		// a TJ_TYPE 4 or 5 activity earlier that day than the coupon's creation, and the count
		// goes to that scanned code. A scan made after the coupon was created does not count.
		String  sql="SELECT BIND_CODE,CREATE_TIME,1 LEVEL, count(1) COUNT from (select q.BIND_CODE,date_format(t1.used_TIME,'"+format+"') CREATE_TIME,t1.CUSTOMER_ID " +
				" from t_mall_cashticket_customer t1  " +
				" inner join t_mall_active_scan s on s.CUSTOMER_ID=t1.CUSTOMER_ID  INNER JOIN t_mall_active_qrcode q on q.BIND_CODE=s.BIND_CODE " +
				" inner join t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO  where   " +
				"  t1.BIND_CODE ='ab42215b7cf842fc8bd2695dc8167eb0' and t1.status=2 "+
				" and  a.TJ_TYPE in (4,5) "+
				" and t1.used_TIME>='" +date+"' " +
				" and t1.used_TIME<date_add('"+date+"',interval +1 day) " +
				" and t1.CREATE_TIME>='"+date+"' "+
				" and t1.CREATE_TIME<date_add('"+date+"',interval +1 day) " +
				" and s.CREATE_TIME>='"+date+"' "+
				" and s.CREATE_TIME<date_add('"+date+"',interval +1 day) " +
				" and s.CREATE_TIME<t1.CREATE_TIME  "+
				" and t1.TICKET_BATCH_ID in ('3132929680359799966','3088332586646488493') " +
				" group by q.BIND_CODE,date_format(t1.used_TIME,'"+format+"'),t1.CUSTOMER_ID ) T group by BIND_CODE,CREATE_TIME ";
		list.put("ORALLY_NUM1",sql);
		return list;
	}

	/**
	 * 口碑传播发券数二
	 */
	private Map<String, String> buildActiveData4Orally2(String date,Map<String, String> list,String format){
		// Same rule as ORALLY_NUM1, with a different fixed BIND_CODE for the coupons.
		String  sql="SELECT BIND_CODE,CREATE_TIME,1 LEVEL, count(1) COUNT from (select q.BIND_CODE,date_format(t1.used_TIME,'"+format+"') CREATE_TIME,t1.CUSTOMER_ID " +
				" from  t_mall_cashticket_customer t1  " +
				" inner join t_mall_active_scan s on s.CUSTOMER_ID=t1.CUSTOMER_ID  INNER JOIN t_mall_active_qrcode q on q.BIND_CODE=s.BIND_CODE " +
				" inner join t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO" +
				"  where t1.BIND_CODE ='9a1561e0b48a446ea36c7a59ec1d2d93' and t1.status=2 " +
				" and t1.used_TIME>='" +date+"' " +
				" and t1.used_TIME<date_add('"+date+"',interval +1 day) " +
				" and t1.CREATE_TIME>='"+date+"' "+
				" and t1.CREATE_TIME<date_add('"+date+"',interval +1 day) "+
				" and s.CREATE_TIME>='"+date+"' "+
				" and s.CREATE_TIME<date_add('"+date+"',interval +1 day) " +
				" and s.CREATE_TIME<t1.CREATE_TIME  "+
				" and  a.TJ_TYPE in (4,5)"+
				" and t1.TICKET_BATCH_ID in ('3132929680359799966','3088332586646488493') "+
				" GROUP BY q.BIND_CODE,date_format(t1.used_TIME,'"+format+"'),t1.CUSTOMER_ID) T group by BIND_CODE,CREATE_TIME ";
		list.put("ORALLY_NUM2",sql);
		return list;
	}

	/**
	 * LEVEL>=3 用户的用券数
	 */
	private Map<String, String> buildActiveData4NotFirstLevel(String date,Map<String, String> list,String format){
		// Counts coupons of one fixed batch, created and used on the day, held by customers at
		// LEVEL 3 or above with STATUS above 0 and ACTIVE_TYPE 1. Results are grouped per code,
		// day and the holder's actual LEVEL.
		String   sql="select t1.BIND_CODE,date_format(t1.used_TIME,'"+format+"') CREATE_TIME,t2.LEVEL, count(1) COUNT from t_mall_active_customer t2 inner join t_mall_cashticket_customer t1 on t1.CUSTOMER_ID=t2.CUSTOMER_ID and t1.bind_code=t2.bind_code  where t1.used_TIME>='" + date + "' and t1.used_TIME<date_add('" + date + "',interval +1 day) and t1.CREATE_TIME>='" + date + "' and t1.CREATE_TIME<date_add('" + date + "',interval +1 day) " +
				" and t1.BIND_CODE <>'' and t1.status=2 and t2.`STATUS`>0 and t2.LEVEL>=3 and t2.ACTIVE_TYPE=1"+
				" and t1.TICKET_BATCH_ID='3081606460152866180' "+
				" group by t1.BIND_CODE,date_format(t1.used_TIME,'"+format+"'),t2.LEVEL";
		list.put("OTHER_LEVEL_NUM",sql);
		return list;
	}

	/**
	 * 新增用户未购买
	 */
	private Map<String, String> buildActiveData4NewUserOrder(String date,Map<String, String> list,String format){
		// Counts coupons used on the day at codes of ACTIVE_TYPE 1 activities, keeping only
		// coupons whose holder had no order with CHANNEL_ID 1 and ORDER_CLASS 1 created before the
		// use time. It counts coupons, not customers, per code, day and version.
		String  querySql="SELECT q.BIND_CODE, date_format(q.USED_TIME,'"+format+"') CREATE_TIME, 1 LEVEL,q.VERSION_DETAIL_ID,count(1) COUNT from    t_mall_cashticket_customer q "+
				"    inner join t_mall_active_qrcode qr on qr.BIND_CODE=q.BIND_CODE   "+
				" inner join t_mall_active a on a.ACTIVE_NO=qr.ACTIVE_NO " +
				"   where a.ACTIVE_TYPE=1 " +
				"   and q.USED_TIME>='"+date+"' and q.USED_TIME<date_add('"+date+"',interval +1 day) "+
				" and not EXISTS (SELECT 1 from t_mall_order_main omm  where omm.CUSTOMER_ID=q.CUSTOMER_ID  " +
				" and omm.CREATE_TIME<q.USED_TIME  and omm.CHANNEL_ID=1 and omm.ORDER_CLASS=1 ) "+
				" GROUP BY q.BIND_CODE,date_format(q.USED_TIME,'"+format+"'),q.VERSION_DETAIL_ID";
		list.put("NO_COUPON_NUM",querySql);
		return list;
	}

	/**
	 * 五块钱、BD都没领的 正常领取券
	 */
	private Map<String, String> buildActiveData4CouponNum3(String date,Map<String, String> list,String format){
		// Counts coupons of the batch COUPON_NUM2 uses that were used on the day but created
		// before it. Customers who used a coupon of two other fixed batches that day are left out,
		// as are the two BIND_CODE literals the ORALLY queries count. The inner grouping makes
		// each customer count once per code and day, and any scan on record qualifies, since the
		// scan table has no date filter.
		String  sql="select BIND_CODE, CREATE_TIME,1 LEVEL,count(*) COUNT  from (select t2.BIND_CODE,date_format(t1.used_TIME,'"+format+"') CREATE_TIME,t2.CUSTOMER_ID                 from t_mall_active_scan t2\n" +
				"                inner join t_mall_cashticket_customer t1 on t1.CUSTOMER_ID=t2.CUSTOMER_ID\n" +
				"                where  t1.TICKET_BATCH_ID='3072204421873708935'\n" +
				"                and t1.used_TIME>='"+date+"'\n" +
				"                and t1.used_TIME<date_add('"+date+"',interval +1 day)\n" +
				"                and t1.CREATE_TIME<'"+date+"'\n" +
				"                and t1.BIND_CODE <>'' and t1.status=2  \n" +
				"                and not EXISTS(\n" +
				"                   SELECT 1 from t_mall_cashticket_customer t3 where \n" +
				"                   t3.TICKET_BATCH_ID in ('3088695257338989125','3081606460152866180') \n" +
				"                   and t3.status=2 \n" +
				"                   and  t3.used_TIME>='"+date+"'\n" +
				"                   and t3.used_TIME<date_add('"+date+"',interval +1 day)\n" +
				"                   and t3.CUSTOMER_ID=t1.CUSTOMER_ID\n" +
				"                   )\n" +
				"                and t1.BIND_CODE <>'ab42215b7cf842fc8bd2695dc8167eb0' and t1.BIND_CODE <>'9a1561e0b48a446ea36c7a59ec1d2d93'\n" +
				"               group by t1.BIND_CODE,date_format(t1.used_TIME,'"+format+"'),t2.CUSTOMER_ID ) T  group by BIND_CODE,CREATE_TIME ";
		list.put("COUPON1_NUM",sql);
		return list;
	}

	/**
	 * Counts coupons of the batch OTHER_LEVEL_NUM uses, used on the day but created earlier, held
	 * by ACTIVE_TYPE 1 customers with STATUS above 0. Customers who also used a coupon of the
	 * COUPON_NUM2 batch that day are skipped. Results are grouped per code, day and LEVEL and
	 * stored under COUPON2_NUM.
	 */
	private Map<String, String> buildActiveData4CouponNum4(String date,Map<String, String> list,String format){
		String   sql=" select t1.BIND_CODE,date_format(t1.used_TIME,'"+format+"') CREATE_TIME,t2.LEVEL, count(1) COUNT\n" +
				"                from t_mall_active_customer t2\n" +
				"                inner join t_mall_cashticket_customer t1 on t1.CUSTOMER_ID=t2.CUSTOMER_ID and t1.bind_code=t2.bind_code \n" +
				"                where t1.used_TIME>='"+date+"'\n" +
				"                and t1.used_TIME<date_add('"+date+"',interval +1 day)\n" +
				"                and t1.CREATE_TIME<'"+date+"'\n" +
				"                and t1.BIND_CODE <>'' and t1.status=2 and t2.`STATUS`>0\n" +
				"                and t2.ACTIVE_TYPE=1 \n" +
				"                and t1.TICKET_BATCH_ID='3081606460152866180'\n" +
				"                and not EXISTS(\n" +
				"                     SELECT 1 from t_mall_cashticket_customer t3 where  t3.TICKET_BATCH_ID='3072204421873708935'" +
				"                           and t3.status=2 \n" +
				"                            and t3.used_TIME>='"+date+"'\n" +
				"                           and t3.used_TIME<date_add('"+date+"',interval +1 day) and t3.CUSTOMER_ID=t1.CUSTOMER_ID \n" +
				"                ) \n" +
				"                group by t1.BIND_CODE,date_format(t1.used_TIME,'"+format+"'),t2.LEVEL";
		list.put("COUPON2_NUM",sql);
		return list;
	}


	/**
	 * Counts distinct customers who placed an order with status 3 or more under a fixed BIND_CODE
	 * on the day, after scanning a QR code of a TJ_TYPE 5 activity earlier that same day. Each is
	 * credited to the scanned code, and the day is taken from the order's CREATE_TIME.
	 */
	private Map<String, String> buildActiveData4CouponNum5(String date,Map<String, String> list,String format){
		String  sql="SELECT BIND_CODE,CREATE_TIME,1 LEVEL, count(1) COUNT  from " +
				" (select s.BIND_CODE,date_format(om.CREATE_TIME,'"+format+"') CREATE_TIME,s.CUSTOMER_ID " +
				" from t_mall_active_scan s " +
				" join t_mall_order_main om  on  s.CUSTOMER_ID=om.CUSTOMER_ID \n" +
				"join t_mall_active_qrcode aq on aq.BIND_CODE=s.BIND_CODE\n" +
				"join t_mall_active a on a.ACTIVE_NO=aq.ACTIVE_NO\n" +
				"where om.CREATE_TIME>='"+date+"' " +
				"and om.CREATE_TIME<date_add('"+date+"',interval +1 day)\n" +
				" and s.BIND_CODE is not null and s.BIND_CODE<>'' \n" +
				" and  om.BIND_CODE ='3100150475354277055' and om.status>=3  \n" +
				" and  a.TJ_TYPE=5 \n" +
				" and s.CREATE_TIME>='"+date+"' "+
				" and s.CREATE_TIME<date_add('"+date+"',interval +1 day) "+
				" and s.CREATE_TIME<om.CREATE_TIME "+
				" group by s.BIND_CODE,date_format(om.CREATE_TIME,'"+format+"') ,s.CUSTOMER_ID) "+
				" T GROUP BY BIND_CODE,CREATE_TIME ";
		list.put("LIMIT_ACTIVE_NUM", sql);
		return list;
	}


	/**
	 * 气泡弹窗数
	 */
	private Map<String, String> buildSql4FirstPageWindow(String date,Map<String, String> list,String format){
		// Counts distinct customers who triggered the fitPopShow event on the given day, per code,
		// day and version; LEVEL is fixed at 1.
		String querySql = "SELECT BIND_CODE, CREATE_TIME,1 LEVEL,VERSION_DETAIL_ID,count(1) COUNT from " +
				"(SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID  from t_mall_active_pv pv  where " +
				" pv.PAGE='fitPopShow' " +
				" and pv.CREATE_TIME>='" + date + "' and pv.CREATE_TIME<date_add('" + date + "',interval +1 day) "+
				" GROUP BY pv.BIND_CODE, date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) T "+
				"  GROUP BY BIND_CODE, CREATE_TIME,VERSION_DETAIL_ID";
		list.put("RED_FIRST_PAGE_UV", querySql);
		return list;
	}

	/**
	 * 气泡弹窗邀请按钮点击数
	 */
	private Map<String, String> buildSql4WidnowButton(String date,Map<String, String> list,String format){
		// Same distinct-customer count for the fitIndexPop event, stored under RED_INVITE_COUNT.
		String querySql = "SELECT BIND_CODE, CREATE_TIME,1 LEVEL,VERSION_DETAIL_ID,count(1) COUNT from " +
				"(SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID  from t_mall_active_pv pv  where " +
				" pv.PAGE='fitIndexPop' " +
				" and pv.CREATE_TIME>='" + date + "' and pv.CREATE_TIME<date_add('" + date + "',interval +1 day) "+
				" GROUP BY pv.BIND_CODE, date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) T "+
				"  GROUP BY BIND_CODE, CREATE_TIME,VERSION_DETAIL_ID";
		list.put("RED_INVITE_COUNT", querySql);
		return list;
	}

	/**
	 * 按天按城市统计
	 */
	@Override
	public void buildActiveCityTotal(String date) {
		// Same default-or-escaped day and [t, t1) window as the per-version job.
		String t = DateUtils.date();
		if (!date.isEmpty()) {
			t = escapeSql(date);
		}
		String t1 = DateUtils.getAddDateByDay(t, 1,"yyyy-MM-dd");
		// Uses the same key names as the per-version maps, but each query here yields
		// QRCODE_CLASS, LEVEL, CITY_ID, CREATE_TIME and COUNT instead of BIND_CODE and
		// VERSION_DETAIL_ID.
		Map<String, String> map = new HashMap<>();

		// 扫描人数 LEVEL=1 SCAN_COUNT
		buildCityDataSCAN_COUNT(t, t1, map);
		// 分享成功人数 LEVEL=1 SUCCESS_SHARE_COUNT
		buildCityDataSUCCESS_SHARE_COUNT(t, t1, map);
		// 按时间  SHARE_UV1
		buildCityDataSHARE_UV1(t, t1, map);
		// 按时间  PAY_COUNT
		buildCityDataPAY_COUNT(t, t1, map);
		// 按时间  SHARE_UV2
		buildCityDataSHARE_UV2(t, t1, map);
		// 按时间  QRCODE_CLASS =1  LEVEL=1 PAY_CLICK1
		buildCityDataPAY_CLICK1(t, t1, map);
		// 按时间  PAY_CLICK2
		buildCityDataPAY_CLICK2(t, t1, map);
		// 按时间  NEWS_CLICK
		buildCityDataNEWS_CLICK(t, t1, map);
		// 按时间  LEVEL=1  FIRST_PAGE_UV
		buildCityDataFIRST_PAGE_UV(t, t1, map);
		// 按时间 QRCODE_CLASS =1 LEVEL=1  PAY_ALL_COUNT
		buildCityDataPAY_ALL_COUNT(t, t1, map);
		// CASH_USED_COUNT
		buildCityDataCASH_USED_COUNT(t, t1, map);
		// CASH_USED_COUNT_FIRST
		buildCityDataCASH_USED_COUNT_FIRST(t, t1, map);
		// 按时间 和邀请页分享 INVITE__PAGE_SHARE_COUNT
		buildCityDataINVITE__PAGE_SHARE_COUNT(t, t1, map);
		// 按时间 QRCODE_CLASS =1 LEVEL=1 INVITE_UV
		buildCityDataINVITE_UV(t, t1, map);
		// 按时间 QRCODE_CLASS =1 LEVEL=1 INVITE_COUNT
		buildCityDataINVITE_COUNT(t, t1, map);
		// 按时间 QRCODE_CLASS =1 LEVEL=1 INVITE_PAGE_UV
		buildCityDataINVITE_PAGE_UV(t, t1, map);
		// 获奖人数 QRCODE_CLASS =1 LEVEL=1 PRIZE_COUNT
		buildCityDataPRIZE_COUNT(t, t1, map);
		// Rows go to MallActiveLogic.buildActiveCityTotal from GlobalLogics, not to this class's
		// upsert. As elsewhere, the first exception ends the loop and is only logged.
		try{
			for (Map.Entry<String, String> entry : map.entrySet()) {
				log.info("城市:" + entry.getKey() + ":" + entry.getValue() + ";");
				GlobalLogics.getMallActiveLogic().buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(entry.getValue()), entry.getKey());
			}
		}catch(Exception e){
			log.error("城市"+e.getMessage());
		}

	}

	/**
	 * 统计全国
	 */
	@Override
	public void buildActiveAllTotal(String date) {
		// Same default-or-escaped day as the city job.
		String t = DateUtils.date();
		if (!date.isEmpty()) {
			t = escapeSql(date);
		}
		String t1 = DateUtils.getAddDateByDay(t, 1,"yyyy-MM-dd");
		// National variants report CITY_ID -1 and keep QRCODE_CLASS and LEVEL as real groupings;
		// the city variants fix both at 1.
		Map<String, String> map = new HashMap<>();

		// SCAN_COUNT
		buildAllDataSCAN_COUNT(t, t1, map);
		// SUCCESS_SHARE_COUNT
		buildAllDataSUCCESS_SHARE_COUNT(t, t1, map);
		// SHARE_UV1
		buildAllDataSHARE_UV1(t, t1, map);
		// PAY_COUNT
		buildAllDataPAY_COUNT(t, t1, map);
		// SHARE_UV2
		buildAllDataSHARE_UV2(t, t1, map);
		// PAY_CLICK1
		buildAllDataPAY_CLICK1(t, t1, map);
		// PAY_CLICK2
		buildAllDataPAY_CLICK2(t, t1, map);
		// NEWS_CLICK
		buildAllDataNEWS_CLICK(t, t1, map);
		// FIRST_PAGE_UV
		buildAllDataFIRST_PAGE_UV(t, t1, map);
		// PAY_ALL_COUNT
		buildAllDataPAY_ALL_COUNT(t, t1, map);
		// CASH_USED_COUNT
		buildAllDataCASH_USED_COUNT(t, t1, map);
		// CASH_USED_COUNT_FIRST
		buildAllDataCASH_USED_COUNT_FIRST(t, t1, map);
		// INVITE__PAGE_SHARE_COUNT
		buildAllDataINVITE__PAGE_SHARE_COUNT(t, t1, map);
		// INVITE_UV
		buildAllDataINVITE_UV(t, t1, map);
		// INVITE_COUNT
		buildAllDataINVITE_COUNT(t, t1, map);
		// INVITE_PAGE_UV
		buildAllDataINVITE_PAGE_UV(t, t1, map);
		// PRIZE_COUNT
		buildAllDataPRIZE_COUNT(t, t1, map);
		// National rows go to the same receiver as city rows and differ from them by CITY_ID -1.
		try{
			for (Map.Entry<String, String> entry : map.entrySet()) {
				log.info("全国:" + entry.getKey() + ":" + entry.getValue() + ";");
				GlobalLogics.getMallActiveLogic().buildActiveCityTotal(getSqlExecutor_Read().executeRecordSet(entry.getValue()), entry.getKey());
			}
		}catch (Exception e){
			log.error("全国"+e.getMessage());
		}

	}

	/**
	 * 城市维度，按天分组，扫码人数
	 */
	private Map<String,String> buildCityDataSCAN_COUNT(String t, String t2,Map<String, String> list) {
		// Counts customers per city and day from two sources, both joined through QR code to
		// activity: scanners, and LEVEL 1 viewers of fit_5yuan.html whose QR code has ACTIVE_TYPE
		// 1. Each branch removes duplicate customers per city and day, but union all keeps both
		// branches, so a customer found in both counts 2.
		String querySql = "select 1 as QRCODE_CLASS,1 LEVEL,CITY_ID,date_format(CREATE_TIME,'" + format + "') CREATE_TIME,count(1) COUNT from " +
				" (select t3.CITY_ID,date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME " +
				"  from t_mall_active_scan t1  inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "'  and t1.BIND_CODE!=''  group by t3.CITY_ID,date_format(t1.CREATE_TIME,'" + format + "'),t1.CUSTOMER_ID " +
				" union all select t3.CITY_ID,date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME " +
				" from t_mall_active_pv t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "' and t2.ACTIVE_TYPE=1  and t1.BIND_CODE!='' and t1.LEVEL=1 and t1.PAGE='/active/act_fit/fit_5yuan.html' " +
				" group by t3.CITY_ID,date_format(t1.CREATE_TIME,'" + format + "'),t1.CUSTOMER_ID) t " +
				"  group by  CITY_ID,date_format(CREATE_TIME,'" + format + "')";
		list.put("SCAN_COUNT", querySql);
		return list;
	}

	/**
	 * 全国维度，按 QRCODE_CLASS 和时间分组，扫码人数
	 */
	private Map<String,String> buildAllDataSCAN_COUNT(String t, String t2,Map<String, String> list) {
		// National scan count per QRCODE_CLASS and day: scans of ACTIVE_TYPE 1 activities plus
		// LEVEL 1 fit_5yuan.html views. The pv branch uses a left join, but its t2.ACTIVE_TYPE=1
		// condition keeps only views whose code matched a QR code.
		String querySql = "select 1 LEVEL,'-1' as CITY_ID,date_format(CREATE_TIME,'" + format + "') CREATE_TIME,count(1) COUNT,QRCODE_CLASS from (" +
				"select date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME,t2.QRCODE_CLASS from t_mall_active_scan t1  inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "' and t1.BIND_CODE!='' and t3.ACTIVE_TYPE=1 " +
				" group by date_format(t1.CREATE_TIME,'" + format + "'),t1.CUSTOMER_ID,t2.QRCODE_CLASS " +
				" union all " +
				" select date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME,t2.QRCODE_CLASS" +
				" from t_mall_active_pv t1 left join t_mall_active_qrcode t2 on t1.bind_code=t2.bind_code " +
				" where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "' and t2.ACTIVE_TYPE=1   and t1.BIND_CODE!='' and t1.LEVEL=1 and t1.PAGE='/active/act_fit/fit_5yuan.html' " +
				" group by t2.QRCODE_CLASS,date_format(t1.CREATE_TIME,'" + format + "'),t1.CUSTOMER_ID) t" +
				" group by QRCODE_CLASS,date_format(CREATE_TIME,'" + format + "') ";
		list.put("SCAN_COUNT", querySql);
		return list;
	}

	/**
	 * 城市维度，按时间分组，分享成功
	 */
	private Map<String,String> buildCityDataSUCCESS_SHARE_COUNT(String t, String t2,Map<String, String> results) {
		// Counts distinct successful sharers on /share_success.html per city and day, with
		// QRCODE_CLASS and LEVEL fixed at 1.
		String querySql = "select 1 as QRCODE_CLASS,1 LEVEL,CITY_ID,date_format(CREATE_TIME,'" + format + "') CREATE_TIME,count(1) COUNT from (" +
				"select t3.CITY_ID,date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME  from t_mall_active_share t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "' and t1.BIND_CODE!='' and t1.RESULT='success' and t1.PAGE='/share_success.html' " +
				" group by t3.CITY_ID,date_format(t1.CREATE_TIME,'" + format + "'),t1.CUSTOMER_ID) t group by CITY_ID,date_format(CREATE_TIME,'" + format + "')";
		results.put("SUCCESS_SHARE_COUNT", querySql);
		return results;
	}

	/**
	 * QRCODE_CLASS，LEVEL，全国维度，按时间分组，分享成功
	 */
	private Map<String,String> buildAllDataSUCCESS_SHARE_COUNT(String t, String t2,Map<String, String> results) {
		// Counts national successful shares per QRCODE_CLASS, sharer LEVEL and day. There is no
		// per-customer grouping here, so each share event counts.
		String querySql = "select t3.QRCODE_CLASS,t2.LEVEL,'-1' as CITY_ID,date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME,count(1) COUNT " +
				" from t_mall_active_share t1 inner join t_mall_active_customer t2 on t1.customer_id=t2.customer_id and t1.bind_code=t2.bind_code inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code " +
				" where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "' and  t1.BIND_CODE!='' and t1.RESULT='success' and t1.PAGE='/share_success.html' " +
				" group by t3.QRCODE_CLASS,t2.LEVEL,date_format(t1.CREATE_TIME,'" + format + "')";
		results.put("SUCCESS_SHARE_COUNT", querySql);
		return results;
	}

	/**
	 * 城市维度，按时间分组，TYPE=1 浏览量
	 */
	private Map<String,String> buildCityDataSHARE_UV1(String t, String t2,Map<String, String> list) {
		// Counts distinct TYPE 1 viewers of fit.html at LEVEL 1 or 2 per city and day.
		String querySql = "select 1 as QRCODE_CLASS,1 LEVEL,CITY_ID,date_format(CREATE_TIME,'" + format + "') CREATE_TIME,count(1) COUNT  from (" +
				"select t3.CITY_ID,date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME " +
				"                 from t_mall_active_pv t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO " +
				" where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "'  and t1.BIND_CODE!='' and t1.TYPE=1 and t1.LEVEL in(1,2) and t1.PAGE='/active/act_fit/fit.html' " +
				" group by t3.CITY_ID,date_format(t1.CREATE_TIME,'" + format + "'),t1.CUSTOMER_ID) t  group by CITY_ID,date_format(CREATE_TIME,'" + format + "')";
		list.put("SHARE_UV1", querySql);
		return list;
	}

	/**
	 * QRCODE_CLASS，LEVEL，全国维度，按时间分组，TYPE=1 浏览量
	 */
	private Map<String,String> buildAllDataSHARE_UV1(String t, String t2,Map<String, String> list) {
		// Counts distinct TYPE 1 viewers per QRCODE_CLASS, view LEVEL and day. The view's own
		// LEVEL is used, so a customer seen at LEVEL 1 and at LEVEL 2 counts once in each.
		String querySql = "select QRCODE_CLASS,LEVEL,'-1' as CITY_ID,date_format(CREATE_TIME,'" + format + "') CREATE_TIME,count(1) COUNT  from (" +
				"select t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME " +
				"                 from t_mall_active_pv t1  inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code " +
				" where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "'  and t1.BIND_CODE!=''  and t1.TYPE=1 and  t1.LEVEL in(1,2) and t1.PAGE='/active/act_fit/fit.html' " +
				" group by t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'" + format + "'),t1.CUSTOMER_ID) t  group by QRCODE_CLASS,LEVEL,date_format(CREATE_TIME,'" + format + "')";
		list.put("SHARE_UV1", querySql);
		return list;
	}

	/**
	 * 城市维度，按时间分组，支付人数
	 */
	private Map<String,String> buildCityDataPAY_COUNT(String t, String t2,Map<String, String> results) {
		// Counts active-customer rows with LEVEL 1 or 2 and status of 1 or more, per city and day.
		String querySql = "select 1 as QRCODE_CLASS,1 LEVEL,t3.CITY_ID CITY_ID,date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME,count(1) COUNT " +
				" from t_mall_active_customer t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE " +
				" inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO " +
				" where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "' and " +
				" t1.LEVEL in(1,2) and t1.status>=1 " +
				" group by t3.CITY_ID,date_format(t1.CREATE_TIME,'" + format + "')";
		results.put("PAY_COUNT", querySql);
		return results;
	}

	/**
	 * QRCODE_CLASS，LEVEL，全国维度，按时间分组，支付人数
	 */
	private Map<String,String> buildAllDataPAY_COUNT(String t, String t2,Map<String, String> results) {
		// Same paid-row count, grouped per QRCODE_CLASS, customer LEVEL and day.
		String querySql = "select t3.QRCODE_CLASS,t1.LEVEL,'-1' as CITY_ID,date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME,count(1) COUNT " +
				" from t_mall_active_customer t1  inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code " +
				" where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "' and  t1.LEVEL in(1,2) and t1.status>=1 " +
				" group by t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'" + format + "')";
		results.put("PAY_COUNT", querySql);
		return results;
	}


	/**
	 * 城市维度，按时间分组，TYPE=2 浏览量
	 */
	private void buildCityDataSHARE_UV2(String t, String t2,Map<String, String> results) {
		// Counts distinct TYPE 2 viewers of fit.html at LEVEL 1 or 2 per city and day. This
		// builder and the later ones return void but still add their queries to the map.
		String querySql = "select 1 as QRCODE_CLASS,1 LEVEL,CITY_ID,date_format(CREATE_TIME,'" + format + "') CREATE_TIME,count(1) COUNT  from (" +
				"select t3.CITY_ID," +
				"date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME " +
				"                 from t_mall_active_pv t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO " +
				" where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "' " +
				" and t1.BIND_CODE!=''  and t1.TYPE=2 and t1.LEVEL in(1,2) and t1.PAGE='/active/act_fit/fit.html' " +
				" group by t3.CITY_ID,date_format(t1.CREATE_TIME,'" + format + "'),t1.CUSTOMER_ID) t  group by CITY_ID,date_format(CREATE_TIME,'" + format + "')";
		results.put("SHARE_UV2", querySql);
	}

	/**
	 * QRCODE_CLASS，LEVEL，全国维度，按时间分组，TYPE=2 浏览量
	 */
	private void buildAllDataSHARE_UV2(String t, String t2,Map<String, String> results) {
		// TYPE 2 counterpart of buildAllDataSHARE_UV1, grouped per QRCODE_CLASS, view LEVEL and
		// day.
		String querySql = "select QRCODE_CLASS,LEVEL,'-1' as CITY_ID,date_format(CREATE_TIME,'" + format + "') CREATE_TIME,count(1) COUNT  from (" +
				"select t3.QRCODE_CLASS,t1.LEVEL," +
				"date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME " +
				"                 from t_mall_active_pv t1  inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code " +
				" where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "' and t1.TYPE=2 and t1.LEVEL in(1,2) and t1.PAGE='/active/act_fit/fit.html' " +
				" and t1.BIND_CODE!=''  " +
				"  group by t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'" + format + "'),t1.CUSTOMER_ID) t  group by QRCODE_CLASS,LEVEL,date_format(CREATE_TIME,'" + format + "')";
		results.put("SHARE_UV2", querySql);
	}

	/**
	 * 城市维度，按时间分组，点击去支付
	 */
	private void buildCityDataPAY_CLICK1(String t, String t2,Map<String, String> results) {
		// Raw count of formpay events per city and day; repeated clicks all count.
		String querySql = "select 1 as QRCODE_CLASS,1 LEVEL,t3.CITY_ID," +
				"date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME,count(1) COUNT " +
				"                 from t_mall_active_pv t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO " +
				" where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "' " +
				"   and t1.BIND_CODE!=''  and  t1.PAGE='/active/act_fit/formpay' " +
				"                  group by t3.CITY_ID,date_format(t1.CREATE_TIME,'" + format + "')";
		results.put("PAY_CLICK1", querySql);
	}

	/**
	 * QRCODE_CLASS，LEVEL，全国维度，按时间分组，点击去支付
	 */
	private void buildAllDataPAY_CLICK1(String t, String t2,Map<String, String> results) {
		// Raw count of formpay events per QRCODE_CLASS, event LEVEL and day.
		String querySql = "select t3.QRCODE_CLASS,t1.LEVEL,'-1' as CITY_ID," +
				"date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME,COUNT(1) COUNT " +
				" from t_mall_active_pv t1   inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code " +
				" where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "' " +
				"   and t1.BIND_CODE!=''  and  t1.PAGE='/active/act_fit/formpay' " +
				" group by t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'" + format + "')";
		results.put("PAY_CLICK1", querySql);
	}

	/**
	 * 城市维度，按时间分组，去支付
	 */
	private void buildCityDataPAY_CLICK2(String t, String t2,Map<String, String> results) {
		// Raw count of fitpay events per city and day.
		String querySql = "select 1 as QRCODE_CLASS,1 LEVEL,t3.CITY_ID," +
				"date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME,COUNT(1) COUNT " +
				" from t_mall_active_pv t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO " +
				" where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "'" +
				"   and t1.BIND_CODE!='' and  t1.PAGE='/active/act_fit/fitpay' " +
				"                group by t3.CITY_ID,date_format(t1.CREATE_TIME,'" + format + "')";
		results.put("PAY_CLICK2", querySql);
	}

	/**
	 * QRCODE_CLASS，LEVEL，全国维度，按时间分组，去支付
	 */
	private void buildAllDataPAY_CLICK2(String t, String t2,Map<String, String> results) {
		// Raw count of fitpay events per QRCODE_CLASS, event LEVEL and day.
		String querySql = "select t3.QRCODE_CLASS,t1.LEVEL,'-1' as  CITY_ID," +
				"date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME,COUNT(1) COUNT " +
				" from t_mall_active_pv t1 inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code " +
				" where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "'" +
				"   and t1.BIND_CODE!='' and  t1.PAGE='/active/act_fit/fitpay' " +
				" group by t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'" + format + "')";
		results.put("PAY_CLICK2", querySql);
	}

	/**
	 * 城市维度，按时间分组，从公众号进入
	 */
	private void buildCityDataNEWS_CLICK(String t, String t2,Map<String, String> results) {
		// Counts distinct customers arriving at fit_start.html from mp.weixin.qq.com, per city and
		// day.
		String querySql = "select 1 as QRCODE_CLASS,1 LEVEL,CITY_ID," +
				"date_format(CREATE_TIME,'" + format + "') CREATE_TIME,count(1) COUNT  from (" +
				"select t3.CITY_ID," +
				"date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME " +
				"                from t_mall_active_pv t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO " +
				" where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "'" +
				"   and t1.BIND_CODE!=''  " +
				" and t1.PAGE='/active/act_fit/fit_start.html' and t1.REFERRER='mp.weixin.qq.com' " +
				"                 group by t3.CITY_ID,date_format(t1.CREATE_TIME,'" + format + "'),t1.CUSTOMER_ID) t group by CITY_ID,date_format(CREATE_TIME,'" + format + "')";
		results.put("NEWS_CLICK", querySql);
	}

	/**
	 * QRCODE_CLASS，LEVEL，全国维度，按时间分组，从公众号进入
	 */
	private void buildAllDataNEWS_CLICK(String t, String t2,Map<String, String> results) {
		// The inner query yields one row per customer, class, level and day, and the outer
		// count(1) counts those rows, giving distinct customers per QRCODE_CLASS, LEVEL and day.
		String querySql = "select QRCODE_CLASS,LEVEL,'-1' as CITY_ID," +
				"date_format(CREATE_TIME,'" + format + "') CREATE_TIME,count(1) COUNT  from (" +
				"select t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME,COUNT(1) COUNT " +
				" from t_mall_active_pv t1 inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code " +
				" where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "'" +
				"   and t1.BIND_CODE!=''  " +
				" and t1.PAGE='/active/act_fit/fit_start.html' and t1.REFERRER='mp.weixin.qq.com' " +
				"                 group by t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'" + format + "'),t1.CUSTOMER_ID) t " +
				" group by QRCODE_CLASS,LEVEL,date_format(CREATE_TIME,'" + format + "')";
		results.put("NEWS_CLICK", querySql);
	}

	/**
	 * 城市维度，按时间分组，到达首页
	 */
	private void buildCityDataFIRST_PAGE_UV(String t, String t2,Map<String, String> results) {
		// Counts distinct visitors of fit.html per city and day. Only this one page is counted
		// here, while getSql4FIRST_PAGE_UV also includes a second page.
		String querySql = "select 1 as QRCODE_CLASS,1 LEVEL,CITY_ID," +
				"date_format(CREATE_TIME,'" + format + "') CREATE_TIME,count(1) COUNT  from (" +
				"select t3.CITY_ID,date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME " +
				"                 from t_mall_active_pv t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  " +
				" where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "' " +
				" and t1.BIND_CODE!=''  and t1.PAGE='/active/act_fit/fit.html' " +
				" group by t3.CITY_ID,date_format(t1.CREATE_TIME,'" + format + "'),t1.CUSTOMER_ID) t " +
				" group by CITY_ID,date_format(CREATE_TIME,'" + format + "')";
		results.put("FIRST_PAGE_UV", querySql);
	}

	/**
	 * QRCODE_CLASS，LEVEL，全国维度，按时间分组，到达首页
	 */
	private void buildAllDataFIRST_PAGE_UV(String t, String t2,Map<String, String> results) {
		// Counts distinct visitors of fit.html per QRCODE_CLASS, view LEVEL and day.
		String querySql = "select QRCODE_CLASS,LEVEL,'-1' as CITY_ID," +
				"date_format(CREATE_TIME,'" + format + "') CREATE_TIME,count(1) COUNT  from (" +
				"select t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME " +
				"                 from t_mall_active_pv t1 inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code " +
				"  where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "' " +
				"   and t1.BIND_CODE!=''  and t1.PAGE='/active/act_fit/fit.html' " +
				" group by t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'" + format + "'),t1.CUSTOMER_ID) t  group by QRCODE_CLASS,LEVEL,date_format(CREATE_TIME,'" + format + "')";
		results.put("FIRST_PAGE_UV", querySql);
	}

	/**
	 * 城市维度，按时间分组，全部支付人数
	 */
	private void buildCityDataPAY_ALL_COUNT(String t, String t2,Map<String, String> results) {
		// Counts all active-customer rows with status of 1 or more per city and day, at any LEVEL.
		String querySql = "select 1 as QRCODE_CLASS,1 LEVEL,t3.CITY_ID as CITY_ID," +
				"date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME,count(1) COUNT  from t_mall_active_customer t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "' and  t1.status>=1 " +
				" group by t3.CITY_ID,date_format(t1.CREATE_TIME,'" + format + "')";
		results.put("PAY_ALL_COUNT", querySql);
	}

	/**
	 * QRCODE_CLASS，LEVEL，全国维度，按时间分组，全部支付人数
	 */
	private void buildAllDataPAY_ALL_COUNT(String t, String t2,Map<String, String> results) {
		// Same row count per QRCODE_CLASS, customer LEVEL and day.
		String querySql = "select t3.QRCODE_CLASS,t1.LEVEL,'-1' as CITY_ID," +
				"date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME,count(1) COUNT  from t_mall_active_customer t1  inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code " +
				"where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "' and  t1.status>=1 " +
				"group by t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'" + format + "')";
		results.put("PAY_ALL_COUNT", querySql);
	}

	/**
	 * 城市维度，按汇总表中的时间分组，领取优惠券数
	 */
	private void buildCityDataCASH_USED_COUNT(String t, String t2,Map<String, String> results) {
		// Reads the CASH_USED_COUNT column already stored in t_mall_active_total and sums it per
		// city and stored CREATE_TIME, for ACTIVE_TYPE 1 activities with a non-zero CITY_ID. The
		// figures depend on what the per-version job has written, and every stored day is
		// included, not only [t, t2).
		String  querySql="select 1 as QRCODE_CLASS,1 LEVEL,t3.CITY_ID,t1.CREATE_TIME,sum(CASH_USED_COUNT) COUNT from t_mall_active_total t1 \n" +
				"inner join t_mall_active_qrcode t2 on t1.BIND_CODE=t2.BIND_CODE inner join \n" +
				"t_mall_active t3 on t2.ACTIVE_NO=t3.ACTIVE_NO where t3.ACTIVE_TYPE=1 and t3.CITY_ID!=0\n" +
				"group by t3.CITY_ID,t1.CREATE_TIME";
		results.put("CASH_USED_COUNT", querySql);
	}

	/**
	 * QRCODE_CLASS，LEVEL，全国维度，按时间分组，领取优惠券数
	 */
	private void buildAllDataCASH_USED_COUNT(String t, String t2,Map<String, String> results) {
		// Counts directly from coupons created and used in the window. The left join to
		// t_mall_active_customer keeps coupons with no matching customer row, and those fall under
		// a null LEVEL.
		String querySql = "select t3.QRCODE_CLASS,t2.LEVEL,'-1' as CITY_ID," +
				"date_format(t1.used_TIME,'" + format + "') CREATE_TIME,count(1) COUNT  from t_mall_cashticket_customer t1   left join t_mall_active_customer t2 on t1.customer_id=t2.customer_id and t1.bind_code=t2.bind_code " +
				" inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code " +
				" where t1.used_TIME>='" + t + "' and t1.used_TIME<'" + t2 + "' " +
				"and t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "' " +
				"and t1.BIND_CODE!='' and t1.status=2 " +
				" group by t3.QRCODE_CLASS,t2.LEVEL,date_format(t1.used_TIME,'" + format + "')";
		results.put("CASH_USED_COUNT", querySql);
	}

	/**
	 * 城市维度，按汇总表中的时间分组，新客领券数
	 */
	private void buildCityDataCASH_USED_COUNT_FIRST(String t, String t2,Map<String, String> results) {
		// Like the city CASH_USED_COUNT, sums the stored CASH_USED_COUNT_FIRST column per city and
		// stored day.
		String querySql = "select 1 as QRCODE_CLASS,1 LEVEL,t3.CITY_ID,t1.CREATE_TIME,sum(CASH_USED_COUNT_FIRST) COUNT from t_mall_active_total t1 \n" +
				"inner join t_mall_active_qrcode t2 on t1.BIND_CODE=t2.BIND_CODE inner join \n" +
				"t_mall_active t3 on t2.ACTIVE_NO=t3.ACTIVE_NO where t3.ACTIVE_TYPE=1 and t3.CITY_ID!=0\n" +
				"group by t3.CITY_ID,t1.CREATE_TIME";
		results.put("CASH_USED_COUNT_FIRST", querySql);
	}

	/**
	 * QRCODE_CLASS，LEVEL，全国维度，按时间分组，新客领券数
	 */
	private void buildAllDataCASH_USED_COUNT_FIRST(String t, String t2,Map<String, String> results) {
		// Same direct count, limited to LEVEL 1 or 2. That WHERE condition also drops coupons that
		// the left join left without a customer row.
		String querySql = "select t3.QRCODE_CLASS,t2.LEVEL,'-1' as CITY_ID," +
				"date_format(t1.used_TIME,'" + format + "') CREATE_TIME,count(1) COUNT  from t_mall_cashticket_customer t1   left join t_mall_active_customer t2 on t1.customer_id=t2.customer_id and t1.bind_code=t2.bind_code " +
				" inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code " +
				" where t1.used_TIME>='" + t + "' and t1.used_TIME<'" + t2 + "' " +
				"and t1.CREATE_TIME>='" + t + "' and t2.LEVEL in(1,2) and t1.CREATE_TIME<'" + t2 + "' " +
				"and t1.BIND_CODE!='' and t1.status=2 " +
				" group by t3.QRCODE_CLASS,t2.LEVEL,date_format(t1.used_TIME,'" + format + "')";
		results.put("CASH_USED_COUNT_FIRST", querySql);
	}

	/**
	 * 城市维度，按时间分组，分享邀请页
	 */
	private void buildCityDataINVITE__PAGE_SHARE_COUNT(String t, String t2,Map<String, String> results) {
		// Counts successful fit_invite.html share events per city and day, one per event.
		String querySql = "select 1 as QRCODE_CLASS,1 LEVEL,t3.CITY_ID," +
				"date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME,count(1) COUNT  from t_mall_active_share t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO " +
				" where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "'" +
				" and t1.BIND_CODE!='' and t1.RESULT='success' " +
				"and t1.PAGE='/active/act_fit/fit_invite.html' " +
				" group by t3.CITY_ID,date_format(t1.CREATE_TIME,'" + format + "')";
		results.put("INVITE__PAGE_SHARE_COUNT", querySql);
	}

	/**
	 * QRCODE_CLASS，LEVEL，全国维度，按时间分组，分享邀请页
	 */
	private void buildAllDataINVITE__PAGE_SHARE_COUNT(String t, String t2,Map<String, String> results) {
		// Groups per QRCODE_CLASS, sharer LEVEL and day. The left join keeps shares with no
		// matching customer row, and those fall under a null LEVEL.
		String querySql = "select t3.QRCODE_CLASS,t2.LEVEL,'-1' as CITY_ID," +
				"date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME,count(1) COUNT  from t_mall_active_share t1   inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code " +
				" left join t_mall_active_customer t2 on t1.customer_id=t2.customer_id and t1.bind_code=t2.bind_code " +
				" where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "'" +
				" and t1.BIND_CODE!='' and t1.RESULT='success' " +
				" and t1.PAGE='/active/act_fit/fit_invite.html' " +
				" group by t3.QRCODE_CLASS,t2.LEVEL,date_format(t1.CREATE_TIME,'" + format + "')";
		results.put("INVITE__PAGE_SHARE_COUNT", querySql);
	}

	/**
	 * 城市维度，按时间分组，发出邀请的人数
	 */
	private void buildCityDataINVITE_UV(String t, String t2,Map<String, String> results) {
		// Counts distinct customers with INVITE_COUNT of 1 or more per city and day.
		String querySql = "select 1 as QRCODE_CLASS,1 LEVEL,CITY_ID," +
				"date_format(CREATE_TIME,'" + format + "') CREATE_TIME,count(1) COUNT  from (" +
				"select t3.CITY_ID," +
				"date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME " +
				"                 from t_mall_active_invite t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  " +
				" where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "' " +
				" and t1.BIND_CODE!=''" +
				" and t1.INVITE_COUNT>=1 " +
				"                 group by t3.CITY_ID,date_format(t1.CREATE_TIME,'" + format + "'),t1.CUSTOMER_ID) t  group by CITY_ID,date_format(CREATE_TIME,'" + format + "')";
		results.put("INVITE_UV", querySql);
	}

	/**
	 * QRCODE_CLASS，LEVEL，全国维度，按时间分组，发出邀请的人数
	 */
	private void buildAllDataINVITE_UV(String t, String t2,Map<String, String> results) {
		// Counts distinct inviting customers per QRCODE_CLASS, customer LEVEL and day; invite
		// records need a matching active-customer row to count.
		String querySql = "select QRCODE_CLASS,LEVEL,'-1' as CITY_ID," +
				"date_format(CREATE_TIME,'" + format + "') CREATE_TIME,count(1) COUNT  from (" +
				"select t3.QRCODE_CLASS,t2.LEVEL,date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME " +
				"                 from t_mall_active_invite t1 inner join t_mall_active_customer t2 on t1.bind_code=t2.bind_code and t1.customer_id=t2.customer_id " +
				" inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code  " +
				"  where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "' " +
				" and t1.BIND_CODE!=''  and t1.INVITE_COUNT>=1 " +
				" group by t3.QRCODE_CLASS,t2.LEVEL,date_format(t1.CREATE_TIME,'" + format + "'),t1.CUSTOMER_ID) t  group by QRCODE_CLASS,LEVEL,date_format(CREATE_TIME,'" + format + "')";
		results.put("INVITE_UV", querySql);
	}

	/**
	 * 城市维度，按时间分组，邀请人次
	 */
	private void buildCityDataINVITE_COUNT(String t, String t2,Map<String, String> results) {
		// Sums INVITE_COUNT per city and day; for example, records of 3 and 2 give 5.
		String querySql = "select 1 QRCODE_CLASS,1 LEVEL,t3.CITY_ID," +
				"date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME,sum(INVITE_COUNT) COUNT " +
				"                 from t_mall_active_invite t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  " +
				" where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "' " +
				" and t1.BIND_CODE!='' " +
				"  group by t3.CITY_ID,date_format(t1.CREATE_TIME,'" + format + "')";
		results.put("INVITE_COUNT", querySql);
	}

	/**
	 * QRCODE_CLASS，LEVEL，全国维度，按时间分组，邀请人次
	 */
	private void buildAllDataINVITE_COUNT(String t, String t2,Map<String, String> results) {
		// Sums INVITE_COUNT per QRCODE_CLASS, customer LEVEL and day, with CITY_ID fixed at -1.
		String querySql = "select t3.QRCODE_CLASS,t2.LEVEL,-1 CITY_ID," +
				"date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME,sum(INVITE_COUNT) COUNT " +
				"                 from t_mall_active_invite t1 inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code " +
				" inner join t_mall_active_customer t2 on t1.bind_code=t2.bind_code and t1.customer_id=t2.customer_id  " +
				" where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "' " +
				" and t1.BIND_CODE!=''  " +
				" group by t3.QRCODE_CLASS,t2.LEVEL,date_format(t1.CREATE_TIME,'" + format + "')";
		results.put("INVITE_COUNT", querySql);
	}

	/**
	 * 城市维度，按时间分组，到达邀请页PAGE='/active/act_fit/fit_invite.html'  INVITE_PAGE_UV
	 */
	private void buildCityDataINVITE_PAGE_UV(String t, String t2,Map<String, String> results) {
		// Counts distinct visitors of fit_invite.html per city and day.
		String querySql = "select 1 as QRCODE_CLASS,1 LEVEL,CITY_ID," +
				"date_format(CREATE_TIME,'" + format + "') CREATE_TIME,count(1) COUNT  from (" +
				"select t3.CITY_ID," +
				"date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME " +
				"                 from t_mall_active_pv t1 inner JOIN t_mall_active_qrcode t2 on t1.bind_code=t2.BIND_CODE  inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO  " +
				" where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "' " +
				" and t1.BIND_CODE!=''" +
				"  and t1.PAGE='/active/act_fit/fit_invite.html' " +
				"                 group by t3.CITY_ID,date_format(t1.CREATE_TIME,'" + format + "'),t1.CUSTOMER_ID) t  group by CITY_ID,date_format(CREATE_TIME,'" + format + "')";
		results.put("INVITE_PAGE_UV", querySql);
	}

	/**
	 * QRCODE_CLASS，LEVEL，全国维度，按时间分组，到达邀请页PAGE='/active/act_fit/fit_invite.html'  INVITE_PAGE_UV
	 */
	private void buildAllDataINVITE_PAGE_UV(String t, String t2,Map<String, String> results) {
		// Counts distinct visitors of fit_invite.html per QRCODE_CLASS, view LEVEL and day.
		String querySql = "select QRCODE_CLASS,LEVEL,'-1' as CITY_ID," +
				"date_format(CREATE_TIME,'" + format + "') CREATE_TIME,count(1) COUNT  from (" +
				" select t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME " +
				"                 from t_mall_active_pv t1 inner join t_mall_active_qrcode t3 on t1.bind_code=t3.bind_code " +
				"  where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "' " +
				" and t1.BIND_CODE!=''  and t1.PAGE='/active/act_fit/fit_invite.html' " +
				" group by t3.QRCODE_CLASS,t1.LEVEL,date_format(t1.CREATE_TIME,'" + format + "'),t1.CUSTOMER_ID) t " +
				" group by QRCODE_CLASS,LEVEL,date_format(CREATE_TIME,'" + format + "')";
		results.put("INVITE_PAGE_UV", querySql);
	}

	/**
	 * 城市维度，按时间分组，获奖人数
	 */
	private void buildCityDataPRIZE_COUNT(String t, String t2,Map<String, String> results) {
		// Counts coupons created in the window whose BIND_CODE has an activity rule, per city of
		// that rule's activity. There is no customer or LEVEL join, so every such coupon counts.
		String querySql = "select 1 QRCODE_CLASS,1 LEVEL,t3.CITY_ID," +
				"date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME,count(1) COUNT   " +
				"                  from t_mall_cashticket_customer t1 inner join t_mall_active_rule t2 on t1.BIND_CODE=t2.BIND_CODE " +
				" inner join t_mall_active t3 on t3.ACTIVE_NO=t2.ACTIVE_NO " +
				"  where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "' " +
				" and t1.BIND_CODE!='' " +
				"  group by t3.CITY_ID,date_format(t1.CREATE_TIME,'" + format + "')";
		results.put("PRIZE_COUNT", querySql);
	}

	/**
	 * QRCODE_CLASS，LEVEL，全国维度，按时间分组，获奖人数
	 */
	private void buildAllDataPRIZE_COUNT(String t, String t2,Map<String, String> results) {
		// Joins coupons through the rule's ACTIVE_NO to its QR codes and to the holder's customer
		// row for that code, then groups per QRCODE_CLASS, LEVEL and day.
		String querySql = "select t4.QRCODE_CLASS,t3.LEVEL,-1 CITY_ID," +
				"date_format(t1.CREATE_TIME,'" + format + "') CREATE_TIME,count(1) COUNT " +
				" from t_mall_cashticket_customer t1 inner join t_mall_active_rule t2 on t1.BIND_CODE=t2.BIND_CODE  " +
				" inner join t_mall_active_qrcode t4 on t4.ACTIVE_NO=t2.ACTIVE_NO " +
				" inner join t_mall_active_customer t3 on t3.customer_id=t1.customer_id and t3.bind_code=t4.bind_code  " +
				" where t1.CREATE_TIME>='" + t + "' and t1.CREATE_TIME<'" + t2 + "'" +
				" and t1.BIND_CODE!='' " +
				" group by t4.QRCODE_CLASS,t3.LEVEL,date_format(t1.CREATE_TIME,'" + format + "')";
		results.put("PRIZE_COUNT", querySql);
	}

	/**
	 * 转义 SQL 字符串字面量中的特殊字符
	 */
	private static String escapeSql(String value) {
		// null comes back unchanged rather than as an empty string.
		if (value == null) {
			return null;
		}
		// Doubles backslashes and single quotes, so a\b'c becomes a\\b''c, keeping the value
		// inside a single-quoted MySQL literal.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
}
