/*
 * Computes and stores courier shipping fees per logistics provider ("tx") and per fee type, for a
 * delivery month. Lookup and save methods keep the tx, type, type-city, type-deliver and
 * discount-band tables. getDeliverFinanceCurent prices each shipped order from those tables.
 * countWlfToWriteHistory writes that live result into t_mall_deliver_fianance, and
 * sumDeliverFinance serves the stored rows once any exist for the month. Reads mostly go through
 * the read executor and writes through the write executor; init must run before any query, because
 * both executors are built from fields that init sets.
 */
package com.mirifen.service.deliverfinance;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.Initializable;

import java.text.DecimalFormat;

public class DeliverFinanceImpl implements DeliverFinanceLogic, Initializable {

	private static final Logger L = Logger.getLogger(DeliverFinanceImpl.class);
	/**
	 * Write-side connection factory and database name; set in init, closed and cleared in destroy.
	 */
	private ConnectionFactory connectionFactory;
	private String db;
	/**
	 * Table names concatenated into every statement below; changing one redirects all queries on
	 * that table.
	 */
	private String txTable = "t_sys_wlf_tx";
	private String typeTable = "t_sys_wlf_type";
	private String typeCityTable = "t_sys_wlf_type_city";
	private String typeDeliverTable = "t_sys_wlf_type_deliver";
	private String txJfTable = "t_sys_wlf_tx_jf";
	private String deliverTable = "t_mall_deliver";
	private String cityTable = "t_sys_city";
	
	/**
	 * Read-side pair used by the lookup queries; it comes from the same "dbcp" factory name but
	 * its database name comes from a separate config key.
	 */
	private ConnectionFactory read_connectionFactory;
	private String read_db;

	@Override
	public void init() {
		Configuration conf = GlobalConfig.get();
		// Both database names default to null when their config key is missing, and are handed
		// unchanged to each SQLExecutor.
		connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
		db = conf.getString("service.user.db", null);
		
		read_connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
		read_db = conf.getString("read.service.user.db", null);
	}

	@Override
	public void destroy() {
		// Each factory is replaced by whatever ConnectionFactory.close returns, so no executor
		// should be created after destroy.
		connectionFactory = ConnectionFactory.close(connectionFactory);
		db = null;
		
		read_connectionFactory = ConnectionFactory.close(read_connectionFactory);
		read_db = null;
	}

	/**
	 * A new executor is built on every call, so two calls in one method share no executor state.
	 */
	private SQLExecutor getSqlExecutor() {
		return new SQLExecutor(connectionFactory, db);
	}

	private SQLExecutor read_getSqlExecutor() {
		return new SQLExecutor(read_connectionFactory, read_db);
	}

	/**
	 * Quotes a value for a single-quoted SQL literal by doubling backslashes and single quotes,
	 * e.g. O'Neil becomes O''Neil; a null argument becomes the text "null" via String.valueOf.
	 */
	private static String sqlValue(String value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Wraps a column name in backticks and doubles any backtick inside it, so a caller-supplied
	 * name such as ZZ stays a single identifier.
	 */
	private static String sqlColumn(String name) {
		return "`" + String.valueOf(name).replace("`", "``") + "`";
	}

	/**
	 * Returns every tx row ordered by TX_ID; with getZk true, each row also gets a ZK entry
	 * holding its discount bands, which getDeliverFinanceCurent later parses.
	 */
	@Override
	public RecordSet getAllTx(boolean getZk) {
		String sql = "SELECT * FROM " + txTable+" ORDER BY TX_ID ";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		//获取折扣
		if(getZk){
			// The discount table is read once and split per tx in memory, instead of one query per
			// tx.
			String sql1 = "SELECT * FROM " +txJfTable+" ";
			RecordSet recs1 = se.executeRecordSet(sql1);
			for (Record r : recs) {
				// A tx without bands gets an empty set, so later discount lookups fall back to
				// their default.
				RecordSet zk = recs1.findsEq("TX_ID", r.getString("TX_ID"));
				r.put("ZK", zk);
			}
		}
		return recs;
	}

	@Override
	public RecordSet getAllType(String TX_ID) {
		// Lists the fee types of one tx, ordered by TYPE_ID.
		String sql = "SELECT * FROM " + typeTable+" WHERE TX_ID='"+sqlValue(TX_ID)+"' ORDER BY TYPE_ID ";
		SQLExecutor se = read_getSqlExecutor();
		return se.executeRecordSet(sql, null);
	}

	@Override
	public boolean updateTypeJf(Context ctx,String TYPE_ID,String ZZ,float VALUE) {
		SQLExecutor se = getSqlExecutor();
		// ZZ picks which rate column is written; the float is rendered with Java's float toString,
		// e.g. 1.5f becomes '1.5'.
		String sql = "UPDATE "+typeTable+" SET "+sqlColumn(ZZ)+"='"+VALUE+"'  WHERE TYPE_ID='"+sqlValue(TYPE_ID)+"' ";
		long n = se.executeUpdate(sql);
		return n > 0;
	}
	
	@Override
	public boolean updateSaveTypeCity(Context ctx,String TYPE_ID,String CITY_ID,String ZZ,float VALUE){
		// Upserts one rate column: inserts a row with only ZZ set when no TYPE_ID/CITY_ID row
		// exists, otherwise updates just that column. The existence check uses the read executor
		// and the write uses the write executor.
		Record rec = existsTypeCity(TYPE_ID, CITY_ID);
		SQLExecutor se = getSqlExecutor();
		if(rec.isEmpty()){
			String sql = "INSERT INTO "+typeCityTable+" (TYPE_ID, CITY_ID, "+sqlColumn(ZZ)+") VALUES ('"+sqlValue(TYPE_ID)+"','"+sqlValue(CITY_ID)+"','"+VALUE+"') ";
			long n = se.executeUpdate(sql);
			return n > 0;
		}else{
			String sql = "UPDATE "+typeCityTable+" SET "+sqlColumn(ZZ)+"='"+VALUE+"' WHERE TYPE_ID='"+sqlValue(TYPE_ID)+"' AND CITY_ID='"+sqlValue(CITY_ID)+"' ";
			long n = se.executeUpdate(sql);
			return n > 0;
		}
	}
	
	@Override
	public boolean saveTypeCity(Context ctx, String TYPE_ID, String CITY_ID, float SZ_JF, float XZ_JF) {
		// Same upsert as updateSaveTypeCity but writes both SZ_JF and XZ_JF at once.
		Record rec = existsTypeCity(TYPE_ID, CITY_ID);
		SQLExecutor se = getSqlExecutor();
		if(rec.isEmpty()){
			String sql = "INSERT INTO "+typeCityTable+" (TYPE_ID, CITY_ID, SZ_JF, XZ_JF) VALUES ('"+sqlValue(TYPE_ID)+"','"+sqlValue(CITY_ID)+"','"+SZ_JF+"','"+XZ_JF+"') ";
			long n = se.executeUpdate(sql);
			return n > 0;
		}else{
			String sql = "UPDATE "+typeCityTable+" SET SZ_JF='"+SZ_JF+"',XZ_JF='"+XZ_JF+"' WHERE TYPE_ID='"+sqlValue(TYPE_ID)+"' AND CITY_ID='"+sqlValue(CITY_ID)+"' ";
			long n = se.executeUpdate(sql);
			return n > 0;
		}
	}
	
	@Override
	public Record existsTypeCity(String TYPE_ID, String CITY_ID) {
		// A filter is added only for a non-empty id, so passing "" for one id matches rows on the
		// other id alone; a null id throws NullPointerException at equals.
		String sql = "SELECT * FROM "+typeCityTable +" WHERE 1=1 ";
		if(!TYPE_ID.equals("")){
			sql+= " AND TYPE_ID = '"+sqlValue(TYPE_ID)+"' ";
		}
		if(!CITY_ID.equals("")){
			sql+= " AND CITY_ID = '"+sqlValue(CITY_ID)+"' ";
		}
		SQLExecutor se = read_getSqlExecutor();
		return se.executeRecord(sql, null);
	}

	@Override
	public RecordSet getAllTypeCitys(String TYPE_ID) {
		// The inner join drops type-city rows whose CITY_ID has no row in the city table, so such
		// rates never reach the fee calculation.
		String sql = "SELECT t.*,c.CITY_NAME FROM "+typeCityTable + " t INNER JOIN "+cityTable+" c ON t.CITY_ID=c.CITY_ID "
				+ "WHERE t.TYPE_ID='"+sqlValue(TYPE_ID)+"' ORDER BY t.CITY_ID ";
		SQLExecutor se = read_getSqlExecutor();
		return se.executeRecordSet(sql, null);
	}
	
	/**
	 * Deliver ids linked to a type; getDeliverFinanceCurent uses it to pick that type's orders.
	 */
	public RecordSet getAllTypeDeliver(String TYPE_ID) {
		String sql = "SELECT * FROM "+typeDeliverTable+" WHERE TYPE_ID='"+sqlValue(TYPE_ID)+"' ORDER BY DELIVER_ID ";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		return recs;
	}
	
	@Override
	public RecordSet getAllTypeDeliverForSel(String TYPE_ID) {
		// Lists active delivers (STATUS=1) and marks each with EXISTS 1 if it is already linked to
		// TYPE_ID, else 0. The links are loaded once and matched in memory.
		String sql = "SELECT * FROM "+deliverTable+" WHERE STATUS=1 ORDER BY DELIVER_ID ";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql, null);
		RecordSet allTypeDeliver = se.executeRecordSet("SELECT * FROM "+typeDeliverTable+" WHERE TYPE_ID='"+sqlValue(TYPE_ID)+"' ");
		for (Record r : recs) {
			Record d = allTypeDeliver.findEq("DELIVER_ID", r.getString("DELIVER_ID"));
			if (!d.isEmpty()) {
				r.put("EXISTS", 1);
			} else {
				r.put("EXISTS", 0);
			}
		}
		return recs;
	}

	@Override
	public boolean saveTypeDeliver(Context ctx, String TYPE_ID, String DELIVER_ID) {
		// Toggles the link: inserts it when absent and deletes it when present, so two calls with
		// the same ids end with no link.
		Record rec = existsTypeDeliver(TYPE_ID, DELIVER_ID);
		SQLExecutor se = getSqlExecutor();
		if(rec.isEmpty()){
			String sql = "INSERT INTO "+typeDeliverTable+" (TYPE_ID, DELIVER_ID) VALUES ('"+sqlValue(TYPE_ID)+"','"+sqlValue(DELIVER_ID)+"') ";
			long n = se.executeUpdate(sql);
			return n > 0;
		}else{
			String sql = "DELETE FROM "+typeDeliverTable+" WHERE TYPE_ID='"+sqlValue(TYPE_ID)+"' AND DELIVER_ID='"+sqlValue(DELIVER_ID)+"' ";
			long n = se.executeUpdate(sql);
			return n > 0;
		}
	}

	public Record existsTypeDeliver(String TYPE_ID, String DELIVER_ID) {
		// Same optional-filter query as existsTypeCity, against the type-deliver table.
		String sql = "SELECT * FROM "+typeDeliverTable +" WHERE 1=1 ";
		if(!TYPE_ID.equals("")){
			sql+= " AND TYPE_ID = '"+sqlValue(TYPE_ID)+"' ";
		}
		if(!DELIVER_ID.equals("")){
			sql+= " AND DELIVER_ID = '"+sqlValue(DELIVER_ID)+"' ";
		}
		SQLExecutor se = read_getSqlExecutor();
		return se.executeRecord(sql, null);
	}


	@Override
	public RecordSet getAllTypeCityForSave(String TYPE_ID) {
		// Lists cities with any of three status flags set and attaches this type's SZ_JF and
		// XZ_JF, or empty strings for cities without a stored rate.
		String sql = "SELECT * FROM "+cityTable +" WHERE (ORDINARY_STATUS=1 OR OPEN_CITY_STATUS=1 OR STATUS=1) ";
		sql+=" ORDER BY CITY_ID ";
		SQLExecutor se = read_getSqlExecutor();
		RecordSet recs = se.executeRecordSet(sql,null);
		RecordSet allTypeCity = se.executeRecordSet("SELECT * FROM "+typeCityTable+" WHERE TYPE_ID='"+sqlValue(TYPE_ID)+"' ");
		for (Record r : recs) {
			Record d = allTypeCity.findEq("CITY_ID", r.getString("CITY_ID"));
			if (!d.isEmpty()) {
				r.put("SZ_JF", d.getString("SZ_JF"));
				r.put("XZ_JF", d.getString("XZ_JF"));
			} else {
				r.put("SZ_JF", "");
				r.put("XZ_JF", "");
			}
		}
		return recs;
	}

	@Override
	public boolean saveTypeJf(Context ctx, String TX_ID, int START_COUNT, int END_COUNT, float FL) {
		SQLExecutor se = getSqlExecutor();
		// Adds a discount band with no check against existing bands; getDeliverFinanceCurent
		// applies the last matching band when bands overlap.
		String sql = "INSERT INTO "+txJfTable +" (TX_ID, START_COUNT,END_COUNT,FL) VALUES ('"+sqlValue(TX_ID)+"','"+START_COUNT+"','"+END_COUNT+"','"+FL+"') ";
		long n = se.executeUpdate(sql);
		return n > 0;
	}

	@Override
	public boolean updateDeliverFinance(String TYPE_ID,String DELIVER_MONTH,float PF,float OTHER_PF) {
		SQLExecutor se = getSqlExecutor();
		// Sets the two PF amounts on the stored month row; returns false when
		// countWlfToWriteHistory has not yet written a row for that type and month.
		String sql = "UPDATE t_mall_deliver_fianance SET PF='"+PF+"',OTHER_PF='"+OTHER_PF+"' WHERE  TYPE_ID='"+sqlValue(TYPE_ID)+"' AND DELIVER_MONTH='"+sqlValue(DELIVER_MONTH)+"' ";
		long n = se.executeUpdate(sql);
		return n > 0;
	}
	
	@Override
	public Record getFinanceByTypeMonth(String TYPE_ID,String DELIVER_MONTH) {
		// Reads through the write executor, unlike the other lookups.
		SQLExecutor se = getSqlExecutor();
		String sql = "SELECT * FROM t_mall_deliver_fianance  WHERE TYPE_ID='"+sqlValue(TYPE_ID)+"' AND DELIVER_MONTH='"+sqlValue(DELIVER_MONTH)+"'";
		Record rec = se.executeRecord(sql);
		return rec;
	}
	
	@Override
	public boolean deleteTypeJf(String ID) {
		SQLExecutor se = getSqlExecutor();
		// Deletes one discount band by its ID.
		String sql = "DELETE FROM "+txJfTable +" WHERE ID='"+sqlValue(ID)+"'";
		long n = se.executeUpdate(sql);
		return n > 0;
	}
	
	@Override
	public RecordSet getAllTypeJf(String TX_ID) {
		// Reads the bands of one tx through the write executor.
		SQLExecutor se = getSqlExecutor();
		String sql = "SELECT * FROM "+txJfTable +" WHERE TX_ID='"+sqlValue(TX_ID)+"'";
		RecordSet recs = se.executeRecordSet(sql);
		return recs;
	}
	
	
	
	/**
	 * 统计物流费到历史的表
	 * @param DELIVER_MONTH
	 */
	@Override
	public void  countWlfToWriteHistory(String DELIVER_MONTH){
		// Recomputes the month live and upserts one row per (DELIVER_MONTH, TYPE_ID) in
		// t_mall_deliver_fianance; running it again overwrites the amounts with a fresh
		// calculation.
		SQLExecutor se = getSqlExecutor();
		// The period runs from DELIVER_MONTH-01 00:00:00 to DELIVER_MONTH-31 23:59:59, compared
		// against DELIVER_DATE as literals. DELIVER_MONTH is therefore expected in "yyyy-MM" form.
		RecordSet wl = getDeliverFinanceCurent(DELIVER_MONTH+"-01",DELIVER_MONTH+"-31");
		for (Record w : wl) {
			String TX_NAME = w.getString("TX_NAME");
			String TX_ID = w.getString("TX_ID");
			float TX_ZK = w.getFloat0("TX_ZK");
			// TX_TYPE_RECS holds the per-type RecordSet put by getDeliverFinanceCurent; it is read
			// back by parsing its string form as JSON.
			RecordSet txType = RecordSet.fromJson(w.getString("TX_TYPE_RECS"));
			for (Record tt : txType) {
				int TYPE_ID = (int) tt.getInt("TYPE_ID");
				String TYPE_NAME = tt.getString("TYPE_NAME");
				float TYPE_FY = tt.getFloat0("TYPE_FY");
				
				int WX_DDS = (int) tt.getInt("WX_DDS");
				int WX_BOX_SZ = (int) tt.getInt("WX_BOX_SZ");
				int WX_BOX_XZ = (int) tt.getInt("WX_BOX_XZ");
				float WX_SZ_FY = tt.getFloat0("WX_SZ_FY");
				float WX_XZ_FY = tt.getFloat0("WX_XZ_FY");
				
				
				int TMALL_DDS = (int) tt.getInt("TMALL_DDS");
				int TMALL_BOX_SZ = (int) tt.getInt("TMALL_BOX_SZ");
				int TMALL_BOX_XZ = (int) tt.getInt("TMALL_BOX_XZ");
				float TMALL_SZ_FY = tt.getFloat0("TMALL_SZ_FY");
				float TMALL_XZ_FY = tt.getFloat0("TMALL_XZ_FY");
				
				int THIRDONLINE_DDS = (int) tt.getInt("THIRDONLINE_DDS");
				int THIRDONLINE_BOX_SZ = (int) tt.getInt("THIRDONLINE_BOX_SZ");
				int THIRDONLINE_BOX_XZ = (int) tt.getInt("THIRDONLINE_BOX_XZ");
				float THIRDONLINE_SZ_FY = tt.getFloat0("THIRDONLINE_SZ_FY");
				float THIRDONLINE_XZ_FY = tt.getFloat0("THIRDONLINE_XZ_FY");
				
				int CHANNELONLINE_DDS = (int) tt.getInt("CHANNELONLINE_DDS");
				int CHANNELONLINE_BOX_SZ = (int) tt.getInt("CHANNELONLINE_BOX_SZ");
				int CHANNELONLINE_BOX_XZ = (int) tt.getInt("CHANNELONLINE_BOX_XZ");
				float CHANNELONLINE_SZ_FY = tt.getFloat0("CHANNELONLINE_SZ_FY");
				float CHANNELONLINE_XZ_FY = tt.getFloat0("CHANNELONLINE_XZ_FY");
				
				int OTHER_DDS = (int) tt.getInt("OTHER_DDS");
				int OTHER_BOX_SZ = (int) tt.getInt("OTHER_BOX_SZ");
				int OTHER_BOX_XZ = (int) tt.getInt("OTHER_BOX_XZ");
				float OTHER_SZ_FY = tt.getFloat0("OTHER_SZ_FY");
				float OTHER_XZ_FY = tt.getFloat0("OTHER_XZ_FY");
				
				String s = "";
				// Each type triggers a full query of the month's stored rows through
				// existsMonthWlf, so the insert-or-update choice reflects rows written earlier in
				// this same loop.
				if(existsMonthWlf(DELIVER_MONTH, TYPE_ID).isEmpty()){
					s = "INSERT INTO t_mall_deliver_fianance (DELIVER_MONTH,TX_ID,TX_NAME,TX_ZK"
							+ ",TYPE_ID,TYPE_NAME,TYPE_FY,WX_BOX_SZ,WX_BOX_XZ,WX_SZ_FY,WX_XZ_FY"
							+ ",TMALL_BOX_SZ,TMALL_BOX_XZ,TMALL_SZ_FY,TMALL_XZ_FY"
							+ ",THIRDONLINE_BOX_SZ,THIRDONLINE_BOX_XZ,THIRDONLINE_SZ_FY,THIRDONLINE_XZ_FY"
							+ ",CHANNELONLINE_BOX_SZ,CHANNELONLINE_BOX_XZ,CHANNELONLINE_SZ_FY,CHANNELONLINE_XZ_FY"
							+ ",OTHER_BOX_SZ,OTHER_BOX_XZ,OTHER_SZ_FY,OTHER_XZ_FY"
							+ ") VALUES ('"+sqlValue(DELIVER_MONTH)+"','"+sqlValue(TX_ID)+"','"+sqlValue(TX_NAME)+"','"+TX_ZK+"'"
									+ ",'"+TYPE_ID+"','"+sqlValue(TYPE_NAME)+"','"+TYPE_FY+"','"+WX_BOX_SZ+"','"+WX_BOX_XZ+"','"+WX_SZ_FY+"','"+WX_XZ_FY+"'"
									+ ",'"+TMALL_BOX_SZ+"','"+TMALL_BOX_XZ+"','"+TMALL_SZ_FY+"','"+TMALL_XZ_FY+"'"
									+ ",'"+THIRDONLINE_BOX_SZ+"','"+THIRDONLINE_BOX_XZ+"','"+THIRDONLINE_SZ_FY+"','"+THIRDONLINE_XZ_FY+"'"
									+ ",'"+CHANNELONLINE_BOX_SZ+"','"+CHANNELONLINE_BOX_XZ+"','"+CHANNELONLINE_SZ_FY+"','"+CHANNELONLINE_XZ_FY+"'"
									+ ",'"+OTHER_BOX_SZ+"','"+OTHER_BOX_XZ+"','"+OTHER_SZ_FY+"','"+OTHER_XZ_FY+"')";
				se.executeUpdate(s);
				}else{
					// The UPDATE leaves PF and OTHER_PF untouched, so amounts set through
					// updateDeliverFinance survive a recount.
					s = "UPDATE t_mall_deliver_fianance SET TX_ID='"+sqlValue(TX_ID)+"',TX_NAME='"+sqlValue(TX_NAME)+"',TX_ZK='"+TX_ZK+"'"
							+ ",TYPE_NAME='"+sqlValue(TYPE_NAME)+"',TYPE_FY='"+TYPE_FY+"',WX_BOX_SZ='"+WX_BOX_SZ+"',WX_BOX_XZ='"+WX_BOX_XZ+"',WX_SZ_FY='"+WX_SZ_FY+"',WX_XZ_FY='"+WX_XZ_FY+"'"
							+ ",TMALL_BOX_SZ='"+TMALL_BOX_SZ+"',TMALL_BOX_XZ='"+TMALL_BOX_XZ+"',TMALL_SZ_FY='"+TMALL_SZ_FY+"',TMALL_XZ_FY='"+TMALL_XZ_FY+"'"
							+ ",THIRDONLINE_BOX_SZ='"+THIRDONLINE_BOX_SZ+"',THIRDONLINE_BOX_XZ='"+THIRDONLINE_BOX_XZ+"',THIRDONLINE_SZ_FY='"+THIRDONLINE_SZ_FY+"',THIRDONLINE_XZ_FY='"+THIRDONLINE_XZ_FY+"'"
							+ ",CHANNELONLINE_BOX_SZ='"+CHANNELONLINE_BOX_SZ+"',CHANNELONLINE_BOX_XZ='"+CHANNELONLINE_BOX_XZ+"',CHANNELONLINE_SZ_FY='"+CHANNELONLINE_SZ_FY+"',CHANNELONLINE_XZ_FY='"+CHANNELONLINE_XZ_FY+"'"
							+ ",OTHER_BOX_SZ='"+OTHER_BOX_SZ+"',OTHER_BOX_XZ='"+OTHER_BOX_XZ+"',OTHER_SZ_FY='"+OTHER_SZ_FY+"',OTHER_XZ_FY='"+OTHER_XZ_FY+"' "
							+ "WHERE DELIVER_MONTH='"+sqlValue(DELIVER_MONTH)+"' AND TYPE_ID='"+TYPE_ID+"' ";
					se.executeUpdate(s);
				}
				
			}
			
		}
		
	}
	
	public Record existsMonthWlf(String DELIVER_MONTH,int TYPE_ID){
		read_getSqlExecutor();
		// Loads all stored rows of the month and picks the one for TYPE_ID in memory.
		RecordSet recs = existsDeliverMonth(DELIVER_MONTH);
		Record all_orders_ = recs.findEq("TYPE_ID", TYPE_ID);
		return all_orders_;
	}
	
	public RecordSet existsDeliverMonth(String DELIVER_MONTH){
		SQLExecutor se = read_getSqlExecutor();
		// Returns every stored row of the month; sumDeliverFinance uses a non-empty result to mean
		// the month has been written.
		String sql_order = "SELECT * FROM t_mall_deliver_fianance WHERE DELIVER_MONTH='"+sqlValue(DELIVER_MONTH)+"' ";
		RecordSet all_orders_ = se.executeRecordSet(sql_order, null);
		return all_orders_;
	}
	
	
	@Override
	public RecordSet sumDeliverFinance(String DELIVER_MONTH){
		// Once countWlfToWriteHistory has stored any row for the month, the stored figures are
		// returned instead of a new calculation, so later order or rate changes no longer show for
		// that month.
		RecordSet recsExists = existsDeliverMonth(DELIVER_MONTH);
		if(recsExists.size()>0){
			return getDeliverFinanceHistory(DELIVER_MONTH);
		}else{
			return getDeliverFinanceCurent(DELIVER_MONTH+"-01",DELIVER_MONTH+"-31");
		}
	}
	
	@Override
	public RecordSet getDeliverFinanceCurent(String START_TIME,String END_TIME) {
		SQLExecutor se = read_getSqlExecutor();
		// "#.##" keeps at most two decimals and drops trailing zeros, e.g. 16.20 prints as "16.2"
		// and 9.0 as "9".
		DecimalFormat df = new DecimalFormat("#.##");
		// One row per order with its package count; only orders with status 3 to 19 delivered in
		// the window, outside channel 7, with DELIVER_ID not 0 or 80 and ORDER_CLASS 1, are
		// counted.
		String sql_order = "SELECT COUNT(P.PACKAGE_CODE) AS PACKAGE_SIZE,o.ORDER_NO,o.CONSIGNEE_CITYNAME,o.DELIVER_ID,m.CHANNEL_ID,t.ORDER_INTERFACE_FLAG"
				+ " FROM t_mall_order o INNER JOIN t_mall_order_package P on o.ORDER_NO=P.ORDER_NO INNER JOIN t_mall_order_main m ON o.ORDER_MAIN_NO=m.ORDER_MAIN_NO"
				+ " INNER JOIN "+ deliverTable+" t ON o.`DELIVER_ID`=t.`DELIVER_ID` "
				+ " WHERE o.status>=3 AND o.status<20 AND o.DELIVER_DATE>='"+sqlValue(START_TIME)+" 00:00:00' AND o.DELIVER_DATE<='"+sqlValue(END_TIME)+" 23:59:59'"
				+ " AND m.CHANNEL_ID != 7 AND o.DELIVER_ID NOT IN (0,80) AND m.ORDER_CLASS=1 GROUP BY o.ORDER_NO ";
		RecordSet all_orders_ = se.executeRecordSet(sql_order, null);
		String sql1 = "SELECT CITY_ID,CITY_NAME FROM t_sys_city";
		RecordSet all_citys = se.executeRecordSet(sql1, null);
		// Orders are linked to a city by exact name match; an unmatched name gives CITY_ID "",
		// which later finds no city rate and falls back to the type's base rates.
		for (Record a : all_orders_) {
			Record c = all_citys.findEq("CITY_NAME", a.getString("CONSIGNEE_CITYNAME"));
			a.put("CITY_ID", c.isEmpty() ? "" : c.getString("CITY_ID"));
		}

		String sql_all_type = "SELECT * FROM " + typeTable +" ORDER BY TYPE_ID ";
		RecordSet allType = se.executeRecordSet(sql_all_type, null);
		// The tx rows from getAllTx(true) carry their discount bands and are filled in and
		// returned as the result.
		RecordSet allDeliverTx = getAllTx(true);
		for (Record tx : allDeliverTx) {
			//此物流店所拥有的三级目录
			RecordSet allDeliverType = allType.findsEq("TX_ID",tx.getString("TX_ID"));
			//此运费所有的单数
			int txDDs=0;
			String TX_FLAG = tx.getString("TX_FLAG");
			//此物流店的所有订单
			RecordSet txOrders = all_orders_.findsEq("ORDER_INTERFACE_FLAG", TX_FLAG);
			txDDs = txOrders.size();
			//更新此物流店的订单数量
			tx.put("ORDER_COUNT", txDDs);
			// Parses the ZK bands attached by getAllTx(true); with no matching band the discount
			// stays 1, meaning no reduction.
			RecordSet zkRecs = RecordSet.fromJson(tx.getString("ZK"));
			float nowZk = 1;
			//获取此物流单数对应的折扣
			for (Record z : zkRecs) {
				// A band matches when START_COUNT < order count <= END_COUNT, e.g. 150 orders
				// match a band 100–200 but not 150–300. When several bands match, the last one in
				// the loop wins.
				if(z.getInt("START_COUNT")<txDDs && z.getInt("END_COUNT")>=txDDs){
					nowZk = z.getFloat0("FL");
				}
			}
			float TX_ZJ = 0 ;//此物流店所有费用
			RecordSet typeRecs=new RecordSet();
			for (Record type : allDeliverType) {
				float baseTypeSz =type.getFloat0("SZ");        //初重
				float baseTypeXz =type.getFloat0("XZ");        //续重
				//此三级目录的所有快递
				RecordSet type_delivers = getAllTypeDeliver(type.getString("TYPE_ID"));
				//此三级目录的所有城市费用
				RecordSet type_citys = getAllTypeCitys(type.getString("TYPE_ID"));
				
				//此物流店+三级目录的所有订单
				RecordSet typeOrders = txOrders.findsEqExt("DELIVER_ID", type_delivers, "DELIVER_ID");
				//声明 统计的数据
				//微薪仓的
				float wx_dds=0;      //总单数
				int box_wx_sz=0;    //总箱支
				int box_wx_xz=0;    //总箱续
				float fy_wx_sz=0;    //总金额支(未折)
				float fy_wx_xz=0;    //总金额续(未折)
				//天猫
				float tmall_dds=0;      //总单数
				int box_tmall_sz=0;    //总箱支
				int box_tmall_xz=0;    //总箱续
				float fy_tmall_sz=0;    //总金额支
				float fy_tmall_xz=0;    //总金额续
				//第三方
				float thirdOnline_dds=0;      //总单数
				int box_thirdOnline_sz=0;    //总箱支
				int box_thirdOnline_xz=0;    //总箱续
				float fy_thirdOnline_sz=0;    //总金额支
				float fy_thirdOnline_xz=0;    //总金额续
				//渠道
				float channelOnline_dds=0;      //总单数
				int box_channelOnline_sz=0;    //总箱支
				int box_channelOnline_xz=0;    //总箱续
				float fy_channelOnline_sz=0;    //总金额支
				float fy_channelOnline_xz=0;    //总金额续
				//其它
				float other_dds=0;      //总单数
				int box_other_sz=0;    //总箱支
				int box_other_xz=0;    //总箱续
				float fy_other_sz=0;    //总金额支
				float fy_other_xz=0;    //总金额续
				//循环三级目录下的用户的订单
				for (Record order : typeOrders) {
					// The first package of an order is charged at the SZ rate and each further
					// package at the XZ rate; the city rate replaces the type's base rate when a
					// row for CITY_ID exists.
					int PACKAGE_SIZE =  (int) order.getInt("PACKAGE_SIZE");
					String CITY_ID = order.getString("CITY_ID");
					Record city_fy = type_citys.findEq("CITY_ID", CITY_ID); 
					//微信商城
					int channelId = (int) order.getInt("CHANNEL_ID");
					//取出城市金额=================
					if(channelId==1 || channelId==2 || channelId==3 || channelId==5 || channelId==4 || channelId==14 || channelId==86 || channelId==213 || channelId==214 || channelId==10){
						//微信渠道的
						wx_dds++;//总单数
						box_wx_sz++;//总箱支
						// Example: PACKAGE_SIZE 3 with city SZ_JF 10 and XZ_JF 4 adds 1 box and 10
						// to the SZ side, 2 boxes and 8 to the XZ side.
						box_wx_xz+=PACKAGE_SIZE-1;//总箱续
						if(city_fy.isEmpty()){
							fy_wx_sz+=baseTypeSz;
							fy_wx_xz+=baseTypeXz*(PACKAGE_SIZE-1);
						}else{
							fy_wx_sz+=city_fy.getFloat0("SZ_JF");
							fy_wx_xz+=city_fy.getFloat0("XZ_JF")*(PACKAGE_SIZE-1);
						}
					}else if(channelId==9){
						//天猫的
						tmall_dds++;//总单数
						box_tmall_sz++;//总箱支
						box_tmall_xz+=PACKAGE_SIZE-1;//总箱续
						if(city_fy.isEmpty()){
							fy_tmall_sz+=baseTypeSz;
							fy_tmall_xz+=baseTypeXz*(PACKAGE_SIZE-1);
						}else{
							fy_tmall_sz+=city_fy.getFloat0("SZ_JF");
							fy_tmall_xz+=city_fy.getFloat0("XZ_JF")*(PACKAGE_SIZE-1);
						}
					}else if(channelId==8 || channelId==18 || channelId==17 || channelId==12 || channelId==98 || channelId==6 || channelId==19 || channelId==20 || channelId==21 | channelId==156){
						//第三方的
						thirdOnline_dds++;//总单数
						box_thirdOnline_sz++;//总箱支
						box_thirdOnline_xz+=PACKAGE_SIZE-1;//总箱续
						if(city_fy.isEmpty()){
							fy_thirdOnline_sz+=baseTypeSz;
							fy_thirdOnline_xz+=baseTypeXz*(PACKAGE_SIZE-1);
						}else{
							fy_thirdOnline_sz+=city_fy.getFloat0("SZ_JF");
							fy_thirdOnline_xz+=city_fy.getFloat0("XZ_JF")*(PACKAGE_SIZE-1);
						}
					}else if(channelId==80 || channelId==100 || channelId==38 || channelId==43 || channelId==168 || channelId==173 || channelId==181 || channelId==13 || channelId==133 || channelId==149 || channelId==184 || channelId==185 || channelId==186){
						//渠道的
						channelOnline_dds++;//总单数
						box_channelOnline_sz++;//总箱支
						box_channelOnline_xz+=PACKAGE_SIZE-1;//总箱续
						if(city_fy.isEmpty()){
							fy_channelOnline_sz+=baseTypeSz;
							fy_channelOnline_xz+=baseTypeXz*(PACKAGE_SIZE-1);
						}else{
							fy_channelOnline_sz+=city_fy.getFloat0("SZ_JF");
							fy_channelOnline_xz+=city_fy.getFloat0("XZ_JF")*(PACKAGE_SIZE-1);
						}
					}else{
						//其它的
						other_dds++;//总单数
						box_other_sz++;//总箱支
						box_other_xz+=PACKAGE_SIZE-1;//总箱续
						if(city_fy.isEmpty()){
							fy_other_sz+=baseTypeSz;
							fy_other_xz+=baseTypeXz*(PACKAGE_SIZE-1);
						}else{
							fy_other_sz+=city_fy.getFloat0("SZ_JF");
							fy_other_xz+=city_fy.getFloat0("XZ_JF")*(PACKAGE_SIZE-1);
						}
					}
				}
				//此三级目录的统计
				Record typeRecord=new Record();
				typeRecord.put("TYPE_ID",type.getString("TYPE_ID"));
				typeRecord.put("TYPE_NAME", type.getString("TYPE_NAME"));
				typeRecord.put("TYPE_ORDER_COUNT", typeOrders.size());
				//微信的
				typeRecord.put("WX_DDS", wx_dds);
				typeRecord.put("WX_BOX_SZ", box_wx_sz);
				typeRecord.put("WX_BOX_XZ", box_wx_xz);
				//折扣后的金额
				float w1 = fy_wx_sz*nowZk;
				float w2 = fy_wx_xz*nowZk;
				typeRecord.put("WX_SZ_FY", df.format(w1));
				typeRecord.put("WX_XZ_FY", df.format(w2));
				typeRecord.put("WX_FY", df.format(w1+w2));
				// 天猫的
				typeRecord.put("TMALL_DDS", tmall_dds);
				typeRecord.put("TMALL_BOX_SZ", box_tmall_sz);
				typeRecord.put("TMALL_BOX_XZ", box_tmall_xz);
				//折扣后的金额
				float t1 = fy_tmall_sz*nowZk;
				float t2 = fy_tmall_xz*nowZk;
				typeRecord.put("TMALL_SZ_FY", df.format(t1));
				typeRecord.put("TMALL_XZ_FY", df.format(t2));
				typeRecord.put("TMALL_FY", df.format(t1+t2));
				// 第三方的
				typeRecord.put("THIRDONLINE_DDS", thirdOnline_dds);
				typeRecord.put("THIRDONLINE_BOX_SZ", box_thirdOnline_sz);
				typeRecord.put("THIRDONLINE_BOX_XZ", box_thirdOnline_xz);
				//折扣后的金额
				float th1 = fy_thirdOnline_sz*nowZk;
				float th2 = fy_thirdOnline_xz*nowZk;
				typeRecord.put("THIRDONLINE_SZ_FY", df.format(th1));
				typeRecord.put("THIRDONLINE_XZ_FY", df.format(th2));
				typeRecord.put("THIRDONLINE_FY", df.format(th1+th2));
				// 渠道的
				typeRecord.put("CHANNELONLINE_DDS", channelOnline_dds);
				typeRecord.put("CHANNELONLINE_BOX_SZ", box_channelOnline_sz);
				typeRecord.put("CHANNELONLINE_BOX_XZ", box_channelOnline_xz);
				//折扣后的金额
				float c1 = fy_channelOnline_sz*nowZk;
				float c2 = fy_channelOnline_xz*nowZk;
				typeRecord.put("CHANNELONLINE_SZ_FY", df.format(c1));
				typeRecord.put("CHANNELONLINE_XZ_FY", df.format(c2));
				typeRecord.put("CHANNELONLINE_FY", df.format(c1+c2));
				// 其它的
				typeRecord.put("OTHER_DDS", other_dds);
				typeRecord.put("OTHER_BOX_SZ", box_other_sz);
				typeRecord.put("OTHER_BOX_XZ", box_other_xz);
				//折扣后的金额
				float o110 = fy_other_sz*nowZk;
				float o210 = fy_other_xz*nowZk;
				typeRecord.put("OTHER_SZ_FY", df.format(o110));
				typeRecord.put("OTHER_XZ_FY", df.format(o210));
				typeRecord.put("OTHER_FY", df.format(o110+o210));
				
				// The type total adds the unrounded discounted floats, so TYPE_FY can differ in
				// its last digit from the sum of the formatted parts.
				float nowPrice = w1+w2+t1+t2+th1+th2+c1+c2+o110+o210;
				typeRecord.put("TYPE_FY", df.format(nowPrice));
				
				typeRecs.add(typeRecord);
				TX_ZJ+=nowPrice;
			}
			// TX_ZJ sums the type totals, and TX_ZK records the discount actually applied, which
			// countWlfToWriteHistory stores.
			tx.put("TX_TYPE_RECS", typeRecs);
			tx.put("TX_ZJ", df.format(TX_ZJ));
			tx.put("TX_ZK", nowZk);
			
		}
		return allDeliverTx;
	}
	
	
	public RecordSet getDeliverFinanceHistory(String DELIVER_MONTH) {
		DecimalFormat df = new DecimalFormat("#.##");
		// Rebuilds the same per-tx, per-type shape as getDeliverFinanceCurent from stored month
		// rows, adding PF figures.
		RecordSet allDeliverTx = getAllTx(true);
		RecordSet DeliverMonth = existsDeliverMonth(DELIVER_MONTH);
		
		for (Record tx : allDeliverTx) {
			RecordSet allDeliverType = getAllType(tx.getString("TX_ID"));//此物流店所拥有的三级目录
			float TX_ZJ = 0 ;//此物流店所有费用
			RecordSet typeRecs=new RecordSet();
			float nowZk = 0;
			long ORDER_COUNT = 0;
			float TX_PF = 0;
			for (Record type : allDeliverType) {
				// Types are listed from the current type table, so a type added after the month
				// was stored appears with whatever findEq returns for a missing row.
				Record typeDeliver = DeliverMonth.findEq("TYPE_ID", type.getString("TYPE_ID"));
				Record typeRecord=new Record();
				// nowZk is overwritten for each type, so TX_ZK ends as the stored discount of the
				// last type, or 0 when the tx has no types.
				nowZk = typeDeliver.getFloat0("TX_ZK");
				// Each stored order added 1 to its group's BOX_SZ, so the five BOX_SZ values
				// summed give the type's order count.
				long TYPE_ORDER_COUNT = typeDeliver.getInt("WX_BOX_SZ")+typeDeliver.getInt("TMALL_BOX_SZ")+
						typeDeliver.getInt("THIRDONLINE_BOX_SZ")+typeDeliver.getInt("CHANNELONLINE_BOX_SZ")+
						typeDeliver.getInt("OTHER_BOX_SZ");
				typeRecord.put("TYPE_ID",type.getString("TYPE_ID"));
				typeRecord.put("TYPE_NAME", type.getString("TYPE_NAME"));
				typeRecord.put("DELIVER_MONTH", DELIVER_MONTH);  
				typeRecord.put("PF", typeDeliver.getString("PF"));//批发
				typeRecord.put("OTHER_PF", typeDeliver.getString("OTHER_PF"));//其他
				// TX_PF adds both PF columns over every type of the tx.
				TX_PF += typeDeliver.getFloat0("PF")+typeDeliver.getFloat0("OTHER_PF");//总批发
				
				//微信的
				typeRecord.put("WX_DDS", typeDeliver.getInt("WX_BOX_SZ"));
				typeRecord.put("WX_BOX_SZ", typeDeliver.getInt("WX_BOX_SZ"));
				typeRecord.put("WX_BOX_XZ", typeDeliver.getInt("WX_BOX_XZ"));
				typeRecord.put("WX_SZ_FY", typeDeliver.getString("WX_SZ_FY"));
				typeRecord.put("WX_XZ_FY", typeDeliver.getString("WX_XZ_FY"));
				typeRecord.put("WX_FY", df.format(typeDeliver.getFloat0("WX_SZ_FY")+typeDeliver.getFloat0("WX_XZ_FY")));
				// 天猫的
				typeRecord.put("TMALL_DDS", typeDeliver.getInt("TMALL_BOX_SZ"));
				typeRecord.put("TMALL_BOX_SZ", typeDeliver.getInt("TMALL_BOX_SZ"));
				typeRecord.put("TMALL_BOX_XZ", typeDeliver.getInt("TMALL_BOX_XZ"));
				typeRecord.put("TMALL_SZ_FY", typeDeliver.getString("TMALL_SZ_FY"));
				typeRecord.put("TMALL_XZ_FY", typeDeliver.getString("TMALL_XZ_FY"));
				typeRecord.put("TMALL_FY", df.format(typeDeliver.getFloat0("TMALL_SZ_FY")+typeDeliver.getFloat0("TMALL_XZ_FY")));
				// 第三方的
				typeRecord.put("THIRDONLINE_DDS", typeDeliver.getInt("THIRDONLINE_BOX_SZ"));
				typeRecord.put("THIRDONLINE_BOX_SZ", typeDeliver.getInt("THIRDONLINE_BOX_SZ"));
				typeRecord.put("THIRDONLINE_BOX_XZ", typeDeliver.getInt("THIRDONLINE_BOX_XZ"));
				typeRecord.put("THIRDONLINE_SZ_FY", typeDeliver.getString("THIRDONLINE_SZ_FY"));
				typeRecord.put("THIRDONLINE_XZ_FY", typeDeliver.getString("THIRDONLINE_XZ_FY"));
				typeRecord.put("THIRDONLINE_FY", df.format(typeDeliver.getFloat0("THIRDONLINE_SZ_FY")+typeDeliver.getFloat0("THIRDONLINE_XZ_FY")));
				// 渠道的
				typeRecord.put("CHANNELONLINE_DDS", typeDeliver.getInt("CHANNELONLINE_BOX_SZ"));
				typeRecord.put("CHANNELONLINE_BOX_SZ", typeDeliver.getInt("CHANNELONLINE_BOX_SZ"));
				typeRecord.put("CHANNELONLINE_BOX_XZ", typeDeliver.getInt("CHANNELONLINE_BOX_XZ"));
				typeRecord.put("CHANNELONLINE_SZ_FY", typeDeliver.getString("CHANNELONLINE_SZ_FY"));
				typeRecord.put("CHANNELONLINE_XZ_FY", typeDeliver.getString("CHANNELONLINE_XZ_FY"));
				typeRecord.put("CHANNELONLINE_FY", df.format(typeDeliver.getFloat0("CHANNELONLINE_SZ_FY")+typeDeliver.getFloat0("CHANNELONLINE_XZ_FY")));
				// 其它的
				typeRecord.put("OTHER_DDS", typeDeliver.getInt("OTHER_BOX_SZ"));
				typeRecord.put("OTHER_BOX_SZ", typeDeliver.getInt("OTHER_BOX_SZ"));
				typeRecord.put("OTHER_BOX_XZ", typeDeliver.getInt("OTHER_BOX_XZ"));
				typeRecord.put("OTHER_SZ_FY", typeDeliver.getString("OTHER_SZ_FY"));
				typeRecord.put("OTHER_XZ_FY", typeDeliver.getString("OTHER_XZ_FY"));
				typeRecord.put("OTHER_FY", df.format(typeDeliver.getFloat0("OTHER_SZ_FY")+typeDeliver.getFloat0("OTHER_XZ_FY")));
				
				typeRecord.put("TYPE_FY", typeDeliver.getString("TYPE_FY"));
				typeRecord.put("TYPE_ORDER_COUNT", TYPE_ORDER_COUNT);
				ORDER_COUNT += (TYPE_ORDER_COUNT);
				typeRecs.add(typeRecord);
				TX_ZJ+=typeDeliver.getFloat0("TYPE_FY");
			}
			tx.put("TX_TYPE_RECS", typeRecs);
			tx.put("TX_ZJ", df.format(TX_ZJ));
			tx.put("TX_ZK", nowZk);
			tx.put("TX_PF", TX_PF);
			tx.put("ORDER_COUNT", ORDER_COUNT);
		}
		return allDeliverTx;
	}

}
