package com.mirifen.service.express;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 配送/平台对接类共用：带 ? 参数的查询和更新（库取 service.user.db）
 */
public class ExpressSql extends SQLExecutor {

	private static ExpressSql instance;

	private ExpressSql() {
		super(ConnectionFactory.getConnectionFactory("dbcp"), GlobalConfig.get().getString("service.user.db", null));
	}

	public static synchronized ExpressSql get() {
		if (instance == null)
			instance = new ExpressSql();
		return instance;
	}

	public RecordSet query(String sql, Object... params) {
		try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				return readRecordSet(rs, null);
			}
		} catch (SQLException e) {
			throw sqlError(e, sql);
		}
	}

	public Record queryOne(String sql, Object... params) {
		RecordSet rs = query(sql, params);
		return rs.isEmpty() ? new Record() : rs.get(0);
	}

	public long update(String sql, Object... params) {
		try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			bind(ps, params);
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw sqlError(e, sql);
		}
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
		RecordSet recs = query("select " + columns + " " + fromWhere + (orderBy == null || orderBy.isEmpty() ? "" : " order by " + orderBy)
				+ " limit " + ((page - 1) * count) + "," + count, params);
		Record out = new Record();
		out.put("ROWS_COUNT", rows);
		out.put("PAGE_COUNT", (rows + count - 1) / count);
		out.put("CURRENT_PAGE", page);
		out.put("PAGE_SIZE", count);
		out.put("DATAS", recs);
		return out;
	}

	private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
		if (params == null)
			return;
		for (int i = 0; i < params.length; i++)
			ps.setObject(i + 1, params[i]);
	}
}
