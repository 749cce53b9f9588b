package com.mirifen.repertory.mallcommon;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 商城新写的 SQL：值用 ? 占位，以 PreparedStatement 绑定执行。
 * 库与 SQLExecutorBase 相同（写库 service.user.db，读库 read.service.user.db），行读成 Record 的方式与 SQLExecutor 相同。
 */
public class MallSql extends SQLExecutor {

	private MallSql(String dbs) {
		super(ConnectionFactory.getConnectionFactory("dbcp"), dbs);
	}

	public static MallSql write() {
		return new MallSql(GlobalConfig.get().getString("service.user.db", null));
	}

	public static MallSql read() {
		Configuration conf = GlobalConfig.get();
		return new MallSql(conf.getString("read.service.user.db", conf.getString("service.user.db", null)));
	}

	private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
		if (params == null) {
			return;
		}
		for (int i = 0; i < params.length; i++) {
			Object v = params[i];
			if (v instanceof Date && !(v instanceof java.sql.Date) && !(v instanceof Timestamp)) {
				v = new Timestamp(((Date) v).getTime());
			}
			ps.setObject(i + 1, v);
		}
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

	/**
	 * 第一行；没有行时为空 Record。
	 */
	public Record queryOne(String sql, Object... params) {
		RecordSet rs = query(sql, params);
		return rs.isEmpty() ? new Record() : rs.get(0);
	}

	/**
	 * 第一行第一列的整数值；没有行或为 NULL 时为 def。
	 */
	public long scalar(long def, String sql, Object... params) {
		try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					Object o = rs.getObject(1);
					return o == null ? def : Long.parseLong(new java.math.BigDecimal(o.toString()).toBigInteger().toString());
				}
				return def;
			}
		} catch (SQLException e) {
			throw sqlError(e, sql);
		}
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
	 * 一组语句（每条为 SQL 与其参数）在一个事务里执行；任何一条失败则全部回滚并抛出。
	 *
	 * @return 改动的行数合计
	 */
	public long updateAll(List<Statement> statements) {
		Statement current = null;
		try (Connection conn = getConnection()) {
			boolean auto = conn.getAutoCommit();
			conn.setAutoCommit(false);
			long n = 0;
			try {
				for (Statement st : statements) {
					current = st;
					try (PreparedStatement ps = conn.prepareStatement(st.sql)) {
						bind(ps, st.params);
						n += ps.executeUpdate();
					}
				}
				conn.commit();
				return n;
			} catch (SQLException e) {
				conn.rollback();
				throw e;
			} finally {
				conn.setAutoCommit(auto);
			}
		} catch (SQLException e) {
			throw sqlError(e, current == null ? "" : current.sql);
		}
	}

	/**
	 * 一条带参数的语句。
	 */
	public static final class Statement {
		final String sql;
		final Object[] params;

		public Statement(String sql, Object... params) {
			this.sql = sql;
			this.params = params;
		}
	}

	/**
	 * 收集语句的列表，供 updateAll 使用。
	 */
	public static final class Batch extends ArrayList<Statement> {
		public Batch add(String sql, Object... params) {
			add(new Statement(sql, params));
			return this;
		}
	}
}
