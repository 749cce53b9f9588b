package com.mirifen.basedevss.base.sql;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

/**
 * SQLExecutor plus transactions and mapping of rows onto classes.
 * <p>
 * query/queryWithPreparedSql(Class, ...) give: for Record.class the first row (empty Record when
 * none), for RecordSet.class all rows, for any other class an object of it filled from the first row
 * (column CUSTOMER_ID -> setter setCustomerId, see StringHelper), or null when no row matched.
 * queryList/queryListWithPreparedSql give one object per row; for String.class the first column of
 * each row as text. Subclasses may change how rows are bound by overriding bindEntity/bindEntityList.
 * The trailing int argument is a cache time in seconds as in SQLExecutor, under the key "query_",
 * "queryList_" + sql.hashCode(), or "queryWithPreparedSql_" + sql.hashCode() + Arrays.hashCode(params).
 */
public class SQLExecutorExtend extends SQLExecutor {

	public SQLExecutorExtend(ConnectionFactory connectionFactory, String dbs) {
		super(connectionFactory, dbs);
	}

	/**
	 * Runs all statements in one transaction: committed when all succeed, rolled back at the first
	 * failure, which is then reported in the result (its throwable and an error whose description is
	 * the failing SQL).
	 */
	public ServiceResult updateWithTrans(List<?> sqls) {
		ServiceResult result = new ServiceResult();
		if (sqls == null || sqls.isEmpty())
			return result;
		Connection conn;
		try {
			conn = getConnection();
		} catch (ServerException e) {
			// A connection failure is reported in the result, not thrown.
			result.addThrowable(e);
			result.addErrorMessage("sql error", e.getMessage(), e.getMessage());
			return result;
		}
		try {
			// The previous auto-commit mode is put back before close, so the pool gets the
			// connection back as it was.
			boolean autoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);
			try {
				runAll(conn, sqls, null, result);
				// runAll stops at the first failing statement and records it; any recorded error
				// rolls back every statement.
				if (result.success())
					conn.commit();
				else
					conn.rollback();
			} finally {
				conn.setAutoCommit(autoCommit);
			}
		} catch (SQLException e) {
			// A failure of commit, rollback or setting auto-commit is reported under "commit".
			result.addThrowable(sqlError(e, "commit"));
			result.addErrorMessage("sql error", e.getMessage(), "commit");
		} finally {
			try {
				conn.close();
			} catch (SQLException e) {
				// connection goes back to the pool anyway
			}
		}
		return result;
	}

	/**
	 * One statement in its own transaction, as updateWithTrans(List).
	 */
	public ServiceResult updateWithTrans(String sql) {
		return updateWithTrans(Collections.singletonList(sql));
	}

	/**
	 * Runs all statements on the caller's connection with auto-commit off; it neither commits, rolls
	 * back nor closes: the caller does, looking at the result.
	 */
	public ServiceResult updateWithTrans(List<?> sqls, Connection conn) {
		ServiceResult result = new ServiceResult();
		try {
			// Auto-commit stays off afterwards; restoring it is up to the caller.
			conn.setAutoCommit(false);
		} catch (SQLException e) {
			result.addThrowable(sqlError(e, "setAutoCommit"));
			result.addErrorMessage("sql error", e.getMessage(), "setAutoCommit");
			return result;
		}
		// A null list runs nothing.
		if (sqls != null)
			runAll(conn, sqls, null, result);
		return result;
	}

	/**
	 * Like updateWithTrans(List) but returns the rows changed per statement, keyed by the statement's
	 * index ("0", "1", ...); an empty Record when the transaction failed and was rolled back.
	 */
	public Record executeWithTrans(List<?> sqls) {
		Record counts = new Record();
		if (sqls == null || sqls.isEmpty())
			return counts;
		ServiceResult result = new ServiceResult();
		// A connection failure is thrown as ServerException, while SQL failures here give an empty
		// Record.
		try (Connection conn = getConnection()) {
			boolean autoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);
			try {
				runAll(conn, sqls, counts, result);
				if (result.success()) {
					conn.commit();
				} else {
					conn.rollback();
					// Counts of statements that ran before the failure are dropped as well.
					counts.clear();
				}
			} finally {
				conn.setAutoCommit(autoCommit);
			}
		} catch (SQLException e) {
			counts.clear();
		}
		return counts;
	}

	private static void runAll(Connection conn, List<?> sqls, Record counts, ServiceResult result) {
		Object current = null;
		try (Statement st = conn.createStatement()) {
			int i = 0;
			for (Object sql : sqls) {
				current = sql;
				int n = st.executeUpdate(sql.toString());
				// Example: three statements changing 2, 0 and 5 rows give "0"=2, "1"=0, "2"=5.
				if (counts != null)
					counts.put(String.valueOf(i), n);
				i++;
			}
		} catch (SQLException e) {
			result.addThrowable(sqlError(e, current));
			result.addErrorMessage("sql error", e.getMessage(), String.valueOf(current));
		}
	}

	public <T> T query(Class<T> clazz, String sql) {
		return queryWithPreparedSql(clazz, sql, null);
	}

	public <T> T query(final Class<T> clazz, final String sql, int cacheSeconds) {
		return cached("query_" + sql.hashCode(), cacheSeconds, new Loader<T>() {
			public T load() {
				return queryWithPreparedSql(clazz, sql, null);
			}
		});
	}

	public <T> List<T> queryList(Class<T> clazz, String sql) {
		return queryListWithPreparedSql(clazz, sql, null);
	}

	public <T> List<T> queryList(final Class<T> clazz, final String sql, int cacheSeconds) {
		return cached("queryList_" + sql.hashCode(), cacheSeconds, new Loader<List<T>>() {
			public List<T> load() {
				return queryListWithPreparedSql(clazz, sql, null);
			}
		});
	}

	public <T> T queryWithPreparedSql(final Class<T> clazz, final String sql, final Object[] params, int cacheSeconds) {
		// The two hash codes are joined as text, e.g. sql hash 12 and null params (hash 0) give
		// "queryWithPreparedSql_120".
		return cached("queryWithPreparedSql_" + sql.hashCode() + Arrays.hashCode(params), cacheSeconds, new Loader<T>() {
			public T load() {
				return queryWithPreparedSql(clazz, sql, params);
			}
		});
	}

	/**
	 * @param params values for the '?' of sql in order (null or empty when there are none)
	 */
	@SuppressWarnings("unchecked")
	public <T> T queryWithPreparedSql(Class<T> clazz, String sql, Object[] params) {
		try (Connection conn = getConnection(); PreparedStatement ps = prepare(conn, sql, params); ResultSet rs = ps.executeQuery()) {
			if (clazz == RecordSet.class)
				return (T) readRecordSet(rs, null);
			if (clazz == Record.class)
				return (T) (rs.next() ? readRecord(rs, rs.getMetaData()) : new Record());
			// isBeforeFirst is false when there are no rows, so no object is made; bindEntity then
			// reads the first row.
			if (!rs.isBeforeFirst())
				return null;
			T rec = newInstance(clazz);
			bindEntity(rs, rec);
			return rec;
		} catch (SQLException e) {
			throw sqlError(e, sql);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> queryListWithPreparedSql(Class<T> clazz, String sql, Object[] params) {
		try (Connection conn = getConnection(); PreparedStatement ps = prepare(conn, sql, params); ResultSet rs = ps.executeQuery()) {
			List<T> lst = new ArrayList<T>();
			// rec is only a template for the row class, or "" to mark String rows. clazz needs a
			// no-argument constructor even when no row comes back.
			T rec = clazz == String.class ? (T) "" : newInstance(clazz);
			bindEntityList(rs, lst, rec);
			return lst;
		} catch (SQLException e) {
			throw sqlError(e, sql);
		}
	}

	private static PreparedStatement prepare(Connection conn, String sql, Object[] params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		if (params != null) {
			// Values go to setObject unchanged. Unlike SQLExecutor.bind, Booleans and Dates are
			// not converted and collections are not spread.
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	private static <T> T newInstance(Class<T> clazz) {
		try {
			// Needs an accessible no-argument constructor; a failure becomes ServerException 9100.
			return clazz.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new ServerException(SQL_ERROR, e, "cannot create %s", clazz.getName());
		}
	}

	/**
	 * Fills rec from the next row of rs, if there is one.
	 */
	protected <T> void bindEntity(ResultSet rs, T rec) {
		try {
			if (rs.next())
				bindRow(rs, rs.getMetaData(), rec);
		} catch (SQLException e) {
			throw sqlError(e, "bindEntity");
		}
	}

	/**
	 * Adds one object per remaining row of rs to lst: a new object of rec's class, or, when rec is
	 * "", the first column as text.
	 */
	@SuppressWarnings("unchecked")
	protected <T> void bindEntityList(ResultSet rs, List<T> lst, T rec) {
		try {
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				// String rows are marked by rec being "", so each row gives its first column as
				// text, with null kept.
				if ("".equals(rec)) {
					Object v = rs.getObject(1);
					lst.add((T) (v == null ? null : v.toString()));
				} else {
					T r = (T) newInstance(rec.getClass());
					bindRow(rs, md, r);
					lst.add(r);
				}
			}
		} catch (SQLException e) {
			throw sqlError(e, "bindEntityList");
		}
	}

	private static void bindRow(ResultSet rs, ResultSetMetaData md, Object rec) throws SQLException {
		Class<?> cls = rec.getClass();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			// Example: column label CUSTOMER_ID gives field customerId and setter setCustomerId
			// taking the field's type.
			String attr = StringHelper.toJavaAttributeName(md.getColumnLabel(i));
			Object v = rs.getObject(i);
			// SQL NULL columns are skipped, so the field keeps its default.
			if (v == null)
				continue;
			try {
				// getDeclaredField and getDeclaredMethod see only rec's own class, so inherited
				// fields are not filled.
				Field f = cls.getDeclaredField(attr);
				Method setter = cls.getDeclaredMethod(StringHelper.asserSetMethodName(attr), f.getType());
				Object value = convert(v, f.getType());
				if (value != null)
					setter.invoke(rec, value);
			} catch (ReflectiveOperationException | RuntimeException e) {
				// a column without a matching field and setter is left out
			}
		}
	}

	private static Object convert(Object v, Class<?> type) {
		// A value already of the field's type is used as is, e.g. a Timestamp for a java.util.Date
		// field.
		if (type.isInstance(v))
			return v;
		if (type == String.class)
			return v.toString();
		if (v instanceof Boolean)
			v = ((Boolean) v) ? 1 : 0;
		BigDecimal n;
		try {
			// Other values go through BigDecimal: "12.9" into an int gives 12, and true into an
			// int gives 1. Text that is not a number gives null, and the column is skipped.
			n = v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
		if (type == Integer.class || type == int.class)
			return n.intValue();
		if (type == Long.class || type == long.class)
			return n.longValue();
		if (type == Double.class || type == double.class)
			return n.doubleValue();
		if (type == Float.class || type == float.class)
			return n.floatValue();
		if (type == Short.class || type == short.class)
			return n.shortValue();
		if (type == Byte.class || type == byte.class)
			return n.byteValue();
		if (type == BigDecimal.class)
			return n;
		// Any non-zero number is true.
		if (type == Boolean.class || type == boolean.class)
			return n.signum() != 0;
		// Field types not listed here give null, so the column is skipped.
		return null;
	}
}
