/*
 * Static shortcuts that run SQL through one shared OrmSQLExecutorBase. Reads can go through
 * memcached, but only on the online server. Separate helpers open a fresh SQLExecutorExtend over a
 * shared DBCP factory for the sensor and account databases.
 */
package com.mirifen.repertory.channel.utils.sql;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sql.DBCPConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutorExtend;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.OrmSQLExecutorBase;

import java.util.List;

/**
 * 极简SQL
 * </br></br></br>
 *
 */
public class Q {
	private static OrmSQLExecutorBase exe = new OrmSQLExecutorBase();
		
	/**
	 * %1$s takes the table name, so table("t_user") runs "select * from t_user ".
	 */
	private static final String selectTable = "select * from %1$s ";
	
	public static Record map(String sql){
		return exe.sqlExe_ReadRecord(sql);
	}
	
	public static RecordSet list(String sql){
		return exe.sqlExe_ReadRecordSet(sql);
	}
	
	public static RecordSet listCache(String sql,int cache){
		// Off the online server every call goes straight to the database.
		if(!Tools.isOnlineServer()){//开启数据会有缓存问题，测试环境不开启
			return list(sql);
		}
		// The cache key is the decimal hash code of the SQL text, so identical SQL shares one
		// entry.
		String key = sql.hashCode()+"";
		Object rs = SpyMemcachedUtil.getInstance().get(key);
		// A missing entry, or a Number stored under the key, triggers a fresh query; the result is
		// then stored with cache passed as its expiry.
		if(rs==null||rs instanceof  Number){
			rs = list(sql);
			SpyMemcachedUtil.getInstance().put(key, rs, cache);
		}
		return (RecordSet)rs;
	}
	public static RecordSet table(String table){
		return list(String.format(selectTable, table));
	}
	public static RecordSet tableCache(String table,int cache){
		return listCache(String.format(selectTable, table),cache);
	}
	
	public static boolean result(String sql) {
		// Returns true only when at least one row changed, so an update matching zero rows gives
		// false.
		return exe.sqlExe_update(sql) > 0;
	}
	/**
	 * The statements run in a single transaction, and the result is the success flag of that
	 * transaction.
	 */
	public static boolean result(List sql) {
		return exe.sqlExe_updateWithTrans(sql).success();
	}
	
	private static DBCPConnectionFactory connectionFactory = new DBCPConnectionFactory();
	/**
	 * The database name is read from configuration once, when the class loads.
	 */
	private static String readDb = GlobalConfig.get().getString("read.service.sensor.db");
	private static String userAccountDB = "mysql/account-db.example/user-account/DB_USER/DB_PASSWORD";
	public static RecordSet sensorDb_list(String sql) {
		return new SQLExecutorExtend(connectionFactory, readDb).executeRecordSet(sql);
	}
	public static Record sensorDb_map(String sql) {
		return new SQLExecutorExtend(connectionFactory, readDb).executeRecord(sql);
	}
	
	public static RecordSet account_list(String sql) {
		return new SQLExecutorExtend(connectionFactory, userAccountDB).executeRecordSet(sql);
	}
}
