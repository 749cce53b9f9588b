/*
 * Builds SQL text through chained calls and runs it through one shared OrmSQLExecutorBase. Static
 * factories fix the statement kind (select, insert, replace, update, delete). Builder calls store
 * parts and bump currentCursor, and rendering happens only when currentCursor differs from cursor;
 * otherwise the last string is reused. Reads go through the inner Select, whose get may answer
 * from a static cache of timestamped results keyed by table set and SQL, guarded by one static
 * read-write lock. Rendering an insert, update or delete first drops the cached reads mapped to
 * its table, so invalidation happens before the write is sent.
 */
package com.mirifen.repertory.channel.utils.sql;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.repertory.channel.utils.EntryNode;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.OrmSQLExecutorBase;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Each instance holds one statement's state, while exe, cache, mapping, lock and the size counters
 * are static and shared by every instance.
 */
public final class SqlEx implements Serializable{
    /**
     * Single executor used by every statement here and by Transaction.commit through getExe.
     */
    protected static OrmSQLExecutorBase exe = new OrmSQLExecutorBase();

    /** 表 -> (sql -> 缓存时间与结果) */
    protected final static ConcurrentHashMap<String,LinkedHashMap<String,Map.Entry<Date,Object>>> cache = new ConcurrentHashMap<>();
    /** 表->缓存键映射 */
    protected static ConcurrentHashMap<String,LinkedHashSet<String>> mapping = new ConcurrentHashMap<>();
    /**
     * Taken as a write lock around changes to mapping and lookups in the inner maps; lookups need
     * it too because an access-ordered LinkedHashMap reorders entries on get.
     */
    protected static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /** 最大缓存数量 */
    protected static long cacheMaxSize = 100000;
    /** 当前缓存数量 */
    protected static long cacheSize = 0;
    /** 用于判定上次拼接字符串是否拼接已改变字符串 */
    //	标记cursor 相同则使用缓存
    protected volatile int cursor = 0;
    /**
     * Bumped by every builder call. The render methods compare it with cursor and rebuild only on
     * a difference, e.g. after where() makes it 1 while cursor is still 0. The inner Select shares
     * both counters and the cached string with its outer instance.
     */
    protected volatile int currentCursor = 0;

    /**
     * Cache lifetime in seconds for Select.get; 0, the value for dql() and for every write
     * factory, bypasses the cache entirely.
     */
    protected long cacheSecond;
    /**
     * Render buffer for writes; only the table constructor creates it, so dql instances have none.
     */
    private StringBuilder sql;
    private String[] columns;
    private Object[] values;
    private String table;
    private String where;
    private String insert;
    /**
     * Holds " AND ..." fragments that are emitted only inside the WHERE group, so they produce
     * nothing if where() was never called.
     */
    private StringBuilder and;
    /** 1为select ,2为insert, 3为update ,4为delete */
    private int sqlType = 0;
    /**
     * Last rendered text, shared with the inner Select; null until the first render.
     */
    private String toString;


    /**
     * Write constructor: needs the table name and allocates both render buffers.
     */
    private SqlEx(int sqlType, String table) {
        this.sqlType = sqlType;
        this.table = table;
        sql = new StringBuilder();
        and = new StringBuilder();
    }

    /**
     * Read constructor: no table and no buffers; the tables come later from Select.from and the
     * join calls.
     */
    private SqlEx(int sqlType, long cacheSecond) {
        this.sqlType = sqlType;
        this.cacheSecond = cacheSecond;
    }


    public static OrmSQLExecutorBase getExe() {
        return exe;
    }

    public static TableMap getTable(String tableName) {
        return new SimpleTableMap(tableName);
    }

    public static Transaction transaction() {
        return new Transaction();
    }


    /**
     * Uncached read builder, cacheSecond 0.
     */
    public static SqlEx dql() {
        return new SqlEx(1, 0);
    }

    /**
     * 使用cacheSecond做缓存时间 如果值为0则不缓存 直接调动接口
     */
    public static SqlEx dql(long cacheSecond) {
        return new SqlEx(1, cacheSecond);
    }

    /**
     * Plain INSERT; save below differs only in emitting REPLACE INTO.
     */
    public static SqlEx insert(String table) {
        return new SqlEx(2, table).buildInsert(" INSERT INTO ");
    }

    public static SqlEx save(String table) {
        return new SqlEx(2, table).buildInsert(" REPLACE INTO ");
    }

    public static SqlEx update(String table) {
        return new SqlEx(3, table);
    }

    public static SqlEx delete(String table) {
        return new SqlEx(4, table);
    }


    /**
     * INSERT INTO 或 REPLACE INTO
     *
     * @param insert
     * @return
     */
    private SqlEx buildInsert(String insert) {
        this.insert = insert;

        return this;
    }

    /**
     * params is the raw column list; the Select splits it on commas and also writes it verbatim
     * after SELECT.
     */
    public Select select(String params) {
        return new Select(params);
    }

    /**
     * Rendering here also invalidates cached reads of the table. The result is true only when
     * sqlExe_update reports more than zero.
     */
    public boolean toResult() {
        boolean b =  exe.sqlExe_update(toString()) > 0;
        return b;
    }

    /**
     * The new Transaction receives the rendered text, not this builder, so later builder changes
     * do not reach it.
     */
    public Transaction toTransaction() {
        return transaction().addEx(this);
    }

    /** 拼接and */
    public SqlEx and(String and) {
        return andIf(true, and);
    }

    /**
     * Every appended fragment counts as a change, so the next toString re-renders.
     */
    private SqlEx append(StringBuilder sql, String str) {
        currentCursor++;
        sql.append(str);
        return this;
    }

    public SqlEx andIf(boolean is, String and) {
        if (is) {
            // Fragments go to the and buffer rather than sql, because toString empties sql on each
            // render and re-emits these inside the WHERE group.
            append(this.and, " AND ").append(this.and, and);
        }
        return this;
    }

    /**
     * Replaces any earlier where text instead of adding to it; fragments from and() are kept.
     */
    public SqlEx where(String where) {
        this.where = where;
        currentCursor++;
        return this;
    }

    /** 按顺序放入 列名与值 */
    public SqlEx columnAndValue(Object... colAndValue) {

        // Arguments alternate column and value, e.g. ("name", "a", "age", 3) gives columns [name,
        // age] and values [a, 3]. An odd count or a null column name throws, while a null value is
        // kept.
        if (colAndValue.length % 2 != 0) {
            throw new ServerException("SqlEx columnAndValue() 拼接出错 列与值不对称");
        }

        List<String> col = new ArrayList<>();
        List<Object> val = new ArrayList<>();

        for (int i = 0; i < colAndValue.length; i += 2) {
            Object k = colAndValue[i];
            Object v = colAndValue[i + 1];
            if (k == null) throw new ServerException("SqlEx columnAndValue() 拼接出错 列名不能为NULL");
            col.add(k.toString());
            val.add(v == null ? null : v);
        }
        // Delegating sets both arrays together and sends the values through the same filtering as
        // value().
        column(col.toArray(new String[col.size()])).value(val.toArray(new Object[val.size()]));
        return this;
    }


    public SqlEx column(String... columns) {
        this.columns = columns;
        currentCursor++;
        return this;
    }

    public SqlEx value(Object... values) {
        // The array returned by Tools.encodeFilter is stored, and its length is what rendering
        // checks against columns.
        this.values = Tools.encodeFilter(values);
        currentCursor++;
        return this;
    }

    public static ConcurrentHashMap<String, LinkedHashMap<String, Map.Entry<Date, Object>>> getCache() {
        return cache;
    }

    public static long getArraySize() {
        return cacheSize;
    }

    public String toString() {
        // Rebuilds only when nothing has been rendered yet or a builder call happened since. Type
        // 1 writes no head here because reads render through Select.toString.
        if ((toString == null) || currentCursor != cursor) {
            sql.setLength(0);
            try {

                switch (sqlType) {
                    case 1:
                        break;
                    case 2:
                        insertHeadAppend();
                        break;
                    case 3:
                        updateHeadAppend();
                        break;
                    case 4:
                        deleteHeadAppend();
                        break;
                }
                // where("id=1").and("x=2") gives " WHERE ( id=1 AND x=2 ) "; the parentheses keep
                // the AND parts bound to the original condition.
                if (null != where) {
                    sql.append(" WHERE ( ").append(where).append(and).append(" ) ");
                }
            } catch (Exception e) {
                throw new ServerException(20000, ".toString() sql语句拼接出错");
            }
            cursor = currentCursor;
            // Invalidation runs on every re-render of a write, before and regardless of whether it
            // is executed.
            refreshCache(table);
            toString = sql.toString();
        }

        return toString;
    }

    /**
     * Works from the cache keys that Select.get recorded under this table. refreshCache("orders")
     * applies Tools.clear to buckets such as "orders" and "orders,users" under the write lock,
     * then forgets the table's key set. A table with no recorded reads does nothing.
     */
    public static void refreshCache(String table) {
        LinkedHashSet<String> set = mapping.get(table);
        if (null != set) {
            try {
                lock.writeLock().lock();
                for (String s : set) {
                    clearTable(s);
                }
                set.clear();
                mapping.remove(table);
            } finally {
                lock.writeLock().unlock();
            }
        }
    }

    /** 清空指定数据 */
    private static void clearTable(String table) {

        Tools.clear(cache.get(table));
    }


    private void deleteHeadAppend() {
        sql.append(" DELETE ").append(" FROM ").append(table);
    }

    /**
     * Needs at least one column: the first pair gets SET and the rest get commas. Columns [name,
     * age] with values ["a", 3] give " UPDATE t   SET name = 'a' , age = 3 ".
     */
    private void updateHeadAppend() {
        if (columns.length != values.length) {
            throw new ServerException(20000, ".updateHeadAppend() sql语句参数与值不对应");
        }
        sql.append(" UPDATE ").append(table).append("  ");

        // String and Date values are wrapped in single quotes; anything else, numbers or null
        // included, is written unquoted through its string form.
        if (values[0] instanceof String || values[0] instanceof Date) {
            sql.append(" SET ").append(columns[0].trim()).append(" = '").append(sqlValue(values[0])).append("'");
        } else {
            sql.append(" SET ").append(columns[0].trim()).append(" = ").append(values[0]).append(" ");
        }

        for (int i = 1; i < columns.length; i++) {
            if (values[i] instanceof String || values[i] instanceof Date) {
                sql.append(" , ").append(columns[i].trim()).append(" = '").append(sqlValue(values[i])).append("' ");
            } else {
                sql.append(" , ").append(columns[i].trim()).append(" = ").append(values[i]).append(" ");
            }
        }
    }

    /**
     * insert("t") with columns [id, name] and values [1, "a"] renders " INSERT INTO t ( id , name
     * ) VALUES ( 1  , 'a'  ) ".
     */
    private void insertHeadAppend() {
        if (columns.length != values.length) {
            throw new ServerException(20000, ".insertHeadAppend() sql语句参数与值不对应");
        }
        sql.append(this.insert).append(table).append(" ( ");

        sql.append(columns[0].trim());

        for (int i = 1; i < columns.length; i++) {
            sql.append(" , ").append(columns[i].trim());
        }

        if (values[0] instanceof String || values[0] instanceof Date) {
            sql.append(" ) VALUES ( '").append(sqlValue(values[0])).append("' ");
        } else {
            sql.append(" ) VALUES ( ").append(values[0]).append(" ");
        }

        for (int i = 1; i < values.length; i++) {
            if (values[i] instanceof String || values[i] instanceof Date) {
                sql.append(" , '").append(sqlValue(values[i])).append("' ");
            } else {
                sql.append(" , ").append(values[i]).append(" ");
            }
        }
        sql.append(" ) ");

    }


    /**
     * Read builder tied to its outer SqlEx. It appends clauses straight into its own buffer in
     * call order, records table names from from and the joins for cache bookkeeping, and shares
     * the outer cursor counters and rendered string.
     */
    public final class Select implements Serializable {
        /**
         * Raw table texts from from and the joins; tableSift trims each to its first word, and get
         * joins them into the cache key.
         */
        private List<String> tables = new ArrayList<>();
        private List<String> condition = new ArrayList<>();
        private List<String> select = new ArrayList<>();
        ;
        private StringBuilder sql = new StringBuilder();


        /**
         * Each to* method pairs the expected result class with an executor call in a Handler; get
         * decides whether that call runs or a cached value is used.
         */
        public Record toRecord() {
            Handler<Record> handler = new Handler<Record>(Record.class) {
                Record handle(String sql) {
                    return exe.sqlExe_ReadRecord(sql);
                }
            };
            return get(handler);
        }

        public <T> T toEntity(Class<T> entity) {
            Handler<T> handler = new Handler<T>(entity) {
                T handle(String sql) {
                    return exe.getSqlExecutorExtend_Read().query(entity, sql);
                }
            };
            return get(handler);
        }

        public <T> List<T> toEntityList(Class<T> entity) {
            Handler<List> handler = new Handler<List>(List.class) {
                List<T> handle(String sql) {
                    List<T> l = exe.getSqlExecutorExtend_Read().queryList(entity, sql);
                    // Only this method and toRecordSet add rows to cacheSize; toRecordSet adds
                    // even when caching is off.
                    if (cacheSecond > 0) {
                        cacheSize += l.size();
                    }
                    return l;
                }
            };
            return get(handler);
        }

        public RecordSet toRecordSet() {
            Handler<RecordSet> handler = new Handler<RecordSet>(RecordSet.class) {
                RecordSet handle(String sql) {
                    RecordSet rs = exe.sqlExe_ReadRecordSet(sql);
                    cacheSize += rs.size();
                    return rs;
                }
            };
            return get(handler);
        }


        /**
         * With cacheSecond 0 the query simply runs. Otherwise, under the write lock, the key is
         * recorded under each table in mapping, the key's map is found or created, and this SQL's
         * entry is read.
         */
        private <T> T get(Handler<T> handler) {
            try {
                //抽摘出sql
                String sql = toString();

                if (cacheSecond == 0) {
                    return handler.handle(sql);
                }
                // For tables [orders, users, orders] the key is "orders,users". It is built after
                // toString, which trims aliases through tableSift when it re-renders.
                String table = SqlUtils.joinUnique(",", tables.toArray(new String[tables.size()]));

                LinkedHashMap<String, Map.Entry<Date, Object>> node = null;
                Map.Entry<Date, Object> entry;
                lock.writeLock().lock();
                try {
                    for (String t : tables) {
                        LinkedHashSet<String> old = mapping.get(t);
                        if (old == null) {
                            old = new LinkedHashSet<>();
                            mapping.put(t, old);
                        }
                        //保存表到缓存键的映射
                        old.add(table);
                    }

                    Object obj = cache.get(table );

                    if (obj == null) {
                        // Access-ordered, so each lookup moves that SQL to the end of the
                        // iteration order.
                        node = new LinkedHashMap<>(32, 1.5f, true);
                        cache.put(table, node);
                    } else {
                        node = (LinkedHashMap<String, Map.Entry<Date, Object>>) obj;
                    }

                    entry = node.get(sql);

                    // Over the limit, every cached result and table mapping is discarded at once
                    // and the counter restarts at zero; the entry read just above is still used.
                    if (cacheSize > cacheMaxSize) {
                        cacheSize = 0;
                        cache.clear();
                        mapping.clear();
                        System.gc();
                    }
                } finally {
                    lock.writeLock().unlock();
                }
                Object result = null;
                if (entry != null) {
                    result = entry.getValue();
                }

                // 缓存未过期且类型匹配时使用缓存
                Object cacheValue;
                // A cached value is used only if it is present, younger than cacheSecond in whole
                // seconds, and null or of the handler's class. With cacheSecond 60, an entry 59.9
                // s old gives 59 and is used; one 60.0 s old gives 60 and is reloaded.
                if (!(entry == null
                        || (System.currentTimeMillis() - entry.getKey().getTime()) / 1000 >= cacheSecond
                        || ((cacheValue = entry.getValue()) != null && !handler.clazz.isAssignableFrom(cacheValue.getClass())))) {
                    result = cacheValue;
                } else {
                    result = handler.handle(sql);
                    // !! 无论第一次获取的类型对不对都要将原始记录的缓存删了
                    lock.writeLock().lock();
                    try {
                        // Removing before putting places the fresh entry, with a new timestamp, at
                        // the end of the access order, replacing an expired or wrong-typed one.
                        node.remove(sql);
                        node.put(sql, new EntryNode<Date, Object>(new Date(), result));
                    } finally {
                        lock.writeLock().unlock();
                    }
                }
                if (result == null) {
                    return null;
                }
                // Non-serializable results are returned as the stored object itself; serializable
                // ones go through Tools.clone.
                if (!(result instanceof Serializable)) {
                    return (T) result;
                }

                return (T) Tools.clone(result);
            } finally {
                // 无论如何都不能保留select实例
                select.clear();
                // Runs after every call, returned or thrown, so after a query this Select holds
                // none of its table, condition or column lists.
                condition.clear();
                tables.clear();
                select = null;
                condition = null;
                tables = null;
            }
        }

        /**
         * Starts the buffer with SELECT and the raw column text and counts as a change.
         */
        private Select(String select) {
            this.select.addAll(Arrays.asList(select.split(",")));
            sql.append(" SELECT ").append(select);
            currentCursor++;
        }

        /**
         * Each call appends its own FROM, so two calls give two FROM clauses; the table text is
         * also kept for the cache key.
         */
        public Select from(String table) {
            tables.add(table);
            sql.append(" FROM ").append(table);
            currentCursor++;
            return this;
        }

        /**
         * Appended at the current end of the text, so call order is clause order, unlike the outer
         * where.
         */
        public Select where(String where) {
            condition.add(where);
            sql.append(" WHERE ").append(where);
            currentCursor++;
            return this;
        }

        public Select and(String and) {
            return andIf(true, and);
        }

        public Select andIf(boolean is, String and) {
            if (is) {

                condition.add(and);
                sql.append(" AND ").append(and);
                currentCursor++;
            }
            return this;
        }


        public Select groupBy(String groupBy) {
            sql.append(" GROUP BY ").append(groupBy);
            currentCursor++;
            return this;
        }

        /**
         * Keeps the names whose flag is true, drops duplicates and joins them with commas:
         * (["a","b","a"], [true,false,true]) gives " GROUP BY a". With no true flag the keyword is
         * still appended with nothing after it.
         */
        public Select groupBy(List<String> groupBy, List<Boolean> ifGroupBy) {
            if (groupBy.size() != ifGroupBy.size()) {
                throw new ServerException("SqlEx public Select groupBy(List<String> groupBy,List<Boolean> ifGroupBy) ->  长度不一样");
            }
            List<String> group = new ArrayList<>();
            for (int i = 0; i < ifGroupBy.size(); i++) {
                if (ifGroupBy.get(i)) {
                    group.add(groupBy.get(i));
                }
            }
            return groupBy(SqlUtils.joinUnique(",", group));
        }

        public Select having(String having) {
            sql.append(" HAVING ").append(having);
            currentCursor++;
            return this;
        }

        /**
         * This form passes the text through Tools.encodeFilter via filter; the indexed form below
         * appends its choice unfiltered.
         */
        public Select orderBy(String orderBy) {
            sql.append(" ORDER BY ").append(filter(orderBy));
            currentCursor++;
            return this;
        }

        public Select orderByIf(boolean is, String orderBy) {
            if (is) {
                orderBy(orderBy);
            }
            return this;
        }

        /**
         * Picks one of several prepared orderings by position; an index at or past the array
         * length throws code 10002.
         */
        public Select orderBy(int index, String... orderBy) {
            if (index >= orderBy.length) {
                throw new ServerException(10002, "SqlEx -> orderBy下标越界");
            }
            sql.append(" ORDER BY ").append(orderBy[index]);
            currentCursor++;
            return this;
        }


        public Select append(String append) {
            sql.append(append);
            currentCursor++;
            return this;
        }

        public Select leftJoin(String leftJoin) {
            // Splits on ON surrounded by whitespace, in any case, to keep the table part: "users u
            // ON u.id = o.uid" records "users u", later trimmed to "users".
            String[] t = leftJoin.split("(?i)\\s+on\\s+");
            if (t.length > 0) {
                tables.add(t[0]);
            }
            sql.append(" LEFT JOIN ").append(leftJoin);
            currentCursor++;
            return this;
        }

        public Select innerJoin(String innerJoin) {
            String[] t = innerJoin.split("(?i)\\s+on\\s+");
            if (t.length > 0) {
                tables.add(t[0]);
            }
            sql.append(" INNER JOIN ").append(innerJoin);
            currentCursor++;
            return this;
        }

        public Select rightJoin(String rightJoin) {
            String[] t = rightJoin.split("(?i)\\s+on\\s+");
            if (t.length > 0) {
                tables.add(t[0]);
            }
            sql.append(" RIGHT JOIN ").append(rightJoin);
            currentCursor++;
            return this;
        }

        /**
         * limit(20, 10) gives " LIMIT 20,10".
         */
        public Select limit(long begin, long size) {
            sql.append(" LIMIT ").append(begin).append(",").append(size);
            currentCursor++;
            return this;
        }

        public Select limit(long size) {
            sql.append(" LIMIT ").append(size);
            currentCursor++;
            return this;
        }

        public Select union(String sql) {
            this.sql.append(" UNION ").append(sql).append(" ");
            currentCursor++;
            return this;
        }

        public Select union(Select sql) {
            union(sql.toString());
            return this;
        }

        /**
         * Wraps everything built so far as subquery t1: count("id", "name") over " SELECT id,name
         * FROM t" gives " SELECT COUNT(t1.id) AS count ,name FROM ( SELECT id,name FROM t) t1 ".
         * Clauses added later go after t1.
         */
        public Select count(String countColumn, String... backColumn) {
            String joinBackColumn = StringUtils2.join(",", backColumn);
            if (!joinBackColumn.isEmpty()) {
                joinBackColumn = "," + joinBackColumn;
            }
            sql = new StringBuilder().append(" SELECT COUNT(t1.").append(countColumn).append(") AS count ").append(joinBackColumn).append(" FROM (").append(sql).append(") t1 ");
            currentCursor++;
            return this;
        }


        /**
         * Reuses the outer cached string while no builder call has happened since. Otherwise it
         * trims table names and stores the new text and cursor in the outer fields. Unlike the
         * outer toString, it invalidates no cache.
         */
        public String toString() {
            if (SqlEx.this.toString != null && currentCursor == cursor) {
                return SqlEx.this.toString;
            } else {
                tableSift();
                SqlEx.this.toString = sql.toString();
                cursor = currentCursor;
                return SqlEx.this.toString;
            }
        }


        /**
         * Cuts each recorded table text to its first space-separated word, skipping leading
         * spaces: " pics_ a0" becomes "pics_". Only the space character counts as a separator.
         */
        private void tableSift() {
            StringBuilder sb ;
            int tSize = tables.size();
            for (int j = 0; j < tSize; j++) {
                sb = new StringBuilder();
                // pics_ a0
                // table a0 on a0.b_id = ...
                String t = tables.get(j);
                int strLength = t.length();
                for (int i = 0; i < strLength; i++) {
                    char current = t.charAt(i);
                    if (' ' != current) {
                        sb.append(current);
                    } else {
                        if (sb.length() != 0) {
                            tables.set(j, sb.toString());
                            sb.setLength(0);
                            break;
                        }
                    }
                }
                if (sb.length() != 0) {
                    tables.set(j, sb.toString());
                    sb.setLength(0);
                }
            }
        }


    }

    /**
     * Runs one string through Tools.encodeFilter and returns the first element; null passes
     * through as null.
     */
    private String filter(String str) {
        if (str == null) {
            return null;
        }

        return (String) Tools.encodeFilter(new String[]{str})[0];
    }

    /**
     * Formats only objects whose class is exactly java.util.Date, as yyyy-MM-dd HH:mm:ss.
     * Subclasses and other values are returned unchanged and written through their toString.
     */
    private static Object sqlValue(Object v) {
        return v != null && v.getClass() == Date.class ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v) : v;
    }


}
