package com.mirifen.basedevss.base.sql;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.common.cache.SpyMemcachedUtil;

/**
 * SQL 执行器 on one database setting.
 * <p>
 * Database string (the value of settings such as service.user.db):
 * <pre>type/host[:port]/database/user/password</pre>
 * e.g. {@code mysql/127.0.0.1:3306/mirifen/root/} (user root, empty password; port 3306 when left
 * out). split("/")[2] is the schema name. Several such strings separated by ',' name equal copies
 * of one database (e.g. read replicas): each call uses one of them at random (getRandomDb()).
 * <p>
 * Rows come back as Record (column label -> value, label case as the database returns it, values
 * as the JDBC driver returns them, SQL NULL kept as null). executeRecord gives an empty Record when
 * no row matched. SQL errors are thrown as ServerException code 9100.
 * <p>
 * The int argument of executeRecordSet/executeRecord/executeScalar(sql, seconds) is how long the
 * result may be served from memcached (SpyMemcachedUtil), under the key "executeRecordSet_",
 * "executeRecord_" or "executeScalar_" followed by sql.hashCode(), the keys callers remove to clear
 * it; empty results are not cached and each caller gets its own copy.
 */
public class SQLExecutor {

	/**
	 * Error code of every ServerException raised here for SQL failures.
	 */
	static final int SQL_ERROR = 9100;

	protected final ConnectionFactory connectionFactory;
	protected final String dbs;

	public SQLExecutor(ConnectionFactory connectionFactory, String dbs) {
		this.connectionFactory = connectionFactory;
		this.dbs = dbs;
	}

	/**
	 * @return one database string of this executor, chosen at random when several are given
	 */
	public String getRandomDb() {
		// A single string is returned untrimmed. With several, the pick is trimmed: "a, b" yields
		// "a" or "b".
		if (dbs == null || dbs.indexOf(',') < 0)
			return dbs;
		String[] all = dbs.split(",");
		return all[ThreadLocalRandom.current().nextInt(all.length)].trim();
	}

	protected Connection getConnection() {
		if (connectionFactory == null)
			throw new ServerException(SQL_ERROR, "no connection factory");
		// Each call picks again, so two calls in a row may use different database strings.
		return connectionFactory.getConnection(getRandomDb());
	}

	protected static ServerException sqlError(SQLException e, Object sql) {
		return new ServerException(SQL_ERROR, e, "%s : %s", e.getMessage(), String.valueOf(sql));
	}

	public RecordSet executeRecordSet(String sql) {
		return executeRecordSet(sql, (ResultSetHandler) null);
	}

	/**
	 * @param handler called once per row after the row's Record was read (may be null)
	 */
	public RecordSet executeRecordSet(String sql, ResultSetHandler handler) {
		try (Connection conn = getConnection(); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			return readRecordSet(rs, handler);
		} catch (SQLException e) {
			throw sqlError(e, sql);
		}
	}

	public RecordSet executeRecordSet(final String sql, int cacheSeconds) {
		return cached("executeRecordSet_" + sql.hashCode(), cacheSeconds, new Loader<RecordSet>() {
			public RecordSet load() {
				return executeRecordSet(sql);
			}
		});
	}

	public Record executeRecord(String sql) {
		return executeRecord(sql, (ResultSetHandler) null);
	}

	/**
	 * @param handler called for the first row after its Record was read (may be null)
	 * @return the first row, or an empty Record
	 */
	public Record executeRecord(String sql, ResultSetHandler handler) {
		try (Connection conn = getConnection(); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			if (!rs.next())
				return new Record();
			// Only the first row is read, and the handler runs after its Record is built; further
			// rows are ignored.
			Record r = readRecord(rs, rs.getMetaData());
			if (handler != null)
				handler.handle(rs);
			return r;
		} catch (SQLException e) {
			throw sqlError(e, sql);
		}
	}

	public Record executeRecord(final String sql, int cacheSeconds) {
		return cached("executeRecord_" + sql.hashCode(), cacheSeconds, new Loader<Record>() {
			public Record load() {
				return executeRecord(sql);
			}
		});
	}

	/**
	 * @return first column of the first row, null when there is no row
	 */
	public Object executeScalar(String sql) {
		try (Connection conn = getConnection(); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			// A first row whose first column is SQL NULL also gives null.
			return rs.next() ? rs.getObject(1) : null;
		} catch (SQLException e) {
			throw sqlError(e, sql);
		}
	}

	public Object executeScalar(final String sql, int cacheSeconds) {
		return cached("executeScalar_" + sql.hashCode(), cacheSeconds, new Loader<Object>() {
			public Object load() {
				return executeScalar(sql);
			}
		});
	}

	/**
	 * @return first column of the first row as a whole number, def when there is no row or value
	 */
	public long executeIntScalar(String sql, long def) {
		Object v = executeScalar(sql);
		if (v == null)
			return def;
		if (v instanceof Number)
			return ((Number) v).longValue();
		if (v instanceof Boolean)
			return ((Boolean) v) ? 1 : 0;
		try {
			// Text goes through BigDecimal, so "12.7" gives 12 (the fraction is dropped) and "abc"
			// gives def.
			return new java.math.BigDecimal(v.toString().trim()).longValue();
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * @return number of rows changed
	 */
	public long executeUpdate(String sql) {
		try (Connection conn = getConnection(); Statement st = conn.createStatement()) {
			return st.executeUpdate(sql);
		} catch (SQLException e) {
			throw sqlError(e, sql);
		}
	}

	/**
	 * Runs the statements one after another on one connection, each committed on its own (no
	 * transaction; see SQLExecutorExtend.updateWithTrans). Stops at the first failing statement.
	 *
	 * @return rows changed by all statements together
	 */
	public long executeUpdate(List<?> sqls) {
		long n = 0;
		// Statements run with auto-commit, so those before a failing one stay committed.
		if (sqls == null || sqls.isEmpty())
			return n;
		Object current = null;
		try (Connection conn = getConnection(); Statement st = conn.createStatement()) {
			for (Object sql : sqls) {
				// current keeps the failing statement for the error message.
				current = sql;
				n += st.executeUpdate(sql.toString());
			}
			return n;
		} catch (SQLException e) {
			throw sqlError(e, current);
		}
	}

	/**
	 * Rows of a query whose values are ? parameters, bound in order; a collection or array parameter
	 * stands for ?,?,... (for IN (?)), an empty one for NULL.
	 */
	public RecordSet query(String sql, Object... params) {
		List<Object> values = new ArrayList<Object>();
		String s = expand(sql, params, values);
		try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(s)) {
			bind(ps, values.toArray());
			try (ResultSet rs = ps.executeQuery()) {
				return readRecordSet(rs, null);
			}
		} catch (SQLException e) {
			throw sqlError(e, s);
		}
	}

	/** The first row of query(sql, params), or an empty Record. */
	public Record queryOne(String sql, Object... params) {
		RecordSet rs = query(sql, params);
		return rs.isEmpty() ? new Record() : rs.get(0);
	}

	/** Rows changed by a statement with ? parameters (as in query). */
	public long update(String sql, Object... params) {
		List<Object> values = new ArrayList<Object>();
		String s = expand(sql, params, values);
		try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(s)) {
			bind(ps, values.toArray());
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw sqlError(e, s);
		}
	}

	/** Binds the values in order: a java.util.Date as a Timestamp, a Boolean as 1/0. */
	protected static void bind(PreparedStatement ps, Object[] params) throws SQLException {
		if (params == null)
			return;
		for (int i = 0; i < params.length; i++) {
			Object v = params[i];
			// Booleans go as 1 and 0. A plain java.util.Date becomes a Timestamp so its time of
			// day is kept; java.sql.Date and Timestamp pass unchanged.
			if (v instanceof Boolean)
				v = ((Boolean) v) ? 1 : 0;
			else if (v instanceof java.util.Date && !(v instanceof java.sql.Date) && !(v instanceof Timestamp))
				v = new Timestamp(((java.util.Date) v).getTime());
			ps.setObject(i + 1, v);
		}
	}

	/** The sql with each collection/array parameter's ? spread out; collects the values (a ? inside quotes is text). */
	private static String expand(String sql, Object[] args, List<Object> values) {
		if (args == null)
			args = new Object[0];
		// Example: "a IN (?) AND b = ?" with a list of 1, 2, 3 and "x" becomes "a IN (?,?,?) AND b
		// = ?", with values 1, 2, 3, "x".
		StringBuilder sb = new StringBuilder(sql.length() + 16);
		int ai = 0;
		boolean inQuote = false;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			// Each single quote flips the quoted state, so a ? between quotes stays text.
			if (c == '\'') {
				inQuote = !inQuote;
				sb.append(c);
			} else if (c == '?' && !inQuote) {
				if (ai >= args.length)
					throw new IllegalArgumentException("too few sql parameters: " + sql);
				Object a = args[ai++];
				Collection<?> col = a instanceof Collection ? (Collection<?>) a : a instanceof Object[] ? Arrays.asList((Object[]) a) : null;
				if (col == null) {
					sb.append('?');
					values.add(a);
				} else if (col.isEmpty()) {
					// An empty collection becomes NULL, so IN (NULL) matches no row rather than
					// being a syntax error.
					sb.append("NULL");
				} else {
					String sep = "";
					for (Object o : col) {
						sb.append(sep).append('?');
						values.add(o);
						sep = ",";
					}
				}
			} else {
				sb.append(c);
			}
		}
		// Each argument must match exactly one ?. A mismatch throws IllegalArgumentException, not
		// ServerException.
		if (ai != args.length)
			throw new IllegalArgumentException("too many sql parameters: " + sql);
		return sb.toString();
	}

	protected static RecordSet readRecordSet(ResultSet rs, ResultSetHandler handler) throws SQLException {
		RecordSet recs = new RecordSet();
		// Metadata is read once for all rows.
		ResultSetMetaData md = rs.getMetaData();
		while (rs.next()) {
			recs.add(readRecord(rs, md));
			if (handler != null)
				handler.handle(rs);
		}
		return recs;
	}

	protected static Record readRecord(ResultSet rs, ResultSetMetaData md) throws SQLException {
		Record r = new Record();
		int count = md.getColumnCount();
		// The column label is used, so an AS alias becomes the key.
		for (int i = 1; i <= count; i++)
			r.put(md.getColumnLabel(i), rs.getObject(i));
		return r;
	}

	protected interface Loader<T> {
		T load();
	}

	/**
	 * Serves the value memcached holds under key; loads it and stores it there for cacheSeconds
	 * otherwise. cacheSeconds <= 0 always loads.
	 */
	@SuppressWarnings("unchecked")
	protected <T> T cached(String key, int cacheSeconds, Loader<T> loader) {
		if (cacheSeconds <= 0)
			return loader.load();
		// A null from memcached counts as a miss, so a null result is loaded again on every call.
		Object cachedValue = SpyMemcachedUtil.getInstance().get(key);
		if (cachedValue != null)
			return (T) cachedValue;
		T value = loader.load();
		// Empty and non-Serializable values are not stored, so they are loaded on every call.
		if (!isEmpty(value) && value instanceof Serializable) {
			try {
				SpyMemcachedUtil.getInstance().put(key, value, cacheSeconds);
			} catch (RuntimeException e) {
				// a value memcached can't take is served uncached
			}
		}
		return value;
	}

	private static boolean isEmpty(Object value) {
		return value == null || (value instanceof Map && ((Map<?, ?>) value).isEmpty())
				|| (value instanceof Collection && ((Collection<?>) value).isEmpty());
	}
}
