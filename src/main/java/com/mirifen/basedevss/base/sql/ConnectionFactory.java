package com.mirifen.basedevss.base.sql;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据库连接工厂. getConnection(db) takes ONE database string (see SQLExecutor for its form) and
 * returns a connection that the caller closes.
 * getConnectionFactory(type) hands out one shared factory per type ("dbcp" is the only type), so
 * close(factory) only drops the caller's reference and leaves the shared pools open.
 */
public abstract class ConnectionFactory {

	/**
	 * A plain HashMap, so every access goes through the synchronized methods.
	 */
	private static final Map<String, ConnectionFactory> factories = new HashMap<String, ConnectionFactory>();

	public abstract Connection getConnection(String db);

	public abstract void close();

	public static synchronized ConnectionFactory getConnectionFactory(String type) {
		ConnectionFactory cf = factories.get(type);
		if (cf == null) {
			if (!"dbcp".equalsIgnoreCase(type))
				throw new IllegalArgumentException("unknown connection factory type: " + type);
			cf = new DBCPConnectionFactory();
			// Stored under type as given, so "dbcp" and "DBCP" get separate factories and pools.
			factories.put(type, cf);
		}
		return cf;
	}

	/**
	 * @return null, for the caller to clear its field
	 */
	public static ConnectionFactory close(ConnectionFactory connectionFactory) {
		// A factory handed out by getConnectionFactory stays open; only one made elsewhere is
		// closed.
		if (connectionFactory != null && !isShared(connectionFactory))
			connectionFactory.close();
		return null;
	}

	private static synchronized boolean isShared(ConnectionFactory connectionFactory) {
		return factories.containsValue(connectionFactory);
	}
}
