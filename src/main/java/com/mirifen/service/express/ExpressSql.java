/*
 * One lazily created SQLExecutor instance is shared by every caller of get(). page runs a count
 * query and then a LIMIT query with the same ? parameters.
 */
package com.mirifen.service.express;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;

/**
 * 配送/平台对接类共用：库取 service.user.db 的 SQLExecutor（带 ? 参数的 query/update），另有分页查询
 */
public class ExpressSql extends SQLExecutor {

	private static ExpressSql instance;

	private ExpressSql() {
		super(ConnectionFactory.getConnectionFactory("dbcp"), GlobalConfig.get().getString("service.user.db", null));
	}

	/**
	 * synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized ExpressSql get() {
		if (instance == null)
			instance = new ExpressSql();
		return instance;
	}

	/**
	 * 分页查询，返回 ROWS_COUNT/PAGE_COUNT/CURRENT_PAGE/PAGE_SIZE/DATAS
	 *
	 * @param fromWhere "from ... where ..."，参数用 ?
	 */
	public Record page(String columns, String fromWhere, String orderBy, int page, int count, Object... params) {
		if (count <= 0)
			count = 20;
		if (page <= 0)
			page = 1;
		long rows = queryOne("select count(*) as ROWS_COUNT " + fromWhere, params).getInt("ROWS_COUNT");
		// Page 3 with count 20 gives "limit 40,20". fromWhere and params are shared with the count
		// query, so both filter the same rows.
		RecordSet recs = query("select " + columns + " " + fromWhere + (orderBy == null || orderBy.isEmpty() ? "" : " order by " + orderBy)
				+ " limit " + ((page - 1) * count) + "," + count, params);
		Record out = new Record();
		out.put("ROWS_COUNT", rows);
		// Rounds up: 45 rows at 20 per page gives (45 + 19) / 20 = 3 pages, and 0 rows gives 0.
		out.put("PAGE_COUNT", (rows + count - 1) / count);
		out.put("CURRENT_PAGE", page);
		out.put("PAGE_SIZE", count);
		out.put("DATAS", recs);
		return out;
	}
}
