/*
 * Stores suppliers and their supplier-to-product links in SQL tables, building each statement as a
 * string with values escaped through esc and inList. init must run before any query, since it
 * creates the two connection factories and reads the database names; writes go through
 * getSqlExecutor and reads through read_getSqlExecutor. Supplier deletion is soft: it stamps
 * DELETE_TIME, and the plain and support-type lists filter on it. Several lists enrich each row
 * with extra per-row queries (formatGYS, existsGysWl), and saveGysWl also pushes the chosen
 * supplier ID to the product logic obtained from GlobalLogics.
 */
package com.mirifen.repertory.supplier;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;

/**
 * 对外提供接口
 */
public class SupplierImpl implements SupplierLogic,Initializable{
	private final static Logger L = Logger.getLogger(SupplierImpl.class);

	private ConnectionFactory connectionFactory;
	private String db;
	private String gysTable="t_sys_gys";
	private String gysWlTable="t_sys_gys_wl";//产品供应商分配
	private String wlTable="t_sys_wl";//产品
	
	private ConnectionFactory read_connectionFactory;
	private String read_db;
	
	public SupplierImpl() {}
	@Override
	public void init() {
		Configuration conf = GlobalConfig.get();
		connectionFactory = 
				ConnectionFactory.getConnectionFactory("dbcp");
		db = conf.getString("service.user.db", null);
		
		read_connectionFactory = 
				ConnectionFactory.getConnectionFactory("dbcp");
		read_db = conf.getString("read.service.user.db", null);
	}
	
	@Override
	public void destroy() {
		gysTable = null;
		gysWlTable=null;
		connectionFactory = ConnectionFactory.close(connectionFactory);
		db = null;
		
		read_connectionFactory = ConnectionFactory.close(read_connectionFactory);
		read_db = null;
	}
	 
	private SQLExecutor getSqlExecutor() {
		return new SQLExecutor(connectionFactory, db);
	}
	private SQLExecutor read_getSqlExecutor() {
		return new SQLExecutor(read_connectionFactory, read_db);
	}

	/**
	 * Makes a value safe to sit inside single quotes by doubling backslashes and single quotes,
	 * e.g. O'Brien becomes O''Brien. A null value is returned as null, so the concatenated SQL
	 * holds the text null inside quotes.
	 */
	private static String esc(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Turns a comma-separated ID list into a quoted, escaped SQL IN list, stripping one pair of
	 * surrounding single quotes from each item first, e.g. "a, 'b'" becomes 'a','b'. A null list
	 * throws; an empty one yields ''.
	 */
	private static String inList(String ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids.split(",")) {
			String v = id.trim();
			if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
				v = v.substring(1, v.length() - 1);
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append("'").append(esc(v)).append("'");
		}
		return sb.toString();
	}

	/**
	 * CREATE_TIME is set from DateUtils.now() rather than taken from the caller; GYS_TYPE is an
	 * int and is inserted as a quoted literal.
	 */
	@Override
	public boolean saveGys(String GYS_ID,String GYS_NAME,int GYS_TYPE,String ADDR,String CONTACT_USER,String PHONE,String KEYWORD,String SUPPORT_TYPE,String MEMO,
			String BANK,String BANK_USER,String BANK_NUMBER,
			   String PAY_TYPE,String FK_YD,String IFKP,String KP_TYPE,String TAX
			) {
		String sql = "INSERT INTO "+gysTable+" ( GYS_ID,  GYS_NAME,  GYS_TYPE,  ADDR, CONTACT_USER, PHONE, KEYWORD,CREATE_TIME, SUPPORT_TYPE, MEMO,BANK, BANK_USER, BANK_NUMBER, PAY_TYPE, FK_YD, IFKP, KP_TYPE, TAX)" +
				" VALUES ('"+esc(GYS_ID)+"','"+esc(GYS_NAME)+"','"+GYS_TYPE+"','"+esc(ADDR)+"','"+esc(CONTACT_USER)+"','"+esc(PHONE)+"','"+esc(KEYWORD)+"','"+DateUtils.now()+"','"+esc(SUPPORT_TYPE)+"','"+esc(MEMO)+"'" +
			 " ,'"+esc(BANK)+"','"+esc(BANK_USER)+"','"+esc(BANK_NUMBER)+"','"+esc(PAY_TYPE)+"','"+esc(FK_YD)+"','"+esc(IFKP)+"','"+esc(KP_TYPE)+"','"+esc(TAX)+"') ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n>0;
	}

	@Override
	public boolean updateGys(String GYS_ID,String GYS_NAME,String ADDR,String CONTACT_USER,String PHONE,String KEYWORD,String SUPPORT_TYPE,String MEMO,
			String BANK,String BANK_USER,String BANK_NUMBER,
			   String PAY_TYPE,String FK_YD,String IFKP,String KP_TYPE,String TAX) {
		String sql = "UPDATE "+gysTable+" SET GYS_NAME='"+esc(GYS_NAME)+"',ADDR='"+esc(ADDR)+"',CONTACT_USER='"+esc(CONTACT_USER)+"'," +
				"PHONE='"+esc(PHONE)+"',KEYWORD='"+esc(KEYWORD)+"',SUPPORT_TYPE='"+esc(SUPPORT_TYPE)+"',MEMO='"+esc(MEMO)+"'," +
						"BANK='"+esc(BANK)+"',BANK_USER='"+esc(BANK_USER)+"',BANK_NUMBER='"+esc(BANK_NUMBER)+"'," +
						"PAY_TYPE='"+esc(PAY_TYPE)+"',FK_YD='"+esc(FK_YD)+"',IFKP='"+esc(IFKP)+"',KP_TYPE='"+esc(KP_TYPE)+"',TAX='"+esc(TAX)+"' WHERE GYS_ID='" + esc(GYS_ID) + "' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n>0;
	}
	
	@Override
	public boolean updateGysByColumn(String GYS_ID, String COLUMN_NAME, String COLUMN_VALUE) {
		if (COLUMN_NAME == null || !COLUMN_NAME.matches("[A-Za-z0-9_]+")) {
			return false;
		}
		String sql = "UPDATE "+gysTable+" SET "+COLUMN_NAME+"='"+esc(COLUMN_VALUE)+"' WHERE GYS_ID='" + esc(GYS_ID) + "' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n>0;
	}
	
	@Override
	public boolean deleteGys(String GYS_ID) {
		String sql = "UPDATE "+gysTable+" SET DELETE_TIME='"+DateUtils.now()+"' WHERE GYS_ID='" + esc(GYS_ID) + "' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n>0;
	}

	@Override
	public RecordSet getAllGys(String SEARCH_STR) {
		String sql = "SELECT * FROM "+gysTable+" WHERE DELETE_TIME IS NULL  ";
		
		if(SEARCH_STR.length()>0){
			sql += " AND GYS_NAME LIKE '%" + esc(SEARCH_STR) + "%' ";
		}
		sql += " ORDER BY GYS_NAME";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		// formatGYS changes each record in place, so the loop variable's reassignment does not
		// matter; each supplier costs one extra product query.
		for(Record rec : recs){
			rec = formatGYS(rec);
		}
		return recs;
	}
	
	@Override
	public RecordSet getAllGysSupportType(String SEARCH_STR,String SUPPORT_TYPE,String WL_TYPE) {
		String sql = "SELECT * FROM "+gysTable+" WHERE DELETE_TIME IS NULL  ";
		
		if(SEARCH_STR.length()>0){
			sql += " AND GYS_NAME LIKE '%" + esc(SEARCH_STR) + "%' ";
		}
		if(SUPPORT_TYPE.length()>0){
			sql += " AND SUPPORT_TYPE = '" + esc(SUPPORT_TYPE) + "'";	
		}
		
		if(WL_TYPE.trim().length()>0){
			// A blank type or the type 物料 leaves the supplier list unrestricted; any other type
			// keeps only suppliers linked to at least one product of that WL_TYPE.
			if(!WL_TYPE.trim().equals("") && !WL_TYPE.trim().equals("物料")){//只对特殊的供货方处理
				sql += " AND GYS_ID IN ( SELECT GYS_ID FROM "+gysWlTable+" WHERE WL_ID IN (SELECT WL_ID FROM "+wlTable+" WHERE WL_TYPE='" + esc(WL_TYPE) + "' ))";
			}
		}
		sql += " ORDER BY GYS_NAME";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		for(Record rec : recs){
			rec = formatGYS(rec);
		}
		return recs;
	}

	/**
	 * Adds WL_NAMES, the supplier's product names joined with commas, and WL_COUNT, the number of
	 * those products, from getAllGysWl.
	 */
	public Record formatGYS(Record rec){		
		RecordSet PRO_ALL = getAllGysWl(rec.getString("GYS_ID"));
		rec.put("WL_NAMES", PRO_ALL.joinColumnValues("WL_NAME", ","));
		rec.put("WL_COUNT", PRO_ALL.size());
		return rec;
	}

	@Override
	public Record getAllGysPageList(String SEARCH_STR, int page, int count) {

		SQLExecutor se = read_getSqlExecutor();
		String sql0 = "SELECT COUNT(*) AS COUNT1 FROM " + gysTable+"  WHERE 1=1 ";

		if (SEARCH_STR.length() > 0) {
			sql0 += " AND GYS_NAME LIKE '%" + esc(SEARCH_STR) + "%' ";
		}

		int rowNum = (int) se.executeRecord(sql0, null).getInt("COUNT1");
	
		int page_count = 0;
		// Rounds the page count up: 23 rows with count 10 give 23 % 10 = 3, so 2 + 1 = 3 pages.
		// count must be positive whenever rows exist, or the modulo throws.
		if (rowNum > 0) {
			if ((rowNum % count) == 0) {
				page_count = rowNum / count;
			} else {
				page_count = rowNum / count + 1;
			}
		}

		String sql = "SELECT * FROM "+gysTable+" WHERE 1=1 ";
		if (SEARCH_STR.length() > 0) {
			sql += " AND GYS_NAME LIKE '%" + esc(SEARCH_STR) + "%' ";
		}
		// Pages 0 and 1 both start at offset 0; page 3 with count 10 starts at (3 - 1) * 10 = 20,
		// giving LIMIT 20,10.
		int p = 0;
		if (page == 0 || page == 1) {
			p = 0;
		} else {
			p = (page - 1) * count;
		}
		sql += " ORDER BY GYS_NAME LIMIT " + p
				+ "," + count + " ";

		RecordSet recs = se.executeRecordSet(sql, null);
		for(Record rec : recs){
			rec.put("STR_CREATE_TIME", Constants.dateLongToString(rec.getInt("CREATE_TIME")));
		}
		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		// Page 0 is reported back as page 1, matching the offset used above.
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
	public Record singleGys(String GYS_ID) {
		String sql = "SELECT * FROM " + gysTable+"  WHERE GYS_ID='"+esc(GYS_ID)+"' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql, null);
		rec = formatGYS(rec);
		return rec;
	}
	
	@Override
	public Record singleGysBase(String GYS_ID) {
		String sql = "SELECT GYS_ID,GYS_NAME FROM " + gysTable+"  WHERE GYS_ID='"+esc(GYS_ID)+"' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql, null);
		return rec;
	}
	
	@Override
	public Record singleGysBaseColumn(String GYS_ID) {
		String sql = "SELECT * FROM " + gysTable+"  WHERE GYS_ID='"+esc(GYS_ID)+"' ";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql, null);
		return rec;
	}

	@Override
	public boolean saveGysWl(String GYS_ID, String WL_ID) {
		int c = existsGysWl(GYS_ID, WL_ID);
		if (c > 0) {
			boolean b = deleteGysWl(GYS_ID, WL_ID);
			if (b) {
				GlobalLogics.getWl().updateWlGysId(WL_ID, "");
			}
		} else {
			boolean b = createGysWl(GYS_ID, WL_ID);
			if (b) {
				GlobalLogics.getWl().updateWlGysId(WL_ID, GYS_ID);
			}
		}
		
		return true;
	}
	@Override
	public boolean saveGysWl1(String GYS_ID, String WL_ID) {
		int c = existsGysWl(GYS_ID, WL_ID);
		if (c > 0) {
			deleteGysWl(GYS_ID, WL_ID);
		} else {
			createGysWl(GYS_ID, WL_ID);
		}
		return true;
	}

	@Override
	public boolean createGysWl(String GYS_ID, String WL_ID) {
		// Empty IDs are refused with false; null IDs throw here.
		if (GYS_ID.equals("") || WL_ID.equals(""))
			return false;
		String sql = "INSERT INTO "+gysWlTable+" (GYS_ID,WL_ID) VALUES ('"+esc(GYS_ID)+"','"+esc(WL_ID)+"') ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	@Override
	public boolean deleteGysWl(String GYS_ID, String WL_IDS) {
		if (GYS_ID.equals("") || WL_IDS.equals("")) {
			return false;
		}
		String sql = "DELETE FROM "+gysWlTable+" WHERE  GYS_ID='" + esc(GYS_ID) + "' AND WL_ID IN (" + inList(WL_IDS) + ")";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}
	@Override
	public boolean deleteAllGysWl(String WL_IDS) {
		if(WL_IDS.equals("")){
			return false;
		}
		String sql = "DELETE FROM "+gysWlTable+" WHERE WL_ID IN (" + inList(WL_IDS) + ")";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}
	
	@Override
	public boolean updateGysWl(String OLD_GYS_ID, String NEW_GYS_ID, String WL_ID) {
		String sql = "UPDATE "+gysWlTable+" SET GYS_ID='"+esc(NEW_GYS_ID)+"' WHERE  GYS_ID='" + esc(OLD_GYS_ID) + "' AND WL_ID IN (" + inList(WL_ID) + ")";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	@Override
	public int existsGysWl(String GYS_ID, String WL_ID) {
		String sql = "SELECT * FROM "+gysWlTable+" WHERE  1=1 ";
		if(GYS_ID.length()>0){
			sql += " AND  GYS_ID='"+esc(GYS_ID)+"' ";
		}
		if(WL_ID.length()>0){
			sql += " AND  WL_ID='"+esc(WL_ID)+"' ";
		}
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql,null);
		return recs.size();
	}

	@Override
	public Record singleGysWl(String GYS_ID, String WL_ID) {
		String sql = "SELECT * FROM "+gysWlTable+" WHERE  GYS_ID='" + esc(GYS_ID) + "' AND WL_ID='" + esc(WL_ID)+"'";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql,null);
		// Returns the first matching link, as the pair is treated as unique.
		return recs.getFirstRecord();
	}

	@Override
	public RecordSet getAllGysWl(String GYS_ID) {
		String sql = "SELECT * FROM "+wlTable+" WHERE WL_ID IN (SELECT WL_ID FROM "+gysWlTable+" WHERE GYS_ID='"+esc(GYS_ID)+"' AND DELETE_TIME IS NULL) ";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql,null);
		return recs;
	}
	
	public long getAllGysWlCount(String GYS_ID){
		String sql = "SELECT COUNT(*) AS COUNT1 FROM "+gysWlTable+" WHERE GYS_ID='"+esc(GYS_ID)+"' AND DELETE_TIME IS NULL";
		SQLExecutor se = read_getSqlExecutor();
		Record rec = se.executeRecord(sql, null);
		// An empty result record yields 0 instead of reading a missing COUNT1.
		return rec.isEmpty()? 0:rec.getInt("COUNT1");
	}

	@Override
	public RecordSet getAllWlGys(String WL_ID) {
		String sql = "SELECT * FROM "+gysTable+" WHERE GYS_ID IN (SELECT GYS_ID FROM "+gysWlTable+" WHERE WL_ID='"+esc(WL_ID)+"') ";
		sql += " ORDER BY GYS_NAME";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		return recs;
	}

	@Override
	public RecordSet getWlGysSingle(String WL_ID) {
		// Returns every linked supplier ID for the product, with only the GYS_ID column.
		String sql = "SELECT GYS_ID FROM "+gysWlTable+" WHERE WL_ID='"+esc(WL_ID)+"' ";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		return recs;
	}

	@Override
	public RecordSet getAllGysForSel(String WL_ID, String SEARCH_STR) {
		
		String sql = "SELECT * FROM "+gysTable+" WHERE DELETE_TIME IS NULL ";
		if(SEARCH_STR.length()>0){
			sql += " AND GYS_NAME LIKE '%"+esc(SEARCH_STR)+"%' ";
		}
		sql += " ORDER BY GYS_NAME";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		// HAS is 1 when the supplier is linked to WL_ID and 0 otherwise, at one query per
		// supplier; with an empty WL_ID, HAS is 1 for any supplier with any link.
		for(Record rec : recs){
			int c = existsGysWl(rec.getString("GYS_ID"), WL_ID);
			if(c>0){
				rec.put("HAS", 1);
			}else{
				rec.put("HAS", 0);
			}
		}
		return recs;
	}
}
