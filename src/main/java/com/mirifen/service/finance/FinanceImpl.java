/*
 * Keeps a two-level budget tree, a two-level expense-category tree linked to budgets, and cost
 * records whose confirmation and payment move money through the budget amounts. Writes to these
 * tables go through an executor on connectionFactory/db, and reads of them go through one on
 * read_connectionFactory/read_db; init sets up both. A level-2 budget holds BUDGET_COUNT
 * (allocation), NOW_BUDGET_COUNT (balance left after payments) and OCCUPY_COUNT (confirmed but
 * unpaid), and what can still be spent is NOW_BUDGET_COUNT minus OCCUPY_COUNT. After a child
 * changes, flashParentBudgetCount rewrites its level-1 parent with the sums of its live children.
 * A cost moves from application to confirmation, which reserves OCCUPY_COUNT, and then to payment,
 * which releases the reservation and lowers the balance; report and page-list methods read these
 * rows back by day or by page.
 */
package com.mirifen.service.finance;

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
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FinanceImpl implements FinanceLogic, Initializable {
	private static final Logger L = Logger.getLogger(FinanceImpl.class);
	/**
	 * Pool and database name behind getSqlExecutor, used for every INSERT, UPDATE and DELETE here.
	 */
	private ConnectionFactory connectionFactory;
	private String db;
	/**
	 * Table names are plain fields concatenated into each SQL string; destroy sets four of these
	 * five to null.
	 */
	private String budgetTable = "t_sys_finance_budget";
	private String budgetChangeTable = "t_sys_finance_budget_change";
	private String costTable = "t_sys_finance_cost";
	private String expenseTable = "t_sys_finance_expense";
	private String budgetExpenseTable = "t_sys_finance_budget_expense";

	/**
	 * Separate pool and database name for SELECTs, so reads can target a different database than
	 * writes.
	 */
	private ConnectionFactory read_connectionFactory;
	private String read_db;
	
	/**
	 * Must run before any query: both factories come from the same "dbcp" key, while the write and
	 * read database names come from two config keys and are null when a key is absent.
	 */
	public void init() {
		Configuration conf = GlobalConfig.get();
		connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
		db = conf.getString("service.user.db", null);
		read_connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
		read_db = conf.getString("read.service.user.db", null);
	}
	
	/**
	 * Closes both factories and stores back whatever ConnectionFactory.close returns, then clears
	 * the names.
	 */
	public void destroy() {
		budgetTable = null;
		budgetChangeTable = null;
		costTable = null;
		expenseTable = null;
		connectionFactory = ConnectionFactory.close(connectionFactory);
		db = null;
		read_connectionFactory = ConnectionFactory.close(read_connectionFactory);
		read_db = null;
	}
	
	/**
	 * A new executor is built on each call, so methods share no executor state.
	 */
	private SQLExecutor getSqlExecutor() {
		return new SQLExecutor(connectionFactory, db);
	}

	/**
	 * Read-side counterpart of getSqlExecutor, bound to read_db.
	 */
	private SQLExecutor read_getSqlExecutor() {
		return new SQLExecutor(read_connectionFactory, read_db);
	}

	/**
	 * Doubles backslashes, then doubles single quotes, so a value like it's becomes it''s inside a
	 * quoted literal; null comes back as null, which string concatenation renders as the text
	 * null.
	 */
	private static String escapeSql(String s) {
		if (s == null) return null;
		return s.replace("\\", "\\\\").replace("'", "''");
	}

	//预算------------------------------------------------------------------------------------------------
	@Override
	public boolean saveBudget(Context ctx, String BUDGET_ID, String BUDGET_YEAR, String BUDGET_NAME, String BUDGET_COUNT,
			int BUDGET_LEVEL, String BUDGET_FID, String NOW_BUDGET_COUNT) {

		// Refuses a second live budget with the same year, name, level and parent: a non-empty
		// record from existsLevelBudgetNew means one exists and nothing is inserted. An empty
		// year, name or parent, or a level of 0 or 9, drops that filter and widens the check.
		Record rec=existsLevelBudgetNew(BUDGET_YEAR, BUDGET_NAME, BUDGET_LEVEL, BUDGET_FID);
		if(!rec.isEmpty()) return false;
		
		// Amounts are stored as quoted strings; OCCUPY_COUNT and DELETE_TIME are left unset here.
		String sql = "INSERT INTO " + budgetTable
				+ " (BUDGET_ID, BUDGET_YEAR, BUDGET_NAME, BUDGET_COUNT, BUDGET_LEVEL, BUDGET_FID, NOW_BUDGET_COUNT,CREATE_TIME) VALUES ('"+BUDGET_ID+"','"+BUDGET_YEAR+"','"+BUDGET_NAME+"','"+BUDGET_COUNT+"','"+BUDGET_LEVEL+"','"+BUDGET_FID+"','"+NOW_BUDGET_COUNT+"','"+DateUtils.now()+"' ) ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		// Only a level-2 row feeds its parent's sums, so only that insert triggers a refresh, and
		// it runs after the insert so the new child is counted. Example: children of 100 and 50
		// plus a new one of 30 leave the parent at 180.
		if(n>0 && BUDGET_LEVEL==2){
			flashParentBudgetCount(BUDGET_FID);
		}
		return n > 0;
	}

	/**
	 * Recomputes a level-1 budget from its live level-2 children. It sums BUDGET_COUNT,
	 * NOW_BUDGET_COUNT and OCCUPY_COUNT over getBudgetSon without change history and writes the
	 * three totals onto the parent, so with no children all three become 0.0. Callers run it after
	 * the child write it has to reflect. It returns true whatever the update count.
	 */
	private boolean flashParentBudgetCount(String BUDGET_FID){
		SQLExecutor se = getSqlExecutor();
		RecordSet recs=getBudgetSon(BUDGET_FID,false);
		float f_BUDGET_COUNT=0;
		float f_NOW_BUDGET_COUNT=0;
		float f_OCCUPY_COUNT=0;
		for (Record record : recs) {
			// An exception while reading one child is swallowed, and the totals keep whatever was
			// added before it.
			try {
				f_BUDGET_COUNT=f_BUDGET_COUNT+record.getFloat0("BUDGET_COUNT");
				f_NOW_BUDGET_COUNT=f_NOW_BUDGET_COUNT+record.getFloat0("NOW_BUDGET_COUNT");
				f_OCCUPY_COUNT=f_OCCUPY_COUNT+record.getFloat0("OCCUPY_COUNT");
			} catch (Exception e) {}
		}
		// Totals go through String.valueOf(float), so 180 is stored as the text 180.0, and float
		// sums of decimal amounts can round.
		se.executeUpdate("UPDATE "+budgetTable+" SET BUDGET_COUNT='"+String.valueOf(f_BUDGET_COUNT)+"',NOW_BUDGET_COUNT='"+String.valueOf(f_NOW_BUDGET_COUNT)+"',OCCUPY_COUNT='"+String.valueOf(f_OCCUPY_COUNT)+"' WHERE BUDGET_ID='"+BUDGET_FID+"'");
		return true;
	}
	
	/**
	 * Builds the duplicate lookup from the non-empty inputs only and returns one matching live
	 * row; callers treat an empty record as no match. Passing null instead of an empty string
	 * throws NullPointerException from equals.
	 */
	public Record existsLevelBudgetNew(String BUDGET_YEAR, String BUDGET_NAME, int BUDGET_LEVEL, String BUDGET_FID){
		String sql="SELECT * FROM " + budgetTable + " WHERE DELETE_TIME IS NULL ";
		if (!BUDGET_YEAR.equals(""))  sql += " AND BUDGET_YEAR = '"+BUDGET_YEAR+"' "; 				
		if (!BUDGET_NAME.equals("")) sql += " AND BUDGET_NAME = '"+BUDGET_NAME+"' "; 	
		// Levels 0 and 9 mean no level filter; any other value, such as 1 or 2, must match
		// exactly.
		if(BUDGET_LEVEL!=0 && BUDGET_LEVEL!=9) sql += " AND BUDGET_LEVEL = '"+BUDGET_LEVEL+"' ";
		if (!BUDGET_FID.equals("")) sql += " AND BUDGET_FID = '"+BUDGET_FID+"' ";
		SQLExecutor se = read_getSqlExecutor();
		return se.executeRecord(sql, null);
	}
	
	/**
	 * Rename check: like the new-budget lookup, but it excludes the budget itself with BUDGET_ID
	 * <> and has no parent filter. The name must therefore be unique among live budgets of that
	 * year and level across all parents.
	 */
	public Record existsLevelBudgetName(String BUDGET_YEAR, String BUDGET_ID, String BUDGET_NAME, int BUDGET_LEVEL){
		String sql="SELECT * FROM " + budgetTable + " WHERE DELETE_TIME IS NULL ";
		if (!BUDGET_ID.equals("")) sql += " AND BUDGET_ID <> '"+BUDGET_ID+"' "; 
		if (!BUDGET_YEAR.equals("")) sql += " AND BUDGET_YEAR = '"+BUDGET_YEAR+"' "; 
		if(BUDGET_LEVEL!=0 && BUDGET_LEVEL!=9) sql += " AND BUDGET_LEVEL = '"+BUDGET_LEVEL+"' ";
		if (!BUDGET_NAME.equals("")) sql += " AND BUDGET_NAME = '"+BUDGET_NAME+"' "; 				

		SQLExecutor se = read_getSqlExecutor();
		return se.executeRecord(sql, null);
	}
	
	@Override
	public boolean updateBudget(String BUDGET_ID, String BUDGET_NAME, String BUDGET_COUNT) {		
		// Year and level for the uniqueness check come from the stored row, not from the caller.
		Record budget_old=singleBudgetBase(BUDGET_ID);
		
		Record rec=existsLevelBudgetName(budget_old.getString("BUDGET_YEAR"), BUDGET_ID, BUDGET_NAME, (int)budget_old.getInt("BUDGET_LEVEL"));
		if(!rec.isEmpty()) return false;
		
		String sql = "";
		// A level-1 budget is only renamed, because its amounts are the sums
		// flashParentBudgetCount writes. A level-2 budget gets the new amount as both BUDGET_COUNT
		// and NOW_BUDGET_COUNT, so a NOW of 700 becomes 1200 when 1200 is saved.
		if(budget_old.getInt("BUDGET_LEVEL")==1){
			sql = "UPDATE " + budgetTable + " SET BUDGET_NAME='"+BUDGET_NAME+"' WHERE BUDGET_ID='"+BUDGET_ID+"' ";
		}else{
			sql = "UPDATE " + budgetTable + " SET BUDGET_NAME='"+BUDGET_NAME+"',BUDGET_COUNT='"+BUDGET_COUNT+"',NOW_BUDGET_COUNT='"+BUDGET_COUNT+"' WHERE BUDGET_ID='"+BUDGET_ID+"' ";
		}
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		if(n>0){
			// budget_old was read before the update, but this method changes neither level nor
			// parent, so it still names the right parent.
			if(budget_old.getInt("BUDGET_LEVEL")==2){
				flashParentBudgetCount(budget_old.getString("BUDGET_FID"));
			}
		}
		return n > 0;
	}
	
	/**
	 * Overwrites BUDGET_COUNT with an amount the caller has already computed; it neither adds nor
	 * refreshes the parent, so callers follow it with flashParentBudgetCount.
	 */
	public boolean flashBudgetOld(String BUDGET_ID, String BUDGET_COUNT) {
		String sql ="UPDATE " + budgetTable + " SET BUDGET_COUNT='"+BUDGET_COUNT+"' WHERE BUDGET_ID='"+BUDGET_ID+"' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}
	
	/**
	 * Same as flashBudgetOld, but for NOW_BUDGET_COUNT.
	 */
	public boolean flashBudgetNow(String BUDGET_ID, String BUDGET_COUNT) {
		String sql ="UPDATE " + budgetTable + " SET NOW_BUDGET_COUNT='"+BUDGET_COUNT+"' WHERE BUDGET_ID='"+BUDGET_ID+"' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}
	
	/**
	 * Same pattern for OCCUPY_COUNT.
	 */
	public boolean flashBudgetOccupy(String BUDGET_ID, String OCCUPY_COUNT) {
		String sql ="UPDATE " + budgetTable + " SET OCCUPY_COUNT='"+OCCUPY_COUNT+"' WHERE BUDGET_ID='"+BUDGET_ID+"' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}
	
	@Override
	public boolean updateBudgetSort(String BUDGET_ID,  int SORT) {
		String sql = "UPDATE " + budgetTable + " SET SORT='"+SORT+"' WHERE BUDGET_ID='"+BUDGET_ID+"' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}
	
	@Override
	public boolean deleteBudget(String BUDGET_ID) {
		// Soft delete: only DELETE_TIME is set, so queries that filter on DELETE_TIME IS NULL drop
		// the row, while singleBudgetBase still finds it.
		String sql = "UPDATE " + budgetTable + " SET DELETE_TIME ='"+DateUtils.now()+"' WHERE BUDGET_ID='"+BUDGET_ID+"' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		if(n>0){
			// Reading the row after the delete works because singleBudgetBase has no DELETE_TIME
			// filter; the refresh that follows sums only live children, so the deleted child's
			// amounts leave the parent.
			Record budget_old=singleBudgetBase(BUDGET_ID);
			if(budget_old.getInt("BUDGET_LEVEL")==2){
				flashParentBudgetCount(budget_old.getString("BUDGET_FID"));
			}
		}
		return n > 0;
	}

	@Override
	public Record singleBudgetBase(String BUDGET_ID) {
		// An empty or "0" id returns an empty record without a query, and deleted rows are still
		// returned.
		if(BUDGET_ID.equals("") || BUDGET_ID.equals("0")) return new Record();
		String sql = "SELECT * FROM " + budgetTable + " WHERE BUDGET_ID ='"+BUDGET_ID+"' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql, null);
		return rec;
	}

	@Override
	public Record singleBudget(String BUDGET_ID) {
		if(BUDGET_ID.equals("") || BUDGET_ID.equals("0")) return new Record();
		String sql = "SELECT * FROM " + budgetTable + " WHERE 1=1 AND BUDGET_ID ='"+BUDGET_ID+"' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql, null);
		// Only a level-1 budget gets SON, with each live child carrying CHANGE_HISTORY; a level-2
		// record comes back without children.
		if(!rec.isEmpty() && rec.getInt("BUDGET_LEVEL")==1) {
			rec.put("SON", getBudgetSon(rec.getString("BUDGET_ID"),true));
		}
		return rec;
	}
	
	/**
	 * Returns the live level-2 children of a parent in SORT order. With getChangeHistory each
	 * child also gets CHANGE_HISTORY, which costs one query per child plus two budget lookups per
	 * change.
	 */
	public RecordSet getBudgetSon(String BUDGET_FID, boolean getChangeHistory) {
		String sql = "SELECT * FROM " + budgetTable + " WHERE DELETE_TIME IS NULL AND BUDGET_LEVEL=2 AND BUDGET_FID ='"+BUDGET_FID+"' ORDER BY SORT";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		if(getChangeHistory){
			for (Record son : recs) {
				RecordSet recs_change_history = getBudgetChangeAll(son.getString("BUDGET_ID"));
				son.put("CHANGE_HISTORY", recs_change_history);
			}
		}
		return recs;
	}
	
	/**
	 * For each live child of BUDGET_FID, builds one entry per DATE in recs_day, in the same order.
	 * OCCUPY_COUNT sums CONFIRM_REALLY_COUNT of live costs confirmed that day and still unpaid
	 * (PAY_TIME empty), and USED_COUNT sums PAY_REALLY_COUNT of those confirmed that day and
	 * already paid. Both figures are keyed on the confirm day, not the pay day.
	 */
	public RecordSet getBudgetSonReport(String BUDGET_FID, RecordSet recs_day) {
		String sql = "SELECT * FROM " + budgetTable + " WHERE DELETE_TIME IS NULL AND BUDGET_LEVEL=2 AND BUDGET_FID ='"+BUDGET_FID+"' ORDER BY SORT";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		for (Record son : recs) {
			String BUDGET_ID=son.getString("BUDGET_ID");
			RecordSet temp_recs=new RecordSet();
			for (Record count_rec : recs_day) {
				Record temp=new Record();
				temp.put("DATE", count_rec.getString("DATE"));
				// LEFT(CONFIRM_TIME,10) matches rows whose stored time text starts with the
				// yyyy-MM-dd day held in recs_day.
				String sql1 = "SELECT CONFIRM_REALLY_COUNT,CONFIRM_TIME,PAY_TIME,PAY_REALLY_COUNT FROM "+costTable+" WHERE DELETE_TIME IS NULL AND CONFIRM_TIME != '' AND PAY_TIME = '' AND BUDGET_ID='"+BUDGET_ID+"' AND LEFT(CONFIRM_TIME,10)='"+count_rec.getString("DATE")+"' ";
				RecordSet recs1 = se.executeRecordSet(sql1, null);
				float m=0;
				for (Record rec1 : recs1) {
					m=m+rec1.getFloat0("CONFIRM_REALLY_COUNT");
				}
				temp.put("OCCUPY_COUNT", m);
				
				String sql2 = "SELECT CONFIRM_REALLY_COUNT,CONFIRM_TIME,PAY_TIME,PAY_REALLY_COUNT FROM "+costTable+" WHERE DELETE_TIME IS NULL AND CONFIRM_TIME != '' AND PAY_TIME != '' AND BUDGET_ID='"+BUDGET_ID+"' AND LEFT(CONFIRM_TIME,10)='"+count_rec.getString("DATE")+"' ";
				RecordSet recs2 = se.executeRecordSet(sql2, null);
				float n=0;
				for (Record rec2 : recs2) {
					n=n+rec2.getFloat0("PAY_REALLY_COUNT");
				}
				temp.put("USED_COUNT", n);
				
				temp_recs.add(temp);
			}
			son.put("ALL_COUNT", temp_recs);
		}
		return recs;
	}
	
	/**
	 * Lists the year's live level-1 budgets in SORT order with their children under SON; the level
	 * test in the loop always holds, because the query already selects level 1.
	 */
	@Override
	public RecordSet getBudgetAll(String BUDGET_YEAR, boolean getChangeHistory) {
		String sql = "SELECT * FROM " + budgetTable + " WHERE DELETE_TIME IS NULL AND BUDGET_YEAR='"+BUDGET_YEAR+"' AND BUDGET_LEVEL=1 ORDER BY SORT";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		for (Record rec : recs) {
			if(rec.getInt("BUDGET_LEVEL")==1) {
				rec.put("SON", getBudgetSon(rec.getString("BUDGET_ID"), getChangeHistory));
			}
		}
		return recs;
	}
	
	/**
	 * Builds a list of day strings for the requested range. For each level-1 budget of the year it
	 * then computes per-day OCCUPY_COUNT and USED_COUNT over all its live children (ALL_COUNT) and
	 * attaches the same per-child breakdown under SON.
	 */
	@Override
	public RecordSet getBudgetAllForReport(String BUDGET_YEAR, boolean getChangeHistory, String START_TIME, String END_TIME) {
		TimeUtils timeU = new TimeUtils();
		long startTime=Constants.dateString2long(START_TIME);
		long endTime=Constants.dateString2long(END_TIME);
		// When both times convert to 0, the range runs from midnight of the day
		// TimeUtils.getTomorrowDay(-7) returns up to the current time.
		if(startTime==0 && endTime==0){
			startTime=Constants.dateString2long(timeU.getTomorrowDay(-7)+" 00:00:00");
			endTime=DateUtils.nowMillis();
		}
		
		// Whole days between the two instants, truncated, so 3.5 days gives 3. A negative span
		// returns an empty set, and a span under one day yields only endTime's date.
		long day=(endTime-startTime)/(24*60*60*1000);
		RecordSet recs_day=new RecordSet();
		if(day<0) return new RecordSet();
		
		if(day==0){
			Record rec_day=new Record();
			rec_day.put("DATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date(endTime)));
			recs_day.add(rec_day);
		}else{
			// Counts back from endTime, so a span of 3 days gives four dates: endTime's day and
			// the three before it. The trailing 1000L makes the final product a long.
			for(int i=0;i<=day;i++){
				Record rec_day=new Record();
	        	long nowDayMillis=endTime - i*24*60*60*1000L;
	        	String dayStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(nowDayMillis));
	        	rec_day.put("DATE", dayStr);
	        	recs_day.add(rec_day);
	        }
		}
		// Sorted by DATE, so every ALL_COUNT list, parent and child alike, follows one day order.
		recs_day.sort("DATE", true);
		
		String sql = "SELECT * FROM " + budgetTable + " WHERE DELETE_TIME IS NULL AND BUDGET_YEAR='"+BUDGET_YEAR+"' AND BUDGET_LEVEL=1 ORDER BY SORT";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		for (Record rec : recs) {
			String BUDGET_ID=rec.getString("BUDGET_ID");
			RecordSet temp_recs=new RecordSet();
			for (Record count_rec : recs_day) {
				Record temp=new Record();
				temp.put("DATE", count_rec.getString("DATE"));
				// The IN subquery covers every live child of this level-1 budget, so the parent's
				// daily figures are its children's combined.
				String sql1 = "SELECT CONFIRM_REALLY_COUNT,CONFIRM_TIME,PAY_TIME,PAY_REALLY_COUNT FROM "+costTable+" WHERE DELETE_TIME IS NULL AND CONFIRM_TIME != '' AND PAY_TIME = '' AND BUDGET_ID IN (SELECT BUDGET_ID FROM "+budgetTable+" WHERE BUDGET_FID='"+BUDGET_ID+"' AND DELETE_TIME IS NULL) AND LEFT(CONFIRM_TIME,10)='"+count_rec.getString("DATE")+"' ";
				RecordSet recs1 = se.executeRecordSet(sql1, null);
				float m=0;
				for (Record rec1 : recs1) {
					m=m+rec1.getFloat0("CONFIRM_REALLY_COUNT");
				}
				temp.put("OCCUPY_COUNT", m);
				
				String sql2 = "SELECT CONFIRM_REALLY_COUNT,CONFIRM_TIME,PAY_TIME,PAY_REALLY_COUNT FROM "+costTable+" WHERE DELETE_TIME IS NULL AND CONFIRM_TIME != '' AND PAY_TIME != '' AND BUDGET_ID IN (SELECT BUDGET_ID FROM "+budgetTable+" WHERE BUDGET_FID='"+BUDGET_ID+"' AND DELETE_TIME IS NULL)  AND LEFT(CONFIRM_TIME,10)='"+count_rec.getString("DATE")+"' ";
				RecordSet recs2 = se.executeRecordSet(sql2, null);
				float n=0;
				for (Record rec2 : recs2) {
					n=n+rec2.getFloat0("PAY_REALLY_COUNT");
				}
				temp.put("USED_COUNT", n);
				
				temp_recs.add(temp);
			}
			rec.put("ALL_COUNT", temp_recs);
			// Always true for rows from this query; the children reuse recs_day, so parent and
			// child lists line up day by day.
			if(rec.getInt("BUDGET_LEVEL")==1) {
				rec.put("SON", getBudgetSonReport(rec.getString("BUDGET_ID"), recs_day));
			}
		}
		return recs;
	}
	
	/**
	 * Writes the change row first and moves amounts only when that insert succeeded. In the first
	 * branch CHANGE_COUNT is added to the source budget when CHANGE_FLAG is 1 and subtracted when
	 * it is 0; the transfer branch moves it from FROM_BUDGET_ID to TO_BUDGET_ID. BUDGET_COUNT and
	 * NOW_BUDGET_COUNT always move together, and each touched budget's parent is refreshed after
	 * that budget's own writes.
	 */
	@Override
	public boolean saveBudgetChange(Context ctx, String CHANGE_ID, String FROM_BUDGET_ID, String CHANGE_COUNT, String TO_BUDGET_ID, String CHANGE_TYPE, int CHANGE_FLAG, String CHANGE_USER_ID) {
		SQLExecutor se = getSqlExecutor();
		long n=0; 
		String sql = "INSERT INTO " + budgetChangeTable
					+ " (CHANGE_ID, FROM_BUDGET_ID, CHANGE_COUNT, TO_BUDGET_ID, CHANGE_TYPE, CHANGE_USER_ID, CREATE_TIME) VALUES ('"+CHANGE_ID+"','"+FROM_BUDGET_ID+"','"+CHANGE_COUNT+"','"+TO_BUDGET_ID+"','"+CHANGE_TYPE+"','"+CHANGE_USER_ID+"','"+DateUtils.now()+"' ) ";
		n = se.executeUpdate(sql);
		// Read after the insert, on the read side, to get the current amounts and the parent id.
		Record oldBudget=singleBudget(FROM_BUDGET_ID);
		float old_BUDGET_COUNT=oldBudget.getFloat0("BUDGET_COUNT");
		float old_NOW_BUDGET_COUNT=oldBudget.getFloat0("NOW_BUDGET_COUNT");
		if(CHANGE_TYPE.equals("追加") || CHANGE_TYPE.equals("减少")){
			if(n>0){
				float nowBudget=old_BUDGET_COUNT;
				float nowNowBudget=old_NOW_BUDGET_COUNT;
				try {
					// Any other CHANGE_FLAG leaves both amounts at their old values, and so does
					// an unparsable CHANGE_COUNT, because the defaults were set to the old values
					// before the try.
					if(CHANGE_FLAG==1){
						nowBudget=old_BUDGET_COUNT+Float.parseFloat(CHANGE_COUNT);
						nowNowBudget=old_NOW_BUDGET_COUNT+Float.parseFloat(CHANGE_COUNT);
					}
					if(CHANGE_FLAG==0){
						nowBudget=old_BUDGET_COUNT-Float.parseFloat(CHANGE_COUNT);
						nowNowBudget=old_NOW_BUDGET_COUNT-Float.parseFloat(CHANGE_COUNT);
					}
				} catch (Exception e) {}
				flashBudgetOld(FROM_BUDGET_ID, String.valueOf(nowBudget));
				flashBudgetNow(FROM_BUDGET_ID, String.valueOf(nowNowBudget));
				flashParentBudgetCount(oldBudget.getString("BUDGET_FID"));
			}
		}
		if(CHANGE_TYPE.equals("转移")){
			if(n>0){
				// With no target the method returns false after the change row is written and
				// before any amount moves.
				if(TO_BUDGET_ID.equals("")) return false;
				
				// Defaults here are 0, so an unparsable CHANGE_COUNT writes 0 to both source
				// amounts. With a valid count, a source at 500/400 and a target at 200/200 that
				// move 100 end at 400/300 and 300/300.
				float nowBudget=0;
				float nowNowBudget=0;
				try {
					nowBudget=old_BUDGET_COUNT-Float.parseFloat(CHANGE_COUNT);
					nowNowBudget=old_NOW_BUDGET_COUNT-Float.parseFloat(CHANGE_COUNT);
				} catch (Exception e) {}
				flashBudgetOld(FROM_BUDGET_ID, String.valueOf(nowBudget));
				flashBudgetNow(FROM_BUDGET_ID, String.valueOf(nowNowBudget));
				flashParentBudgetCount(oldBudget.getString("BUDGET_FID"));
				
				// The target is read only after the source and its parent are written, so when
				// both share a parent the second refresh sees both new values.
				Record newBudget=singleBudget(TO_BUDGET_ID);
				float new_BUDGET_COUNT=newBudget.getFloat0("BUDGET_COUNT");
				float new_NOW_BUDGET_COUNT=newBudget.getFloat0("NOW_BUDGET_COUNT");
				float old_new_nowBudget=0;
				float new_new_nowBudget=0;
				try {
					old_new_nowBudget=new_BUDGET_COUNT+Float.parseFloat(CHANGE_COUNT);
					new_new_nowBudget=new_NOW_BUDGET_COUNT+Float.parseFloat(CHANGE_COUNT);
				} catch (Exception e) {}
				flashBudgetOld(TO_BUDGET_ID, String.valueOf(old_new_nowBudget));
				flashBudgetNow(TO_BUDGET_ID, String.valueOf(new_new_nowBudget));
				flashParentBudgetCount(newBudget.getString("BUDGET_FID"));
			}
		}
		return n > 0;
	}

	/**
	 * Returns every change where the budget is source or target, newest first. Each row gets
	 * FROM_BUDGET and TO_BUDGET from singleBudgetBase, which gives an empty record for an empty or
	 * "0" id such as an empty TO_BUDGET_ID.
	 */
	@Override
	public RecordSet getBudgetChangeAll(String BUDGET_ID) {
		String sql = "SELECT * FROM " + budgetChangeTable + " WHERE (FROM_BUDGET_ID='"+BUDGET_ID+"' OR TO_BUDGET_ID='"+BUDGET_ID+"') ORDER BY CREATE_TIME DESC";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		for (Record rec : recs) {
			Record FROM_BUDGET=singleBudgetBase(rec.getString("FROM_BUDGET_ID"));
			rec.put("FROM_BUDGET", FROM_BUDGET);
			Record TO_BUDGET=singleBudgetBase(rec.getString("TO_BUDGET_ID"));
			rec.put("TO_BUDGET", TO_BUDGET);
		}
		return recs;
	}
	//费用支出---------------------------------------------------------------------------------------
	@Override
	public boolean saveExpense(Context ctx, String EXPENSE_ID, String EXPENSE_YEAR, String EXPENSE_NAME, int EXPENSE_LEVEL, int EXPENSE_FLAG, String EXPENSE_FID) {
		
		// Follows the budget duplicate rule: a live expense with the same year, name, level and
		// parent blocks the insert. No parent refresh follows, because expenses carry no amounts.
		Record rec=existsLevelExpenseNew(EXPENSE_YEAR, EXPENSE_NAME, EXPENSE_LEVEL, EXPENSE_FID);
		if(!rec.isEmpty()) return false;
		
		String sql = "INSERT INTO " + expenseTable
				+ " (EXPENSE_ID, EXPENSE_YEAR, EXPENSE_NAME, EXPENSE_LEVEL, EXPENSE_FLAG, EXPENSE_FID,CREATE_TIME) VALUES ('"+EXPENSE_ID+"','"+EXPENSE_YEAR+"','"+EXPENSE_NAME+"','"+EXPENSE_LEVEL+"','"+EXPENSE_FLAG+"','"+EXPENSE_FID+"','"+DateUtils.now()+"' ) ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}
	
	/**
	 * Selects only EXPENSE_ID, since callers only test whether the record is empty; levels 0 and 9
	 * skip the level filter.
	 */
	public Record existsLevelExpenseNew(String EXPENSE_YEAR, String EXPENSE_NAME, int EXPENSE_LEVEL, String EXPENSE_FID){
		String sql="SELECT EXPENSE_ID FROM " + expenseTable + " WHERE DELETE_TIME IS NULL ";
		if (!EXPENSE_YEAR.equals(""))  sql += " AND EXPENSE_YEAR = '"+EXPENSE_YEAR+"' "; 				
		if (!EXPENSE_NAME.equals("")) sql += " AND EXPENSE_NAME = '"+EXPENSE_NAME+"' "; 	
		if(EXPENSE_LEVEL!=0 && EXPENSE_LEVEL!=9) sql += " AND EXPENSE_LEVEL = '"+EXPENSE_LEVEL+"' ";
		if (!EXPENSE_FID.equals("")) sql += " AND EXPENSE_FID = '"+EXPENSE_FID+"' ";
		SQLExecutor se = read_getSqlExecutor();
		return se.executeRecord(sql, null);
	}

	public Record existsLevelExpenseUpdate(String EXPENSE_YEAR, String EXPENSE_ID, String EXPENSE_NAME, int EXPENSE_LEVEL, String EXPENSE_FID){
		String sql="SELECT EXPENSE_ID FROM " + expenseTable + " WHERE DELETE_TIME IS NULL ";
		if (!EXPENSE_ID.equals("")) sql += " AND EXPENSE_ID <> '"+EXPENSE_ID+"' "; 
		if (!EXPENSE_YEAR.equals("")) sql += " AND EXPENSE_YEAR = '"+EXPENSE_YEAR+"' "; 				
		if (!EXPENSE_NAME.equals("")) sql += " AND EXPENSE_NAME = '"+EXPENSE_NAME+"' "; 	
		if(EXPENSE_LEVEL!=0 && EXPENSE_LEVEL!=9) sql += " AND EXPENSE_LEVEL = '"+EXPENSE_LEVEL+"' ";
		if (!EXPENSE_FID.equals("")) sql += " AND EXPENSE_FID = '"+EXPENSE_FID+"' ";
		SQLExecutor se = read_getSqlExecutor();
		return se.executeRecord(sql, null);
	}
	
	@Override
	public boolean updateExpense(String EXPENSE_ID, String EXPENSE_NAME, int EXPENSE_FLAG) {
		// Passing an empty year, an empty parent and level 0 makes the rename check global: the
		// new name must not belong to any other live expense of any year, level or parent.
		Record rec=existsLevelExpenseUpdate("", EXPENSE_ID, EXPENSE_NAME, 0, "");
		if(!rec.isEmpty()) return false;
		
		String sql = "UPDATE " + expenseTable + " SET EXPENSE_NAME='"+EXPENSE_NAME+"',EXPENSE_FLAG='"+EXPENSE_FLAG+"' WHERE EXPENSE_ID='"+EXPENSE_ID+"' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}
	
	@Override
	public boolean updateExpenseSort(String EXPENSE_ID,  int SORT) {
		String sql = "UPDATE " + expenseTable + " SET SORT='"+SORT+"' WHERE EXPENSE_ID='"+EXPENSE_ID+"' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	@Override
	public boolean deleteExpense(String EXPENSE_ID) {
		// Soft delete only; children and rows in the budget-expense table are not changed.
		String sql = "UPDATE " + expenseTable + " SET DELETE_TIME ='"+DateUtils.now()+"' WHERE EXPENSE_ID='"+EXPENSE_ID+"' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	@Override
	public Record singleExpenseBase(String EXPENSE_ID) {
		if(EXPENSE_ID.equals("") || EXPENSE_ID.equals("0")) return new Record();
		String sql = "SELECT * FROM " + expenseTable + " WHERE EXPENSE_ID ='"+EXPENSE_ID+"' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql, null);
		return rec;
	}

	@Override
	public Record singleExpense(String EXPENSE_ID) {
		if(EXPENSE_ID.equals("") || EXPENSE_ID.equals("0")) return new Record();
		String sql = "SELECT * FROM " + expenseTable + " WHERE 1=1 AND EXPENSE_ID ='"+EXPENSE_ID+"' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql, null);
		// Only a level-1 expense gets its live children under SON.
		if(!rec.isEmpty() && rec.getInt("EXPENSE_LEVEL")==1) {
			rec.put("SON", getExpenseSon(rec.getString("EXPENSE_ID")));
		}			
		return rec;
	}
	
	/**
	 * Live level-2 expenses under one parent in SORT order, with no budget filter.
	 */
	public RecordSet getExpenseSon(String EXPENSE_FID) {
		String sql = "SELECT * FROM " + expenseTable + " WHERE DELETE_TIME IS NULL AND EXPENSE_LEVEL=2 AND EXPENSE_FID ='"+EXPENSE_FID+"' ORDER BY SORT";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		return recs;
	}

	/**
	 * The year's live level-1 expenses, each with all of its live children; the level test in the
	 * loop always passes.
	 */
	@Override
	public RecordSet getExpenseAll(String EXPENSE_YEAR) {
		String sql = "SELECT * FROM " + expenseTable + " WHERE DELETE_TIME IS NULL AND EXPENSE_YEAR='"+EXPENSE_YEAR+"' AND EXPENSE_LEVEL=1 ORDER BY SORT";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		for (Record rec : recs) {
			if(rec.getInt("EXPENSE_LEVEL")==1) {
				rec.put("SON", getExpenseSon(rec.getString("EXPENSE_ID")));
			}
		}
		return recs;
	}
	
	/**
	 * Returns the year's full expense tree and marks each child with HAS 1 when a link to
	 * BUDGET_ID exists and 0 otherwise, at one lookup per child; parents are not marked.
	 */
	@Override
	public RecordSet getExpenseAllByBudget(String EXPENSE_YEAR, String BUDGET_ID) {
		String sql = "SELECT * FROM " + expenseTable + " WHERE DELETE_TIME IS NULL AND EXPENSE_YEAR='"+EXPENSE_YEAR+"' AND EXPENSE_LEVEL=1 ORDER BY SORT";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		for (Record rec : recs) {
			if(rec.getInt("EXPENSE_LEVEL")==1) {
				RecordSet recs_son = getExpenseSon(rec.getString("EXPENSE_ID"));
				
				for (Record rec_son : recs_son) {
					RecordSet recs_sexists =existsExpenseBudget(rec_son.getString("EXPENSE_ID"), BUDGET_ID);
					if(recs_sexists.size()>0){
						rec_son.put("HAS", 1);
					}else{
						rec_son.put("HAS", 0);
					}
				}
				
				rec.put("SON", recs_son);
			}
		}
		return recs;
	}
	
	/**
	 * Lists only linked expenses. A parent appears when it has its own link row, which
	 * saveBudgetExpense writes along with a child, and its SON holds only linked children. No year
	 * filter applies.
	 */
	@Override
	public RecordSet getExpenseAllByBudgetSel(String BUDGET_ID) {
		String sql = "SELECT * FROM " + expenseTable + " WHERE DELETE_TIME IS NULL AND EXPENSE_LEVEL=1 AND EXPENSE_ID IN (SELECT EXPENSE_ID FROM "+budgetExpenseTable+" WHERE BUDGET_ID='"+BUDGET_ID+"') ORDER BY SORT";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		for (Record rec : recs) {
			if(rec.getInt("EXPENSE_LEVEL")==1) {
				String sql1 = "SELECT * FROM " + expenseTable + " WHERE DELETE_TIME IS NULL AND EXPENSE_LEVEL=2 AND EXPENSE_FID ='"+rec.getString("EXPENSE_ID")+"' AND EXPENSE_ID IN (SELECT EXPENSE_ID FROM "+budgetExpenseTable+" WHERE BUDGET_ID='"+BUDGET_ID+"') ORDER BY SORT";
				RecordSet recs_son = se.executeRecordSet(sql1, null);
				rec.put("SON", recs_son);
			}
		}
		return recs;
	}

	/**
	 * Links the expense and then its parent, so the linked-tree queries can find the parent; the
	 * parent insert runs after every successful child link, and its result is ignored.
	 */
	private boolean saveBudgetExpense(String BUDGET_ID, String EXPENSE_ID) {
		boolean b=insertBudgetExpense(BUDGET_ID, EXPENSE_ID);
		if(b){
			insertBudgetExpense(BUDGET_ID, singleExpenseBase(EXPENSE_ID).getString("EXPENSE_FID"));
		}
		return b;
	}

	private boolean insertBudgetExpense(String BUDGET_ID, String EXPENSE_ID) {
		String sql = "INSERT INTO " + budgetExpenseTable+ " (BUDGET_ID, EXPENSE_ID) VALUES ('"+BUDGET_ID+"','"+EXPENSE_ID+"') ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}
	
	private RecordSet getExpenseSonByBudget(String EXPENSE_FID, String BUDGET_ID) {
		String sql = "SELECT * FROM " + expenseTable + " WHERE DELETE_TIME IS NULL AND EXPENSE_LEVEL=2 AND EXPENSE_ID IN (SELECT EXPENSE_ID FROM "+budgetExpenseTable+" WHERE BUDGET_ID='"+BUDGET_ID+"') AND EXPENSE_FID ='"+EXPENSE_FID+"' ORDER BY SORT";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		return recs;
	}
	
	/**
	 * All link rows for one expense-budget pair; an empty set means the pair is not linked.
	 */
	private RecordSet existsExpenseBudget(String EXPENSE_ID, String BUDGET_ID) {
		String sql = "SELECT * FROM " + budgetExpenseTable + " WHERE EXPENSE_ID='"+EXPENSE_ID+"' AND BUDGET_ID='"+BUDGET_ID+"' ";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		return recs;
	}
	
	private boolean deleteBudgetExpense(String BUDGET_ID, String EXPENSE_ID) {
		String sql = "DELETE FROM " + budgetExpenseTable + " WHERE BUDGET_ID='"+BUDGET_ID+"' AND EXPENSE_ID='"+EXPENSE_ID+"' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	/**
	 * Toggles a link. An unlinked pair gets the expense and its parent linked; a linked pair has
	 * the expense unlinked, and the parent too when no sibling stays linked. It returns true in
	 * every case.
	 */
	@Override
	public boolean linkBudgetExpense(String BUDGET_ID, String EXPENSE_ID) {
		RecordSet recs_exists =existsExpenseBudget(EXPENSE_ID, BUDGET_ID);
		
		if(recs_exists.size()<=0){
			saveBudgetExpense(BUDGET_ID,  EXPENSE_ID);
		}else{
			Record rec=singleExpenseBase(EXPENSE_ID);
			String EXPENSE_FID=rec.getString("EXPENSE_FID");
			RecordSet recs_brother =getExpenseSon(EXPENSE_FID);
			String broIdStr=recs_brother.joinColumnValues("EXPENSE_ID", ",");
			RecordSet all_in=getExpenseByExpenseStr(broIdStr);
			// Counts this budget's link rows among all live siblings, the expense itself included,
			// so a count of 1 means only the link being removed. Example: with siblings A and B
			// linked, unlinking A sees 2 and keeps the parent, and unlinking B next sees 1 and
			// removes it.
			int linked=0;
			for (Record r : all_in) {
				if(BUDGET_ID.equals(r.getString("BUDGET_ID"))) linked++;
			}
			if(linked<=1){
				deleteBudgetExpense(BUDGET_ID, EXPENSE_FID);
			}
			deleteBudgetExpense(BUDGET_ID, EXPENSE_ID);
		}
		
		return true;
	}

	private RecordSet getExpenseByExpenseStr(String ExpenseStr) {
		// The comma-joined id list goes straight into IN (...). An empty list returns an empty set
		// without a query, which gives a count of 0 and makes linkBudgetExpense remove the parent
		// link.
		if(ExpenseStr.length()<=0) return new RecordSet();
		String sql = "SELECT * FROM " + budgetExpenseTable + " WHERE EXPENSE_ID IN ("+ExpenseStr+")";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		return recs;
	}
	
	/**
	 * Linked live level-1 expenses, each with only its linked live children, and no year filter.
	 */
	@Override
	public RecordSet getExpenseByBudget(String BUDGET_ID) {
		String sql = "SELECT * FROM " + expenseTable + " WHERE DELETE_TIME IS NULL AND EXPENSE_ID IN (SELECT EXPENSE_ID FROM "+budgetExpenseTable+" WHERE BUDGET_ID='"+BUDGET_ID+"') AND EXPENSE_LEVEL=1 ORDER BY SORT";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		for (Record rec : recs) {
			if(rec.getInt("EXPENSE_LEVEL")==1) {
				rec.put("SON", getExpenseSonByBudget(rec.getString("EXPENSE_ID"),BUDGET_ID));
			}
		}
		return recs;
	}
	// 费用申请------------------------------------------------------------------------------------------
	@Override
	public boolean saveCost(Context ctx, String COST_ID, String BUDGET_ID, String EXPENSE_ID, String COST_TYPE, String COST_NAME, String COST_APPLY_COUNT, String APPLY_USER_ID, String MEMO) {
		// Records an application only: confirm and pay fields stay unset and no budget amount
		// moves. APPLY_TIME and CREATE_TIME come from two separate DateUtils.now() calls.
		String sql = "INSERT INTO " + costTable+ " (COST_ID, BUDGET_ID, EXPENSE_ID, COST_TYPE, COST_NAME, COST_APPLY_COUNT, APPLY_USER_ID,APPLY_TIME,MEMO,CREATE_TIME) VALUES ('"+COST_ID+"','"+BUDGET_ID+"','"+EXPENSE_ID+"','"+COST_TYPE+"','"+escapeSql(COST_NAME)+"','"+COST_APPLY_COUNT+"','"+APPLY_USER_ID+"','"+DateUtils.now()+"','"+escapeSql(MEMO)+"','"+DateUtils.now()+"' ) ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}
	
	/**
	 * Inserts a cost applied, confirmed and paid at the same TIME for the full COST_COUNT, then
	 * lowers NOW_BUDGET_COUNT by that amount without passing through OCCUPY_COUNT.
	 */
	@Override
	public boolean saveCostCw(Context ctx, String COST_ID, String BUDGET_ID, String EXPENSE_ID, String COST_TYPE, String COST_NAME, String COST_COUNT, String APPLY_USER_ID, String TIME, String MEMO, String CONFIRM_USER_ID, int INVOICE, String INVOICE_COUNT, int INVOICE_PAPER_COUNT, int PAY_FLAG, String PAY_TYPE, int DATA_TYPE) {
		String sql = "INSERT INTO " + costTable+ " (COST_ID, BUDGET_ID, EXPENSE_ID, COST_TYPE, COST_NAME, COST_APPLY_COUNT, APPLY_USER_ID,APPLY_TIME,MEMO,CREATE_TIME,CONFIRM_USER_ID,CONFIRM_TIME,CONFIRM_REALLY_COUNT,INVOICE,INVOICE_COUNT,INVOICE_PAPER_COUNT,PAY_FLAG,PAY_TYPE,PAY_TIME,PAY_REALLY_COUNT,DATA_TYPE) VALUES ('"+COST_ID+"','"+BUDGET_ID+"','"+EXPENSE_ID+"','"+COST_TYPE+"','"+escapeSql(COST_NAME)+"','"+COST_COUNT+"','"+APPLY_USER_ID+"','"+TIME+"','"+escapeSql(MEMO)+"','"+TIME+"','"+CONFIRM_USER_ID+"','"+TIME+"','"+COST_COUNT+"','"+INVOICE+"','"+INVOICE_COUNT+"','"+INVOICE_PAPER_COUNT+"','"+PAY_FLAG+"','"+PAY_TYPE+"','"+TIME+"','"+COST_COUNT+"','"+DATA_TYPE+"' ) ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		if(n>0){
			reduceBudgetUsed(BUDGET_ID, COST_COUNT);
		}
		return n > 0;
	}

	/**
	 * Inserts a cost already confirmed but unpaid (PAY_FLAG 0, no pay time) and reserves
	 * COST_COUNT in OCCUPY_COUNT. The reservation's result, which is false when the amount exceeds
	 * what is available, does not affect the return value.
	 */
	@Override
	public boolean saveCostCwForCg(Context ctx, String COST_ID, String BUDGET_ID, String EXPENSE_ID, String COST_TYPE, String COST_NAME, String COST_COUNT, String APPLY_USER_ID, String TIME, String MEMO, String CONFIRM_USER_ID, String PAY_TYPE, int DATA_TYPE, String OTHER_ID) {
		String sql = "INSERT INTO " + costTable+ " (COST_ID, BUDGET_ID, EXPENSE_ID, COST_TYPE, COST_NAME, COST_APPLY_COUNT, APPLY_USER_ID,APPLY_TIME,MEMO,CREATE_TIME,CONFIRM_USER_ID,CONFIRM_TIME,CONFIRM_REALLY_COUNT,PAY_FLAG,PAY_TYPE,DATA_TYPE,OTHER_ID) VALUES ('"+COST_ID+"','"+BUDGET_ID+"','"+EXPENSE_ID+"','"+COST_TYPE+"','"+COST_NAME+"','"+COST_COUNT+"','"+APPLY_USER_ID+"','"+TIME+"','"+MEMO+"','"+TIME+"','"+CONFIRM_USER_ID+"','"+TIME+"','"+COST_COUNT+"','"+0+"','"+PAY_TYPE+"','"+DATA_TYPE+"','"+OTHER_ID+"' ) ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		if(n>0){
			addOccupyBudget(BUDGET_ID, COST_COUNT);
		}
		return n > 0;
	}
	
	/**
	 * Soft delete that leaves OCCUPY_COUNT and the balance unchanged.
	 */
	@Override
	public boolean deleteCostForCg(String COST_ID) {
		String sql = "UPDATE " + costTable + " SET DELETE_TIME ='"+DateUtils.now()+"' WHERE COST_ID='"+COST_ID+"' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}
	
	@Override
	public boolean saveCostCwForCgPay(Context ctx, String COST_ID, int INVOICE, String INVOICE_COUNT,
			int INVOICE_PAPER_COUNT, String COST_COUNT) {
		// The cost is read before the update to get its budget. Paying COST_COUNT removes that
		// amount from OCCUPY_COUNT and from NOW_BUDGET_COUNT: NOW 1000 with OCCUPY 300, paying
		// 300, gives NOW 700 with OCCUPY 0, so 700 is still available.
		Record rec=singleCost(COST_ID);
		String sql = "UPDATE " + costTable + " SET INVOICE='"+INVOICE+"',INVOICE_COUNT='"+INVOICE_COUNT+"',INVOICE_PAPER_COUNT='"+INVOICE_PAPER_COUNT+"',PAY_FLAG='1',PAY_TIME='"+DateUtils.now()+"',PAY_REALLY_COUNT='"+COST_COUNT+"' WHERE COST_ID='"+COST_ID+"' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		
		if(n>0){
			deleteOccupyBudget(rec.getString("BUDGET_ID"), COST_COUNT);
			reduceBudgetUsed(rec.getString("BUDGET_ID"), COST_COUNT);
		}
		return n > 0;
	}
	
	@Override
	public Record getCostIdByOtherId(int DATA_TYPE, String OTHER_ID) {
		// Returns the whole first cost row for the DATA_TYPE and OTHER_ID pair, not just its id.
		String sql = "SELECT * FROM " + costTable + " WHERE DATA_TYPE='"+DATA_TYPE+"' AND OTHER_ID='"+OTHER_ID+"' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec=se.executeRecordSet(sql, null).getFirstRecord();
		return rec;
	}
	
	/**
	 * Returns 5 when COST_COUNT exceeds what NEW_BUDGET_ID has available and 9 when it does not
	 * parse, with nothing changed in either case; otherwise it returns 1 whether or not the row
	 * update matched. The check runs before the old amount is given back, so for the same budget,
	 * with 100 available, an old cost of 80 and a new one of 150 gives 5.
	 */
	@Override
	public int updateCostCw(Context ctx, String COST_ID, String NEW_BUDGET_ID, String EXPENSE_ID, String COST_TYPE, String COST_NAME, String COST_COUNT, String APPLY_USER_ID, String TIME, String MEMO, int INVOICE, String INVOICE_COUNT, int INVOICE_PAPER_COUNT, int PAY_FLAG, String PAY_TYPE) {
		//判断当前预算归属的预算，可用预算是否够费用申请金额
		float can_used=getBudgetCanUsedCount(NEW_BUDGET_ID);
		try {
			float cost=Float.parseFloat(COST_COUNT);
			if(cost>can_used){
				return 5;
			}
		} catch (Exception e) {
			return 9;
		}
		//1，返还老预算的金额 及预算费用
		Record record=singleCost(COST_ID);
		String old_budget_id=record.getString("BUDGET_ID");
		// COST_APPLY_COUNT is the amount that goes back into the old budget's NOW_BUDGET_COUNT;
		// OCCUPY_COUNT is not touched.
		String old_c=record.getString("COST_APPLY_COUNT");
		//老预算加回去
		addBudgetUsed(old_budget_id, old_c);
		
		//2，把新的报销内容修改一下
		String sql = "UPDATE " + costTable + " SET BUDGET_ID='"+NEW_BUDGET_ID+"',EXPENSE_ID='"+EXPENSE_ID+"',COST_TYPE='"+COST_TYPE+"',COST_NAME='"+escapeSql(COST_NAME)+"',COST_APPLY_COUNT='"+COST_COUNT+"',APPLY_USER_ID='"+APPLY_USER_ID+"',APPLY_TIME='"+TIME+"',MEMO='"+escapeSql(MEMO)+"',CONFIRM_TIME='"+TIME+"',CONFIRM_REALLY_COUNT='"+COST_COUNT+"',INVOICE='"+INVOICE+"',INVOICE_COUNT='"+INVOICE_COUNT+"',INVOICE_PAPER_COUNT='"+INVOICE_PAPER_COUNT+"',PAY_FLAG='"+PAY_FLAG+"',PAY_TYPE='"+PAY_TYPE+"',PAY_TIME='"+TIME+"',PAY_REALLY_COUNT='"+COST_COUNT+"' WHERE COST_ID='"+COST_ID+"' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		if(n>0){
			//新预算减掉费用
			reduceBudgetUsed(NEW_BUDGET_ID, COST_COUNT);
		}
		
		//3，返回成功
		return 1;
	}

	/**
	 * Reserves an amount on a budget. It returns false when the amount does not parse or exceeds
	 * NOW_BUDGET_COUNT minus OCCUPY_COUNT; otherwise it adds the amount to OCCUPY_COUNT and
	 * refreshes the parent. Example: with NOW 1000 and OCCUPY 800, 250 is refused and 200 is
	 * accepted, leaving 0 available.
	 */
	public boolean addOccupyBudget(String BUDGET_ID, String OCCUPY_COUNT) {
		Record budget=singleBudget(BUDGET_ID);
		float can_used=getBudgetCanUsedCount(BUDGET_ID);
		try {
			float amount=Float.parseFloat(OCCUPY_COUNT);
			if(amount>can_used) return false;
		} catch (Exception e) {
			return false;
		}
		float old_OCCUPY_COUNT=budget.getFloat0("OCCUPY_COUNT");
		float new_OCCUPY_COUNT=0;
		try {
			new_OCCUPY_COUNT=old_OCCUPY_COUNT+Float.parseFloat(OCCUPY_COUNT);
		} catch (Exception e) {}
		
		flashBudgetOccupy(BUDGET_ID, String.valueOf(new_OCCUPY_COUNT));
		flashParentBudgetCount(budget.getString("BUDGET_FID"));
		return true;
	}
	
	/**
	 * Subtracts from OCCUPY_COUNT without a bound check; if the amount does not parse,
	 * OCCUPY_COUNT is written as 0. It returns true in every case.
	 */
	public boolean deleteOccupyBudget(String BUDGET_ID, String OCCUPY_COUNT) {
		Record budget=singleBudget(BUDGET_ID);
		
		float old_OCCUPY_COUNT=budget.getFloat0("OCCUPY_COUNT");
		float new_OCCUPY_COUNT=0;
		try {
			new_OCCUPY_COUNT=old_OCCUPY_COUNT-Float.parseFloat(OCCUPY_COUNT);
		} catch (Exception e) {}
		
		flashBudgetOccupy(BUDGET_ID, String.valueOf(new_OCCUPY_COUNT));
		flashParentBudgetCount(budget.getString("BUDGET_FID"));
		return true;
	}
	
	/**
	 * What can still be spent is balance minus reservation, for example 1000 - 300 = 700.
	 */
	public float getBudgetCanUsedCount(String BUDGET_ID) {
		Record budget=singleBudget(BUDGET_ID);
		float f_NOW_BUDGET_COUNT=budget.getFloat0("NOW_BUDGET_COUNT");
		float f_OCCUPY_COUNT=budget.getFloat0("OCCUPY_COUNT");
		float diff=f_NOW_BUDGET_COUNT-f_OCCUPY_COUNT;
		return diff;
	}
	
	/**
	 * Gives an amount back to NOW_BUDGET_COUNT, the reverse of reduceBudgetUsed, and refreshes the
	 * parent. The first parse only validates the input, and an unparsable amount returns false
	 * with nothing written.
	 */
	public boolean addBudgetUsed(String BUDGET_ID, String USED_BUDGET_COUNT) {
		Record budget=singleBudget(BUDGET_ID);
		float can_used=getBudgetCanUsedCount(BUDGET_ID);
		try {
			Float.parseFloat(USED_BUDGET_COUNT);
		} catch (Exception e) {
			return false;
		}
		float old_NOW_BUDGET_COUNT=budget.getFloat0("NOW_BUDGET_COUNT");
		float new_NOW_BUDGET_COUNT=0;
		try {
			new_NOW_BUDGET_COUNT=old_NOW_BUDGET_COUNT+Float.parseFloat(USED_BUDGET_COUNT);
		} catch (Exception e) {}
		flashBudgetNow(BUDGET_ID, String.valueOf(new_NOW_BUDGET_COUNT));
		flashParentBudgetCount(budget.getString("BUDGET_FID"));
		return true;
	}
	
	/**
	 * Takes a paid amount off NOW_BUDGET_COUNT with no lower bound. It returns false only when the
	 * amount does not parse, and then nothing is written.
	 */
	public boolean reduceBudgetUsed(String BUDGET_ID, String USED_BUDGET_COUNT) {
		Record budget=singleBudget(BUDGET_ID);
		float old_NOW_BUDGET_COUNT=budget.getFloat0("NOW_BUDGET_COUNT");
		float new_NOW_BUDGET_COUNT=0;
		try {
			new_NOW_BUDGET_COUNT=old_NOW_BUDGET_COUNT-Float.parseFloat(USED_BUDGET_COUNT);
		} catch (Exception e) {
			return false;
		}
		flashBudgetNow(BUDGET_ID, String.valueOf(new_NOW_BUDGET_COUNT));
		flashParentBudgetCount(budget.getString("BUDGET_FID"));
		return true;
	}
	
	/**
	 * Edits the application's fields only; a changed BUDGET_ID or COST_APPLY_COUNT moves no
	 * reserved or spent amount.
	 */
	@Override
	public boolean updateCostInfo(String COST_ID, String BUDGET_ID, String EXPENSE_ID, String COST_NAME, String COST_APPLY_COUNT, String MEMO) {
		String sql = "UPDATE " + costTable + " SET BUDGET_ID='"+BUDGET_ID+"',EXPENSE_ID='"+EXPENSE_ID+"',COST_NAME='"+escapeSql(COST_NAME)+"',COST_APPLY_COUNT='"+COST_APPLY_COUNT+"',MEMO='"+escapeSql(MEMO)+"' WHERE COST_ID='"+COST_ID+"' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}
	
	/**
	 * Soft-deletes an application, then releases COST_APPLY_COUNT from its budget's OCCUPY_COUNT;
	 * singleCostBase can still read the deleted row because it does not filter on DELETE_TIME.
	 */
	@Override
	public boolean deleteCost(String COST_ID) {
		String sql = "UPDATE " + costTable + " SET DELETE_TIME ='"+DateUtils.now()+"' WHERE COST_ID='"+COST_ID+"' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		
		if(n>0){
			Record cost=singleCostBase(COST_ID);
			if(!cost.isEmpty()){
				deleteOccupyBudget(cost.getString("BUDGET_ID"), cost.getString("COST_APPLY_COUNT"));
			}
		}
		return n > 0;
	}
	
	/**
	 * Soft-deletes a paid record and gives COST_APPLY_COUNT back to the budget balance through
	 * addBudgetUsed.
	 */
	@Override
	public boolean deleteCostCw(String COST_ID) {
		
		String sql = "UPDATE " + costTable + " SET DELETE_TIME ='"+DateUtils.now()+"' WHERE COST_ID='"+COST_ID+"' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		
		if(n>0){
			Record cost=singleCostBase(COST_ID);
			if(!cost.isEmpty()){
				addBudgetUsed(cost.getString("BUDGET_ID"), cost.getString("COST_APPLY_COUNT"));
			}
		}
		return n > 0;
	}

	/**
	 * Marks the cost confirmed, then tries to reserve CONFIRM_REALLY_COUNT on its budget. When the
	 * reservation is refused, the confirm fields are reset to an empty user and time with an
	 * amount of 0, and false is returned.
	 */
	@Override
	public boolean updateCostConfirm(String COST_ID, String CONFIRM_USER_ID, String CONFIRM_REALLY_COUNT) {
		
		String sql = "UPDATE " + costTable + " SET CONFIRM_USER_ID='"+CONFIRM_USER_ID+"',CONFIRM_REALLY_COUNT='"+CONFIRM_REALLY_COUNT+"',CONFIRM_TIME='"+DateUtils.now()+"' WHERE COST_ID='"+COST_ID+"' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		if(n>0){
			Record old_cost=singleCostBase(COST_ID);
			if(!addOccupyBudget(old_cost.getString("BUDGET_ID"), CONFIRM_REALLY_COUNT)){
				se.executeUpdate("UPDATE " + costTable + " SET CONFIRM_USER_ID='',CONFIRM_REALLY_COUNT='0',CONFIRM_TIME='' WHERE COST_ID='"+COST_ID+"' ");
				return false;
			}
		}
		return n > 0;
	}

	/**
	 * The row is read before the update to get its budget. After marking it paid, PAY_REALLY_COUNT
	 * is released from OCCUPY_COUNT and taken off the balance. If taking it off fails, the
	 * reservation is restored and the confirm fields are cleared, while the pay fields set above
	 * remain.
	 */
	@Override
	public boolean updateCostPay(String COST_ID, int INVOICE, String INVOICE_COUNT, int INVOICE_PAPER_COUNT, String PAY_TYPE, String PAY_REALLY_COUNT) {
		Record old_cost=singleCostBase(COST_ID);
		
		String sql = "UPDATE " + costTable + " SET PAY_FLAG=1,INVOICE='"+INVOICE+"',INVOICE_COUNT='"+INVOICE_COUNT+"',INVOICE_PAPER_COUNT='"+INVOICE_PAPER_COUNT+"',PAY_TYPE='"+PAY_TYPE+"',PAY_TIME='"+DateUtils.now()+"',PAY_REALLY_COUNT='"+PAY_REALLY_COUNT+"' WHERE COST_ID='"+COST_ID+"' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		if(n>0){
			boolean m=deleteOccupyBudget(old_cost.getString("BUDGET_ID"), PAY_REALLY_COUNT);
			if(m){
				boolean p=reduceBudgetUsed(old_cost.getString("BUDGET_ID"), String.valueOf(PAY_REALLY_COUNT));
				if(!p){
					addOccupyBudget(old_cost.getString("BUDGET_ID"), PAY_REALLY_COUNT);
					se.executeUpdate("UPDATE " + costTable + " SET CONFIRM_USER_ID='',CONFIRM_REALLY_COUNT='0',CONFIRM_TIME='' WHERE COST_ID='"+COST_ID+"' ");
				}
			}else{
				se.executeUpdate("UPDATE " + costTable + " SET CONFIRM_USER_ID='',CONFIRM_REALLY_COUNT='0',CONFIRM_TIME='' WHERE COST_ID='"+COST_ID+"' ");
			}
		}
		return n > 0;
	}

	/**
	 * Raw cost row, deleted rows included; an empty or "0" id returns an empty record without a
	 * query.
	 */
	@Override
	public Record singleCostBase(String COST_ID) {
		if(COST_ID.equals("") || COST_ID.equals("0")) return new Record();
		String sql = "SELECT * FROM " + costTable + " WHERE COST_ID ='"+COST_ID+"' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql, null);
		return rec;
	}

	/**
	 * Same lookup as singleCostBase, followed by formatCost enrichment.
	 */
	@Override
	public Record singleCost(String COST_ID) {
		if(COST_ID.equals("") || COST_ID.equals("0")) return new Record();
		String sql = "SELECT * FROM " + costTable + " WHERE COST_ID ='"+COST_ID+"' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql, null);
		rec=formatCost(rec);
		return rec;
	}
	
	/**
	 * Enriches a cost row in place and returns the same object. It adds display names for
	 * applicant and confirmer, merges the budget and expense records into the row with copyTo, and
	 * for DATA_TYPE 2 adds the ORDER_ID reached through the order-pay record named by OTHER_ID. An
	 * empty row comes back untouched.
	 */
	public Record formatCost(Record rec){
		if(rec.isEmpty()) return rec;
		if(rec.getString("APPLY_USER_ID").length()>0){
			rec.put("APPLY_USER_NAME", GlobalLogics.getUser().getSingleUserSimple(rec.getString("APPLY_USER_ID")).getString("DISPLAY_NAME"));
		}else{
			rec.put("APPLY_USER_NAME", "");
		}
		
		Record budget=singleBudget(rec.getString("BUDGET_ID"));
		budget.copyTo(rec);
		
		Record expense=singleExpense(rec.getString("EXPENSE_ID"));
		expense.copyTo(rec);
		
		if(rec.getString("CONFIRM_USER_ID").length()>0){
			rec.put("CONFIRM_USER_NAME", GlobalLogics.getUser().getSingleUserSimple(rec.getString("CONFIRM_USER_ID")).getString("DISPLAY_NAME"));
		}else{
			rec.put("CONFIRM_USER_NAME", "");
		}
		
		// Each row costs several extra lookups here, and the page lists call this once per
		// returned row.
		int DATA_TYPE=(int)rec.getInt("DATA_TYPE");
		if(DATA_TYPE==2){
			Record cg_order_pay=GlobalLogics.getGysOrderLogic().getSingleOrderPay(rec.getString("OTHER_ID"));
			Record cg_order=GlobalLogics.getGysOrderLogic().singleGysOrderBase(cg_order_pay.getString("ORDER_ID"));
			if(!cg_order.isEmpty()){
				rec.put("ORDER_ID", cg_order.getString("ORDER_ID"));
			}else{
				rec.put("ORDER_ID", "");
			}
		}
		
		return rec;
	}

	/**
	 * Runs two queries with the same filters, a COUNT for the totals and a page query, with values
	 * bound as parameters. An empty value or "999" skips the BUDGET_ID, EXPENSE_ID or
	 * APPLY_USER_ID filter, and an empty time skips that bound. Only DATA_TYPE 1 rows are listed,
	 * filtered and ordered by APPLY_TIME.
	 */
	@Override
	public Record getAllCostPageList(Context ctx, String BUDGET_ID, String EXPENSE_ID, String APPLY_USER_ID, String START_TIME, String END_TIME, int page, int count) {
		SQLExecutor se = read_getSqlExecutor();
		List<Object> args0 = new ArrayList<Object>(), args = new ArrayList<Object>();
		
		String sql0="SELECT COUNT(*) AS COUNT1 FROM " + costTable +"  WHERE DELETE_TIME IS NULL AND DATA_TYPE=1 ";
		if (BUDGET_ID.length()>0 && !BUDGET_ID.equals("999")) { sql0+=" AND BUDGET_ID=? "; args0.add(BUDGET_ID); }		
		if (EXPENSE_ID.length()>0 && !EXPENSE_ID.equals("999")) { sql0+=" AND EXPENSE_ID=? "; args0.add(EXPENSE_ID); }	
		if (APPLY_USER_ID.length()>0 && !APPLY_USER_ID.equals("999")) { sql0+=" AND APPLY_USER_ID=? "; args0.add(APPLY_USER_ID); }	
		if (START_TIME.length()>0) { sql0+=" AND APPLY_TIME >= ? "; args0.add(START_TIME); }		
		if (END_TIME.length()>0) { sql0+=" AND APPLY_TIME <= ? "; args0.add(END_TIME); }	
		int rowNum =(int)se.queryOne(sql0, args0.toArray()).getInt("COUNT1");
		int page_count=0;
		// Page count is rowNum divided by count and rounded up, so 25 rows at 10 per page give 3;
		// with count 0 and rows present, the modulo throws ArithmeticException.
		if(rowNum>0){
			if(rowNum%count==0){
				page_count=rowNum/count;
			}else{
				page_count=(rowNum/count)+1;
			}
		}
		
		String sql="SELECT * FROM " + costTable  + " WHERE DELETE_TIME IS NULL AND DATA_TYPE=1 ";
		if (BUDGET_ID.length()>0 && !BUDGET_ID.equals("999")) { sql+=" AND BUDGET_ID=? "; args.add(BUDGET_ID); }		
		if (EXPENSE_ID.length()>0 && !EXPENSE_ID.equals("999")) { sql+=" AND EXPENSE_ID=? "; args.add(EXPENSE_ID); }	
		if (APPLY_USER_ID.length()>0 && !APPLY_USER_ID.equals("999")) { sql+=" AND APPLY_USER_ID=? "; args.add(APPLY_USER_ID); }	
		if (START_TIME.length()>0) { sql+=" AND APPLY_TIME >= ? "; args.add(START_TIME); }		
		if (END_TIME.length()>0) { sql+=" AND APPLY_TIME <= ? "; args.add(END_TIME); }	
		// Offset is (page - 1) * count, with pages 0 and 1 both meaning the first page, so page 3
		// at 10 per page starts at row 20; offset and size are concatenated into LIMIT rather than
		// bound.
		int p=0;
		if(page==0 || page==1){
			p=0;
		}else{
			p=(page-1)*count;
		}
		sql += " ORDER BY APPLY_TIME DESC LIMIT "+p+","+count+" ";
		
		RecordSet recs = se.query(sql, args.toArray());
		// formatCost changes each record in place, so it is the in-place change, not the
		// reassignment of the loop variable, that updates recs.
		for (Record rec : recs) {
			rec=formatCost(rec);
		}
		
		// Wraps the rows under DATAS with ROWS_COUNT, PAGE_COUNT, PAGE_SIZE and CURRENT_PAGE,
		// reporting a requested page 0 as 1.
		Record out_rec=new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		
		if(page==0 || page==1){
			out_rec.put("CURRENT_PAGE", 1);
		}else{
			out_rec.put("CURRENT_PAGE", page);
		}
		
		out_rec.put("PAGE_SIZE", count);
		out_rec.put("DATAS", recs);
		
		return out_rec;
	}

	/**
	 * Pages like getAllCostPageList but lists paid rows of any DATA_TYPE, applying the time range
	 * to PAY_TIME while still ordering by APPLY_TIME.
	 */
	@Override
	public Record getAllCostPageListCw(Context ctx, String BUDGET_ID, String EXPENSE_ID, String APPLY_USER_ID, String START_TIME, String END_TIME, int page, int count) {
		SQLExecutor se = read_getSqlExecutor();
		List<Object> args0 = new ArrayList<Object>(), args = new ArrayList<Object>();
		
		String sql0="SELECT COUNT(*) AS COUNT1 FROM " + costTable +"  WHERE DELETE_TIME IS NULL AND PAY_TIME !='' ";
		if (BUDGET_ID.length()>0 && !BUDGET_ID.equals("999")) { sql0+=" AND BUDGET_ID=? "; args0.add(BUDGET_ID); }		
		if (EXPENSE_ID.length()>0 && !EXPENSE_ID.equals("999")) { sql0+=" AND EXPENSE_ID=? "; args0.add(EXPENSE_ID); }	
		if (APPLY_USER_ID.length()>0 && !APPLY_USER_ID.equals("999")) { sql0+=" AND APPLY_USER_ID=? "; args0.add(APPLY_USER_ID); }	
		if (START_TIME.length()>0) { sql0+=" AND PAY_TIME >= ? "; args0.add(START_TIME); }		
		if (END_TIME.length()>0) { sql0+=" AND PAY_TIME <= ? "; args0.add(END_TIME); }	
		int rowNum =(int)se.queryOne(sql0, args0.toArray()).getInt("COUNT1");
		int page_count=0;
		if(rowNum>0){
			if(rowNum%count==0){
				page_count=rowNum/count;
			}else{
				page_count=(rowNum/count)+1;
			}
		}
		
		String sql="SELECT * FROM " + costTable  + " WHERE DELETE_TIME IS NULL AND PAY_TIME !='' ";
		if (BUDGET_ID.length()>0 && !BUDGET_ID.equals("999")) { sql+=" AND BUDGET_ID=? "; args.add(BUDGET_ID); }		
		if (EXPENSE_ID.length()>0 && !EXPENSE_ID.equals("999")) { sql+=" AND EXPENSE_ID=? "; args.add(EXPENSE_ID); }	
		if (APPLY_USER_ID.length()>0 && !APPLY_USER_ID.equals("999")) { sql+=" AND APPLY_USER_ID=? "; args.add(APPLY_USER_ID); }	
		if (START_TIME.length()>0) { sql+=" AND PAY_TIME >= ? "; args.add(START_TIME); }		
		if (END_TIME.length()>0) { sql+=" AND PAY_TIME <= ? "; args.add(END_TIME); }	
		int p=0;
		if(page==0 || page==1){
			p=0;
		}else{
			p=(page-1)*count;
		}
		sql += " ORDER BY APPLY_TIME DESC LIMIT "+p+","+count+" ";
		
		RecordSet recs = se.query(sql, args.toArray());
		for (Record rec : recs) {
			rec=formatCost(rec);
		}
		
		Record out_rec=new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		
		if(page==0 || page==1){
			out_rec.put("CURRENT_PAGE", 1);
		}else{
			out_rec.put("CURRENT_PAGE", page);
		}
		
		out_rec.put("PAGE_SIZE", count);
		out_rec.put("DATAS", recs);
		
		return out_rec;
	}
	
	/**
	 * BUDGET_WASTE_TYPE, upper-cased before comparison, chooses both the row set and the time
	 * column: USED means paid rows by PAY_TIME, OCCUPY means confirmed unpaid rows by
	 * CONFIRM_TIME, and anything else means all live rows by CREATE_TIME. SEL_DATE narrows the
	 * result to one yyyy-MM-dd day on that column, which matches the day strings of the report.
	 */
	@Override
	public Record getAllCostPageListViewDetail(Context ctx, String BUDGET_ID, String EXPENSE_ID, String APPLY_USER_ID, String START_TIME, String END_TIME, String BUDGET_WASTE_TYPE, String SEL_DATE,int page, int count) {
		SQLExecutor se = read_getSqlExecutor();
		List<Object> args0 = new ArrayList<Object>(), args = new ArrayList<Object>();
		
		String sql0="SELECT COUNT(*) AS COUNT1 FROM " + costTable +"  WHERE DELETE_TIME IS NULL ";
		if(BUDGET_WASTE_TYPE.length()>0){
			if (BUDGET_WASTE_TYPE.toUpperCase().equals("USED")) sql0+=" AND PAY_TIME !='' ";	
			if (BUDGET_WASTE_TYPE.toUpperCase().equals("OCCUPY")) sql0+=" AND PAY_TIME ='' AND CONFIRM_TIME !='' ";	
		}
		// Each ? is appended together with its value in args0, so the placeholders and arguments
		// stay in the same order; any new filter must add both at once.
		if (BUDGET_ID.length()>0 && !BUDGET_ID.equals("999")) { sql0+=" AND BUDGET_ID=? "; args0.add(BUDGET_ID); }		
		if (EXPENSE_ID.length()>0 && !EXPENSE_ID.equals("999")) { sql0+=" AND EXPENSE_ID=? "; args0.add(EXPENSE_ID); }	
		if (APPLY_USER_ID.length()>0 && !APPLY_USER_ID.equals("999")) { sql0+=" AND APPLY_USER_ID=? "; args0.add(APPLY_USER_ID); }	
		if (BUDGET_WASTE_TYPE.toUpperCase().equals("OCCUPY")) {
			if (START_TIME.length()>0) { sql0+=" AND CONFIRM_TIME >= ? "; args0.add(START_TIME); }		
			if (END_TIME.length()>0) { sql0+=" AND CONFIRM_TIME <= ? "; args0.add(END_TIME); }
			if(SEL_DATE.length()>0)	{ sql0+=" AND LEFT(CONFIRM_TIME,10) = ? "; args0.add(SEL_DATE); }
		}else if (BUDGET_WASTE_TYPE.toUpperCase().equals("USED")) {
			if (START_TIME.length()>0) { sql0+=" AND PAY_TIME >= ? "; args0.add(START_TIME); }		
			if (END_TIME.length()>0) { sql0+=" AND PAY_TIME <= ? "; args0.add(END_TIME); }
			if(SEL_DATE.length()>0)	{ sql0+=" AND LEFT(PAY_TIME,10) = ? "; args0.add(SEL_DATE); }
		}else {
			if (START_TIME.length()>0) { sql0+=" AND CREATE_TIME >= ? "; args0.add(START_TIME); }		
			if (END_TIME.length()>0) { sql0+=" AND CREATE_TIME <= ? "; args0.add(END_TIME); }
			if(SEL_DATE.length()>0)	{ sql0+=" AND LEFT(CREATE_TIME,10) = ? "; args0.add(SEL_DATE); }
		}
		int rowNum =(int)se.queryOne(sql0, args0.toArray()).getInt("COUNT1");
		int page_count=0;
		if(rowNum>0){
			if(rowNum%count==0){
				page_count=rowNum/count;
			}else{
				page_count=(rowNum/count)+1;
			}
		}
		
		
		// The page query repeats the count query's conditions in the same order, so ROWS_COUNT
		// describes exactly the rows that are paged.
		String sql="SELECT * FROM " + costTable  + " WHERE DELETE_TIME IS NULL ";
		if(BUDGET_WASTE_TYPE.length()>0){
			if (BUDGET_WASTE_TYPE.toUpperCase().equals("USED")) sql+=" AND PAY_TIME !='' ";	
			if (BUDGET_WASTE_TYPE.toUpperCase().equals("OCCUPY")) sql+=" AND PAY_TIME ='' AND CONFIRM_TIME !='' ";	
		}
		if (BUDGET_ID.length()>0 && !BUDGET_ID.equals("999")) { sql+=" AND BUDGET_ID=? "; args.add(BUDGET_ID); }		
		if (EXPENSE_ID.length()>0 && !EXPENSE_ID.equals("999")) { sql+=" AND EXPENSE_ID=? "; args.add(EXPENSE_ID); }	
		if (APPLY_USER_ID.length()>0 && !APPLY_USER_ID.equals("999")) { sql+=" AND APPLY_USER_ID=? "; args.add(APPLY_USER_ID); }	
		if (BUDGET_WASTE_TYPE.toUpperCase().equals("OCCUPY")) {
			if (START_TIME.length()>0) { sql+=" AND CONFIRM_TIME >= ? "; args.add(START_TIME); }		
			if (END_TIME.length()>0) { sql+=" AND CONFIRM_TIME <= ? "; args.add(END_TIME); }
			if(SEL_DATE.length()>0)	{ sql+=" AND LEFT(CONFIRM_TIME,10) = ? "; args.add(SEL_DATE); }
		}else if (BUDGET_WASTE_TYPE.toUpperCase().equals("USED")) {
			if (START_TIME.length()>0) { sql+=" AND PAY_TIME >= ? "; args.add(START_TIME); }		
			if (END_TIME.length()>0) { sql+=" AND PAY_TIME <= ? "; args.add(END_TIME); }
			if(SEL_DATE.length()>0)	{ sql+=" AND LEFT(PAY_TIME,10) = ? "; args.add(SEL_DATE); }
		}else {
			if (START_TIME.length()>0) { sql+=" AND CREATE_TIME >= ? "; args.add(START_TIME); }		
			if (END_TIME.length()>0) { sql+=" AND CREATE_TIME <= ? "; args.add(END_TIME); }
			if(SEL_DATE.length()>0)	{ sql+=" AND LEFT(CREATE_TIME,10) = ? "; args.add(SEL_DATE); }
		}
		int p=0;
		if(page==0 || page==1){
			p=0;
		}else{
			p=(page-1)*count;
		}
		
		// Rows are ordered by the same time column the filter used, newest first.
		if(BUDGET_WASTE_TYPE.toUpperCase().equals("OCCUPY")){
			sql += " ORDER BY CONFIRM_TIME DESC LIMIT "+p+","+count+" ";
		}else if(BUDGET_WASTE_TYPE.toUpperCase().equals("USED")){
			sql += " ORDER BY PAY_TIME DESC LIMIT "+p+","+count+" ";
		}else{
			sql += " ORDER BY CREATE_TIME DESC LIMIT "+p+","+count+" ";
		}
		
		RecordSet recs = se.query(sql, args.toArray());
		for (Record rec : recs) {
			rec=formatCost(rec);
		}
		
		Record out_rec=new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		
		if(page==0 || page==1){
			out_rec.put("CURRENT_PAGE", 1);
		}else{
			out_rec.put("CURRENT_PAGE", page);
		}
		
		out_rec.put("PAGE_SIZE", count);
		out_rec.put("DATAS", recs);
		
		return out_rec;
	}
	
	/**
	 * Lists DATA_TYPE 1 applications for confirmation. Ascending CONFIRM_TIME puts rows with an
	 * empty confirm time first, and within equal confirm times the newest application comes first.
	 */
	@Override
	public Record getAllCostPageListConfirm(Context ctx, String BUDGET_ID, String EXPENSE_ID, String START_TIME, String END_TIME, int page, int count) {
		SQLExecutor se = read_getSqlExecutor();
		List<Object> args0 = new ArrayList<Object>(), args = new ArrayList<Object>();
		
		String sql0="SELECT COUNT(*) AS COUNT1 FROM " + costTable +"  WHERE DELETE_TIME IS NULL AND DATA_TYPE=1 ";
		if (BUDGET_ID.length()>0 && !BUDGET_ID.equals("999")) { sql0+=" AND BUDGET_ID=? "; args0.add(BUDGET_ID); }		
		if (EXPENSE_ID.length()>0 && !EXPENSE_ID.equals("999")) { sql0+=" AND EXPENSE_ID=? "; args0.add(EXPENSE_ID); }	
		if (START_TIME.length()>0) { sql0+=" AND APPLY_TIME >= ? "; args0.add(START_TIME); }		
		if (END_TIME.length()>0) { sql0+=" AND APPLY_TIME <= ? "; args0.add(END_TIME); }	
		int rowNum =(int)se.queryOne(sql0, args0.toArray()).getInt("COUNT1");
		int page_count=0;
		if(rowNum>0){
			if(rowNum%count==0){
				page_count=rowNum/count;
			}else{
				page_count=(rowNum/count)+1;
			}
		}
		
		String sql="SELECT * FROM " + costTable  + " WHERE DELETE_TIME IS NULL AND DATA_TYPE=1 ";
		if (BUDGET_ID.length()>0 && !BUDGET_ID.equals("999")) { sql+=" AND BUDGET_ID=? "; args.add(BUDGET_ID); }		
		if (EXPENSE_ID.length()>0 && !EXPENSE_ID.equals("999")) { sql+=" AND EXPENSE_ID=? "; args.add(EXPENSE_ID); }	
		if (START_TIME.length()>0) { sql+=" AND APPLY_TIME >= ? "; args.add(START_TIME); }		
		if (END_TIME.length()>0) { sql+=" AND APPLY_TIME <= ? "; args.add(END_TIME); }	
		int p=0;
		if(page==0 || page==1){
			p=0;
		}else{
			p=(page-1)*count;
		}
		sql += " ORDER BY CONFIRM_TIME ASC,APPLY_TIME DESC LIMIT "+p+","+count+" ";
		
		RecordSet recs = se.query(sql, args.toArray());
		for (Record rec : recs) {
			rec=formatCost(rec);
		}
		
		Record out_rec=new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		
		if(page==0 || page==1){
			out_rec.put("CURRENT_PAGE", 1);
		}else{
			out_rec.put("CURRENT_PAGE", page);
		}
		
		out_rec.put("PAGE_SIZE", count);
		out_rec.put("DATAS", recs);
		
		return out_rec;
	}
	
	/**
	 * Lists only confirmed DATA_TYPE 1 rows. Ascending PAY_TIME puts unpaid rows, whose pay time
	 * is empty, ahead of paid ones, and the time range still applies to APPLY_TIME.
	 */
	@Override
	public Record getAllCostPageListPay(Context ctx, String BUDGET_ID, String EXPENSE_ID, String START_TIME, String END_TIME, int page, int count) {
		SQLExecutor se = read_getSqlExecutor();
		List<Object> args0 = new ArrayList<Object>(), args = new ArrayList<Object>();
		
		String sql0="SELECT COUNT(*) AS COUNT1 FROM " + costTable +"  WHERE DELETE_TIME IS NULL AND CONFIRM_TIME !='' AND DATA_TYPE=1 ";
		if (BUDGET_ID.length()>0 && !BUDGET_ID.equals("999")) { sql0+=" AND BUDGET_ID=? "; args0.add(BUDGET_ID); }		
		if (EXPENSE_ID.length()>0 && !EXPENSE_ID.equals("999")) { sql0+=" AND EXPENSE_ID=? "; args0.add(EXPENSE_ID); }	
		if (START_TIME.length()>0) { sql0+=" AND APPLY_TIME >= ? "; args0.add(START_TIME); }		
		if (END_TIME.length()>0) { sql0+=" AND APPLY_TIME <= ? "; args0.add(END_TIME); }	
		int rowNum =(int)se.queryOne(sql0, args0.toArray()).getInt("COUNT1");
		int page_count=0;
		if(rowNum>0){
			if(rowNum%count==0){
				page_count=rowNum/count;
			}else{
				page_count=(rowNum/count)+1;
			}
		}
		
		String sql="SELECT * FROM " + costTable  + " WHERE DELETE_TIME IS NULL AND CONFIRM_TIME !='' AND DATA_TYPE=1 ";
		if (BUDGET_ID.length()>0 && !BUDGET_ID.equals("999")) { sql+=" AND BUDGET_ID=? "; args.add(BUDGET_ID); }		
		if (EXPENSE_ID.length()>0 && !EXPENSE_ID.equals("999")) { sql+=" AND EXPENSE_ID=? "; args.add(EXPENSE_ID); }	
		if (START_TIME.length()>0) { sql+=" AND APPLY_TIME >= ? "; args.add(START_TIME); }		
		if (END_TIME.length()>0) { sql+=" AND APPLY_TIME <= ? "; args.add(END_TIME); }	
		int p=0;
		if(page==0 || page==1){
			p=0;
		}else{
			p=(page-1)*count;
		}
		sql += " ORDER BY PAY_TIME ASC,APPLY_TIME DESC LIMIT "+p+","+count+" ";
		
		RecordSet recs = se.query(sql, args.toArray());
		for (Record rec : recs) {
			rec=formatCost(rec);
		}
		
		Record out_rec=new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		
		if(page==0 || page==1){
			out_rec.put("CURRENT_PAGE", 1);
		}else{
			out_rec.put("CURRENT_PAGE", page);
		}
		
		out_rec.put("PAGE_SIZE", count);
		out_rec.put("DATAS", recs);
		
		return out_rec;
	}
}
