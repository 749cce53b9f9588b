/*
 * Reads and writes product bills of materials: BOM headers in t_sys_product_bom, their material
 * lines in t_sys_product_bom_wl, version rows in t_sys_product_bom_version and material master
 * rows in t_sys_wl. init must run before any query method, because it sets up a write pair
 * (connectionFactory/db) and a read pair (read_connectionFactory/read_db). Inserts, updates and
 * deletes go through getSqlExecutor. Most lookups go through read_getSqlExecutor, and some use the
 * SqlEx builder or Q.list instead. Most caller strings pass through esc before being spliced into
 * quoted SQL literals, and comma-separated material ids pass through inList.
 */
package com.mirifen.repertory.bom;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.http.Table;
import com.mirifen.repertory.channel.utils.sql.Q;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;

public class BomImpl implements BomLogic, Initializable, Table {

    private static final Logger L = Logger.getLogger(BomImpl.class);
    
    /**
     * Write-side connection and database name, used only by getSqlExecutor; both stay null until
     * init runs.
     */
    private ConnectionFactory connectionFactory;
    private String db;
    /**
     * Table names for the concatenated SQL below; the SqlEx and Q queries spell the same tables
     * out literally instead of reading these fields.
     */
    private String bomTable = "t_sys_product_bom";
    private String bomWlTable = "t_sys_product_bom_wl";
    private String wlTable = "t_sys_wl";
    
    /**
     * Read-side pair used by read_getSqlExecutor; init fills it from the same "dbcp" factory name
     * but a separate database key, read.service.user.db.
     */
    private ConnectionFactory read_connectionFactory;
    private String read_db;

    @Override
    public void init() {
        Configuration conf = GlobalConfig.get();
        this.connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
        this.db = conf.getString("service.user.db", null);
        
        this.read_connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
        this.read_db = conf.getString("read.service.user.db", null);
    }

    @Override
    public void destroy() {
        bomTable = null;
        bomWlTable = null;
        // The field takes whatever close returns, replacing the live factory reference.
        connectionFactory = ConnectionFactory.close(connectionFactory);
        db = null;
        
        read_connectionFactory = ConnectionFactory.close(read_connectionFactory);
        read_db = null;
    }

    /**
     * A new executor is built on every call, so methods share no executor state.
     */
    private SQLExecutor getSqlExecutor() {
        return new SQLExecutor(this.connectionFactory, db);
    }
    
    private SQLExecutor read_getSqlExecutor() {
        return new SQLExecutor(this.read_connectionFactory, read_db);
    }

    /**
     * Doubles each backslash and each single quote so the value fits inside a '...' literal, e.g.
     * it's\x becomes it''s\\x; null stays null and then concatenates as the text null.
     */
    private static String esc(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Input "'A01', B02" splits to "'A01'" and " B02", is trimmed, loses one surrounding quote
     * pair, and yields 'A01','B02'; an empty string yields '' and a null becomes 'null' through
     * String.valueOf.
     */
    private static String inList(String values) {
        StringBuilder sb = new StringBuilder();
        for (String v : String.valueOf(values).split(",")) {
            v = v.trim();
            if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
                v = v.substring(1, v.length() - 1);
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append('\'').append(esc(v)).append('\'');
        }
        return sb.toString();
    }

    @Override
    public RecordSet query_wl_by_bomId(String... bomId) {
    	// An empty array returns an empty set without querying, which also avoids building an
    	// empty IN () clause.
    	if(bomId.length == 0){
    		return new RecordSet();
    	}
    	// Lines of all given BOMs merge per material: WL_COUNT and BATCH_LOSS_RATIO are summed per
    	// WL_ID, so a material listed as 2 in one BOM and 3 in another comes back once as 5, with
    	// the most recently created groups first.
    	return SqlEx.dql().select("SUM(WL_COUNT) WL_COUNT,SUM(BATCH_LOSS_RATIO)BATCH_LOSS_RATIO,WL_ID")
    	.from("t_sys_product_bom_wl")
    	.where("BOM_ID IN ("+SqlUtils.joinStrUnique(",", bomId)+")")
    	.groupBy("WL_ID")
    	.orderBy("MAX(CREATE_TIME) DESC")
    	.toRecordSet();
    }
    
    @Override
    public RecordSet query_bomWl_by_proId(String proId) {
    	// Picks the single newest enabled, non-deleted version of the product; only that version's
    	// BOMs feed the totals.
    	Record version = SqlEx.dql().select("*").from("t_sys_product_bom_version").where("PRO_ID = '"+esc(proId)+"'")
    			.and("DELETE_TIME IS NULL").and("STATUS = 1").orderBy("CREATE_TIME DESC").limit(1L).toRecord();
    	String versionId = version.getString("BOM_VERSION_ID");
    	RecordSet bom = SqlEx.dql().select("*")
    							   .from("t_sys_product_bom")
    							   .where("BOM_VERSION_ID ='" + esc(versionId) + "'")
    							   .and("DELETE_TIME IS NULL ")
    							   .and("STATUS = 1")
    							   .and("PRO_ID ='" + esc(proId) + "'")
    							   .toRecordSet();
    	// No active BOM for that version gives an empty set rather than calling query_wl_by_bomId.
    	if(bom.isEmpty())
			return new RecordSet();
    	// Passes every BOM_ID of the version's active BOMs, so the result is the per-material sum
    	// across them.
    	return GlobalLogics.getBom().query_wl_by_bomId(bom.getStringColumnValue("BOM_ID"));
    }
    
    
    @Override
    public boolean saveProBom(String BOM_ID, String PRO_ID, String BOM_NAME, String BOM_VERSION_ID,
    		String DEPARTMENT_ID, String BOM_TYPE_ID, String CREATE_TIME, int STATUS){

    	// STATUS is written quoted, as '1' rather than 1.
    	String sql = "INSERT INTO "+bomTable+" (BOM_ID,PRO_ID,BOM_NAME,CREATE_TIME,BOM_VERSION_ID,DEPARTMENT_ID,BOM_TYPE_ID,STATUS)" +
				" VALUES "+
				" ('"+ esc(BOM_ID) + "','"+ esc(PRO_ID) +"','"+  esc(BOM_NAME) + "','"+   esc(CREATE_TIME) +"','"+esc(BOM_VERSION_ID)+"','"+esc(DEPARTMENT_ID)+"','"+esc(BOM_TYPE_ID)+"','"+STATUS+"' ) " ;
    	SQLExecutor se = getSqlExecutor();
    	long n =  se.executeUpdate(sql);
    	// True only when the executor reports at least one affected row.
    	return (n > 0) ? true : false;
    }

    @Override
    public boolean updateProBom(String PRO_ID, String BOM_ID, String BOM_NAME, String DEPARTMENT_ID, Integer BOM_TYPE_ID) {

    	// Both BOM_ID and PRO_ID must match, so a BOM id paired with another product's id updates
    	// nothing and returns false; BOM_TYPE_ID is spliced in without esc.
    	String sql =  "UPDATE "+ bomTable +" SET BOM_NAME='" + esc(BOM_NAME) +"',DEPARTMENT_ID='" + esc(DEPARTMENT_ID)+"',BOM_TYPE_ID='"+BOM_TYPE_ID+"'" +
				" WHERE BOM_ID='" + esc(BOM_ID) + "' AND PRO_ID='" + esc(PRO_ID) + "' ";

    	SQLExecutor se = getSqlExecutor();
    	long n =  se.executeUpdate(sql);
    	return (n > 0) ? true : false;
    }

    @Override
    public boolean deleteProBom(String BOM_ID) {
    	// Soft delete: the row stays and gets DELETE_TIME set to now; getAllProBom and
    	// query_bomWl_by_proId skip such rows, while getSingleProBom still returns them.
    	String sql = "UPDATE "+ bomTable +" SET DELETE_TIME='" + DateUtils.now() + "' WHERE BOM_ID='" + esc(BOM_ID) + "' ";
    	SQLExecutor se = getSqlExecutor();
    	long n =  se.executeUpdate(sql);
    	return (n > 0) ? true : false;
    }

    @Override
    public Record getSingleProBom(String BOM_ID) {
    	String sql = "SELECT * FROM " + bomTable + " WHERE BOM_ID='" + esc(BOM_ID) + "'";
    	SQLExecutor se= read_getSqlExecutor();
    	Record rec = se.executeRecord(sql, null);
		return rec;
    }

	@Override
	public Record getAllProBom(String PRO_ID) {
		
		// All non-deleted versions, newest first, whatever their STATUS; the BOM query likewise
		// ignores STATUS.
		RecordSet version = Q.list("SELECT * FROM t_sys_product_bom_version WHERE DELETE_TIME is null AND PRO_ID ='"+esc(PRO_ID)+"' ORDER BY CREATE_TIME DESC");
    	RecordSet bom = Q.list("SELECT * FROM t_sys_product_bom WHERE DELETE_TIME IS NULL AND PRO_ID='"+esc(PRO_ID)+"'");
		
		// version maps each BOM_VERSION_ID to its version record and bom maps each BOM_VERSION_ID
		// to the set of that version's BOMs, so callers pair them by key.
		return Record
				.of("version", version.toRecordMap("BOM_VERSION_ID"),"bom",bom.toRecordSetMap("BOM_VERSION_ID"));
	}

    @Override
    public long getAllVersionCount(String PRO_ID) {
    	String sql = "SELECT COUNT(*) AS COUNT1 FROM t_sys_product_bom_version WHERE DELETE_TIME IS NULL  " ;
    	sql+= " AND PRO_ID='" + esc(PRO_ID) + "' ";
    	SQLExecutor se = read_getSqlExecutor();
    	Record rec = se.executeRecord(sql, null);
    	// No row yields 0; the count is read as an int and widened to long.
    	return rec.isEmpty() ? 0 : rec.getInt("COUNT1");
    }
    
    @Override
    public long getAllEnableVersionCount(String PRO_ID) {
    	String sql = "SELECT COUNT(*) AS COUNT1 FROM t_sys_product_bom_version WHERE DELETE_TIME IS NULL AND STATUS =1 " ;
    	sql+= " AND PRO_ID='" + esc(PRO_ID) + "' ";
    	SQLExecutor se = read_getSqlExecutor();
    	Record rec = se.executeRecord(sql, null);
    	return rec.isEmpty() ? 0 : rec.getInt("COUNT1");
    }
    
    @Override
    public boolean createBomWl(String BOM_ID, String WL_ID, String WL_COUNT, String BATCH_LOSS_RATIO, String TAG, String UNIT_ID) {
    	
    	// When both quantities are exactly "0", the line is removed and the call reports true
    	// whether or not a row was deleted; "0.0" or "" does not match and is stored as given.
    	if("0".equals(WL_COUNT) && "0".equals(BATCH_LOSS_RATIO)){
    		deleteBomWl(BOM_ID,WL_ID);
    		return true;
    	}
    	
    	// MySQL REPLACE INTO deletes any row colliding on a primary or unique key before
    	// inserting, so re-saving such a line overwrites it and resets CREATE_TIME to now.
    	String sql = "REPLACE INTO " + bomWlTable + " (BOM_ID,WL_ID,WL_COUNT,CREATE_TIME,BATCH_LOSS_RATIO,TAG,UNIT_ID)" +
    			" VALUES "+
    			" ('"+esc(BOM_ID) + "','"+ esc(WL_ID) +"','"+  esc(WL_COUNT) +"','"+   DateUtils.now() +"','"+esc(BATCH_LOSS_RATIO)+"','"+ esc(TAG)+"','"+ esc(UNIT_ID)+"') " ;
    	SQLExecutor se = getSqlExecutor();
    	long n =  se.executeUpdate(sql);
    	return (n > 0) ? true : false;
    }

    @Override
    public boolean deleteBomWl(String BOM_ID, String WL_ID) {
    	// Hard delete, unlike deleteProBom; WL_ID may hold several comma-separated ids, e.g.
    	// "W1,W2" removes both lines of that BOM.
    	String sql = "DELETE FROM " + bomWlTable + " WHERE  BOM_ID='" + esc(BOM_ID) + "' AND WL_ID IN (" + inList(WL_ID) + ")";
    	SQLExecutor se = getSqlExecutor();
    	long n = se.executeUpdate(sql);
    	return (n > 0) ? true : false;
    }

    @Override
    public int existsBomWl(String BOM_ID, String WL_ID) {
    	// Returns the number of matching rows, so 0 means absent; rows with DELETE_TIME set are
    	// counted too.
    	String sql = "SELECT * FROM " + bomWlTable + " WHERE  BOM_ID='" + esc(BOM_ID) + "' AND WL_ID='" + esc(WL_ID) + "'";
    	SQLExecutor se = read_getSqlExecutor();
    	RecordSet recs = se.executeRecordSet(sql, null);
    	return recs.size();
    }
    
    @Override
    public Record getProjectBomWl(String BOM_ID, String WL_ID){
    	String sql = "SELECT * FROM " + bomWlTable + " WHERE BOM_ID='" + esc(BOM_ID) + "' AND WL_ID='" + esc(WL_ID) + "'";
    	SQLExecutor se = read_getSqlExecutor();
    	RecordSet recs = se.executeRecordSet(sql, null);
    	// Only the first row is returned when several match.
    	return recs.getFirstRecord();
    }
    
    @Override
    public RecordSet getAllBomWl(String BOM_ID) {
    	// Returns material master rows from t_sys_wl, not link rows, so WL_COUNT is absent;
    	// deleted links and deleted materials are both excluded.
    	String sql = "SELECT * FROM " + wlTable + " WHERE WL_ID IN (SELECT WL_ID FROM " + bomWlTable + " WHERE BOM_ID='" + esc(BOM_ID) + "' AND DELETE_TIME IS NULL)  AND DELETE_TIME IS NULL" ;
    	sql+=" ORDER BY WL_NAME";
    	SQLExecutor se = read_getSqlExecutor();
    	RecordSet recs = se.executeRecordSet(sql, null);
    	return recs;
    }

    /**
     * Counts every link row of the BOM, including ones with DELETE_TIME set, unlike getAllBomWl.
     */
    public long getAllProjectBomWlCount(String BOM_ID) {
    	String sql = "SELECT COUNT(*) AS COUNT1 FROM " + bomWlTable + " WHERE BOM_ID='" + esc(BOM_ID) + "' " ;
    	SQLExecutor se = read_getSqlExecutor();
    	Record rec = se.executeRecord(sql, null);
    	return rec.isEmpty() ? 0 : rec.getInt("COUNT1");
    }
    
    @Override
    public RecordSet getAllWlByBomSel1(String BOM_ID){
    	// Each row carries its link's WL_COUNT; only deleted materials are filtered, not deleted
    	// links.
    	String sql = "SELECT W.*,WLB.WL_COUNT FROM " + wlTable + " W INNER JOIN " + bomWlTable + " WLB ON W.WL_ID=WLB.WL_ID WHERE W.DELETE_TIME IS NULL";
    	// An empty id or "999" drops the BOM filter and returns links of every BOM, one row per
    	// link; a null BOM_ID throws NullPointerException here.
    	if(!BOM_ID.equals("") && !BOM_ID.equals("999")) {
    		sql += " AND WLB.BOM_ID='" + esc(BOM_ID) + "' ";
    	}
    	
    	sql+=" ORDER BY W.WL_NAME";
    	SQLExecutor se = read_getSqlExecutor();
    	RecordSet recs = se.executeRecordSet(sql, null);
    	return recs;
    }

	@Override
	public RecordSet getAllWlByBomVersion(String BOM_VERSION_ID) {
		// Sums WL_COUNT per material over every BOM of the version. Because the WHERE tests a t1
		// column, rows without a matching version drop out despite the RIGHT JOINs. If the
		// version's BOMs list material W as 2 and 4, W appears once with 6.
		String sql = "SELECT t4.*, SUM(t3.WL_COUNT) WL_COUNT FROM `t_sys_product_bom_version` t1" 
				+ " RIGHT JOIN t_sys_product_bom t2 ON t1.BOM_VERSION_ID = t2.BOM_VERSION_ID"
				+ " RIGHT JOIN t_sys_product_bom_wl t3 ON t3.BOM_ID = t2.BOM_ID"
				+ " RIGHT JOIN t_sys_wl t4 ON t4.WL_ID = t3.WL_ID"
				+ " WHERE t1.BOM_VERSION_ID = '%1$s' GROUP BY t4.WL_ID";
		// The escaped id fills the %1$s placeholder as a format argument.
		return Q.list(String.format(sql, esc(BOM_VERSION_ID)));
	}

}
