/*
 * Records user activity rows in one history table and reads them back as single rows, filtered
 * pages and daily or hourly counts. Writes go through insert, which builds an INSERT with a
 * generated id, a type code, the user id, an IP and a run of NAMEn columns. It runs that INSERT
 * through update on a fresh connection. Reads go through query and a new SQL executor each time.
 * Both depend on init having set the connection factory and database name. Failed writes are
 * logged and reported as false rather than thrown.
 */
package com.mirifen.service.history;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutorExtend;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.HttpRequest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 访问/操作历史 (表 t_sys_history)
 * HISTORY_TYPE 1: saveHistory 写入 NAME1..NAME14; 2: saveHistoryAdmin 写入 NAME0..NAME4 及 IP
 */
public class HistoryImpl implements HistoryLogic, Initializable {
    private static final Logger L = Logger.getLogger(HistoryImpl.class);

    private ConnectionFactory connectionFactory;
    private String db;
    /**
     * Concatenated into every SQL string, never bound as a parameter, so it must stay a fixed
     * table identifier.
     */
    private String historyTable = "t_sys_history";

    @Override
    public void init() {
        Configuration conf = GlobalConfig.get();
        // Must run before any read or write; update dereferences connectionFactory directly, so
        // calling it before init fails with a NullPointerException.
        this.connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
        // A missing setting leaves db null, and that null is passed as-is to the connection
        // factory and to each executor.
        this.db = conf.getString("service.history.db", null);
    }

    @Override
    public void destroy() {
        // The field takes whatever close returns, and db is cleared.
        this.connectionFactory = ConnectionFactory.close(this.connectionFactory);
        this.db = null;
    }

    private SQLExecutorExtend getSqlExecutor() {
        // A new executor is built for every query; none is cached between calls.
        return new SQLExecutorExtend(this.connectionFactory, this.db);
    }

    private RecordSet query(String sql, Object... params) {
        return getSqlExecutor().queryWithPreparedSql(RecordSet.class, sql, params);
    }

    private long update(String sql, Object... params) {
        // Each statement opens its own connection, and try-with-resources closes the statement and
        // then the connection, even on error. Parameters are bound 1-based in array order, so
        // params must match the ? marks from left to right.
        try (Connection conn = this.connectionFactory.getConnection(this.db); PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            return ps.executeUpdate();
        } catch (SQLException e) {
            // A SQLException is logged with the SQL text and becomes 0 affected rows, so callers
            // cannot tell a failure from a statement that matched nothing. Other runtime
            // exceptions still propagate.
            L.error(null, e, sql);
            return 0L;
        }
    }

    // names[i] 写入 NAME(first+i)
    private boolean insert(int type, String userId, String ip, int first, String... names) {
        // The five fixed columns come first. CREATE_TIME uses the database's NOW(), so rows carry
        // the database clock, not the JVM's. Extra column names are built only from first+i, so no
        // caller text reaches the SQL string.
        StringBuilder cols = new StringBuilder("HISTORY_ID,HISTORY_TYPE,USER_ID,IP,CREATE_TIME");
        StringBuilder marks = new StringBuilder("?,?,?,?,NOW()");
        List<Object> params = new ArrayList<>();
        // The id comes from RandomUtils.generateId, not from a database sequence.
        params.add(RandomUtils.generateId());
        params.add(type);
        // Null user id, IP and names are all stored as empty strings, so this path never writes
        // NULL into them.
        params.add(userId == null ? "" : userId);
        params.add(ip == null ? "" : ip);
        for (int i = 0; i < names.length; i++) {
            // Example: first=0 with five names yields NAME0..NAME4, and first=1 with fourteen
            // names yields NAME1..NAME14.
            cols.append(",NAME").append(first + i);
            marks.append(",?");
            params.add(names[i] == null ? "" : names[i]);
        }
        String sql = "INSERT INTO " + historyTable + " (" + cols + ") VALUES (" + marks + ")";
        // True only when at least one row was inserted; a SQL failure gives false through update's
        // 0.
        return update(sql, params.toArray()) > 0L;
    }

    private static String userId(Context context) {
        // A null context maps to an empty user id. A null returned by getUser_id is also turned
        // into "" later by insert.
        return context == null ? "" : context.getUser_id();
    }

    @Override
    public boolean saveHistory(Context context, String name1, String name2, String name3,
                               String name4, String name5, String name6,
                               String name7, String name8, String name9,
                               String name10, String name11, String name12,
                               String name13, String name14) {
        // Type 1 rows never carry an IP; the fourteen names fill NAME1..NAME14 in argument order.
        return insert(1, userId(context), "", 1, name1, name2, name3, name4, name5, name6, name7,
                name8, name9, name10, name11, name12, name13, name14);
    }

    @Override
    public boolean saveHistoryAdmin(HttpServletRequest request, Context context, String name0, String name1, String name2,
                                    long name3, String name4) {
        // A null request leaves the IP empty rather than failing.
        String ip = request == null ? "" : HttpRequest.getRemoteHost(request);
        // Type 2 fills NAME0..NAME4, and the long name3 is stored as its decimal text, so 42
        // becomes "42".
        return insert(2, userId(context), ip, 0, name0, name1, name2, String.valueOf(name3), name4);
    }

    @Override
    public boolean deleteHistory(Context context, String id) {
        // The context is not used. Returns true only when a row with this id was actually deleted.
        return update("DELETE FROM " + historyTable + " WHERE HISTORY_ID=?", id) > 0L;
    }

    @Override
    public Record getSingleHistory(Context context, long id) {
        RecordSet recs = query("SELECT * FROM " + historyTable + " WHERE HISTORY_ID=?", id);
        // Returns a fresh empty Record when no row matches, so callers should test for missing
        // fields rather than null; only the first row is used.
        return recs.isEmpty() ? new Record() : recs.get(0);
    }

    @Override
    public Record getAllHistoryPageList(Context context,
                                        String name1, String name2, String name3,
                                        String name4, String name5, String name6,
                                        String name7,
                                        int pageIndex, int pageSize,
                                        String orderField, String asc) {
        String[] names = {name1, name2, name3, name4, name5, name6, name7};
        // "1=1" lets every filter be appended the same way with AND, and leaves a valid clause
        // when no filter applies.
        StringBuilder where = new StringBuilder(" WHERE 1=1 ");
        List<Object> params = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            // Null or empty filters are skipped. Each non-empty one becomes an exact match on the
            // column for its position, so passing only name3 adds "AND NAME3=?".
            if (names[i] != null && names[i].length() > 0) {
                where.append(" AND NAME").append(i + 1).append("=? ");
                params.add(names[i]);
            }
        }
        // Non-positive page sizes fall back to 20 and page indexes below 1 to 1. Indexes past the
        // last page are not clamped; they simply return no rows.
        if (pageSize <= 0)
            pageSize = 20;
        if (pageIndex < 1)
            pageIndex = 1;
        // 排序列只接受列名, 否则按时间
        String order = orderField != null && orderField.matches("[A-Za-z_][A-Za-z0-9_]*") ? orderField : "CREATE_TIME";
        // Anything other than "asc" in any letter case, null included, sorts descending.
        String dir = "asc".equalsIgnoreCase(asc) ? "ASC" : "DESC";

        // The count uses the same WHERE text and filter parameters as the page query, so both see
        // the same rows.
        RecordSet cnt = query("SELECT COUNT(*) AS COUNT1 FROM " + historyTable + where, params.toArray());
        // The count is read with getInt and then widened to long.
        long rowNum = cnt.isEmpty() ? 0L : cnt.get(0).getInt("COUNT1");
        // Ceiling division: 45 rows at 20 per page give (45+19)/20 = 3 pages, and 0 rows give 0
        // pages.
        long pageCount = (rowNum + pageSize - 1) / pageSize;

        // Copying keeps the count's parameters untouched. Offset and size must come after the
        // filter values because the two LIMIT marks are last in the SQL.
        List<Object> pageParams = new ArrayList<>(params);
        // Example: page 3 with size 20 skips (3-1)*20 = 40 rows, giving LIMIT 40,20.
        pageParams.add((pageIndex - 1) * pageSize);
        pageParams.add(pageSize);
        RecordSet recs = query("SELECT * FROM " + historyTable + where + " ORDER BY " + order + " " + dir + " LIMIT ?,?", pageParams.toArray());

        // CURRENT_PAGE and PAGE_SIZE report the values after defaulting, not the raw arguments.
        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", pageCount);
        out_rec.put("CURRENT_PAGE", pageIndex);
        out_rec.put("PAGE_SIZE", pageSize);
        out_rec.put("DATAS", recs);
        return out_rec;
    }

    @Override
    public Record getReportWebSiteHourPv(Context context, String name0) {
        // name0: 日期 yyyy-MM-dd
        RecordSet hours = query("SELECT HOUR(CREATE_TIME) AS HOUR, COUNT(*) AS PV, COUNT(DISTINCT USER_ID) AS UV FROM " + historyTable
                + " WHERE DATE(CREATE_TIME)=DATE(?) GROUP BY HOUR(CREATE_TIME) ORDER BY HOUR", name0);
        // Day totals are queried separately because adding up hourly UV would count a user once
        // per hour. One user seen at 9 and at 10 gives hourly UV 1 and 1, but a daily UV of 1. All
        // rows with an empty user id count as one distinct user. Hours without rows are absent
        // from DATAS.
        RecordSet all = query("SELECT COUNT(*) AS PV, COUNT(DISTINCT USER_ID) AS UV FROM " + historyTable
                + " WHERE DATE(CREATE_TIME)=DATE(?)", name0);
        Record out_rec = new Record();
        out_rec.put("DATE", name0);
        // An empty totals result gives 0 for both PV and UV.
        out_rec.put("PV", all.isEmpty() ? 0L : all.get(0).getInt("PV"));
        out_rec.put("UV", all.isEmpty() ? 0L : all.get(0).getInt("UV"));
        out_rec.put("DATAS", hours);
        return out_rec;
    }

    @Override
    public RecordSet getReportApi(Context context, String type, long start_time, long end_time) {
        // type: NAME1 的值 (空则全部), 按 NAME2 统计次数
        StringBuilder sql = new StringBuilder("SELECT NAME1, NAME2, COUNT(*) AS COUNT, COUNT(DISTINCT USER_ID) AS USER_COUNT FROM "
                + historyTable + " WHERE CREATE_TIME>=? AND CREATE_TIME<? ");
        // Bounds are epoch milliseconds converted to Timestamps; the window includes start and
        // excludes end.
        List<Object> params = new ArrayList<>();
        params.add(new Timestamp(start_time));
        params.add(new Timestamp(end_time));
        // A null or empty type reports every NAME1 value; otherwise only rows with that NAME1 are
        // counted.
        if (type != null && type.length() > 0) {
            sql.append(" AND NAME1=? ");
            params.add(type);
        }
        // One row per NAME1/NAME2 pair, largest count first.
        sql.append(" GROUP BY NAME1, NAME2 ORDER BY COUNT DESC");
        return query(sql.toString(), params.toArray());
    }

    //留存用户的总数: 每天访问且此前访问过的用户数
    @Override
    public RecordSet getRetentionRate(long start_time, long end_time) {
        // For each day in [start, end), counts distinct non-empty users who have any row before
        // midnight of that day, even a row outside the window. Several visits on a user's first
        // day therefore do not make them retained on that day. This query and the new-user query
        // share the same subquery with EXISTS and NOT EXISTS. So each non-empty user on each day
        // lands in exactly one of the two results.
        return query("SELECT DATE_FORMAT(h.CREATE_TIME,'%Y-%m-%d') AS VISIT_DATE, COUNT(DISTINCT h.USER_ID) AS USER_COUNT FROM " + historyTable + " h"
                + " WHERE h.CREATE_TIME>=? AND h.CREATE_TIME<? AND h.USER_ID<>''"
                + " AND EXISTS (SELECT 1 FROM " + historyTable + " o WHERE o.USER_ID=h.USER_ID AND o.CREATE_TIME<DATE(h.CREATE_TIME))"
                + " GROUP BY VISIT_DATE ORDER BY VISIT_DATE", new Timestamp(start_time), new Timestamp(end_time));
    }

    //新用户数: 每天访问且此前未访问过的用户数
    @Override
    public RecordSet getRetentionRateNewUser(long start_time, long end_time) {
        // Example: a user first seen at 08:00 and again at 20:00 on one day has no row before that
        // day's midnight, so they count as new that day. On any later day they visit, they move to
        // the retained count. Days with no new users are absent.
        return query("SELECT DATE_FORMAT(h.CREATE_TIME,'%Y-%m-%d') AS VISIT_DATE, COUNT(DISTINCT h.USER_ID) AS USER_COUNT FROM " + historyTable + " h"
                + " WHERE h.CREATE_TIME>=? AND h.CREATE_TIME<? AND h.USER_ID<>''"
                + " AND NOT EXISTS (SELECT 1 FROM " + historyTable + " o WHERE o.USER_ID=h.USER_ID AND o.CREATE_TIME<DATE(h.CREATE_TIME))"
                + " GROUP BY VISIT_DATE ORDER BY VISIT_DATE", new Timestamp(start_time), new Timestamp(end_time));
    }

    // 用户每天的访问次数, start_time/end_time: yyyy-MM-dd (含)
    @Override
    public RecordSet getUserVisitDate(String userId, String start_time, String end_time) {
        // DATE() on both sides drops any time part, so both day bounds are inclusive. Days without
        // visits are absent rather than listed as zero.
        return query("SELECT DATE_FORMAT(CREATE_TIME,'%Y-%m-%d') AS VISIT_DATE, COUNT(*) AS VISIT_COUNT FROM " + historyTable
                + " WHERE USER_ID=? AND DATE(CREATE_TIME)>=DATE(?) AND DATE(CREATE_TIME)<=DATE(?)"
                + " GROUP BY VISIT_DATE ORDER BY VISIT_DATE", userId, start_time, end_time);
    }

    @Override
    public RecordSet getUserVisitDateDetails(String userId, String start_time, String end_time) {
        // Uses the same day bounds as getUserVisitDate, but returns every raw row in time order
        // with no limit.
        return query("SELECT * FROM " + historyTable
                + " WHERE USER_ID=? AND DATE(CREATE_TIME)>=DATE(?) AND DATE(CREATE_TIME)<=DATE(?)"
                + " ORDER BY CREATE_TIME", userId, start_time, end_time);
    }

}
