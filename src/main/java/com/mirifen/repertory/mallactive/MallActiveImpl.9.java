package com.mirifen.repertory.mallactive;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.collections.map.HashedMap;

public class MallActiveImpl extends SQLExecutorBase implements MallActiveLogic, Initializable {

	private MallActiveCorporateLogic mallActiveCorporateLogic = new MallActiveCorporateImpl();

	/**
	 * 活动数据统计-企业版
	 */
	@Override
	public void buildActiveData4Corporate(String date) {
		// An empty date means today. The window runs from t to t plus one day, so for 2024-05-01
		// it ends at 2024-05-02.
		String t = DateUtils.date();
		if (!date.isEmpty())
			t = date;
		String t1 = DateUtils.getAddDateByDay(t, 1, "yyyy-MM-dd");
		String format = "%Y-%m-%d 00:00:00";
		// The map is passed in empty for PicPostAcitve to use. Failures are only logged, never
		// rethrown.
		Map<String,String> map = new HashedMap();
		try {
			map = new HashedMap();
			mallActiveCorporateLogic.PicPostAcitve(t,t1,map,format);
		}catch(Exception e){
			log.error("图片传播方案活动数据统计出错");
		}
	}

	/*
	 * 优惠券的历史数据更新
	 */
	@Override
	public void buildActiveDataCoupon(String date) {
		// Rebuilds one day at a time, starting the day after date and stopping before today. For
		// example, with date 2 days ago only yesterday is rebuilt. The work runs on a single
		// background thread, so this method returns at once. Callers get no result, and exceptions
		// inside the task are not caught here.
		try {
			ExecutorService pool = Executors.newFixedThreadPool(1);
			pool.execute(new Runnable() {
				@Override
				public void run() {
					boolean b = true;
					int i = 0;
					while (b) {
						i++;
						// For each day, bulidData runs first and buildActiveData second.
						String t1 = DateUtils.getAddDateByDay(date, i, "yyyy-MM-dd");
						if(t1.equals(DateUtils.date())){
							b=false;
							break;
						}
						GlobalLogics.getMallActiveVersion().bulidData(t1);
						GlobalLogics.getMallActiveLogic().buildActiveData(t1);
					}
				}
			});
			// shutdown stops new tasks but lets the queued rebuild run to the end. The one-thread
			// pool is then released afterwards.
			pool.shutdown();
		}catch(Exception e){
			log.debug(e.getMessage());
		}
	}

	@Override
	public void buildActiveData4BD(String date) {
		// Rebuilds only the given date, asynchronously, on a one-thread pool. The loop body runs
		// exactly once.
		try {
			ExecutorService pool = Executors.newFixedThreadPool(1);
			pool.execute(new Runnable() {
				@Override
				public void run() {
					boolean b = true;
					while (b) {
						String t1 = date;
						b=false;
						GlobalLogics.getMallActiveVersion().bulidData(t1);
						GlobalLogics.getMallActiveLogic().buildActiveData(t1);
					}
				}
			});
			pool.shutdown();
		}catch(Exception e){
			log.debug(e.getMessage());
		}
	}

	/**
	 * Escapes a value for a single-quoted SQL literal by doubling backslashes and quotes, so
	 * O'Brien becomes O''Brien. A null value turns into the text "null", not SQL NULL.
	 */
	private static String sqlStr(String value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Upserts one counter column of t_mall_active_total per row, keyed by BIND_CODE, CREATE_TIME
	 * and LEVEL. Each row is first checked with a read query, then turned into an insert or an
	 * update. All statements run in one transaction. It returns false both when rs is empty and
	 * when the transaction fails.
	 */
	private boolean buildActiveTotal(RecordSet rs, String field) {
		String sql = "";
		List<String> updateSql = new ArrayList<String>();
		for (Record r : rs) {
			sql = "select 1 from t_mall_active_total where BIND_CODE='" + sqlStr(r.getString("BIND_CODE"))
					+ "' and CREATE_TIME='" + sqlStr(r.getString("CREATE_TIME")) + "' and LEVEL="
					+ r.getInt("LEVEL");
			Object o = getSqlExecutor_Read().executeScalar(sql);
			if (o == null)
				updateSql.add("insert into t_mall_active_total(UPDATE_TIME,BIND_CODE,CREATE_TIME,LEVEL," + field
						+ ") values(now(),'" + sqlStr(r.getString("BIND_CODE")) + "','" + sqlStr(r.getString("CREATE_TIME"))
						+ "'," + r.getInt("LEVEL") + "," + r.getInt("COUNT") + ")");
			else
				updateSql.add("update t_mall_active_total set " + field + "=" + r.getInt("COUNT")
						+ ",UPDATE_TIME=now() where BIND_CODE='" + sqlStr(r.getString("BIND_CODE"))
						+ "' and CREATE_TIME='" + sqlStr(r.getString("CREATE_TIME")) + "' and LEVEL="
						+ r.getInt("LEVEL"));
		}
		if (!updateSql.isEmpty())
			return getSqlExecutorExtend().updateWithTrans(updateSql).success();

		return false;
	}

	/**
	 * Works like buildActiveTotal, but rows with an empty BIND_CODE are skipped. If every row is
	 * skipped, nothing is written and the method returns false.
	 */
	private boolean buildActiveTotal4Corporate(RecordSet rs, String field) {
		String sql = "";
		List<String> updateSql = new ArrayList<String>();
		for (Record r : rs) {
			if(!StringUtil.isNotEmpty(r.getString("BIND_CODE")))
				continue;
			sql = "select 1 from t_mall_active_total where BIND_CODE='" + sqlStr(r.getString("BIND_CODE"))
					+ "' and CREATE_TIME='" + sqlStr(r.getString("CREATE_TIME")) + "' and LEVEL="
					+ r.getInt("LEVEL");
			Object o = getSqlExecutor_Read().executeScalar(sql);
			if (o == null)
				updateSql.add("insert into t_mall_active_total(UPDATE_TIME,BIND_CODE,CREATE_TIME,LEVEL," + field
						+ ") values(now(),'" + sqlStr(r.getString("BIND_CODE")) + "','" + sqlStr(r.getString("CREATE_TIME"))
						+ "'," + r.getInt("LEVEL") + "," + r.getInt("COUNT") + ")");
			else
				updateSql.add("update t_mall_active_total set " + field + "=" + r.getInt("COUNT")
						+ ",UPDATE_TIME=now() where BIND_CODE='" + sqlStr(r.getString("BIND_CODE"))
						+ "' and CREATE_TIME='" + sqlStr(r.getString("CREATE_TIME")) + "' and LEVEL="
						+ r.getInt("LEVEL"));
		}
		if (!updateSql.isEmpty())
			return getSqlExecutorExtend().updateWithTrans(updateSql).success();

		return false;
	}

	/**
	 * Keys only on CITY_ID and CREATE_TIME. A missing or empty LEVEL is set to "1" on the record
	 * itself, so the caller's RecordSet is changed.
	 */
	private boolean buildActiveCityTotalold(RecordSet rs, String field) {
		String sql = "";
		List<String> updateSql = new ArrayList<String>();
		for (Record r : rs) {
			if (r.getString("LEVEL").isEmpty()||!r.has("LEVEL"))
				r.put("LEVEL", "1");
			sql = "select 1 from t_mall_active_citytotal where  CITY_ID='" + sqlStr(r.getString("CITY_ID"))
					+ "' and CREATE_TIME='" + sqlStr(r.getString("CREATE_TIME")) + "'";
			Object o = getSqlExecutor_Read().executeScalar(sql);
			String cityId = r.getString("CITY_ID");
			if (cityId.isEmpty())
				cityId = "0";
			if (o == null)
				updateSql.add("insert into t_mall_active_citytotal(UPDATE_TIME,CITY_ID,CREATE_TIME," + field
						+ ") values(now(),'" + sqlStr(cityId) + "','" + sqlStr(r.getString("CREATE_TIME")) + "',"
						+ r.getInt("COUNT") + ")");
			else
				updateSql.add("update t_mall_active_citytotal set " + field + "=" + r.getInt("COUNT")
						+ ",UPDATE_TIME=now() where CITY_ID='" + sqlStr(cityId) + "' and CREATE_TIME='"
						+ sqlStr(r.getString("CREATE_TIME")) + "'");
		}
		if (!updateSql.isEmpty())
			return getSqlExecutorExtend().updateWithTrans(updateSql).success();
		return false;

	}

	/* (non-Javadoc)
	 * @see com.mirifen.repertory.mallactive.MallActiveLogic#buildActiveCityTotal(com.mirifen.basedevss.base.data.RecordSet, java.lang.String)
	 */
	@Override
	public boolean buildActiveCityTotal(RecordSet rs, String field) {
		String sql = "";
		List<String> updateSql = new ArrayList<String>();
		for (Record r : rs) {
			if (r.getString("LEVEL").isEmpty()||!r.has("LEVEL"))
				r.put("LEVEL", "1");
			sql = "select 1 from t_mall_active_citytotal where QRCODE_CLASS=" + r.getInt("QRCODE_CLASS")
					+ " and LEVEL="+r.getInt("LEVEL")+" and CITY_ID='" + sqlStr(r.getString("CITY_ID"))
					+ "' and CREATE_TIME='" + sqlStr(r.getString("CREATE_TIME")) + "'";
			Object o = getSqlExecutor_Read().executeScalar(sql);
			String cityId = r.getString("CITY_ID");
			if (cityId.isEmpty())
				cityId = "0";
			if (o == null)
				updateSql.add("insert into t_mall_active_citytotal(UPDATE_TIME,QRCODE_CLASS,LEVEL,CITY_ID,CREATE_TIME,"+ field + ") " +
						"values(now()," + r.getInt("QRCODE_CLASS")+ ","+r.getInt("LEVEL")+",'" + sqlStr(cityId) + "','" + sqlStr(r.getString("CREATE_TIME")) + "',"
						+ r.getInt("COUNT") + ")");
			else
				updateSql.add("update t_mall_active_citytotal set " + field + "=" + r.getInt("COUNT")
						+ ",UPDATE_TIME=now() where QRCODE_CLASS=" + r.getInt("QRCODE_CLASS") +" and LEVEL="+r.getInt("LEVEL")
						+ " and CITY_ID='" + sqlStr(cityId) + "' and CREATE_TIME='" + sqlStr(r.getString("CREATE_TIME")) + "'");
		}
		if (!updateSql.isEmpty())
			return getSqlExecutorExtend().updateWithTrans(updateSql).success();
		return false;

	}
	/* (non-Javadoc)
	 * @see com.mirifen.repertory.mallactive.MallActiveLogic#getActiveAnalysisA(com.mirifen.basedevss.base.context.Context, java.lang.String, java.lang.String, java.lang.String, int, int)
	 */
	@Override
	public Record getActiveAnalysisA(Context ctx, String activeNo, String startTime, String endTime,int page,int count) {
		SQLExecutor se = getSqlExecutor_Read();
		String sql0 = "select {0} from(\n" +
				"select t3.ACTIVE_NO,t3.ACTIVE_NAME,t2.QRCODE_NAME,'' cc,0 ssfc,sum(t1.SCAN_COUNT) SCAN_COUNT,\n" +
				"sum(t1.SUBSCRIBE_COUNT) SUBSCRIBE_COUNT,\n" +
				"sum(t1.SUCCESS_SHARE_COUNT) SUCCESS_SHARE_COUNT,\n" +
				"sum(t1.SHARE_UV1) SHARE_UV1,sum(t1.PAY_ALL_COUNT) PAY_ALL_COUNT,sum(t1.SHARE_UV2) SHARE_UV2,\n" +
				"(sum(t1.SUCCESS_SHARE_COUNT)/sum(t1.SUCCESS_SHARE_COUNT))*100 yxl,\n" +
				"(sum(t1.SHARE_UV1)+sum(t1.SHARE_UV2))/sum(t1.SUCCESS_SHARE_COUNT) dkl,\n" +
				"(sum(t1.PAY_ALL_COUNT)/sum(t1.SUCCESS_SHARE_COUNT))*100 dtcyhdzh," +
				"sum(t1.NEWS_CLICK) NEWS_CLICK,sum(t1.CASH_USED_COUNT) CASH_USED_COUNT,\n" +
				"sum(t1.FIRST_PAGE_UV) FIRST_PAGE_UV,\n" +
				"sum(IFNULL(t1.CORPORATE_NUM,0)) CORPORATE_NUM,\n" +
				"(sum(t1.PAY_CLICK2)/sum(t1.FIRST_PAGE_UV))*100 as syzhl, \n" +
				"(sum(PAY_CLICK1))/(sum(PAY_CLICK2))*100 bdyzhl, sum(PAY_ALL_COUNT)/sum(PAY_CLICK1)*100 cgzfl,\n" +
				"(sum(INVITE__PAGE_SHARE_COUNT))/(sum(PAY_ALL_COUNT))*100 yqyzhl, \n" +
				"(sum(t1.CASH_USED_COUNT)/sum(t1.PAY_ALL_COUNT))*100 yhqghl,(sum(t1.PAY_ALL_COUNT)/sum(t1.SCAN_COUNT))*100 cbb,\n" +
				"sum(t1.PAY_COUNT) PAY_COUNT," +
				"sum(t1.INVITE_UV)/sum(t1.PAY_ALL_COUNT) cgyqbl,sum(t1.INVITE_COUNT)/sum(t1.INVITE_UV) yqxs, SUM(t1.NEW_SUBSCRIBE_COUNT)/SUM(NEW_SUBSCRIBE_PAGE_UV) ngzybl " +
				"from t_mall_active_total t1 inner join t_mall_active_qrcode t2 on t1.BIND_CODE=t2.BIND_CODE\n" +
				"INNER JOIN t_mall_active t3 on t2.ACTIVE_NO=t3.ACTIVE_NO where 1=1 $1\n" +
				"GROUP BY t3.ACTIVE_NO,t3.ACTIVE_NAME,t2.QRCODE_NAME) t2 ";
		String where ="";
		if (activeNo.length() > 0) {
			where += " AND t2.ACTIVE_NO='" + sqlStr(activeNo) + "' ";
		}
		if (startTime.length() > 0) {
			where += " AND t1.CREATE_TIME >= '" + sqlStr(startTime)+"' ";
		}
		if (endTime.length() > 0)
			where += " AND t1.CREATE_TIME <= '" + sqlStr(endTime) + "' ";
		// MessageFormat treats single quotes as escapes, so they are doubled here
		sql0=sql0.replace("'", "''");
		// The where clause is put in through "$1" after MessageFormat has run, so its own quotes
		// are not doubled. Building it into sql0 before the quote doubling would break its
		// literals.
		int rowNum = (int) se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1").replace("$1", where), null).getInt("COUNT1");
		int page_count = 0;
		// Rounds the page count up. For example, 25 rows with count 10 gives 3 pages. count must
		// be positive whenever any row exists.
		if (rowNum > 0) {
			if (rowNum % count == 0)
				page_count = rowNum / count;
			else
				page_count = rowNum / count + 1;
		}
		// The date label is handed to MessageFormat as an argument, so its quotes are kept as they
		// are. It shows startTime to endTime in month-day form.
		String soldListColumn ="'" + DateUtils.formatDate(startTime, "MM月dd日")   + "-" + DateUtils.formatDate(endTime, "MM月dd日")+"' as CREATE_TIME,t2.* ";
		String sql = MessageFormat.format(sql0, soldListColumn).replace("$1", where);
		int p = 0;
		// Pages 0 and 1 both mean the first page. Otherwise the offset is (page-1)*count, so page
		// 3 with count 10 starts at row 20.
		if (page == 0 || page == 1)
			p = 0;
		else
			p = (page - 1) * count;
		sql += " order by t2.ACTIVE_NAME,t2.QRCODE_NAME LIMIT " + p + "," + count + " ";
		RecordSet recs = se.executeRecordSet(sql, null);
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum); //总的行数
		out_rec.put("PAGE_COUNT", page_count); //总的页数
		if (page == 0 || page == 1)
			out_rec.put("CURRENT_PAGE", 1);   //当前页
		else
			out_rec.put("CURRENT_PAGE", page);   //当前页
		out_rec.put("PAGE_SIZE", count);         //每页的数量
		out_rec.put("DATAS", recs);              //数据表格
		return out_rec;
	}

	/* (non-Javadoc)
	 * @see com.mirifen.repertory.mallactive.MallActiveLogic#getActiveAnalysisBD(com.mirifen.basedevss.base.context.Context, java.lang.String, java.lang.String, java.lang.String, java.lang.String, int, int)
	 */
	@Override
	public Record getActiveAnalysisBD(Context ctx, String activeNo, String startTime, String endTime,String qrcodeNAME,int page,int count) {
		SQLExecutor se = getSqlExecutor_Read();
		String sql0 = "select {0} from(\n" +
				"select '' LEVEL,t3.ACTIVE_NO,t3.ACTIVE_NAME,t2.QRCODE_NAME,'' cc,0 ssfc,sum(t1.SCAN_COUNT) SCAN_COUNT,\n" +
				"(sum(t1.SUCCESS_SHARE_COUNT)/sum(t1.SCAN_COUNT))*100 yxl,sum(t1.SUCCESS_SHARE_COUNT) SUCCESS_SHARE_COUNT,\n" +
				"(sum(t1.SHARE_UV1)/sum(t1.SUCCESS_SHARE_COUNT)) dkl, (sum(t1.PAY_CLICK2)/sum(t1.FIRST_PAGE_UV))*100 shouyzhl," +
				"sum(t1.COUPON_NUM1) COUPON_NUM1,sum(t1.COUPON_NUM2) COUPON_NUM2," +
				"sum(t1.ORALLY_NUM1) ORALLY_NUM1,sum(t1.ORALLY_NUM2) ORALLY_NUM2," +
				"sum(t1.NO_COUPON_NUM) NO_COUPON_NUM,sum(t1.ALL_LEVEL_NUM) ALL_LEVEL_NUM,sum(t1.OTHER_LEVEL_NUM) OTHER_LEVEL_NUM," +
				"sum(t1.COUPON1_NUM) COUPON1_NUM,sum(t1.COUPON2_NUM) COUPON2_NUM,sum(t1.LIMIT_ACTIVE_NUM) LIMIT_ACTIVE_NUM,sum(t1.SUBSCRIBE_COUNT) SUBSCRIBE_COUNT," +
				"(sum(t1.PAY_COUNT)/sum(t1.FIRST_PAGE_UV))*100 gmzhl,sum(t1.PAY_COUNT) npgms ," +
				"(sum(t1.CASH_USED_COUNT_FIRST)/sum(t1.PAY_COUNT))*100 shiyzhl ,sum(CASH_USED_COUNT_FIRST) npsys ,(sum(CASH_USED_COUNT_FIRST)/sum(t1.SUCCESS_SHARE_COUNT)) gmxs " +
				"from t_mall_active_total t1 inner join t_mall_active_qrcode t2 on t1.BIND_CODE=t2.BIND_CODE\n" +
				" INNER JOIN t_mall_active t3 on t2.ACTIVE_NO=t3.ACTIVE_NO where t3.ACTIVE_TYPE=1 $1\n" +
				" GROUP BY t3.ACTIVE_NO,t3.ACTIVE_NAME,t2.QRCODE_NAME ) t2 ";
		String where ="";
		if (activeNo.length() > 0) {
			where += " AND t2.ACTIVE_NO='" + sqlStr(activeNo) + "' ";
		}
		if (startTime.length() > 0) {
			where += " AND t1.CREATE_TIME >= '" + sqlStr(startTime)+"' ";
		}
		if (endTime.length() > 0)
			where += " AND t1.CREATE_TIME <= '" + sqlStr(endTime) + "' ";
		if (qrcodeNAME.length() > 0)
			where += " AND t2.QRCODE_NAME like '%" + sqlStr(qrcodeNAME)+"%'";
		// MessageFormat treats single quotes as escapes, so they are doubled here
		sql0=sql0.replace("'", "''");
		// The where clause goes in after formatting, as in getActiveAnalysisA, so its quotes reach
		// SQL unchanged.
		int rowNum = (int) se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1").replace("$1", where), null).getInt("COUNT1");
		int page_count = 0;
		if (rowNum > 0) {
			if (rowNum % count == 0)
				page_count = rowNum / count;
			else
				page_count = rowNum / count + 1;
		}
		String soldListColumn ="'" + DateUtils.formatDate(startTime, "MM月dd日")   + "-" + DateUtils.formatDate(endTime, "MM月dd日")+"' as CREATE_TIME,t2.* ";
		String sql = MessageFormat.format(sql0, soldListColumn).replace("$1", where);
		int p = 0;
		if (page == 0 || page == 1)
			p = 0;
		else
			p = (page - 1) * count;
		sql += " ORDER BY t2.gmxs DESC LIMIT " + p + "," + count + " ";
		RecordSet recs = se.executeRecordSet(sql, null);
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum); //总的行数
		out_rec.put("PAGE_COUNT", page_count); //总的页数
		if (page == 0 || page == 1)
			out_rec.put("CURRENT_PAGE", 1);   //当前页
		else
			out_rec.put("CURRENT_PAGE", page);   //当前页
		out_rec.put("PAGE_SIZE", count);         //每页的数量
		out_rec.put("DATAS", recs);              //数据表格
		return out_rec;
	}

	// 优惠券购买详细
	@Override
	public RecordSet getActiveBDBuyDetail(String startTime, String endTime, String qrcodeNAME ){
		SQLExecutor se = getSqlExecutor_Read();
		RecordSet recs = new RecordSet();
		try{
			String sql = "select c.CUSTOMER_ID,c.`LEVEL`,c.ORDER_MAIN_NO,c.CREATE_TIME ,cu.NICK_NAME,c.`STATUS` \n" +
					"  from t_mall_active_customer  c join t_mall_customer cu on cu.CUSTOMER_ID=c.CUSTOMER_ID\n" +
					"   join t_mall_active_qrcode q on q.BIND_CODE=c.BIND_CODE \n" +
					"where c.CREATE_TIME>='" + sqlStr(startTime) + "' and c.CREATE_TIME<'" + sqlStr(endTime) + "' and q.QRCODE_NAME='" + sqlStr(qrcodeNAME) + "'  " +
					" ORDER BY c.`STATUS` desc,c.CREATE_TIME desc ";
			log.info("优惠券购买详细sql=" + sql);
			return se.executeRecordSet(sql, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		return recs;
	}

	// 优惠券使用详细
	@Override
	public RecordSet getActiveBDUsedDetail(String startTime, String endTime, String qrcodeNAME ){
		SQLExecutor se = getSqlExecutor_Read();
		String sql = "SELECT q.BIND_CODE from t_mall_active_qrcode q where q.QRCODE_NAME='" + sqlStr(qrcodeNAME) + "' LIMIT 1 ";
		RecordSet recs = new RecordSet();
		try {
			// Only the first BIND_CODE found for the name is used. If none exists, an empty bind
			// code is queried instead.
			Object o = se.executeScalar(sql);
			String bindCode = o != null ? o.toString() : "";
			// CREATE_TIME and USED_TIME must both fall in the half-open range from startTime to
			// endTime. Only levels 1 and 2 are included, with t2 status at least 1 and ticket
			// status 2.
			sql = "select t1.BIND_CODE,t1.used_TIME,ct.TICKET_NO,ct.TICKET_AMOUNT,ct.`STATUS`, t2.LEVEL,t1.CUSTOMER_ID,c.NICK_NAME,t1.`STATUS`,t1.ORDER_MAIN_NO,o.CONSIGNEE_ADDR,o.CONSIGNEE_PHONE,o.CONSIGNEE_NAME   \n" +
					"from t_mall_active_customer t2 \n" +
					"inner join t_mall_cashticket_customer t1 on t1.CUSTOMER_ID=t2.CUSTOMER_ID and t1.BIND_CODE=t2.BIND_CODE \n" +
					"INNER JOIN t_mall_customer c on c.CUSTOMER_ID=t1.CUSTOMER_ID\n" +
					"INNER JOIN t_mall_cashticket ct on ct.TICKET_ID=t1.TICKET_ID\n" +
					"INNER JOIN t_mall_order o on t1.ORDER_MAIN_NO=o.ORDER_MAIN_NO\n" +
					"where  t1.CREATE_TIME>='" + sqlStr(startTime) + "' and t1.CREATE_TIME<'" + sqlStr(endTime) + "' \n" +
					"     and t1.USED_TIME>='" + sqlStr(startTime) + "' and t1.USED_TIME<'" + sqlStr(endTime) + "' \n" +
					"     and t2.ACTIVE_TYPE=1 \n" +
					"     and t2.level in(1,2) \n" +
					"    and t1.BIND_CODE='" + sqlStr(bindCode) + "' and t2.status>=1 and t1.status=2 ORDER BY t1.`STATUS` desc ";
			log.info("优惠券使用详细sql=" + sql);
			return se.executeRecordSet(sql);
		}catch(Exception e){
			e.printStackTrace();
		}
		return recs;
	}

	
}
