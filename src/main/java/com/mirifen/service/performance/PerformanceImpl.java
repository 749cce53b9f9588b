/*
 * Stores and scores staff performance reviews: KPI entries, values self-assessments with their
 * grading standards, leader scores, evaluator and viewer links, and review periods, all as SQL
 * built from strings. Writes go through an executor on the write connection and most reads through
 * one on the read connection; both are created on each call from factories that init sets up, so
 * init must run before any other method and destroy ends their use. Scores flow upward:
 * getUserPerformanceResult turns stored KPI and values scores into weighted totals that
 * getAllMyTeamUsers filters and sorts. Leader scores are averaged by doCountLdKpi and written back
 * onto the KPI row.
 */
package com.mirifen.service.performance;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Encoders;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.TimeUtils;
import com.mirifen.service.mail.sendMail;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements PerformanceLogic over the tables named in the fields below, and takes part in the
 * Initializable lifecycle through init and destroy.
 */
public class PerformanceImpl implements PerformanceLogic, Initializable {
    private static final Logger L = Logger.getLogger(PerformanceImpl.class);
    private ConnectionFactory connectionFactory;
    private String db;

    /**
     * Table names are kept in fields and concatenated into every statement, so a rename needs only
     * these values; the values-standard and method tables are instead written literally in the
     * SQL.
     */
    private String performanceKpi = "t_users_performance_kpi";
    private String performanceLdKpi = "t_users_performance_kpi_ld";
    private String performanceRoleTable = "t_users_performance_role";
    private String performanceViewTable = "t_users_performance_role_view";
    private String performancePjTable = "t_users_performance_role_pj";
    private String userTable = "t_users";
    private String performanceValuesTable = "t_users_performance_values";
    private String performanceValuesMemoTable = "t_users_performance_values_memo";
    private String periodTable = "t_users_performance_values_period";

    /**
     * Second factory and database name used only by read_getSqlExecutor, so queries can target a
     * different database from the one that takes updates.
     */
    private ConnectionFactory read_connectionFactory;
    private String read_db;

    @Override
    public void init() {
        // Both databases come from global configuration; a missing key leaves the name null, which
        // is then passed as-is to every SQLExecutor built later.
        Configuration conf = GlobalConfig.get();
        connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
        db = conf.getString("service.user.db", null);

        // The read factory is requested under the same "dbcp" name as the write one; only the
        // database name, from a separate configuration key, differs.
        read_connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
        read_db = conf.getString("read.service.user.db", null);
    }

    @Override
    public void destroy() {
        // Each factory is replaced by whatever close returns and the names are cleared, so calls
        // made after destroy no longer have the configured connections.
        connectionFactory = ConnectionFactory.close(connectionFactory);
        db = null;

        read_connectionFactory = ConnectionFactory.close(read_connectionFactory);
        read_db = null;
    }

    /**
     * A new executor is built on each call; every insert, update and delete in this class goes
     * through one of these.
     */
    private SQLExecutor getSqlExecutor() {
        return new SQLExecutor(connectionFactory, db);
    }

    /**
     * Read counterpart of getSqlExecutor, used by lookups so they go to the read database name.
     */
    private SQLExecutor read_getSqlExecutor() {
        return new SQLExecutor(read_connectionFactory, read_db);
    }

    /**
     * Makes a value fit inside a single-quoted SQL literal by doubling backslashes first and then
     * single quotes, so "O'Neil" becomes "O''Neil"; null comes back as null and string
     * concatenation then writes the text null into the statement.
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public boolean savePerformanceKpi(String USER_ID
            , String PERIOD_ID
            , String KPI_CONTENT
            , int KPI_WEIGHT
            , String KPI_ROUTE
            , String KPI_FINISH_REMARK
            , int KPI_TYPE
    ) {
        // The new KPI row gets a generated id and the current time as CREATE_TIME; weight and type
        // are ints and are written as quoted literals like the strings.
        String KPI_ID = String.valueOf(RandomUtils.generateId());
        String sql = "INSERT INTO " + performanceKpi + " (KPI_ID, USER_ID, PERIOD_ID,CREATE_TIME, KPI_CONTENT, KPI_WEIGHT, KPI_ROUTE, KPI_FINISH_REMARK,KPI_TYPE) VALUES ("
                + "'" + KPI_ID + "','" + escapeSql(USER_ID) + "','" + escapeSql(PERIOD_ID) + "','" + DateUtils.now() + "','" + escapeSql(KPI_CONTENT) + "','" + KPI_WEIGHT + "','" + escapeSql(KPI_ROUTE) + "','" + escapeSql(KPI_FINISH_REMARK) + "','" + KPI_TYPE + "') ";
        SQLExecutor se = getSqlExecutor();
        // Returns true when the insert affected at least one row.
        long n = se.executeUpdate(sql);
        return n > 0;
    }

    public RecordSet existsPerformanceKpi(String USER_ID, String PERIOD_ID, int KPI_TYPE) {
        String sql = "SELECT * FROM " + performanceKpi + " WHERE USER_ID='" + escapeSql(USER_ID) + "' AND PERIOD_ID='" + escapeSql(PERIOD_ID) + "' ";
        // A KPI_TYPE of 9 means no type filter, so all of the user's KPI rows for the period are
        // returned; any other number, for example 1, adds KPI_TYPE='1'.
        if (KPI_TYPE != 9) {
            sql += " AND KPI_TYPE='" + KPI_TYPE + "' ";
        }
        SQLExecutor se = read_getSqlExecutor();
        return se.executeRecordSet(sql, null);
    }

    @Override
    public boolean updatePerformanceKpi(String KPI_ID
            , String KPI_CONTENT
            , int KPI_WEIGHT
            , String KPI_ROUTE
            , String KPI_FINISH_REMARK) {
        String sql = "UPDATE " + performanceKpi + " SET KPI_CONTENT='" + escapeSql(KPI_CONTENT)
                + "',KPI_WEIGHT='" + KPI_WEIGHT
                + "',KPI_ROUTE='" + escapeSql(KPI_ROUTE)
                + "',KPI_FINISH_REMARK='" + escapeSql(KPI_FINISH_REMARK) + "' WHERE KPI_ID='" + escapeSql(KPI_ID) + "' ";
        SQLExecutor se = getSqlExecutor();
        long b = se.executeUpdate(sql);
        return b > 0;
    }

    @Override
    public boolean updatePerformanceKpiScore(String KPI_ID
            , String SCORE_USER_ID
            , String SCORE) {
        String sql = "UPDATE " + performanceKpi + " SET SCORE_USER_ID='" + escapeSql(SCORE_USER_ID)
                + "',SCORE_TIME='" + DateUtils.now()
                + "',SCORE='" + escapeSql(SCORE)
                + "' WHERE KPI_ID='" + escapeSql(KPI_ID) + "' ";
        SQLExecutor se = getSqlExecutor();
        long b = se.executeUpdate(sql);
        return b > 0;
    }

    @Override
    public boolean updatePerformanceKpiScoreLd(String PERIOD_ID
            , String KPI_ID
            , String LD_ID
            , String USER_ID
            , String SCORE) {
        SQLExecutor se_write = getSqlExecutor();
        SQLExecutor se_read = read_getSqlExecutor();
        // USER_ID is encrypted with the salary DES encoder before every lookup and write in this
        // method, so leader rows store only the encrypted form and the lookup, insert and update
        // must all encode it the same way to match.
        Record exists = se_read.executeRecord("SELECT * FROM " + performanceLdKpi + "  WHERE PERIOD_ID='" + escapeSql(PERIOD_ID) + "' AND LD_USER_ID='" + escapeSql(LD_ID) + "' AND KPI_ID='" + escapeSql(KPI_ID) + "' AND USER_ID='" + escapeSql(Encoders.desEncryptBase64Salary(USER_ID)) + "' ");
        String sql = "";
        // An empty record means this leader has not scored this KPI for this user and period yet,
        // so a new row with a generated id is inserted; otherwise the existing row's score and
        // CREATE_TIME are overwritten, giving at most one row per combination through this path.
        if (exists.isEmpty()) {
            sql = "INSERT INTO " + performanceLdKpi + " (LD_KPI_ID,KPI_ID,USER_ID,PERIOD_ID,LD_USER_ID,CREATE_TIME,SCORE) VALUES ('"
                    + String.valueOf(RandomUtils.generateId()) + "','"
                    + escapeSql(KPI_ID) + "','"
                    + escapeSql(Encoders.desEncryptBase64Salary(USER_ID)) + "','"
                    + escapeSql(PERIOD_ID) + "','"
                    + escapeSql(LD_ID) + "','"
                    + DateUtils.now() + "','"
                    + escapeSql(SCORE) + "') ";
        } else {
            sql = "UPDATE " + performanceLdKpi + " SET "
                    + "CREATE_TIME='" + DateUtils.now()
                    + "',SCORE='" + escapeSql(SCORE)
                    + "' WHERE KPI_ID='" + escapeSql(KPI_ID)
                    + "' AND USER_ID='" + escapeSql(Encoders.desEncryptBase64Salary(USER_ID))
                    + "' AND PERIOD_ID='" + escapeSql(PERIOD_ID)
                    + "' AND LD_USER_ID='" + escapeSql(LD_ID)
                    + "' ";
        }
        // Only after a successful write is the KPI's own score recalculated: doCountLdKpi averages
        // the leader rows matching this KPI, leader and period, and the result replaces SCORE on
        // the KPI row.
        long b = se_write.executeUpdate(sql);
        if (b > 0) {
            // The aggregate is stored with the fixed SCORE_USER_ID literal shown here, the same
            // one doCountAllUser writes, instead of the scoring leader's id.
            String ld_score = doCountLdKpi(KPI_ID, LD_ID, PERIOD_ID);
            updatePerformanceKpiScore(KPI_ID, "3000000000000000000", ld_score);
        }
        return b > 0;
    }

    @Override
    public boolean updatePerformanceValuesScore(String USER_ID
            , String PERIOD_ID
            , String VALUES_TYPE_NAME
            , String SCORE_MEMO
            , String SCORE_USER_ID
            , String SCORE, String SCORE_GRADING_STANDARD, String IS_SUBSTRACT) {
        // Only updates an existing values row matched by user, period and type name; no row is
        // created here, so updatePerformanceValues must have run for that combination first.
        String sql = "UPDATE " + performanceValuesTable
                + " SET SCORE_USER_ID='" + escapeSql(SCORE_USER_ID)
                + "',SCORE_TIME='" + DateUtils.now()
                + "',SCORE='" + escapeSql(SCORE)
                + "',SCORE_MEMO='" + escapeSql(SCORE_MEMO)
                + "' WHERE USER_ID='" + escapeSql(USER_ID) + "' AND PERIOD_ID='" + escapeSql(PERIOD_ID) + "' AND VALUES_TYPE_NAME='" + escapeSql(VALUES_TYPE_NAME) + "' ";
        SQLExecutor se = getSqlExecutor();
        long b = se.executeUpdate(sql);

        // Grading standard and subtract flag live in the separate standard table keyed the same
        // way, so the scorer's side is written in two statements.
        sql = "update t_users_performance_values_standard set "
                + "SCORE_GRADING_STANDARD='" + escapeSql(SCORE_GRADING_STANDARD)
                + "',GRADING_TIME='" + DateUtils.now()
                + "',IS_SUBSTRACT='" + escapeSql(IS_SUBSTRACT)
                + "' where "
                + "USER_ID='" + escapeSql(USER_ID)
                + "' and PERIOD_ID='" + escapeSql(PERIOD_ID)
                + "' and VALUES_TYPE_NAME='" + escapeSql(VALUES_TYPE_NAME) + "'";
        long a = se.executeUpdate(sql);
        // True only if both updates touched a row; the first update is not undone when the second
        // matches nothing.
        return b > 0 && a > 0;
    }

    @Override
    public boolean updatePerformanceStatus(String COL, String PERIOD_ID) {
        //切换期间的状态标志（0/1互换）
        String sql = "UPDATE " + periodTable + " SET " + COL + "=ABS(" + COL + "-1) WHERE PERIOD_ID='" + escapeSql(PERIOD_ID) + "' ";
        SQLExecutor se = getSqlExecutor();
        long b = se.executeUpdate(sql);
        return b > 0;
    }

    @Override
    public boolean deletePerformanceKpi(String KPI_ID) {
        String sql = "DELETE FROM " + performanceKpi + " WHERE KPI_ID='" + escapeSql(KPI_ID) + "' ";
        SQLExecutor se = getSqlExecutor();
        long b = se.executeUpdate(sql);
        return b > 0;
    }

    @Override
    public Record singlePerformanceKpi(String KPI_ID) {
        String sql = "SELECT * FROM " + performanceKpi + " WHERE KPI_ID='" + escapeSql(KPI_ID) + "' ";
        SQLExecutor se = read_getSqlExecutor();
        Record rec = se.executeRecord(sql, null);
        return rec;
    }

    @Override
    public RecordSet singlePerformanceKpi(String USER_ID, String PERIOD_ID, int KPI_TYPE) {
        // Rows come back ordered by CREATE_TIME, the order in which the KPIs were added.
        String sql = "SELECT * FROM " + performanceKpi + " WHERE USER_ID='" + escapeSql(USER_ID) + "' and PERIOD_ID='" + escapeSql(PERIOD_ID) + "' AND KPI_TYPE='" + KPI_TYPE + "' ORDER BY CREATE_TIME  ";
        SQLExecutor se = read_getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);
        // The period's INSERT_FLAG and PEFORMANCE_FLAG are copied onto every KPI row so callers
        // can tell from each row whether editing and scoring are open for that period.
        Record p = getSinglePeriod(PERIOD_ID);
        for (Record r : recs) {
            r.put("INSERT_FLAG", p.getInt("INSERT_FLAG"));
            r.put("PEFORMANCE_FLAG", p.getInt("PEFORMANCE_FLAG"));
        }
        return recs;
    }

    @Override
    public RecordSet singlePerformanceKpiNotThisId(String USER_ID, String PERIOD_ID, String KPI_ID, int KPI_TYPE) {
        String sql = "SELECT * FROM " + performanceKpi + " WHERE USER_ID='" + escapeSql(USER_ID) + "' and PERIOD_ID='" + escapeSql(PERIOD_ID) + "' AND KPI_ID!='" + escapeSql(KPI_ID) + "' AND KPI_TYPE='" + KPI_TYPE + "' ORDER BY CREATE_TIME  ";
        SQLExecutor se = read_getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);
        return recs;
    }

    @Override
    public RecordSet getAllMyLowLevelUser(String USER_ID, int GL) {
        // Lists the users whose PERFORMANCE_USER_ID in the role table is the given user, limited
        // to undeleted, verified accounts; isMethod is 0 when the user has no row in the method
        // table.
        String sql = "SELECT u.USER_ID,u.DISPLAY_NAME,ifnull(m.IS_METHOD,0) isMethod FROM " + userTable + " u INNER JOIN " + performanceRoleTable + " r ON r.USER_ID=u.USER_ID ";
        sql += " left join t_users_performance_method m on r.USER_ID=m.USER_ID ";
        sql += " WHERE r.PERFORMANCE_USER_ID='" + escapeSql(USER_ID) + "' AND u.DELETE_TIME IS NULL  AND u.VERIFY=1 ";
        // GL 9 applies no evaluator filter; 0 keeps only users who are not an active PJ_USER_ID in
        // the pj table, 1 keeps only users who are; any other value also adds no filter.
        if (GL != 9) {
            if (GL == 0) {
                sql += " AND u.USER_ID NOT IN (SELECT PJ_USER_ID FROM " + performancePjTable + " WHERE PJ_USER_ID IN (SELECT USER_ID FROM " + userTable + " WHERE DELETE_TIME IS NULL AND VERIFY=1 ) )";
            }
            if (GL == 1) {
                sql += " AND u.USER_ID IN (SELECT PJ_USER_ID FROM " + performancePjTable + " WHERE PJ_USER_ID IN (SELECT USER_ID FROM " + userTable + " WHERE DELETE_TIME IS NULL AND VERIFY=1 ) )";
            }
        }
        SQLExecutor se = read_getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);
        return recs;
    }

    @Override
    public RecordSet getAllMyLowLevelUserView(String USER_ID, int GL) {
        // Same query as getAllMyLowLevelUser, but the link is VIEW_USER_ID in the view table, so
        // it lists the users this person may view instead of evaluate.
        String sql = "SELECT u.USER_ID,u.DISPLAY_NAME,ifnull(m.IS_METHOD,0) isMethod FROM " + userTable + " u INNER JOIN " + performanceViewTable + " r ON r.USER_ID=u.USER_ID ";
        sql += " left join t_users_performance_method m on r.USER_ID=m.USER_ID ";
        sql += " WHERE r.VIEW_USER_ID='" + escapeSql(USER_ID) + "' AND u.DELETE_TIME IS NULL AND u.VERIFY=1  ";
        if (GL != 9) {
            if (GL == 0) {
                sql += " AND u.USER_ID NOT IN (SELECT PJ_USER_ID FROM " + performancePjTable + " WHERE PJ_USER_ID IN (SELECT USER_ID FROM " + userTable + " WHERE DELETE_TIME IS NULL AND VERIFY=1 ) )";
            }
            if (GL == 1) {
                sql += " AND u.USER_ID IN (SELECT PJ_USER_ID FROM " + performancePjTable + " WHERE PJ_USER_ID IN (SELECT USER_ID FROM " + userTable + " WHERE DELETE_TIME IS NULL AND VERIFY=1 ) )";
            }
        }
        SQLExecutor se = read_getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);
        return recs;
    }

    @Override
    public RecordSet getAllMyPjwUserView(String USER_ID) {
        // Users linked to this person as PJ_USER_ID in the pj table, active and verified only.
        String sql = "SELECT u.USER_ID,u.DISPLAY_NAME FROM " + userTable + " u INNER JOIN " + performancePjTable + " r ON r.USER_ID=u.USER_ID WHERE r.PJ_USER_ID='" + escapeSql(USER_ID) + "' AND u.DELETE_TIME IS NULL AND u.VERIFY=1  ";
        SQLExecutor se = read_getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);
        return recs;
    }

    @Override
    public RecordSet getAllUser(String DEPT_ID, String USER_NAME) {
        String sql = "SELECT USER_ID,USER_NAME,DISPLAY_NAME FROM " + userTable + "  WHERE USER_TYPE=2 AND DELETE_TIME IS NULL AND VERIFY=1 ";
        // USER_NAME and DEPT_ID must not be null because length() is called on them; an empty name
        // skips the LIKE filter and an empty DEPT_ID or "999" skips the department filter.
        if (USER_NAME.length() > 0) {
            sql += " AND (USER_NAME LIKE '%" + escapeSql(USER_NAME) + "%' OR DISPLAY_NAME LIKE '%" + escapeSql(USER_NAME) + "%')";
        }
        if (DEPT_ID.length() > 0 && !DEPT_ID.equals("999")) {
            sql += " AND DEPARTMENT_ID='" + escapeSql(DEPT_ID) + "' ";
        }
        sql += " ORDER BY DISPLAY_NAME ";
        SQLExecutor se = read_getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);
        // Each listed user costs three more queries, attaching the people they evaluate, the
        // people they view and their pj links, all with GL 9 so nothing is filtered.
        for (Record rec : recs) {
            RecordSet m = getAllMyLowLevelUser(rec.getString("USER_ID"), 9);
            rec.put("PERFORMANCE_USER_S", m);
            RecordSet n = getAllMyLowLevelUserView(rec.getString("USER_ID"), 9);
            rec.put("VIEW_USER_S", n);
            RecordSet p = getAllMyPjwUserView(rec.getString("USER_ID"));
            rec.put("PW_USER_S", p);
        }
        return recs;
    }

    @Override
    public RecordSet getAllUserSimple(String DEPT_ID, String USER_NAME) {
        // The visit window runs from getTomorrowDay(-6) to getTomorrowDay(0), and each user's
        // visit dates in it are stored under the DAYS_30 key.
        String START_TIME = TimeUtils.getTomorrowDay(-6);
        String END_TIME = TimeUtils.getTomorrowDay(0);
        String sql = "SELECT USER_ID,USER_NAME,DISPLAY_NAME FROM " + userTable + "  WHERE USER_TYPE=2 AND DELETE_TIME IS NULL AND VERIFY=1 ";
        if (USER_NAME.length() > 0) {
            sql += " AND (USER_NAME LIKE '%" + escapeSql(USER_NAME) + "%' OR DISPLAY_NAME LIKE '%" + escapeSql(USER_NAME) + "%')";
        }
        if (DEPT_ID.length() > 0 && !DEPT_ID.equals("999")) {
            sql += " AND DEPARTMENT_ID='" + escapeSql(DEPT_ID) + "' ";
        }
        sql += " ORDER BY DISPLAY_NAME ";
        SQLExecutor se = read_getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);
        for (Record r : recs) {
            RecordSet n = GlobalLogics.getHistory().getUserVisitDate(r.getString("USER_ID"), START_TIME, END_TIME);
            r.put("DAYS_30", n);
        }
        return recs;
    }

    public Record existsPerformanceRole(String USER_ID, String PERFORMANCE_USER_ID) {
        // Returns a non-empty record only when the link exists and the evaluator is an active,
        // verified USER_TYPE 2 user; a link to a deleted evaluator reads as absent.
        String sql = "SELECT * FROM " + performanceRoleTable + " WHERE USER_ID='" + escapeSql(USER_ID) + "' AND PERFORMANCE_USER_ID='" + escapeSql(PERFORMANCE_USER_ID) + "' "
                + "AND PERFORMANCE_USER_ID IN (SELECT USER_ID FROM " + userTable + " WHERE USER_TYPE=2 AND DELETE_TIME IS NULL AND VERIFY=1 )  ";
        SQLExecutor se = read_getSqlExecutor();
        return se.executeRecord(sql, null);
    }

    public Record existsPerformanceRoleView(String USER_ID, String PERFORMANCE_USER_ID) {
        String sql = "SELECT * FROM " + performanceViewTable + " WHERE USER_ID='" + escapeSql(USER_ID) + "' AND VIEW_USER_ID='" + escapeSql(PERFORMANCE_USER_ID) + "' "
                + "AND VIEW_USER_ID IN (SELECT USER_ID FROM " + userTable + " WHERE USER_TYPE=2 AND DELETE_TIME IS NULL AND VERIFY=1 )  ";
        SQLExecutor se = read_getSqlExecutor();
        return se.executeRecord(sql, null);
    }

    public Record existsPerformanceRolePj(String USER_ID, String PERFORMANCE_USER_ID) {
        String sql = "SELECT * FROM " + performancePjTable + " WHERE USER_ID='" + escapeSql(USER_ID) + "' AND PJ_USER_ID='" + escapeSql(PERFORMANCE_USER_ID) + "' "
                + "AND PJ_USER_ID IN (SELECT USER_ID FROM " + userTable + " WHERE USER_TYPE=2 AND DELETE_TIME IS NULL AND VERIFY=1 ) ";
        SQLExecutor se = read_getSqlExecutor();
        return se.executeRecord(sql, null);
    }

    @Override
    public RecordSet getAllUserForPerformance(String DEPT_ID, String WORK_AREA, String USER_NAME, String PERFORMANCE_USER_ID, String SEL_TYPE) {
        // Filters mirror getAllUser, with one more: WORK_AREA, unless empty or "999", is compared
        // with the WORK_STATE column.
        String sql = "SELECT USER_ID,USER_NAME,DISPLAY_NAME,WORK_STATE,IN_DATE,WORK_AREA,DEPARTMENT_ID FROM " + userTable + "  WHERE USER_TYPE=2 AND DELETE_TIME IS NULL AND VERIFY=1 ";
        if (USER_NAME.length() > 0) {
            sql += " AND (USER_NAME LIKE '%" + escapeSql(USER_NAME) + "%' OR DISPLAY_NAME LIKE '%" + escapeSql(USER_NAME) + "%')";
        }
        if (DEPT_ID.length() > 0 && !DEPT_ID.equals("999")) {
            sql += " AND DEPARTMENT_ID='" + escapeSql(DEPT_ID) + "' ";
        }
        if (WORK_AREA.length() > 0 && !WORK_AREA.equals("999")) {
            sql += " AND WORK_STATE='" + escapeSql(WORK_AREA) + "' ";
        }
        sql += " ORDER BY DISPLAY_NAME ";
        SQLExecutor se = read_getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);
        // SEL_TYPE "1", "2" or "3" checks the role, view or pj link respectively; any other value
        // leaves m as a new empty Record, so HAS becomes 0 for every user.
        for (Record rec : recs) {
            Record m = new Record();
            if (SEL_TYPE.equals("1")) {
                m = existsPerformanceRole(rec.getString("USER_ID"), PERFORMANCE_USER_ID);
            } else if (SEL_TYPE.equals("2")) {
                m = existsPerformanceRoleView(rec.getString("USER_ID"), PERFORMANCE_USER_ID);
            } else if (SEL_TYPE.equals("3")) {
                m = existsPerformanceRolePj(rec.getString("USER_ID"), PERFORMANCE_USER_ID);
            }
            // HAS is 1 when the link to PERFORMANCE_USER_ID exists, letting a caller pre-check
            // users already assigned.
            if (!m.isEmpty()) {
                rec.put("HAS", 1);
            } else {
                rec.put("HAS", 0);
            }
        }
        return recs;
    }

    @Override
    public boolean savePerformanceRole(String USER_ID, String PERFORMANCE_USER_ID, int ADD, String SEL_TYPE) {
        SQLExecutor se = getSqlExecutor();
        long n = 0;
        // ADD 1 inserts the link and any other value deletes it; the insert does not check for an
        // existing row.
        if (SEL_TYPE.equals("1")) {
            if (ADD == 1) {
                String sql = "INSERT INTO " + performanceRoleTable + " (USER_ID, PERFORMANCE_USER_ID) VALUES ('" + escapeSql(USER_ID) + "','" + escapeSql(PERFORMANCE_USER_ID) + "') ";
                n = se.executeUpdate(sql);
            } else {
                String sql = "DELETE FROM " + performanceRoleTable + "  WHERE USER_ID='" + escapeSql(USER_ID) + "' AND PERFORMANCE_USER_ID='" + escapeSql(PERFORMANCE_USER_ID) + "' ";
                n = se.executeUpdate(sql);
            }
        }
        if (SEL_TYPE.equals("2")) {
            if (ADD == 1) {
                String sql = "INSERT INTO " + performanceViewTable + " (USER_ID, VIEW_USER_ID) VALUES ('" + escapeSql(USER_ID) + "','" + escapeSql(PERFORMANCE_USER_ID) + "') ";
                n = se.executeUpdate(sql);
            } else {
                String sql = "DELETE FROM " + performanceViewTable + "  WHERE USER_ID='" + escapeSql(USER_ID) + "' AND VIEW_USER_ID='" + escapeSql(PERFORMANCE_USER_ID) + "' ";
                n = se.executeUpdate(sql);
            }
        }
        if (SEL_TYPE.equals("3")) {
            if (ADD == 1) {
                String sql = "INSERT INTO " + performancePjTable + " (USER_ID, PJ_USER_ID) VALUES ('" + escapeSql(USER_ID) + "','" + escapeSql(PERFORMANCE_USER_ID) + "') ";
                n = se.executeUpdate(sql);
            } else {
                String sql = "DELETE FROM " + performancePjTable + "  WHERE USER_ID='" + escapeSql(USER_ID) + "' AND PJ_USER_ID='" + escapeSql(PERFORMANCE_USER_ID) + "' ";
                n = se.executeUpdate(sql);
            }
        }
        // A SEL_TYPE other than "1", "2" or "3" runs no statement and returns false.
        return n > 0;
    }

    @Override
    public Record getSinglePeriod(String PERIOD_ID) {
        // Returns the single period row; other methods read INSERT_FLAG, PEFORMANCE_FLAG and
        // PERIOD from it.
        String sql = "SELECT * FROM " + periodTable + " WHERE PERIOD_ID='" + escapeSql(PERIOD_ID) + "' ";
        SQLExecutor se = read_getSqlExecutor();
        Record rec = se.executeRecord(sql, null);
        return rec;
    }

    @Override
    public RecordSet getAllPeriod(String USER_ID, boolean ifMine) {
        String sql = "SELECT * FROM " + periodTable + " ";
        sql += " ORDER BY PERIOD_ID ";
        SQLExecutor se = read_getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);
        // With ifMine, each period gets the user's KPI_TYPE 1 rows under KPI and all their values
        // rows under VALUES, because the empty type name disables the type filter.
        if (ifMine) {
            for (Record rec : recs) {
                RecordSet recs_kpi = existsPerformanceKpi(USER_ID, rec.getString("PERIOD_ID"), 1);
                RecordSet recs_values = existsPerformanceValues(USER_ID, rec.getString("PERIOD_ID"), "");
                rec.put("KPI", recs_kpi);
                rec.put("VALUES", recs_values);
            }
        }
        return recs;
    }

    @Override
    public RecordSet getAllPeriodForTeam(String USER_ID) {
        SQLExecutor se = read_getSqlExecutor();
        String sql = "SELECT * FROM " + periodTable + " ";
        sql += " ORDER BY PERIOD_ID ";
        RecordSet recs = se.executeRecordSet(sql, null);
        // The team is looked up once for the whole list, since it does not depend on the period.
        RecordSet team_users = getAllMyLowLevelUser(USER_ID, 9);
        // The team's ids joined with commas become the IN list after Constants.formatString
        // formats them.
        String USER_IDS = team_users.joinColumnValues("USER_ID", ",");
        for (Record rec : recs) {
            rec.put("TEAM_USER_COUNT", team_users.size());
            // Skipping the query on an empty team avoids building an IN clause with no ids and
            // reports zero for both counts.
            if (team_users.size() > 0) {
                String sql1 = "SELECT DISTINCT(USER_ID) AS USER_ID FROM " + performanceKpi + " WHERE PERIOD_ID='" + escapeSql(rec.getString("PERIOD_ID")) + "' AND KPI_TYPE=1 ";
                sql1 += " AND USER_ID IN (" + Constants.formatString(USER_IDS) + ") ";
                RecordSet team_users_s = se.executeRecordSet(sql1, null);
                rec.put("TEAM_USER_S_COUNT", team_users_s.size());
                // Users with at least one KPI_TYPE 1 row count as submitted; the rest are counted
                // as not submitted, for example a team of 5 with 3 submitters gives S 3 and N 2.
                rec.put("TEAM_USER_N_COUNT", team_users.size() - team_users_s.size());
            } else {
                rec.put("TEAM_USER_S_COUNT", 0);
                rec.put("TEAM_USER_N_COUNT", 0);
            }
        }
        return recs;
    }

    @Override
    public RecordSet getAllPeriodForAllBase() {
        SQLExecutor se = read_getSqlExecutor();
        String sql = "SELECT * FROM " + periodTable + " ";
        sql += " ORDER BY PERIOD_ID ";
        RecordSet recs = se.executeRecordSet(sql, null);
        return recs;
    }

    @Override
    public RecordSet getAllPeriodForAllView(String USER_ID) {
        SQLExecutor se = read_getSqlExecutor();
        String sql = "SELECT * FROM " + periodTable + " ";
        sql += " ORDER BY PERIOD_ID ";
        RecordSet recs = se.executeRecordSet(sql, null);
        // Same per-period counts as getAllPeriodForTeam, but the team is the users this person may
        // view.
        RecordSet team_users = getAllMyLowLevelUserView(USER_ID, 9);
        String USER_IDS = team_users.joinColumnValues("USER_ID", ",");
        for (Record rec : recs) {
            rec.put("TEAM_USER_COUNT", team_users.size());
            if (team_users.size() > 0) {
                String sql1 = "SELECT DISTINCT(USER_ID) AS USER_ID FROM " + performanceKpi + " WHERE PERIOD_ID='" + escapeSql(rec.getString("PERIOD_ID")) + "' AND KPI_TYPE=1 ";
                sql1 += " AND USER_ID IN (" + Constants.formatString(USER_IDS) + ") ";
                RecordSet team_users_s = se.executeRecordSet(sql1, null);
                rec.put("TEAM_USER_S_COUNT", team_users_s.size());
                rec.put("TEAM_USER_N_COUNT", team_users.size() - team_users_s.size());
            } else {
                rec.put("TEAM_USER_S_COUNT", 0);
                rec.put("TEAM_USER_N_COUNT", 0);
            }
        }
        return recs;
    }

    @Override
    public RecordSet getAllPeriodForAllViewLd(String USER_ID) {
        SQLExecutor se = read_getSqlExecutor();
        String sql = "SELECT * FROM " + periodTable + " ";
        sql += " ORDER BY PERIOD_ID ";
        RecordSet recs = se.executeRecordSet(sql, null);
        // Here the pj table is joined on PJ_USER_ID, so it lists the people linked to this user as
        // PJ_USER_ID; only VERIFY is checked, not DELETE_TIME.
        String sql1 = "SELECT u.USER_ID,u.DISPLAY_NAME FROM " + userTable + " u INNER JOIN " + performancePjTable + " r ON r.PJ_USER_ID=u.USER_ID "
                + "WHERE r.USER_ID='" + escapeSql(USER_ID) + "' AND u.VERIFY=1 ";
        RecordSet team_users_s = se.executeRecordSet(sql1, null);
        // The same evaluator list and its count are attached to every period.
        for (Record rec : recs) {
            rec.put("PJ_LD_COUNT", team_users_s.size());
            rec.put("PJ_LDS", team_users_s);
        }
        return recs;
    }

    /**
     * The full values memo table is loaded once so getUserPerformanceResult can look up weights in
     * memory for many users.
     */
    public RecordSet allPerformanceValuesMemo() {
        SQLExecutor se = read_getSqlExecutor();
        String sql_values_memo = "SELECT * FROM " + performanceValuesMemoTable + " ";
        RecordSet values_memo = se.executeRecordSet(sql_values_memo);
        return values_memo;
    }

    public RecordSet allPerformanceValuesByUser(String USER_ID, String PERIOD_ID) {
        String sql = "SELECT p.*,m.* FROM " + performanceValuesTable + " p INNER JOIN " + performanceValuesMemoTable + " m ON p.VALUES_TYPE_NAME=m.VALUES_TYPE_NAME WHERE p.USER_ID='" + escapeSql(USER_ID) + "' AND p.PERIOD_ID='" + escapeSql(PERIOD_ID) + "' ";
        SQLExecutor se = read_getSqlExecutor();
        return se.executeRecordSet(sql, null);
    }

    @Override
    public RecordSet getAllMyTeamUsers(String PERFORMANCE_USER_ID, String PERIOD_ID, String SEL_TYPE, int GL, String USER_NAME, int SCORE_LEVEL) {
        Record period_now = getSinglePeriod(PERIOD_ID);
        RecordSet team_users;
        if (SEL_TYPE.equals("1")) {
            team_users = getAllMyLowLevelUser(PERFORMANCE_USER_ID, GL);
        } else {
            team_users = getAllMyLowLevelUserView(PERFORMANCE_USER_ID, GL);
        }
        if (USER_NAME.length() > 0) {
            // The name filter walks backwards so that removing an entry does not shift an
            // unvisited one into the current index; matching is a plain substring test on
            // DISPLAY_NAME.
            for (int i = team_users.size() - 1; i >= 0; i--) {
                Record u = team_users.get(i);
                if (u.getString("DISPLAY_NAME").indexOf(USER_NAME) < 0) {
                    team_users.remove(i);
                }
            }
        }
        RecordSet values_memo = allPerformanceValuesMemo();
        for (Record rec : team_users) {
            String USER_ID = rec.getString("USER_ID");
            // One scoring pass per remaining team member, all sharing the memo set loaded just
            // above.
            Record result = getUserPerformanceResult(USER_ID, PERIOD_ID, values_memo);
            // IFTX is 1 when the user has any KPI row or any values row for the period.
            if (result.getInt("KPI_TX") == 1 || result.getInt("VALUES_TX") == 1) {
                rec.put("IFTX", 1);
            } else {
                rec.put("IFTX", 0);
            }
            rec.put("KPI_SCORE", result.getString("KPI_SCORE"));
            rec.put("KPI_1_SCORE", result.getString("KPI_1_SCORE"));
            rec.put("KPI_2_SCORE", result.getString("KPI_2_SCORE"));
            rec.put("KPI_3_SCORE", result.getString("KPI_3_SCORE"));
            rec.put("VALUES_SCORE", result.getString("VALUES_SCORE"));
            rec.put("ALL_SCORE", result.getString("ALL_SCORE"));
            // VALUES_DETAIL is read from the result as a string and parsed back with
            // RecordSet.fromJson before being attached.
            rec.put("VALUES_DETAIL", RecordSet.fromJson(result.getString("VALUES_DETAIL")));
            // SORT keeps ALL_SCORE as a float so the level filter and the final sort compare
            // numbers rather than formatted text.
            rec.put("SORT", result.getFloat0("ALL_SCORE"));
            rec.put("CAN_INSERT", period_now.getInt("INSERT_FLAG"));
            rec.put("CAN_PEFORMANCE", period_now.getInt("PEFORMANCE_FLAG"));
        }
        // SCORE_LEVEL 999 keeps everyone; 1 keeps scores in [0,1] and 2 to 5 keep (n-1,n], so 2.00
        // stays at level 2 and 2.01 moves to level 3. Any other level removes nobody.
        if (SCORE_LEVEL != 999) {
            for (int i = team_users.size() - 1; i >= 0; i--) {
                Record u = team_users.get(i);
                float s = u.getFloat0("SORT");
                if (SCORE_LEVEL == 1) {
                    if (s < 0 || s > 1) {
                        team_users.remove(i);
                    }
                }
                if (SCORE_LEVEL == 2) {
                    if (s <= 1 || s > 2) {
                        team_users.remove(i);
                    }
                }
                if (SCORE_LEVEL == 3) {
                    if (s <= 2 || s > 3) {
                        team_users.remove(i);
                    }
                }
                if (SCORE_LEVEL == 4) {
                    if (s <= 3 || s > 4) {
                        team_users.remove(i);
                    }
                }
                if (SCORE_LEVEL == 5) {
                    if (s <= 4 || s > 5) {
                        team_users.remove(i);
                    }
                }
            }
        }
        // Sorting happens after filtering, so only the kept users are ordered by SORT.
        team_users.sort("SORT", false);
        return team_users;
    }

    @Override
    public Record getUserProfile(String USER_ID, String PERIOD_ID) {
        Record rec_out = new Record();
        // Profile data comes from the user and department logic; the evaluator and scoring date
        // come from queries below in this class.
        Record u = GlobalLogics.getUser().getSingleUserStrong(null, USER_ID);
        rec_out.put("USER_ID", USER_ID);
        rec_out.put("DISPLAY_NAME", u.getString("DISPLAY_NAME"));
        rec_out.put("DEPT_NAME", GlobalLogics.getUser().getDepartment_by_id(u.getString("DEPARTMENT_ID")).getString("DEPARTMENT_NAME"));
        rec_out.put("ZHIWU", u.getString("ZHIWU"));
        rec_out.put("IN_DATE", u.getString("IN_DATE"));
        // Days in post default to 1 and stay 1 when IN_DATE is empty or the difference cannot be
        // computed, since any exception is swallowed.
        long d = 1;
        if(u.getString("IN_DATE").length()>0){
            try {
                d = TimeUtils.getDaysDiff(DateUtils.now(), u.getString("IN_DATE"));
            }catch (Exception e){}
        }
        rec_out.put("GANGWEISC", d);
        rec_out.put("PGZQ", getSinglePeriod(PERIOD_ID).getString("PERIOD"));
        // PG_R is the display name of the first evaluator the query returns for this user.
        rec_out.put("PG_R", getMyPgr(USER_ID).getString("DISPLAY_NAME"));
        // PG_RQ is the SCORE_TIME of the user's most recently scored KPI_TYPE 1 row in the period.
        rec_out.put("PG_RQ", getMyFirstKpi(USER_ID, PERIOD_ID).getString("SCORE_TIME"));
        return rec_out;
    }

    public Record getMyPgr(String USER_ID) {
        // Joins on PERFORMANCE_USER_ID, so the returned user is the evaluator of USER_ID rather
        // than one of their team.
        String sql = "SELECT u.USER_ID,u.DISPLAY_NAME FROM " + userTable + " u INNER JOIN " + performanceRoleTable + " r ON r.PERFORMANCE_USER_ID=u.USER_ID WHERE r.USER_ID='" + escapeSql(USER_ID) + "' ";
        SQLExecutor se = read_getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);
        return recs.getFirstRecord();
    }

    public Record getMyFirstKpi(String USER_ID, String PERIOD_ID) {
        // Only scored KPI_TYPE 1 rows are considered, newest SCORE_TIME first, so getFirstRecord
        // yields the latest scoring.
        String sql = "SELECT * FROM " + performanceKpi + " WHERE USER_ID='" + escapeSql(USER_ID) + "' AND PERIOD_ID='" + escapeSql(PERIOD_ID) + "' AND SCORE_TIME!='' AND KPI_TYPE=1 ORDER BY SCORE_TIME DESC ";
        SQLExecutor se = read_getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);
        return recs.getFirstRecord();
    }

    public RecordSet existsPerformanceValues(String USER_ID, String PERIOD_ID, String VALUES_TYPE_NAME) {
        String sql = "SELECT * FROM " + performanceValuesTable + " WHERE USER_ID='" + escapeSql(USER_ID) + "' AND PERIOD_ID='" + escapeSql(PERIOD_ID) + "' ";
        // An empty VALUES_TYPE_NAME returns every values row of the user for the period; a null
        // one would fail on length().
        if (VALUES_TYPE_NAME.length() > 0) {
            sql += " AND VALUES_TYPE_NAME='" + escapeSql(VALUES_TYPE_NAME) + "' ";
        }
        SQLExecutor se = read_getSqlExecutor();
        return se.executeRecordSet(sql, null);
    }

    public RecordSet existsPerformanceStandard(String USER_ID, String PERIOD_ID, String VALUES_TYPE_NAME) {
        // Same lookup as existsPerformanceValues against the standard table, which keeps grading
        // standards per user, period and type name.
        String sql = "SELECT * FROM t_users_performance_values_standard WHERE USER_ID='" + escapeSql(USER_ID) + "' AND PERIOD_ID='" + escapeSql(PERIOD_ID) + "' ";
        if (VALUES_TYPE_NAME.length() > 0) {
            sql += " AND VALUES_TYPE_NAME='" + escapeSql(VALUES_TYPE_NAME) + "' ";
        }
        SQLExecutor se = read_getSqlExecutor();
        return se.executeRecordSet(sql, null);
    }

    @Override
    public RecordSet allPerformanceValues(String USER_ID, String PERIOD_ID) {
        // One output row per values type in memo SORT order, whether or not the user has filled it
        // in.
        String sql = "SELECT * FROM " + performanceValuesMemoTable + " ORDER BY SORT  ";
        SQLExecutor se = read_getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);
        for (Record rec : recs) {
            Record values = existsPerformanceValues(USER_ID, PERIOD_ID, rec.getString("VALUES_TYPE_NAME")).getFirstRecord();
            Record standards = existsPerformanceStandard(USER_ID, PERIOD_ID, rec.getString("VALUES_TYPE_NAME")).getFirstRecord();
            // The user's values row and then the standard row are copied onto the memo row,
            // merging definition, answer and standard into one record.
            values.copyTo(rec);
            standards.copyTo(rec);
        }
        return recs;
    }

    /**
     * Synchronized so that, within this instance, two calls cannot both see no row and both
     * insert; the existence checks below read through the read executor.
     */
    @Override
    public synchronized boolean updatePerformanceValues(String USER_ID
            , String PERIOD_ID
            , String VALUES_TYPE_NAME
            , String VALUES_MEMO
            , String VALUES_SELF_SCORE, String VALUES_GRADING_STANDARD) {
        SQLExecutor se = getSqlExecutor();
        Record r = existsPerformanceValues(USER_ID, PERIOD_ID, VALUES_TYPE_NAME).getFirstRecord();
        Record c = existsPerformanceStandard(USER_ID, PERIOD_ID, VALUES_TYPE_NAME).getFirstRecord();
        long n = 0;
        long m = 0;
        String sql = "";
        // Without a values row for this user, period and type, a new one with a generated id and
        // CREATE_TIME is inserted; otherwise only memo and self score change.
        if (r.isEmpty()) {
            sql = "INSERT INTO " + performanceValuesTable + " (VALUES_ID,USER_ID, PERIOD_ID,CREATE_TIME,VALUES_TYPE_NAME,VALUES_MEMO,VALUES_SELF_SCORE) VALUES ("
                    + "'" + String.valueOf(RandomUtils.generateId()) + "','" + escapeSql(USER_ID) + "','" + escapeSql(PERIOD_ID) + "','" + DateUtils.now() + "','" + escapeSql(VALUES_TYPE_NAME) + "','" + escapeSql(VALUES_MEMO) + "','" + escapeSql(VALUES_SELF_SCORE) + "') ";
            n = se.executeUpdate(sql);
        } else {
            sql = "UPDATE " + performanceValuesTable + " SET VALUES_MEMO='" + escapeSql(VALUES_MEMO) + "',VALUES_SELF_SCORE='" + escapeSql(VALUES_SELF_SCORE) + "' WHERE USER_ID='" + escapeSql(USER_ID) + "' AND PERIOD_ID='" + escapeSql(PERIOD_ID) + "' AND VALUES_TYPE_NAME='" + escapeSql(VALUES_TYPE_NAME) + "' ";
            n = se.executeUpdate(sql);
        }

        // The standard row is upserted the same way, holding VALUES_GRADING_STANDARD apart from
        // the values row.
        if (c.isEmpty()) {
            sql = "insert into t_users_performance_values_standard (ID,USER_ID,PERIOD_ID,VALUES_TYPE_NAME,VALUES_GRADING_STANDARD) values("
                    + "'" + String.valueOf(RandomUtils.generateId())
                    + "','" + escapeSql(USER_ID) + "','" + escapeSql(PERIOD_ID) + "','" + escapeSql(VALUES_TYPE_NAME)
                    + "','" + escapeSql(VALUES_GRADING_STANDARD) + "')";
            m = se.executeUpdate(sql);
        } else {
            sql = "update t_users_performance_values_standard set VALUES_GRADING_STANDARD='" + escapeSql(VALUES_GRADING_STANDARD) + "' where USER_ID='" + escapeSql(USER_ID) + "' and PERIOD_ID='" + escapeSql(PERIOD_ID) + "' and VALUES_TYPE_NAME='" + escapeSql(VALUES_TYPE_NAME) + "'";
            m = se.executeUpdate(sql);
        }
        // Both writes have already run, so the non-short-circuit & only combines their results:
        // true when each affected a row.
        return n > 0 & m > 0;
    }

    @Override
    public Record getUserPerformanceResult1(String USER_ID, String PERIOD_ID) {
        // Convenience form that loads the memo table itself; prefer the three-argument form when
        // scoring many users.
        return getUserPerformanceResult(USER_ID, PERIOD_ID, allPerformanceValuesMemo());
    }

    @Override
    public Record getUserPerformanceResult(String USER_ID, String PERIOD_ID, RecordSet values_memo) {
        DecimalFormat df = new DecimalFormat("0.00");
        SQLExecutor se = read_getSqlExecutor();
        Record out_rec = new Record();
        // Only KPI rows of undeleted, verified users are read, so a deleted user scores 0.00 with
        // KPI_TX 0.
        String sql = "SELECT * FROM " + performanceKpi + " WHERE USER_ID='" + escapeSql(USER_ID) + "' AND PERIOD_ID='" + escapeSql(PERIOD_ID) + "' AND USER_ID IN (SELECT USER_ID FROM " + userTable + " WHERE DELETE_TIME IS NULL AND VERIFY=1 ) ";
        RecordSet kpi = se.executeRecordSet(sql);
        RecordSet kpi_1 = new RecordSet();
        RecordSet kpi_2 = new RecordSet();
        RecordSet kpi_3 = new RecordSet();
        // Rows are split by KPI_TYPE 1, 2 and 3 for the per-type totals; rows of any other type
        // still count toward the overall total k.
        for (Record r : kpi) {
            if (r.getInt("KPI_TYPE") == 1) {
                kpi_1.add(r);
            }
            if (r.getInt("KPI_TYPE") == 2) {
                kpi_2.add(r);
            }
            if (r.getInt("KPI_TYPE") == 3) {
                kpi_3.add(r);
            }
        }
        double k = 0;
        for (Record r : kpi) {
            float c = 0;
            String s = r.getString("SCORE");
            // Rows with an empty SCORE add nothing; a SCORE that fails to parse stays 0 and is
            // added as 0.
            if (s.equals("") == false) {
                try {
                    c = Float.parseFloat(s);
                } catch (Exception e) {
                }
                // Each KPI adds score/5 times its weight, the score out of 5 scaled to the weight;
                // a score of 4 with weight 50 adds 40.
                k += (c / 5 * r.getInt("KPI_WEIGHT"));
            }
        }
        double k1 = 0;
        for (Record r : kpi_1) {
            float c = 0;
            String s = r.getString("SCORE");
            if (s.equals("") == false) {
                try {
                    c = Float.parseFloat(s);
                } catch (Exception e) {
                }
                k1 += (c / 5 * r.getInt("KPI_WEIGHT"));
            }
        }
        double k2 = 0;
        for (Record r : kpi_2) {
            float c = 0;
            String s = r.getString("SCORE");
            if (s.equals("") == false) {
                try {
                    c = Float.parseFloat(s);
                } catch (Exception e) {
                }
                k2 += (c / 5 * r.getInt("KPI_WEIGHT"));
            }
        }
        double k3 = 0;
        for (Record r : kpi_3) {
            float c = 0;
            String s = r.getString("SCORE");
            if (s.equals("") == false) {
                try {
                    c = Float.parseFloat(s);
                } catch (Exception e) {
                }
                k3 += (c / 5 * r.getInt("KPI_WEIGHT"));
            }
        }
        // Dividing by 20 turns the weighted sums into the final score: KPIs scored 4 and 5 with
        // weights 50 and 50 sum to 90, which gives 4.50.
        k = k / 20;
        k1 = k1 / 20;
        k2 = k2 / 20;
        k3 = k3 / 20;
        out_rec.put("KPI_SCORE", df.format(k));
        out_rec.put("KPI_1_SCORE", df.format(k1));
        out_rec.put("KPI_2_SCORE", df.format(k2));
        out_rec.put("KPI_3_SCORE", df.format(k3));
        // KPI_TX marks whether the user has any KPI rows for the period, scored or not.
        out_rec.put("KPI_TX", (kpi.size() > 0) ? 1 : 0);
        String sql2 = "SELECT f.*,p.SORT FROM " + performanceValuesTable + " f INNER JOIN " + performanceValuesMemoTable + " p ON p.VALUES_TYPE_NAME=f.VALUES_TYPE_NAME WHERE f.USER_ID='" + escapeSql(USER_ID) + "' AND f.PERIOD_ID='" + escapeSql(PERIOD_ID) + "' AND f.USER_ID IN (SELECT USER_ID FROM " + userTable + " WHERE DELETE_TIME IS NULL AND VERIFY=1 ) order by p.SORT ";
        RecordSet values = se.executeRecordSet(sql2);
        double p = 0;
        for (Record r : values) {
            int values_weight = 0;
            String VALUES_TYPE_NAME = r.getString("VALUES_TYPE_NAME");
            String VALUES_CHINESE_NAME = "";
            // A values row's weight and display name come from the memo entry with the same type
            // name; with no match the weight stays 0, so that row adds nothing.
            for (Record v : values_memo) {
                if (v.getString("VALUES_TYPE_NAME").equals(VALUES_TYPE_NAME)) {
                    values_weight = (int) v.getInt("WEIGHT");
                    VALUES_CHINESE_NAME = v.getString("VALUES_CHINESE_NAME");
                    break;
                }
            }
            float c = 0;
            String s = r.getString("SCORE");
            if (s.equals("") == false) {
                try {
                    c = Float.parseFloat(s);
                } catch (Exception e) {
                }
                // Values use the same formula as KPIs: a score of 5 with weight 20 adds 20, that
                // is 1.00 after the division by 20.
                p += (c / 5 * values_weight);
            }
            r.put("VALUES_CHINESE_NAME", VALUES_CHINESE_NAME);
        }
        // After this the values part is on the same scale as the KPI part, so the two can be
        // added.
        p = p / 20;
        out_rec.put("VALUES_SCORE", df.format(p));
        out_rec.put("VALUES_DETAIL", values);
        out_rec.put("VALUES_TX", (values.size() > 0) ? 1 : 0);
        // ALL_SCORE adds the unrounded values score to the overall KPI score k, which covers all
        // KPI types, and only then rounds, so it can differ from adding the two printed parts.
        out_rec.put("ALL_SCORE", df.format(p + k));
        return out_rec;
    }

    @Override
    public void doCountAllUser(String PERIOD_ID) {
        //针对KPI_TYPE=2的个人，计算得分
        SQLExecutor se = getSqlExecutor();
        // The lookup runs on the write executor and selects every KPI_TYPE 2 row of the period.
        String sql = "SELECT * FROM " + performanceKpi + " WHERE PERIOD_ID='" + escapeSql(PERIOD_ID) + "' AND KPI_TYPE=2 ";
        RecordSet kpi = se.executeRecordSet(sql);
        for (Record r : kpi) {
            // Each row's own USER_ID is passed as the leader id, so the average covers leader rows
            // whose LD_USER_ID equals the KPI owner, and the result is written back as the KPI's
            // score.
            String a = doCountLdKpi(r.getString("KPI_ID"), r.getString("USER_ID"), PERIOD_ID);
            updatePerformanceKpiScore(r.getString("KPI_ID"), "3000000000000000000", a);
        }
    }

    public String doCountLdKpi(String KPI_ID, String LD_USER_ID, String PERIOD_ID) {
        DecimalFormat df = new DecimalFormat("0.00");
        SQLExecutor se = read_getSqlExecutor();
        // Collects every leader score for one KPI, leader id and period; the SQL ordering is
        // redone numerically below when trimming is needed.
        String sql = "SELECT * FROM " + performanceLdKpi + " WHERE KPI_ID='" + escapeSql(KPI_ID) + "' AND LD_USER_ID='" + escapeSql(LD_USER_ID) + "' AND PERIOD_ID='" + escapeSql(PERIOD_ID) + "' ORDER BY SCORE ";
        RecordSet kpi = se.executeRecordSet(sql);
        // With two scores or fewer there is nothing to trim: the mean is taken, and with no rows
        // the result is "0.00".
        if (kpi.size() <= 2) {
            double all_score = 0;
            for (Record r : kpi) {
                float c = 0;
                String s = r.getString("SCORE");
                if (s.equals("") == false) {
                    try {
                        c = Float.parseFloat(s);
                    } catch (Exception e) {
                    }
                    all_score += c;
                }
            }
            // The divisor is the row count, including rows whose SCORE is empty, so scores 4 and
            // an empty one give 2.00.
            if (kpi.size() > 0) {
                all_score = all_score / kpi.size();
            }
            return df.format(all_score);
        } else {
            //去掉一个最高分和一个最低分后取平均
            for (Record r : kpi) {
                // A numeric copy of SCORE is stored so the sort compares numbers and the lowest
                // and highest end up at the two ends.
                r.put("SCORE_1", r.getFloat0("SCORE"));
            }
            kpi.sort("SCORE_1", true);
            double all_k = 0;
            // After sorting, index 0 and the last index are skipped, dropping one score from each
            // end; scores 2, 3, 4, 5 average the middle 3 and 4 to 3.50.
            for (int i = 1; i <= kpi.size() - 2; i++) {
                float c = 0;
                String s = kpi.get(i).getString("SCORE");
                if (s.equals("") == false) {
                    try {
                        c = Float.parseFloat(s);
                    } catch (Exception e) {
                    }
                    all_k += c;
                }
            }
            // The divisor is always size minus 2, which is at least 1 here since this branch needs
            // more than two rows.
            all_k = all_k / (kpi.size() - 2);
            return df.format(all_k);
        }
    }

    @Override
    public int getIsMethodByUserId(String userId) {
        int isMethod = 0;
        // Counts the user's rows in the method table, returning 1 when there is at least one and 0
        // otherwise; the stored IS_METHOD value is not read.
        String sql = "select count(*) from t_users_performance_method where USER_ID ='" + escapeSql(userId) + "'";
        SQLExecutor se = read_getSqlExecutor();
        int count = (int) se.executeIntScalar(sql, 0L);
        if (count > 0) {
            isMethod = 1;
        }
        return isMethod;
    }

    @Override
    public void changeMethod(String userId, int isMethod, int isGL) {
        SQLExecutor se = getSqlExecutor();
        String sql = "";
        // isMethod 0 removes the user's method rows; any other value inserts a row holding that
        // value, without checking for an existing one.
        if (isMethod == 0) {
            sql = "delete from t_users_performance_method where USER_ID ='" + escapeSql(userId) + "'";
        } else {
            sql = "insert into t_users_performance_method values('" + escapeSql(userId) + "'," + isMethod + ")";
        }
        se.executeUpdate(sql);

        // Only an isMethod of exactly 1 runs the weight check, so inserting another value skips
        // it.
        if (isMethod == 1) {
            //汇总此人在开放编制KPI的各期间的KPI权重，超过上限的期间权重清零
            sql = "select PERIOD_ID,sum(KPI_WEIGHT) kpi_weight  from (" +
                    "select b.* from t_users_performance_values_period a join t_users_performance_kpi b on a.PERIOD_ID=b.PERIOD_ID where b.USER_ID='" + escapeSql(userId) + "' and KPI_TYPE=1 and a.INSERT_FLAG=1" +
                    ") b  group by b.PERIOD_ID";
            RecordSet recs = se.executeRecordSet(sql);
            if (recs != null && recs.size() > 0) {

                for (Record r : recs) {
                    // The limit is 30 when isGL is 0 and 24 when it is 1, and only a sum strictly
                    // above it triggers the reset: weights 20 and 15 give 35, over 30, so both
                    // become 0; a sum of exactly 30 is kept.
                    if ((isGL == 0 && r.checkGetFloat("kpi_weight") > 30.0) || (isGL == 1 && r.checkGetFloat("kpi_weight") > 24.0)) {
                        sql = "update t_users_performance_kpi set KPI_WEIGHT=0 " +
                                "where PERIOD_ID='" + escapeSql(r.getString("PERIOD_ID")) + "' and USER_ID='" + escapeSql(userId) + "' and KPI_TYPE=1";
                        se.executeUpdate(sql);
                    }
                }

            }
        }

    }

    @Override
    public boolean clearPerformanceKpiValues(Context ctx, String PERIOD_ID, String USER_IDS) {
        SQLExecutor se_write = getSqlExecutor();
        SQLExecutor se_read = getSqlExecutor();

        List<String> ls = new ArrayList<>();
        // Both resets run as one batch: KPI_TYPE 1 and 3 scores, leaving type 2 scores untouched,
        // and every values score of the listed users for the period, each cleared to scorer '' and
        // score '0'.
        ls.add("UPDATE " + performanceKpi + " SET SCORE_USER_ID='',SCORE_TIME='',SCORE='0' WHERE USER_ID IN (" + Constants.formatString(USER_IDS) + ") and PERIOD_ID='" + escapeSql(PERIOD_ID) + "' AND (KPI_TYPE='1' or KPI_TYPE='3') ");
        ls.add("UPDATE " + performanceValuesTable + " SET SCORE_USER_ID='',SCORE_TIME='',SCORE='0' WHERE USER_ID IN (" + Constants.formatString(USER_IDS) + ") and PERIOD_ID='" + escapeSql(PERIOD_ID) + "' ");
        // Notifications are sent only if the batch reports affected rows, so the returned flag and
        // the messages follow the same test.
        long n = se_write.executeUpdate(ls);

        if (n > 0) {
            // The listed users are fetched again for their contact details; each must pass a
            // format check before being contacted.
            RecordSet r = se_read.executeRecordSet("SELECT DISPLAY_NAME,USER_NAME,MOBILE FROM t_users where USER_ID IN (" + Constants.formatString(USER_IDS) + ")");
            String MSISDNS = "";
            for (Record r0 : r) {
                // Only values that pass Constants.isMobileNO become SMS targets, gathered into one
                // comma-separated string.
                if (Constants.isMobileNO(r0.getString("MOBILE"))) {
                    MSISDNS += r0.getString("MOBILE") + ",";
                }
            }
            // Removes the trailing comma, so "a,b," becomes "a,b".
            if (MSISDNS.length() > 1) {
                MSISDNS = MSISDNS.substring(0, MSISDNS.length() - 1);
            }
            String CONTENT = "您的第" + PERIOD_ID + "季度的个人成长体系已被退回，请您重新填写并提交";
            int SMS_TYPE = 1;
            // The joined number string is split back into a list for the SMS call.
            List<String> ls2 = StringUtils2.splitList(MSISDNS, ",", true);
            // The final argument joins the "MW_" prefix, the SMS type and the first 10 characters
            // of DateUtils.now().
            GlobalLogics.getSmsLogic().sendSmsMw(ctx, SMS_TYPE, ls2, CONTENT, "MW_" + String.valueOf(SMS_TYPE) + "_" + DateUtils.now().substring(0, 10));
            //邮件通知
            String title = "第" + PERIOD_ID + "季度的个人成长体系已被退回通知";
            List<String> receivers = new ArrayList<String>();
            for (Record r0 : r) {
                // Email goes to USER_NAME, but only where that login name passes the email address
                // check.
                if (Constants.isEmailAddress(r0.getString("USER_NAME"))) {
                    receivers.add(r0.getString("USER_NAME"));
                }
            }
            // The HTML body is built by the helper below and sent with the "html" type.
            String content = formatPerformanceMailContent(PERIOD_ID);
            sendMail.sendEmailGetReady(receivers, title, content, "html", "", "");
        }

        return n > 0;
    }

    /**
     * Builds the HTML email body: each line is indented with four &nbsp; and closed with <br>, and
     * PERIOD_ID follows the letter Q in the first line.
     */
    private static String formatPerformanceMailContent(String PERIOD_ID) {
        String str1 = "&nbsp;&nbsp;&nbsp;&nbsp;尊敬的小伙伴，您的Q" + PERIOD_ID + "个人成长体系填写有一些问题，可能的问题是：<br>";
        str1 += "&nbsp;&nbsp;&nbsp;&nbsp;1、KPI未按照要求设定；<br>";
        str1 += "&nbsp;&nbsp;&nbsp;&nbsp;2、价值观没有案例。<br>";
        str1 += "&nbsp;&nbsp;&nbsp;&nbsp;请在退回后三日内（不含退回当日），完成修改，并找到上级评估人沟通重新评估成绩。如有问题，请及时联系:人力资源部  王小明   13000000000。<br><br>";
        return str1;
    }
}
