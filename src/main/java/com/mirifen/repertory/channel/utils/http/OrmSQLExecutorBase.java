/*
 * Builds INSERT, UPDATE and save SQL statements from column-to-value maps through SqlEx and runs
 * them on executors tied to a write database or a read database. Each public save, update or
 * insert builds one statement per map. Most of them run a single statement directly and several
 * statements in one transaction. Every executor getter calls init first, which loads the
 * connection factory and both database names from GlobalConfig when they are still unset. Failures
 * are written to the log and to LogService by logMessage. An inner executor maps result-set rows
 * onto entity objects through their setters, casting values with fastjson.
 */
package com.mirifen.repertory.channel.utils.http;

import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.sql.SQLExecutorExtend;
import com.mirifen.basedevss.base.sql.StringHelper;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.repertory.channel.utils.EntryNode;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.sql.SqlEx;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class OrmSQLExecutorBase extends SQLExecutorBase {
    /**
     * Shared by every executor this class creates, and filled lazily by init.
     */
    private ConnectionFactory connectionFactory;
    /**
     * Name of the database used for writes, read from the key service.user.db; readDb, read from
     * read.service.user.db, serves the read executors.
     */
    private String db;
    private String readDb;

    private static final String updateOne = "updateOne";
    private static final String updateList = "updateList";
    private static final String updateBatch = "updateBatch";
    private static final String queryOne = "queryOne";
    private static final String queryList = "queryList";

    @Override
    public void init() {
        // The config lookups default to null, so if a key is missing the name stays null and this
        // reload runs again on every later call.
        if (readDb == null || db == null || connectionFactory == null || db.isEmpty() || readDb.isEmpty()) {
            Configuration conf = GlobalConfig.get();
            connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
            db = conf.getString("service.user.db", null);
            readDb = conf.getString("read.service.user.db", null);
        }
    }

    /**
     * Emits one UPDATE per map, with every entry except idColumn as a column to set. For example,
     * idColumn "id" and the map {id:7, name:"a"} set name to "a" where id= '7'. Single quotes
     * inside the id value are doubled before it is placed inside quotes.
     */
    public List<String> updateBuild(
            /*待修改的表名*/ String table,
            /*使用该属性定位修改记录，该属性不会被修改*/ String idColumn,
            /*需要修改的数据对应的属性和值*/ List<? extends Map<String, Object>> mappings) {
        ArrayList<String> sqls = new ArrayList<String>();
        List<String> keys = new LinkedList<String>();
        List<Object> values = new LinkedList<Object>();

        for (Map<String, Object> mapping : mappings) {
            // The id value becomes a string by concatenation, so a map without idColumn, or with a
            // null value there, matches the text "null".
            Map.Entry<String, String> id = new EntryNode<String, String>(idColumn, mapping.get(idColumn) + "");

            for (Map.Entry<String, Object> e : mapping.entrySet()) {
                if (e.getKey().equals(idColumn)) continue;
                keys.add(e.getKey());
                values.add(e.getValue());
            }

            String sql =
                    SqlEx.update(table)
                            .column(keys.toArray(new String[keys.size()]))
                            .value(values.toArray())
                            .where(id.getKey() + "= '" + id.getValue().replace("'", "''") + "'")
                            .toString();
            sqls.add(sql);
            // The key and value lists are shared across iterations, so without clearing them the
            // columns of earlier maps would be carried into later statements.
            keys.clear();
            values.clear();
        }
        return sqls;
    }

    /**
     * Same shape as insertBuild but built with SqlEx.save. Keys and values are filled in one pass
     * over the entry set, so the column and value arrays stay aligned in the map's iteration
     * order.
     */
    public List<String> saveBuild(
            /*待插入的表名*/ String table,
            /*待插入的数据*/ List<? extends Map<String, Object>> mappings) {
        ArrayList<String> sqls = new ArrayList<String>();

        for (Map<String, Object> mapping : mappings) {
            List<String> keys = new LinkedList<String>(); // 准备插入的属性
            List<Object> values = new LinkedList<Object>();     // 准备插入的值
            for (Map.Entry<String, Object> e : mapping.entrySet()) {
                keys.add(e.getKey());
                values.add(e.getValue());
            }

            String sql =
                    SqlEx.save(table)
                            .column(keys.toArray(new String[keys.size()]))
                            .value(values.toArray())
                            .toString();
            sqls.add(sql);
        }
        return sqls;
    }

    /**
     * The varargs overloads only wrap their arguments in a list through adapter and delegate.
     */
    public List<String> saveBuild(
            /*待插入的表名*/ String table,
            /*待插入的数据*/ Map<String, Object>... mappings) {
        return saveBuild(table, adapter(mappings));
    }

    public List<String> updateBuild(
            /*待修改的表名*/ String table,
            /*使用该属性定位修改记录，该属性不会被修改*/ String idColumn,
            /*需要修改的数据对应的属性和值*/ Map<String, Object>... mappings) {
        return updateBuild(table, idColumn, adapter(mappings));
    }


    /**
     * An empty mappings list returns false without touching the database. One statement returns
     * whether any row was affected, and several run in one transaction.
     */
    public boolean update(
            /*待修改的表名*/ String table,
            /*使用该属性定位修改记录，该属性不会被修改*/ String idColumn,
            /*需要修改的数据对应的属性和值*/ List<? extends Map<String, Object>> mappings) {
        List<String> sqls = updateBuild(table,idColumn,mappings);
        if (sqls.size() == 1) {
            // sqls has the static type List, not Serializable, so this resolves to the Collection
            // overload of sqlExe_update.
            return sqlExe_update(sqls) > 0;
        } else if (sqls.size() > 1) {
            return sqlExe_updateWithTrans(sqls).success();
        }
        return false;
    }

    public boolean save(
            /*待插入的表名*/ String table,
            /*待插入的数据*/ List<? extends Map<String, Object>> mappings) {
        List<String> sqls = saveBuild(table,mappings);
        if (sqls.size() == 1) {
            return sqlExe_update(sqls) > 0;
        } else if (sqls.size() > 1) {
            return sqlExe_updateWithTrans(sqls).success();
        }
        return false;
    }

    public boolean save(
            //待插入的表名
            String table,
            // 待插入的数据
            Map<String, Object> mappings) {
        // A single map reaches the varargs saveBuild, so at most one statement is built here.
        List<String> sqls = saveBuild(table,mappings);
        if (sqls.size() == 1) {
            return sqlExe_update(sqls) > 0;
        } else if (sqls.size() > 1) {
            return sqlExe_updateWithTrans(sqls).success();
        }
        return false;
    }

    public boolean update(
            /*待修改的表名*/ String table,
            /*使用该属性定位修改记录，该属性不会被修改*/ String idColumn,
            /*需要修改的数据对应的属性和值*/ Map<String, Object>... mappings) {
        List<String> sqls = updateBuild(table,idColumn,mappings);
        if (sqls.size() == 1) {
            return sqlExe_update(sqls) > 0;
        } else if (sqls.size() > 1) {
            return sqlExe_updateWithTrans(sqls).success();
        }
        return false;
    }

    public List<String> insertBuild(
            /*待插入的表名*/ String table,
            /*待插入的数据*/ List<? extends Map<String, Object>> mappings) {
        ArrayList<String> sqls = new ArrayList<String>();

        for (Map<String, Object> mapping : mappings) {
            List<String> keys = new LinkedList<String>(); // 准备插入的属性
            List<Object> values = new LinkedList<Object>();     // 准备插入的值
            for (Map.Entry<String, Object> e : mapping.entrySet()) {
                keys.add(e.getKey());
                values.add(e.getValue());
            }

            String sql =
                    SqlEx.insert(table)
                            .column(keys.toArray(new String[keys.size()]))
                            .value(values.toArray())
                            .toString();
            sqls.add(sql);
        }
        return sqls;
    }

    public List<String> insertBuild(
            /*待插入的表名*/ String table,
            /*待插入的数据*/ Map<String, Object>... mappings) {
        return insertBuild(table,adapter(mappings));
    }


    /**
     * Unlike the other entry points, this one always takes the transaction path, whatever the
     * statement count.
     */
    public boolean insert(
            /*待插入的表名*/ String table,
            /*待插入的数据*/ List<? extends Map<String, Object>> mappings) {
        List sqls = insertBuild(table,mappings);
        return sqlExe_updateWithTrans(sqls).success();
    }

    public boolean insert(
            /*待插入的表名*/ String table,
            /*待插入的数据*/ Map<String, Object>... mappings) {
        List<String> sqls = insertBuild(table,mappings);
        if (sqls.size() == 1) {
            return sqlExe_update(sqls) > 0;
        } else if (sqls.size() > 1) {
            return sqlExe_updateWithTrans(sqls).success();
        }
        return false;
    }

    /**
     * Keeps the same map references. A null array would throw NullPointerException in the
     * for-each.
     */
    private List<Map<String, Object>> adapter(Map<String, Object>... mappings) {
        ArrayList<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> mapping : mappings)
            l.add(mapping);
        return l;
    }

    /**
     * Exceptions are logged and swallowed, so callers see 0 both for a failure and for a statement
     * that matched no rows.
     */
    public long sqlExe_update(Serializable sql) {
        String sqlStr = sql.toString();
        ServerException err = null;
        Long count = 0l;
        try {
            count = getSqlExecutorExtend().executeUpdate(sqlStr);
        } catch (ServerException e) {
            err = e;
        }

        if (err != null)
            logMessage(err, "update_的sql执行错误了", sqlStr, updateOne);

        return count;
    }

    /**
     * Non-List collections are copied into an ArrayList because the executor's batch executeUpdate
     * takes a List.
     */
    public long sqlExe_update(Collection sqls) {
        List sql;
        if (sqls instanceof List) {
            sql = (List) sqls;
        } else {
            sql = new ArrayList();
            sql.addAll(sqls);
        }
        ServerException err = null;
        Long count = 0l;
        try {
            count = getSqlExecutorExtend().executeUpdate(sql);
        } catch (ServerException e) {
            err = e;
        }

        // Logs when the returned count is smaller than the number of statements, even with no
        // exception. For example, a count of 2 for 3 statements is logged with a null error.
        if (err != null || count < sql.size())
            logMessage(err, "updateList_的sql执行错误了", sql, updateList);

        return count;
    }

    /**
     * Unlike sqlExe_update, an exception here is logged and then rethrown. A result that is
     * returned but unsuccessful is logged with its first throwable and error description, and then
     * returned.
     */
    public ServiceResult sqlExe_updateWithTrans(List sql) {
        ServerException err = null;
        ServiceResult result = null;
        try {
            result = getSqlExecutorExtend().updateWithTrans(sql);
        } catch (ServerException e) {
            err = e;
        }
        if (err != null) {
            logMessage(err, "updateWithTrans_的sql执行错误了", sql, updateBatch);
            throw err;
        }
        if (!result.success())
            logMessage(result.getFirstThrowable(), result.getFirstErrorDescription(), sql, updateBatch);

        return result;
    }

    /**
     * Reads go to readDb. Errors are logged and rethrown, never turned into a null result.
     */
    public Record sqlExe_ReadRecord(Serializable sql) {
        String sqlStr = sql.toString();
        try {
            return getSqlExecutorExtend_Read().executeRecord(sqlStr, null);
        } catch (ServerException e) {
            logMessage(e, "selectRecord_的sql执行错误了", sqlStr, queryOne);
            throw e;
        }
    }

    public RecordSet sqlExe_ReadRecordSet(Serializable sql) {
        String sqlStr = sql.toString();

        try {
            return getSqlExecutorExtend_Read().executeRecordSet(sqlStr, null);
        } catch (ServerException e) {
            logMessage(e, "selectRecordSet_的sql执行错误了", sqlStr, queryList);
            throw e;
        }
    }


    /**
     * The SQL is added to the error map under the title as its key and written as pretty-printed
     * JSON. The same SQL text, title, operation type tag and error are also sent to LogService.
     */
    private void logMessage(Throwable err, String title, Object sql, String type) {
        Map map = Tools.buildErrorMsg(err);
        map.put(String.valueOf(title), sql);
        log.error(JsonUtils.toJson(map, true));
        LogService.getService().addSqlLog(sql.toString(), title, type, err);
    }


    /**
     * Both SQLExecutor getters return the extended executor, so every path uses SQLExecutorBaseEx
     * and its custom entity binding.
     */
    @Override
    public SQLExecutor getSqlExecutor() {
        return getSqlExecutorExtend();
    }

    @Override
    public SQLExecutor getSqlExecutor_Read() {
        return getSqlExecutorExtend_Read();
    }

    @Override
    public SQLExecutorExtend getSqlExecutorExtend() {
        // A new executor is created on every call. init runs first so connectionFactory and db are
        // set before the constructor uses them.
        init();
        return new SQLExecutorBaseEx(connectionFactory, db);
    }

    @Override
    public SQLExecutorExtend getSqlExecutorExtend_Read() {
        init();
        return new SQLExecutorBaseEx(connectionFactory, readDb);
    }

    /**
     * One fastjson ParserConfig is shared by every castType call.
     */
    private static ParserConfig DEF_PARSER_CONFIG = new ParserConfig();

    class SQLExecutorBaseEx extends SQLExecutorExtend {

        public SQLExecutorBaseEx(ConnectionFactory connectionFactory, String dbs) {
            super(connectionFactory, dbs);
        }

        /**
         * A null value stays null and an unknown target type passes the value through unchanged. A
         * Date from a DATETIME column bound to a String field is cut by castTime. Every other
         * value goes through fastjson TypeUtils.cast.
         */
        private Object castType(Object value, Class entityType, String dbType) {
            if (value == null) return null;
            if (entityType == null) return value;

            if (entityType == String.class && "DATETIME".equals(dbType) && (value instanceof Date))
                return castTime(value);

            return TypeUtils.cast(value, entityType, DEF_PARSER_CONFIG);
        }

        /**
         * Binds only the first row of the result set. Each column name is turned into a Java
         * attribute name by StringHelper. The field must be declared on rec's own class, because
         * getDeclaredField does not search superclasses, and the setter is looked up with the
         * field's type. A failure on one column is ignored and the next column is tried. Null
         * values are not set, so those fields keep their prior values.
         */
        @Override
        protected <T> void bindEntity(ResultSet rs, T rec) {
            ResultSetMetaData rsmd = null;
            String temp = "";
            Method s = null;
            Field f = null;
            try {
                rsmd = rs.getMetaData();
                if (rs.next()) {
                    for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                        temp = rsmd.getColumnName(i);
                        String field = StringHelper.toJavaAttributeName(temp);
                        try {
                            f = rec.getClass().getDeclaredField(field);
                            // getDeclaredMethod finds only setters declared on the class itself,
                            // not inherited ones.
                            s = rec.getClass().getDeclaredMethod(StringHelper.asserSetMethodName(field), f.getType());
                            Object v = rs.getObject(temp);

                            v = castType(v, f.getType(), rsmd.getColumnTypeName(i));
                            if (v != null) s.invoke(rec, v);
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (SQLException e) {
            }
        }

        /**
         * rec serves only as a prototype. For each row, a new instance is created through the
         * no-argument constructor and added to lst. When rec equals the empty string, each row
         * instead becomes the string form of its first column.
         */
        @Override
        protected <T> void bindEntityList(ResultSet rs, List<T> lst, T rec) {
            ResultSetMetaData rsmd = null;
            String temp = "";
            Method s = null;
            Field f = null;

            try {
                rsmd = rs.getMetaData();
                int columnCount = rsmd.getColumnCount();
                Node node;
                Map<Integer, Node> map = new HashMap<Integer, Node>();
                Class type;
                boolean isFirst = true;

                while (rs.next()) {
                    T r = null;

                    // Checking the prototype against "" selects the string mode, where no
                    // reflection is used to create the row object.
                    if (rec.equals("")) {
                        r = (T) "";
                    } else
                        r = (T) rec.getClass().newInstance();

                    Object v;
                    for (int i = 1; i <= columnCount; i++) {
                        temp = rsmd.getColumnName(i);
                        try {
                            // In string mode r is still "" on the first column, so it is replaced
                            // by that column's text. A null first column throws inside toString,
                            // which is caught and printed, and r stays "".
                            if (r.equals("")) {
                                r = (T) (rs.getObject(i).toString());
                            } else {
                                // Field and setter lookup happens only on the first row and is
                                // cached by column index. Later rows of the same class reuse the
                                // cached Node entries.
                                if (isFirst) {
                                    //根据属性取到需要的Method，转成node对象存入map;
                                    Class clazz = r.getClass();
                                    String field = StringHelper.toJavaAttributeName(temp);
                                    f = clazz.getDeclaredField(field);
                                    type = f.getType();
                                    s = clazz.getDeclaredMethod(StringHelper.asserSetMethodName(field), type);
                                    map.put(i, new Node(s, type, rsmd.getColumnTypeName(i)));
                                }

                                //拿到字段值，调用该属性的set方法，为当前r赋值，后加入list
                                v = rs.getObject(i);
                                if (v != null) {
                                    node = map.get(i);
                                    // Columns whose lookup failed on the first row have no Node.
                                    // In later rows they are skipped silently instead of failing
                                    // again.
                                    if (node!=null){
                                        v = castType(v, node.getType(), node.getDbType());
                                        node.getMethod().invoke(r, v);
                                    }

                                }
                            }
                        } catch (Exception e) {
                            System.out.println(e);
                        }
                    }

                    // Cleared after the first row so the reflective lookup is not repeated. Rows
                    // are added even when some columns could not be bound.
                    isFirst = false;
                    lst.add(r);
                }
            } catch (Exception e) {
            }
        }

        /**
         * Keeps the first 19 characters of the value's text, so a 23-character timestamp text such
         * as one with fractional seconds loses its last 4 characters. Shorter text is returned
         * whole.
         */
        private String castTime(Object value) {
            String toString = value.toString();
            if (toString.length() >= 19) {
                return toString.substring(0, 19);
            }
            return toString;
        }

        /**
         * Cached binding for one column: the setter to invoke, the field type passed to castType,
         * and the database column type name that castType checks for DATETIME.
         */
        class Node {
            private String dbType;
            private Method method;
            private Class type;

            public Node() {
            }

            public Node(Method method, Class type, String dbType) {
                this.dbType = dbType;
                this.method = method;
                this.type = type;
            }

            public String getDbType() {
                return dbType;
            }

            public void setDbType(String dbType) {
                this.dbType = dbType;
            }

            public Method getMethod() {
                return method;
            }

            public void setMethod(Method method) {
                this.method = method;
            }

            public Class getType() {
                return type;
            }

            public void setType(Class type) {
                this.type = type;
            }
        }
    }
}
