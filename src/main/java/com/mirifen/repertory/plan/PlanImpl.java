/*
 * Stores and reads production plans: plan header rows, per-product plan lines, transfer rows with
 * planned and received counts, and in-repo rows, all through SQL strings run by a new SQLExecutor
 * per call or by the SqlEx and Q helpers. Each write to the transfer or repo table is followed by
 * a flash helper that re-sums that plan/product's detail rows across all warehouses and writes the
 * total into the plan line, so those plan-line columns are always derived from the detail rows.
 * The finish methods set a done flag on the caller's warehouse rows, then set the plan-line and
 * plan flags to 1 only if no unfinished row is left for the plan. Paged list methods run a count
 * query and a page query with the same filters, and formatPlan adds per-type totals and the
 * current user's completion flags to each plan. init must run first, since it supplies the
 * connection factory and database name every query uses.
 */
package com.mirifen.repertory.plan;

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
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.Table;
import com.mirifen.repertory.channel.utils.sql.Q;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.channel.utils.sql.Transaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Holds no per-request data; the acting user comes from Current.getUser(), a Context argument or a
 * USER_ID parameter.
 */
public class PlanImpl implements PlanLogic, Initializable,Table {
	private static final Logger L = Logger.getLogger(PlanImpl.class);
	/**
	 * Set by init and passed into every SQLExecutor that getSqlExecutor creates.
	 */
	private ConnectionFactory connectionFactory;
	/**
	 * Database name read from configuration key service.user.db, null when the key is absent.
	 */
	private String db;

	/**
	 * These table names are concatenated into SQL text; destroy resets only planTable,
	 * planProTable and proTable to null.
	 */
	private String kwTable = "t_sys_kw";
	private String planTable = "t_sys_plan";
	private String planProTable = "t_sys_plan_product";
	private String proTable = "t_sys_product";
	private String proKcHistoryTable = "t_sys_pro_kc_history";
	private String proTransTable = "t_sys_plan_product_trans";
	// 库存表
	private String proRepoTable = "t_sys_plan_product_repo";
	// 生产计划管理日志表
	private String planUpdateTable = "t_sys_plan_update_record";
	/**
	 * Joined in getAllPlanUpdate to add each log author's DISPLAY_NAME.
	 */
	private String userTable = "t_users";

	@Override
	public void init() {
		// Both settings are read once here, so a configuration change only takes effect after
		// another init call.
		Configuration conf = GlobalConfig.get();
		connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
		db = conf.getString("service.user.db", null);
	}

	@Override
	public void destroy() {
		planTable = null;
		planProTable = null;
		proTable = null;
		// close returns the value stored back in the field, releasing the pooled connections
		// before db is cleared.
		connectionFactory = ConnectionFactory.close(connectionFactory);
		db = null;
	}

	private SQLExecutor getSqlExecutor() {
		// A fresh executor on every call, so in multi-step methods each executeUpdate(String) runs
		// on its own; only the List overloads send several statements in one call.
		return new SQLExecutor(connectionFactory, db);
	}

	private static String esc(String s) {
		// Doubles backslashes and single quotes so a value stays inside its quoted SQL literal,
		// e.g. O'Neil\x becomes O''Neil\\x; null is returned as null, so callers that call
		// length() afterwards need non-null input.
		return s == null ? null : s.replace("\\", "\\\\").replace("'", "''");
	}

	@Override
	public boolean deletePlanUseProduct(String proId, int FACTID) {
		// Deletes every use-product row for this product in the given factory; FACTID is written
		// as a quoted literal.
		return SqlEx.delete("t_sys_plan_use_product")
				.where("PRO_ID = '" + proId + "' AND FACTID='" + FACTID + "' ")
				.toResult();
	}

	@Override
	public boolean insertPlanUseProduct(String proId, int sort, int FACTID) {
		// The product's short name is copied into the row at insert time, so a later rename does
		// not reach rows already stored.
		String proName = GlobalLogics.getSysProduct().getProductById(proId).getProNameSx();
		return SqlEx.insert("t_sys_plan_use_product")
				.column("PRO_ID", "SORT", "PRO_NAME", "CREATE_TIME", "FACTID")
				.value(proId, sort, proName, DateUtils.now(), FACTID)
				.toResult();
	}

	@Override
	public RecordSet getPlanUseProduct(int FACTID) {
		// Rows for one factory in ascending SORT order, the order insertPlanUseProduct recorded.
		return SqlEx.dql()
				.select("*")
				.from("t_sys_plan_use_product")
				.where("FACTID='" + FACTID + "'")
				.orderBy("SORT")
				.toRecordSet();
	}

	@Override
	public boolean savePlanTransForOneTime(String TRANS_ID, String PLAN_ID,
			String PRO_ID, String PLAN_PRO_CODE, String TRANSPORT_PRO_COUNT,
			String KW_ID, String KW_NAME) {
		// Records a transfer that is already fully received: REALLY_TRANSPORT_PRO_COUNT repeats
		// TRANSPORT_PRO_COUNT (e.g. both 40) and IN_TRANS and IN_TRANS_IN start at 1.
		String sql = "INSERT INTO " + proTransTable
				+ " (TRANS_ID,PLAN_ID,PRO_ID,PLAN_PRO_CODE,"
				+ "TRANSPORT_PRO_COUNT,KW_ID,KW_NAME,CREATE_TIME,REALLY_TRANSPORT_PRO_COUNT,IN_TRANS,IN_TRANS_IN) "
				+ "VALUES ('" + TRANS_ID + "','" + PLAN_ID + "','" + PRO_ID
				+ "','" + PLAN_PRO_CODE + "','" + TRANSPORT_PRO_COUNT + "','"
				+ KW_ID + "','" + KW_NAME + "'," + "'" + DateUtils.now()
				+ "','" + TRANSPORT_PRO_COUNT + "','1','1' ) ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		// Both plan-line totals are recomputed only when the insert added a row, since the new row
		// changes the planned and the received sums.
		if (n > 0) {
			flashPlanTransAllCount(PLAN_ID, PRO_ID);
			flashPlanTransInAllCount(PLAN_ID, PRO_ID);
		}
		return n > 0;
	}
	
	@Override
	public boolean savePlanUpdate(String USER_ID, String PRO_ID,
			String DATA_DATE, int OLD_COUNT, int NEW_COUNT,String TYPE_ID,String KW_ID) {
		// Appends one audit row of a count change from OLD_COUNT to NEW_COUNT, stamped with the
		// current time.
		String sql = "INSERT INTO " + planUpdateTable
				+ " (USER_ID,PRO_ID,DATA_DATE,OLD_COUNT,NEW_COUNT,CREATE_TIME,TYPE_ID,KW_ID) " + "VALUES ('"
				+ esc(USER_ID) + "','" + esc(PRO_ID) + "','" + esc(DATA_DATE) + "',"
				+ "'" + OLD_COUNT + "','"+ NEW_COUNT+ "','" + DateUtils.now() + "','"+esc(TYPE_ID)+"','"+esc(KW_ID)+"') ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	@Override
	public RecordSet getAllPlanUpdate(String PRO_ID,String DATA_DATE_BEGIN,
			String DATA_DATE_END,String KW_ID,String TYPE_ID) {
		SQLExecutor se = getSqlExecutor();
		PRO_ID = esc(PRO_ID);
		DATA_DATE_BEGIN = esc(DATA_DATE_BEGIN);
		DATA_DATE_END = esc(DATA_DATE_END);
		KW_ID = esc(KW_ID);
		TYPE_ID = esc(TYPE_ID);
		// Inner joins keep only log rows whose user, product and type rows exist; every filter
		// below is skipped when its argument is an empty string.
		String sql = "select r.*,u.DISPLAY_NAME,p.PRO_NAME_SX,t.TYPE_NAME from " + planUpdateTable + " r " +
				 " INNER JOIN "  +userTable+ " u ON u.USER_ID=r.USER_ID "+
				 " INNER JOIN t_sys_product p ON p.PRO_ID=r.PRO_ID "+
				 " inner join t_sys_product_erp_type t ON t.TYPE_ID=r.TYPE_ID"+
				 " where 1=1 ";
		if (DATA_DATE_BEGIN.length() > 0) {
			sql += " AND r.DATA_DATE>='" + DATA_DATE_BEGIN + "' ";
		} 
		if (DATA_DATE_END.length() > 0) {
			sql += " AND r.DATA_DATE<='" + DATA_DATE_END + "' ";
		}
		if (PRO_ID.length() > 0) {
			sql += " AND r.PRO_ID='" + PRO_ID + "' ";
		}
		if (KW_ID.length() > 0) {
			sql += " AND r.KW_ID='" + KW_ID + "' ";
		}
		if (TYPE_ID.length() > 0) {
			sql += " AND r.TYPE_ID='" + TYPE_ID + "' ";
		}
		sql += " ORDER BY CREATE_TIME DESC ";
		RecordSet recs = (RecordSet) se.executeRecordSet(sql, null);
		return recs;
		  
	}

	@Override
	public RecordSet getAllPlanKw() {
		SQLExecutor se = getSqlExecutor();
		// Lists warehouses that are not deleted and have PLAN_FLAG 1, oldest first.
		String sql = "select * from " + kwTable + "  where DELETE_TIME IS NULL ";
		sql = sql + " AND PLAN_FLAG='1' ";
		sql = sql + " ORDER BY CREATE_TIME ";
		// 过滤权限
		RecordSet recs = (RecordSet) se.executeRecordSet(sql, null);
		// Walks backwards so remove(i) shifts only rows already checked; a warehouse stays only if
		// its comma-separated USER_ID list contains the current user, e.g. "u1,u2" keeps it for
		// u2.
		for (int i = recs.size() - 1; i >= 0; i--) {
			String USER_ID = recs.get(i).getString("USER_ID");
			List<String> ls = StringUtils2.splitList(USER_ID, ",", true);
			if (!ls.contains(Current.getUser().getUserId()))
				recs.remove(i);
		}
		return recs;
	}

	@Override
	public boolean savePlanTrans(String TRANS_ID, String PLAN_ID,
			String PRO_ID, String PLAN_PRO_CODE, String TRANSPORT_PRO_COUNT,
			String KW_ID, String KW_NAME) {
		// Inserts a planned transfer without received count or flags, so only the planned total is
		// refreshed afterwards.
		String sql = "INSERT INTO " + proTransTable
				+ " (TRANS_ID,PLAN_ID,PRO_ID,PLAN_PRO_CODE,"
				+ "TRANSPORT_PRO_COUNT,KW_ID,KW_NAME,CREATE_TIME) " + "VALUES ('" + TRANS_ID + "','" + PLAN_ID + "','"
				+ PRO_ID + "','" + PLAN_PRO_CODE + "','" + TRANSPORT_PRO_COUNT
				+ "','" + KW_ID +"','" + KW_NAME + "'," + "'" + DateUtils.now() + "' ) ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		if (n > 0) {
			flashPlanTransAllCount(PLAN_ID, PRO_ID);
		}
		return n > 0;
	}

	@Override
	public boolean savePlanTransIn(String TRANS_ID, int REALLY_TRANSPORT_PRO_COUNT) {
		// Adds to the stored received total rather than replacing it: old 30 plus
		// REALLY_TRANSPORT_PRO_COUNT 10 stores 40.
		Record trans = this.getSinglePlanTransByID(TRANS_ID);
		long old_c = trans.getInt("REALLY_TRANSPORT_PRO_COUNT");
		long new_c = old_c+REALLY_TRANSPORT_PRO_COUNT;
		String sql = "UPDATE " + proTransTable + " SET "
				+ "REALLY_TRANSPORT_PRO_COUNT='" + new_c + "'" 
				+" WHERE "
				+ "TRANS_ID='" + TRANS_ID+"'";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		if (n > 0) {
			// The plan and product come from the row read before the update, because the UPDATE
			// itself only knows TRANS_ID.
			flashPlanTransInAllCount(trans.getString("PLAN_ID"), trans.getString("PRO_ID"));
		}
		return n > 0;
	}

	@Override
	public String getPlanTransID(String PLAN_ID,String PRO_ID) {
		// Returns the first matching transfer ID, or an empty string when the plan has no transfer
		// for this product.
		String sql = "SELECT TRANS_ID FROM " + proTransTable + " WHERE "
				+ "PLAN_ID='" + PLAN_ID + "' AND "
				+ "PRO_ID='" + PRO_ID+"'";
		SQLExecutor se = getSqlExecutor();
		Record rec = (Record) ((RecordSet) se.executeRecordSet(sql, null))
				.getFirstRecord();
		return rec.isEmpty() ? "" : rec.getString("TRANS_ID");
	}

	public boolean updatePlanTrans(String TRANS_ID, String PLAN_ID, String PRO_ID, String TRANSPORT_PRO_COUNT,
			String KW_ID, String KW_NAME) {
		// The old product is read before the update so that, if the row moves from product A to B,
		// the planned totals of both A and B are recomputed.
		String OLD_PRO_ID = this.getSinglePlanTransByID(TRANS_ID).getString("PRO_ID");
		String sql = "UPDATE " + proTransTable + " SET " + "PRO_ID='" + PRO_ID + "'," + "KW_NAME='" + KW_NAME + "',"
				+ "TRANSPORT_PRO_COUNT='" + TRANSPORT_PRO_COUNT + "'" + "," + "KW_ID='" + KW_ID + "' WHERE "
				+ "TRANS_ID='" + TRANS_ID + "' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		if (n > 0) {
			flashPlanTransAllCount(PLAN_ID, PRO_ID);
			if (OLD_PRO_ID != null && OLD_PRO_ID.length() > 0 && !OLD_PRO_ID.equals(PRO_ID)) {
				flashPlanTransAllCount(PLAN_ID, OLD_PRO_ID);
			}
		}
		return n > 0;
	}

	@Override
	public boolean savePlanProRepo(String REPO_ID, String PLAN_ID, String PRO_ID,
			String PLAN_PRO_CODE, String IN_REPO_COUNT, String KW_ID,
			String KW_NAME) {
		// Each in-repo row adds IN_REPO_COUNT, which flashPlanRepoAllCount then re-sums into the
		// plan line.
		String sql = "INSERT INTO " + proRepoTable
				+ " (REPO_ID,PLAN_ID,PRO_ID,PLAN_PRO_CODE,"
				+ "IN_REPO_COUNT,KW_ID,KW_NAME,CREATE_TIME) " + "VALUES ('" + REPO_ID + "','" + PLAN_ID + "','"
				+ PRO_ID + "','" + PLAN_PRO_CODE + "','" + IN_REPO_COUNT + "','" + KW_ID +"','" + KW_NAME + "',"
				+ "'" + DateUtils.now() + "' ) ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		if (n > 0) {
			flashPlanRepoAllCount(PLAN_ID, PRO_ID);
		}
		return n > 0;
	}

	@Override
	public boolean deletePlanTrans(String TRANS_ID) {
		// The row is read before deletion because PLAN_ID and PRO_ID are needed for the recount
		// after it is gone.
		Record rec = this.getSinglePlanTransByID(TRANS_ID);
		String PLAN_ID = rec.getString("PLAN_ID");
		rec.getString("KW_ID");
		String PRO_ID = rec.getString("PRO_ID");
		String sql = "DELETE FROM  " + proTransTable + " WHERE "
				+ "TRANS_ID='" + TRANS_ID+"' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		if (n > 0) {
			// Both totals are recomputed since the deleted row held a planned and a received
			// count; when it was the last row both become 0.
			flashPlanTransAllCount(PLAN_ID, PRO_ID);
			flashPlanTransInAllCount(PLAN_ID, PRO_ID);
		}
		return n > 0;
	}

	public Record getSinglePlanTransByID(String TRANS_ID) {
		// Shared lookup for savePlanTransIn, updatePlanTrans and deletePlanTrans; returns the
		// first row of the result.
		String sql = "SELECT * FROM " + proTransTable + " WHERE "
				+ "TRANS_ID='" + TRANS_ID+"' ";
		SQLExecutor se = getSqlExecutor();
		Record rec = (Record) ((RecordSet) se.executeRecordSet(sql, null))
				.getFirstRecord();
		return rec;
	}

	@Override
	public int getCountPlanTransByProID(String PLAN_ID,String PRO_ID) {
		// Sums TRANSPORT_PRO_COUNT in Java over all warehouses' rows for the plan and product; 0
		// when there are none.
		String sql = "SELECT * FROM " + proTransTable + " WHERE "
				+ "PLAN_ID='" + PLAN_ID + "' AND " + "PRO_ID='" + PRO_ID + "' ";
		SQLExecutor se = getSqlExecutor();
		RecordSet recs = (RecordSet) se.executeRecordSet(sql, null);
		int c = 0;
		for (Record rec : recs) {
			c += rec.getInt("TRANSPORT_PRO_COUNT");
		}
		return c;
	}

	@Override
	public RecordSet getAllKwBaseForTransIN(String PLAN_ID,String USER_ID,int KF_FLAG) {
		SQLExecutor se = getSqlExecutor();
		// Base list of non-deleted warehouses, narrowed by each filter that applies.
		String sql = "SELECT * FROM " + kwTable + " WHERE DELETE_TIME IS NULL ";
		// KF_FLAG 9 or 999 means no KF_FLAG filter.
		if (KF_FLAG != 9&&KF_FLAG != 999) {
			sql += " AND KF_FLAG='" + KF_FLAG + "'";
		}
		// A non-empty PLAN_ID keeps only warehouses that have at least one transfer row for that
		// plan.
		if (PLAN_ID.length() > 0) {
			sql += " AND KW_ID IN (SELECT DISTINCT(KW_ID) FROM " + proTransTable
					+ " WHERE PLAN_ID='" + PLAN_ID + "' )";
		}
		if (USER_ID.length() > 0) {
			// FIND_IN_SET matches USER_ID as one whole element of the warehouse's comma-separated
			// USER_ID column.
			sql += " AND FIND_IN_SET('" + esc(USER_ID) + "', USER_ID)>0 ";
		}
		sql+=" ORDER BY SORT  ";
		RecordSet recs = (RecordSet) se.executeRecordSet(sql, null);
		if (recs.size() > 0) {
			for (Record rec : recs) {

				// USER_DISPLAY_NAME is the first name the lookup returns for the listed IDs, or
				// empty when the list is empty or nothing is found.
				if (rec.getString("USER_ID").length() > 0) {
					Record u = GlobalLogics.getUser().getAllDisPlayNameByIDs(rec.getString("USER_ID")).getFirstRecord();
					if (u.isEmpty()) {
						rec.put("USER_DISPLAY_NAME", "");
					} else {
						rec.put("USER_DISPLAY_NAME", u.getString("DISPLAY_NAME"));
					}
				} else {
					rec.put("USER_DISPLAY_NAME", "");
				}
			}
		}
		return recs;
	}

	@Override
	public RecordSet getAllPlanTrans(String PLAN_ID, String PRO_ID, String KW_ID) {
		PLAN_ID = esc(PLAN_ID);
		PRO_ID = esc(PRO_ID);
		KW_ID = esc(KW_ID);
		// Empty-string arguments drop their filter; flash helpers pass "" for KW_ID to cover every
		// warehouse.
		String sql = "SELECT * FROM " + proTransTable + " " + "WHERE 1=1  ";
		if (PLAN_ID.length() > 0) {
			sql += " AND PLAN_ID='" + PLAN_ID + "' ";
		}
		if (PRO_ID.length() > 0) {
			sql += " AND PRO_ID='" + PRO_ID + "' ";
		}
		if (KW_ID.length() > 0) {
			sql += " AND KW_ID='" + KW_ID + "' ";
		}
		sql += " ORDER BY CREATE_TIME DESC";

		SQLExecutor se = getSqlExecutor();
		RecordSet recs = (RecordSet) se.executeRecordSet(sql, null);
		for (Record rec : recs) {
			// Each transfer row is filled with the product's base fields so callers get product
			// details with the counts.
			Record pro = GlobalLogics.getSysProduct().getSingleProductBase(
					rec.getString("PRO_ID"));
			pro.copyTo(rec);
		}

		return recs;
	}
	
	@Override
	public RecordSet getAllPlanTransToRepo(String PLAN_ID, String PRO_ID, String KW_ID) {
		PLAN_ID = esc(PLAN_ID);
		PRO_ID = esc(PRO_ID);
		KW_ID = esc(KW_ID);
		// Reads the repo table, not the transfer table, with the same filters and product
		// enrichment as getAllPlanRepo.
		String sql = "SELECT * FROM " + proRepoTable + " " + "WHERE 1=1  ";
		if (PLAN_ID.length() > 0) {
			sql += " AND PLAN_ID='" + PLAN_ID + "' ";
		}
		if (PRO_ID.length() > 0) {
			sql += " AND PRO_ID='" + PRO_ID + "' ";
		}
		if (KW_ID.length() > 0) {
			sql += " AND KW_ID='" + KW_ID + "' ";
		}
		sql += " ORDER BY CREATE_TIME DESC";

		SQLExecutor se = getSqlExecutor();
		RecordSet recs = (RecordSet) se.executeRecordSet(sql, null);
		for (Record rec : recs) {
			Record pro = GlobalLogics.getSysProduct().getSingleProductBase(
					rec.getString("PRO_ID"));
			pro.copyTo(rec);
		}

		return recs;
	}
	
	public RecordSet getAllPlanRepo(String PLAN_ID, String PRO_ID, String KW_ID) {
		PLAN_ID = esc(PLAN_ID);
		PRO_ID = esc(PRO_ID);
		KW_ID = esc(KW_ID);
		// Used by flashPlanRepoAllCount with KW_ID "" to gather the repo rows of every warehouse
		// for one plan and product.
		String sql = "SELECT * FROM " + proRepoTable + " " + "WHERE 1=1  ";
		if (PLAN_ID.length() > 0) {
			sql += " AND PLAN_ID='" + PLAN_ID + "' ";
		}
		if (PRO_ID.length() > 0) {
			sql += " AND PRO_ID='" + PRO_ID + "' ";
		}
		if (KW_ID.length() > 0) {
			sql += " AND KW_ID='" + KW_ID + "' ";
		}
		sql += " ORDER BY CREATE_TIME DESC";

		SQLExecutor se = getSqlExecutor();
		RecordSet recs = (RecordSet) se.executeRecordSet(sql, null);
		for (Record rec : recs) {
			Record pro = GlobalLogics.getSysProduct().getSingleProductBase(
					rec.getString("PRO_ID"));
			pro.copyTo(rec);
		}

		return recs;
	}

	@Override
	public RecordSet getAllPlanTransForRepo(String PLAN_ID,String KW_ID) {
		SQLExecutor se = getSqlExecutor();
		// One result row per distinct product that has transfers into this warehouse; the loop
		// then adds totals to each.
		String sql0 = "SELECT DISTINCT(PRO_ID) FROM " + proTransTable + " "
				+ "WHERE KW_ID='" + KW_ID + "'  ";
		if (PLAN_ID.length() > 0) {
			sql0 += " AND PLAN_ID='" + PLAN_ID + "' ";
		}
		RecordSet recs0 = (RecordSet) se.executeRecordSet(sql0, null);
		for (Record rec : recs0) {
			String PRO_ID = rec.getString("PRO_ID");

			// The argument is copied in, so the row carries "" when no plan filter was given.
			rec.put("PLAN_ID", PLAN_ID);
			/* TRANSPORT_PRO_COUNT */
			String sql = "SELECT * FROM " + proTransTable + " " + "WHERE 1=1  ";
			if (PLAN_ID.length() > 0) {
				sql += " AND PLAN_ID='" + PLAN_ID + "' ";
			}
			if (PRO_ID.length() > 0) {
				sql += " AND PRO_ID='" + PRO_ID + "' ";
			}
			if (KW_ID.length() > 0) {
				sql += " AND KW_ID='" + KW_ID + "' ";
			}
			RecordSet recs = (RecordSet) se.executeRecordSet(sql, null);
			int p = 0;
			int p2 = 0;
			// p sums planned and p2 sums received transfer counts for this product in this
			// warehouse.
			for(Record v:recs){
				p+=v.getInt("TRANSPORT_PRO_COUNT");
				p2+=v.getInt("REALLY_TRANSPORT_PRO_COUNT");
			}
			rec.put("TRANSPORT_PRO_COUNT", p);
			rec.put("REALLY_TRANSPORT_PRO_COUNT", p2);
			
			/* IN_REPO */
			String sql2 = "SELECT * FROM " + proRepoTable + " " + "WHERE 1=1  ";
			if (PLAN_ID.length() > 0) {
				sql2 += " AND PLAN_ID='" + PLAN_ID + "' ";
			}
			if (PRO_ID.length() > 0) {
				sql2 += " AND PRO_ID='" + PRO_ID + "' ";
			}
			if (KW_ID.length() > 0) {
				sql2 += " AND KW_ID='" + KW_ID + "' ";
			}
			RecordSet recs2 = (RecordSet) se.executeRecordSet(sql2, null);
			int q = 0;
			for(Record v:recs2){
				q+=v.getInt("IN_REPO_COUNT");
			}
			rec.put("IN_REPO_COUNT", q);
			// NOT_REPO is received minus stored: 50 received and 20 in repo gives 30 still to
			// store.
			rec.put("NOT_REPO", p2-q);
			
			Record pro = GlobalLogics.getSysProduct().getSingleProductBase(PRO_ID);
			pro.copyTo(rec);
		}
		return recs0;
	}
	
	@Override
	public RecordSet getAllPlanTransForTransIn(String PLAN_ID,String KW_ID) {
		SQLExecutor se = getSqlExecutor();
		// Unlike getAllPlanTransForRepo, one row per transfer record rather than per product.
		String sql0 = "SELECT * FROM " + proTransTable + " "
				+ "WHERE KW_ID='" + KW_ID + "'  ";
		if (PLAN_ID.length() > 0) {
			sql0 += " AND PLAN_ID='" + PLAN_ID + "' ";
		}
		RecordSet recs0 = (RecordSet) se.executeRecordSet(sql0, null);
		for (Record rec : recs0) {
			String PRO_ID = rec.getString("PRO_ID");
			int p = (int)rec.getInt("TRANSPORT_PRO_COUNT");
			int q = (int)rec.getInt("REALLY_TRANSPORT_PRO_COUNT");

			// The stored IN_TRANS flag of the returned row is replaced with the planned count.
			rec.put("IN_TRANS", p);

			// Outstanding amount of this transfer: planned 40 with 25 received gives 15.
			rec.put("NOT_IN_TRANS", p-q);

			Record pro = GlobalLogics.getSysProduct().getSingleProductBase(PRO_ID);
			pro.copyTo(rec);
		}
		return recs0;
	}

	public RecordSet getAllPlanTransForTransInOld(String PLAN_ID, String KW_ID) {
		SQLExecutor se = getSqlExecutor();
		String sql0 = "SELECT DISTINCT(PRO_ID) FROM " + proTransTable + " "
				+ "WHERE KW_ID='" + KW_ID + "'  ";
		if (PLAN_ID.length() > 0) {
			sql0 += " AND PLAN_ID='" + PLAN_ID + "' ";
		}
		RecordSet recs0 = (RecordSet) se.executeRecordSet(sql0, null);
		for (Record rec : recs0) {
			String PRO_ID = rec.getString("PRO_ID");

			rec.put("PLAN_ID", PLAN_ID);
			/* TRANSPORT_PRO_COUNT */
			String sql = "SELECT * FROM " + proTransTable + " " + "WHERE 1=1  ";
			if (PLAN_ID.length() > 0) {
				sql += " AND PLAN_ID='" + PLAN_ID + "' ";
			}
			if (PRO_ID.length() > 0) {
				sql += " AND PRO_ID='" + PRO_ID + "' ";
			}
			RecordSet recs = (RecordSet) se.executeRecordSet(sql, null);
			int p = 0;
			for (Record v : recs) {
				p += v.getInt("TRANSPORT_PRO_COUNT");
			}

			rec.put("TRANSPORT_PRO_COUNT", p);

			/* IN_TRANS */
			String sql1 = "SELECT * FROM " + proTransTable + " " + "WHERE 1=1  ";
			if (PLAN_ID.length() > 0) {
				sql1 += " AND PLAN_ID='" + PLAN_ID + "' ";
			}
			if (PRO_ID.length() > 0) {
				sql1 += " AND PRO_ID='" + PRO_ID + "' ";
			}
			RecordSet recs1 = (RecordSet) se.executeRecordSet(sql1, null);
			int q = 0;
			for (Record v : recs1) {
				q += v.getInt("REALLY_TRANSPORT_PRO_COUNT");
			}
			rec.put("IN_TRANS", q);
			rec.put("NOT_IN_TRANS", p-q);

			Record pro = GlobalLogics.getSysProduct().getSingleProductBase(PRO_ID);
			pro.copyTo(rec);
		}
		return recs0;
	}
	
	/*
	 * 重新计算某产品总数
	 */

	private boolean flashPlanTransAllCount(String PLAN_ID, String PRO_ID) {
		// Re-sums planned transfers across all warehouses and stores the total on the plan line:
		// rows of 30 and 20 store 50.
		RecordSet recs = this.getAllPlanTrans(PLAN_ID, PRO_ID, "");
		int i = 0;
		for (Record rec : recs) {
			i += rec.getInt("TRANSPORT_PRO_COUNT");
		}
		boolean b = this.updatePlanProTransCount(PLAN_ID, PRO_ID, i);
		return b;
	}

	private boolean flashPlanRepoAllCount(String PLAN_ID, String PRO_ID) {
		// Same recount for IN_REPO_COUNT, written to the plan line's IN_REPO_COUNT.
		RecordSet recs = this.getAllPlanRepo(PLAN_ID, PRO_ID, "");
		int i = 0;
		for (Record rec : recs) {
			i += rec.getInt("IN_REPO_COUNT");
		}
		boolean b = this.updatePlanProRepoCount(PLAN_ID, PRO_ID, i);
		return b;
	}
	
	private boolean flashPlanTransInAllCount(String PLAN_ID, String PRO_ID) {
		// Same recount for received counts, written to the plan line's REALLY_TRANSPORT_PRO_COUNT.
		RecordSet recs = this.getAllPlanTrans(PLAN_ID, PRO_ID, "");
		int i = 0;
		for (Record rec : recs) {
			i += rec.getInt("REALLY_TRANSPORT_PRO_COUNT");
		}
		boolean b = this.updatePlanProTransInCount(PLAN_ID, PRO_ID, i);
		return b;
	}

	// ---------------------------------------
	// 主表

	@Override
	public boolean updatePlanMain(String PLAN_ID, String BEGIN_DATE,
			String END_DATE) {
		// Changes only the date range; plan lines and their counts are untouched.
		String sql = "UPDATE " + planTable + " SET " + "BEGIN_DATE='"
				+ BEGIN_DATE + "'," + "END_DATE='" + END_DATE + "' WHERE "
				+ "PLAN_ID='" + PLAN_ID + "' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	@Override
	public boolean deletePlanMain(String PLAN_ID) {
		// Soft delete: the row stays and only DELETE_TIME is set, which the main list queries
		// filter out with DELETE_TIME IS NULL.
		String sql = "UPDATE " + planTable + " SET " + "DELETE_TIME='"
				+ DateUtils.now() + "' WHERE " + "PLAN_ID='" + PLAN_ID + "' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	@Override
	public void clearDisabledPlanPro(String planId) {
		// Removes this plan's lines whose PRO_COUNT is zero or negative.
		SqlEx.delete("t_sys_plan_product")
				.where("PLAN_ID = '" + planId + "'")
				.and("PRO_COUNT <= 0")
				.toResult();
	}

	@Override
	public boolean sendPlanMain(String PLAN_ID) {
		// STATE 1 is what getAllPlanMainPageListForKcSel selects on.
		String sql = "UPDATE " + planTable + " SET " + "STATE='" + 1
				+ "' WHERE " + "PLAN_ID='" + PLAN_ID + "' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	@Override
	public boolean updatePlanTransFinish(String USER_ID, String PLAN_ID) {
		SQLExecutor se = getSqlExecutor();
		// getMineKw must return a comma-separated list usable inside IN (...); an empty result
		// returns false with nothing changed.
		String mineKw = GlobalLogics.getProStorage().getMineKw(USER_ID);
		if (mineKw.length() <= 0)
			return false;
		String sql = "UPDATE " + proTransTable + " SET " + "IN_TRANS=1"
				+ " WHERE " + "PLAN_ID='" + PLAN_ID + "' AND " + "KW_ID IN ("
				+ mineKw + ")";
		se.executeUpdate(sql);
		// The check covers the plan's rows in all warehouses, so the flags below become 1 only
		// after every warehouse has marked its rows, and they are set back to 0 while any row is
		// still 0.
		sql = "SELECT IN_TRANS FROM " + proTransTable + " WHERE " + "PLAN_ID='"
				+ PLAN_ID + "'" + " AND IN_TRANS=0";
		RecordSet recs_not = (RecordSet) se.executeRecordSet(sql, null);
		int all_yes = 0;
		if (recs_not.size() <= 0)
			all_yes = 1;
		sql = "UPDATE " + planProTable + " SET " + "IN_TRANS=" + all_yes
				+ " WHERE " + "PLAN_ID='" + PLAN_ID + "' ";
		se.executeUpdate(sql);
		sql = "UPDATE " + planTable + " SET " + "IN_TRANS=" + all_yes
				+ " WHERE " + "PLAN_ID='" + PLAN_ID + "' ";
		se.executeUpdate(sql);
		// Returns true whenever the warehouse list was non-empty, whatever the update counts were.
		return true;
	}

	@Override
	public boolean updatePlanALLFinish(String PLAN_ID) {
		SQLExecutor se = getSqlExecutor();

		// Sets all three flags on the plan row only; plan lines and transfer or repo rows keep
		// their own flags.
		String sql = "UPDATE " + planTable + " SET " + "IN_REPO=1"+ ",IN_TRANS=1" + ",IN_TRANS_IN=1" + " WHERE " + "PLAN_ID='" + PLAN_ID + "' ";
		se.executeUpdate(sql);

		return true;
	}
	
	@Override
	public boolean updatePlanTransInFinish(String USER_ID, String PLAN_ID) {
		SQLExecutor se = getSqlExecutor();
		String mineKw = GlobalLogics.getProStorage().getMineKw(USER_ID);
		if (mineKw.length() <= 0)
			return false;
		// Same steps as updatePlanTransFinish, applied to the IN_TRANS_IN flag.
		String sql = "UPDATE " + proTransTable + " SET " + "IN_TRANS_IN=1"
				+ " WHERE " + "PLAN_ID='" + PLAN_ID + "' AND " + "KW_ID IN ("
				+ mineKw + ")";
		se.executeUpdate(sql);
		sql = "SELECT IN_TRANS_IN FROM " + proTransTable + " WHERE " + "PLAN_ID='"
				+ PLAN_ID + "'" + " AND IN_TRANS_IN=0";
		RecordSet recs_not = (RecordSet) se.executeRecordSet(sql, null);
		int all_yes = 0;
		if (recs_not.size() <= 0)
			all_yes = 1;
		sql = "UPDATE " + planProTable + " SET " + "IN_TRANS_IN=" + all_yes
				+ " WHERE " + "PLAN_ID='" + PLAN_ID + "' ";
		se.executeUpdate(sql);
		sql = "UPDATE " + planTable + " SET " + "IN_TRANS_IN=" + all_yes
				+ " WHERE " + "PLAN_ID='" + PLAN_ID + "' ";
		se.executeUpdate(sql);
		return true;
	}

	@Override
	public boolean updatePlanRepoInFinish(String USER_ID, String PLAN_ID) {
		SQLExecutor se = getSqlExecutor();

		String mineKw = GlobalLogics.getProStorage().getMineKw(USER_ID);
		if (mineKw.length() <= 0)
			return false;
		// Same steps for the repo table's IN_REPO flag, so plan-level IN_REPO depends on repo
		// rows, not transfer rows.
		String sql = "UPDATE " + proRepoTable + " SET " + "IN_REPO=1" + " WHERE " + "PLAN_ID='" + PLAN_ID + "' AND "
				+ "KW_ID IN (" + mineKw + ")";
		se.executeUpdate(sql);
		sql = "SELECT IN_REPO FROM " + proRepoTable + " WHERE " + "PLAN_ID='" + PLAN_ID + "'" + " AND IN_REPO=0";
		RecordSet recs_not = (RecordSet) se.executeRecordSet(sql, null);
		int all_yes = 0;
		if (recs_not.size() <= 0)
			all_yes = 1;
		sql = "UPDATE " + planProTable + " SET " + "IN_REPO=" + all_yes + " WHERE " + "PLAN_ID='" + PLAN_ID + "' ";
		se.executeUpdate(sql);
		sql = "UPDATE " + planTable + " SET " + "IN_REPO=" + all_yes + " WHERE " + "PLAN_ID='" + PLAN_ID + "' ";
		se.executeUpdate(sql);
		return true;
	}

	public boolean getPlanMineTransAll(String PLAN_ID, String MineKw) {
		// False when the user's warehouses have no transfer rows for the plan; true only when
		// every such row has IN_TRANS 1, so 2 of 3 flagged gives false.
		String sql = "SELECT IN_TRANS FROM " + proTransTable + " WHERE " + "PLAN_ID='" + PLAN_ID + "' AND "
				+ "KW_ID IN (" + MineKw + ")";
		SQLExecutor se = getSqlExecutor();
		RecordSet recs = (RecordSet) se.executeRecordSet(sql, null);
		if (recs.size() <= 0)
			return false;

		int k = 0;
		for (Record rec : recs) {
			if (rec.getInt("IN_TRANS") == 1)
				k++;
		}
		if (k == recs.size())
			return true;
		else
			return false;
	}

	public boolean getPlanMineTransInAll(String PLAN_ID, String MineKw) {
		// Same rule as getPlanMineTransAll, applied to IN_TRANS_IN.
		String sql = "SELECT IN_TRANS_IN FROM " + proTransTable + " WHERE " + "PLAN_ID='" + PLAN_ID + "' AND "
				+ "KW_ID IN (" + MineKw + ")";
		SQLExecutor se = getSqlExecutor();
		RecordSet recs = (RecordSet) se.executeRecordSet(sql, null);
		if (recs.size() <= 0)
			return false;

		int k = 0;
		for (Record rec : recs) {
			if (rec.getInt("IN_TRANS_IN") == 1)
				k++;
		}
		if (k == recs.size())
			return true;
		else
			return false;
	}

	public boolean getPlanMineRepoAll(String PLAN_ID, String MineKw) {
		// Same rule applied to the repo table's IN_REPO.
		String sql = "SELECT IN_REPO FROM " + proRepoTable + " WHERE " + "PLAN_ID='" + PLAN_ID + "' AND "
				+ "KW_ID IN (" + MineKw + ")";
		SQLExecutor se = getSqlExecutor();
		RecordSet recs = (RecordSet) se.executeRecordSet(sql, null);
		if (recs.size() <= 0)
			return false;

		int k = 0;
		for (Record rec : recs) {
			if (rec.getInt("IN_REPO") == 1)
				k++;
		}
		if (k == recs.size())
			return true;
		else
			return false;
	}

	@Override
	public boolean finishPlanMainForOneTime(Context ctx, String PLAN_ID,
			String KW_ID) {
		// The three updates are collected and sent in one executeUpdate(List) call, marking plan,
		// plan lines and the given warehouses' repo rows finished.
		List<String> ls=new ArrayList<String>();
		String sql = "UPDATE " + planTable + " SET " + "IN_REPO=1,IN_TRANS_IN=1,IN_TRANS=1,FINISH_TIME='"
				+ DateUtils.now() + "'," + "FINISH_USER='" + ctx.getUser_id()
				+ "' WHERE " + "PLAN_ID='" + PLAN_ID + "' ";
		ls.add(sql);
		sql = "UPDATE " + planProTable + " SET " + "IN_REPO=1,IN_TRANS_IN=1,IN_TRANS=1,FINISH_TIME='"
				+ DateUtils.now() + "'," + "FINISH_USER='" + ctx.getUser_id()
				+ "' WHERE " + "PLAN_ID='" + PLAN_ID + "' ";
		ls.add(sql);

		// KW_ID is placed raw inside IN (...), so it must already be a SQL list such as quoted,
		// comma-separated IDs.
		sql = "UPDATE " + proRepoTable + " SET " + "IN_REPO=1"
				+ " WHERE " + "PLAN_ID='" + PLAN_ID + "' AND "+ "KW_ID IN ("
				+ KW_ID + ") ";
		ls.add(sql);
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(ls);
		return n > 0;
	}

	@Override
	public boolean finishPlanMain(String PLAN_ID,String USER_ID) {
		// Sets only the finish time and user; the list queries that test FINISH_TIME != '' then
		// include this plan.
		String sql = "UPDATE " + planTable + " SET " + "FINISH_TIME='"
				+ DateUtils.now() + "'," + "FINISH_USER='" + USER_ID
				+ "' WHERE " + "PLAN_ID='" + PLAN_ID + "' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	@Override
	public Record getSinglePlanMain(Context ctx, String PLAN_ID) {
		String sql = "SELECT * FROM " + planTable + " " + "WHERE PLAN_ID='"
				+ esc(PLAN_ID) + "'";
		SQLExecutor se = getSqlExecutor();
		// formatPlan returns an empty record unchanged, so a missing plan comes back empty without
		// product totals.
		Record rec = (Record) se.executeRecord(sql, null);
		rec = formatPlan(ctx.getUser_id(),rec);
		return rec;
	}

	@Override
	public Record getSinglePlanMainBase(String PLAN_ID) {
		// An empty ID returns a new empty Record without a query; a null ID throws at length().
		if (PLAN_ID.length() <= 0)
			return new Record();
		String sql = "SELECT * FROM " + planTable + " " + "WHERE PLAN_ID='"
				+ PLAN_ID + "'";
		SQLExecutor se = getSqlExecutor();
		Record rec = (Record) se.executeRecord(sql, null);
		return rec;
	}

	@Override
	public Record getAllPlanMainPageList(Context ctx, String PLAN_CODE,
			String PRO_ID, String START_TIME, String END_TIME,
			int STATE, int page, int count,String kwId,int FACTID) {
		SQLExecutor se = getSqlExecutor();
		PLAN_CODE = esc(PLAN_CODE);
		PRO_ID = esc(PRO_ID);
		START_TIME = esc(START_TIME);
		END_TIME = esc(END_TIME);
		kwId = esc(kwId);
		// The count query and the page query below must carry the same filters, or ROWS_COUNT and
		// PAGE_COUNT will not describe DATAS.
		String sql0 = "SELECT COUNT(*) AS COUNT1 FROM " + planTable
				+ "  WHERE DELETE_TIME IS NULL "
				+" AND KW_ID = '"+kwId+"'";
				
		if (PLAN_CODE.length() > 0) {
			sql0 += " AND PLAN_CODE LIKE '%" + PLAN_CODE + "%' ";
		}
		// PRO_ID "999" or "0" means every product; other values keep plans that have a line for
		// that product.
		if (PRO_ID.length() > 0 && !PRO_ID.equals("999") && !PRO_ID.equals("0")) {
			sql0 += " AND PLAN_ID IN (SELECT PLAN_ID FROM " + planProTable
					+ " WHERE PRO_ID='" + PRO_ID + "') ";
		}
		if (START_TIME.length() > 0) {
			sql0 += " AND END_DATE >= '" + START_TIME + "' ";
		}
		if (END_TIME.length() > 0) {
			sql0 += " AND END_DATE <= '" + END_TIME + "' ";
		}
		// STATE 9 and FACTID 999 mean no filter on that column.
		if (STATE!=9) {
			sql0 += " AND STATE = '" + STATE + "' ";
		}
		if (FACTID != 999) {
			sql0 += " AND FACTID = '" + FACTID + "' ";
		}
		int rowNum = (int) se.executeRecord(sql0, null).getInt("COUNT1");
		int page_count = 0;
		// Ceiling division with count as page size: 45 rows at 20 per page give 3 pages; count
		// must be positive once rows exist.
		if (rowNum > 0) {
			if (rowNum % count == 0) {
				page_count = rowNum / count;
			} else {
				page_count = rowNum / count + 1;
			}
		}

		String sql = "SELECT * FROM " + planTable
				+ " WHERE DELETE_TIME IS NULL " + "AND KW_ID = '"+kwId+"' ";
		if (PLAN_CODE.length() > 0) {
			sql += " AND PLAN_CODE LIKE '%" + PLAN_CODE + "%' ";
		}
		if (PRO_ID.length() > 0 && !PRO_ID.equals("999") && !PRO_ID.equals("0")) {
			sql += " AND PLAN_ID IN (SELECT PLAN_ID FROM " + planProTable
					+ " WHERE PRO_ID='" + PRO_ID + "') ";
		}
		if (START_TIME.length() > 0) {
			sql += " AND END_DATE >= '" + START_TIME + "' ";
		}
		if (END_TIME.length() > 0) {
			sql += " AND END_DATE <= '" + END_TIME + "' ";
		}
		// STATE==9表示查询所有计划
		if (STATE!=9) {
			sql += " AND STATE = '" + STATE + "' ";
		}
		if (FACTID != 999) {
			sql += " AND FACTID = '" + FACTID + "' ";
		}

		int p = 0;
		// Pages are 1-based and page 0 is treated as page 1: page 3 at 20 per page gives offset
		// 40.
		if (page == 0 || page == 1) {
			p = 0;
		} else {
			p = (page - 1) * count;
		}
		sql += " ORDER BY BEGIN_DATE DESC "
				+ "LIMIT " + p + "," + count + " ";
		RecordSet recs = (RecordSet) se.executeRecordSet(sql, null);

		// formatPlan adds fields to the same Record object, so the RecordSet is enriched even
		// though the loop variable is reassigned.
		for (Record rec : recs) {
			rec = formatPlan(ctx.getUser_id(),rec);
		}
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		if (page == 0 || page == 1) {
			out_rec.put("CURRENT_PAGE", 1);
		} else {
			out_rec.put("CURRENT_PAGE", page);
		}
		out_rec.put("PAGE_SIZE", count);
		out_rec.put("DATAS", recs);
		return out_rec;
	}
	
	@Override
	public RecordSet getAllPlanMainPageListForKcSel(Context ctx,String kwId){
		SQLExecutor se = getSqlExecutor();
		kwId = esc(kwId);

		// Sent plans whose FINISH_TIME is the empty string, newest END_DATE first, capped at 80
		// rows.
		String sql = "SELECT PLAN_ID,PLAN_CODE FROM " + planTable
				+ " WHERE STATE=1 AND FINISH_TIME='' AND DELETE_TIME IS NULL " + "AND KW_ID = '"+kwId+"' ";
		
		sql += " ORDER BY END_DATE DESC limit 80";
		RecordSet recs = (RecordSet) se.executeRecordSet(sql, null);
		return recs;
	}

	/**
	 * 生产计划单查询(交易)
	 */
	@Override
	public Record getAllPlanMainForTransportPageList(Context ctx,String PLAN_CODE,
			String PRO_ID, String START_TIME, String END_TIME,
			int page, int count,String kwId,int factId) {
		SQLExecutor se = getSqlExecutor();
		PLAN_CODE = esc(PLAN_CODE);
		PRO_ID = esc(PRO_ID);
		START_TIME = esc(START_TIME);
		END_TIME = esc(END_TIME);
		kwId = esc(kwId);
		// Lists finished plans in one warehouse; the date filters use BEGIN_DATE, and there is no
		// DELETE_TIME condition in either query.
		String sql0 = "SELECT COUNT(*) AS COUNT1 FROM " + planTable
				+ "  WHERE FINISH_TIME !='' "
				+ "AND KW_ID = '"+kwId+"' ";
		if(factId!=999){
			// factId 999 means any factory; other values are compared as an unquoted number.
			sql0 = sql0+" and FACTID=" + factId;
		}
		
		if (PLAN_CODE.length() > 0) {
			sql0 += " AND PLAN_CODE LIKE '%" + PLAN_CODE + "%' ";
		}
		if (PRO_ID.length() > 0 && !PRO_ID.equals("999") && !PRO_ID.equals("0")) {
			sql0 += " AND PLAN_ID IN (SELECT PLAN_ID FROM " + planProTable
					+ " WHERE PRO_ID='" + PRO_ID + "' ) ";
		}
		if (START_TIME.length() > 0) {
			sql0 += " AND BEGIN_DATE >= '" + START_TIME + "' ";
		}
		if (END_TIME.length() > 0) {
			sql0 += " AND BEGIN_DATE <= '" + END_TIME + "' ";
		}
		int rowNum = (int) se.executeRecord(sql0, null).getInt("COUNT1");
		int page_count = 0;
		if (rowNum > 0) {
			if (rowNum % count == 0) {
				page_count = rowNum / count;
			} else {
				page_count = rowNum / count + 1;
			}
		}

		String sql = "SELECT * FROM " + planTable
				+ " WHERE FINISH_TIME !='' " + "AND KW_ID = '"+kwId+"' ";
		if(factId!=999){
			sql = sql+" and FACTID=" + factId;
		}
		if (PLAN_CODE.length() > 0) {
			sql += " AND PLAN_CODE LIKE '%" + PLAN_CODE + "%' ";
		}
		if (PRO_ID.length() > 0 && !PRO_ID.equals("999") && !PRO_ID.equals("0")) {
			sql += " AND PLAN_ID IN (SELECT PLAN_ID FROM " + planProTable
					+ " WHERE PRO_ID='" + PRO_ID + "') ";
		}
		if (START_TIME.length() > 0) {
			sql += " AND BEGIN_DATE >= '" + START_TIME + "' ";
		}
		if (END_TIME.length() > 0) {
			sql += " AND BEGIN_DATE <= '" + END_TIME + "' ";
		}

		int p = 0;
		if (page == 0 || page == 1) {
			p = 0;
		} else {
			p = (page - 1) * count;
		}
		sql += " ORDER BY BEGIN_DATE DESC "
				+ "LIMIT " + p + "," + count + " ";
		RecordSet recs = (RecordSet) se.executeRecordSet(sql, null);

		for (Record rec : recs) {
			rec = formatPlan(ctx.getUser_id(),rec);
		}
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		if (page == 0 || page == 1) {
			out_rec.put("CURRENT_PAGE", 1);
		} else {
			out_rec.put("CURRENT_PAGE", page);
		}
		out_rec.put("PAGE_SIZE", count);
		out_rec.put("DATAS", recs);
		return out_rec;
	}

	/**
	 * 交接完毕列表查询(入库)
	 */
	@Override
	public Record getAllPlanMainForTransportRepoPageList(Context ctx,String PLAN_CODE,
			String PRO_ID, String START_TIME, String END_TIME,
			int page, int count,String kwId) {
		SQLExecutor se = getSqlExecutor();
		PLAN_CODE = esc(PLAN_CODE);
		PRO_ID = esc(PRO_ID);
		START_TIME = esc(START_TIME);
		END_TIME = esc(END_TIME);
		kwId = esc(kwId);
		// Finished plans in one warehouse that also have IN_TRANS_IN 1; no factory filter here.
		String sql0 = "SELECT COUNT(*) AS COUNT1 FROM " + planTable
				+ "  WHERE FINISH_TIME !='' " 
				+ "AND KW_ID ='"+kwId+"' ";
		sql0 += " AND IN_TRANS_IN =1 ";
		if (PLAN_CODE.length() > 0) {
			sql0 += " AND PLAN_CODE LIKE '%" + PLAN_CODE + "%' ";
		}
		if (PRO_ID.length() > 0 && !PRO_ID.equals("999") && !PRO_ID.equals("0")) {
			sql0 += " AND PLAN_ID IN (SELECT PLAN_ID FROM " + planProTable
					+ " WHERE PRO_ID='"+PRO_ID+"') ";
		}
		if (START_TIME.length() > 0) {
			sql0 += " AND BEGIN_DATE >= '" + START_TIME + "' ";
		}
		if (END_TIME.length() > 0) {
			sql0 += " AND BEGIN_DATE <= '" + END_TIME + "' ";
		}
		int rowNum = (int) se.executeRecord(sql0, null).getInt("COUNT1");
		int page_count = 0;
		if (rowNum > 0) {
			if (rowNum % count == 0) {
				page_count = rowNum / count;
			} else {
				page_count = rowNum / count + 1;
			}
		}

		String sql = "SELECT * FROM " + planTable
				+ " WHERE FINISH_TIME !='' " 
				+ "AND KW_ID ='"+kwId+"' ";
		sql += " AND IN_TRANS_IN =1 ";
		if (PLAN_CODE.length() > 0) {
			sql += " AND PLAN_CODE LIKE '%" + PLAN_CODE + "%' ";
		}
		if (PRO_ID.length() > 0 && !PRO_ID.equals("999") && !PRO_ID.equals("0")) {
			sql += " AND PLAN_ID IN (SELECT PLAN_ID FROM " + planProTable
					+ " WHERE PRO_ID='"+PRO_ID+"') ";
		}
		if (START_TIME.length() > 0) {
			sql += " AND BEGIN_DATE >= '" + START_TIME + "' ";
		}
		if (END_TIME.length() > 0) {
			sql += " AND BEGIN_DATE <= '" + END_TIME + "' ";
		}

		int p = 0;
		if (page == 0 || page == 1) {
			p = 0;
		} else {
			p = (page - 1) * count;
		}
		sql += " ORDER BY BEGIN_DATE DESC "
				+ "LIMIT " + p + "," + count + " ";
		RecordSet recs = (RecordSet) se.executeRecordSet(sql, null);

		for (Record rec : recs) {
			rec = formatPlan(ctx.getUser_id(),rec);
		}
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		if (page == 0 || page == 1) {
			out_rec.put("CURRENT_PAGE", 1);
		} else {
			out_rec.put("CURRENT_PAGE", page);
		}
		out_rec.put("PAGE_SIZE", count);
		out_rec.put("DATAS", recs);
		return out_rec;
	}

	public Record formatPlan(String USER_ID,Record rec) {
		// Empty input is returned as is so callers can format a lookup that found nothing.
		if (rec.isEmpty()) {
			return rec;
		}

		String CREATE_USER = rec.getString("CREATE_USER");
		// The creator's display name is the first record of the lookup.
		Record user_create = GlobalLogics.getUser()
				.getAllDisPlayNameByIDs(CREATE_USER).getFirstRecord();
		rec.put("CREATE_USER_DISPLAY_NAME",
				user_create.getString("DISPLAY_NAME"));

		RecordSet pros = this.getAllPlanPro(rec.getString("PLAN_ID"));
		// Two sets of totals: n, m, t, r, o1 for the first fixed PRO_TYPE label and the d-suffixed
		// ones for the second; lines of any other type add to neither.
		int n = 0, m = 0,o1=0, x = 0,t = 0,r = 0;
		int nd = 0, md = 0,od = 0, xd = 0,td = 0,rd = 0;
		// Example: two lines of the first type with PRO_COUNT 100 and 50 give PLAN_PRODUCTS_COUNT
		// 150.
		for (Record p : pros) {
			if ("\u9178\u5976".equals(p.getString("PRO_TYPE"))) {// 酸奶
				n += p.getInt("PRO_COUNT");
				m += p.getInt("REALLY_PRO_COUNT");
				t += p.getInt("TRANSPORT_PRO_COUNT");
				r += p.getInt("IN_REPO_COUNT");
				o1 += p.getInt("REALLY_TRANSPORT_PRO_COUNT");
			} else if ("\u5927\u5305\u88c5".equals(p.getString("PRO_TYPE"))) {// 大包装
				nd += p.getInt("PRO_COUNT");
				md += p.getInt("REALLY_PRO_COUNT");
				td += p.getInt("TRANSPORT_PRO_COUNT");
				rd += p.getInt("IN_REPO_COUNT");
				od += p.getInt("REALLY_TRANSPORT_PRO_COUNT");
			}
		}
		rec.put("PLAN_PRODUCTS", pros);
		rec.put("PLAN_PRODUCTS_COUNT", n);
		rec.put("REALLY_PRODUCTS_COUNT", m);
		// REALLY_TRANSPORT_COUNT holds the planned transfer sum, while REALLY_TRANSPORT_PRO_COUNT
		// holds the received sum.
		rec.put("REALLY_TRANSPORT_COUNT", t);
		rec.put("REALLY_TRANSPORT_PRO_COUNT", o1);
		rec.put("REALLY_REPO_COUNT", r);

		// The same product set is stored under both keys.
		rec.put("PLAN_PRODUCTS_d", pros);
		rec.put("PLAN_PRODUCTS_COUNT_d", nd);
		rec.put("REALLY_PRODUCTS_COUNT_d", md);
		rec.put("REALLY_TRANSPORT_COUNT_d", td);
		rec.put("REALLY_TRANSPORT_PRO_COUNT_d", od);
		rec.put("REALLY_REPO_COUNT_d", rd);

		String mineKw = GlobalLogics.getProStorage().getMineKw(USER_ID);
		// With no warehouses for the user, all three MINE flags are reported as 1.
		if (mineKw.length() > 0) {
			boolean b = this.getPlanMineTransAll(rec.getString("PLAN_ID"),
					mineKw);
			rec.put("MINE_IN_TRANS", b ? 1 : 0);
			boolean c = this.getPlanMineTransInAll(rec.getString("PLAN_ID"),
					mineKw);
			rec.put("MINE_IN_TRANS_IN", c ? 1 : 0);
			boolean d = this.getPlanMineRepoAll(rec.getString("PLAN_ID"),
					mineKw);
			rec.put("MINE_IN_REPO", d ? 1 : 0);

		} else {
			rec.put("MINE_IN_TRANS", 1);
			rec.put("MINE_IN_TRANS_IN",1);
			rec.put("MINE_IN_REPO",1);
		}

		return rec;
	}

	@Override
	public RecordSet getWlByPlan(String PLAN_ID) {
		// Per material, sums WL_COUNT times the plan line's PRO_COUNT over BOMs with STATUS 1: 10
		// units needing 3 plus 5 units needing 2 give 40; the WHERE on t2.STATUS drops lines
		// without an active BOM.
		String sql = "SELECT t3.`WL_ID`, t4.pro_id, SUM(t3.`WL_COUNT` * t4.pro_count) COUNT FROM t_sys_product_bom_wl t3 RIGHT JOIN (SELECT t2.bom_id, t2.pro_id, t1.`PRO_COUNT`, t1.PLAN_ID, t2.`STATUS` FROM t_sys_plan_product t1 LEFT JOIN t_sys_product_bom t2 ON t1.`PRO_ID` = t2.`PRO_ID` WHERE t1.`PLAN_ID` = '"
				+ PLAN_ID
				+ "' AND t2.`STATUS` = 1) t4 ON t3.`BOM_ID` = t4.BOM_ID GROUP BY t3.`WL_ID`";
		RecordSet rs = Q.list(sql);
		System.out.print(rs.size());
		return rs;
	}

	@Override
	public RecordSet getAllFactory(Context ctx) {
		String userId = ctx.getUser_id();
		// Factories linked to the user restrict the result; a user with no links gets every active
		// factory.
		String ufsql = "select distinct FACT_ID from t_users_factory where USER_ID ='" + userId + "'";
		RecordSet us = Q.list(ufsql);
		
		String sql="SELECT * FROM t_erp_factory WHERE STATUS=1 ";
		if (us != null && us.size() > 0) {
			sql += " and FACT_ID in(" + SqlUtils.joinStrUnique(",", us.getStringColumnValue("FACT_ID")) + ")";
		}
		sql += " ORDER BY FACT_ID";
		RecordSet rs = Q.list(sql);
		return rs;
	}
	

	@Override
	public Record getSingleFactory(String FACT_ID) {
		// Single factory row found by FACT_ID.
		String sql = "SELECT * FROM t_erp_factory WHERE FACT_ID='"+esc(FACT_ID)+"'";
		Record rs = Q.map(sql);
		return rs;
	}
	
	// ---------------------------------------
	// 计划明细表(产品表)

	@Override
	public boolean savePlanPro(String PLAN_ID, String PRO_ID,
			String PLAN_PRO_CODE, int PRO_COUNT) {
		// A new line carries only PRO_COUNT; the other count columns are written later by
		// updatePlanProReallyCount and the flash helpers.
		String sql = "INSERT INTO " + planProTable + " "
				+ "(PLAN_ID,PRO_ID,PLAN_PRO_CODE,PRO_COUNT) " + "VALUES ('"
				+ PLAN_ID + "','" + PRO_ID + "','" + PLAN_PRO_CODE + "','"
				+ PRO_COUNT + "') ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}
	public String generateRandomId() {
		Random random = new Random();
		int num = -1;
		// nextDouble is in [0,1), so value times 90000 plus 10000 truncates to 10000..99999,
		// always five digits.
		num = (int) (random.nextDouble() * (99999 - 10000 + 1) + 10000);
		return String.valueOf(num);
	}
	@Override
	public String genPlanProCode(String planCode){
		// Appends the random suffix, e.g. plan code P01 gives P01-48213; nothing checks for an
		// existing code.
		return planCode + "-" + generateRandomId();
	}

	/*
	 * 批量修改相应planPro实体
	 */
	@Override
	public Transaction updatePlanPro(String PLAN_ID, String PRO_ID,
			int PRO_COUNT) {
		// Both updates go into the Transaction returned below; this method executes neither, so
		// the plan line and the undeleted production line only change when that Transaction runs.
		List<String> sqls = new ArrayList<String>();

		String sql = "UPDATE " + planProTable + " SET " + "PRO_COUNT='"
				+ PRO_COUNT + "' WHERE " + "PLAN_ID='" + PLAN_ID + "' AND "
				+ "PRO_ID='" + PRO_ID + "'";
		sqls.add(sql);

		sql = SqlEx.update("t_sys_production_product")
			.column("PLAN_COUNT").value(PRO_COUNT)
			.where("PLAN_ID ='" + PLAN_ID + "'")
			.and("PRO_ID ='" + PRO_ID + "'")
			.and("DELETE_TIME IS NULL")
			.toString();
		sqls.add(sql);

		return SqlEx.transaction().addAll(sqls);
	}

	@Override
	public boolean updatePlanProReallyCount(String PLAN_ID, String PRO_ID,
			int PRO_COUNT) {
		// Replaces the produced count rather than adding to it.
		String sql = "UPDATE " + planProTable + " SET "
				+ "REALLY_PRO_COUNT='" + PRO_COUNT + "' WHERE " + "PLAN_ID='"
				+ PLAN_ID + "' AND " + "PRO_ID='" + PRO_ID + "'";

		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);

		return n > 0;
	}

	@Override
	public boolean updatePlanProTransCount(String PLAN_ID, String PRO_ID,
			int PRO_COUNT) {
		// Stores an absolute total, as computed by flashPlanTransAllCount.
		String sql = "UPDATE " + planProTable + " SET "
				+ "TRANSPORT_PRO_COUNT='" + PRO_COUNT + "' WHERE "
				+ "PLAN_ID='" + PLAN_ID + "' AND " + "PRO_ID='" + PRO_ID + "'";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}
	
	public boolean updatePlanProTransInCount(String PLAN_ID, String PRO_ID,
			int PRO_COUNT) {
		// Absolute received total, written by flashPlanTransInAllCount.
		String sql = "UPDATE " + planProTable + " SET "
				+ "REALLY_TRANSPORT_PRO_COUNT='" + PRO_COUNT + "' WHERE "
				+ "PLAN_ID='" + PLAN_ID + "' AND " + "PRO_ID='" + PRO_ID + "'";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	@Override
	public boolean updatePlanProRepoCount(String PLAN_ID, String PRO_ID ,
			int PRO_COUNT) {
		// Absolute in-repo total, written by flashPlanRepoAllCount.
		String sql = "UPDATE " + planProTable + " SET "
				+ "IN_REPO_COUNT='" + PRO_COUNT + "' WHERE " + "PLAN_ID='"
				+ PLAN_ID + "' AND " + "PRO_ID='" + PRO_ID + "'";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	@Override
	public boolean deletePlanPro(String PLAN_ID, String PRO_ID) {
		List<String> sqls = new ArrayList<String>();
		// Deletes the plan line and the matching undeleted production line in one
		// executeUpdate(List) call; transfer and repo rows for the product are left alone.
		String sql = "DELETE FROM " + planProTable + " WHERE " + "PLAN_ID='"
				+ PLAN_ID + "' " + "AND PRO_ID='" + PRO_ID + "' ";
		sqls.add(sql);

		sql = SqlEx.delete("t_sys_production_product")
				.where("PLAN_ID ='" + PLAN_ID + "'")
				.and("PRO_ID ='" + PRO_ID + "'")
				.and("DELETE_TIME IS NULL")
				.toString();
		sqls.add(sql);

		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sqls);
		return n > 0;
	}

	@Override
	public Record ExistsPlanPro(String PLAN_ID, String PRO_ID) {
		// Returns the line's counts; callers decide whether the returned record means the line
		// exists.
		String sql = "SELECT PLAN_ID,PRO_ID,PRO_COUNT,REALLY_PRO_COUNT,"
				+ "TRANSPORT_PRO_COUNT,IN_REPO_COUNT FROM " + planProTable
				+ " WHERE " + "PLAN_ID='" + PLAN_ID + "' AND " + "PRO_ID='"
				+ PRO_ID + "' ";
		SQLExecutor se = getSqlExecutor();
		Record rec = (Record) se.executeRecord(sql, null);
		return rec;
	}

	@Override
	public Record existsPlan(String productionDate, String kwId) {
		// Looks for a non-deleted plan of type 1 for this warehouse whose END_DATE equals the
		// production date, returning at most one row.
		return SqlEx.dql().select("*").from("t_sys_plan")
				.where("END_DATE = '" + productionDate + "'")
				.and("DELETE_TIME IS NULL")
				.and("KW_ID = '" + kwId + "'")
				.and("PLAN_TYPE_ID = 1")
				.limit(1L).toRecord();
	}

	@Override
	public RecordSet getAllPlanPro(String PLAN_ID) {
		String sql = "SELECT * FROM " + planProTable + " WHERE " + "PLAN_ID='"
				+ PLAN_ID + "' ";
		SQLExecutor se = getSqlExecutor();
		// Each line gets product fields from getSingleProductSimple through formatPlanPro, which
		// fills the same object.
		RecordSet recs = (RecordSet) se.executeRecordSet(sql, null);
		for (Record rec : recs) {
			rec = formatPlanPro(rec);
		}
		return recs;
	}

	public Record formatPlanPro(Record rec) {
		if (rec.isEmpty()) {
			return rec;
		}
		String PRO_ID = rec.getString("PRO_ID");
		// Product fields are copied onto the line so callers such as formatPlan can read PRO_TYPE
		// from it.
		Record pro = GlobalLogics.getSysProduct().getSingleProductSimple(PRO_ID);
		pro.copyTo(rec);
		return rec;
	}
	

}
