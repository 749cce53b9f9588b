/*
 * Serves warehouse stock, stock history, order occupancy and the production-schedule table over
 * SQL built as strings. Reads go through the read-side executor and writes through the write-side
 * executor, both set up in init. Each stock movement is first logged in the history table and then
 * applied to the current per-warehouse count through flashKc. Daily jobs roll the history into
 * closing snapshots and the order occupancy into per-day sums. The schedule is refreshed in two
 * passes: consumption rows per product and date come from fact or estimate Source objects, and
 * then balances are recomputed date by date from those rows, so the first pass must finish before
 * the second reads them.
 */
package com.mirifen.repertory.proStorage;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.TimeUtils;
import com.mirifen.entity.order.OrderImportProductEntity;
import com.mirifen.entity.t_sys_product;
import com.mirifen.quartz.order.AutoOrderFencang1;
import com.mirifen.repertory.channel.ForecastLogic;
import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.repertory.channel.core.Enable;
import com.mirifen.repertory.channel.core.StockUtil;
import com.mirifen.repertory.channel.utils.EntryNode;
import com.mirifen.repertory.channel.utils.Global;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.OrderUtil;
import com.mirifen.repertory.channel.utils.quartzDaemon.Daemon;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;
import com.mirifen.repertory.channel.utils.sql.Q;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.mirifen.repertory.offlineOrder.logic.point.PointInventory;
import com.mirifen.repertory.productEstimate.logic.EstimateSource;
import com.mirifen.repertory.productInventory.Source;
import com.mirifen.repertory.productInventory.config.InventoryConfig;
import com.mirifen.repertory.productInventory.logic.FactSource;
import com.mirifen.service.erpPublic.NotifyEvent;
import com.beltabex.service.sold.web.SoldRpcService;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Assert;

/**
 * Every method opens its own SQLExecutor, so the only fields shared across calls are the
 * factories, the database names and the table-name strings. init must have run before any query,
 * because both executor helpers depend on the values it sets.
 */
public class ProStorageImpl implements ProStorageLogic,Initializable {

	private static final Logger L = Logger.getLogger(ProStorageImpl.class);

	private ConnectionFactory connectionFactory;
	private String db;

	/**
	 * Default schedule horizon. saveDispatcherDataAuto(String,String) reads its own horizon from
	 * configuration into a local variable of the same name, so changing this field does not affect
	 * that method.
	 */
	int fushDay = 8;
	/**
	 * Table names are concatenated straight into the SQL by most methods, although some queries
	 * name their tables literally. Renaming a field changes only the queries that use it.
	 */
	private String kwTable = "t_sys_kw";
	private String proKcTable = "t_sys_pro_kc";
	private String soldExpressTable = "t_mall_order";
	private String soldTable = "t_mall_order_main";
	private String mallProductTable = "t_mall_order_group_product";
	private String proKcHistoryTable = "t_sys_pro_kc_history";
	private String proTable = "t_sys_product";
	private String planTable = "t_sys_plan";
	private String planProTable = "t_sys_plan_product";
	private String productEstiTable = "t_sys_product_estimate";
	private String productEstiDetailTable = "t_sys_product_estimate_detail";
	private String proOccupyTable = "t_sys_product_occupy";
	private String proOccupySumTable = "t_sys_product_occupy_sum";
	private String kcHistoryDailyTable = "t_sys_product_kc_daily";
	private String proRepoDetailTable = "t_sys_product_repo_detail";
	private String offlineProTable = "t_sys_product_offline";
	private String proSjlTable = "t_sys_product_kc_sj";
	private String proErpTypeTable ="t_sys_product_erp_type";
	private String proErpTable ="t_sys_product_erp";  
	private String boxSpecTable ="t_sys_channe_box_spec";
	/**
	 * Second factory and database name used only by read_getSqlExecutor. init fills them from a
	 * separate configuration key, so reads and writes can point at different databases.
	 */
	private ConnectionFactory read_connectionFactory;
	private String read_db;
	

	/**
	 * Both factories come from the same "dbcp" factory name. The write database is read from
	 * service.user.db and the read database from read.service.user.db, and either defaults to null
	 * when its key is absent.
	 */
	@Override
	public void init() {
		Configuration conf = GlobalConfig.get();
		connectionFactory =ConnectionFactory.getConnectionFactory("dbcp");
		db = conf.getString("service.user.db", null);
		read_connectionFactory =ConnectionFactory.getConnectionFactory("dbcp");
		read_db = conf.getString("read.service.user.db", null);
	}

	/**
	 * Closes both factories and stores back whatever ConnectionFactory.close returns. It also
	 * clears the database names and several of the table-name fields, so the object is not meant
	 * to be used after this call.
	 */
	@Override
	public void destroy() {
		kwTable = null;
		proKcTable = null;
		proTable = null;
		proKcHistoryTable = null;
		connectionFactory = ConnectionFactory.close(connectionFactory);
		db = null;
		read_connectionFactory = ConnectionFactory.close(read_connectionFactory);
		read_db = null;
	}

	/**
	 * Builds a fresh executor on the write factory for each call. Callers keep it only for the
	 * length of one method.
	 */
	private SQLExecutor getSqlExecutor() {
		return new SQLExecutor(connectionFactory, db);
	};
	
	/**
	 * Read-side counterpart of getSqlExecutor. The lookup and report methods go through it, while
	 * the inserts, updates and deletes use the write executor.
	 */
	private SQLExecutor read_getSqlExecutor() {
		return new SQLExecutor(read_connectionFactory, read_db);
	};

	/**
	 * Escapes a value for a single-quoted SQL literal by doubling backslashes first and then
	 * single quotes. For example, it's becomes it''s and a\b becomes a\\b. Only the LIKE filters
	 * on product code and name and one dispatch update pass through it.
	 */
	private static String sqlStr(String s) {
		return s.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * Lists the user's warehouses that currently hold a positive stock of PRO_ID. Each warehouse
	 * row gets PRO_NOW_COUNT from its current-stock row, and rows whose count is not above zero
	 * are then removed.
	 */
	@Override
	public RecordSet getAllKwHasPro(String PRO_ID,int KF_FLAG,Context ctx){ 
		// The warehouse IDs linked to the user, queried with "999". An empty array adds no KW_ID
		// restriction, so every undeleted warehouse is considered.
		String[] kwids = GlobalLogics.getStorageLogic().existUserKwInfo(ctx.getUser_id(),"999");
		SQLExecutor se = read_getSqlExecutor();
		String sql = "SELECT * FROM "+kwTable+" WHERE DELETE_TIME IS NULL ";
		if (kwids.length > 0) {
			sql+=" and KW_ID in("+SqlUtils.joinStrUnique(",", kwids)+")";
		}
		// KF_FLAG 9 or 999 leaves the flag unfiltered. Any other value is compared as a quoted
		// literal.
		if(KF_FLAG != 9 && KF_FLAG != 999){
			sql+=" AND KF_FLAG='"+KF_FLAG+"'";
		}
		sql += " ORDER BY KW_NAME  ";
		RecordSet recs = se.executeRecordSet(sql, null);
		// Runs one stock lookup per warehouse row. A warehouse with no current-stock row counts as
		// 0.
		if(recs.size() > 0 && PRO_ID.length() > 0){
			for (Record record : recs) {
				Record rec0 = getExistsKc(PRO_ID, record.getString("KW_ID"));
				if(rec0.isEmpty()){
					record.put("PRO_NOW_COUNT", 0);
				}else{
					record.put("PRO_NOW_COUNT", rec0.getInt("K_COUNT"));
				}
			}
		}

		// Walks backwards so that removing index i never shifts a row that has not been checked
		// yet.
		for(int i = recs.size()-1;i>=0;i--){
			if(recs.get(i).getInt("PRO_NOW_COUNT") <=0){
				recs.remove(i);
			}
		}
		return recs;
	}

	/**
	 * Same filtering as getAllKwHasPro, plus an optional factory filter, ordered by SORT instead
	 * of name. Rows with zero stock are kept here.
	 */
	@Override
	public RecordSet getAllKw(String PRO_ID,int KF_FLAG,String userId,String factId) {
		SQLExecutor se = read_getSqlExecutor();
		String[] kwids = GlobalLogics.getStorageLogic().existUserKwInfo(userId,"999");
		String sql = "SELECT * FROM "+kwTable+" WHERE DELETE_TIME IS NULL ";
		if(KF_FLAG != 9 && KF_FLAG != 999){
			sql+=" AND KF_FLAG='"+KF_FLAG+"'";
		}
		// An empty factId means no factory filter. The check calls equals on factId, so null is
		// not accepted.
		if(!factId.equals("")){
			sql+= " and FACTID='"+factId+"'";
		}
		if (kwids.length > 0) {
			sql+=" and KW_ID in("+SqlUtils.joinStrUnique(",", kwids)+")";
		}
		sql += " ORDER BY SORT  ";
		RecordSet recs = se.executeRecordSet(sql, null);
		// PRO_NOW_COUNT is attached only when PRO_ID is non-empty. With an empty PRO_ID the rows
		// come back without that field.
		if(recs.size() > 0 && PRO_ID.length() > 0){
			for (Record record : recs) {
				Record rec0 = getExistsKc(PRO_ID, record.getString("KW_ID"));
				if(rec0.isEmpty()){
					record.put("PRO_NOW_COUNT", 0);
				}else{
					record.put("PRO_NOW_COUNT", rec0.getInt("K_COUNT"));
				}
			}
		}
		return recs;
	}
	
	/**
	 * Flips STATUS in the database with ABS(STATUS - 1), so 0 becomes 1 and 1 becomes 0. A stored
	 * 2 would become 1. No read is needed before the update.
	 */
	@Override
	public boolean reverse_kw_dispatchStatus(String id){
		return SqlEx.update("t_sys_kw_dispatch").column("STATUS")
				.value(new StringBuilder("ABS(STATUS - 1) ")).where("ID = '"+id+"'").toResult();
	}

	/**
	 * Returns the channel-level stock rows for one day and one warehouse. An empty PRO_IDS returns
	 * an empty set without querying.
	 */
	@Override
	public RecordSet getKcYs(String YEAR_MONTH_DAY,String PRO_IDS,String KW_ID,String PARTNER_NOS){
		if(PRO_IDS.length() <=0 ){
			return new RecordSet();
		}
		String sql = "SELECT * FROM `t_sys_product_kc_sj_channel` WHERE 1=1 ";
		sql += "AND YEAR_MONTH_DAY='"+YEAR_MONTH_DAY+"' ";
		sql += "AND PRO_ID in ("+ Constants.formatString(PRO_IDS)+") ";
		sql += "AND KW_ID='"+KW_ID+"' ";
		// PARTNER_NOS is placed inside IN (...) without quoting, so callers pass an already
		// formatted list.
		if(PARTNER_NOS.length() > 0){
			sql += "AND PARTNER_NO IN ("+PARTNER_NOS+")";
		}
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql);
		return recs;
	}
	
	/**
	 * Toggles LINK_PLAN_STATUS with the same ABS(x - 1) expression used by
	 * reverse_kw_dispatchStatus.
	 */
	@Override
	public boolean reverse_kw_dispatchLinkPlansStatus(String id){
		return SqlEx.update("t_sys_kw_dispatch").column("LINK_PLAN_STATUS")
				.value(new StringBuilder("ABS(LINK_PLAN_STATUS - 1) ")).where("ID = '"+id+"'").toResult();
	}

	/**
	 * Lists the distinct plan codes that still have unused items (IN_USE=0) for the product in the
	 * warehouse. The list is newest code first, and each entry carries BATCH_COUNT from a separate
	 * count query per code.
	 */
	@Override
	public RecordSet getAllKwProBatchNum(String PRO_ID,String KW_ID){
		SQLExecutor se = read_getSqlExecutor();
		String sql = "SELECT DISTINCT(PLAN_CODE) AS PLAN_CODE FROM "+proRepoDetailTable+" WHERE IN_USE=0 AND KW_ID='"+KW_ID+"' AND PRO_ID='"+PRO_ID+"' ";
		sql += " ORDER BY PLAN_CODE DESC  ";
		RecordSet recs = se.executeRecordSet(sql, null);
		if(recs.size() > 0){
			for (Record record : recs) {
				String sql1 = "SELECT COUNT(*) AS COUNT1 FROM "+proRepoDetailTable+" WHERE IN_USE=0 AND KW_ID='"+KW_ID+"' AND PRO_ID='"+PRO_ID+"' AND PLAN_CODE='"+record.getString("PLAN_CODE")+"' ";
				sql1 += " ORDER BY PLAN_CODE DESC  ";
				Record rec0 = se.executeRecord(sql1, null);
				if(rec0.isEmpty()){
					record.put("BATCH_COUNT", 0);
				}else{
					record.put("BATCH_COUNT", rec0.getInt("COUNT1"));
				}
			}
		}
		return recs;
	}

	/**
	 * Marks up to COUNT unused items of the product in the warehouse as used, tagging each with
	 * USE_TYPE and ORDER_NO. The items are taken in ascending PRODUCT_CODE order.
	 */
	@Override
	public boolean wasteProduct(String PRO_ID,String KW_ID,int COUNT,int USE_TYPE,String ORDER_NO){ 
		SQLExecutor se = getSqlExecutor();
		TimeUtils tg = new TimeUtils();
		// Items are eligible only if CREATE_DATE is on or after the date two days back from today,
		// as computed by getOtherDaySimple.
		String THRQ = tg.getOtherDaySimple(DateUtils.now().substring(0, 10), -2);
		String sql = "SELECT PRODUCT_CODE FROM "+proRepoDetailTable+" WHERE IN_USE=0 AND KW_ID='"+KW_ID+"' AND PRO_ID='"+PRO_ID+"' ";
		sql += " AND CREATE_DATE >= '"+THRQ+"' ";
		// COUNT caps the rows fetched. If fewer eligible items exist, only those are marked and
		// the rest of the request is not reported back.
		sql+= " ORDER BY PRODUCT_CODE ASC LIMIT 0,"+COUNT+" ";
		RecordSet recs = se.executeRecordSet(sql, null);
		if(recs.size() > 0){
			// Each item is updated in its own statement with no surrounding transaction, so a
			// failure partway leaves the earlier items already marked.
			for (Record record : recs) {
				String PRODUCT_CODE = record.getString("PRODUCT_CODE");
				String sql1 = "UPDATE "+proRepoDetailTable+" SET IN_USE=1,USE_TYPE='"+USE_TYPE+"',ORDER_NO='"+ORDER_NO+"' WHERE PRODUCT_CODE='"+PRODUCT_CODE+"' ";
				se.executeUpdate(sql1);
			}
		}
		// Returns true whether or not any item was found or updated.
		return true;
	}
	
	/**
	 * Puts back into use the items that wasteProduct marked for ORDER_NO, but only those whose
	 * USE_TYPE is 71. Items marked with another USE_TYPE are not touched, and the method returns
	 * true in every case.
	 */
	@Override
	public boolean wasteProductBack(String PRO_ID,String KW_ID,String ORDER_NO){ 
		SQLExecutor se = getSqlExecutor();
		String sql1 = "UPDATE "+proRepoDetailTable+" SET IN_USE=0 WHERE USE_TYPE='71' AND KW_ID='"+KW_ID+"' AND ORDER_NO='"+ORDER_NO+"' AND PRO_ID='"+PRO_ID+"' ";
		se.executeUpdate(sql1);
		return true;
	}
	
	/**
	 * Returns only KW_ID and KW_NAME of undeleted warehouses, ordered by name. The KF_FLAG rule is
	 * the same as in getAllKwHasPro.
	 */
	@Override
	public RecordSet getAllKwBase(int KF_FLAG){
		SQLExecutor se = read_getSqlExecutor();
		String sql = "SELECT KW_ID,KW_NAME FROM "+kwTable+" WHERE DELETE_TIME IS NULL ";
		if(KF_FLAG != 9 && KF_FLAG != 999){
			sql+=" AND KF_FLAG='"+KF_FLAG+"'";
		}
		sql += " ORDER BY KW_NAME  ";
		RecordSet recs = se.executeRecordSet(sql, null);
		return recs;
	}

	/**
	 * KW_IDS is formatted by Constants.formatString before being placed in the IN list. Deleted
	 * warehouses are excluded.
	 */
	@Override
	public RecordSet getAllKwBaseInIds(String KW_IDS){
		SQLExecutor se = read_getSqlExecutor();
		String sql = "SELECT KW_ID,KW_NAME,FACTID,PLAN_FLAG,KW_TYPE FROM "+kwTable+" WHERE DELETE_TIME IS NULL ";
		sql+= " AND KW_ID IN ("+Constants.formatString(KW_IDS)+") ";

		sql += " ORDER BY KW_ID  ";
		RecordSet recs = se.executeRecordSet(sql, null);
		return recs;
	}

	/**
	 * KW_ID is inserted as-is into IN (...), and executeRecord returns a single record, so a list
	 * of several IDs yields only one dispatch row.
	 */
	@Override
	public Record getKwDispatchRecordByKWId(String KW_ID) {
		SQLExecutor se = read_getSqlExecutor();
		String sql = "SELECT * FROM t_sys_kw_dispatch WHERE  ";
		sql+= "  KW_ID IN ("+KW_ID+") ";

		sql += " ORDER BY KW_ID  ";
		Record recs = se.executeRecord(sql);
		return recs;
	}

	/**
	 * Looks up the warehouse name and returns an empty string when the warehouse is missing or
	 * deleted.
	 */
	@Override
	public String getSingleKwName(String KW_ID){
		SQLExecutor se = read_getSqlExecutor();
		String sql = "SELECT KW_NAME FROM "+kwTable+" WHERE KW_ID='"+KW_ID+"' AND DELETE_TIME IS NULL ";
		Record rec = se.executeRecord(sql,null);
		return rec.isEmpty() ? "" : rec.getString("KW_NAME");
	}
	
	/**
	 * The only warehouse lookup here that binds its argument as a parameter instead of
	 * concatenating it. It returns "" when no undeleted warehouse has that name.
	 */
	@Override
	public String getSingleKwId(String KW_NAME){
		SQLExecutor se = read_getSqlExecutor();
		String sql = "SELECT KW_ID FROM "+kwTable+" WHERE KW_NAME=? AND DELETE_TIME IS NULL ";
		Record rec = se.queryOne(sql,KW_NAME);
		return rec.isEmpty() ? "" : rec.getString("KW_ID");
	}

	/**
	 * Unlike getSingleKwName, deleted warehouses are also returned.
	 */
	@Override
	public Record getSingleKw(String KW_ID) {
		SQLExecutor se = read_getSqlExecutor();
		String sql = "SELECT * FROM "+kwTable+" WHERE KW_ID='"+KW_ID+"' ";
		Record rec = se.executeRecord(sql,null);
		return rec;
	}
	
	/**
	 * Comma-joined IDs of the undeleted warehouses owned by the user. No match gives whatever
	 * joinColumnValues produces for an empty set.
	 */
	@Override
	public String getMineKw(String USER_ID) {
		SQLExecutor se = read_getSqlExecutor();
		String sql = "SELECT KW_ID FROM "+kwTable+" WHERE USER_ID ='"+USER_ID+"' AND DELETE_TIME IS NULL ";
		RecordSet recs = se.executeRecordSet(sql,null);
		return recs.joinColumnValues("KW_ID", ",");
	}
	
	/**
	 * Creates the current-stock row for a product in a warehouse. KW_NAME is bound as a parameter,
	 * while the other values are concatenated, and both timestamps are set to now.
	 */
	public boolean insertKc(String KC_ID,String PRO_ID,int K_COUNT,String KW_ID,String KW_NAME){
		String sql = "INSERT INTO "+proKcTable+" (KC_ID, PRO_ID, K_COUNT, KW_ID, KW_NAME, CREATE_TIME,LAST_UPDATE_TIME) VALUES ('"+KC_ID+"','"+PRO_ID+"','"+K_COUNT+"','"+KW_ID+"',?,'"+DateUtils.now()+"','"+DateUtils.now()+"') ";
		SQLExecutor se = getSqlExecutor();
		long n = se.update(sql, KW_NAME);
		return n > 0 ? true : false;
	}
	
	/**
	 * Overwrites the count for the product and warehouse with an absolute value. flashKc computes
	 * that value from the old count.
	 */
	public boolean updateKc(String PRO_ID,int K_COUNT,String KW_ID){
		String sql = "UPDATE "+proKcTable+" SET K_COUNT='"+K_COUNT+"' WHERE PRO_ID='"+PRO_ID+"' AND KW_ID='"+KW_ID+"' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0 ? true : false;
	}
	
	/**
	 * Current-stock row for the product in the warehouse, read from the read database. An empty
	 * record means no stock row exists yet.
	 */
	public Record getExistsKc(String PRO_ID,String KW_ID){
		String sql = "SELECT * FROM "+proKcTable+" WHERE PRO_ID='"+PRO_ID+"' AND KW_ID='"+KW_ID+"' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql,null);
		return rec;
	}
	
	/**
	 * Applies one stock movement to the current count. A missing row is created with K_COUNT
	 * whatever the flag is. An existing row gets the count added when K_FLAG is 1; any other flag
	 * subtracts it, with the result floored at zero.
	 */
	public boolean flashKc(String PRO_ID,int K_FLAG,int K_COUNT,String KW_ID,String  KW_NAME){
		Record REC = getExistsKc(PRO_ID,KW_ID);
		boolean b = false;
		// With no existing row, an outbound movement of 8 creates a row holding 8, not a negative
		// or zero count.
		if(REC.isEmpty()){
			String KC_ID = String.valueOf(RandomUtils.generateId());
			b = insertKc(KC_ID,PRO_ID,K_COUNT,KW_ID,KW_NAME);
		}else{
			long newKc = 0;
			long old_kc = REC.getInt("K_COUNT");
			if(K_FLAG == 1){
				newKc = old_kc + K_COUNT;
			}else{
				newKc = old_kc - K_COUNT;
				// Floor example: an old count of 5 minus a K_COUNT of 8 gives -3, which is stored
				// as 0.
				if(newKc < 0){
					newKc = 0;
				}
			}
			b = updateKc(PRO_ID, (int) newKc, KW_ID);
		}
		return b;
	}
	
	/**
	 * Current-stock rows visible to the user, optionally narrowed to one product and one warehouse
	 * and newest first. With getPro set, each row is enriched through formatKc.
	 */
	@Override
	public RecordSet getAllKc(Context ctx,String PRO_ID,String KW_ID,boolean getPro) {
		String[] kwids = GlobalLogics.getStorageLogic().existUserKwInfo(ctx.getUser_id(),"999");
		SQLExecutor se = read_getSqlExecutor();
		String sql = "SELECT * FROM "+proKcTable+" WHERE 1=1 ";
		if (kwids.length > 0) {
			sql+="and KW_ID in("+SqlUtils.joinStrUnique(",", kwids)+")";
		}
		if(PRO_ID.length() > 0 && !PRO_ID.equals("999") && !PRO_ID.equals("999")){
			sql += " AND PRO_ID='"+PRO_ID+"' ";
		}

		// KW_ID values "999" and "0" both disable the warehouse filter.
		if(KW_ID.length() > 0 && !KW_ID.equals("999") && !KW_ID.equals("0")){
			sql += " AND KW_ID = '"+KW_ID+"' ";
		}
		sql += " ORDER BY CREATE_TIME DESC ";
		RecordSet recs = se.executeRecordSet(sql, null);
		// formatKc adds fields to the record it is given and returns that same record, so the rows
		// inside recs are enriched even though the loop variable is reassigned.
		if(getPro){
			if(recs.size() > 0){
				for (Record rec : recs) {
					rec = formatKc(rec);
				}
			}
		}
		return recs;
	}
	
	/**
	 * Enriches a stock or history row in place with product fields and, when USER_ID is set, the
	 * user's display-name fields. It also sets ACTION_TYPE, the label Constants.kcNumFormat gives
	 * for KC_TYPE. An empty record is returned untouched.
	 */
	public Record formatKc(Record rec){
		if(rec.isEmpty()){
			return rec;
		}
		Record pro = GlobalLogics.getSysProduct().getSingleProductSimple(rec.getString("PRO_ID"));
		pro.copyTo(rec);
		// Rows from the current-stock table may carry no USER_ID. In that case the user lookup is
		// skipped.
		if(rec.getString("USER_ID").length() > 0){
			Record user = GlobalLogics.getUser().getAllDisPlayNameByIDs(rec.getString("USER_ID")).getFirstRecord();
			user.copyTo(rec);
		}
		int KC_TYPE = (int)rec.getInt("KC_TYPE");
		rec.put("ACTION_TYPE",Constants.kcNumFormat(KC_TYPE));
		return rec;
	}
	
	/**
	 * Logs one stock movement and then applies it to the current count through flashKc. The return
	 * value reflects only the history insert, not whether flashKc succeeded.
	 */
	@Override
	public boolean insertKcHistory(String PLAN_ID,String PRO_ID,int KC_TYPE,int K_FLAG,int K_COUNT,String KW_ID,String KW_NAME,String USER_ID){
		String insertDate = DateUtils.now();
		// The year, month and day are cut from fixed positions of DateUtils.now(). The
		// CONCAT(C_YEAR,'-',C_MONTH,'-',C_DAY) filters elsewhere rebuild a yyyy-MM-dd style string
		// from these columns.
		String C_YEAR = insertDate.substring(0, 4);
		String C_MONTH = insertDate.substring(5, 7);
		String C_DAY = insertDate.substring(8, 10);
		String HISTORY_ID = String.valueOf(RandomUtils.generateId());
		String sql = "INSERT INTO "+proKcHistoryTable+" (HISTORY_ID, PLAN_ID, PRO_ID,KC_TYPE, K_FLAG, K_COUNT, KW_ID, KW_NAME, USER_ID,CREATE_TIME,C_YEAR,C_MONTH,C_DAY) VALUES ('"+HISTORY_ID+"','"+PLAN_ID+"','"+PRO_ID+"','"+KC_TYPE+"','"+K_FLAG+"','"+K_COUNT+"','"+KW_ID+"',?,'"+USER_ID+"','"+insertDate+"','"+C_YEAR+"','"+C_MONTH+"','"+C_DAY+"' ) ";
		SQLExecutor se = getSqlExecutor();
		long n = se.update(sql, KW_NAME);
		// The current count changes only after the history row is stored, so a failed insert
		// leaves the stock untouched.
		if(n > 0){
			flashKc(PRO_ID,K_FLAG,K_COUNT,KW_ID,KW_NAME);
		}
		return n > 0 ? true : false;
	}
	
	/**
	 * Single history row by ID from the read database. deleteKcHistory uses it to recover the
	 * movement before deleting it.
	 */
	public Record getKcHistory(String HISTORY_ID){
		String sql = "SELECT * FROM "+proKcHistoryTable+" WHERE HISTORY_ID='"+HISTORY_ID+"' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql,null);
		return rec;
	}

	/**
	 * Same query as getExistsKc, exposed through the interface.
	 */
	@Override
	public Record getSingleProKc(String PRO_ID, String KW_ID) {
		String sql = "SELECT * FROM "+proKcTable+" WHERE PRO_ID='"+PRO_ID+"' AND KW_ID='"+KW_ID+"' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql,null);
		return rec;
	}
	
	/**
	 * Sums K_COUNT over the history rows of the plan and product whose KC_TYPE is 10. Rows of any
	 * other type are ignored, and with no rows the sum is 0.
	 */
	@Override
	public int getKcHistory(String PLAN_ID,String PRO_ID){
		String sql = "SELECT * FROM "+proKcHistoryTable+" WHERE PLAN_ID='"+PLAN_ID+"' AND PRO_ID='"+PRO_ID+"'";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql,null);
		int n = 0;
		for (Record rec : recs) {
			if(rec.getInt("KC_TYPE") == 10){
				n += rec.getInt("K_COUNT");
			}
		}
		return n;
	}
	
	/**
	 * Feeds the stored row's flag and count back into flashKc in the same direction, and deletes
	 * the history row only if that stock update reports success. A missing history ID returns
	 * false and changes nothing.
	 */
	@Override
	public boolean deleteKcHistory(String HISTORY_ID){
		SQLExecutor se = getSqlExecutor();
		Record rec = getKcHistory(HISTORY_ID);
		if(rec.isEmpty()){
			return false;
		}
		boolean b = flashKc(rec.getString("PRO_ID"), (int)rec.getInt("K_FLAG"), (int)rec.getInt("K_COUNT"), rec.getString("KW_ID"), rec.getString("KW_NAME"));
		if(b){
			long n = se.executeUpdate("DELETE FROM "+proKcHistoryTable+" WHERE HISTORY_ID='"+HISTORY_ID+"' ");
			b = n > 0 ? true : false;
		}
		return b;
	}
	
	/**
	 * Paged list of partner estimate history. "999" or an empty value disables each filter. Each
	 * row on the page is enriched with warehouse, product, user and brand names.
	 */
	@Override
	public Record getAllKcEstiHistory(Context ctx,String PARTNER_NUMBER,String DATA_DATE,String PRO_ID,String KW_ID,String USER_ID,int page,int count){
		SQLExecutor se = read_getSqlExecutor();
		String filterStr = "";
		if(PARTNER_NUMBER.length() > 0 && !PARTNER_NUMBER.equals("999")){
			filterStr += " AND PARTNER_NUMBER = '"+PARTNER_NUMBER+"' ";
		}
		if(DATA_DATE.length() > 0 && !DATA_DATE.equals("999")){
			filterStr += " AND DATA_DATE = '"+DATA_DATE+"' ";
		}
		if(PRO_ID.length() > 0 && !PRO_ID.equals("999")){
			filterStr += " AND PRO_ID = '"+PRO_ID+"' ";
		}
		if(KW_ID.length() > 0 && !KW_ID.equals("999")){
			filterStr += " AND KW_ID = '"+KW_ID+"' ";
		}
		if(USER_ID.length() > 0 && !USER_ID.equals("999")){
			filterStr += " AND USER_ID = '"+USER_ID+"' ";
		}
		String sql0 = "SELECT COUNT(*) AS COUNT1 FROM t_sys_channe_partner_esti_history WHERE 1=1 ";
		sql0+= filterStr;
		// The count and the page query share filterStr, so ROWS_COUNT always describes the same
		// filter as DATAS.
		int rowNum = (int) se.executeRecord(sql0,null).getInt("COUNT1");
		
		// Ceiling division. For 23 rows with count 10, 23 % 10 is not 0, so PAGE_COUNT is 2 + 1 =
		// 3. count must be above zero whenever rows exist, because it is the divisor.
		int page_count=0;
		if(rowNum > 0) {
			 if((rowNum % count) == 0) {
				 page_count=rowNum/count;
			 } else {
				 page_count=rowNum/count+1;
			 }
		}
		String sql = "SELECT * FROM t_sys_channe_partner_esti_history WHERE 1=1 ";
		sql+= filterStr;
		int p=0;
		// Pages are 1-based, and 0 is treated as 1. Page 3 with count 10 gives offset 20.
		if(page==0 || page==1) p=0; else p=(page-1)*count;
		sql+=" ORDER BY CREATE_TIME DESC LIMIT "+p+","+count+" ";
		RecordSet recs = se.executeRecordSet(sql,null);
		
		// Warehouses and products are loaded once and searched in memory. The user and brand
		// lookups still run once per row.
		RecordSet kw = GlobalLogics.getProStorage().getAllKwBase(9);
		RecordSet pros = GlobalLogics.getSysProduct().getAllProduct();
		for(Record r:recs){
			Record k = kw.findEq("KW_ID", r.getString("KW_ID"));
			r.put("KW_NAME", k.getString("KW_NAME"));
			Record pro = pros.findEq("PRO_ID",r.getString("PRO_ID"));
			r.put("PRO_NAME", pro.getString("PRO_NAME"));
			r.put("PRO_NAME_SX", pro.getString("PRO_NAME_SX"));
			Record u = GlobalLogics.getUser().getSingleUserSimple(r.getString("USER_ID"));
			r.put("DISPLAY_NAME", u.getString("DISPLAY_NAME"));
			Record brand = GlobalLogics.getChannelManage().getPartner().query_brand_by_partnerNo(300,r.getString("PARTNER_NUMBER")).getFirstRecord();
			r.put("BRAND_NAME", brand.getString("BRAND_NAME"));
		}
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		if(page==0 || page==1) out_rec.put("CURRENT_PAGE",1); else out_rec.put("CURRENT_PAGE",page);
		out_rec.put("PAGE_SIZE",count);
		out_rec.put("DATAS",recs);
		return out_rec;
	}
	
	/**
	 * Paged stock-history list with optional product, warehouse, type and day filters. Each row is
	 * enriched through formatKc.
	 */
	@Override
	public Record getAllKcHistory(Context ctx,String PRO_ID,String KW_ID,int KC_TYPE,int page,int count,String SEL_DATE){
		SQLExecutor se = read_getSqlExecutor();
		// The count query and the page query repeat the same four filters, so any filter change
		// has to be made in both to keep ROWS_COUNT consistent with DATAS.
		String sql0 = "SELECT COUNT(*) AS COUNT1 FROM "+proKcHistoryTable+" WHERE 1=1 ";
		if(PRO_ID.length() > 0 && !PRO_ID.equals("999") && !PRO_ID.equals("999")){
			sql0 += " AND PRO_ID='"+PRO_ID+"' ";
		}

		if(KW_ID.length() > 0 && !KW_ID.equals("999") && !KW_ID.equals("0")){
			sql0 += " AND KW_ID = '"+KW_ID+"' ";
		}
		
		// KC_TYPE 999 disables the type filter.
		if(KC_TYPE !=999){
			sql0 += " AND KC_TYPE = '"+KC_TYPE+"' ";
		}
		
		// SEL_DATE is matched against the rebuilt yyyy-MM-dd string. "0", "999" and an empty value
		// all disable the filter.
		if(SEL_DATE.length() > 0 && !SEL_DATE.equals("0") && !SEL_DATE.equals("999")){
			sql0 += "  AND CONCAT(C_YEAR,'-',C_MONTH,'-',C_DAY) ='"+SEL_DATE+"'";
		}
		
		int rowNum = (int) se.executeRecord(sql0, null).getInt("COUNT1");
		
		int page_count=0;
		if(rowNum > 0) {
			 if((rowNum % count) == 0) {
				 page_count=rowNum/count;
			 } else {
				 page_count=rowNum/count+1;
			 }
		}
		String sql = "SELECT * FROM "+proKcHistoryTable+" WHERE 1=1 ";
		if(PRO_ID.length() > 0 && !PRO_ID.equals("999") && !PRO_ID.equals("999")){
			sql += " AND PRO_ID='"+PRO_ID+"' ";
		}

		if(KW_ID.length() > 0 && !KW_ID.equals("999") && !KW_ID.equals("0")){
			sql += " AND KW_ID = '"+KW_ID+"' ";
		}
		
		if(KC_TYPE !=999){
			sql += " AND KC_TYPE = '"+KC_TYPE+"' ";
		}
		if(SEL_DATE.length() > 0 && !SEL_DATE.equals("0") && !SEL_DATE.equals("999")){
			sql += "  AND CONCAT(C_YEAR,'-',C_MONTH,'-',C_DAY) ='"+SEL_DATE+"'";
		}
		int p=0;
		if(page==0 || page==1) p=0; else p=(page-1)*count;
		sql+=" ORDER BY CREATE_TIME DESC LIMIT "+p+","+count+" ";
		RecordSet recs = se.executeRecordSet(sql,null);
		for (Record rec : recs) {
			rec = formatKc(rec);
		}
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		if(page==0 || page==1) out_rec.put("CURRENT_PAGE",1); else out_rec.put("CURRENT_PAGE",page);
		out_rec.put("PAGE_SIZE",count);
		out_rec.put("DATAS",recs);
		return out_rec;
	}
	
	/**
	 * History rows of a plan ordered by product. Each row gets product fields and the user's
	 * display-name fields, with one lookup of each per row.
	 */
	@Override
	public RecordSet getAllKcHistoryByPlan(String PLAN_ID,int KC_TYPE){
		SQLExecutor se = read_getSqlExecutor();
		String sql = "SELECT * FROM "+proKcHistoryTable+" WHERE 1=1 ";
		if(PLAN_ID.length() > 0 && !PLAN_ID.equals("0") && !PLAN_ID.equals("999")){
			sql += " AND PLAN_ID='"+PLAN_ID+"' ";
		}
		if(KC_TYPE !=999){
			sql += " AND KC_TYPE = '"+KC_TYPE+"' ";
		}
		sql+= " ORDER BY PRO_ID ";
		RecordSet recs = se.executeRecordSet(sql,null);
		for (Record rec : recs) {
			String PRO_ID = rec.getString("PRO_ID");
			Record pro = GlobalLogics.getSysProduct().getSingleProductSimple(PRO_ID);
			pro.copyTo(rec);
			String USER_ID = rec.getString("USER_ID");
			Record user = GlobalLogics.getUser().getAllDisPlayNameByIDs(USER_ID).getFirstRecord();
			user.copyTo(rec);
		}
		return recs;
	}

	/**
	 * Per-product daily stock report over a date range. Days up to today come from history; later
	 * days are projected from estimates, order occupancy and the previous day's plans, with a
	 * running balance. Products are paged like the other list methods.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public Record getProPageListReportForKc(String PRO_TYPE, String PRO_CODE, String PRO_NAME, String START_TIME,
												   String END_TIME,int page,int count,int OCCUPY_TYPE,String kwId){
		TimeUtils tg = new TimeUtils();
		long startTime = Constants.dateString2long(START_TIME);
		long endTime = Constants.dateString2long(END_TIME);
		// Start and end are replaced together only when both parse to 0. A single missing bound is
		// left as 0.
		if(startTime == 0 && endTime == 0){
			startTime = Constants.dateString2long(TimeUtils.getTomorrowDay(-5)+" 00:00:00");
			endTime = Constants.dateString2long(TimeUtils.getTomorrowDay(6)+" 23:59:59");
		}
		// Whole days between the bounds, using 86,400,000 ms per day and integer division. From
		// 00:00 on day D to 23:59:59 on D+3 the value is 3, and four dates are produced.
		long day = (endTime-startTime)/(86400000);
		RecordSet recs_day = new RecordSet();
		if(day < 0 ) return new Record();
		if(day == 0){
			Record rec_day = new Record();
			rec_day.put("DATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date(startTime)));
			recs_day.add(rec_day);
		}else{
			// Dates are generated backwards from endTime, including the end date, and the sort
			// that follows puts them in ascending order. The projection below depends on that
			// order.
			for(int i=0;i<=day;i++){
				Record rec_day = new Record();
				long nowDayMillis = endTime-i*(86400000L);
				String dayStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(nowDayMillis));
				rec_day.put("DATE", dayStr);
				recs_day.add(rec_day);
			}
		}
		recs_day.sort("DATE", true);
		SQLExecutor se = read_getSqlExecutor();
		// The count and the page query repeat the same code, name and type filters. Code and name
		// use LIKE with sqlStr escaping.
		String sql0 = "SELECT COUNT(*) AS COUNT1 FROM "+proTable+" WHERE DELETE_TIME IS NULL ";
		if(PRO_CODE.length() > 0 && !PRO_CODE.equals("999")){
			sql0 += " AND PRO_CODE LIKE '%"+sqlStr(PRO_CODE)+"%'";
		}
		if(PRO_NAME.length() > 0 && !PRO_NAME.equals("999")){
			sql0 += " AND PRO_NAME LIKE '%"+sqlStr(PRO_NAME)+"%'";
		}
		if(PRO_TYPE.length() > 0 && !PRO_TYPE.equals("999")){
			sql0 += " AND PRO_TYPE='"+PRO_TYPE+"'";
		}
		int rowNum = (int) se.executeRecord(sql0, null).getInt("COUNT1");
		
		int page_count=0;
		if(rowNum > 0) {
			 if((rowNum % count) == 0) {
				 page_count=rowNum/count;
			 } else {
				 page_count=rowNum/count+1;
			 }
		}
		String sql = "SELECT PRO_ID,PRO_TYPE,PRO_CODE,PRO_SPEC,PRO_NAME,PRO_DW FROM "+proTable+" WHERE DELETE_TIME IS NULL ";
		if(PRO_CODE.length() > 0 && !PRO_CODE.equals("999")){
			sql += " AND PRO_CODE LIKE '%"+sqlStr(PRO_CODE)+"%'";
		}
		if(PRO_NAME.length() > 0 && !PRO_NAME.equals("999")){
			sql += " AND PRO_NAME LIKE '%"+sqlStr(PRO_NAME)+"%'";
		}
		if(PRO_TYPE.length() > 0 && !PRO_TYPE.equals("999")){
			sql += " AND PRO_TYPE='"+PRO_TYPE+"'";
		}
		int p=0;
		if(page==0 || page==1) p=0; else p=(page-1)*count;
		sql+=" ORDER BY PRO_CODE DESC LIMIT "+p+","+count+" ";
		RecordSet recs = se.executeRecordSet(sql, null);
		// Runs several queries per product and per day, so the cost grows with the page size times
		// the number of days.
		for (Record rec : recs) {
			RecordSet temp_recs = new RecordSet();
			int days_all = 0;
			int days_not = 0;
			for (Record count_rec : recs_day) {
				Record temp = new Record();
				temp.put("DATE", count_rec.getString("DATE"));
				String nowD0 = Constants.getNowYear()+"-"+Constants.getNowMonth()+"-"+Constants.getNowDay()+" 12:00:00";
				long mim_now0 = Constants.dateString2long(nowD0);
				String nowD1 = (count_rec.getString("DATE")+" 12:00:00");
				long mim_now1 = Constants.dateString2long(nowD1);
				// A date is treated as past or today when its noon is not later than today's noon.
				// Those dates take their figures from stock history, and later dates fall to the
				// projection branch.
				if(mim_now1 <= mim_now0){
					//库存记录中
					String sql1 = "SELECT PRO_ID,K_FLAG,K_COUNT FROM "+proKcHistoryTable+" WHERE PRO_ID='"+rec.getString("PRO_ID")+"' AND CONCAT(C_YEAR,'-',C_MONTH,'-',C_DAY) ='"+count_rec.getString("DATE")+"' ";
					// Movements of KC_TYPE 77 and 31 are left out of the daily in and out totals,
					// but getAllProCountNow still counts them in ALL_COUNT.
					sql1 += " AND KC_TYPE NOT IN (77,31) ";
					RecordSet recs1 = se.executeRecordSet(sql1, null);
					long m = 0;
					long n = 0;
					for (Record rec1 : recs1) {
						int K_FLAG = (int)rec1.getInt("K_FLAG");
						if(K_FLAG > 0){
							m+=rec1.getInt("K_COUNT");
						}else{
							n+=rec1.getInt("K_COUNT");
						}
					}
					temp.put("PRO_IN", m);
					temp.put("PRO_OUT", n);
					// For history days ALL_COUNT is the net stock across all warehouses up to and
					// including that date.
					temp.put("ALL_COUNT", getAllProCountNow(rec.getString("PRO_ID"),count_rec.getString("DATE"),""));
				}else{
					//预估记录中
					String sql2 = "SELECT * FROM " + productEstiTable + " WHERE PRO_ID='" + rec.getString("PRO_ID") + "' AND ESM_DATE ='" + count_rec.getString("DATE") + "' ";
					RecordSet recs2 = se.executeRecordSet(sql2, null);
					// Only the first estimate row is used. A missing estimate counts as 0.
					int ESTI = recs2.size() > 0 ? (int)recs2.getFirstRecord().getInt("PRO_COUNT") : 0;
					//订单记录中
					String sql1 = "SELECT * FROM "+proOccupyTable+" WHERE PRO_ID='"+rec.getString("PRO_ID")+"' AND OCCUPY_DATE ='"+count_rec.getString("DATE")+"' AND OCCUPY_TYPE ='"+OCCUPY_TYPE+"' ";
					RecordSet recs1 = se.executeRecordSet(sql1, null);
					long n = 0;
					for (Record rec1 : recs1) {
						n+=rec1.getInt("PRO_COUNT");
					}
					//out = 订单记录+该计划消耗的
					temp.put("PRO_OUT", ESTI + n);
					//in = 该计划预估（当日12点开始取上一天计划）
					String NOW_D = count_rec.getString("DATE")+" 12:00:00";
					// Incoming stock for a future date is taken from plans that ended on the
					// previous day. That day is found by subtracting one day from the date at noon
					// and keeping the first 10 characters.
					String PRE_DATE = Constants.dateLongToString(Constants.dateString2long(NOW_D)-86400000).substring(0,10);
					// Only undeleted plans with STATE=1 for the kwId argument are summed. The
					// product and the occupancy queries above are not narrowed by warehouse.
					String sql3 = "SELECT * FROM "+planProTable+" WHERE PRO_ID='"+rec.getString("PRO_ID")+"' AND PLAN_ID IN (SELECT PLAN_ID FROM "+planTable+" WHERE DELETE_TIME IS NULL AND END_DATE='"+PRE_DATE+"' AND KW_ID = '"+kwId+"' AND STATE=1) ";
					RecordSet recs3 = se.executeRecordSet(sql3, null);
					int l = 0;
					for (Record rec3 : recs3) {
						l += rec3.getInt("PRO_COUNT");
					}
					temp.put("PRO_IN", l);
					temp.put("PLAN_ID", recs3.getFirstRecord().getString("PLAN_ID"));
					days_not++;
				}
				temp_recs.add(temp);
				days_all ++;
			}

			//计算预估库存剩余
			int d = days_all-days_not;
			// Future days are the last days_not entries, because the dates are ascending, so j
			// starts at the first future index. Each balance is the previous day's ALL_COUNT plus
			// PRO_IN minus PRO_OUT. From 100 with an in of 30 and an out of 50 the next day holds
			// 80.
			for (int j = d; j < days_all; j++) {//days_all 是 max
				if(!temp_recs.get(j).has("ALL_COUNT")){
					// When the very first date is already in the future there is no earlier row,
					// so the balance starts from the net stock as of today.
					int ALL_COUNT_0 = j > 0 ? (int)temp_recs.get(j-1).getInt("ALL_COUNT") : (int)getAllProCountNow(rec.getString("PRO_ID"),DateUtils.date(),"");
					long diff = ALL_COUNT_0 + temp_recs.get(j).getInt("PRO_IN") - temp_recs.get(j).getInt("PRO_OUT");
					temp_recs.get(j).put("ALL_COUNT",diff);
				}
			}
			rec.put("K_ALL_COUNT", temp_recs);
		}
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		if(page==0 || page==1) out_rec.put("CURRENT_PAGE",1); else out_rec.put("CURRENT_PAGE",page);
		out_rec.put("PAGE_SIZE", count);
		out_rec.put("DATAS",recs);
		return out_rec;

	}

	/**
	 * Net stock of a product up to and including nowDate, summed from history: K_FLAG above 0 adds
	 * and any other flag subtracts. An empty KW_ID means all warehouses. The date test compares
	 * text, which follows date order only for zero-padded yyyy-MM-dd values.
	 */
	public long getAllProCountNow(String PRO_ID,String nowDate,String KW_ID){
		SQLExecutor se = read_getSqlExecutor();
		String sql = "SELECT PRO_ID,K_FLAG,K_COUNT FROM "+proKcHistoryTable+" WHERE PRO_ID='"+PRO_ID+"' AND CONCAT(C_YEAR,'-',C_MONTH,'-',C_DAY) <='"+nowDate+"' ";
		if(KW_ID.length() > 0){
			sql+= " AND KW_ID='"+KW_ID+"' ";
		}
		RecordSet recs = se.executeRecordSet(sql, null);
		long n = 0;
		for (Record rec : recs) {
			int K_FLAG = (int)rec.getInt("K_FLAG");
			if(K_FLAG > 0){
				n+=rec.getInt("K_COUNT");
			}else{
				n-=rec.getInt("K_COUNT");
			}
		}
		return n;
	}

	/**
	 * Reads the pre-aggregated occupancy that flashOccupySumToday maintains for one product, day
	 * and type, and returns 0 when no sum row exists. Single quotes are stripped from PRO_ID
	 * before it is embedded. This read goes through the write executor.
	 */
	@Override
	public long getAllProOccupyKwDay(String PRO_ID,String nowDate,String KW_ID,int OCCUPY_TYPE){
		SQLExecutor se = getSqlExecutor();
		String sql = "SELECT PRO_COUNT FROM "+proOccupySumTable+" WHERE PRO_ID='"+PRO_ID.replace("'", "")+"' AND OCCUPY_DATE='"+nowDate+"' AND OCCUPY_TYPE ='"+OCCUPY_TYPE+"'";
		if(KW_ID.length() > 0){
			sql+= " AND KW_ID='"+KW_ID+"' ";
		}
		Record rec = se.executeRecord(sql,null);
		if(rec.isEmpty()){
			return 0;
		}
		return rec.getInt("PRO_COUNT");
	}

	/**
	 * Reads the daily closing stock written by proKcCountDaily. It returns 0 when there is no
	 * snapshot for that day, and takes the first row when KW_ID is empty and several warehouses
	 * match.
	 */
	@Override
	public long getAllProCountKcDailyBeforeDay(String PRO_ID,String nowDate,String KW_ID){
		SQLExecutor se = read_getSqlExecutor();
		String sql = "SELECT PRO_ID,K_COUNT FROM "+kcHistoryDailyTable+" WHERE PRO_ID='"+PRO_ID.replace("'", "")+"' AND YEAR_MONTH_DAY='"+nowDate+"' ";
		if(KW_ID.length() > 0){
			sql+= " AND KW_ID='"+KW_ID+"' ";
		}
		RecordSet recs = se.executeRecordSet(sql, null);
		if(recs.size() <= 0){
			return 0;
		}
		return recs.getFirstRecord().getInt("K_COUNT");
	}
	
	/**
	 * Daily current-stock totals for one product, keyed by C_DATE. The default range runs from the
	 * date getTomorrowDay(-15) returns up to now. The date list is built in the same way as in
	 * getProPageListReportForKc.
	 */
	@Override
	public Record getReportPro(Context ctx,String PRO_ID,String START_TIME,String END_TIME){
		SQLExecutor se = read_getSqlExecutor();
		TimeUtils tg = new TimeUtils();
		long startTime = Constants.dateString2long(START_TIME);
		long endTime = Constants.dateString2long(END_TIME);
		if(startTime == 0 && endTime == 0){
			startTime = Constants.dateString2long(TimeUtils.getTomorrowDay(-15)+" 00:00:00");
			endTime = DateUtils.nowMillis();
		}
		long day = (endTime-startTime)/(86400000);
		RecordSet recs_day = new RecordSet();
		if(day < 0 ) return new Record();
		if(day == 0){
			Record rec_day = new Record();
			rec_day.put("DATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date(startTime)));
			recs_day.add(rec_day);
		}else{
			for(int i=0;i<=day;i++){
				Record rec_day = new Record();
				long nowDayMillis = endTime-i*(86400000L);
				String dayStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(nowDayMillis));
				rec_day.put("DATE", dayStr);
				recs_day.add(rec_day);
			}
		}
		recs_day.sort("DATE", true);
		for (Record count_rec : recs_day) {
			// SUM over no rows returns a single row holding NULL, not an empty result, so the
			// isEmpty check guards only against a failed query.
			String sql = "SELECT SUM(K_COUNT) AS ALL_COUNT FROM "+proKcTable+" WHERE  PRO_ID='"+PRO_ID+"' AND C_DATE='"+count_rec.getString("DATE")+"' ";
			Record rec = se.executeRecord(sql, null);
			count_rec.put("ALL_COUNT", rec.isEmpty() ? 0 : rec.getInt("ALL_COUNT"));
		}
		
		Record out_rec = new Record();
		out_rec.put("K_ALL_COUNT",recs_day);
		return out_rec;
	}
	
	/**
	 * Per-product, per-warehouse variant of getProPageListReportForKc with no paging. Every
	 * matching product is expanded for every warehouse returned by getAllKwBase(1) and every date.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public RecordSet getProPageListReportForKcByKf(String PRO_TYPE, String PRO_CODE, String PRO_NAME, String START_TIME,
												   String END_TIME,int OCCUPY_TYPE,String kwId){
		TimeUtils tg = new TimeUtils();
		SQLExecutor se = read_getSqlExecutor();
		long startTime = Constants.dateString2long(START_TIME);
		long endTime = Constants.dateString2long(END_TIME);
		if(startTime == 0 && endTime == 0){
			startTime = Constants.dateString2long(TimeUtils.getTomorrowDay(-5)+" 00:00:00");
			endTime = Constants.dateString2long(TimeUtils.getTomorrowDay(6)+" 23:59:59");
		}
		long day = (endTime-startTime)/(86400000);
		RecordSet recs_day = new RecordSet();
		if(day < 0 ) return new RecordSet();
		if(day == 0){
			Record rec_day = new Record();
			rec_day.put("DATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date(startTime)));
			recs_day.add(rec_day);
		}else{
			for(int i=0;i<=day;i++){
				Record rec_day = new Record();
				long nowDayMillis = endTime-i*(86400000L);
				String dayStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(nowDayMillis));
				rec_day.put("DATE", dayStr);
				recs_day.add(rec_day);
			}
		}
		recs_day.sort("DATE", true);
		String sql = "SELECT PRO_ID,PRO_TYPE,PRO_CODE,PRO_SPEC,PRO_NAME,PRO_DW FROM "+proTable+" WHERE DELETE_TIME IS NULL ";
		if(PRO_CODE.length() > 0 && !PRO_CODE.equals("999")){
			sql += " AND PRO_CODE LIKE '%"+sqlStr(PRO_CODE)+"%'";
		}
		if(PRO_NAME.length() > 0 && !PRO_NAME.equals("999")){
			sql += " AND PRO_NAME LIKE '%"+sqlStr(PRO_NAME)+"%'";
		}
		if(PRO_TYPE.length() > 0 && !PRO_TYPE.equals("999")){
			sql += " AND PRO_TYPE='"+PRO_TYPE+"'";
		}
		sql+=" ORDER BY PRO_CODE ";
		RecordSet recs = se.executeRecordSet(sql, null);
		
		RecordSet recs_kw = GlobalLogics.getProStorage().getAllKwBase(1); 
		
		for (Record rec : recs) {
			RecordSet recs_new_kw = new RecordSet(); 
			// Queries run once per product, warehouse and date. For example, 50 products, 4
			// warehouses and 12 days give 2,400 iterations, each with two or three queries.
			for (Record kw : recs_kw) {
				String NOW_KW_ID = kw.getString("KW_ID");
				Record rec_new_kw = new Record();
				RecordSet recs_new_date = new RecordSet();
				int days_all = 0;
				int days_not = 0;
				for (Record count_rec : recs_day) {
					Record temp_day = new Record();
					temp_day.put("DATE", count_rec.getString("DATE"));
					String nowD0 = Constants.getNowYear()+"-"+Constants.getNowMonth()+"-"+Constants.getNowDay()+" 12:00:00";
					long mim_now0 = Constants.dateString2long(nowD0);
					String nowD1 = (count_rec.getString("DATE")+" 12:00:00");
					long mim_now1 = Constants.dateString2long(nowD1);
					if(mim_now1 <= mim_now0){
						//库存记录中
						String sql1 = "SELECT PRO_ID,K_FLAG,K_COUNT FROM "+proKcHistoryTable+" WHERE PRO_ID='"+rec.getString("PRO_ID")+"' AND CONCAT(C_YEAR,'-',C_MONTH,'-',C_DAY) ='"+count_rec.getString("DATE")+"' ";
						sql1 += " AND KC_TYPE NOT IN (77,31) "; 
						// History, estimate and occupancy are narrowed to the current warehouse of
						// the loop, while the plan lookup further down still filters on the kwId
						// argument.
						sql1 += " AND KW_ID = '"+NOW_KW_ID+"'"; 
						RecordSet recs1 = se.executeRecordSet(sql1, null);
						long m = 0;
						long n = 0;
						for (Record rec1 : recs1) {
							int K_FLAG = (int)rec1.getInt("K_FLAG");
							if(K_FLAG > 0){
								m+=rec1.getInt("K_COUNT");
							}else{
								n+=rec1.getInt("K_COUNT");
							}
						}
						temp_day.put("PRO_IN", m);
						temp_day.put("PRO_OUT", n);
						// ALL_COUNT for history days is the net stock of this warehouse up to that
						// date.
						temp_day.put("ALL_COUNT", getAllProCountNow(rec.getString("PRO_ID"),count_rec.getString("DATE"),NOW_KW_ID));
					}else{
						//预估记录中
						String sql2 = "SELECT PRO_COUNT FROM "+productEstiDetailTable+" WHERE PRO_ID='"+rec.getString("PRO_ID")+"' AND ESM_DATE ='"+count_rec.getString("DATE")+"' AND KW_ID='"+NOW_KW_ID+"' ";
						RecordSet recs2 = se.executeRecordSet(sql2, null);
						int ESTI = recs2.size() > 0 ? (int)recs2.getFirstRecord().getInt("PRO_COUNT") : 0;
						//订单记录中
						String sql1 = "SELECT PRO_COUNT FROM "+proOccupyTable+" WHERE KW_ID='"+NOW_KW_ID+"' AND PRO_ID='"+rec.getString("PRO_ID")+"' AND OCCUPY_DATE ='"+count_rec.getString("DATE")+"' and OCCUPY_TYPE='"+OCCUPY_TYPE+"'"; 
						RecordSet recs1 = se.executeRecordSet(sql1, null);
						long n = 0;
						for (Record rec1 : recs1) {
							n+=rec1.getInt("PRO_COUNT");
						}
						//out = 订单记录+该计划消耗的
						temp_day.put("PRO_OUT", ESTI + n);
						//in = 该计划预估（当日12点开始取上一天计划）
						String NOW_D = count_rec.getString("DATE")+" 12:00:00";
						String PRE_DATE = Constants.dateLongToString(Constants.dateString2long(NOW_D)-86400000).substring(0,10);
						String sql3 = "SELECT PRO_COUNT,PLAN_ID,PRO_ID FROM "+planProTable+" WHERE PRO_ID='"+rec.getString("PRO_ID")+"' AND PLAN_ID IN (SELECT PLAN_ID FROM "+planTable+" WHERE DELETE_TIME IS NULL AND END_DATE='"+PRE_DATE+"' AND KW_ID = '"+kwId+"' AND STATE=1) ";
						RecordSet recs3 = se.executeRecordSet(sql3, null);
						temp_day.put("PLAN_ID", recs3.getFirstRecord().getString("PLAN_ID"));
						// When at least one qualifying plan exists, PRO_IN is the estimate scaled
						// by 1.1 and rounded. For example, 45 becomes 49.5f, which Math.round
						// turns into 50. With no plan, PRO_IN is 0.
						if(recs3.size() > 0){
							temp_day.put("PRO_IN", Math.round(ESTI*1.1f));
						}else{
							temp_day.put("PRO_IN", 0);
						}
						days_not++;
					}
					recs_new_date.add(temp_day);
					days_all ++;
				}
				//计算预估库存剩余
				int d = days_all-days_not;
				// Same running projection as in the paged report, computed separately for each
				// warehouse. The starting balance is the warehouse's net stock as of today.
				for (int j = d; j < days_all; j++) {//days_all 是 max
					if(!recs_new_date.get(j).has("ALL_COUNT")){
						int ALL_COUNT_0 = j > 0 ? (int)recs_new_date.get(j-1).getInt("ALL_COUNT") : (int)getAllProCountNow(rec.getString("PRO_ID"),DateUtils.date(),NOW_KW_ID);
						long diff = ALL_COUNT_0 + recs_new_date.get(j).getInt("PRO_IN") - recs_new_date.get(j).getInt("PRO_OUT");
						recs_new_date.get(j).put("ALL_COUNT",diff);
					}
				}
				rec_new_kw.put("KW_ID", kw.getString("KW_ID"));
				rec_new_kw.put("KW_NAME", kw.getString("KW_NAME"));
				rec_new_kw.put("KW_DATA", recs_new_date);
				recs_new_kw.add(rec_new_kw);
			}
			rec.put("K_ALL_COUNT", recs_new_kw);
		}
		return recs;

	}

	/**
	 * Returns every occupancy row of the order. OCCUPY_TYPE is not part of this query, unlike
	 * getOrderOccupySingleKw.
	 */
	@Override
	public RecordSet getOrderOccupy(String ORDER_NO,int OCCUPY_TYPE){
		String sql = "SELECT * FROM "+proOccupyTable+" WHERE ORDER_ID='"+ORDER_NO+"' ";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		return recs;
	}
	
	/**
	 * Warehouse IDs of the order's occupancy rows for one occupancy type.
	 */
	@Override
	public RecordSet getOrderOccupySingleKw(String ORDER_NO,int OCCUPY_TYPE) {
		String sql = "SELECT KW_ID FROM "+proOccupyTable+" WHERE ORDER_ID='"+ORDER_NO+"' AND OCCUPY_TYPE ='"+OCCUPY_TYPE+"'";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		return recs;
	}
	
	/**
	 * Finds the existing daily sum row for a product, day, warehouse and type. flashOccupySumToday
	 * uses it to choose between insert and update.
	 */
	public Record existsOccupySum(String PRO_ID,String OCCUPY_DATE,String KW_ID,int occupyType){
		String sql = "SELECT * FROM "+proOccupySumTable+" WHERE PRO_ID='"+PRO_ID+"' AND OCCUPY_DATE='"+OCCUPY_DATE+"' AND KW_ID='"+KW_ID+"' AND OCCUPY_TYPE ='"+occupyType+"'";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql, null);
		return rec;
	}

	/**
	 * Delegates the stock check to the mall hooks logic. getDeliverProStorage calls it when an
	 * order would move to a different warehouse.
	 */
	@Override
	public RecordSet getProKCForHooks(String IN_DATE,String KW_ID,String PRO_IDS,int occupyType,int channelId){
		return GlobalLogics.getMallHooksLogic().getProductStockQuantity(IN_DATE, KW_ID, PRO_IDS, occupyType, channelId);
	}

	/**
	 * Sums occupancy per date and product over the online warehouses from InventoryConfig, for one
	 * occupancy type and an inclusive date range. The 30 passed to dql is handed to the query
	 * builder unchanged.
	 */
	@Override
	public RecordSet getOccupy(String pickDate_s,String pickDate_max,Integer onLineId){
		return SqlEx.dql(30).select("SUM(PRO_COUNT)PRO_COUNT,OCCUPY_DATE ,PRO_ID").from("t_sys_product_occupy")
				.where("OCCUPY_DATE >='"+pickDate_s+"' AND OCCUPY_DATE <= '"+pickDate_max+"'").and("OCCUPY_TYPE ='"+onLineId+"'")
				.and("KW_ID IN ("+SqlUtils.joinStrUnique(",",InventoryConfig.getOnlineKw())+")")
				.groupBy("OCCUPY_DATE,PRO_ID").toRecordSet();
	}
	/**
	 * Argument-order adapter onto saveOccupy0, where the partner number is already known.
	 */
	@Override
	public boolean saveOccupy_by_channel(String orderNo,String orderMainNo,int proCount, String proId,String kwId,String partnerNo,String date,Integer offlineType){
		return saveOccupy0(proId,date,proCount,orderNo,kwId,orderMainNo,offlineType,partnerNo);
	}

	/**
	 * Straight delegation to freeOccupy.
	 */
	@Override
	public boolean freeOccupy_by_channel(String orderNos,int occupyType){
		return freeOccupy(orderNos,occupyType);
	}

	/**
	 * IDs of every row in the product table, deleted ones included. The 3*60 is passed to dql
	 * unchanged.
	 */
	@Override
	public List<String> getProductIdAll() {
		return SqlEx.dql(3*60)
				.select("PRO_ID")
				.from("t_sys_product")
				.toRecordSet().getStringColumnValues("PRO_ID");
	}

	/**
	 * Channel occupancy from the forecast logic, collapsed by clearRepeatData, after which
	 * StockUtil's grouping state is cleared. The order matters because clearRepeatData reads that
	 * state.
	 */
	@Override
	public RecordSet getOccupy(String beginDate,String endDate,String kwIds,String proIds,String types,String partnerNos) {
		RecordSet rs = GlobalLogics.getChannelManage().getForecast().getOccupy(beginDate,endDate,kwIds,proIds,types,partnerNos);
		rs = clearRepeatData(rs);
		StockUtil.removeStockGroup();
		return rs;
	}


	/**
	 * Same flow as getOccupy, applied to the estimates.
	 */
	@Override
	public RecordSet getEstimate(String beginDate,String endDate,String kwIds,String proIds,String types,String partnerNos) {
		RecordSet rs = GlobalLogics.getChannelManage().getForecast().getEstimate(beginDate,endDate,kwIds,proIds,types,partnerNos);
		rs = clearRepeatData(rs);
		StockUtil.removeStockGroup();
		return rs;
	}

	/**
	 * 未被选为分组条件的字段置空，再剔除重复数据
	 *
	 * @param stock t_sys_product_occupy_channel或者t_sys_product_estimate_channel
	 * @return 去重后的数据
	 */
	private RecordSet clearRepeatData(RecordSet stock) {
		// For each stock key that is not selected as a grouping key, the value is blanked on every
		// row, so rows that differed only in that key become equal.
		for(String key:StockUtil.stockGroupKeys){
			if(StockUtil.getStockGroup(key)) continue;
			for(Record e:stock){
				e.put(key,"");
			}
		}
		// The HashSet removes equal records according to Record's own equality and does not keep
		// row order. Matching rows are dropped, not summed: two rows that differ only in
		// PARTNER_NO and both hold 5 become one row of 5 once PARTNER_NO is blanked.
		return new RecordSet(
				new HashSet(stock)
		);

	}

	/**
	 * 按渠道汇总预估量与占用量，按日期、产品、仓库、渠道、类型生成库存
	 * @param beginPickDate
	 * @param endPickDate
	 * @param kwIds
	 * @param proIds
	 * @param types
	 * @param partnerNos
	 * @return
	 */
	@Override
	public RecordSet getProKCForHooks_by_channel(String beginPickDate, String endPickDate, String kwIds, String proIds,String types,String partnerNos){
		// Estimates and occupancy are loaded with the same filters and collapsed the same way, so
		// their keys line up for the findEq lookups below.
		ForecastLogic forecastLogic = GlobalLogics.getChannelManage().getForecast();
		RecordSet estimate = forecastLogic.getEstimate(beginPickDate,endPickDate,kwIds,proIds,types,partnerNos);
		RecordSet occupy = forecastLogic.getOccupy(beginPickDate,endPickDate,kwIds,proIds,types,partnerNos);
		estimate = clearRepeatData(estimate);
		occupy = clearRepeatData(occupy);

		//合并所有条件
		//如果有proIds 直接add proIds 如果没有 add 所有的ProId
		Set<String> proIdSet;
		// An empty proIds expands to every product ID from getProductIdAll, so every product is
		// reported.
		if(proIds.isEmpty()){
			proIdSet =  new HashSet(GlobalLogics.getProStorage().getProductIdAll());
		}else{
			proIdSet =new HashSet<>( Arrays.asList(proIds.split(",")));
		}
		//过滤KwId
		Set<String> kwIdSet = new HashSet<>();
		kwIdSet.addAll(estimate.getStringColumnValues("KW_ID"));
		kwIdSet.addAll(occupy.getStringColumnValues("KW_ID"));
		// When KW_ID is a grouping key, requested warehouse IDs are added even if they have no
		// data, so they still get zero rows. Otherwise the set holds only what the data contains.
		if(!kwIds.isEmpty() && StockUtil.getStockGroup("KW_ID")){
			kwIdSet.addAll(Arrays.asList(kwIds.split(",")));
		}else{
			// When KW_ID is not grouped, clearRepeatData has blanked it to "" in every row. The ""
			// kept in an otherwise empty set matches those rows and keeps the loops below from
			// running zero times.
			holdExist(kwIdSet);
		}
		//保证集合内不为空
		//过滤PartnerNo
		Set<String> partnerSet = new HashSet<>();
		partnerSet.addAll(estimate.getStringColumnValues("PARTNER_NO"));
		partnerSet.addAll(occupy.getStringColumnValues("PARTNER_NO"));
		if(!partnerNos.isEmpty() && StockUtil.getStockGroup("PARTNER_NO")){
			partnerSet.addAll(Arrays.asList(partnerNos.split(",")));
		}else{
			holdExist(partnerSet);
		}
		//过滤type
		Set<String> typeSet = new HashSet<>();
		typeSet.addAll(estimate.getStringColumnValues("TYPE"));
		typeSet.addAll(occupy.getStringColumnValues("TYPE"));
		if(!types.isEmpty() && StockUtil.getStockGroup("TYPE")){
			typeSet.addAll(Arrays.asList(types.split(",")));
		}else{
			holdExist(typeSet);
		}
		//笛卡尔表
		RecordSet stock = new RecordSet();

		// Days from begin to end. The loop includes both ends, so equal dates give one day.
		int diff = (int)DateUtils.getDateDiff(beginPickDate,endPickDate);
		// One output row for each day × partner × type × warehouse × product. For example, 2 days,
		// 1 partner, 1 type, 2 warehouses and 3 products give 12 rows, each with two in-memory
		// findEq scans.
		for(int i=0;i<=diff;i++){
			for(String partner:partnerSet){
				for(String type:typeSet){
					for(String kwId:kwIdSet){
						String date = DateUtils.getAddDateByDay(beginPickDate,i,"yyyy-MM-dd");
						for(String proId:proIdSet){
							Record esti = estimate.findEq("DATE",date,"PRO_ID",proId,"KW_ID",kwId,"PARTNER_NO",partner,"TYPE",type);
							int estiQuantity = (int) esti.getInt("PRO_COUNT");
							Record occ = occupy.findEq("DATE",date,"PRO_ID",proId,"KW_ID",kwId,"PARTNER_NO",partner,"TYPE",type);
							int occQuantity = (int) occ.getInt("PRO_COUNT");
							// PRO_COUNT is the estimate minus the occupancy and can go negative.
							// For example, an estimate of 20 and an occupancy of 25 gives -5.
							// IS_SET_YS records whether an estimate row was found at all.
							stock.add(Record.of(
									"DATE",date,
									"PRO_ID",proId,
									"SJ_COUNT_YS",estiQuantity,
									"PRE_SET_PRO_COUNT",estiQuantity,
									"PRE_SOLD_PRO_COUNT",occQuantity,
									"PRO_COUNT",estiQuantity - occQuantity
							).set(
									"PARTNER_NO",partner
							).set(
									"KW_ID",kwId
							).set(
									"TYPE",type
							).set(
									"OUT_DAY_YS",0
							).set(
									"IS_SET_YS", esti.size() > 0
							));
						}
					}
				}
			}
		}
		// The grouping state is cleared only after every set above has been built from it.
		StockUtil.removeStockGroup();
		return stock;
	}

	/**
	 * 只取预估，不计算占用
	 * @param beginPickDate
	 * @param endPickDate
	 * @param kwIds
	 * @param proIds
	 * @param types
	 * @param partnerNos
	 * @return
	 */
	@Override
	public RecordSet getOnlyEstimate(String beginPickDate,String endPickDate,String kwIds, String proIds,String types,String partnerNos){
		// Raw estimates with no deduplication and no change to StockUtil's grouping state, unlike
		// getEstimate.
		ForecastLogic forecastLogic = GlobalLogics.getChannelManage().getForecast();
		RecordSet estimate = forecastLogic.getEstimate(beginPickDate,endPickDate,kwIds,proIds,types,partnerNos);
		return estimate;
	}

	/**
	 * Adds "" to an empty set so that loops over it run once. A non-empty set is left as it is.
	 */
	private void holdExist(Set set){
		if(set.isEmpty())  set.add("");
	}

	/**
	 * Returns a transaction with one insert queued into the channel occupancy table. Nothing runs
	 * here; the caller decides when to commit.
	 */
	@Override
	public Transaction insert_occupyChannel(int proCount,String kwId,String partnerNo,String occupyDate,Integer offlineType,String proId,String orderNo){
		return SqlEx.transaction().addEx(SqlEx.insert("t_sys_product_occupy_channel").column("OCCUPY_CHANNEL_ID","PRO_COUNT","KW_ID","PARTNER_NO","OCCUPY_DATE","OCCUPY_TYPE","PRO_ID","UPDATE_TIME","ORDER_NO").
				value(RandomUtils.generateStrId(),proCount,kwId,partnerNo,occupyDate,offlineType,proId,DateUtils.now(),orderNo));
	}

	/**
	 * Resolves the partner number from the channel ID and writes through saveOccupy0.
	 */
	@Override
	public boolean saveOccupy(String PRO_ID,String OCCUPY_DATE,int PRO_COUNT,String ORDER_NO,String KW_ID,String orderMainNo,int occupyType,int channelId){
		String partnerNo = ChannelUtil.getPartnerNo(channelId);
		return saveOccupy0(PRO_ID,OCCUPY_DATE,PRO_COUNT,ORDER_NO,KW_ID,orderMainNo,occupyType,partnerNo);
	}
	/**
	 * 同时写入订单占用与渠道占用，成功后发送占用通知
	 * 1 t_sys_product_occupy 按订单维度记录
	 * 2 t_sys_product_occupy_channel 按渠道维度记录
	 * @param PRO_ID
	 * @param OCCUPY_DATE
	 * @param PRO_COUNT
	 * @param ORDER_NO
	 * @param KW_ID
	 * @param orderMainNo
	 * @param occupyType
	 * @param partnerNo
	 * @return
	 */
	@Override
	public boolean saveOccupy0(String PRO_ID,String OCCUPY_DATE,int PRO_COUNT,String ORDER_NO,String KW_ID,String orderMainNo,int occupyType,String partnerNo){

		// The same generated ID is used as OCCUPY_ID in the order table and as OCCUPY_CHANNEL_ID
		// in the channel table, which ties the two rows together.
		String OCCUPY_ID = String.valueOf(RandomUtils.generateId());
		// POOL_ID is looked up from the warehouse and partner pair and stored only on the channel
		// row.
		String POOL_ID = GlobalLogics.getChannelManage().getPartner().queryPoolIdByKwAndPartnerNo(KW_ID, partnerNo);
		String sql1 = "INSERT INTO "+proOccupyTable+" (OCCUPY_ID, PRO_ID, OCCUPY_DATE, PRO_COUNT, ORDER_ID, CREATE_TIME,KW_ID,ORDER_MAIN_NO,OCCUPY_TYPE) VALUES ('"+OCCUPY_ID+"','"+PRO_ID+"','"+OCCUPY_DATE+"','"+PRO_COUNT+"','"+ORDER_NO+"','"+DateUtils.now()+"','"+KW_ID+"','"+orderMainNo+"','"+occupyType+"') ";
		String sql2 = "INSERT INTO t_sys_product_occupy_channel (OCCUPY_CHANNEL_ID, PRO_ID, OCCUPY_DATE, PRO_COUNT, ORDER_NO, UPDATE_TIME,KW_ID,OCCUPY_TYPE,PARTNER_NO,POOL_ID) VALUES ('"+OCCUPY_ID+"','"+PRO_ID+"','"+OCCUPY_DATE+"','"+PRO_COUNT+"','"+ORDER_NO+"','"+DateUtils.now()+"','"+KW_ID+"','"+occupyType+"','"+partnerNo+"','"+POOL_ID+"') ";
		List sql = new ArrayList<>();
		sql.add(sql1);
		sql.add(sql2);
		// Both inserts run in one transaction, so either both rows exist or neither does.
		boolean b = SqlEx.getExe().sqlExe_updateWithTrans(sql).success();
		if(b){
			// The event of type 2 is sent only after the commit succeeds, so listeners never hear
			// of an occupancy that was rolled back.
			NotifyEvent.get().notifyApi(Record.of(
					"orderMainNo",orderMainNo,
					"orderNo",ORDER_NO,
					"partnerNo",partnerNo,
					"kwId",KW_ID,
					"date",OCCUPY_DATE,
					"proId",PRO_ID).set(
							"proCount",PRO_COUNT
			).set(
					"occupyId",OCCUPY_ID).set(
							"offlineTypeId",occupyType

			),2);
		}
		return b;
	}
	/**
	 * Releases the point-inventory hold of an order. Failures and thrown errors are logged, not
	 * rethrown, so freeOccupy goes on to the next order.
	 */
	private void pointFree(String orderNo){
		try{
			ServiceResult s = PointInventory.freePoint(orderNo).commit();
			LogService.getService().addEventLog("释放库零",orderNo,s.success());
			if (!s.success()){
				LogService.getService().addErrLog(s.getFirstThrowable(),s.toString(),"");
			}
		}catch (Throwable t){
			LogService.getService().addErrLog(t,t.getMessage(),"");
		}

	}
	/**
	 * Builds a task that books point inventory for one product line. It acts only when pickDate is
	 * today and logs any failure instead of throwing.
	 */
	private Runnable point(String orderNo ,String pickDate, String proId,int proCount,String kwId){
		return new Runnable() {
			@Override
			public void run() {
				try{
					// getDateDiff returns 0 only when the pick date is today; any other day ends
					// the task without booking.
					if(DateUtils.getDateDiff(pickDate,DateUtils.date())!=0L) return;
					OrderImportProductEntity importEntity = new OrderImportProductEntity();
					List<OrderImportProductEntity> imports = new ArrayList<>();
					importEntity.setQuantity(proCount);
					importEntity.setProductId(proId);
					imports.add(importEntity);
					Map.Entry<List,List> point =
							PointInventory.other(orderNo,InventoryConfig.yunyingId,imports,pickDate,"all","",OrderUtil.getAgeMaxOnline(),kwId);
					ServiceResult s = SqlEx.getExe().sqlExe_updateWithTrans(point.getValue());
					if(!s.success()){
						LogService.getService().addErrLog(s.getFirstThrowable(),s.getFirstErrorMessage(),s.toString());
					}
				}catch (Throwable e){
					LogService.getService().addErrLog(e, "saveOccupy", e.toString());
				}
			}
		} ;
	}
	/**
	 * Frees occupancy for a comma-separated list of orders, each in its own transaction. An empty
	 * string returns false, and otherwise the result is true even if some orders failed.
	 */
	@Override
	public boolean freeOccupy(String ORDER_NOS,int occupyType) {
		if(ORDER_NOS.length() <= 0){
			return false;
		}
		// The true argument is passed through to StringUtils2.splitList along with the list and
		// the separator.
		List<String> ls_no = StringUtils2.splitList(ORDER_NOS,",",true);
		for(String order_no:ls_no){
			String sql1 = "DELETE FROM "+proOccupyTable+" WHERE ORDER_ID='"+order_no+"' ";
			String sql2 = "DELETE FROM t_sys_product_occupy_channel WHERE ORDER_NO='"+order_no+"' ";
			List sql = new ArrayList<>();
			sql.add(sql1);
			sql.add(sql2);
			// Deleting by order number from both tables in one transaction keeps the order and
			// channel occupancy rows in step, mirroring saveOccupy0.
			boolean success=SqlEx.getExe().sqlExe_updateWithTrans(sql).success();
			if(success){
				// The type-3 event and the point release happen only for orders whose deletes
				// committed.
				NotifyEvent.get().notifyApi(Record.of(
						"orderNo",order_no
				).set(
						"offlineTypeId",occupyType
				), 3);
			}
			if(success){
				pointFree(order_no);
			}
		}
		return true;
	}

	/**
	 * Frees occupancy for each order number listed under the main order number in the order table.
	 * The order list is read from the read database, and the result is true whenever the argument
	 * is non-empty.
	 */
	@Override
	public boolean freeOccupyByOrderMainNo(String orderMainNo,int occupyType) {
		if(orderMainNo.length() <= 0){
			return false;
		}
		String sql0 = "SELECT ORDER_NO FROM "+soldExpressTable+" WHERE ORDER_MAIN_NO ='"+orderMainNo+"'";
		SQLExecutor se_read = read_getSqlExecutor();
		RecordSet recs_old = se_read.executeRecordSet(sql0,null);
		for (Record record : recs_old) {
			freeOccupy(record.getString("ORDER_NO"),occupyType);
		}
		return true;
	}
	
	/**
	 * Writes yesterday's closing stock for every undeleted product and every warehouse that
	 * appears in the current-stock table. Each closing is the day-before-yesterday snapshot plus
	 * yesterday's inflows minus its outflows. The return value is the number of products
	 * processed.
	 */
	@Override
	public int proKcCountDaily(){
		TimeUtils tg = new TimeUtils();
		SQLExecutor se = getSqlExecutor();
		String preDay1 = TimeUtils.getTomorrowDay(-1);
		String preDay2 = TimeUtils.getTomorrowDay(-2);
		// Warehouses are taken from the current-stock table, not the warehouse table, so a
		// warehouse with no stock rows gets no snapshot.
		String sql_kw = "SELECT DISTINCT(KW_ID) AS KW_ID FROM "+proKcTable+" ";
		RecordSet recs_kw = se.executeRecordSet(sql_kw,null);
		String sql = "SELECT PRO_ID FROM "+proTable+" WHERE DELETE_TIME IS NULL ORDER BY PRO_CODE ";
		RecordSet recs = se.executeRecordSet(sql,null);
		for (Record rec_pro : recs){
			for (Record kw : recs_kw) {
				// A missing snapshot for the day before yesterday counts as 0, so the first run
				// starts from yesterday's movements alone.
				int pre_pre_count = 0;
				Record rec_pre_pre = existsKcHistoryDaily(rec_pro.getString("PRO_ID"), preDay2, kw.getString("KW_ID"));
				if(!rec_pre_pre.isEmpty()){
					pre_pre_count = (int)rec_pre_pre.getInt("K_COUNT");
				}
				String sql1 = "SELECT PRO_ID,K_FLAG,K_COUNT FROM "+proKcHistoryTable+" WHERE PRO_ID='"+rec_pro.getString("PRO_ID")+"' AND CONCAT(C_YEAR,'-',C_MONTH,'-',C_DAY) ='"+preDay1+"' AND KW_ID='"+kw.getString("KW_ID")+"' ";
				RecordSet recs1 = se.executeRecordSet(sql1, null);
				int m = 0;
				int n = 0;
				for (Record rec1 : recs1) {
					int K_FLAG = (int)rec1.getInt("K_FLAG");
					if(K_FLAG > 0){
						m+=rec1.getInt("K_COUNT");
					}else{
						n+=rec1.getInt("K_COUNT");
					}
				}
				// Example: a snapshot of 120 with 30 in and 45 out gives a closing of 105, which
				// is saved for yesterday.
				int jy = pre_pre_count + m - n;
				saveKcHistoryDaily(rec_pro.getString("PRO_ID"), String.valueOf(jy),preDay1,kw.getString("KW_ID"));
			}
		}
		return recs.size();
	}
	
	/**
	 * Inserts the daily snapshot, or updates it when one already exists for the product, day and
	 * warehouse, so rerunning proKcCountDaily overwrites instead of duplicating.
	 */
	public boolean saveKcHistoryDaily(String PRO_ID,String K_COUNT,String YEAR_MONTH_DAY,String KW_ID){
		Record rec = existsKcHistoryDaily(PRO_ID,YEAR_MONTH_DAY,KW_ID);
		if(rec.isEmpty()){
			String DAILY_KC_ID = String.valueOf(RandomUtils.generateId());
			String sql = "INSERT INTO "+kcHistoryDailyTable+" (DAILY_KC_ID,PRO_ID, K_COUNT, YEAR_MONTH_DAY, KW_ID) VALUES ('"+DAILY_KC_ID+"','"+PRO_ID+"','"+K_COUNT+"','"+YEAR_MONTH_DAY+"','"+KW_ID+"' ) ";
			SQLExecutor se = getSqlExecutor();
			long n = se.executeUpdate(sql);
			return n > 0 ? true : false;
		}else{
			return updateKcHistoryDaily(PRO_ID,K_COUNT,YEAR_MONTH_DAY,KW_ID);
		}
	}
	
	/**
	 * Reads the snapshot through the write executor, so proKcCountDaily sees the snapshots it has
	 * just written.
	 */
	public Record existsKcHistoryDaily(String PRO_ID,String YEAR_MONTH_DAY,String KW_ID){
		String sql = "SELECT * FROM "+kcHistoryDailyTable+" WHERE PRO_ID='"+PRO_ID+"' AND YEAR_MONTH_DAY = '"+YEAR_MONTH_DAY+"' AND KW_ID = '"+KW_ID+"' ";
		SQLExecutor se = getSqlExecutor();
		Record rec = se.executeRecord(sql, null);
		return rec;
	}
	
	/**
	 * Replaces the count of an existing snapshot. The result is false when no row matched.
	 */
	public boolean updateKcHistoryDaily(String PRO_ID,String K_COUNT,String YEAR_MONTH_DAY,String KW_ID){
		String sql = "UPDATE "+kcHistoryDailyTable+" SET K_COUNT='"+K_COUNT+"' WHERE PRO_ID='"+PRO_ID+"' AND YEAR_MONTH_DAY = '"+YEAR_MONTH_DAY+"' AND KW_ID = '"+KW_ID+"' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0 ? true : false;
	}
	
	/**
	 * Sets the stock figure for a product, day, warehouse and type. The date is normalized to
	 * yyyy-MM-dd before the existence check, and the method is synchronized so that two callers on
	 * this instance cannot both insert.
	 */
	@Override
	public synchronized boolean saveProSj(String PRO_ID,int SJ_COUNT,String YEAR_MONTH_DAY,String KW_ID,String sj_type){
		YEAR_MONTH_DAY = DateUtils.formatDate(YEAR_MONTH_DAY,"yyyy-MM-dd");
		Record rec = existsProSj(PRO_ID,YEAR_MONTH_DAY,KW_ID,sj_type);
		if(rec.isEmpty()){
			return insertProSj(PRO_ID, SJ_COUNT, YEAR_MONTH_DAY, KW_ID, sj_type);
		}else{
			return updateProSj(PRO_ID, SJ_COUNT, YEAR_MONTH_DAY, KW_ID, sj_type);
		}
	}
	
	/**
	 * Lookup used by both save methods. The date is compared exactly as given.
	 */
	public Record existsProSj(String PRO_ID,String YEAR_MONTH_DAY,String KW_ID,String sj_type){
		String sql = "SELECT * FROM "+proSjlTable+" WHERE PRO_ID='"+PRO_ID+"' AND YEAR_MONTH_DAY = '"+YEAR_MONTH_DAY+"' AND KW_ID = '"+KW_ID+"' AND SJ_TYPE = '"+sj_type+"'";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql, null);
		return rec;
	}
	
	/**
	 * Normalizes the date again before inserting, so the stored value is always yyyy-MM-dd.
	 */
	public boolean insertProSj(String PRO_ID,int SJ_COUNT,String YEAR_MONTH_DAY,String KW_ID,String sj_type){
		YEAR_MONTH_DAY = DateUtils.formatDate(YEAR_MONTH_DAY,"yyyy-MM-dd");
		String sql = "INSERT INTO "+proSjlTable+" (PRO_ID, SJ_COUNT, YEAR_MONTH_DAY,KW_ID,SJ_TYPE) VALUES ('"+PRO_ID+"','"+SJ_COUNT+"','"+YEAR_MONTH_DAY+"','"+KW_ID+"','"+sj_type+"') ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0 ? true : false;
	}
	
	/**
	 * Overwrites SJ_COUNT with an absolute value.
	 */
	public boolean updateProSj(String PRO_ID,int SJ_COUNT,String YEAR_MONTH_DAY,String KW_ID,String sj_type){
		YEAR_MONTH_DAY = DateUtils.formatDate(YEAR_MONTH_DAY,"yyyy-MM-dd");
		String sql = "UPDATE "+proSjlTable+" SET SJ_COUNT='"+SJ_COUNT+"' WHERE PRO_ID='"+PRO_ID+"' AND YEAR_MONTH_DAY='"+YEAR_MONTH_DAY+"' AND KW_ID='"+KW_ID+"' AND SJ_TYPE ='"+sj_type+"'";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0 ? true : false;
	}

	/**
	 * 实库数量减去 SJ_COUNT
	 * @param PRO_ID
	 * @param SJ_COUNT
	 * @param YEAR_MONTH_DAY
	 * @param KW_ID
	 * @param sj_type
	 * @return
	 */
	@Override
	public boolean updateProSjForJd(String PRO_ID,int SJ_COUNT,String YEAR_MONTH_DAY,String KW_ID,String sj_type){
		// Subtracts SJ_COUNT in the database without reading first and with no lower bound. The
		// date is used as given.
		String sql = "UPDATE "+proSjlTable+" SET SJ_COUNT=SJ_COUNT-"+SJ_COUNT+" WHERE PRO_ID='"+PRO_ID+"' AND YEAR_MONTH_DAY='"+YEAR_MONTH_DAY+"' AND KW_ID='"+KW_ID+"' AND SJ_TYPE ='"+sj_type+"'";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0 ? true : false;
	}
	
	/**
	 * Picks the first deliverer and warehouse that serve the area, channel and transport type
	 * right now and that pass the skip rules. It returns STATUS -1 when the area has no delivery
	 * rows, STATUS 1 with the choice, or STATUS 0 when every candidate was skipped.
	 */
	@Override
	public Record getDeliverProStorage(String DELIVER_DATE,RecordSet recs_old_occupy,int areaId,int channel_id,int orderType,int TRANSPORT_TYPE,boolean ifAllFlashBuy){
		Record out_rec = new Record();
		SQLExecutor se_read = read_getSqlExecutor();
		// The city ID of the area drives several of the skip rules below.
		String cityId = se_read.executeRecord("SELECT CITY_ID FROM t_sys_AREA WHERE AREA_ID='"+areaId+"'").getString("CITY_ID");
		// The candidates are rows of the area's warehouses that are linked to the channel and
		// match the transport type, limited to time windows of type 1 that contain the current
		// time, with deliverer 83 excluded. They are taken in the area's SORT order.
		String sql0 = "select ka.*,kdta.*,t2.DELIVER_NAME " +
				"           from t_sys_kw_area ka " +
				"           inner join t_sys_kw_deliver_area_time kdta on kdta.DELIVER_AREA_ID=ka.ID " +
				"           inner join t_mall_deliver t2 on t2.deliver_id=ka.deliver_id " +
				"               where ka.TRANSPORT_TYPE="+TRANSPORT_TYPE+" AND kdta.TRANSPORT_TYPE="+TRANSPORT_TYPE+" " +
				"           AND ka.kw_id in (select kw_id from t_mall_channel_kw where channel_id="+channel_id+" " +
				"           and kw_id in (select kw_id from t_sys_kw_area where area_id='"+areaId+"' " +
				"           AND TRANSPORT_TYPE="+TRANSPORT_TYPE+")) and ka.area_id='"+areaId+"' " +
				"           and kdta.type=1 and time(NOW()) BETWEEN kdta.BEGIN_TIME and kdta.END_TIME and t2.deliver_id !='83' order by ka.SORT";
		RecordSet deliverRs0 = se_read.executeRecordSet(sql0,300);
		if(deliverRs0.size() <= 0){
			out_rec.put("STATUS", -1);
			out_rec.put("MESSAGE", "本地址未开通配送");
			out_rec.put("DELIVER_ID", 0);
			out_rec.put("DELIVER_NAME", "");
			out_rec.put("DC_ID", 0);
			out_rec.put("PICKUP_TIME","");
			out_rec.put("DELIVER_DATE", DELIVER_DATE);
			return out_rec;
		}
		for (Record deliverRd : deliverRs0) {
			int deliverId = (int) deliverRd.getInt("DELIVER_ID",0);
			//配送商24 跳过
			if(deliverId == 24){
				continue;
			}
			String dcId = deliverRd.getString("KW_ID");
			int deliverAreaId= (int) deliverRd.getInt("DELIVER_AREA_ID",0);
			// Candidates are skipped when the warehouse is blank, when a type-2 cart made entirely
			// of flash-buy items is handled by any deliverer other than 43, and for the listed
			// city, channel and deliverer combinations. One of those combinations applies only
			// when the delivery date is today.
			if(dcId.isEmpty() //仓库ID是空
					|| (TRANSPORT_TYPE == 2 && ifAllFlashBuy && deliverId !=43 )//同城速购 整个购物车是同城
					|| (channel_id == 9 && cityId.equals("110100") && (deliverId == 22 || deliverId ==24 || deliverId == 25 || deliverId == 27 ))
					||((cityId.equals("440300") || cityId.equals("440100")) && deliverId == 66 && channel_id != 1)
					||(cityId.equals("110100") && deliverId == 69 && channel_id != 1 && DELIVER_DATE.equals(DateUtils.now().substring(0,10)))
					||(channel_id == 9 && deliverId == 27)

					){
				continue;
			}
			String deliverName = deliverRd.getString("DELIVER_NAME");
			// The pick date is computed separately for each candidate from its delivery-area ID.
			String pickDate = GlobalLogics.getMallDeliverLogic().getPickDateNew(DELIVER_DATE,deliverAreaId,TRANSPORT_TYPE);

			Record chanel = GlobalLogics.getSysSold().getChannel(channel_id);
			// PRO_INVENTORY defaults to 1 when the channel record lacks it. Only value 1 triggers
			// the stock check against the previous occupancy.
			int PRO_INVENTORY = (int) chanel.getInt("PRO_INVENTORY",1);
			String OLD_KW_ID = recs_old_occupy.getFirstRecord().getString("KW_ID");
			// The stock check runs only when the order already has occupancy and the candidate
			// warehouse differs from the one holding it. Staying in the same warehouse needs no
			// recheck.
			if(PRO_INVENTORY == 1 && recs_old_occupy.size() > 0){
				if(!OLD_KW_ID.equals(dcId)){
					String pro_ids = recs_old_occupy.joinColumnValues("PRO_ID",",");
					RecordSet out_enough = GlobalLogics.getProStorage().getProKCForHooks(pickDate.substring(0, 10), dcId, pro_ids, orderType, channel_id);
					int not = 0;
					// Counts the products whose available quantity at the candidate warehouse on
					// the pick date is below what is already occupied. A single shortfall skips
					// the candidate.
					for (Record pro : recs_old_occupy) {
						for (Record enough : out_enough) {
							if(enough.getString("PRO_ID").equals(pro.getString("PRO_ID"))){
								int old_occupy_count = (int)pro.getInt("PRO_COUNT");
								if(enough.getInt("PRO_COUNT") < old_occupy_count){
									not++;
								}
							}
						}
					}
					if(not > 0){
						continue;
					}
				}
			} 
			
			// The first candidate that gets this far wins, and later rows are never considered.
			out_rec.put("STATUS", 1);
			out_rec.put("MESSAGE", "");
			out_rec.put("DELIVER_ID", deliverId);
			out_rec.put("DELIVER_NAME",deliverName);
			out_rec.put("DC_ID", dcId);
			out_rec.put("PICKUP_TIME",pickDate);
			out_rec.put("DELIVER_DATE", DELIVER_DATE);
			return out_rec;
		}
		
		// Reached only when delivery rows existed but every one was skipped.
		out_rec.put("STATUS", 0);
		out_rec.put("MESSAGE", "本地址对应的配送日期库存不够");
		out_rec.put("DELIVER_ID", 0);
		out_rec.put("DELIVER_NAME","");
		out_rec.put("DC_ID", 0);
		out_rec.put("PICKUP_TIME","");
		out_rec.put("DELIVER_DATE", DELIVER_DATE);
		return out_rec;
	}
	
	/**
	 * Adds or subtracts SJ_COUNT in place depending on the add flag, with no lower bound.
	 */
	public boolean addProSj(String PRO_ID,int SJ_COUNT,String YEAR_MONTH_DAY,String KW_ID,boolean add,String sj_type){
		String a = " + ";
		if(add == false){
			a = " - ";
		}
		String sql = "UPDATE "+proSjlTable+" SET SJ_COUNT= SJ_COUNT "+a+" "+SJ_COUNT+" WHERE PRO_ID='"+PRO_ID+"' AND YEAR_MONTH_DAY='"+YEAR_MONTH_DAY+"' AND KW_ID='"+KW_ID+"' AND SJ_TYPE = '"+sj_type+"'";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0 ? true : false;
	}
	
	/**
	 * Inserts SJ_COUNT as the starting value when no row exists; otherwise the count is adjusted
	 * by addProSj. The existence check uses the date as given while insertProSj reformats it, so
	 * callers pass yyyy-MM-dd. The method is synchronized on this instance.
	 */
	@Override
	public synchronized boolean saveProSjForNew(String PRO_ID,int SJ_COUNT,String YEAR_MONTH_DAY,String KW_ID,boolean add,String sj_type){
		Record rec = existsProSj(PRO_ID,YEAR_MONTH_DAY,KW_ID,sj_type);
		if(rec.isEmpty()){
			return insertProSj(PRO_ID, SJ_COUNT, YEAR_MONTH_DAY, KW_ID, sj_type);
		}else{
			return addProSj(PRO_ID, SJ_COUNT, YEAR_MONTH_DAY, KW_ID, add, sj_type);
		}
	}
	
	/**
	 * Toggles the offline flag of a product for a day and factory: absent means insert, present
	 * means delete. Calling it twice restores the original state.
	 */
	@Override
	public boolean saveOfflineProToday(String PRO_ID,String OFFLINE_DATE,String FACTID){
		SQLExecutor se = getSqlExecutor();
		if(existsProOffline(PRO_ID,OFFLINE_DATE,FACTID).isEmpty()){
			String sql = "INSERT INTO "+offlineProTable+" (OFFLINE_ID, PRO_ID, OFFLINE_DATE,FACTID) VALUES ('"+String.valueOf(RandomUtils.generateId())+"','"+PRO_ID+"','"+OFFLINE_DATE+"','"+FACTID+"') ";
			long n = se.executeUpdate(sql);
			return n > 0 ? true : false;
		}else{
			String sql = "DELETE FROM "+offlineProTable+" WHERE PRO_ID='"+PRO_ID+"' AND OFFLINE_DATE='"+OFFLINE_DATE+"' AND FACTID='"+FACTID+"' "; 
			long n = se.executeUpdate(sql);
			return n > 0 ? true : false; 
		}
	}
	
	/**
	 * Presence check that decides the toggle direction in saveOfflineProToday.
	 */
	public Record existsProOffline(String PRO_ID,String OFFLINE_DATE,String FACTID){
		String sql = "SELECT * FROM "+offlineProTable+" WHERE PRO_ID='"+PRO_ID+"' and FACTID='"+FACTID+"' AND OFFLINE_DATE = '"+OFFLINE_DATE+"' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql, null);
		return rec;
	}
	
	/**
	 * Offline rows of one factory for one day.
	 */
	@Override
	public RecordSet getAllProOffline(String OFFLINE_DATE,String FACTID){
		String sql = "SELECT * FROM "+offlineProTable+" WHERE OFFLINE_DATE = '"+OFFLINE_DATE+"' AND FACTID='"+FACTID+"' ";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		return recs;
	}
	
	/**
	 * Rebuilds the occupancy sum table for one date and type. Every undeleted product is paired
	 * with every undeleted warehouse, and the pair's row is inserted, updated or deleted to match
	 * the live total.
	 */
	@Override
	public void flashOccupySumToday(int OCCUPY_TYPE,String OCCUPY_DATE){
		int OCCUPY_SUM = 0;
		SQLExecutor se_read = read_getSqlExecutor();
		SQLExecutor se_write = getSqlExecutor();
		String sql11="SELECT PRO_ID FROM t_sys_product WHERE DELETE_TIME IS NULL ";
		RecordSet pros = se_read.executeRecordSet(sql11,null);
		String sql22="SELECT KW_ID FROM t_sys_kw WHERE DELETE_TIME IS NULL ";
		RecordSet kws = se_read.executeRecordSet(sql22,null);
		// Runs one SUM query plus possibly a lookup and a write for each product and warehouse
		// pair. For example, 200 products and 10 warehouses give 2,000 SUM queries.
		for(Record pro0:pros){
			String PRO_ID=pro0.getString("PRO_ID");
			for(Record kw:kws){
				String KW_ID=kw.getString("KW_ID");
				String sql1 = "SELECT SUM(PRO_COUNT) AS PRO_COUNT1 FROM "+proOccupyTable+" WHERE PRO_ID='"+PRO_ID.replace("'", "")+"' AND OCCUPY_DATE='"+OCCUPY_DATE+"' AND KW_ID='"+KW_ID+"' AND OCCUPY_TYPE ='"+OCCUPY_TYPE+"'";
				Record sum1 = se_read.executeRecord(sql1,null);
				OCCUPY_SUM= sum1.isEmpty() ? 0 : (int)sum1.getInt("PRO_COUNT1");
				// A total of 0 or less, or no matching rows, deletes any stale sum row, so the
				// table keeps only positive totals.
				if(OCCUPY_SUM>0){
					Record occupy_sum = existsOccupySum(PRO_ID,OCCUPY_DATE,KW_ID,OCCUPY_TYPE);
					if(occupy_sum.isEmpty()){
						se_write.executeUpdate("INSERT INTO "+proOccupySumTable+" (OCCUPY_SUM_ID, PRO_ID, OCCUPY_DATE, PRO_COUNT, UPDATE_TIME,KW_ID,OCCUPY_TYPE) VALUES ('"+String.valueOf(RandomUtils.generateId())+"','"+PRO_ID+"','"+OCCUPY_DATE+"','"+OCCUPY_SUM+"','"+DateUtils.now()+"','"+KW_ID+"','"+OCCUPY_TYPE+"') ");
					}else{
						int OLD_PRO_COUNT = (int)occupy_sum.getInt("PRO_COUNT");
						// Rows that already hold the right total are not rewritten.
						if(OCCUPY_SUM != OLD_PRO_COUNT){ 
							se_write.executeUpdate("UPDATE "+proOccupySumTable+" SET PRO_COUNT='"+OCCUPY_SUM+"' WHERE OCCUPY_DATE='"+OCCUPY_DATE+"' AND KW_ID='"+KW_ID+"' AND PRO_ID='"+PRO_ID+"' AND OCCUPY_TYPE ='"+OCCUPY_TYPE+"'  ");
						}
					}
				}else{
					se_write.executeUpdate("DELETE FROM "+proOccupySumTable+" WHERE OCCUPY_DATE='"+OCCUPY_DATE+"' AND KW_ID='"+KW_ID+"' AND PRO_ID='"+PRO_ID+"' AND OCCUPY_TYPE ='"+OCCUPY_TYPE+"' ");
				}
			}
		}
	}
	
	/**
	 * Undeleted schedule column types. The 60 is passed to dql unchanged.
	 */
	@Override
	public RecordSet getDispatcherErpType(){
		return SqlEx.dql(60).select("*").from(proErpTypeTable).where("DELETE_TIME IS NULL").toRecordSet();
	}
	
	/**
	 * 按产品、日期取排产表各类型数据
	 * @param PRO_ID
	 * @param typeId
	 * @param START_TIME
	 * @param END_TIME
	 * @param kwId
	 * @return
	 */
	@Override
	public RecordSet getDispatcherPro(String PRO_ID,String typeId,String START_TIME,String END_TIME,String kwId){
		// Builds the schedule grid: for each product from getAllProduct and each date from
		// START_TIME to END_TIME inclusive, the column-type rows with that day's data for the
		// warehouse. Missing values get defaults, and the type 17 and type 50 rows are adjusted by
		// the aged-stock figure for today.
		long day = DateUtils.getDateDiff(START_TIME, END_TIME);
		RecordSet recs_day = new RecordSet();
		for (int i=0; i<=day; i++) {
			recs_day.add(Record.of("DATE", DateUtils.getAddDateByDay(START_TIME, i, "yyyy-MM-dd")));
		}
		RecordSet yhProduct = new RecordSet();
		// The aged-stock query runs only when today lies inside the requested range, because the
		// figure is used only on today's date.
		if(DateUtils.getDateDiff(START_TIME, DateUtils.date()) >= 0 && DateUtils.getDateDiff(DateUtils.date(), END_TIME) >= 0){
			List inOfflineType = GlobalLogics.getOffline().query_offlineType().getStringColumnValues("OFFLINE_TYPE_ID");
			//21天前至5天前生产的库存，减去已占用量；14点前不计当日创建的占用
			String noindate = " AND left(t1.CREATE_TIME,10) not in ('" + DateUtils.date() + "') ";
			String hql = " SELECT   t1.PRO_ID,  SUM(IFNULL(t1.INVENTORY, 0) - IFNULL(t2.PRO_COUNT,0)) INVENTORY ";
			if(DateUtils.getDateDiffSecond(DateUtils.now(),DateUtils.date() + " 14:00:00")<0){
				noindate = "";
			}
			// Stock produced from 21 days before today up to, but not including, 5 days before
			// today, minus the batch occupancy on the same production dates. Occupancy counts only
			// for the listed offline types, this warehouse and an enable time that has already
			// passed.
			hql += "FROM " +
					"(select sum(inventory) INVENTORY,production_date,pro_id from t_sys_product_inventory where KW_ID ='"+kwId+"' and PRODUCTION_DATE>= '"+DateUtils.getAddDateByDay(DateUtils.date(), -21, "yyyy-MM-dd")+"' and PRODUCTION_DATE < '"+DateUtils.getAddDateByDay(DateUtils.date(), -5, "yyyy-MM-dd")+"'  group by production_date,pro_id ) t1 " +
					"LEFT JOIN ( " +
					"SELECT " +
					"sum(t1.PRO_COUNT) PRO_COUNT, " +
					"t1.PRODUCTION_DATE, " +
					"t2.PRO_ID " +
					"FROM " +
					"t_sys_product_occupy_batch_detail t1 " +
					"LEFT JOIN t_sys_product_occupy_batch t2 on t1.OCCUPY_BATCH_ID = t2.OCCUPY_BATCH_ID " +
					"WHERE t1.PRODUCTION_DATE>= '"+DateUtils.getAddDateByDay(DateUtils.date(), -21, "yyyy-MM-dd")+"' and t1.PRODUCTION_DATE < '"+DateUtils.getAddDateByDay(DateUtils.date(), -5, "yyyy-MM-dd")+"' "+noindate+" AND t2.OCCUPY_TYPE in ("+SqlUtils.joinStrUnique(",", inOfflineType)+")  " +
					"AND t2.KW_ID ='"+kwId+"' AND t2.ENABLE_OCCUPY_TIME <= '"+DateUtils.now()+"'  " +
					"GROUP BY " +
					"t1.PRODUCTION_DATE, " +
					"t2.PRO_ID " +
					") t2 ON t2.PRO_ID = t1.PRO_ID " +
					"AND t2.PRODUCTION_DATE = t1.PRODUCTION_DATE  " +
					"WHERE t1.PRODUCTION_DATE>= '"+DateUtils.getAddDateByDay(DateUtils.date(), -21, "yyyy-MM-dd")+"' and   t1.PRODUCTION_DATE <'"+DateUtils.getAddDateByDay(DateUtils.date(), -5, "yyyy-MM-dd")+"' ";
			// PRO_ID "777" excludes the two fixed product IDs and "888" keeps only them. Any other
			// non-empty value filters on that single ID.
			if(PRO_ID != null && PRO_ID.length() > 0){
				if(PRO_ID.equals("777")){
					hql += " AND t1.PRO_ID not in ('3199032003782692786','3203197841100951890')";
				}
			}
			if(PRO_ID != null && PRO_ID.length() > 0){
				if(PRO_ID.equals("888")){
					hql += " AND t1.PRO_ID in ('3199032003782692786','3203197841100951890')";
				}
			}
			if(PRO_ID != null && PRO_ID.length() > 0){
				if(!PRO_ID.equals("888") && !PRO_ID.equals("777")){
					hql += " AND t1.PRO_ID='"+ PRO_ID+"'";
				}
			}
			hql+=  " GROUP BY "+
					" t1.PRO_ID";
			SQLExecutor se_read = read_getSqlExecutor();
			yhProduct = se_read.executeRecordSet(hql);
		}
		
		recs_day.sort("DATE", true);
		// The product list takes the same PRO_ID codes through getAllProduct.
		RecordSet recs_product = getAllProduct(PRO_ID);
		Double yhCount = 0d;
		String fjSQL = "";
		for( Record product : recs_product){
			String proId = product.getString("PRO_ID");
			RecordSet d = new RecordSet();
			// Reset for each product, so one product's aged stock is never subtracted from
			// another's balance.
			yhCount = 0d;
			for (Record rec : recs_day) {
				Record e = new Record();
				RecordSet recs_erp_data = SqlEx.dql().select("*").from(proErpTypeTable +" t1")
						.leftJoin(proErpTable+ " t2 ON t1.TYPE_ID = t2.TYPE_ID")
						.and("t2.DATA_DATE = '"+ rec.getString("DATE")+"'")
						.and("t2.PRO_ID = '"+proId+"'")
						.andIf(fjSQL.equals(""),"t2.KW_ID='"+kwId+"'")
						.andIf(!fjSQL.isEmpty() && !fjSQL.equals(""),  fjSQL)
						.where("t1.DELETE_TIME IS NULL")
						.andIf(!typeId.isEmpty(),"t1.TYPE_ID = '"+typeId+"'")
						.orderBy("t1.SORT").toRecordSet();

				// Fills in defaults for columns that the left join left empty: DATA_ID blank,
				// PRO_ID and DATA_DATE from the loop, GET_TYPE 2 and PRO_COUNT 0.
				for (Record erp_data : recs_erp_data) {
					if(erp_data.getString("DATA_ID").equals("") || erp_data.getString("DATA_ID") == null || erp_data.getString("DATA_ID").equals("null")){
						erp_data.put("DATA_ID", "");
					}
					if(erp_data.getString("PRO_ID").equals("") || erp_data.getString("PRO_ID") == null || erp_data.getString("PRO_ID").equals("null")){
						erp_data.put("PRO_ID", proId);
					}
					if(erp_data.getString("DATA_DATE").equals("") || erp_data.getString("DATA_DATE") == null || erp_data.getString("DATA_DATE").equals("null")){
						erp_data.put("DATA_DATE", rec.getString("DATE"));
					}
					if(erp_data.getString("GET_TYPE").equals("") || erp_data.getString("GET_TYPE") == null || erp_data.getString("GET_TYPE").equals("null")){
						erp_data.put("GET_TYPE", "2");
					}
					if(erp_data.getString("PRO_COUNT").equals("") || erp_data.getString("PRO_COUNT") == null || erp_data.getString("PRO_COUNT").equals("null")){
						erp_data.put("PRO_COUNT", "0");
					}
					//淘货行：当日填入对应产品的库存
					if(erp_data.getString("TYPE_ID").equals("17")){
						// The type 17 row is relabelled as type -1 and shows the aged-stock figure
						// only on today's date. It is blank on other dates.
						erp_data.put("TYPE_ID", "-1");
						erp_data.put("TYPE_NAME", "5日前淘货（当前日期）");
						erp_data.put("PRO_ID", proId);
						erp_data.put("KW_ID", kwId);
						if(!yhProduct.isEmpty() && yhProduct.size() > 0){
							for (Record yh : yhProduct) {
								if(yh.getString("PRO_ID").equals(proId)){
									if(rec.getString("DATE").equals(DateUtils.date())){
										erp_data.put("PRO_COUNT", yh.getString("INVENTORY"));
										// yhCount is set only on today and then persists through
										// the later dates of the same product, so the later type
										// 50 rows keep subtracting it.
										yhCount = yh.getFloat("INVENTORY");
									}else{
										erp_data.put("PRO_COUNT", "");
									}
									break;
								}
							}
						}
					}
					// Balance example: a stored type 50 value of 100 with an aged stock of 40
					// shows 60. On dates before today yhCount is still 0, so the value is
					// unchanged.
					if(erp_data.getString("TYPE_ID").equals("50")){
						//结余扣除淘货量
						erp_data.put("PRO_COUNT", erp_data.getFloat("PRO_COUNT") - yhCount);
					}
				}
				e.put("DATE", rec.getString("DATE"));
				e.put("KW_ID",kwId);
				e.put("K_ALL_COUNT", recs_erp_data);
				// Writes the rows both into the per-product day entry and onto the shared date
				// record, which the next product overwrites.
				rec.put("K_ALL_COUNT", recs_erp_data);
				d.add(e);
			}
			product.put("DATA_DATE", d);
		}
		return recs_product;
	}

	/**
	 * Returns the fact-based Source instance held by Global.
	 */
	private Source getFactSource() {
		return Global.get().getInstance(FactSource.class);
	}

	/**
	 * Always returns false without reading or writing anything.
	 */
	@Override
	public boolean saveDispatcherDataHand(String TYPE_ID,String PRO_ID,String DATA_DATE,int GET_TYPE,int PRO_COUNT ,String kwId) throws InterruptedException{
         return false;
	};

	/**
	 * Returns size+1 consecutive yyyy-MM-dd dates starting at beginDate, so size 6 gives 7 dates.
	 * A negative size is made positive first, so the list always runs forward.
	 */
	@Override
	public List<String> getDates(String beginDate,int size){
		size = Math.abs(size);
		List<String> dateList = new ArrayList<>();
		for(int i=0;i<=size;i++){
			dateList.add(DateUtils.getAddDateByDay(beginDate,i,"yyyy-MM-dd"));
		}
		return dateList;
	}
	
	/**
	 * Upserts a schedule cell and always overwrites it, unlike saveDispatcherProOwn. The update
	 * also rewrites KW_ID and the GET_TYPE.
	 */
	@Override
	public boolean saveDispatcherProOwn_hand(String TYPE_ID,String PRO_ID,String DATA_DATE,int GET_TYPE,int PRO_COUNT ,String kwId){
		SQLExecutor se = getSqlExecutor();
		Record ex = existsDispatcherPro(TYPE_ID, PRO_ID, DATA_DATE,kwId);
		if(ex.isEmpty()){
			String sql = "INSERT INTO "+proErpTable+" (DATA_ID,TYPE_ID, PRO_ID,DATA_DATE,GET_TYPE, PRO_COUNT,KW_ID) VALUES ('"+String.valueOf(RandomUtils.generateId())+"','"+TYPE_ID+"','"+PRO_ID+"','"+DATA_DATE+"','"+GET_TYPE+"','"+PRO_COUNT+"','"+kwId+"') ";
			long n = se.executeUpdate(sql);
			return n > 0 ? true : false;
		}else{
			String sql = "UPDATE "+proErpTable+" SET GET_TYPE = '"+GET_TYPE+"', PRO_COUNT='"+PRO_COUNT+"',KW_ID ='"+kwId+"' WHERE TYPE_ID='"+TYPE_ID+"' AND PRO_ID='"+PRO_ID+"' AND DATA_DATE='"+DATA_DATE+"'  AND KW_ID ='"+kwId+"'";
			long n = se.executeUpdate(sql);
			return n > 0 ? true : false;
		}
	}

	
	/**
	 * Upserts a schedule cell for type, product, date and warehouse. An existing row with GET_TYPE
	 * 1 is kept untouched unless TYPE_ID is "1", which stops the automatic refresh from
	 * overwriting cells marked GET_TYPE 1; the method still returns true in that case.
	 */
	public boolean saveDispatcherProOwn(String TYPE_ID,String PRO_ID,String DATA_DATE,int GET_TYPE,int PRO_COUNT ,String kwId){
		SQLExecutor se = getSqlExecutor();
		Record ex = existsDispatcherPro(TYPE_ID, PRO_ID, DATA_DATE,kwId);
		if(ex.isEmpty()){
			String sql = "INSERT INTO "+proErpTable+" (DATA_ID,TYPE_ID, PRO_ID,DATA_DATE,GET_TYPE, PRO_COUNT,KW_ID) VALUES ('"+String.valueOf(RandomUtils.generateId())+"','"+TYPE_ID+"','"+PRO_ID+"','"+DATA_DATE+"','"+GET_TYPE+"','"+PRO_COUNT+"','"+kwId+"') ";
			long n = se.executeUpdate(sql);
			return n > 0 ? true : false;
		}else{
			long OLD_GET_TYPE = ex.getInt("GET_TYPE");
			if(OLD_GET_TYPE == 1 && !TYPE_ID.equals("1")){
				return true;
			}
			String sql = "UPDATE "+proErpTable+" SET GET_TYPE = '"+GET_TYPE+"', PRO_COUNT='"+PRO_COUNT+"' WHERE TYPE_ID='"+TYPE_ID+"' AND PRO_ID='"+PRO_ID+"' AND DATA_DATE='"+DATA_DATE+"' AND KW_ID ='"+kwId+"' ";
			long n = se.executeUpdate(sql);
			return n > 0 ? true : false;
		}
	}
	
	/**
	 * Existing schedule cell for the type, product, date and warehouse, read from the read
	 * database. It decides insert versus update in both save methods.
	 */
	@Override
	public Record existsDispatcherPro(String TYPE_ID,String PRO_ID,String DATA_DATE,String kwId){
		String sql = "SELECT * FROM "+proErpTable+" WHERE TYPE_ID='"+TYPE_ID+"' AND PRO_ID='"+PRO_ID+"' AND DATA_DATE = '"+DATA_DATE+"' AND KW_ID ='"+kwId+"' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql, null);
		return rec;
	}

	/*** 实际计算结余 ************/
	private BigDecimal getShijiJieyu(String historyDate,String maxProductionDate,String itemId,String proId,String kwId){
		// When the new production plan is enabled, the balance comes from the fact source with
		// Source.BEIJING_ORG_HOUSE. Otherwise the source from GlobalLogics is used with the given
		// warehouse as a one-element list.
		BigDecimal jieyu;
		if(Enable.isEnableNewProductionPlan()){
			jieyu = this.getFactSource().jieyu(historyDate,maxProductionDate,itemId,proId,Source.BEIJING_ORG_HOUSE);
		}else{
			jieyu = GlobalLogics.getSourceFact().jieyu(historyDate,maxProductionDate,itemId,proId,Arrays.asList(kwId));
		}
		return jieyu;
	}
	
	/**
	 * 取实际生产量
	 */
	private BigDecimal getShijichanliang(String date,String itemId,String proId,String kwId){
		// Actual production for the date, always taken from the fact source.
		BigDecimal shijichanliang = this.getFactSource().chanliang(date,itemId,proId,kwId);
		return shijichanliang;
	}
	
	/**
	 * Reconciles one product's schedule for DATA_DATE. It starts from the previous day's type 50
	 * balance, stores that previous day's actual production as type 1, applies every other type's
	 * count by its DATA_IN sign, and stores the gap between the computed balance and the actual
	 * balance as type 41. Finally it replaces type 50 with the actual balance.
	 */
	public void flashDispatcherSumSingleProYesterday(String PRO_ID,String DATA_DATE,String kwId){
		SQLExecutor se_write = getSqlExecutor();
		String before_date = DateUtils.getAddDateByDay(DATA_DATE, -1, "yyyy-MM-dd");
		String itemId = toItemId(PRO_ID);
		int jieyu = getShijiJieyu(DATA_DATE, before_date,itemId,PRO_ID,kwId).intValue();
		int before_ = (int)Q.map("SELECT * FROM "+proErpTable+" WHERE TYPE_ID='50' AND PRO_ID='"+PRO_ID+"' AND DATA_DATE = '"+before_date+"' AND KW_ID ='"+kwId+"' ").getInt("PRO_COUNT");
		int shijichanliang = getShijichanliang(before_date,itemId,PRO_ID,kwId).intValue();
		saveDispatcherProOwn("1", PRO_ID,DATA_DATE, 1, shijichanliang,kwId);
		RecordSet recs = Q.list("SELECT a.*,b.* FROM "+proErpTypeTable+" a INNER JOIN "+proErpTable+" b ON a.TYPE_ID=b.TYPE_ID WHERE a.TYPE_ID != 50 AND a.DELETE_TIME IS NULL AND b.PRO_ID='"+PRO_ID+"' AND b.DATA_DATE='"+DATA_DATE+"' AND b.KW_ID ='"+kwId+"' " +
				"ORDER BY a.TYPE_ID ");
		// DATA_IN -1 subtracts and 1 adds; other values leave the balance alone. The existing type
		// 41 row is among the rows read here, because it is rewritten only after this loop.
		for (Record r : recs) {
			if(r.getInt("DATA_IN") == -1){
				before_-=r.getInt("PRO_COUNT");
			}
			if(r.getInt("DATA_IN") == 1){
				before_+=r.getInt("PRO_COUNT");
			}
		}
		// Example: a previous balance of 500, plus 200 produced, minus 450 consumed gives 250. An
		// actual balance of 230 stores 20 as type 41; a match stores 0.
		if(jieyu != before_){
			int diff = before_ - jieyu;
			saveDispatcherProOwn("41", PRO_ID, DATA_DATE, 2, diff,kwId);
		}else{
			saveDispatcherProOwn("41", PRO_ID, DATA_DATE, 2, 0,kwId);
		}
		// The delete and insert are sent together, and the new type 50 row is written with
		// GET_TYPE 1, which protects it from saveDispatcherProOwn.
		List<String> sqls = new ArrayList<>();
		String sql01 = "DELETE FROM "+proErpTable+" WHERE TYPE_ID='50' AND PRO_ID='"+PRO_ID+"' AND DATA_DATE='"+DATA_DATE+"' AND KW_ID ='"+kwId+"' ";
		String sql02 = "INSERT INTO "+proErpTable+" (DATA_ID,TYPE_ID, PRO_ID,DATA_DATE,GET_TYPE, PRO_COUNT,KW_ID) VALUES ('"+String.valueOf(RandomUtils.generateId())+"','50','"+PRO_ID+"','"+DATA_DATE+"','1','"+jieyu+"','"+kwId+"') ";
		sqls.add(sql01);
		sqls.add(sql02);
		se_write.executeUpdate(sqls);
	}
	

	
	/**
	 * Recomputes the balance of one product for DATA_DATE from the previous day's type 50 row plus
	 * the day's signed type counts. It reads the previous day, so dates must be processed in
	 * ascending order.
	 */
	public boolean flashDispatcherSumOld(String PRO_ID,String DATA_DATE,String kwId){
		System.out.println(PRO_ID+"==="+DATA_DATE);
		SQLExecutor se_write = getSqlExecutor();
		String before_date = DateUtils.getAddDateByDay(DATA_DATE, -1, "yyyy-MM-dd");
		int before_ = (int)Q.map("SELECT PRO_COUNT FROM "+proErpTable+" WHERE TYPE_ID='50' AND PRO_ID='"+PRO_ID+"' AND DATA_DATE = '"+before_date+"' AND KW_ID ='"+kwId+"'").getInt("PRO_COUNT");
		String itemId = toItemId(PRO_ID);
		int shijichanliang = getShijichanliang(before_date,itemId,PRO_ID,kwId).intValue();
		saveDispatcherProOwn("1", PRO_ID, DATA_DATE, 1, shijichanliang,kwId);
		RecordSet recs = Q.list("SELECT a.*,b.* FROM "+proErpTypeTable+" a INNER JOIN "+proErpTable+" b ON a.TYPE_ID=b.TYPE_ID WHERE a.TYPE_ID != 50 AND a.DELETE_TIME IS NULL AND b.PRO_ID='"+PRO_ID+"' AND b.DATA_DATE='"+DATA_DATE+"' AND b.KW_ID ='"+kwId+"' ORDER BY a.TYPE_ID ");
		for (Record r : recs) {
			if(r.getInt("DATA_IN") == -1){
				before_-=r.getInt("PRO_COUNT");
			}
			if(r.getInt("DATA_IN") == 1){
				before_+=r.getInt("PRO_COUNT");
			}
		}
		// getDateDiff(DATA_DATE, today) is 0 or less for today and later dates, which are written
		// as type 50 with GET_TYPE 1. Past dates are written as type 41 with GET_TYPE 2.
		int typeId = DateUtils.getDateDiff(DATA_DATE, DateUtils.date()) <= 0 ? 50 : 41;//今天 预估 过去 实库
		List<String> sqls = new ArrayList<>();
		int getType = 1;
		// For past dates the day's stored type 50 balance is subtracted, so type 41 holds the gap
		// between the computed and the stored balance.
		if(typeId == 41){
			long result = Q.map("select PRO_COUNT from "+proErpTable+" WHERE TYPE_ID='50' AND PRO_ID='"+PRO_ID+"' AND DATA_DATE='"+DATA_DATE+"' AND KW_ID ='"+kwId+"' ").getInt("PRO_COUNT");
			before_ -= result;
			getType = 2;
		}
		// Example for a future date: a previous balance of 300, plus 100 in, minus 250 out stores
		// 150 as type 50.
		String sql01 = "DELETE FROM "+proErpTable+" WHERE TYPE_ID='"+typeId+"' AND PRO_ID='"+PRO_ID+"' AND DATA_DATE='"+DATA_DATE+"' AND KW_ID ='"+kwId+"'";
		String sql02 = "INSERT INTO "+proErpTable+" (DATA_ID,TYPE_ID, PRO_ID,DATA_DATE,GET_TYPE, PRO_COUNT,KW_ID) VALUES ('"+String.valueOf(RandomUtils.generateId())+"','"+typeId+"','"+PRO_ID+"','"+DATA_DATE+"','"+getType+"','"+before_+"','"+kwId+"') ";
		sqls.add(sql01);
		sqls.add(sql02);
		se_write.executeUpdate(sqls);
		return true;
	}
	
	/**
	 * Writes the actual consumption of every type for one past day, always from the fact source,
	 * for each product given. The result is always true; exceptions from a Source propagate to the
	 * caller.
	 */
	@Override
	public boolean saveDispatcherDataOccupyByDay(String day,RecordSet recs_product,String kwId){
		Source source = this.getFactSource();
		for(Record product:recs_product){
			String proId=product.getString("PRO_ID");
			String itemId = this.toItemId(proId);
			// 微信
			int c1 = source.weixin(day,proId,kwId);
			this.saveDispatcherProOwn("4", proId, day, 2, c1,kwId);
			// 20.微信小程序
			int c20 = source.weixinSmall(day,proId,kwId);
			this.saveDispatcherProOwn("20", proId, day, 2, c20,kwId);
			// 天猫
			int tmall = source.tmall(day,proId,kwId);
			this.saveDispatcherProOwn("9", proId, day, 2, tmall,kwId);
			// 分仓
			this.saveDispatchFencang(proId, day, kwId);
			// 21.配货
			int c21 = source.dispatch(day,itemId,proId,kwId).intValue();
			this.saveDispatcherProOwn("21", proId, day, 2, c21,kwId);
			// 禁用
			int c9 = source.disable(day,itemId,proId,kwId).intValue();
			this.saveDispatcherProOwn("3", proId, day, 2, c9,kwId);
			// 7.渠道TOB的消耗
			int c5 = source.channelTob(day,proId,kwId);
			this.saveDispatcherProOwn("7", proId, day, 2, c5,kwId);
			// 13.滴推
			int c7 = source.ditui(day,proId,kwId);
			this.saveDispatcherProOwn("13", proId, day, 2,c7,kwId);
			// 14.内购
			int c14 = source.yunyingTob(day,proId,kwId)+source.sheJi(day,proId,kwId);
			// Type 14 is the sum of two source figures, as are types 2 and 15 further down, so
			// each of those cells holds a combined count.
			this.saveDispatcherProOwn("14", proId, day, 2, c14,kwId);
			// 整合供应链产品的消耗
			int c8 = source.buffer(day,proId,kwId)+source.supplyChain(day,proId,kwId);
			this.saveDispatcherProOwn("2", proId, day, 2, c8,kwId);
			// 15.其他所有渠道对应的产品类型消耗
			int c18 = source.otherOnline(day,proId,kwId)+source.channelToc(day,proId,kwId);
			this.saveDispatcherProOwn("15", proId, day, 2, c18,kwId);
			// 19.人力
			int c19 = source.renli(day,proId,kwId);
			this.saveDispatcherProOwn("19", proId, day, 2, c19,kwId);
		} 
		return true;
	}

	/**
	 * Converts a product ID into the item ID that the fact source methods expect, through the
	 * SoldRpcService instance from Global.
	 */
	private String toItemId(String proId) {
		return Global.get().getInstance(SoldRpcService.class).toItemId(proId);
	}

	/**
	 * Writes the consumption cells of one product for each date in dates. Today can switch to
	 * actual figures per side, and every other date uses estimates. The result is always true, and
	 * Source exceptions propagate to the Callable wrapper.
	 */
	public  boolean saveDispatcherDataAuto(List<String> dates, Record product,String kwId) {
		String proId = product.getString("PRO_ID");
		String proNameSx  = product.getString("PRO_NAME_SX");
		for (String date : dates) {
			// Only today can use actual data, and only on the side whose close-pick setting is on
			// for the warehouse. All other dates use GlobalLogics.getSourceEstimate().
			boolean isToday = DateUtils.getDateDiff(date,DateUtils.date()) == 0L;
			boolean isTobClosePick = isToday && InventoryConfig.isCloseTobPick(kwId);
			boolean isTocClosePick = isToday && InventoryConfig.isCloseTocPick(kwId);
			Source sourceTob = isTobClosePick?this.getFactSource():GlobalLogics.getSourceEstimate();
			Source sourceToc = isTocClosePick?this.getFactSource():GlobalLogics.getSourceEstimate();
			// 微信订购
			int c1 = sourceToc.weixin(date,proId,kwId);
			this.saveDispatcherProOwn("4", proId, date, 2, c1,kwId);

			// 20.微信小程序订购
			int c20 = sourceToc.weixinSmall(date,proId,kwId);
			this.saveDispatcherProOwn("20", proId, date, 2, c20,kwId);

			// 天猫
			int c2 = sourceToc.tmall(date,proId,kwId);
			this.saveDispatcherProOwn("9", proId, date, 2, c2,kwId);

			// 分仓
			this.saveDispatchFencang(proId, date, kwId);

			// 渠道TOB的消耗
			int c5 = sourceTob.channelTob(date,proId,kwId);
			this.saveDispatcherProOwn("7", proId, date, 2, c5,kwId);

			// 整合供应链产品的消耗
			int c8 = sourceTob.buffer(date,proId,kwId)+sourceTob.supplyChain(date,proId,kwId);
			this.saveDispatcherProOwn("2", proId, date, 2, c8,kwId);

			// 内购
			int c14 = sourceTob.yunyingTob(date,proId,kwId);
			this.saveDispatcherProOwn("14", proId, date, 2, c14,kwId);

			// 滴推
			int c7 =  sourceTob.ditui(date,proId,kwId);
			this.saveDispatcherProOwn("13", proId, date, 2, c7,kwId);

			// 其他所有渠道对应的产品类型消耗
			int c18 = sourceToc.otherOnline(date,proId,kwId)+sourceToc.channelToc(date,proId,kwId);
			this.saveDispatcherProOwn("15", proId, date, 2, c18,kwId);

			// 19.人力
			int c19 = sourceTob.renli(date,proId,kwId);
			this.saveDispatcherProOwn("19", proId, date, 2, c19,kwId);
		}
		return true;
	}

	/**
	 * 按分组取分仓表头
	 * @param cache > 0 缓存 0 获取
	 * @param groupId
	 * @return
	 */
	private Record getErpTypeFencang(int cache,String groupId){
		// Schedule column type of a dispatch group. A cache value above 0 allows cached results
		// and 0 forces a fresh read.
		Record type = SqlEx.dql(cache).select("*").from("t_sys_product_erp_type")
				.where("GROUP_ID = '"+groupId+"'").toRecord();
		return type;
	}

	// 分仓表头创建锁
	private final Object getAndCreateErpTypeFencangLock = new Object();

	/**
	 * 自动创建产品表头，并返回产品表头Id
	 * @param groupId
	 * @return
	 */
	private String getAndCreateErpTypeFencang(String groupId){
		//同步锁，预防插入重复的值
		synchronized (getAndCreateErpTypeFencangLock){
			// The first lookup may use a cached result that is up to 60 long, so a row inserted
			// just before could be missed. The insert is therefore guarded by the lock, and the
			// re-read below passes 0 to bypass the cache.
			Record type = getErpTypeFencang(60,groupId);
			if(type.isEmpty()){
				// New group columns take their name from the dispatch group and DATA_IN -1, so the
				// balance pass treats them as outflows.
				SqlEx.insert("t_sys_product_erp_type").column("TYPE_ID","TYPE_NAME","DATA_IN","GROUP_ID").value(
						RandomUtils.generateStrId(),
						getDispatchGroupByGroupId(groupId).getString("GROUP_NAME"),
						"-1",
						groupId
				).toResult();
				type = getErpTypeFencang(0,groupId);
			}
			// Fails with an AssertionError if the row still cannot be read after the insert.
			Assert.assertTrue(type.size() > 0);
			return type.getString("TYPE_ID");
		}
	}

	/**
	 * Dispatch-to-group mapping table, read through Q.tableCache with 2*60 as its cache argument.
	 */
	private RecordSet getDispatchGroupRef(){
		return Q.tableCache("t_sys_kw_dispatch_group_ref", 2*60);
	}

	/**
	 * First dispatch-group row with that GROUP_ID, read through the same kind of cache.
	 */
	private Record getDispatchGroupByGroupId(String groupId){
		return SqlEx.getTable("t_sys_kw_dispatch_group").findsEq( 2 * 60, "GROUP_ID", groupId).getFirstRecord();
	}

	/**
	 * 计算分仓数量并且插入
	 *
	 * @param proId
	 * @param date
	 */
	private void saveDispatchFencang(String proId, String date, String kwId){
		//两款产品单独处理
		boolean isGSX = (proId.equals("3203197841100951890") || proId.equals("3199032003782692786") );
		// Only branch-warehouse configs with LINK_PLAN_STATUS "1" take part. The two fixed product
		// IDs choose a separate config set through isGSX.
		RecordSet fencang = InventoryConfig.getKw_fenCangConfig(kwId,isGSX).findsEq("LINK_PLAN_STATUS", "1");
		t_sys_product product = GlobalLogics.getSysProduct().getProductById(proId);

		RecordSet kw = getDispatchGroupRef();
		// Each config row is joined to its dispatch group via ID = DISPATCH_ID and bucketed by
		// GROUP_ID. Each group produces one schedule column, and its total is the sum over its
		// member warehouses.
		Map<String,RecordSet> fencangGroup = fencang.leftJoin(new EntryNode("ID","DISPATCH_ID"),kw).toRecordSetMap("GROUP_ID");
		//第一个上线日期
		String shanghai_luyun_open_day = GlobalConfig.get().getString("shanghai.luyun.open.date","2018-03-15");
		// Day count used to alternate days for one fixed warehouse node. The open date comes from
		// configuration, with a built-in default.
		long d_luyun = TimeUtils.getDaysDiff(date,shanghai_luyun_open_day);
		for (Map.Entry<String,RecordSet> group : fencangGroup.entrySet()) {
			String groupId = group.getKey();
			String typeId = this.getAndCreateErpTypeFencang(groupId);
			int fencangQuantity = 0;
			for(Record e:group.getValue()){
				String nodeKwId = e.getString("KW_ID");
				//过了分仓截单时间用实际数据，否则用预估
				String time = InventoryConfig.getDispatchClosePick(nodeKwId)+":00:00";
				// Once the node's close-pick hour on the date has passed, actual data is used;
				// before that, estimates are used.
				boolean isDispatchClosePick = DateUtils.getDateDiffSecond(date+" "+time,DateUtils.now()) > 0L;
				Source source = isDispatchClosePick?this.getFactSource():GlobalLogics.getSourceEstimate();
				int outQuantity = (int) e.getInt("OUT_QUANTITY");
				int addDay = (int) e.getInt("PREPARED");
				String getDate = date;
				boolean isEstimate = source instanceof EstimateSource;
				//预估时按备货天数取日期
				if(isEstimate){
					// Estimates are read PREPARED days ahead, because the branch warehouse must be
					// stocked that many days in advance. For example, PREPARED 2 on day D reads
					// D+2.
					getDate = DateUtils.getAddDateByDay(date,addDay,"yyyy-MM-dd");
				}
				// Day count used for the five-day cycle of the two fixed products.
				long d_gsx = TimeUtils.getDaysDiff(DateUtils.getAddDateByDay(date,3,"yyyy-MM-dd"),"2018-08-25");
				// For that one node and non-fixed products on estimate, even day counts add two
				// days of estimate (getDate and the next day), while odd day counts add nothing,
				// so every other day carries both days.
				if(d_luyun >= 0 &&  isEstimate && !isGSX && nodeKwId.equals("3095901450406408540")){
					if(d_luyun %2 == 0){
						String getDate_add = DateUtils.getAddDateByDay(getDate,1,"yyyy-MM-dd");
						fencangQuantity +=  source.fencang(getDate,proId,nodeKwId);
						fencangQuantity += source.fencang(getDate_add,proId,nodeKwId);
					}
				}else if (isEstimate && isGSX && d_gsx >= 0) {
					// For the fixed products on a day count divisible by 5, the listed nodes add
					// five-day estimate windows for themselves and for the linked warehouse IDs.
					// On other days they add nothing, except for the three nodes below.
					if(nodeKwId.equals("3095901450406408540") && d_gsx % 5 == 0){
						fencangQuantity += StockUtil.getEstimate(date,DateUtils.getAddDateByDay(date,4,"yyyy-MM-dd"),SqlUtils.joinUnique(",",nodeKwId),proId,"",new ArrayList<>()).sumInt("PRO_COUNT");
						fencangQuantity += StockUtil.getEstimate(DateUtils.getAddDateByDay(date,1,"yyyy-MM-dd"),DateUtils.getAddDateByDay(date,5,"yyyy-MM-dd"),SqlUtils.joinUnique(",","3081977233866209944"),proId,"",new ArrayList<>()).sumInt("PRO_COUNT");
					}else if(nodeKwId.equals("3040500995282352673") && d_gsx % 5 == 0){
						fencangQuantity += StockUtil.getEstimate(DateUtils.getAddDateByDay(date,1,"yyyy-MM-dd"),DateUtils.getAddDateByDay(date,5,"yyyy-MM-dd"),SqlUtils.joinUnique(",",nodeKwId),proId,"",new ArrayList<>()).sumInt("PRO_COUNT");
						fencangQuantity += StockUtil.getEstimate(DateUtils.getAddDateByDay(date,1,"yyyy-MM-dd"),DateUtils.getAddDateByDay(date,5,"yyyy-MM-dd"),SqlUtils.joinUnique(",","3128007969820188838"),proId,"",new ArrayList<>()).sumInt("PRO_COUNT");
						fencangQuantity += StockUtil.getEstimate(DateUtils.getAddDateByDay(date,1,"yyyy-MM-dd"),DateUtils.getAddDateByDay(date,5,"yyyy-MM-dd"),SqlUtils.joinUnique(",","3126399029040393368"),proId,"",new ArrayList<>()).sumInt("PRO_COUNT");
						fencangQuantity += StockUtil.getEstimate(DateUtils.getAddDateByDay(date,1,"yyyy-MM-dd"),DateUtils.getAddDateByDay(date,5,"yyyy-MM-dd"),SqlUtils.joinUnique(",","3095902084835930764"),proId,"",new ArrayList<>()).sumInt("PRO_COUNT");
					}else if(d_gsx % 5 == 0 && nodeKwId.equals("3081977233866209944")){
						fencangQuantity += StockUtil.getEstimate(DateUtils.getAddDateByDay(date,1,"yyyy-MM-dd"),DateUtils.getAddDateByDay(date,5,"yyyy-MM-dd"),SqlUtils.joinUnique(",",nodeKwId),proId,"",new ArrayList<>()).sumInt("PRO_COUNT");
					}else if("3128007969820188838".equals(nodeKwId) || "3126399029040393368".equals(nodeKwId) || "3095902084835930764".equals(nodeKwId)){
						// These three nodes keep their normal per-day estimate on the days that
						// are not multiples of five.
						fencangQuantity += source.fencang(getDate,proId,nodeKwId);
					}
				}else{
					// The default path: one day's branch figure from whichever source was chosen.
					fencangQuantity +=  source.fencang(getDate,proId,nodeKwId);
				}
				//酸奶类产品：分仓量加上出库量
				if(isEstimate && Constants.PRO_TYPE_YOGURT.equals(product.getProType()) && fencangQuantity > 0 && !proId.equals("3163529551131611772")){
					// For yogurt products on estimate, once the running group total is positive,
					// each node adds its OUT_QUANTITY, with one fixed product excluded. A node
					// that comes after the first positive node therefore adds its quantity even
					// when its own figure is zero.
					fencangQuantity +=  outQuantity;
				}
			}
			// The group total is written as one cell with GET_TYPE 2, so a cell already marked
			// GET_TYPE 1 is left as it is.
			saveDispatcherProOwn(typeId,proId,date,2,fencangQuantity,kwId);
		}
		return;
	}
	/**
	 * 计算总库存
	 * @param PRO_ID
	 * @param kwId
	 * @return
	 */
	@Override
	public boolean saveDispatcherDataAuto(String PRO_ID,String kwId){

		// Returns false without any work while the factory edit window for the warehouse is open.
		if(InventoryConfig.isFactoryEditTime(kwId)) return false;
       	// The horizon comes from configuration, defaulting to 8, and this local value takes
       	// precedence over the field of the same name.
       	int fushDay = Enable.getConfig(Enable.productPlanTableConfig).getInt("fushDay",8);
		RecordSet recs_product = getAllProduct(PRO_ID);
       	
		// Yesterday is first rewritten with actual consumption and then reconciled against the
		// actual balance. Errors are logged per step or per product so that the forward refresh
		// still runs.
		String yesterday = DateUtils.getAddDateByDay(DateUtils.date(),-1,"yyyy-MM-dd");
		try{
			this.saveDispatcherDataOccupyByDay(yesterday,recs_product,kwId);
		}catch (Throwable t){
			LogService.getService().addErrLog(t);
		}
		// The reconciliation must follow the consumption write, because it reads those rows.
		for (Record product : recs_product) {
			try{
				this.flashDispatcherSumSingleProYesterday(product.getString("PRO_ID"),yesterday,kwId);
			}catch (Throwable t){
				LogService.getService().addErrLog(t);
			}

		}
		// fushDay-2 as the size gives fushDay-1 dates starting today. With the default of 8 that
		// is 7 dates.
		List<String> dateList = getDates(DateUtils.date(),fushDay-2);
		return fushDispatcherDataAuto(dateList,recs_product,kwId);
	}

	/**
	 * 按产品并行刷新各日期的排产数据，再汇总结余
	 * @param dateList
	 * @param recs_product
	 * @param kwId
	 * @return
	 */
	private boolean fushDispatcherDataAuto(List<String> dateList ,RecordSet recs_product,String kwId){
		// One task per product. Each task writes all dates for its product, and a failure is
		// logged and reported as false instead of stopping the other tasks.
		List<Callable<Boolean>> fushFn = new ArrayList<>();
		for (Record pro : recs_product) {
			fushFn.add(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					try{
						//产品维度
						return saveDispatcherDataAuto(dateList, pro, kwId);
					}catch (Throwable t){
						LogService.getService().addErrLog(t);
						return false;
					}
				}
			});
		}
		try {
			// invokeAll waits for every task, so the balance pass that follows sees all the
			// consumption rows written. Task results are not inspected.
			Global.get().getThreadPoolSync().invokeAll(fushFn);
		} catch (Throwable t) {
			LogService.getService().addErrLog(t, "刷新排产", t+"");
		}
		// 时间维度
		return flashDispatcherSumOld(recs_product,dateList,kwId);
	}

	/**
	 * Recomputes balances with one parallel task per product. Within a task the dates run in list
	 * order, which must be ascending, because each date reads the previous date's type 50 row. The
	 * result is always true.
	 */
	@Override
	public boolean flashDispatcherSumOld(RecordSet recs_product,List<String> dateList,String kwId){

		List<Callable<Boolean>> fn = new ArrayList<>();
		for (Record product : recs_product) {
			fn.add(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					// An error on one date is logged and the loop goes on, so later dates build on
					// whatever type 50 value the failed date left behind.
					for (String date : dateList) {
						try{
							flashDispatcherSumOld(product.getString("PRO_ID"), date,kwId);
						}catch (Throwable t){
							LogService.getService().addErrLog(t);
						}
					}
					return true;
				}
			});
		}
		try {
			// Waits for all products. An interrupt is only printed, and true is still returned.
			Global.get().getThreadPoolSync().invokeAll(fn);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Uncached variant that passes cache 0.
	 */
	@Override
	public RecordSet getAllProduct(String PRO_ID) {
		return getAllProduct(PRO_ID,0);
	}
	
	/**
	 * Schedule products from the plan-use table joined with the product table, ordered by the
	 * plan-use SORT. An empty PRO_ID or "999" gives all of them, "777" excludes the two fixed IDs,
	 * "888" keeps only them, and anything else selects that single ID.
	 */
	@Override
	public RecordSet getAllProduct(String PRO_ID,int cache){
		RecordSet recs_product =
				SqlEx.dql(cache).select("t1.PRO_ID,t1.PRO_NAME,PRO_NAME_SX,PRO_TYPE").
						from("t_sys_plan_use_product t1")
						.innerJoin("t_sys_product t2 on t1.PRO_ID = t2.PRO_ID")
						.andIf(PRO_ID.length() > 0 && !PRO_ID.equals("999") &&!PRO_ID.equals("777") &&!PRO_ID.equals("888"),"t1.PRO_ID = '"+PRO_ID+"'")
						.andIf(PRO_ID.length() > 0 && PRO_ID.equals("777"),"t1.PRO_ID not in('3203197841100951890','3199032003782692786')")
						.andIf(PRO_ID.length() > 0 && PRO_ID.equals("888"),"t1.PRO_ID in('3203197841100951890','3199032003782692786')")
						.orderBy("t1.SORT").toRecordSet();
		return recs_product;
	}

	/**
	 * Undeleted products straight from the product table. An empty PRO_ID or "999" returns all of
	 * them; there are no "777" or "888" cases here.
	 */
	@Override
	public RecordSet getAllProductTemp(String PRO_ID,int cache){
		RecordSet recs_product =
				SqlEx.dql(cache).select("t1.PRO_ID,t1.PRO_NAME,PRO_NAME_SX,PRO_TYPE").
						from("t_sys_product t1")
						.where(" DELETE_TIME IS NULL ")
						.andIf(PRO_ID.length() > 0 && !PRO_ID.equals("999"),"t1.PRO_ID = '"+PRO_ID+"'")
						.orderBy("t1.SORT").toRecordSet();
		return recs_product;
	}

	/**
	 * Stores a new dispatch config with a sequence-generated ID and, on success, registers an
	 * AutoOrderFencang1 job for it with the daemon. status must be numeric, because
	 * Integer.parseInt throws on anything else.
	 */
	@Override
	public boolean saveKwDispathConfig(String member_name, String consignee_name, String tel, String address, String provinceId, String cityId, String areaId, String max_hours, String min_hours, String prepared, String out_quantity, String status,String kw_id ,String jobExeHour,String maxAge,String preparedPick,String preparedDeliver,String outKwId,int factId) {
		String id = Tools.genNaturalSequence("t_sys_kw_dispatch")+"";
		boolean success = SqlEx.insert("t_sys_kw_dispatch").column("ID","PROVINCE", "CITY",
				"AREA", "ADDRESS", "CONSIGNEE_NAME", "TEL", "PREPARED", "MIN_HOURS", "MAX_HOURS",
				"OUT_QUANTITY", "STATUS", "MEMBER_NAME","KW_ID","JOB_EXE_HOUR","AGE_MAX","PREPARED_PICK","PREPARED_DELIVER","OUT_KW_ID","FACTID").value(
				id,provinceId,cityId,areaId,address,consignee_name,tel, prepared, min_hours, max_hours, out_quantity,
				Integer.parseInt(status), member_name,kw_id , jobExeHour,maxAge,preparedPick,preparedDeliver,outKwId,factId
		).toResult();
		if(success){
			Global.get().getInstance(Daemon.class).getEnableDaemonJobs().add(new AutoOrderFencang1(id));
		}
		return success;
	}

	/**
	 * Updates the dispatch config (OUT_KW_ID is not among the updated columns) and then syncs the
	 * daemon queue: status "1" adds a job and "0" removes one matched by the job's equality. Other
	 * values leave the queue unchanged, and a failed update returns before the queue is touched.
	 */
	@Override
	public boolean updateKwDispathConfig(String objId,String member_name, String consignee_name, String tel,
			String address, String provinceId, String cityId, String areaId, String max_hours, String min_hours,
			String prepared, String out_quantity, String status,String kw_id ,String jobExeHour,String maxAge,String preparedPick,String preparedDeliver,int factId) {
			boolean s = SqlEx.update("t_sys_kw_dispatch").column("PROVINCE", "CITY",
				"AREA", "ADDRESS", "CONSIGNEE_NAME", "TEL", "PREPARED", "MIN_HOURS", "MAX_HOURS",
				"OUT_QUANTITY", "STATUS", "MEMBER_NAME","KW_ID","JOB_EXE_HOUR","AGE_MAX","PREPARED_PICK","PREPARED_DELIVER","FACTID").value(
				provinceId, cityId, areaId, address, consignee_name, tel, prepared, min_hours, max_hours,
				out_quantity, Integer.parseInt(status), member_name, kw_id, jobExeHour,maxAge,preparedPick,preparedDeliver,factId
		).where("ID = '" + sqlStr(objId) + "'")
				.toResult();
			if(!s){
				return s;
			}
		Queue<JobLog> jobs = Global.get().getInstance(Daemon.class).getEnableDaemonJobs();
		if("1".equals(status)){
			jobs.add(new AutoOrderFencang1(objId));
		}
		if("0".equals(status)){
			jobs.remove(new AutoOrderFencang1(objId));
		}
		return s;
	}

	
	/**
	 * Undeleted warehouses with KW_TYPE 0.
	 */
	@Override
	public RecordSet getAllShengchanKw() {
		String sql = "SELECT * FROM "+kwTable+" WHERE DELETE_TIME IS NULL AND KW_TYPE=0 ";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		return recs;
	}
	
	/**
	 * Undeleted warehouses with PLAN_FLAG 1.
	 */
	@Override
	public RecordSet getAllPaiChanKw(){
		String sql = "SELECT * FROM "+kwTable+" WHERE DELETE_TIME IS NULL AND PLAN_FLAG=1 ";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		return recs;
	}
	
	/**
	 * Dispatch configs limited to the user's warehouses for the factory, unless the list is empty.
	 * The FACTID filter is skipped for "999".
	 */
	@Override
	public RecordSet getDispatchKw(String FACTID,String userId){
		String[] kwids = GlobalLogics.getStorageLogic().existUserKwInfo(userId, FACTID);
		String sql = "SELECT * "+
					 "     FROM t_sys_kw_dispatch where 1=1 ";
		if (kwids.length > 0) {
			sql+=" and KW_ID IN ("+SqlUtils.joinStrUnique(",", kwids)+") ";
		}
		if(!FACTID.equals("999")){
			sql+=" and FACTID='"+FACTID+"'";
		}
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		return recs;
	}
	
	/**
	 * Upserts the box count for a product, box spec and offline type. The lookup runs through the
	 * write executor, and the result reflects the single insert or update.
	 */
	@Override
	public boolean saveBoxSpec(String PRO_ID,int BOX_SPEC,int COUNT,int OFFLINE_TYPE_ID){
		SQLExecutor se = getSqlExecutor();
		String sql1 = "SELECT * FROM "+boxSpecTable+" WHERE PRO_ID='"+PRO_ID+"' AND BOX_SPEC='"+BOX_SPEC+"' AND OFFLINE_TYPE_ID='"+OFFLINE_TYPE_ID+"' ";
		Record r = se.executeRecord(sql1);
		long n = 0;
		if(r.isEmpty()){
			n = se.executeUpdate("INSERT INTO "+boxSpecTable+" (BOX_SPEC,PRO_ID,COUNT,OFFLINE_TYPE_ID) VALUES ('"+BOX_SPEC+"','"+PRO_ID+"','"+COUNT+"','"+OFFLINE_TYPE_ID+"') "); 
		}else{
			n = se.executeUpdate("UPDATE "+boxSpecTable+" SET COUNT='"+COUNT+"' WHERE PRO_ID='"+PRO_ID+"' AND BOX_SPEC='"+BOX_SPEC+"' AND OFFLINE_TYPE_ID='"+OFFLINE_TYPE_ID+"' ");
		}
		return n > 0 ? true : false;
	}
	
	/**
	 * Every undeleted product in ERP_SORT order, each with REALLY_COUNT set to the override count
	 * when one exists for the box spec and offline type, or to BOX_SPEC itself otherwise. All
	 * overrides are loaded once and filtered in memory.
	 */
	@Override
	public RecordSet getProBoxSpec(int BOX_SPEC,int OFFLINE_TYPE_ID){
		SQLExecutor se = read_getSqlExecutor();
		String sql1 = "SELECT * FROM "+proTable+" WHERE DELETE_TIME IS NULL ORDER BY ERP_SORT ";
		RecordSet rs = se.executeRecordSet(sql1);//all products
		RecordSet rs_set = se.executeRecordSet("SELECT * FROM "+boxSpecTable+" ",null);//t_sys_channe_box_spec
		for (Record r : rs) {
			// Narrows step by step on product, box spec and offline type. Only a row matching all
			// three replaces the default.
			Record p = rs_set.findsEq("PRO_ID",r.getString("PRO_ID")).findsEq("BOX_SPEC",BOX_SPEC).findEq("OFFLINE_TYPE_ID",OFFLINE_TYPE_ID);
			if(p.isEmpty()){
				r.put("REALLY_COUNT",BOX_SPEC);
			}else{
				r.put("REALLY_COUNT",p.getInt("COUNT"));
			}
		}
		return rs;
	}
}
