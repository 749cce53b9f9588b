package com.mirifen.basedevss.base.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.dbcp.BasicDataSource;

import com.mirifen.basedevss.ServerException;

/**
 * 连接池工厂 (commons-dbcp 1.4): one BasicDataSource per database string, made on first use.
 * Database string: type/host[:port]/database/user/password, e.g. mysql/127.0.0.1:3306/mirifen/root/
 * (empty password). Connections go through the MariaDB driver: jdbc:mariadb://host:port/database, several
 * statements per call allowed.
 */
public class DBCPConnectionFactory extends ConnectionFactory {

	/**
	 * Keyed by the whole database string, password included, so each distinct string gets its own
	 * pool.
	 */
	private final Map<String, BasicDataSource> dataSources = new HashMap<String, BasicDataSource>();

	@Override
	public Connection getConnection(String db) {
		try {
			return getDataSource(db).getConnection();
		} catch (SQLException e) {
			throw new ServerException(SQLExecutor.SQL_ERROR, e, "cannot connect to database %s", hidePassword(db));
		}
	}

	@Override
	public synchronized void close() {
		for (BasicDataSource ds : dataSources.values()) {
			try {
				// Every pool is closed even if one fails, and the map is then emptied, so later
				// calls build new pools.
				ds.close();
			} catch (SQLException e) {
				// closing anyway
			}
		}
		dataSources.clear();
	}

	private synchronized BasicDataSource getDataSource(String db) {
		BasicDataSource ds = dataSources.get(db);
		if (ds == null) {
			if (db == null || db.trim().isEmpty())
				throw new ServerException(SQLExecutor.SQL_ERROR, "database setting is empty");
			// password may itself hold '/', so it is everything after the fourth '/'
			String[] parts = db.trim().split("/", 5);
			if (parts.length < 4)
				throw new ServerException(SQLExecutor.SQL_ERROR, "bad database string %s, want type/host:port/db/user/password", hidePassword(db));
			String host = parts[1];
			if (host.indexOf(':') < 0)
				host = host + ":3306";
			ds = new BasicDataSource();
			ds.setDriverClassName("org.mariadb.jdbc.Driver");
			ds.setUrl("jdbc:mariadb://" + host + "/" + parts[2] + "?allowMultiQueries=true");
			ds.setUsername(parts[3]);
			ds.setPassword(parts.length > 4 ? parts[4] : "");
			ds.setValidationQuery("SELECT 1");
			// Each borrowed connection is checked with SELECT 1 first, so a dropped connection is
			// not handed out.
			ds.setTestOnBorrow(true);
			// the SQL of the code writes '' and 'null' into number and date columns: no strict mode
			ds.addConnectionProperty("sessionVariables", "sql_mode=''");
			dataSources.put(db, ds);
		}
		return ds;
	}

	static String hidePassword(String db) {
		if (db == null)
			return null;
		String[] parts = db.split("/", 5);
		if (parts.length < 5)
			return db;
		return parts[0] + "/" + parts[1] + "/" + parts[2] + "/" + parts[3] + "/***";
	}
}
