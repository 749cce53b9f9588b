/*
 * Wraps SQLExecutor on the "dbcp" connection factory with a database name read from configuration,
 * and adds an integer scalar query and a multi-statement transaction. write() uses the write key,
 * and read() falls back to it when the read key is absent. Callers collect Statements in a Batch,
 * and updateAll runs them in order on one connection. It commits once at the end, rolls back on
 * any failure, and restores the connection's original auto-commit mode before closing it.
 */
package com.mirifen.repertory.mallcommon;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 商城新写的 SQL：值用 ? 占位（query/queryOne/update 见 SQLExecutor），另有整数标量与事务内的一组语句。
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

	/**
	 * 第一行第一列的整数值；没有行或为 NULL 时为 def。
	 */
	public long scalar(long def, String sql, Object... params) {
		try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					Object o = rs.getObject(1);
					// Parsing the text through BigDecimal and then toBigInteger drops the fraction
					// toward zero, so "12.9" gives 12 and "-3.7" gives -3. A value outside the
					// long range makes Long.parseLong throw, and that exception is not caught
					// here.
					return o == null ? def : Long.parseLong(new java.math.BigDecimal(o.toString()).toBigInteger().toString());
				}
				return def;
			}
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
			} catch (SQLException | RuntimeException e) {
				conn.rollback();
				throw e;
			} finally {
				// The mode is restored before try-with-resources closes the connection, so the
				// connection goes back in the state it was handed out in.
				conn.setAutoCommit(auto);
			}
		} catch (SQLException e) {
			// current holds the statement that was running when the error occurred, so the error
			// carries its SQL. A failure before the first statement reports an empty SQL.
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
		/**
		 * Returns this so that calls can be chained. The inner add resolves to
		 * ArrayList.add(Statement).
		 */
		public Batch add(String sql, Object... params) {
			add(new Statement(sql, params));
			return this;
		}
	}
}
