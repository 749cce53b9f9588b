/*
 * Base class for services that run SQL against a write database and a read database named in
 * configuration. It also does single-table insert, update, delete and lookup for entity classes
 * described by public static tableName, primaryKey and allFields fields. Reads use executors for
 * the read database, which falls back to the write database. Writes go through the private
 * update(sql, ...) on a connection to the write database, and it reports failures as messages in a
 * ServiceResult instead of throwing. Entities are mapped to columns by reflection: each allFields
 * column is camel-cased and matched to a getter, ignoring case. Every executor getter calls init
 * first, so no separate startup call is needed.
 */
package com.mirifen.common;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.sql.SQLExecutorExtend;
import com.mirifen.basedevss.base.util.Initializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 业务实现类的基类：按配置（service.user.db / read.service.user.db）给出写库与读库的 SQL 执行器，
 * 并按实体类（静态 tableName / primaryKey / allFields，属性为列名的驼峰形式）做单表增删改查。
 */
public class SQLExecutorBase implements Initializable {
	/**
	 * Used by update to log each failed statement together with its SQL.
	 */
	protected static final Logger log = LoggerFactory.getLogger(SQLExecutorBase.class);

	/**
	 * Null until init runs, and init only loads configuration while this is null.
	 */
	private ConnectionFactory connectionFactory;
	/**
	 * Write database name from service.user.db; it stays null when that setting is absent.
	 */
	private String db;
	/**
	 * Read database name; when read.service.user.db is unset it takes the value of db.
	 */
	private String readDb;

	@Override
	public void init() {
		if (connectionFactory == null) {
			Configuration conf = GlobalConfig.get();
			connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
			db = conf.getString("service.user.db", null);
			readDb = conf.getString("read.service.user.db", db);
		}
	}

	@Override
	public void destroy() {
		// The field takes whatever ConnectionFactory.close returns, and init rebuilds the factory
		// only if that is null.
		connectionFactory = ConnectionFactory.close(connectionFactory);
		db = null;
		readDb = null;
	}

	public SQLExecutor getSqlExecutor() {
		init();
		// Each call returns a new executor; only the factory and the database name are shared.
		return new SQLExecutor(connectionFactory, db);
	}

	public SQLExecutor getSqlExecutor_Read() {
		init();
		return new SQLExecutor(connectionFactory, readDb);
	}

	public SQLExecutorExtend getSqlExecutorExtend() {
		init();
		return new SQLExecutorExtend(connectionFactory, db);
	}

	public SQLExecutorExtend getSqlExecutorExtend_Read() {
		init();
		return new SQLExecutorExtend(connectionFactory, readDb);
	}

	// ========================= 存在判断 =========================

	public boolean exists(String sql) {
		Record r = getSqlExecutor_Read().executeRecord(sql);
		// Any non-empty first record counts as existing, and both null and empty mean false.
		return r != null && !r.isEmpty();
	}

	/** 结果在缓存中保留 cacheSeconds 秒 */
	public boolean exists(String sql, int cacheSeconds) {
		Record r = getSqlExecutor_Read().executeRecord(sql, cacheSeconds);
		return r != null && !r.isEmpty();
	}

	public <V, T> Boolean exists(Class<V> clazz, T id) {
		// The id is bound as a parameter, while the table and key names come from the entity's
		// static fields.
		String sql = "select 1 from " + tableName(clazz) + " where " + primaryKey(clazz) + "=?";
		Record r = getSqlExecutorExtend_Read().queryWithPreparedSql(Record.class, sql, new Object[]{id}, 0);
		return r != null && !r.isEmpty();
	}

	public <T> boolean exists(Class<T> clazz, Map<String, String> where) {
		return existsRows(clazz, where) > 0;
	}

	public <T> long existsRows(Class<T> clazz, Map<String, String> where) {
		List<Object> params = new ArrayList<Object>();
		// whereOf appends " where A=? and B=?" and fills params in the same order, so placeholders
		// and values line up. A null or empty map counts every row.
		String sql = "select count(1) as ROWS_COUNT from " + tableName(clazz) + whereOf(where, params);
		Record r = getSqlExecutorExtend_Read().queryWithPreparedSql(Record.class, sql, params.toArray(), 0);
		// A missing or empty result counts as 0.
		return r == null || r.isEmpty() ? 0 : r.getInt("ROWS_COUNT");
	}

	// ========================= 查询 =========================

	public <V, T> Record queryIdentity(Class<V> clazz, T id) {
		return queryIdentity(clazz, id, 0);
	}

	/**
	 * cachedSecond&gt;0 时结果在 memcached 中缓存该秒数
	 */
	public <V, T> Record queryIdentity(Class<V> clazz, T id, int cachedSecond) {
		// A missing row gives an empty Record instead of null, so callers test isEmpty.
		String sql = "select * from " + tableName(clazz) + " where " + primaryKey(clazz) + "=?";
		Record r = getSqlExecutorExtend_Read().queryWithPreparedSql(Record.class, sql, new Object[]{id}, cachedSecond);
		return r == null ? new Record() : r;
	}

	public <T> T queryEntity(Class<T> clazz, Object id) {
		return queryEntity(clazz, id, false, 0);
	}

	public <T> T queryEntity(Class<T> clazz, Object id, boolean cached) {
		return queryEntity(clazz, id, cached, 600);
	}

	/**
	 * cached 时按实体的 queryByIdentity(id) 语句缓存 cachedSecond 秒（键 "query_" + 该语句的 hashCode，调用方删它以清缓存）
	 */
	public <T> T queryEntity(Class<T> clazz, Object id, boolean cached, int cachedSecond) {
		// The entity's own statement is tried only when cached is true and cachedSecond > 0. If it
		// yields null, the uncached prepared query runs instead. For example, queryEntity(C, 5,
		// true) caches for 600 seconds only when C has a usable queryByIdentity.
		String byIdentity = cached && cachedSecond > 0 ? queryByIdentity(clazz, id) : null;
		if (byIdentity != null) {
			return getSqlExecutorExtend_Read().query(clazz, byIdentity, cachedSecond);
		}
		String sql = "select * from " + tableName(clazz) + " where " + primaryKey(clazz) + "=?";
		// The cache time is 0, so this path never caches.
		return getSqlExecutorExtend_Read().queryWithPreparedSql(clazz, sql, new Object[]{id}, 0);
	}

	/** 实体类的 static queryByIdentity(id) 给出的语句；没有该方法或 id 转不成其参数类型时为 null */
	private static String queryByIdentity(Class<?> clazz, Object id) {
		// getMethods includes inherited public methods. The first static one-argument
		// queryByIdentity found decides the result, and with overloads the order in which they are
		// found is not fixed.
		for (Method m : clazz.getMethods()) {
			if (!m.getName().equals("queryByIdentity") || m.getParameterTypes().length != 1 || !Modifier.isStatic(m.getModifiers())) {
				continue;
			}
			Class<?> t = m.getParameterTypes()[0];
			try {
				// If id already fits the parameter type it is passed as is. Otherwise it is
				// converted through its text to String, Integer or BigInteger, so 42L becomes 42
				// for an Integer parameter. Any other parameter type, including primitive int,
				// gives null.
				Object arg = t.isInstance(id) ? id : t == String.class ? String.valueOf(id) : t == Integer.class ? Integer.valueOf(String.valueOf(id))
						: t == BigInteger.class ? new BigInteger(String.valueOf(id)) : null;
				// A non-numeric id or a failing call ends in the catch and returns null, so the
				// caller falls back to the uncached query.
				return arg == null ? null : (String) m.invoke(null, arg);
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	// ========================= 增删改 =========================

	public <T> ServiceResult insertIdentity(Class<T> clazz, T entity) {
		// Only non-null getter values become columns, so columns whose property is null are left
		// out of the insert.
		return insert(clazz, toColumnMap(clazz, entity));
	}

	/**
	 * 按列名插入（Map 不限值类型；写成原始类型以覆盖各 Logic 接口中 &lt;V, T&gt; insertIdentity(Class&lt;V&gt;, Map&lt;String, String&gt;)）；
	 * 成功时 DynamicData 为自增主键（若有）
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public ServiceResult insertIdentity(Class clazz, Map fields) {
		// Keys not listed in allFields are dropped and the rest take the entity's spelling, so the
		// map may carry extra fields.
		return insert(clazz, columnsOnly(clazz, (Map<String, ?>) fields));
	}

	private ServiceResult insert(Class<?> clazz, Map<String, Object> values) {
		ServiceResult result = new ServiceResult();
		// An empty column list would make invalid SQL, so an error is returned without touching
		// the database.
		if (values.isEmpty()) {
			result.addErrorMessage("no column to insert");
			return result;
		}
		StringBuilder cols = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		// Columns, marks and params come from one pass over the same ordered map. For example,
		// {A=1,B=2} gives (A,B) values(?,?) with params [1,2].
		for (Map.Entry<String, Object> e : values.entrySet()) {
			cols.append(cols.length() > 0 ? "," : "").append(e.getKey());
			marks.append(marks.length() > 0 ? "," : "").append("?");
			params.add(e.getValue());
		}
		String sql = "insert into " + tableName(clazz) + " (" + cols + ") values(" + marks + ")";
		// true requests generated keys, and update stores the first one in DynamicData.
		return update(sql, params, true, result);
	}

	public <T> ServiceResult updateIdentity(Class<T> clazz, T entity) {
		Map<String, Object> values = toColumnMap(clazz, entity);
		// Takes the key out of the column map so it appears only in the where clause. Because
		// toColumnMap skips nulls, a null key property leaves id null, which matches no row.
		Object id = values.remove(primaryKey(clazz));
		return update(clazz, id, values);
	}

	/**
	 * 按主键改列（Map 不限值类型；写成原始类型以覆盖各 Logic 接口中 &lt;V, T&gt; updateIdentity(Class&lt;V&gt;, T, Map&lt;String, String&gt;)）
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public ServiceResult updateIdentity(Class clazz, Object id, Map fields) {
		return update(clazz, id, columnsOnly(clazz, (Map<String, ?>) fields));
	}

	private ServiceResult update(Class<?> clazz, Object id, Map<String, Object> values) {
		ServiceResult result = new ServiceResult();
		// Removing the key here also covers the Map variant, so a field map never sets the primary
		// key column.
		values.remove(primaryKey(clazz));
		if (values.isEmpty()) {
			result.addErrorMessage("no column to update");
			return result;
		}
		StringBuilder sets = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		for (Map.Entry<String, Object> e : values.entrySet()) {
			sets.append(sets.length() > 0 ? "," : "").append(e.getKey()).append("=?");
			params.add(e.getValue());
		}
		// id goes last to match the final ? in the where clause. For example, "A=?,B=?" with key K
		// gives params [a, b, K].
		params.add(id);
		String sql = "update " + tableName(clazz) + " set " + sets + " where " + primaryKey(clazz) + "=?";
		return update(sql, params, false, result);
	}

	public <V, T> ServiceResult deleteIdentity(Class<V> clazz, T id) {
		List<Object> params = new ArrayList<Object>();
		params.add(id);
		String sql = "delete from " + tableName(clazz) + " where " + primaryKey(clazz) + "=?";
		// A missing id changes no row and so yields "no row changed".
		return update(sql, params, false, new ServiceResult());
	}

	// ========================= 内部 =========================

	private ServiceResult update(String sql, List<Object> params, boolean generatedKey, ServiceResult result) {
		// Runs on db only, never on readDb.
		init();
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = connectionFactory.getConnection(db);
			ps = generatedKey ? conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS) : conn.prepareStatement(sql);
			for (int i = 0; i < params.size(); i++) {
				ps.setObject(i + 1, params.get(i));
			}
			int n = ps.executeUpdate();
			if (generatedKey) {
				ResultSet rs = ps.getGeneratedKeys();
				if (rs.next()) {
					// Keeps only the first column of the first generated-key row, as a string.
					result.setDynamicData(rs.getString(1));
				}
				rs.close();
			}
			// Zero affected rows is also reported as an error, which is how update and delete
			// signal a missing id.
			if (n <= 0) {
				result.addErrorMessage("no row changed");
			}
		} catch (Exception e) {
			log.error(sql, e);
			// Exceptions are logged with the SQL and turned into messages rather than rethrown, so
			// callers must check the result.
			result.addErrorMessage(e.getMessage() == null ? e.toString() : e.getMessage());
		} finally {
			// The statement and the connection are closed in separate try blocks, so a failure
			// closing the statement still lets the connection be closed.
			try {
				if (ps != null) ps.close();
			} catch (Exception ignored) {
			}
			try {
				if (conn != null) conn.close();
			} catch (Exception ignored) {
			}
		}
		return result;
	}

	private static String whereOf(Map<String, String> where, List<Object> params) {
		StringBuilder sb = new StringBuilder();
		if (where != null) {
			for (Map.Entry<String, String> e : where.entrySet()) {
				// Keys are concatenated into the SQL while only values are bound, so each key is
				// checked first.
				checkColumnName(e.getKey());
				sb.append(sb.length() == 0 ? " where " : " and ").append(e.getKey()).append("=?");
				params.add(e.getValue());
			}
		}
		return sb.toString();
	}

	private static void checkColumnName(String column) {
		// Allows letters, digits, underscore, backtick and dot. `t`.NAME passes, while NAME-1 or
		// an empty name throws IllegalArgumentException.
		if (column == null || !column.matches("[A-Za-z0-9_`.]+")) {
			throw new IllegalArgumentException("bad column name: " + column);
		}
	}

	/** 仅保留实体 allFields 中的列（列名不区分大小写，按实体的写法） */
	private static Map<String, Object> columnsOnly(Class<?> clazz, Map<String, ?> map) {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		if (map == null) {
			return values;
		}
		Map<String, String> names = new LinkedHashMap<String, String>();
		// Upper-cased lookup keys let mobile or MOBILE map to the entity's own spelling; if two
		// columns differ only in case, the later one wins.
		for (String c : allFields(clazz)) {
			names.put(c.toUpperCase(), c);
		}
		for (Map.Entry<String, ?> e : map.entrySet()) {
			// Null keys and keys missing from allFields are dropped.
			String c = e.getKey() == null ? null : names.get(e.getKey().toUpperCase());
			if (c != null) {
				values.put(c, e.getValue());
			}
		}
		return values;
	}

	private static Map<String, Object> toColumnMap(Class<?> clazz, Object entity) {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		Map<String, Method> getters = new LinkedHashMap<String, Method>();
		for (Method m : clazz.getMethods()) {
			if (m.getName().startsWith("get") && m.getParameterTypes().length == 0) {
				// Getter names are lower-cased so matching ignores case, and a later method with
				// the same lowered name replaces an earlier one.
				getters.put(m.getName().toLowerCase(), m);
			}
		}
		for (String c : allFields(clazz)) {
			// 属性一般为列名的驼峰形式，个别大小写不同（如 COM_NAME 对 comname）
			Method m = getters.get(("get" + toJavaAttributeName(c)).toLowerCase());
			if (m == null) {
				continue;
			}
			try {
				// Columns without a matching getter, or whose value is null, are left out. A
				// getter that throws aborts the whole mapping with IllegalArgumentException.
				Object v = m.invoke(entity);
				if (v != null) {
					values.put(c, v);
				}
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
		}
		return values;
	}

	private static String toJavaAttributeName(String column) {
		// CUSTOMER_ID gives customerId. Empty parts from doubled underscores are skipped, so A__B
		// gives aB.
		String[] parts = column.toLowerCase().split("_");
		StringBuilder sb = new StringBuilder(parts[0]);
		for (int i = 1; i < parts.length; i++) {
			if (!parts[i].isEmpty()) {
				sb.append(Character.toUpperCase(parts[i].charAt(0))).append(parts[i].substring(1));
			}
		}
		return sb.toString();
	}

	private static String[] allFields(Class<?> clazz) {
		String s = staticString(clazz, "allFields");
		// Entries are trimmed, so "A, B" gives the columns A and B.
		String[] cols = s.split(",");
		for (int i = 0; i < cols.length; i++) {
			cols[i] = cols[i].trim();
		}
		return cols;
	}

	private static String tableName(Class<?> clazz) {
		return staticString(clazz, "tableName");
	}

	private static String primaryKey(Class<?> clazz) {
		return staticString(clazz, "primaryKey");
	}

	/**
	 * getField sees only public fields, including inherited ones. A missing field, or an instance
	 * field read with a null target, ends as IllegalArgumentException naming the class. A null
	 * static value becomes the text "null".
	 */
	private static String staticString(Class<?> clazz, String name) {
		try {
			Field f = clazz.getField(name);
			return String.valueOf(f.get(null));
		} catch (Exception e) {
			throw new IllegalArgumentException(clazz.getName() + " has no static " + name);
		}
	}
}
