/*
 * Creates, reads, updates, deletes and lists package configurations in t_sys_package_config, and
 * separately sets a product's sort value in t_sys_product. init must run first to set up a write
 * and a read connection factory, with database names taken from service.user.db and
 * read.service.user.db; destroy closes both. The single lookup and the full list go through the
 * read connection, and every change goes through the write one. Each string value is escaped
 * before it is spliced into the SQL text.
 */
package com.mirifen.repertory.packageConfig;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.sql.SQLExecutorExtend;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.repertory.channel.utils.http.Table;

public class SysPackageConfigImpl implements SysPackageConfigLogic,Initializable,Table {
    private ConnectionFactory connectionFactory;
    private String db;
    private ConnectionFactory read_connectionFactory;
    private String read_db;
    
    public void init()
    {
        Configuration conf = GlobalConfig.get();
        this.connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
        this.db = conf.getString("service.user.db", null);
        
        this.read_connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
        this.read_db = conf.getString("read.service.user.db", null);
    }
    
    public void destroy()
    {
        this.connectionFactory = ConnectionFactory.close(this.connectionFactory);
        this.db = null;
        
        this.read_connectionFactory = ConnectionFactory.close(this.read_connectionFactory);
        this.read_db = null;
    }
    
    private SQLExecutorExtend getSqlExecutorExtend()
    {
        return new SQLExecutorExtend(this.connectionFactory, this.db);
    }
    
    private SQLExecutor getSqlExecutor()
    {
        return new SQLExecutor(this.connectionFactory, this.db);
    }
    
    private SQLExecutor read_getSqlExecutor()
    {
        return new SQLExecutor(this.read_connectionFactory, this.read_db);
    }

    private static String escapeSqlString(String value)
    {
        // Backslashes and single quotes are doubled, and a null value turns into the text null.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

	@Override
	public Record getSinglePackageConfigBase(String packageId) {
		String sql = "SELECT * FROM t_sys_package_config WHERE package_id='" + escapeSqlString(packageId) + "'";
		SQLExecutor se = this.read_getSqlExecutor();
		Record rec = se.executeRecord(sql, null);
		return rec;
	}

	@Override
	public boolean savePackageConfig(String spec, String price) {
		
		// Only spec and price are supplied; this statement does not set package_id.
		String sql = "INSERT INTO t_sys_package_config (spec, price) VALUES ('" + escapeSqlString(spec) + "','" + escapeSqlString(price) + "') ";
		SQLExecutor se = this.getSqlExecutor();
		long n = se.executeUpdate(sql);
		return n > 0;
	}
	

	public boolean updateProductSort(String pro_id,int sort)
	{

		// Unlike the other writes, the result ignores the affected-row count, so it reports true
		// even when no product has that PRO_ID.
		String sql="update t_sys_product set sort="+sort+" where PRO_ID='"+escapeSqlString(pro_id)+"'";
		getSqlExecutor().executeUpdate(sql);
		return true;

	}
	

	@Override
	public boolean updatePackageConfig(String packageId, String spec, String price) {
		
		String sql = "UPDATE t_sys_package_config SET " +
				"spec='" + escapeSqlString(spec) + "',price='" + escapeSqlString(price) + "'  WHERE package_id='" + escapeSqlString(packageId) + "' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		// False when no row has that package_id, since zero rows are then updated.
		return n > 0;
	}

	@Override
	public boolean deletePackageConfig(String packageId) {
		String sql = "delete from  t_sys_package_config  WHERE package_id='" + escapeSqlString(packageId) + "' ";
		SQLExecutor se = getSqlExecutor();
		long n = se.executeUpdate(sql);
		// False when nothing was deleted, for example for an unknown package_id.
		return n > 0;
	}

	@Override
	public Record getPackageConfigPageList() {
		SQLExecutor se = this.read_getSqlExecutor();
		
		// There is no WHERE or limit, so every configuration row is returned in one set.
		String sql = "SELECT * FROM t_sys_package_config";
		RecordSet recs = se.executeRecordSet(sql, null);
		Record out_rec = new Record();
		// The rows are wrapped in a Record under the key DATAS rather than returned directly.
		out_rec.put("DATAS", recs);
		return out_rec;
	}

}
