package com.mirifen.basedevss.base.sql;

/**
 * 分表结果 returned by {@link Table}: the database string (same form as for SQLExecutor) and the
 * table name of one shard.
 */
public class ShardResult {
	/**
	 * Both fields are final, so a shard result cannot change after construction.
	 */
	public final String db;
	public final String table;

	public ShardResult(String db, String table) {
		this.db = db;
		this.table = table;
	}
}
