/*
 * Keeps payroll data for two schemes side by side. The older scheme stores named pay columns per
 * user in a settings table and copies them into monthly history snapshots. The newer scheme stores
 * imported monthly rows with generic U and S columns, which can be linked to cash tickets and
 * emailed. Amount columns are written encrypted through Encoders.desEncryptBase64Salary and read
 * back through formatSalaryRecord or formatShowSalary, so any arithmetic first loads a decrypted
 * record. Writes use the executor built on connectionFactory and db, most lookups use the one
 * built on read_connectionFactory and read_db, and init must run first because it fills both.
 * Editing an amount triggers a recompute that derives totals, income tax and net pay and writes
 * them back encrypted: flashSalary for the settings table, autoCount for the import table.
 */
package com.mirifen.service.salary;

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
import com.mirifen.service.mail.sendMail;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements SalaryLogic over SQL tables whose names are held in instance fields. Every query is
 * rebuilt from these fields on each call, so apart from the connection setup done in init the
 * instance keeps no state between calls.
 */
public class SalaryImpl implements SalaryLogic, Initializable {
    private static final Logger L = Logger.getLogger(SalaryImpl.class);

    /**
     * Write-side factory and database name. getSqlExecutor pairs them for inserts, updates and
     * deletes, and for the few reads that must see the write database.
     */
    private ConnectionFactory connectionFactory;
    private String db;
    /**
     * Table names of the older per-user scheme. destroy clears only the first two of these.
     */
    private String salaryHistoryTable = "t_sys_users_salary_history";
    private String salarySettingTable = "t_sys_users_salary_setting";
    /**
     * Account table consulted by getUserErp to match imported rows to existing users.
     */
    private String userTable = "t_users";
    private String userWorkAreaTable = "t_sys_users_workarea";
    private String salaryUserTable = "t_sys_salary_users";
    /**
     * Read-side factory and database name, paired by read_getSqlExecutor for most lookups. A value
     * written through the write side shows up here only if the read database serves the same data.
     */
    private ConnectionFactory read_connectionFactory;
    private String read_db;

    /**
     * Must run before any other method, because every executor is built from the fields set here.
     */
    @Override
    public void init() {
        Configuration conf = GlobalConfig.get();
        // Both factories come from the same "dbcp" lookup, so the read and write executors differ
        // only in the database name taken from the two configuration keys. Null is passed as the
        // fallback for each key.
        this.connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
        this.db = conf.getString("service.user.db", null);
        this.read_connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
        this.read_db = conf.getString("read.service.user.db", null);
    }

    /**
     * Releases the connection setup. Each factory field is replaced with what
     * ConnectionFactory.close returns and the database names are nulled, so init has to run again
     * before any further query. Only two table-name fields are cleared; the others keep their
     * values.
     */
    @Override
    public void destroy() {
        this.salaryHistoryTable = null;
        this.salarySettingTable = null;
        this.connectionFactory = ConnectionFactory.close(this.connectionFactory);
        this.db = null;
        this.read_connectionFactory = ConnectionFactory.close(this.read_connectionFactory);
        this.read_db = null;
    }

    /**
     * Builds a new executor on each call and does not cache it. Methods that need one executor for
     * several statements, such as flashUserAllSalary, create it once and pass it along.
     */
    private SQLExecutor getSqlExecutor() {
        return new SQLExecutor(this.connectionFactory, this.db);
    }

    private SQLExecutor read_getSqlExecutor() {
        return new SQLExecutor(this.read_connectionFactory, this.read_db);
    }

    /**
     * Prepares text for a single-quoted SQL literal by doubling each backslash and each single
     * quote; for example a'b\c becomes a''b\\c. Null passes through as null, so callers that then
     * read length() need non-null input.
     */
    private static String escapeSql(String s) {
        return s == null ? null : s.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Inserts only SALARY_ID and USER_ID and leaves every other column to the database, until
     * updateSalarySetting or updateSalarySettingByImport fills it. Returns false without writing
     * when existsSalarySetting finds a row. The check runs on the read executor and the insert on
     * the write executor.
     */
    @Override
    public boolean saveSalarySetting(String USER_ID) {
        Record rec = this.existsSalarySetting(USER_ID);
        if(!rec.isEmpty()) {
            return false;
        } else {
            // The key is the String.valueOf text of RandomUtils.generateId.
            String SALARY_ID = String.valueOf(RandomUtils.generateId());
            String sql = "INSERT INTO " + this.salarySettingTable + " (SALARY_ID, USER_ID) VALUES (\'" + SALARY_ID + "\',\'" + USER_ID + "\') ";
            SQLExecutor se = this.getSqlExecutor();
            long n = se.executeUpdate(sql);
            return n > 0L;
        }
    }

    /**
     * Stamps LAST_SEND_MAIL_TIME with DateUtils.now(). Returns true only when a settings row
     * matched USER_ID, so a user without a settings row yields false.
     */
    @Override
    public boolean updateSendMailTime(String USER_ID) {
        String sql = "UPDATE " + this.salarySettingTable + " SET LAST_SEND_MAIL_TIME=\'" + DateUtils.now() + "\' WHERE USER_ID=\'" + USER_ID + "\' ";
        SQLExecutor se = this.getSqlExecutor();
        long b = se.executeUpdate(sql);
        return b > 0L;
    }

    /**
     * Selects only USER_ID, so the returned Record is useful only for its isEmpty() test: empty
     * means the user has no settings row yet.
     */
    public Record existsSalarySetting(String USER_ID) {
        String sql = "SELECT USER_ID FROM " + this.salarySettingTable + " WHERE USER_ID=\'" + USER_ID + "\' ";
        SQLExecutor se = this.read_getSqlExecutor();
        return se.executeRecord(sql, null);
    }

    /**
     * Unlike most lookups here, this one binds the user id as a parameter through queryOne. The
     * row then goes through formatSalaryRecord, so callers get decrypted amounts they can read
     * with getFloat0 or getString. A missing row comes back still empty.
     */
    @Override
    public Record singleSalarySetting(String USER_ID) {
        String sql = "SELECT * FROM " + this.salarySettingTable + " WHERE USER_ID=? ";
        SQLExecutor se = this.read_getSqlExecutor();
        Record rec = se.queryOne(sql, USER_ID);
        rec = this.formatSalaryRecord(rec);
        return rec;
    }

    /**
     * With an empty S_YEAR_MONTH only the user filter applies and the query has no ORDER BY, so
     * for a user with several months the database decides which month's row comes back.
     * S_YEAR_MONTH must be non-null because its length is read.
     */
    public Record singleSalaryHistory(String USER_ID, String S_YEAR_MONTH) {
        String sql = "SELECT * FROM " + this.salaryHistoryTable + " WHERE USER_ID=\'" + USER_ID + "\' ";
        if(S_YEAR_MONTH.length() > 0) {
            sql = sql + " AND S_YEAR_MONTH=\'" + S_YEAR_MONTH + "\' ";
        }

        SQLExecutor se = this.read_getSqlExecutor();
        Record rec = se.executeRecord(sql, null);
        rec = this.formatSalaryRecord(rec);
        return rec;
    }

    /**
     * Updates one amount column, then recomputes the derived columns. COLUMN_NAME is spliced into
     * the SQL text, so it is accepted only if it consists of letters, digits and underscores;
     * anything else returns false before any query runs. COLUMN_VALUE must be non-null because its
     * length is read.
     */
    @Override
    public boolean updateSalarySetting(String USER_ID, String COLUMN_NAME, String COLUMN_VALUE) {
        if(COLUMN_NAME == null || !COLUMN_NAME.matches("[A-Za-z0-9_]+")) {
            return false;
        }

        // Blank input becomes "0", so the encrypted column never holds an empty value.
        if(COLUMN_VALUE.length() <= 0) {
            COLUMN_VALUE = "0";
        }

        // d only records whether parsing succeeds. On success the original text is encrypted, not
        // the float, so "12.50" stays "12.50". Any text Float.parseFloat rejects, such as "abc",
        // is replaced by "0".
        float d = 0.0F;

        try {
            d = Float.parseFloat(COLUMN_VALUE);
        } catch (Exception e) {
            COLUMN_VALUE = "0";
        }

        // Both the value and USER_ID are bound as parameters. The value is encrypted first, so the
        // column holds the same encoding that formatSalaryRecord decrypts.
        String sql = "UPDATE " + this.salarySettingTable + " SET " + COLUMN_NAME + "=? WHERE USER_ID=? ";
        SQLExecutor se = this.getSqlExecutor();
        long n = se.update(sql, Encoders.desEncryptBase64Salary(COLUMN_VALUE), USER_ID);
        // Recomputes only when a row changed, reusing the same write executor. A user without a
        // settings row gets false and the derived columns stay untouched. The boolean that
        // flashSalary returns is not folded into the result.
        if(n > 0L) {
            this.flashSalary(USER_ID, se);
        }

        return n > 0L;
    }

    /**
     * Runs the recompute for one user on a new write executor. Returns whether the update of the
     * derived columns matched a row.
     */
    @Override
    public boolean flashSingleUserSalary(String USER_ID) {
        return this.flashSalary(USER_ID, this.getSqlExecutor());
    }

    /**
     * Recomputes the derived pay columns of one user from the decrypted settings row: JXGZ_SJ,
     * YFGZ, the social and housing fund totals, SDS, GESHUI and SHIFAGZ. Reads go through
     * singleSalarySetting on the read executor and the write goes through se, so the input columns
     * must already be saved when this runs. Example: JXGZ 2000 at JXGZ_XS 0.8 gives 1600. With
     * BASE_SALARY 5000 and nothing else, YFGZ is 6600. Personal social 500 and fund 300 give SDS
     * 5800. A GESHUI_QZD of 3500 leaves 2300, taxed 2300*0.1-105 = 125, so SHIFAGZ is 5675.
     */
    public boolean flashSalary(String USER_ID, SQLExecutor se) {
        Record rec = this.singleSalarySetting(USER_ID);
        float JXGZ = rec.getFloat0("JXGZ");
        float JXGZ_XS = rec.getFloat0("JXGZ_XS");
        float JXGZ_SJ = JXGZ * JXGZ_XS;
        float BASE_SALARY = rec.getFloat0("BASE_SALARY");
        float HB = rec.getFloat0("HB");
        float JJ = rec.getFloat0("JJ");
        float DNBT = rec.getFloat0("DNBT");
        float CB = rec.getFloat0("CB");
        float JBF = rec.getFloat0("JBF");
        float JJRXZ = rec.getFloat0("JJRXZ");
        float QQKK = rec.getFloat0("QQKK");
        // Gross pay adds base pay, the actual performance pay and the allowance columns, then
        // subtracts QQKK. Raw JXGZ is not added; only its product with JXGZ_XS is.
        float YFGZ = BASE_SALARY + JXGZ_SJ + HB + JJ + DNBT + CB + JBF + JJRXZ - QQKK;
        // Each intermediate total goes through Constants.getTwoXs and is parsed back into a float,
        // so later steps use the value as that helper formats it. Its output must be plain decimal
        // text, or Float.parseFloat throws NumberFormatException.
        String YFGZ_STR = Constants.getTwoXs(YFGZ);
        YFGZ = Float.parseFloat(YFGZ_STR);
        float GS_YANGLAO = rec.getFloat0("GS_YANGLAO");
        float GS_SHIYE = rec.getFloat0("GS_SHIYE");
        float GS_GONGSHANG = rec.getFloat0("GS_GONGSHANG");
        float GS_SHENGYU = rec.getFloat0("GS_SHENGYU");
        float GS_YILIAO = rec.getFloat0("GS_YILIAO");
        float GS_QITA = rec.getFloat0("GS_QITA");
        // The company social total sums six columns, including GS_GONGSHANG. The personal total
        // below sums five and has no GONGSHANG term.
        float GS_HJ_SB = GS_YANGLAO + GS_SHIYE + GS_GONGSHANG + GS_SHENGYU + GS_YILIAO + GS_QITA;
        String GS_HJ_SB_STR = Constants.getTwoXs(GS_HJ_SB);
        GS_HJ_SB = Float.parseFloat(GS_HJ_SB_STR);
        float GS_GONGJIJIN = rec.getFloat0("GS_GONGJIJIN");
        // Each housing fund total is just the single fund column on that side, stored again under
        // the HJ name.
        float GS_HJ_GJJ = GS_GONGJIJIN;
        float GR_YANGLAO = rec.getFloat0("GR_YANGLAO");
        float GR_SHIYE = rec.getFloat0("GR_SHIYE");
        float GR_SHENGYU = rec.getFloat0("GR_SHENGYU");
        float GR_YILIAO = rec.getFloat0("GR_YILIAO");
        float GR_QITA = rec.getFloat0("GR_QITA");
        float GR_HJ_SB = GR_YANGLAO + GR_SHIYE + GR_SHENGYU + GR_YILIAO + GR_QITA;
        String GR_HJ_SB_STR = Constants.getTwoXs(GR_HJ_SB);
        GR_HJ_SB = Float.parseFloat(GR_HJ_SB_STR);
        float GR_GONGJIJIN = rec.getFloat0("GR_GONGJIJIN");
        float GR_HJ_GJJ = GR_GONGJIJIN;
        // The taxable amount is gross pay minus the personal social total and the personal fund.
        // Company contributions do not reduce it.
        float SDS = YFGZ - GR_HJ_SB - GR_GONGJIJIN;
        String SDS_STR = Constants.getTwoXs(SDS);
        SDS = Float.parseFloat(SDS_STR);
        float LC_FF = rec.getFloat0("LC_FF");
        float QT_FF = rec.getFloat0("QT_FF");
        float GESHUI_QZD = rec.getFloat0("GESHUI_QZD");
        double gs_diff = 0.0;
        float DIFF = 0.0F;
        // DIFF is the part of taxable pay above the GESHUI_QZD threshold; a negative DIFF means no
        // tax. Band upper bounds are inclusive, and the deductions keep the tax continuous at each
        // boundary. At 1500 the first band gives 45, and just above it 1500*0.1-105 also gives 45.
        DIFF = SDS - GESHUI_QZD;
        // progressive income tax brackets with quick deductions
        if(DIFF < 0.0F) {
            gs_diff = 0.0;
        } else if(DIFF >= 0.0F && DIFF <= 1500.0F) {
            gs_diff = DIFF * 0.03;
        } else if(DIFF > 1500.0F && DIFF <= 4500.0F) {
            gs_diff = DIFF * 0.1 - 105.0;
        } else if(DIFF > 4500.0F && DIFF <= 9000.0F) {
            gs_diff = DIFF * 0.2 - 555.0;
        } else if(DIFF > 9000.0F && DIFF <= 35000.0F) {
            gs_diff = DIFF * 0.25 - 1005.0;
        } else if(DIFF > 35000.0F && DIFF <= 55000.0F) {
            gs_diff = DIFF * 0.3 - 2755.0;
        } else if(DIFF > 55000.0F && DIFF <= 80000.0F) {
            gs_diff = DIFF * 0.35 - 5505.0;
        } else {
            // Everything above 80000 falls into the last band, which has no upper bound. For
            // example, DIFF 100000 gives 45000-13505 = 31495.
            gs_diff = DIFF * 0.45 - 13505.0;
        }

        // Rounds the tax to two decimals by formatting it and parsing it back. DecimalFormat uses
        // the default locale's symbols, while Double.parseDouble accepts only a dot as the decimal
        // separator, so the formatted text has to come out with a dot.
        DecimalFormat df = new DecimalFormat("######0.00");
        gs_diff = Double.parseDouble(df.format(gs_diff));
        float SYBX_KK = rec.getFloat0("SYBX_KK");
        float QITA_KK = rec.getFloat0("QITA_KK");
        float OTHER_ADD1 = rec.getFloat0("OTHER_ADD1");
        float OTHER_ADD2 = rec.getFloat0("OTHER_ADD2");
        float OTHER_ADD3 = rec.getFloat0("OTHER_ADD3");
        float OTHER_LESS1 = rec.getFloat0("OTHER_LESS1");
        float OTHER_LESS2 = rec.getFloat0("OTHER_LESS2");
        float OTHER_LESS3 = rec.getFloat0("OTHER_LESS3");
        // Net pay starts from SDS, subtracts the rounded tax and the two deduction columns, adds
        // the three OTHER_ADD columns and subtracts the three OTHER_LESS columns. Unlike the
        // totals above, it is not passed through getTwoXs before saving.
        float SHIFAGZ = SDS - (float)gs_diff - SYBX_KK - QITA_KK + OTHER_ADD1 + OTHER_ADD2 + OTHER_ADD3 - OTHER_LESS1 - OTHER_LESS2 - OTHER_LESS3;
        // All nine derived columns are written in one statement. Each is the String.valueOf text
        // of its float or double, encrypted, and USER_ID is bound. GESHUI is written from a
        // double, so its text follows Double's formatting.
        String sql2 = "UPDATE " + this.salarySettingTable + " SET JXGZ_SJ=\'" + Encoders.desEncryptBase64Salary(String.valueOf(JXGZ_SJ)) + "\',YFGZ=\'" + Encoders.desEncryptBase64Salary(String.valueOf(YFGZ)) + "\',GS_HJ_SB=\'" + Encoders.desEncryptBase64Salary(String.valueOf(GS_HJ_SB)) + "\',GR_HJ_SB=\'" + Encoders.desEncryptBase64Salary(String.valueOf(GR_HJ_SB)) + "\',SDS=\'" + Encoders.desEncryptBase64Salary(String.valueOf(SDS)) + "\',GESHUI=\'" + Encoders.desEncryptBase64Salary(String.valueOf(gs_diff)) + "\',SHIFAGZ=\'" + Encoders.desEncryptBase64Salary(String.valueOf(SHIFAGZ)) + "\',GS_HJ_GJJ=\'" + Encoders.desEncryptBase64Salary(String.valueOf(GS_HJ_GJJ)) + "\',GR_HJ_GJJ=\'" + Encoders.desEncryptBase64Salary(String.valueOf(GR_HJ_GJJ)) + "\'  WHERE USER_ID=? ";
        long n = se.update(sql2, USER_ID);
        return n > 0L;
    }

    /**
     * Returns one page of active salary users with their decrypted settings merged in, plus paging
     * metadata. The count query and the page query are built with the same filters in the same
     * order, so ROWS_COUNT and DATAS describe the same set. SEARCH_STR is escaped before it goes
     * inside the LIKE patterns, while WORK_AREA, START_TIME and END_TIME are placed as given. All
     * four must be non-null because their lengths are read.
     */
    @Override
    public Record getAllUserSalaryPageList(Context ctx, String SEARCH_STR, String WORK_AREA, int page, int count, String START_TIME, String END_TIME) {
        SQLExecutor se = this.read_getSqlExecutor();
        SEARCH_STR = escapeSql(SEARCH_STR);
        String sql0 = "SELECT COUNT(*) AS COUNT1 FROM " + this.salaryUserTable + "  WHERE DELETE_TIME IS NULL ";
        if(SEARCH_STR.length() > 0) {
            sql0 = sql0 + " AND (DISPLAY_NAME LIKE \'%" + SEARCH_STR + "%\' OR USER_NAME LIKE \'%" + SEARCH_STR + "%\') ";
        }

        // A WORK_AREA of "999" or empty means all areas; any other value must match exactly.
        if(!WORK_AREA.equals("999") && WORK_AREA.length() > 0) {
            sql0 = sql0 + " AND WORK_AREA=\'" + WORK_AREA + "\' ";
        }

        // Both IN_DATE bounds are inclusive. The inputs are passed as quoted text and compared
        // against whatever type the column has.
        if(START_TIME.length() > 0) {
            sql0 = sql0 + " AND IN_DATE >= \'" + START_TIME + "\' ";
        }

        if(END_TIME.length() > 0) {
            sql0 = sql0 + " AND IN_DATE <= \'" + END_TIME + "\' ";
        }

        // The page count rounds up. 45 rows at count 20 give 45 % 20 = 5, so 45/20 + 1 = 3 pages;
        // 40 rows give exactly 2, and no rows give 0. When rows exist, count must be positive,
        // because a modulo by zero throws ArithmeticException.
        int rowNum = (int)se.executeRecord(sql0, null).getInt("COUNT1");
        int page_count = 0;
        if(rowNum > 0) {
            if(rowNum % count == 0) {
                page_count = rowNum / count;
            } else {
                page_count = rowNum / count + 1;
            }
        }

        String sql = "SELECT USER_ID,USER_NAME,DISPLAY_NAME,ID_CARD,BANK_CARD,IN_DATE,R_DATE,WORK_AREA FROM " + this.salaryUserTable + " WHERE DELETE_TIME IS NULL  ";
        if(SEARCH_STR.length() > 0) {
            sql = sql + " AND (DISPLAY_NAME LIKE \'%" + SEARCH_STR + "%\' OR USER_NAME LIKE \'%" + SEARCH_STR + "%\') ";
        }

        if(!WORK_AREA.equals("999") && WORK_AREA.length() > 0) {
            sql = sql + " AND WORK_AREA=\'" + WORK_AREA + "\' ";
        }

        if(START_TIME.length() > 0) {
            sql = sql + " AND IN_DATE >= \'" + START_TIME + "\' ";
        }

        if(END_TIME.length() > 0) {
            sql = sql + " AND IN_DATE <= \'" + END_TIME + "\' ";
        }

        // Pages are 1-based. Page 0 and page 1 both map to offset 0, and page 3 at count 20 maps
        // to offset 40.
        int p = 0;
        if(page != 0 && page != 1) {
            p = (page - 1) * count;
        } else {
            p = 0;
        }

        // Uses the LIMIT offset,count form. Rows are grouped by WORK_AREA with the newest IN_DATE
        // first inside each area, and this order decides which rows land on each page.
        sql = sql + " ORDER BY WORK_AREA ASC,IN_DATE DESC LIMIT " + p + "," + count + " ";
        RecordSet recs = se.executeRecordSet(sql, null);
        // Each listed row triggers one more settings query, and copyTo merges the decrypted
        // settings columns into the user row. A page of 20 therefore costs 20 extra lookups.
        if(recs.size() > 0) {
            for (Record rec : recs) {
                Record rec_s = this.singleSalarySetting(rec.getString("USER_ID"));
                rec_s.copyTo(rec);
            }
        }

        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        // CURRENT_PAGE reports 1 for page 0, matching the offset rule above, so callers never see
        // page 0 echoed back.
        if(page != 0 && page != 1) {
            out_rec.put("CURRENT_PAGE", page);
        } else {
            out_rec.put("CURRENT_PAGE", 1);
        }

        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);
        return out_rec;
    }

    /**
     * Uses the same paging as getAllUserSalaryPageList, but lists only users who have a history
     * row for YEAR_MONTH. Each row is merged with that month's decrypted history instead of the
     * current settings.
     */
    @Override
    public Record getAllUserSalaryHistoryPageList(Context ctx, String YEAR_MONTH, String SEARCH_STR, String WORK_AREA, int page, int count, String START_TIME, String END_TIME) {
        SQLExecutor se = this.read_getSqlExecutor();
        SEARCH_STR = escapeSql(SEARCH_STR);
        String sql0 = "SELECT COUNT(*) AS COUNT1 FROM " + this.salaryUserTable + "  WHERE DELETE_TIME IS NULL ";
        if(SEARCH_STR.length() > 0) {
            sql0 = sql0 + " AND (DISPLAY_NAME LIKE \'%" + SEARCH_STR + "%\' OR USER_NAME LIKE \'%" + SEARCH_STR + "%\') ";
        }

        if(!WORK_AREA.equals("999") && WORK_AREA.length() > 0) {
            sql0 = sql0 + " AND WORK_AREA=\'" + WORK_AREA + "\' ";
        }

        // The month subquery is added to both the count and the page query. Leaving it out of
        // either would make ROWS_COUNT disagree with the listed rows.
        sql0 = sql0 + " AND USER_ID IN (SELECT USER_ID FROM " + this.salaryHistoryTable + " WHERE S_YEAR_MONTH=\'" + YEAR_MONTH + "\')";
        if(START_TIME.length() > 0) {
            sql0 = sql0 + " AND IN_DATE >= \'" + START_TIME + "\' ";
        }

        if(END_TIME.length() > 0) {
            sql0 = sql0 + " AND IN_DATE <= \'" + END_TIME + "\' ";
        }

        int rowNum = (int)se.executeRecord(sql0, null).getInt("COUNT1");
        int page_count = 0;
        if(rowNum > 0) {
            if(rowNum % count == 0) {
                page_count = rowNum / count;
            } else {
                page_count = rowNum / count + 1;
            }
        }

        String sql = "SELECT USER_ID,USER_NAME,DISPLAY_NAME,ID_CARD,BANK_CARD,IN_DATE,R_DATE,WORK_AREA FROM " + this.salaryUserTable + " WHERE DELETE_TIME IS NULL ";
        if(SEARCH_STR.length() > 0) {
            sql = sql + " AND (DISPLAY_NAME LIKE \'%" + SEARCH_STR + "%\' OR USER_NAME LIKE \'%" + SEARCH_STR + "%\') ";
        }

        if(!WORK_AREA.equals("999") && WORK_AREA.length() > 0) {
            sql = sql + " AND WORK_AREA=\'" + WORK_AREA + "\' ";
        }

        sql = sql + " AND USER_ID IN (SELECT USER_ID FROM " + this.salaryHistoryTable + " WHERE S_YEAR_MONTH=\'" + YEAR_MONTH + "\')";
        if(START_TIME.length() > 0) {
            sql = sql + " AND IN_DATE >= \'" + START_TIME + "\' ";
        }

        if(END_TIME.length() > 0) {
            sql = sql + " AND IN_DATE <= \'" + END_TIME + "\' ";
        }

        int p = 0;
        if(page != 0 && page != 1) {
            p = (page - 1) * count;
        } else {
            p = 0;
        }

        sql = sql + " ORDER BY WORK_AREA ASC,IN_DATE DESC LIMIT " + p + "," + count + " ";
        RecordSet recs = se.executeRecordSet(sql, null);
        if(recs.size() > 0) {
            for (Record rec : recs) {
                // When the history lookup comes back empty, nothing is merged, so that user keeps
                // only the profile columns.
                Record rec_s = this.singleSalaryHistory(rec.getString("USER_ID"), YEAR_MONTH);
                if(!rec_s.isEmpty()) {
                    rec_s.copyTo(rec);
                }
            }
        }

        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if(page != 0 && page != 1) {
            out_rec.put("CURRENT_PAGE", page);
        } else {
            out_rec.put("CURRENT_PAGE", 1);
        }

        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);
        return out_rec;
    }

    /**
     * Builds an export grouped by work area: one record per area, carrying its active users' rows
     * for S_YEAR_MONTH and the per-area sum of every amount column. It runs one user query per
     * area and one history query per user.
     */
    @Override
    public RecordSet getAllUserSalaryExport(String S_YEAR_MONTH) {
        String sql = "SELECT AREA_ID,AREA_NAME FROM " + this.userWorkAreaTable + " ORDER BY AREA_ID ";
        SQLExecutor se = this.read_getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);

        for (Record rec : recs) {
            int AREA_ID = (int)rec.getInt("AREA_ID");
            float jbgz = 0.0F;
            float gr_sb = 0.0F;
            float gs_sb = 0.0F;
            float gr_gjj = 0.0F;
            float gs_gjj = 0.0F;
            float sf = 0.0F;
            float jxgz_hj = 0.0F;
            float JXGZ_SJ_hj = 0.0F;
            float HB_hj = 0.0F;
            float JJ_hj = 0.0F;
            float DNBT_hj = 0.0F;
            float CB_hj = 0.0F;
            float JBF_hj = 0.0F;
            float JJRXZ_hj = 0.0F;
            float QQKK_hj = 0.0F;
            float YFGZ_hj = 0.0F;
            float GS_YANGLAO_hj = 0.0F;
            float GS_SHIYE_hj = 0.0F;
            float GS_GONGSHANG_hj = 0.0F;
            float GS_SHENGYU_hj = 0.0F;
            float GS_YILIAO_hj = 0.0F;
            float GS_QITA_hj = 0.0F;
            float GS_GONGJIJIN_hj = 0.0F;
            float GS_HJ_SB_hj = 0.0F;
            float GR_YANGLAO_hj = 0.0F;
            float GR_SHIYE_hj = 0.0F;
            float GR_SHENGYU_hj = 0.0F;
            float GR_YILIAO_hj = 0.0F;
            float GR_QITA_hj = 0.0F;
            float GR_GONGJIJIN_hj = 0.0F;
            float GR_HJ_SB_hj = 0.0F;
            float GR_HJ_GJJ_hj = 0.0F;
            float SDS_hj = 0.0F;
            float LC_FF_hj = 0.0F;
            float QT_FF_hj = 0.0F;
            float GESHUI_hj = 0.0F;
            float SYBX_KK_hj = 0.0F;
            float QITA_KK_hj = 0.0F;
            float SHIFAGZ_hj = 0.0F;
            float OTHER_ADD1_hj = 0.0F;
            float OTHER_ADD2_hj = 0.0F;
            float OTHER_ADD3_hj = 0.0F;
            float OTHER_LESS1_hj = 0.0F;
            float OTHER_LESS2_hj = 0.0F;
            float OTHER_LESS3_hj = 0.0F;
            // Users are matched on WORK_AREA equal to the text of the area's AREA_ID and sorted by
            // DISPLAY_NAME. Soft-deleted users are left out.
            String sql1 = "SELECT USER_ID,WORK_AREA,BANK_CARD,ID_CARD,DISPLAY_NAME FROM " + this.salaryUserTable + " WHERE WORK_AREA=\'" + AREA_ID + "\' AND DELETE_TIME IS NULL  ORDER BY DISPLAY_NAME";
            RecordSet recs1 = se.executeRecordSet(sql1, null);

            for (Record rec1 : recs1) {
                rec1.put("AREA_NAME", rec.getString("AREA_NAME"));
                // reportSalaryHistoryAllColumns fills "0.0" for every amount when the user has no
                // row that month. Such users still appear in the export and add nothing to the
                // totals.
                Record rec_history = this.reportSalaryHistoryAllColumns(rec1.getString("USER_ID"), S_YEAR_MONTH);
                rec_history.copyTo(rec1);
                if(!rec_history.isEmpty()) {
                    // jbgz feeds BASE_SALARY_HJ. Both sf and SHIFAGZ_hj sum SHIFAGZ, so SF and
                    // SHIFAGZ_HJ carry the same value.
                    jbgz += rec_history.getFloat0("BASE_SALARY");
                    gs_sb += rec_history.getFloat0("GS_HJ_SB");
                    gr_sb += rec_history.getFloat0("GR_HJ_SB");
                    gs_gjj += rec_history.getFloat0("GS_HJ_GJJ");
                    gr_gjj += rec_history.getFloat0("GR_HJ_GJJ");
                    sf += rec_history.getFloat0("SHIFAGZ");
                    jxgz_hj += rec_history.getFloat0("JXGZ");
                    JXGZ_SJ_hj += rec_history.getFloat0("JXGZ_SJ");
                    HB_hj += rec_history.getFloat0("HB");
                    JJ_hj += rec_history.getFloat0("JJ");
                    DNBT_hj += rec_history.getFloat0("DNBT");
                    CB_hj += rec_history.getFloat0("CB");
                    JBF_hj += rec_history.getFloat0("JBF");
                    JJRXZ_hj += rec_history.getFloat0("JJRXZ");
                    QQKK_hj += rec_history.getFloat0("QQKK");
                    YFGZ_hj += rec_history.getFloat0("YFGZ");
                    GS_YANGLAO_hj += rec_history.getFloat0("GS_YANGLAO");
                    GS_SHIYE_hj += rec_history.getFloat0("GS_SHIYE");
                    GS_GONGSHANG_hj += rec_history.getFloat0("GS_GONGSHANG");
                    GS_SHENGYU_hj += rec_history.getFloat0("GS_SHENGYU");
                    GS_YILIAO_hj += rec_history.getFloat0("GS_YILIAO");
                    GS_QITA_hj += rec_history.getFloat0("GS_QITA");
                    GS_GONGJIJIN_hj += rec_history.getFloat0("GS_GONGJIJIN");
                    GS_HJ_SB_hj += rec_history.getFloat0("GS_HJ_SB");
                    GR_YANGLAO_hj += rec_history.getFloat0("GR_YANGLAO");
                    GR_SHIYE_hj += rec_history.getFloat0("GR_SHIYE");
                    GR_SHENGYU_hj += rec_history.getFloat0("GR_SHENGYU");
                    GR_YILIAO_hj += rec_history.getFloat0("GR_YILIAO");
                    GR_QITA_hj += rec_history.getFloat0("GR_QITA");
                    GR_GONGJIJIN_hj += rec_history.getFloat0("GR_GONGJIJIN");
                    GR_HJ_SB_hj += rec_history.getFloat0("GR_HJ_SB");
                    GR_HJ_GJJ_hj += rec_history.getFloat0("GR_HJ_GJJ");
                    SDS_hj += rec_history.getFloat0("SDS");
                    LC_FF_hj += rec_history.getFloat0("LC_FF");
                    QT_FF_hj += rec_history.getFloat0("QT_FF");
                    GESHUI_hj += rec_history.getFloat0("GESHUI");
                    SYBX_KK_hj += rec_history.getFloat0("SYBX_KK");
                    QITA_KK_hj += rec_history.getFloat0("QITA_KK");
                    SHIFAGZ_hj += rec_history.getFloat0("SHIFAGZ");
                    OTHER_ADD1_hj += rec_history.getFloat0("OTHER_ADD1");
                    OTHER_ADD2_hj += rec_history.getFloat0("OTHER_ADD2");
                    OTHER_ADD3_hj += rec_history.getFloat0("OTHER_ADD3");
                    OTHER_LESS1_hj += rec_history.getFloat0("OTHER_LESS1");
                    OTHER_LESS2_hj += rec_history.getFloat0("OTHER_LESS2");
                    OTHER_LESS3_hj += rec_history.getFloat0("OTHER_LESS3");
                }
            }

            // The user list is stored as the RecordSet's toString text, not as a nested RecordSet.
            // Every total is stored as String.valueOf of its float, so 1234.5 becomes "1234.5".
            rec.put("USER_SALARYS", recs1.toString());
            rec.put("BASE_SALARY_HJ", String.valueOf(jbgz));
            rec.put("GRSB_HJ", String.valueOf(gr_sb));
            rec.put("GSSB_HJ", String.valueOf(gs_sb));
            rec.put("GRGJJ_HJ", String.valueOf(gr_gjj));
            rec.put("GSGJJ_HJ", String.valueOf(gs_gjj));
            rec.put("JXGZ_HJ", String.valueOf(jxgz_hj));
            rec.put("JXGZ_SJ_HJ", String.valueOf(JXGZ_SJ_hj));
            rec.put("HB_HJ", String.valueOf(HB_hj));
            rec.put("JJ_HJ", String.valueOf(JJ_hj));
            rec.put("DNBT_HJ", String.valueOf(DNBT_hj));
            rec.put("CB_HJ", String.valueOf(CB_hj));
            rec.put("JBF_HJ", String.valueOf(JBF_hj));
            rec.put("JJRXZ_HJ", String.valueOf(JJRXZ_hj));
            rec.put("QQKK_HJ", String.valueOf(QQKK_hj));
            rec.put("YFGZ_HJ", String.valueOf(YFGZ_hj));
            rec.put("GS_YANGLAO_HJ", String.valueOf(GS_YANGLAO_hj));
            rec.put("GS_SHIYE_HJ", String.valueOf(GS_SHIYE_hj));
            rec.put("GS_GONGSHANG_HJ", String.valueOf(GS_GONGSHANG_hj));
            rec.put("GS_SHENGYU_HJ", String.valueOf(GS_SHENGYU_hj));
            rec.put("GS_YILIAO_HJ", String.valueOf(GS_YILIAO_hj));
            rec.put("GS_QITA_HJ", String.valueOf(GS_QITA_hj));
            rec.put("GS_GONGJIJIN_HJ", String.valueOf(GS_GONGJIJIN_hj));
            rec.put("GS_HJ_SB_HJ", String.valueOf(GS_HJ_SB_hj));
            rec.put("GR_YANGLAO_HJ", String.valueOf(GR_YANGLAO_hj));
            rec.put("GR_SHIYE_HJ", String.valueOf(GR_SHIYE_hj));
            rec.put("GR_SHENGYU_HJ", String.valueOf(GR_SHENGYU_hj));
            rec.put("GR_YILIAO_HJ", String.valueOf(GR_YILIAO_hj));
            rec.put("GR_QITA_HJ", String.valueOf(GR_QITA_hj));
            rec.put("GR_GONGJIJIN_HJ", String.valueOf(GR_GONGJIJIN_hj));
            rec.put("GR_HJ_SB_HJ", String.valueOf(GR_HJ_SB_hj));
            rec.put("GR_HJ_GJJ_HJ", String.valueOf(GR_HJ_GJJ_hj));
            rec.put("SDS_HJ", String.valueOf(SDS_hj));
            rec.put("LC_FF_HJ", String.valueOf(LC_FF_hj));
            rec.put("QT_FF_HJ", String.valueOf(QT_FF_hj));
            rec.put("GESHUI_HJ", String.valueOf(GESHUI_hj));
            rec.put("SYBX_KK_HJ", String.valueOf(SYBX_KK_hj));
            rec.put("QITA_KK_HJ", String.valueOf(QITA_KK_hj));
            rec.put("SHIFAGZ_HJ", String.valueOf(SHIFAGZ_hj));
            rec.put("OTHER_ADD1_HJ", String.valueOf(OTHER_ADD1_hj));
            rec.put("OTHER_ADD2_HJ", String.valueOf(OTHER_ADD2_hj));
            rec.put("OTHER_ADD3_HJ", String.valueOf(OTHER_ADD3_hj));
            rec.put("OTHER_LESS1_HJ", String.valueOf(OTHER_LESS1_hj));
            rec.put("OTHER_LESS2_HJ", String.valueOf(OTHER_LESS2_hj));
            rec.put("OTHER_LESS3_HJ", String.valueOf(OTHER_LESS3_hj));
            rec.put("SF", String.valueOf(sf));
        }

        return recs;
    }

    /**
     * Lists decrypted history rows joined with the user's DISPLAY_NAME and IN_DATE. An empty
     * USER_ID or SEL_YEAR_MONTH drops that filter, and the WHERE 1=1 base lets every filter begin
     * with AND. Both arguments must be non-null.
     */
    @Override
    public RecordSet getUserSalaryHistory(String USER_ID, String SEL_YEAR_MONTH) {
        SQLExecutor se = this.read_getSqlExecutor();
        String sql = "SELECT S.*,U.DISPLAY_NAME,U.IN_DATE FROM " + this.salaryHistoryTable + " S INNER JOIN " + this.salaryUserTable + " U ON S.USER_ID=U.USER_ID WHERE 1=1 ";
        if(USER_ID.length() > 0) {
            sql = sql + " AND U.USER_ID=\'" + USER_ID + "\' ";
        }

        if(SEL_YEAR_MONTH.length() > 0) {
            sql = sql + " AND S.S_YEAR_MONTH=\'" + SEL_YEAR_MONTH + "\' ";
        }

        sql = sql + "  ORDER BY U.IN_DATE DESC,S.S_YEAR_MONTH DESC ";
        RecordSet recs = se.executeRecordSet(sql, null);

        // formatSalaryRecord writes into the record it receives and returns that same object. The
        // rows held in recs are therefore decrypted, even though only the loop variable is
        // reassigned.
        for (Record rec : recs) {
            rec = this.formatSalaryRecord(rec);
        }

        return recs;
    }

    /**
     * Snapshots the user's current decrypted settings into the history row for S_YEAR and S_MONTH,
     * encrypting each value again. existsSalaryHistory picks the branch: if no row exists one is
     * inserted, otherwise the existing row is overwritten and its CREATE_TIME refreshed. Derived
     * columns are copied as stored, so flashSalary has to run first for the snapshot to hold
     * current totals.
     */
    @Override
    public boolean saveSalaryHistory(String USER_ID, String S_YEAR, String S_MONTH) {
        Record rec = this.existsSalaryHistory(USER_ID, S_YEAR, S_MONTH);
        Record rec_setting = this.singleSalarySetting(USER_ID);
        // S_YEAR_MONTH is the two parts joined by a hyphen, with no padding added. The reports
        // that filter on S_YEAR_MONTH match only when callers pass the month text in the same form
        // each time.
        String YEAR_MONTH = S_YEAR + "-" + S_MONTH;
        String ALL_SALARY = rec_setting.getString("ALL_SALARY");
        String BASE_SALARY = rec_setting.getString("BASE_SALARY");
        String JXGZ = rec_setting.getString("JXGZ");
        String JXGZ_XS = rec_setting.getString("JXGZ_XS");
        String JXGZ_SJ = rec_setting.getString("JXGZ_SJ");
        String HB = rec_setting.getString("HB");
        String JJ = rec_setting.getString("JJ");
        String DNBT = rec_setting.getString("DNBT");
        String CB = rec_setting.getString("CB");
        String JBF = rec_setting.getString("JBF");
        String JJRXZ = rec_setting.getString("JJRXZ");
        String QQKK = rec_setting.getString("QQKK");
        String YFGZ = rec_setting.getString("YFGZ");
        String JS = rec_setting.getString("JS");
        String GS_YANGLAO = rec_setting.getString("GS_YANGLAO");
        String GS_SHIYE = rec_setting.getString("GS_SHIYE");
        String GS_GONGSHANG = rec_setting.getString("GS_GONGSHANG");
        String GS_SHENGYU = rec_setting.getString("GS_SHENGYU");
        String GS_YILIAO = rec_setting.getString("GS_YILIAO");
        String GS_QITA = rec_setting.getString("GS_QITA");
        String GS_GONGJIJIN = rec_setting.getString("GS_GONGJIJIN");
        String GS_HJ_SB = rec_setting.getString("GS_HJ_SB");
        String GS_HJ_GJJ = rec_setting.getString("GS_HJ_GJJ");
        String GR_YANGLAO = rec_setting.getString("GR_YANGLAO");
        String GR_SHIYE = rec_setting.getString("GR_SHIYE");
        String GR_SHENGYU = rec_setting.getString("GR_SHENGYU");
        String GR_YILIAO = rec_setting.getString("GR_YILIAO");
        String GR_QITA = rec_setting.getString("GR_QITA");
        String GR_GONGJIJIN = rec_setting.getString("GR_GONGJIJIN");
        String GR_HJ_SB = rec_setting.getString("GR_HJ_SB");
        String GR_HJ_GJJ = rec_setting.getString("GR_HJ_GJJ");
        String SDS = rec_setting.getString("SDS");
        String LC_FF = rec_setting.getString("LC_FF");
        String QT_FF = rec_setting.getString("QT_FF");
        String GESHUI_QZD = rec_setting.getString("GESHUI_QZD");
        String GESHUI = rec_setting.getString("GESHUI");
        String SYBX_KK = rec_setting.getString("SYBX_KK");
        String QITA_KK = rec_setting.getString("QITA_KK");
        String SHIFAGZ = rec_setting.getString("SHIFAGZ");
        String OTHER_ADD1 = rec_setting.getString("OTHER_ADD1");
        String OTHER_ADD2 = rec_setting.getString("OTHER_ADD2");
        String OTHER_ADD3 = rec_setting.getString("OTHER_ADD3");
        String OTHER_LESS1 = rec_setting.getString("OTHER_LESS1");
        String OTHER_LESS2 = rec_setting.getString("OTHER_LESS2");
        String OTHER_LESS3 = rec_setting.getString("OTHER_LESS3");
        // A new HISTORY_ID is generated on every call, but only the insert branch uses it.
        String HISTORY_ID = String.valueOf(RandomUtils.generateId());
        SQLExecutor se = this.getSqlExecutor();
        long n = 0L;
        String sql = "";
        if(rec.isEmpty()) {
            // The column list and the VALUES list must stay in the same order. CREATE_TIME gets
            // DateUtils.now().
            sql = "INSERT INTO " + this.salaryHistoryTable + " (HISTORY_ID,USER_ID,S_YEAR,S_MONTH,CREATE_TIME,S_YEAR_MONTH,ALL_SALARY,BASE_SALARY,JXGZ,JXGZ_XS,JXGZ_SJ,HB,JJ,DNBT,CB,JBF,JJRXZ,QQKK,YFGZ,JS,GS_YANGLAO,GS_SHIYE,GS_GONGSHANG,GS_SHENGYU,GS_YILIAO,GS_QITA,GS_GONGJIJIN,GS_HJ_SB,GS_HJ_GJJ,GR_YANGLAO,GR_SHIYE,GR_SHENGYU,GR_YILIAO,GR_QITA,GR_GONGJIJIN,GR_HJ_SB,GR_HJ_GJJ,SDS,LC_FF,QT_FF,GESHUI_QZD,GESHUI,SYBX_KK,QITA_KK,SHIFAGZ,OTHER_ADD1,OTHER_ADD2,OTHER_ADD3,OTHER_LESS1,OTHER_LESS2,OTHER_LESS3) VALUES (\'" + HISTORY_ID + "\',\'" + USER_ID + "\',\'" + S_YEAR + "\',\'" + S_MONTH + "\',\'" + DateUtils.now() + "\',\'" + YEAR_MONTH + "\',\'" + Encoders.desEncryptBase64Salary(ALL_SALARY) + "\',\'" + Encoders.desEncryptBase64Salary(BASE_SALARY) + "\',\'" + Encoders.desEncryptBase64Salary(JXGZ) + "\',\'" + Encoders.desEncryptBase64Salary(JXGZ_XS) + "\',\'" + Encoders.desEncryptBase64Salary(JXGZ_SJ) + "\',\'" + Encoders.desEncryptBase64Salary(HB) + "\',\'" + Encoders.desEncryptBase64Salary(JJ) + "\',\'" + Encoders.desEncryptBase64Salary(DNBT) + "\',\'" + Encoders.desEncryptBase64Salary(CB) + "\',\'" + Encoders.desEncryptBase64Salary(JBF) + "\',\'" + Encoders.desEncryptBase64Salary(JJRXZ) + "\',\'" + Encoders.desEncryptBase64Salary(QQKK) + "\',\'" + Encoders.desEncryptBase64Salary(YFGZ) + "\',\'" + Encoders.desEncryptBase64Salary(JS) + "\',\'" + Encoders.desEncryptBase64Salary(GS_YANGLAO) + "\',\'" + Encoders.desEncryptBase64Salary(GS_SHIYE) + "\',\'" + Encoders.desEncryptBase64Salary(GS_GONGSHANG) + "\',\'" + Encoders.desEncryptBase64Salary(GS_SHENGYU) + "\',\'" + Encoders.desEncryptBase64Salary(GS_YILIAO) + "\',\'" + Encoders.desEncryptBase64Salary(GS_QITA) + "\',\'" + Encoders.desEncryptBase64Salary(GS_GONGJIJIN) + "\',\'" + Encoders.desEncryptBase64Salary(GS_HJ_SB) + "\',\'" + Encoders.desEncryptBase64Salary(GS_HJ_GJJ) + "\',\'" + Encoders.desEncryptBase64Salary(GR_YANGLAO) + "\',\'" + Encoders.desEncryptBase64Salary(GR_SHIYE) + "\',\'" + Encoders.desEncryptBase64Salary(GR_SHENGYU) + "\',\'" + Encoders.desEncryptBase64Salary(GR_YILIAO) + "\',\'" + Encoders.desEncryptBase64Salary(GR_QITA) + "\',\'" + Encoders.desEncryptBase64Salary(GR_GONGJIJIN) + "\',\'" + Encoders.desEncryptBase64Salary(GR_HJ_SB) + "\',\'" + Encoders.desEncryptBase64Salary(GR_HJ_GJJ) + "\',\'" + Encoders.desEncryptBase64Salary(SDS) + "\',\'" + Encoders.desEncryptBase64Salary(LC_FF) + "\',\'" + Encoders.desEncryptBase64Salary(QT_FF) + "\',\'" + Encoders.desEncryptBase64Salary(GESHUI_QZD) + "\',\'" + Encoders.desEncryptBase64Salary(GESHUI) + "\',\'" + Encoders.desEncryptBase64Salary(SYBX_KK) + "\',\'" + Encoders.desEncryptBase64Salary(QITA_KK) + "\',\'" + Encoders.desEncryptBase64Salary(SHIFAGZ) + "\',\'" + Encoders.desEncryptBase64Salary(OTHER_ADD1) + "\',\'" + Encoders.desEncryptBase64Salary(OTHER_ADD2) + "\',\'" + Encoders.desEncryptBase64Salary(OTHER_ADD3) + "\',\'" + Encoders.desEncryptBase64Salary(OTHER_LESS1) + "\',\'" + Encoders.desEncryptBase64Salary(OTHER_LESS2) + "\',\'" + Encoders.desEncryptBase64Salary(OTHER_LESS3) + "\') ";
            n = se.executeUpdate(sql);
        } else {
            // The update matches on USER_ID, S_YEAR and S_MONTH separately, the same keys
            // existsSalaryHistory uses, rather than on S_YEAR_MONTH.
            sql = "UPDATE " + this.salaryHistoryTable + " SET ALL_SALARY=\'" + Encoders.desEncryptBase64Salary(ALL_SALARY) + "\',BASE_SALARY=\'" + Encoders.desEncryptBase64Salary(BASE_SALARY) + "\',JXGZ=\'" + Encoders.desEncryptBase64Salary(JXGZ) + "\',JXGZ_XS=\'" + Encoders.desEncryptBase64Salary(JXGZ_XS) + "\',JXGZ_SJ=\'" + Encoders.desEncryptBase64Salary(JXGZ_SJ) + "\',HB=\'" + Encoders.desEncryptBase64Salary(HB) + "\',JJ=\'" + Encoders.desEncryptBase64Salary(JJ) + "\',DNBT=\'" + Encoders.desEncryptBase64Salary(DNBT) + "\',CB=\'" + Encoders.desEncryptBase64Salary(CB) + "\',JBF=\'" + Encoders.desEncryptBase64Salary(JBF) + "\',JJRXZ=\'" + Encoders.desEncryptBase64Salary(JJRXZ) + "\',QQKK=\'" + Encoders.desEncryptBase64Salary(QQKK) + "\',YFGZ=\'" + Encoders.desEncryptBase64Salary(YFGZ) + "\',JS=\'" + Encoders.desEncryptBase64Salary(JS) + "\',GS_YANGLAO=\'" + Encoders.desEncryptBase64Salary(GS_YANGLAO) + "\',GS_SHIYE=\'" + Encoders.desEncryptBase64Salary(GS_SHIYE) + "\',GS_GONGSHANG=\'" + Encoders.desEncryptBase64Salary(GS_GONGSHANG) + "\',GS_SHENGYU=\'" + Encoders.desEncryptBase64Salary(GS_SHENGYU) + "\',GS_YILIAO=\'" + Encoders.desEncryptBase64Salary(GS_YILIAO) + "\',GS_QITA=\'" + Encoders.desEncryptBase64Salary(GS_QITA) + "\',GS_GONGJIJIN=\'" + Encoders.desEncryptBase64Salary(GS_GONGJIJIN) + "\',GS_HJ_SB=\'" + Encoders.desEncryptBase64Salary(GS_HJ_SB) + "\',GS_HJ_GJJ=\'" + Encoders.desEncryptBase64Salary(GS_HJ_GJJ) + "\',GR_YANGLAO=\'" + Encoders.desEncryptBase64Salary(GR_YANGLAO) + "\',GR_SHIYE=\'" + Encoders.desEncryptBase64Salary(GR_SHIYE) + "\',GR_SHENGYU=\'" + Encoders.desEncryptBase64Salary(GR_SHENGYU) + "\',GR_YILIAO=\'" + Encoders.desEncryptBase64Salary(GR_YILIAO) + "\',GR_QITA=\'" + Encoders.desEncryptBase64Salary(GR_QITA) + "\',GR_GONGJIJIN=\'" + Encoders.desEncryptBase64Salary(GR_GONGJIJIN) + "\',GR_HJ_SB=\'" + Encoders.desEncryptBase64Salary(GR_HJ_SB) + "\',GR_HJ_GJJ=\'" + Encoders.desEncryptBase64Salary(GR_HJ_GJJ) + "\',SDS=\'" + Encoders.desEncryptBase64Salary(SDS) + "\',LC_FF=\'" + Encoders.desEncryptBase64Salary(LC_FF) + "\',QT_FF=\'" + Encoders.desEncryptBase64Salary(QT_FF) + "\',GESHUI_QZD=\'" + Encoders.desEncryptBase64Salary(GESHUI_QZD) + "\',GESHUI=\'" + Encoders.desEncryptBase64Salary(GESHUI) + "\',SYBX_KK=\'" + Encoders.desEncryptBase64Salary(SYBX_KK) + "\',QITA_KK=\'" + Encoders.desEncryptBase64Salary(QITA_KK) + "\',SHIFAGZ=\'" + Encoders.desEncryptBase64Salary(SHIFAGZ) + "\',OTHER_ADD1=\'" + Encoders.desEncryptBase64Salary(OTHER_ADD1) + "\',OTHER_ADD2=\'" + Encoders.desEncryptBase64Salary(OTHER_ADD2) + "\',OTHER_ADD3=\'" + Encoders.desEncryptBase64Salary(OTHER_ADD3) + "\',OTHER_LESS1=\'" + Encoders.desEncryptBase64Salary(OTHER_LESS1) + "\',OTHER_LESS2=\'" + Encoders.desEncryptBase64Salary(OTHER_LESS2) + "\',OTHER_LESS3=\'" + Encoders.desEncryptBase64Salary(OTHER_LESS3) + "\',CREATE_TIME=\'" + DateUtils.now() + "\'   WHERE USER_ID=\'" + USER_ID + "\' AND S_YEAR=\'" + S_YEAR + "\' AND S_MONTH=\'" + S_MONTH + "\' ";
            n = se.executeUpdate(sql);
        }

        return n > 0L;
    }

    /**
     * Builds a per-area summary for one month. For each area it sums its active users' company and
     * personal social totals, the two fund totals and net pay, and stores each sum as text on the
     * area record. Each user costs one reportSalaryHistory query.
     */
    @Override
    public RecordSet salaryMonthReport(String S_YEAR_MONTH) {
        String sql = "SELECT AREA_ID,AREA_NAME FROM " + this.userWorkAreaTable + " ORDER BY AREA_ID ";
        SQLExecutor se = this.read_getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);

        for (Record rec : recs) {
            int AREA_ID = (int)rec.getInt("AREA_ID");
            float gr_sb = 0.0F;
            float gs_sb = 0.0F;
            float gr_gjj = 0.0F;
            float gs_gjj = 0.0F;
            float sf = 0.0F;
            String sql1 = "SELECT USER_ID,WORK_AREA FROM " + this.salaryUserTable + " WHERE WORK_AREA=\'" + AREA_ID + "\' AND DELETE_TIME IS NULL ";
            RecordSet recs1 = se.executeRecordSet(sql1, null);

            for (Record rec1 : recs1) {
                Record rec_history = this.reportSalaryHistory(rec1.getString("USER_ID"), S_YEAR_MONTH);
                gs_sb += rec_history.getFloat0("GS_HJ_SB");
                gr_sb += rec_history.getFloat0("GR_HJ_SB");
                gs_gjj += rec_history.getFloat0("GS_HJ_GJJ");
                gr_gjj += rec_history.getFloat0("GR_HJ_GJJ");
                sf += rec_history.getFloat0("SHIFAGZ");
            }

            rec.put("GRSB_HJ", String.valueOf(gr_sb));
            rec.put("GSSB_HJ", String.valueOf(gs_sb));
            rec.put("GRGJJ_HJ", String.valueOf(gr_gjj));
            rec.put("GSGJJ_HJ", String.valueOf(gs_gjj));
            rec.put("SF", String.valueOf(sf));
        }

        return recs;
    }

    /**
     * Checks whether one user has a row for a month, keyed on the separate year and month columns.
     * Only USER_ID is selected, so callers test isEmpty().
     */
    public Record existsSalaryHistory(String USER_ID, String S_YEAR, String S_MONTH) {
        String sql = "SELECT USER_ID FROM " + this.salaryHistoryTable + " WHERE USER_ID=\'" + USER_ID + "\' AND S_YEAR=\'" + S_YEAR + "\' AND S_MONTH=\'" + S_MONTH + "\' ";
        SQLExecutor se = this.read_getSqlExecutor();
        return se.executeRecord(sql, null);
    }

    /**
     * Selects just USER_ID and the five amount columns that salaryMonthReport sums, for one month,
     * and decrypts them.
     */
    public Record reportSalaryHistory(String USER_ID, String S_YEAR_MONTH) {
        String sql = "SELECT USER_ID,GS_HJ_GJJ,GR_HJ_GJJ,GS_HJ_SB,GR_HJ_SB,SHIFAGZ FROM " + this.salaryHistoryTable + " WHERE USER_ID=\'" + USER_ID + "\' AND S_YEAR_MONTH=\'" + S_YEAR_MONTH + "\' ";
        SQLExecutor se = this.read_getSqlExecutor();
        Record rec = se.executeRecord(sql, null);
        rec = this.formatSalaryRecord(rec);
        return rec;
    }

    /**
     * Returns one month's full history row, decrypted. A missing row is filled with "0.0" for each
     * amount column, so export code can sum and print it without special cases. Those zeros are
     * not passed to the decryptor.
     */
    @Override
    public Record reportSalaryHistoryAllColumns(String USER_ID, String S_YEAR_MONTH) {
        String sql = "SELECT * FROM " + this.salaryHistoryTable + " WHERE USER_ID=\'" + USER_ID + "\' AND S_YEAR_MONTH=\'" + S_YEAR_MONTH + "\' ";
        SQLExecutor se = this.read_getSqlExecutor();
        Record rec = se.executeRecord(sql, null);
        if(rec.isEmpty()) {
            rec.put("BASE_SALARY", "0.0");
            rec.put("JXGZ", "0.0");
            rec.put("JXGZ_XS", "0.0");
            rec.put("JXGZ_SJ", "0.0");
            rec.put("HB", "0.0");
            rec.put("JJ", "0.0");
            rec.put("DNBT", "0.0");
            rec.put("CB", "0.0");
            rec.put("JBF", "0.0");
            rec.put("JJRXZ", "0.0");
            rec.put("QQKK", "0.0");
            rec.put("JS", "0.0");
            rec.put("YFGZ", "0.0");
            rec.put("GS_YANGLAO", "0.0");
            rec.put("GS_SHIYE", "0.0");
            rec.put("GS_GONGSHANG", "0.0");
            rec.put("GS_SHENGYU", "0.0");
            rec.put("GS_YILIAO", "0.0");
            rec.put("GS_QITA", "0.0");
            rec.put("GS_GONGJIJIN", "0.0");
            rec.put("GS_HJ_SB", "0.0");
            rec.put("GS_HJ_GJJ", "0.0");
            rec.put("GR_YANGLAO", "0.0");
            rec.put("GR_SHIYE", "0.0");
            rec.put("GR_SHENGYU", "0.0");
            rec.put("GR_YILIAO", "0.0");
            rec.put("GR_QITA", "0.0");
            rec.put("GR_GONGJIJIN", "0.0");
            rec.put("GR_HJ_SB", "0.0");
            rec.put("GR_HJ_GJJ", "0.0");
            rec.put("SDS", "0.0");
            rec.put("LC_FF", "0.0");
            rec.put("QT_FF", "0.0");
            rec.put("GESHUI_QZD", "0.0");
            rec.put("GESHUI", "0.0");
            rec.put("SYBX_KK", "0.0");
            rec.put("QITA_KK", "0.0");
            rec.put("SHIFAGZ", "0.0");
            rec.put("OTHER_ADD1", "0.0");
            rec.put("OTHER_ADD2", "0.0");
            rec.put("OTHER_ADD3", "0.0");
            rec.put("OTHER_LESS1", "0.0");
            rec.put("OTHER_LESS2", "0.0");
            rec.put("OTHER_LESS3", "0.0");
        } else {
            rec = this.formatSalaryRecord(rec);
        }

        return rec;
    }

    /**
     * Returns every history row of one user, not a page, sorted newest year, month and day first.
     * Each non-empty row is decrypted and merged with the user's profile from
     * getSingleForAdminUpdate. That is one lookup per row, even though USER_ID is the same each
     * time.
     */
    @Override
    public RecordSet getAllUserSalaryHistoryPageList(Context ctx, String USER_ID) {
        SQLExecutor se = this.read_getSqlExecutor();
        String sql = "SELECT * FROM " + this.salaryHistoryTable + " WHERE USER_ID=\'" + USER_ID + "\' ";
        sql = sql + " ORDER BY S_YEAR DESC,S_MONTH DESC,S_DAY DESC ";
        RecordSet recs = se.executeRecordSet(sql, null);

        for (Record rec : recs) {
            if(!rec.isEmpty()) {
                rec = this.formatSalaryRecord(rec);
                Record rec_s = this.getSingleForAdminUpdate(rec.getString("USER_ID"));
                rec_s.copyTo(rec);
            }
        }

        return recs;
    }

    /**
     * Returns active salary users whose settings row has SEND=1, the flag written by updateBCFA.
     */
    @Override
    public RecordSet getAllUserByUserType() {
        String sql = "SELECT USER_ID,USER_NAME,DISPLAY_NAME,ID_CARD FROM " + this.salaryUserTable + "  WHERE DELETE_TIME IS NULL AND USER_ID IN (SELECT USER_ID FROM " + this.salarySettingTable + " WHERE SEND=1)";
        SQLExecutor se = this.read_getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);
        return recs;
    }

    /**
     * Collects the distinct months that have history, sorted ascending as text, and joins them
     * with commas into one string.
     */
    @Override
    public String getHasSalaryMonth() {
        String sql = "SELECT DISTINCT(S_YEAR_MONTH) AS YEAR_MONTH1 FROM " + this.salaryHistoryTable + " ORDER BY S_YEAR_MONTH ";
        SQLExecutor se = this.read_getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);
        return recs.joinColumnValues("YEAR_MONTH1", ",");
    }

    /**
     * Overwrites the imported inputs of one settings row, encrypting each, and stamps
     * LASTIMPORT_TIME. JXGZ_SJ, YFGZ, SDS, GESHUI, SHIFAGZ and the totals are not touched.
     * flashSingleUserSalary or flashUserAllSalary must run afterwards for those to match the new
     * inputs.
     */
    @Override
    public boolean updateSalarySettingByImport(String USER_ID, String BASE_SALARY, String JXGZ, String JXGZ_XS, String HB, String JJ, String DNBT, String CB, String JBF, String JJRXZ, String QQKK, String LC_FF, String QT_FF, String GESHUI_QZD, String GS_YANGLAO, String GS_SHIYE, String GS_GONGSHANG, String GS_SHENGYU, String GS_YILIAO, String GS_GONGJIJIN, String GR_YANGLAO, String GR_SHIYE, String GR_YILIAO, String GR_GONGJIJIN) {
        String sql = "UPDATE " + this.salarySettingTable + " SET BASE_SALARY=\'" + Encoders.desEncryptBase64Salary(BASE_SALARY) + "\',JXGZ=\'" + Encoders.desEncryptBase64Salary(JXGZ) + "\',JXGZ_XS=\'" + Encoders.desEncryptBase64Salary(JXGZ_XS) + "\',HB=\'" + Encoders.desEncryptBase64Salary(HB) + "\',JJ=\'" + Encoders.desEncryptBase64Salary(JJ) + "\',DNBT=\'" + Encoders.desEncryptBase64Salary(DNBT) + "\',CB=\'" + Encoders.desEncryptBase64Salary(CB) + "\',JBF=\'" + Encoders.desEncryptBase64Salary(JBF) + "\',JJRXZ=\'" + Encoders.desEncryptBase64Salary(JJRXZ) + "\',QQKK=\'" + Encoders.desEncryptBase64Salary(QQKK) + "\',LC_FF=\'" + Encoders.desEncryptBase64Salary(LC_FF) + "\',QT_FF=\'" + Encoders.desEncryptBase64Salary(QT_FF) + "\',GESHUI_QZD=\'" + Encoders.desEncryptBase64Salary(GESHUI_QZD) + "\',GS_YANGLAO=\'" + Encoders.desEncryptBase64Salary(GS_YANGLAO) + "\',GS_SHIYE=\'" + Encoders.desEncryptBase64Salary(GS_SHIYE) + "\',GS_GONGSHANG=\'" + Encoders.desEncryptBase64Salary(GS_GONGSHANG) + "\',GS_SHENGYU=\'" + Encoders.desEncryptBase64Salary(GS_SHENGYU) + "\',GS_YILIAO=\'" + Encoders.desEncryptBase64Salary(GS_YILIAO) + "\',GS_GONGJIJIN=\'" + Encoders.desEncryptBase64Salary(GS_GONGJIJIN) + "\',GR_YANGLAO=\'" + Encoders.desEncryptBase64Salary(GR_YANGLAO) + "\',GR_SHIYE=\'" + Encoders.desEncryptBase64Salary(GR_SHIYE) + "\',GR_YILIAO=\'" + Encoders.desEncryptBase64Salary(GR_YILIAO) + "\',GR_GONGJIJIN=\'" + Encoders.desEncryptBase64Salary(GR_GONGJIJIN) + "\',LASTIMPORT_TIME=\'" + DateUtils.now() + "\' WHERE USER_ID=\'" + USER_ID + "\' ";
        SQLExecutor se = this.getSqlExecutor();
        long b = se.executeUpdate(sql);
        return b > 0L;
    }

    /**
     * SEND is written as the quoted text of the int. getAllUserByUserType selects users with
     * SEND=1.
     */
    @Override
    public boolean updateBCFA(String USER_ID, int SEND) {
        String sql = "UPDATE " + this.salarySettingTable + " SET SEND=\'" + SEND + "\' WHERE USER_ID=\'" + USER_ID + "\' ";
        SQLExecutor se = this.getSqlExecutor();
        long b = se.executeUpdate(sql);
        return b > 0L;
    }

    /**
     * Runs flashSalary for each user in order, on one shared write executor. The individual
     * results are ignored, so true comes back even when no user row was updated.
     */
    @Override
    public boolean flashUserAllSalary(RecordSet all_user) {
        SQLExecutor se = this.getSqlExecutor();

        for (Record u : all_user) {
            this.flashSalary(u.getString("USER_ID"), se);
        }

        return true;
    }

    /**
     * Creates a salary user with a caller-supplied USER_ID. Returns "" without inserting when
     * getExistsUserDisplayName finds the USER_NAME; that lookup has no DELETE_TIME filter, so
     * soft-deleted users count too. Otherwise it returns USER_ID on success and "" when nothing
     * was inserted.
     */
    @Override
    public String saveSalaryUser(Context ctx, String USER_ID, String USER_NAME, String DISPLAY_NAME, String MOBILE, String MEMO, String WORK_AREA, String ID_CARD, String BANK_CARD, String IN_DATE, String R_DATE) {
        if(!this.getExistsUserDisplayName(USER_NAME).isEmpty()) {
            return "";
        } else {
            String sql = "INSERT INTO " + this.salaryUserTable + " (USER_ID,USER_NAME,DISPLAY_NAME,MOBILE,MEMO,WORK_AREA, ID_CARD, BANK_CARD, IN_DATE,R_DATE,CREATE_TIME ) VALUES (\'" + USER_ID + "\',\'" + USER_NAME + "\',\'" + DISPLAY_NAME + "\',\'" + MOBILE + "\',\'" + MEMO + "\',\'" + WORK_AREA + "\',\'" + ID_CARD + "\',\'" + BANK_CARD + "\',\'" + IN_DATE + "\',\'" + R_DATE + "\',\'" + DateUtils.now() + "\') ";
            SQLExecutor se = this.getSqlExecutor();
            long n = se.executeUpdate(sql);
            if(n > 0L) {
                return USER_ID;
            } else {
                return "";
            }
        }
    }

    /**
     * Renames one user's USER_NAME. Returns true when a row matched.
     */
    @Override
    public boolean saveSalaryUserUserName(String USER_ID, String USER_NAME) {
        String sql = "UPDATE " + this.salaryUserTable + " SET USER_NAME=\'" + USER_NAME + "\' WHERE USER_ID=\'" + USER_ID + "\'";
        SQLExecutor se = this.getSqlExecutor();
        long n = se.executeUpdate(sql);
        return n > 0L;
    }

    /**
     * This and getExistsUserDisplayName run the same query on USER_NAME. The result is non-empty
     * when any row has that name, deleted or not.
     */
    public Record getExistsUserName(String USER_NAME) {
        String sql = "SELECT USER_NAME FROM " + this.salaryUserTable + " WHERE USER_NAME=\'" + USER_NAME + "\' ";
        SQLExecutor se = this.read_getSqlExecutor();
        Record rec = se.executeRecord(sql, null);
        return rec;
    }

    public Record getExistsUserDisplayName(String USER_NAME) {
        String sql = "SELECT USER_NAME FROM " + this.salaryUserTable + " WHERE USER_NAME=\'" + USER_NAME + "\' ";
        SQLExecutor se = this.read_getSqlExecutor();
        Record rec = se.executeRecord(sql, null);
        return rec;
    }

    /**
     * Follows the same paging and filter rules as getAllUserSalaryPageList, but returns every
     * column of the user table and merges no salary data.
     */
    @Override
    public Record getAllUserPageList(Context ctx, String SEARCH_STR, String WORK_AREA, int page, int count, String START_TIME, String END_TIME) {
        SQLExecutor se = this.read_getSqlExecutor();
        SEARCH_STR = escapeSql(SEARCH_STR);
        String sql0 = "SELECT COUNT(*) AS COUNT1 FROM " + this.salaryUserTable + "  WHERE DELETE_TIME IS NULL ";
        if(SEARCH_STR.length() > 0) {
            sql0 = sql0 + " AND (DISPLAY_NAME LIKE \'%" + SEARCH_STR + "%\' OR USER_NAME LIKE \'%" + SEARCH_STR + "%\') ";
        }

        if(!WORK_AREA.equals("999") && WORK_AREA.length() > 0) {
            sql0 = sql0 + " AND WORK_AREA=\'" + WORK_AREA + "\' ";
        }

        if(START_TIME.length() > 0) {
            sql0 = sql0 + " AND IN_DATE >= \'" + START_TIME + "\' ";
        }

        if(END_TIME.length() > 0) {
            sql0 = sql0 + " AND IN_DATE <= \'" + END_TIME + "\' ";
        }

        int rowNum = (int)se.executeRecord(sql0, null).getInt("COUNT1");
        int page_count = 0;
        if(rowNum > 0) {
            if(rowNum % count == 0) {
                page_count = rowNum / count;
            } else {
                page_count = rowNum / count + 1;
            }
        }

        String sql = "SELECT * FROM " + this.salaryUserTable + " WHERE DELETE_TIME IS NULL ";
        if(SEARCH_STR.length() > 0) {
            sql = sql + " AND (DISPLAY_NAME LIKE \'%" + SEARCH_STR + "%\' OR USER_NAME LIKE \'%" + SEARCH_STR + "%\') ";
        }

        if(!WORK_AREA.equals("999") && WORK_AREA.length() > 0) {
            sql = sql + " AND WORK_AREA=\'" + WORK_AREA + "\' ";
        }

        if(START_TIME.length() > 0) {
            sql = sql + " AND IN_DATE >= \'" + START_TIME + "\' ";
        }

        if(END_TIME.length() > 0) {
            sql = sql + " AND IN_DATE <= \'" + END_TIME + "\' ";
        }

        int p = 0;
        if(page != 0 && page != 1) {
            p = (page - 1) * count;
        } else {
            p = 0;
        }

        sql = sql + " ORDER BY WORK_AREA ASC,IN_DATE DESC LIMIT " + p + "," + count + " ";
        RecordSet recs = se.executeRecordSet(sql, null);

        for (Record rec : recs) {
            if(!rec.isEmpty()) {
            }
        }

        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if(page != 0 && page != 1) {
            out_rec.put("CURRENT_PAGE", page);
        } else {
            out_rec.put("CURRENT_PAGE", 1);
        }

        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);
        return out_rec;
    }

    /**
     * Sets one user column to text. The column name is checked against letters, digits and
     * underscores because it is spliced in unquoted. The value and USER_ID go through escapeSql
     * because they sit inside quotes.
     */
    @Override
    public boolean updateUserByAdminColumn(String USER_ID, String COLUMN_NAME, String COLUMN_VALUE) {
        if(COLUMN_NAME == null || !COLUMN_NAME.matches("[A-Za-z0-9_]+")) {
            return false;
        }

        String sql = "UPDATE " + this.salaryUserTable + " SET " + COLUMN_NAME + "=\'" + escapeSql(COLUMN_VALUE) + "\' WHERE USER_ID=\'" + escapeSql(USER_ID) + "\' ";
        SQLExecutor se = this.getSqlExecutor();
        long n = se.executeUpdate(sql);
        return n > 0L;
    }

    /**
     * Returns profile columns only, with no salary data. getAllUserSalaryHistoryPageList merges
     * these into history rows.
     */
    @Override
    public Record getSingleForAdminUpdate(String USER_ID) {
        String sql = "SELECT USER_ID,USER_NAME,DISPLAY_NAME,MOBILE,MEMO,WORK_AREA,ID_CARD,BANK_CARD,IN_DATE,R_DATE FROM " + this.salaryUserTable + "  WHERE USER_ID=\'" + USER_ID + "\' ";
        SQLExecutor se = this.read_getSqlExecutor();
        Record rec = se.executeRecord(sql, null);
        return rec;
    }

    /**
     * For every active row of t_users, copies its USER_NAME onto the salary user with the same
     * USER_ID; ids with no salary user change nothing. Table names are written literally here
     * instead of taken from the fields. Returns true however many rows changed.
     */
    @Override
    public boolean FORMATUSERNAME() {
        String sql = "SELECT * FROM t_users  WHERE DELETE_TIME IS NULL ";
        SQLExecutor se = this.read_getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);

        for (Record rec : recs) {
            se.executeUpdate("UPDATE t_sys_salary_users SET USER_NAME=\'" + rec.getString("USER_NAME") + "\' WHERE USER_ID=\'" + rec.getString("USER_ID") + "\'");
        }

        return true;
    }

    /**
     * Toggles the soft delete of one user. A missing user returns false.
     */
    @Override
    public boolean deleteUser(Context ctx, String USER_ID) {
        SQLExecutor se = this.getSqlExecutor();
        // The current DELETE_TIME is read through the write executor, so the toggle decides on the
        // same database it writes to.
        String sql0 = "SELECT DELETE_TIME FROM " + this.salaryUserTable + " WHERE USER_ID=\'" + USER_ID + "\' ";
        Record rec = se.executeRecord(sql0, null);
        if(rec.isEmpty()) {
            return false;
        } else {
            // A DELETE_TIME longer than four characters counts as deleted and is cleared. Empty or
            // shorter text counts as active and is set to DateUtils.now().
            String nt = rec.getString("DELETE_TIME");
            String sql = "";
            // toggles the soft delete: restores a deleted user, deletes an active one
            if(nt.length() > 4) {
                sql = "UPDATE " + this.salaryUserTable + " SET DELETE_TIME=NULL  WHERE USER_ID=\'" + USER_ID + "\' ";
            } else {
                sql = "UPDATE " + this.salaryUserTable + " SET DELETE_TIME=\'" + DateUtils.now() + "\'  WHERE USER_ID=\'" + USER_ID + "\' ";
            }

            long n = se.executeUpdate(sql);
            return n > 0L;
        }
    }

    /**
     * Finds another user already holding USER_NAME, for uniqueness checks while renaming. The
     * caller's own row is excluded; deleted users are included.
     */
    @Override
    public Record getExistsUserNameNotMe(String USER_ID, String USER_NAME) {
        String sql = "SELECT USER_ID,USER_NAME FROM " + this.salaryUserTable + "  WHERE USER_ID!=\'" + USER_ID + "\' AND USER_NAME=\'" + USER_NAME + "\' ";
        SQLExecutor se = this.read_getSqlExecutor();
        Record rec = se.executeRecord(sql, null);
        return rec;
    }

    /**
     * Overwrites every profile column of the user in one statement, so any field the caller passes
     * empty is stored as empty text.
     */
    @Override
    public boolean updateUserByAdmin(String USER_ID, String USER_NAME, String DISPLAY_NAME, String MOBILE, String MEMO, String WORK_AREA, String ID_CARD, String BANK_CARD, String IN_DATE, String R_DATE) {
        String sql = "UPDATE " + this.salaryUserTable + " SET USER_NAME=\'" + USER_NAME + "\',DISPLAY_NAME=\'" + DISPLAY_NAME + "\',MOBILE=\'" + MOBILE + "\',MEMO=\'" + MEMO + "\',WORK_AREA=\'" + WORK_AREA + "\',ID_CARD=\'" + ID_CARD + "\',BANK_CARD=\'" + BANK_CARD + "\',IN_DATE=\'" + IN_DATE + "\',R_DATE=\'" + R_DATE + "\' WHERE USER_ID=\'" + USER_ID + "\' ";
        SQLExecutor se = this.getSqlExecutor();
        long n = se.executeUpdate(sql);
        return n > 0L;
    }

    /**
     * An empty name returns "" without a query. Only active users match. When several active users
     * share a DISPLAY_NAME, the row that executeRecord returns decides the id.
     */
    @Override
    public String getUserIdByUserDisplayName(String DISPLAY_NAME) {
        if(DISPLAY_NAME.length() <= 0) {
            return "";
        } else {
            String sql = "SELECT USER_ID FROM " + this.salaryUserTable + "  WHERE DISPLAY_NAME=\'" + DISPLAY_NAME + "\' AND DELETE_TIME IS NULL ";
            SQLExecutor se = this.read_getSqlExecutor();
            Record rec = se.executeRecord(sql, null);
            return rec.isEmpty()?"":rec.getString("USER_ID");
        }
    }

    /**
     * Decrypts the amount columns of a settings or history record in place and returns the same
     * object. Empty records come back untouched. Applying it twice would feed already decrypted
     * numbers to the decryptor, so each record should pass through it once.
     */
    public Record formatSalaryRecord(Record rec) {
        if(rec.isEmpty()) {
            return rec;
        } else {
            // Every value is decrypted into a local before any put. A column left out of the puts
            // below stays encrypted in the record.
            String ALL_SALARY = Encoders.desDecryptFromBase64Salary(rec.getString("ALL_SALARY"));
            String BASE_SALARY = Encoders.desDecryptFromBase64Salary(rec.getString("BASE_SALARY"));
            String JXGZ = Encoders.desDecryptFromBase64Salary(rec.getString("JXGZ"));
            String JXGZ_XS = Encoders.desDecryptFromBase64Salary(rec.getString("JXGZ_XS"));
            String JXGZ_SJ = Encoders.desDecryptFromBase64Salary(rec.getString("JXGZ_SJ"));
            String HB = Encoders.desDecryptFromBase64Salary(rec.getString("HB"));
            String JJ = Encoders.desDecryptFromBase64Salary(rec.getString("JJ"));
            String DNBT = Encoders.desDecryptFromBase64Salary(rec.getString("DNBT"));
            String CB = Encoders.desDecryptFromBase64Salary(rec.getString("CB"));
            String JBF = Encoders.desDecryptFromBase64Salary(rec.getString("JBF"));
            String JJRXZ = Encoders.desDecryptFromBase64Salary(rec.getString("JJRXZ"));
            String QQKK = Encoders.desDecryptFromBase64Salary(rec.getString("QQKK"));
            String YFGZ = Encoders.desDecryptFromBase64Salary(rec.getString("YFGZ"));
            String JS = Encoders.desDecryptFromBase64Salary(rec.getString("JS"));
            String GS_YANGLAO = Encoders.desDecryptFromBase64Salary(rec.getString("GS_YANGLAO"));
            String GS_SHIYE = Encoders.desDecryptFromBase64Salary(rec.getString("GS_SHIYE"));
            String GS_GONGSHANG = Encoders.desDecryptFromBase64Salary(rec.getString("GS_GONGSHANG"));
            String GS_SHENGYU = Encoders.desDecryptFromBase64Salary(rec.getString("GS_SHENGYU"));
            String GS_YILIAO = Encoders.desDecryptFromBase64Salary(rec.getString("GS_YILIAO"));
            String GS_QITA = Encoders.desDecryptFromBase64Salary(rec.getString("GS_QITA"));
            String GS_GONGJIJIN = Encoders.desDecryptFromBase64Salary(rec.getString("GS_GONGJIJIN"));
            String GS_HJ_SB = Encoders.desDecryptFromBase64Salary(rec.getString("GS_HJ_SB"));
            String GS_HJ_GJJ = Encoders.desDecryptFromBase64Salary(rec.getString("GS_HJ_GJJ"));
            String GR_YANGLAO = Encoders.desDecryptFromBase64Salary(rec.getString("GR_YANGLAO"));
            String GR_SHIYE = Encoders.desDecryptFromBase64Salary(rec.getString("GR_SHIYE"));
            String GR_SHENGYU = Encoders.desDecryptFromBase64Salary(rec.getString("GR_SHENGYU"));
            String GR_YILIAO = Encoders.desDecryptFromBase64Salary(rec.getString("GR_YILIAO"));
            String GR_QITA = Encoders.desDecryptFromBase64Salary(rec.getString("GR_QITA"));
            String GR_GONGJIJIN = Encoders.desDecryptFromBase64Salary(rec.getString("GR_GONGJIJIN"));
            String GR_HJ_SB = Encoders.desDecryptFromBase64Salary(rec.getString("GR_HJ_SB"));
            String GR_HJ_GJJ = Encoders.desDecryptFromBase64Salary(rec.getString("GR_HJ_GJJ"));
            String SDS = Encoders.desDecryptFromBase64Salary(rec.getString("SDS"));
            String LC_FF = Encoders.desDecryptFromBase64Salary(rec.getString("LC_FF"));
            String QT_FF = Encoders.desDecryptFromBase64Salary(rec.getString("QT_FF"));
            String GESHUI_QZD = Encoders.desDecryptFromBase64Salary(rec.getString("GESHUI_QZD"));
            String GESHUI = Encoders.desDecryptFromBase64Salary(rec.getString("GESHUI"));
            String SYBX_KK = Encoders.desDecryptFromBase64Salary(rec.getString("SYBX_KK"));
            String QITA_KK = Encoders.desDecryptFromBase64Salary(rec.getString("QITA_KK"));
            String SHIFAGZ = Encoders.desDecryptFromBase64Salary(rec.getString("SHIFAGZ"));
            String OTHER_ADD1 = Encoders.desDecryptFromBase64Salary(rec.getString("OTHER_ADD1"));
            String OTHER_ADD2 = Encoders.desDecryptFromBase64Salary(rec.getString("OTHER_ADD2"));
            String OTHER_ADD3 = Encoders.desDecryptFromBase64Salary(rec.getString("OTHER_ADD3"));
            String OTHER_LESS1 = Encoders.desDecryptFromBase64Salary(rec.getString("OTHER_LESS1"));
            String OTHER_LESS2 = Encoders.desDecryptFromBase64Salary(rec.getString("OTHER_LESS2"));
            String OTHER_LESS3 = Encoders.desDecryptFromBase64Salary(rec.getString("OTHER_LESS3"));
            rec.put("ALL_SALARY", ALL_SALARY);
            rec.put("BASE_SALARY", BASE_SALARY);
            rec.put("JXGZ", JXGZ);
            rec.put("JXGZ_XS", JXGZ_XS);
            rec.put("JXGZ_SJ", JXGZ_SJ);
            rec.put("HB", HB);
            rec.put("JJ", JJ);
            rec.put("DNBT", DNBT);
            rec.put("CB", CB);
            rec.put("JBF", JBF);
            rec.put("JJRXZ", JJRXZ);
            rec.put("QQKK", QQKK);
            rec.put("YFGZ", YFGZ);
            rec.put("JS", JS);
            rec.put("GS_YANGLAO", GS_YANGLAO);
            rec.put("GS_SHIYE", GS_SHIYE);
            rec.put("GS_GONGSHANG", GS_GONGSHANG);
            rec.put("GS_SHENGYU", GS_SHENGYU);
            rec.put("GS_YILIAO", GS_YILIAO);
            rec.put("GS_QITA", GS_QITA);
            rec.put("GS_GONGJIJIN", GS_GONGJIJIN);
            rec.put("GS_HJ_SB", GS_HJ_SB);
            rec.put("GS_HJ_GJJ", GS_HJ_GJJ);
            rec.put("GR_YANGLAO", GR_YANGLAO);
            rec.put("GR_SHIYE", GR_SHIYE);
            rec.put("GR_SHENGYU", GR_SHENGYU);
            rec.put("GR_YILIAO", GR_YILIAO);
            rec.put("GR_QITA", GR_QITA);
            rec.put("GR_GONGJIJIN", GR_GONGJIJIN);
            rec.put("GR_HJ_SB", GR_HJ_SB);
            rec.put("GR_HJ_GJJ", GR_HJ_GJJ);
            rec.put("SDS", SDS);
            rec.put("LC_FF", LC_FF);
            rec.put("QT_FF", QT_FF);
            rec.put("GESHUI_QZD", GESHUI_QZD);
            rec.put("GESHUI", GESHUI);
            rec.put("SYBX_KK", SYBX_KK);
            rec.put("QITA_KK", QITA_KK);
            rec.put("SHIFAGZ", SHIFAGZ);
            rec.put("OTHER_ADD1", OTHER_ADD1);
            rec.put("OTHER_ADD2", OTHER_ADD2);
            rec.put("OTHER_ADD3", OTHER_ADD3);
            rec.put("OTHER_LESS1", OTHER_LESS1);
            rec.put("OTHER_LESS2", OTHER_LESS2);
            rec.put("OTHER_LESS3", OTHER_LESS3);
            return rec;
        }
    }

    /**
     * Reads every row of the settings table through the write executor, passes each amount column
     * through Encoders.desEncryptBase64 and writes the results back by SALARY_ID. Each run wraps
     * the stored values in one more layer, so running it again over the same rows changes them
     * again. Returns the rows as they were read, before the update.
     */
    @Override
    public RecordSet formatAll() {
        String sql = "SELECT * FROM t_sys_users_salary_setting ";
        SQLExecutor se = this.getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);

        for (Record rec : recs) {
            String SALARY_ID = rec.getString("SALARY_ID");
            String o = "0.01";
            String ALL_SALARY = Encoders.desEncryptBase64(rec.getString("ALL_SALARY"));
            String BASE_SALARY = Encoders.desEncryptBase64(rec.getString("BASE_SALARY"));
            String JXGZ = Encoders.desEncryptBase64(rec.getString("JXGZ"));
            String JXGZ_XS = Encoders.desEncryptBase64(rec.getString("JXGZ_XS"));
            String JXGZ_SJ = Encoders.desEncryptBase64(rec.getString("JXGZ_SJ"));
            String HB = Encoders.desEncryptBase64(rec.getString("HB"));
            String JJ = Encoders.desEncryptBase64(rec.getString("JJ"));
            String DNBT = Encoders.desEncryptBase64(rec.getString("DNBT"));
            String CB = Encoders.desEncryptBase64(rec.getString("CB"));
            String JBF = Encoders.desEncryptBase64(rec.getString("JBF"));
            String JJRXZ = Encoders.desEncryptBase64(rec.getString("JJRXZ"));
            String QQKK = Encoders.desEncryptBase64(rec.getString("QQKK"));
            String YFGZ = Encoders.desEncryptBase64(rec.getString("YFGZ"));
            String JS = Encoders.desEncryptBase64(rec.getString("JS"));
            String GS_YANGLAO = Encoders.desEncryptBase64(rec.getString("GS_YANGLAO"));
            String GS_SHIYE = Encoders.desEncryptBase64(rec.getString("GS_SHIYE"));
            String GS_GONGSHANG = Encoders.desEncryptBase64(rec.getString("GS_GONGSHANG"));
            String GS_SHENGYU = Encoders.desEncryptBase64(rec.getString("GS_SHENGYU"));
            String GS_YILIAO = Encoders.desEncryptBase64(rec.getString("GS_YILIAO"));
            String GS_QITA = Encoders.desEncryptBase64(rec.getString("GS_QITA"));
            String GS_GONGJIJIN = Encoders.desEncryptBase64(rec.getString("GS_GONGJIJIN"));
            String GS_HJ_SB = Encoders.desEncryptBase64(rec.getString("GS_HJ_SB"));
            String GS_HJ_GJJ = Encoders.desEncryptBase64(rec.getString("GS_HJ_GJJ"));
            String GR_YANGLAO = Encoders.desEncryptBase64(rec.getString("GR_YANGLAO"));
            String GR_SHIYE = Encoders.desEncryptBase64(rec.getString("GR_SHIYE"));
            String GR_SHENGYU = Encoders.desEncryptBase64(rec.getString("GR_SHENGYU"));
            String GR_YILIAO = Encoders.desEncryptBase64(rec.getString("GR_YILIAO"));
            String GR_QITA = Encoders.desEncryptBase64(rec.getString("GR_QITA"));
            String GR_GONGJIJIN = Encoders.desEncryptBase64(rec.getString("GR_GONGJIJIN"));
            String GR_HJ_SB = Encoders.desEncryptBase64(rec.getString("GR_HJ_SB"));
            String GR_HJ_GJJ = Encoders.desEncryptBase64(rec.getString("GR_HJ_GJJ"));
            String SDS = Encoders.desEncryptBase64(rec.getString("SDS"));
            String LC_FF = Encoders.desEncryptBase64(rec.getString("LC_FF"));
            String QT_FF = Encoders.desEncryptBase64(rec.getString("QT_FF"));
            String GESHUI_QZD = Encoders.desEncryptBase64(rec.getString("GESHUI_QZD"));
            String GESHUI = Encoders.desEncryptBase64(rec.getString("GESHUI"));
            String SYBX_KK = Encoders.desEncryptBase64(rec.getString("SYBX_KK"));
            String QITA_KK = Encoders.desEncryptBase64(rec.getString("QITA_KK"));
            String SHIFAGZ = Encoders.desEncryptBase64(rec.getString("SHIFAGZ"));
            String OTHER_ADD1 = Encoders.desEncryptBase64(rec.getString("OTHER_ADD1"));
            String OTHER_ADD2 = Encoders.desEncryptBase64(rec.getString("OTHER_ADD2"));
            String OTHER_ADD3 = Encoders.desEncryptBase64(rec.getString("OTHER_ADD3"));
            String OTHER_LESS1 = Encoders.desEncryptBase64(rec.getString("OTHER_LESS1"));
            String OTHER_LESS2 = Encoders.desEncryptBase64(rec.getString("OTHER_LESS2"));
            String OTHER_LESS3 = Encoders.desEncryptBase64(rec.getString("OTHER_LESS3"));
            // Covers the same column list that formatSalaryRecord decrypts. Each value is placed
            // inside quotes exactly as the encoder returned it.
            String sql2 = "UPDATE t_sys_users_salary_setting SET ALL_SALARY=\'" + String.valueOf(ALL_SALARY) + "\',BASE_SALARY=\'" + String.valueOf(BASE_SALARY) + "\',JXGZ=\'" + String.valueOf(JXGZ) + "\',JXGZ_XS=\'" + String.valueOf(JXGZ_XS) + "\',JXGZ_SJ=\'" + String.valueOf(JXGZ_SJ) + "\',HB=\'" + String.valueOf(HB) + "\',JJ=\'" + String.valueOf(JJ) + "\',DNBT=\'" + String.valueOf(DNBT) + "\',CB=\'" + CB + "\', JBF=\'" + String.valueOf(JBF) + "\',JJRXZ=\'" + JJRXZ + "\', QQKK=\'" + String.valueOf(QQKK) + "\',YFGZ=\'" + YFGZ + "\', JS=\'" + String.valueOf(JS) + "\',GS_YANGLAO=\'" + GS_YANGLAO + "\', GS_SHIYE=\'" + String.valueOf(GS_SHIYE) + "\',GS_GONGSHANG=\'" + GS_GONGSHANG + "\', GS_SHENGYU=\'" + String.valueOf(GS_SHENGYU) + "\',GS_YILIAO=\'" + GS_YILIAO + "\', GS_QITA=\'" + String.valueOf(GS_QITA) + "\',GS_GONGJIJIN=\'" + GS_GONGJIJIN + "\', GS_HJ_SB=\'" + String.valueOf(GS_HJ_SB) + "\',GS_HJ_GJJ=\'" + GS_HJ_GJJ + "\', GR_YANGLAO=\'" + String.valueOf(GR_YANGLAO) + "\',GR_SHIYE=\'" + GR_SHIYE + "\', GR_SHENGYU=\'" + String.valueOf(GR_SHENGYU) + "\',GR_YILIAO=\'" + GR_YILIAO + "\', GR_QITA=\'" + String.valueOf(GR_QITA) + "\',GR_GONGJIJIN=\'" + GR_GONGJIJIN + "\', GR_HJ_SB=\'" + String.valueOf(GR_HJ_SB) + "\',GR_HJ_GJJ=\'" + GR_HJ_GJJ + "\', LC_FF=\'" + String.valueOf(LC_FF) + "\',SDS=\'" + SDS + "\', QT_FF=\'" + String.valueOf(QT_FF) + "\',GESHUI_QZD=\'" + GESHUI_QZD + "\', GESHUI=\'" + String.valueOf(GESHUI) + "\',SYBX_KK=\'" + SYBX_KK + "\', QITA_KK=\'" + String.valueOf(QITA_KK) + "\',SHIFAGZ=\'" + SHIFAGZ + "\', OTHER_ADD1=\'" + String.valueOf(OTHER_ADD1) + "\',OTHER_ADD2=\'" + OTHER_ADD2 + "\', OTHER_ADD3=\'" + String.valueOf(OTHER_ADD3) + "\',OTHER_LESS1=\'" + OTHER_LESS1 + "\', OTHER_LESS2=\'" + String.valueOf(OTHER_LESS2) + "\',OTHER_LESS3=\'" + OTHER_LESS3 + "\'  WHERE SALARY_ID=\'" + SALARY_ID + "\' ";
            se.executeUpdate(sql2);
        }

        return recs;
    }

    /**
     * Tables of the import-based scheme: imported rows, months, ticket links per row, ticket
     * batches per month, and the mall cash ticket and recipient tables these link to.
     */
    private String salarySettingNewTable = "t_sys_users_salary_setting_new";
    private String salarySettingNewMonthTable = "t_sys_users_salary_setting_new_month";
    private String salarySettingNewTicketTable = "t_sys_users_salary_setting_new_ticket";
    private String salarySettingNewTicketBatchTable = "t_sys_users_salary_setting_new_ticket_batch";
    private String mallTicketTable = "t_mall_cashticket";
    private String mallTicketSendUserTable = "t_mall_cashticket_senduser";

    /**
     * Hard-deletes one imported row. Its links in the ticket table are left in place.
     */
    @Override
    public boolean deleteSalaryNew(String IMPORT_ID) {
        String sql = "DELETE FROM " + this.salarySettingNewTable + "  WHERE IMPORT_ID=\'" + IMPORT_ID + "\' ";
        SQLExecutor se = this.getSqlExecutor();
        long b = se.executeUpdate(sql);
        return b > 0L;
    }

    /**
     * Replaces a person's row in a month. Any rows with the same MONTH_ID and U3 are deleted
     * before the insert, so importing the same sheet twice keeps one row per U3. Returns true
     * whatever the insert reports.
     */
    @Override
    public boolean saveSalaryNewByImport(Salary s) {
        this.deleteSalaryNew(s.getMONTH_ID(), s.getU3());
        String sql = "INSERT INTO " + this.salarySettingNewTable + " VALUES(" + this.formatSQlSalary(s) + ")";
        SQLExecutor se = this.getSqlExecutor();
        se.executeUpdate(sql);
        return true;
    }

    /**
     * Inserts without removing earlier rows for the same month and U3, and reports whether the
     * insert changed a row.
     */
    @Override
    public boolean saveSalaryNewByImportTicket(Salary s) {
        String sql = "INSERT INTO " + this.salarySettingNewTable + " VALUES(" + this.formatSQlSalary(s) + ")";
        SQLExecutor se = this.getSqlExecutor();
        long b = se.executeUpdate(sql);
        return b > 0L;
    }

    /**
     * Builds the VALUES list for an insert that has no column list, so the order must match the
     * table: IMPORT_ID, MONTH_ID, U0 to U9, then S1 to S65, 77 values in all. S52 to S55 and S60
     * to S62 are stored as plain text and every other S column is encrypted. This is the same
     * split formatShowSalary uses when decrypting.
     */
    public String formatSQlSalary(Salary s) {
        String sql_str = "";
        sql_str = sql_str + "\'" + s.getIMPORT_ID() + "\',";
        sql_str = sql_str + "\'" + s.getMONTH_ID() + "\',";
        sql_str = sql_str + "\'" + s.getU0() + "\',";
        sql_str = sql_str + "\'" + s.getU1() + "\',";
        sql_str = sql_str + "\'" + s.getU2() + "\',";
        sql_str = sql_str + "\'" + s.getU3() + "\',";
        sql_str = sql_str + "\'" + s.getU4() + "\',";
        sql_str = sql_str + "\'" + s.getU5() + "\',";
        sql_str = sql_str + "\'" + s.getU6() + "\',";
        sql_str = sql_str + "\'" + s.getU7() + "\',";
        sql_str = sql_str + "\'" + s.getU8() + "\',";
        sql_str = sql_str + "\'" + s.getU9() + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS1()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS2()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS3()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS4()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS5()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS6()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS7()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS8()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS9()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS10()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS11()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS12()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS13()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS14()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS15()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS16()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS17()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS18()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS19()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS20()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS21()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS22()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS23()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS24()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS25()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS26()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS27()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS28()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS29()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS30()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS31()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS32()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS33()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS34()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS35()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS36()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS37()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS38()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS39()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS40()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS41()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS42()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS43()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS44()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS45()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS46()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS47()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS48()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS49()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS50()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS51()) + "\',";
        // These four stay unencrypted, and formatShowSalary passes them through without
        // decrypting.
        sql_str = sql_str + "\'" + s.getS52() + "\',";
        sql_str = sql_str + "\'" + s.getS53() + "\',";
        sql_str = sql_str + "\'" + s.getS54() + "\',";
        sql_str = sql_str + "\'" + s.getS55() + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS56()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS57()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS58()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS59()) + "\',";
        // S61 and S62 later receive the send timestamps from updateSalaryEmailSend and
        // updateSalaryTicketEmailSend. The list filters test them against empty text.
        sql_str = sql_str + "\'" + s.getS60() + "\',";
        sql_str = sql_str + "\'" + s.getS61() + "\',";
        sql_str = sql_str + "\'" + s.getS62() + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS63()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS64()) + "\',";
        sql_str = sql_str + "\'" + Encoders.desEncryptBase64Salary(s.getS65()) + "\'";
        return sql_str;
    }

    /**
     * Changes the identity columns U0, U1 and U3 of one imported row, stored as plain text,
     * without recomputing any amounts.
     */
    @Override
    public boolean updateSalaryNew1(String IMPORT_ID, String U0, String U1, String U3) {
        String sql = "UPDATE " + this.salarySettingNewTable + " SET U0=\'" + U0 + "\',U1=\'" + U1 + "\',U3=\'" + U3 + "\' WHERE IMPORT_ID=\'" + IMPORT_ID + "\' ";
        SQLExecutor se = this.getSqlExecutor();
        long b = se.executeUpdate(sql);
        return b > 0L;
    }

    /**
     * Changes one column of an imported row and recomputes its derived columns. encode must be
     * true for the encrypted S columns and false for the U columns, S52 to S55 and S60 to S62;
     * otherwise formatShowSalary later decrypts plain text or shows ciphertext. The column name is
     * restricted to letters, digits and underscores because it is spliced into the SQL.
     */
    @Override
    public boolean updateSalaryNew(String IMPORT_ID, String colName, String colValue, boolean encode) {
        if(colName == null || !colName.matches("[A-Za-z0-9_]+")) {
            return false;
        }

        if(encode) {
            colValue = Encoders.desEncryptBase64Salary(colValue);
        }

        String sql = "UPDATE " + this.salarySettingNewTable + " SET " + colName + "=\'" + escapeSql(colValue) + "\' WHERE IMPORT_ID=\'" + escapeSql(IMPORT_ID) + "\' ";
        SQLExecutor se = this.getSqlExecutor();
        long b = se.executeUpdate(sql);
        // autoCount reads the row back after this update, so the recompute sees the new value. A
        // failed update skips the recompute.
        if(b > 0L) {
            this.autoCount(IMPORT_ID);
        }

        return b > 0L;
    }

    /**
     * Recomputes the derived S columns of one imported row from its decrypted values. S24 adds S3,
     * S6 to S10, S13, S15, S16, S58, S59 and S63, then subtracts S18, S20, S22 and S23. S57 sums
     * S35 to S39, and S42 = S24 - S57. S48 is getGeShui(S42, S44), S50 = S42 - S48 and S51 = S49 +
     * S50. Example: S3 8000, S6 2000 and S18 200 give S24 9800. S35 to S39 totalling 1000 give S42
     * 8800. S44 5000 leaves 3800, taxed 275, so S50 is 8525. With S49 100, S51 is 8625.
     */
    public void autoCount(String IMPORT_ID) {
        SQLExecutor se = this.getSqlExecutor();
        // getSingleSalaryNew also runs the ERP and ticket lookups of formatShowSalary; only the
        // decrypted amounts matter here.
        Record rec = this.getSingleSalaryNew(IMPORT_ID);
        float S24 = rec.getFloat0("S3") + rec.getFloat0("S6") + rec.getFloat0("S7") + rec.getFloat0("S8") + rec.getFloat0("S9") + rec.getFloat0("S10") + rec.getFloat0("S13") + rec.getFloat0("S15") + rec.getFloat0("S16") + rec.getFloat0("S58") + rec.getFloat0("S59") + rec.getFloat0("S63") - rec.getFloat0("S18") - rec.getFloat0("S20") - rec.getFloat0("S22") - rec.getFloat0("S23");
        // Each result is written by its own UPDATE, six in all, each encrypting the getTwoXs text.
        // The chain uses the unformatted floats, so S42 comes from S24 and S57 before formatting,
        // not from the stored text.
        se.executeUpdate("UPDATE " + this.salarySettingNewTable + " SET S24=\'" + Encoders.desEncryptBase64Salary(String.valueOf(Constants.getTwoXs(S24))) + "\' WHERE IMPORT_ID=\'" + IMPORT_ID + "\' ");
        float S57 = rec.getFloat0("S35") + rec.getFloat0("S36") + rec.getFloat0("S37") + rec.getFloat0("S38") + rec.getFloat0("S39");
        se.executeUpdate("UPDATE " + this.salarySettingNewTable + " SET S57=\'" + Encoders.desEncryptBase64Salary(String.valueOf(Constants.getTwoXs(S57))) + "\' WHERE IMPORT_ID=\'" + IMPORT_ID + "\' ");
        float S42 = S24 - S57;
        se.executeUpdate("UPDATE " + this.salarySettingNewTable + " SET S42=\'" + Encoders.desEncryptBase64Salary(String.valueOf(Constants.getTwoXs(S42))) + "\' WHERE IMPORT_ID=\'" + IMPORT_ID + "\' ");
        float S48 = this.getGeShui(S42, rec.getFloat0("S44"));
        se.executeUpdate("UPDATE " + this.salarySettingNewTable + " SET S48=\'" + Encoders.desEncryptBase64Salary(String.valueOf(Constants.getTwoXs(S48))) + "\' WHERE IMPORT_ID=\'" + IMPORT_ID + "\' ");
        float S50 = S42 - S48;
        se.executeUpdate("UPDATE " + this.salarySettingNewTable + " SET S50=\'" + Encoders.desEncryptBase64Salary(String.valueOf(Constants.getTwoXs(S50))) + "\' WHERE IMPORT_ID=\'" + IMPORT_ID + "\' ");
        float S51 = rec.getFloat0("S49") + S50;
        se.executeUpdate("UPDATE " + this.salarySettingNewTable + " SET S51=\'" + Encoders.desEncryptBase64Salary(String.valueOf(Constants.getTwoXs(S51))) + "\' WHERE IMPORT_ID=\'" + IMPORT_ID + "\' ");
    }

    /**
     * Removes every imported row for one month and U3. saveSalaryNewByImport calls it before
     * inserting.
     */
    public boolean deleteSalaryNew(String MONTH_ID, String U3) {
        String sql = "DELETE FROM " + this.salarySettingNewTable + "   WHERE MONTH_ID=\'" + MONTH_ID + "\' AND U3=\'" + U3 + "\' ";
        SQLExecutor se = this.getSqlExecutor();
        long b = se.executeUpdate(sql);
        return b > 0L;
    }

    /**
     * Returns a full imported row with amounts decrypted and the VERI flag and MONTH_TICKET list
     * attached.
     */
    @Override
    public Record getSingleSalaryNew(String IMPORT_ID) {
        String sql = "SELECT * FROM " + this.salarySettingNewTable + "  WHERE IMPORT_ID=\'" + IMPORT_ID + "\' ";
        SQLExecutor se = this.read_getSqlExecutor();
        Record rec = se.executeRecord(sql);
        rec = this.formatShowSalary(rec, true);
        return rec;
    }

    /**
     * Returns identity columns only, with no decryption and no ticket lookup. The column list
     * matches getSingleSalaryNewSimple.
     */
    @Override
    public Record getSingleSalaryNewForTicket(String IMPORT_ID) {
        String sql = "SELECT MONTH_ID,IMPORT_ID,U0,U1,U2,U3,U4,U5,U6,U7,U8,U9 FROM " + this.salarySettingNewTable + "  WHERE IMPORT_ID=\'" + IMPORT_ID + "\' ";
        SQLExecutor se = this.read_getSqlExecutor();
        Record rec = se.executeRecord(sql);
        return rec;
    }

    public Record getSingleSalaryNewSimple(String IMPORT_ID) {
        String sql = "SELECT IMPORT_ID,MONTH_ID,U0,U1,U2,U3,U4,U5,U6,U7,U8,U9 FROM " + this.salarySettingNewTable + "  WHERE IMPORT_ID=\'" + IMPORT_ID + "\' ";
        SQLExecutor se = this.read_getSqlExecutor();
        Record rec = se.executeRecord(sql);
        return rec;
    }

    /**
     * Looks up a month's row by U3 instead of IMPORT_ID, decrypted and annotated like
     * getSingleSalaryNew.
     */
    @Override
    public Record getSingleSalaryNewByUser(String MONTH_ID, String U3) {
        String sql = "SELECT * FROM " + this.salarySettingNewTable + "  WHERE MONTH_ID=\'" + MONTH_ID + "\' AND U3=\'" + U3 + "\' ";
        SQLExecutor se = this.read_getSqlExecutor();
        Record rec = se.executeRecord(sql);
        rec = this.formatShowSalary(rec, true);
        return rec;
    }

    /**
     * Prepares an imported row for display. When showSalary is false, the amount columns stay
     * encrypted as stored. Either way it adds VERI, which is 1 when t_users has a row whose
     * DISPLAY_NAME equals U1 and whose USER_NAME equals U3, and 0 otherwise. It also adds
     * MONTH_TICKET with the row's ticket links. Each call runs two more queries, so list methods
     * pay this cost per row. Empty records return unchanged.
     */
    public Record formatShowSalary(Record rec, boolean showSalary) {
        if(rec.isEmpty()) {
            return rec;
        } else {
            if(showSalary) {
                rec.put("S1", Encoders.desDecryptFromBase64Salary(rec.getString("S1")));
                rec.put("S2", Encoders.desDecryptFromBase64Salary(rec.getString("S2")));
                rec.put("S3", Encoders.desDecryptFromBase64Salary(rec.getString("S3")));
                rec.put("S4", Encoders.desDecryptFromBase64Salary(rec.getString("S4")));
                rec.put("S5", Encoders.desDecryptFromBase64Salary(rec.getString("S5")));
                rec.put("S6", Encoders.desDecryptFromBase64Salary(rec.getString("S6")));
                rec.put("S7", Encoders.desDecryptFromBase64Salary(rec.getString("S7")));
                rec.put("S8", Encoders.desDecryptFromBase64Salary(rec.getString("S8")));
                rec.put("S9", Encoders.desDecryptFromBase64Salary(rec.getString("S9")));
                rec.put("S10", Encoders.desDecryptFromBase64Salary(rec.getString("S10")));
                rec.put("S11", Encoders.desDecryptFromBase64Salary(rec.getString("S11")));
                rec.put("S12", Encoders.desDecryptFromBase64Salary(rec.getString("S12")));
                rec.put("S13", Encoders.desDecryptFromBase64Salary(rec.getString("S13")));
                rec.put("S14", Encoders.desDecryptFromBase64Salary(rec.getString("S14")));
                rec.put("S15", Encoders.desDecryptFromBase64Salary(rec.getString("S15")));
                rec.put("S16", Encoders.desDecryptFromBase64Salary(rec.getString("S16")));
                rec.put("S17", Encoders.desDecryptFromBase64Salary(rec.getString("S17")));
                rec.put("S18", Encoders.desDecryptFromBase64Salary(rec.getString("S18")));
                rec.put("S19", Encoders.desDecryptFromBase64Salary(rec.getString("S19")));
                rec.put("S20", Encoders.desDecryptFromBase64Salary(rec.getString("S20")));
                rec.put("S21", Encoders.desDecryptFromBase64Salary(rec.getString("S21")));
                rec.put("S22", Encoders.desDecryptFromBase64Salary(rec.getString("S22")));
                rec.put("S23", Encoders.desDecryptFromBase64Salary(rec.getString("S23")));
                rec.put("S24", Encoders.desDecryptFromBase64Salary(rec.getString("S24")));
                rec.put("S25", Encoders.desDecryptFromBase64Salary(rec.getString("S25")));
                rec.put("S26", Encoders.desDecryptFromBase64Salary(rec.getString("S26")));
                rec.put("S27", Encoders.desDecryptFromBase64Salary(rec.getString("S27")));
                rec.put("S28", Encoders.desDecryptFromBase64Salary(rec.getString("S28")));
                rec.put("S29", Encoders.desDecryptFromBase64Salary(rec.getString("S29")));
                rec.put("S30", Encoders.desDecryptFromBase64Salary(rec.getString("S30")));
                rec.put("S31", Encoders.desDecryptFromBase64Salary(rec.getString("S31")));
                rec.put("S32", Encoders.desDecryptFromBase64Salary(rec.getString("S32")));
                rec.put("S33", Encoders.desDecryptFromBase64Salary(rec.getString("S33")));
                rec.put("S34", Encoders.desDecryptFromBase64Salary(rec.getString("S34")));
                rec.put("S35", Encoders.desDecryptFromBase64Salary(rec.getString("S35")));
                rec.put("S36", Encoders.desDecryptFromBase64Salary(rec.getString("S36")));
                rec.put("S37", Encoders.desDecryptFromBase64Salary(rec.getString("S37")));
                rec.put("S38", Encoders.desDecryptFromBase64Salary(rec.getString("S38")));
                rec.put("S39", Encoders.desDecryptFromBase64Salary(rec.getString("S39")));
                rec.put("S40", Encoders.desDecryptFromBase64Salary(rec.getString("S40")));
                rec.put("S41", Encoders.desDecryptFromBase64Salary(rec.getString("S41")));
                rec.put("S42", Encoders.desDecryptFromBase64Salary(rec.getString("S42")));
                rec.put("S43", Encoders.desDecryptFromBase64Salary(rec.getString("S43")));
                rec.put("S44", Encoders.desDecryptFromBase64Salary(rec.getString("S44")));
                rec.put("S45", Encoders.desDecryptFromBase64Salary(rec.getString("S45")));
                rec.put("S46", Encoders.desDecryptFromBase64Salary(rec.getString("S46")));
                rec.put("S47", Encoders.desDecryptFromBase64Salary(rec.getString("S47")));
                rec.put("S48", Encoders.desDecryptFromBase64Salary(rec.getString("S48")));
                rec.put("S49", Encoders.desDecryptFromBase64Salary(rec.getString("S49")));
                rec.put("S50", Encoders.desDecryptFromBase64Salary(rec.getString("S50")));
                rec.put("S51", Encoders.desDecryptFromBase64Salary(rec.getString("S51")));
                rec.put("S56", Encoders.desDecryptFromBase64Salary(rec.getString("S56")));
                rec.put("S57", Encoders.desDecryptFromBase64Salary(rec.getString("S57")));
                rec.put("S58", Encoders.desDecryptFromBase64Salary(rec.getString("S58")));
                rec.put("S59", Encoders.desDecryptFromBase64Salary(rec.getString("S59")));
                rec.put("S63", Encoders.desDecryptFromBase64Salary(rec.getString("S63")));
                rec.put("S64", Encoders.desDecryptFromBase64Salary(rec.getString("S64")));
                rec.put("S65", Encoders.desDecryptFromBase64Salary(rec.getString("S65")));
            }

            // Plain columns are put back under the same keys, unchanged.
            rec.put("S52", rec.getString("S52"));
            rec.put("S53", rec.getString("S53"));
            rec.put("S54", rec.getString("S54"));
            rec.put("S55", rec.getString("S55"));
            rec.put("S60", rec.getString("S60"));
            rec.put("S61", rec.getString("S61"));
            rec.put("S62", rec.getString("S62"));
            boolean VERIFY = false;
            Record erpUser = this.getUserErp(rec.getString("U1"));
            String USER_NAME = erpUser.getString("USER_NAME");
            // The isEmpty test comes before equals, so an empty ERP lookup never reaches the
            // comparison.
            if(!erpUser.isEmpty() && USER_NAME.equals(rec.getString("U3"))) {
                VERIFY = true;
            }

            rec.put("VERI", VERIFY ? 1 : 0);
            RecordSet tickets = this.getSingleSalaryTicket(rec.getString("IMPORT_ID"));
            rec.put("MONTH_TICKET", tickets);
            return rec;
        }
    }

    /**
     * Returns the ticket links for one imported row, largest AMOUNT first. This is also the order
     * in which tickets are listed in the ticket email.
     */
    public RecordSet getSingleSalaryTicket(String IMPORT_ID) {
        String sql = "SELECT * FROM " + this.salarySettingNewTicketTable + "  WHERE IMPORT_ID=\'" + IMPORT_ID + "\' ";
        sql = sql + " ORDER BY AMOUNT DESC ";
        SQLExecutor se = this.read_getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql);
        return recs;
    }

    /**
     * Joins the links with the mall ticket table to get each TICKET_ID. Links whose TICKET_NO has
     * no mall ticket are dropped by the inner join.
     */
    public RecordSet getSingleSalaryTicketBase(String IMPORT_ID) {
        String sql = "SELECT s.*,t.TICKET_ID FROM " + this.salarySettingNewTicketTable + " s INNER JOIN " + this.mallTicketTable + " t ON t.TICKET_NO=s.TICKET_NO WHERE s.IMPORT_ID=\'" + IMPORT_ID + "\' ";
        SQLExecutor se = this.read_getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql);
        return recs;
    }

    /**
     * Allocates tickets to one imported row. With no existing links it allocates straight away.
     * With links and forceUpdate, each linked mall ticket is set to status 5 through the mall
     * logic. Only where that succeeds is its recipient row reset to STATUS=0 and its link deleted;
     * then a fresh allocation runs. Without forceUpdate, existing links are kept and nothing is
     * allocated.
     */
    @Override
    public void saveSalaryMonthTicket(RecordSet TICKET_BATCH, String IMPORT_ID, boolean forceUpdate) {
        RecordSet tickets = this.getSingleSalaryTicketBase(IMPORT_ID);
        SQLExecutor se_write = this.getSqlExecutor();
        if(tickets.size() <= 0) {
            this.insertUserTicket(TICKET_BATCH, IMPORT_ID);
        } else {
            if(forceUpdate) {
                for (Record t : tickets) {
                    boolean b = GlobalLogics.getMallCashTicketLogic().updateCashTicketStatus((int)t.getInt("TICKET_ID"), 5);
                    if(b) {
                        se_write.executeUpdate("UPDATE " + this.mallTicketSendUserTable + " SET STATUS=0 WHERE TICKET_NO=\'" + t.getString("TICKET_NO") + "\' ");
                        se_write.executeUpdate("DELETE FROM " + this.salarySettingNewTicketTable + " WHERE IMPORT_ID=\'" + IMPORT_ID + "\' AND TICKET_NO=\'" + t.getString("TICKET_NO") + "\' ");
                    }
                }

                // The new allocation runs even if some old tickets could not be released, so those
                // old links stay next to the new ones.
                this.insertUserTicket(TICKET_BATCH, IMPORT_ID);
            }

        }
    }

    /**
     * Asks the mall logic for tickets from the requested batches and records each returned ticket
     * against IMPORT_ID. The recipient is the ERP user whose DISPLAY_NAME equals U1; if there is
     * none, the row's own IMPORT_ID, U1 and U3 are used instead. Returns the mall result whatever
     * its status.
     */
    public Record insertUserTicket(RecordSet TICKET_BATCH, String IMPORT_ID) {
        SQLExecutor se_write = this.getSqlExecutor();
        RecordSet cashs = new RecordSet();

        for (Record tb : TICKET_BATCH) {
            // Each batch request carries TICKET_BATCH_ID and COUNT, the latter as a Long.
            cashs.add(Record.of("TICKET_BATCH_ID", tb.getString("TICKET_BATCH_ID"), "COUNT", Long.valueOf(tb.getInt("COUNT"))));
        }

        Record import_single = this.getSingleSalaryNew(IMPORT_ID);
        Record erpUser = this.getUserErp(import_single.getString("U1"));
        String USER_ID = "";
        String USER_NAME = "";
        String USER_EMAIL = "";
        if(!erpUser.isEmpty()) {
            USER_ID = erpUser.getString("USER_ID");
            USER_NAME = erpUser.getString("USER_NAME");
            // On the ERP path, USER_NAME is passed in the email slot as well.
            USER_EMAIL = erpUser.getString("USER_NAME");
        } else {
            USER_ID = import_single.getString("IMPORT_ID");
            USER_NAME = import_single.getString("U1");
            USER_EMAIL = import_single.getString("U3");
        }

        Record month_single = this.singleSalaryNewMonth(import_single.getString("MONTH_ID"));
        // The month passed on is the MONTH text of the row's month record with every hyphen
        // removed, so YYYY-MM becomes YYYYMM.
        Record result = GlobalLogics.getMallCashTicketLogic().getInsideCashticket(USER_ID, USER_NAME, USER_EMAIL, month_single.getString("MONTH").replace("-", ""), cashs);
        // Links are recorded only when status is 1. On any other status nothing is written, and
        // the result is returned for the caller to inspect.
        if(result.getInt("status") == 1L) {
            // The "cashs" field is parsed as JSON into a RecordSet. Each entry must carry
            // TICKET_NO and AMOUNT.
            RecordSet cashs_all = RecordSet.fromJson(result.getString("cashs"));

            for (Record c : cashs_all) {
                se_write.executeUpdate("INSERT INTO " + this.salarySettingNewTicketTable + "(IMPORT_ID,TICKET_NO,AMOUNT) VALUES (\'" + IMPORT_ID + "\',\'" + c.getString("TICKET_NO") + "\',\'" + c.getString("AMOUNT") + "\')");
            }
        }

        return result;
    }

    /**
     * Lists a month's imported rows with optional filters, ordered by U0 then U1. SEND_EMAIL 1
     * keeps rows whose S61 is non-empty, 0 keeps rows whose S61 is empty, and any other value,
     * such as 9, applies no filter. SEND_TICKET_MAIL works the same way on S62. HAS_TICKET 1 or 0
     * keeps rows with or without ticket links. U0 and U1 are escaped and matched as substrings,
     * and an empty IMPORT_ID means all rows.
     */
    @Override
    public RecordSet getSingleSalaryNewByMonthID(String U0, String U1, String MONTH_ID, String IMPORT_ID, int SEND_EMAIL, boolean showSalary, int SEND_TICKET_MAIL, int HAS_TICKET) {
        String sql = "SELECT * FROM " + this.salarySettingNewTable + "  WHERE MONTH_ID=\'" + MONTH_ID + "\' ";
        if(IMPORT_ID.length() > 0) {
            sql = sql + " AND IMPORT_ID=\'" + IMPORT_ID + "\' ";
        }

        U0 = escapeSql(U0);
        U1 = escapeSql(U1);
        if(U0.length() > 0) {
            sql = sql + " AND U0 LIKE \'%" + U0 + "%\' ";
        }

        if(U1.length() > 0) {
            sql = sql + " AND U1 LIKE \'%" + U1 + "%\' ";
        }

        if(SEND_EMAIL != 9) {
            if(SEND_EMAIL == 1) {
                // Rows whose S61 is NULL match neither the 1 nor the 0 test, since an SQL
                // comparison with NULL is never true.
                sql = sql + " AND S61 != \'\' ";
            }

            if(SEND_EMAIL == 0) {
                sql = sql + " AND S61 = \'\' ";
            }
        }

        if(SEND_TICKET_MAIL != 9 && SEND_TICKET_MAIL != 999) {
            if(SEND_TICKET_MAIL == 1) {
                sql = sql + " AND S62 != \'\' ";
            }

            if(SEND_TICKET_MAIL == 0) {
                sql = sql + " AND S62 = \'\' ";
            }
        }

        if(HAS_TICKET != 9 && HAS_TICKET != 999) {
            if(HAS_TICKET == 1) {
                sql = sql + " AND IMPORT_ID IN (SELECT IMPORT_ID FROM " + this.salarySettingNewTicketTable + ") ";
            }

            if(HAS_TICKET == 0) {
                sql = sql + " AND IMPORT_ID NOT IN (SELECT IMPORT_ID FROM " + this.salarySettingNewTicketTable + ") ";
            }
        }

        sql = sql + " ORDER BY U0,U1 ";
        SQLExecutor se = this.read_getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql);

        for (Record rec : recs) {
            // formatShowSalary changes the records in place, so the rows in recs carry the added
            // fields.
            rec = this.formatShowSalary(rec, showSalary);
        }

        return recs;
    }

    /**
     * Uses the same filters and order as getSingleSalaryNewByMonthID, but selects only the
     * identity columns and S60 to S63. Each row still goes through formatShowSalary, so VERI and
     * MONTH_TICKET are attached.
     */
    @Override
    public RecordSet getSingleSalaryNewByMonthIDSimple(String U0, String U1, String MONTH_ID, String IMPORT_ID, int SEND_EMAIL, boolean showSalary, int SEND_TICKET_MAIL, int HAS_TICKET) {
        String sql = "SELECT MONTH_ID,IMPORT_ID,U0,U1,U2,U3,U4,U5,U6,U7,U8,U9,S60,S61,S62,S63 FROM " + this.salarySettingNewTable + "  WHERE MONTH_ID=\'" + MONTH_ID + "\' ";
        if(IMPORT_ID.length() > 0) {
            sql = sql + " AND IMPORT_ID=\'" + IMPORT_ID + "\' ";
        }

        U0 = escapeSql(U0);
        U1 = escapeSql(U1);
        if(U0.length() > 0) {
            sql = sql + " AND U0 LIKE \'%" + U0 + "%\' ";
        }

        if(U1.length() > 0) {
            sql = sql + " AND U1 LIKE \'%" + U1 + "%\' ";
        }

        if(SEND_EMAIL != 9) {
            if(SEND_EMAIL == 1) {
                sql = sql + " AND S61 != \'\' ";
            }

            if(SEND_EMAIL == 0) {
                sql = sql + " AND S61 = \'\' ";
            }
        }

        if(SEND_TICKET_MAIL != 9 && SEND_TICKET_MAIL != 999) {
            if(SEND_TICKET_MAIL == 1) {
                sql = sql + " AND S62 != \'\' ";
            }

            if(SEND_TICKET_MAIL == 0) {
                sql = sql + " AND S62 = \'\' ";
            }
        }

        if(HAS_TICKET != 9 && HAS_TICKET != 999) {
            if(HAS_TICKET == 1) {
                sql = sql + " AND IMPORT_ID IN (SELECT IMPORT_ID FROM " + this.salarySettingNewTicketTable + ") ";
            }

            if(HAS_TICKET == 0) {
                sql = sql + " AND IMPORT_ID NOT IN (SELECT IMPORT_ID FROM " + this.salarySettingNewTicketTable + ") ";
            }
        }

        sql = sql + " ORDER BY U0,U1 ";
        SQLExecutor se = this.read_getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql);

        for (Record rec : recs) {
            rec = this.formatShowSalary(rec, showSalary);
        }

        return recs;
    }

    /**
     * Returns a month's ticket batches ordered by COUNT. Each is annotated with
     * TICKET_BATCH_CAN_USED, its number of mall tickets with STATUS=0, at the cost of one count
     * query per batch.
     */
    @Override
    public RecordSet getSingleSalaryBatchTicket(String MONTH_ID) {
        String sql = "SELECT * FROM " + this.salarySettingNewTicketBatchTable + "  WHERE MONTH_ID=\'" + MONTH_ID + "\' ORDER BY COUNT ";
        SQLExecutor se = this.read_getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql);

        for (Record r : recs) {
            r.put("TICKET_BATCH_CAN_USED", this.batchTicketCanUsedCount(r.getString("TICKET_BATCH_ID")));
        }

        return recs;
    }

    /**
     * Counts the batch's mall tickets with STATUS=0. An empty result gives 0.
     */
    @Override
    public int batchTicketCanUsedCount(String TICKET_BATCH_ID) {
        String sql = "SELECT COUNT(*) AS COUNT1 FROM " + this.mallTicketTable + "  WHERE TICKET_BATCH_ID=\'" + TICKET_BATCH_ID + "\' AND STATUS=0 ";
        SQLExecutor se = this.read_getSqlExecutor();
        Record rec = se.executeRecord(sql);
        return rec.isEmpty()?0:(int)rec.getInt("COUNT1");
    }

    /**
     * Lists a batch's mall tickets, filtered by activation (JH) and use (SY). For each flag, 999
     * or 9 means no filter, 1 requires the time column to be set, and any other value requires it
     * to be NULL. Recipient rows for the batch are loaded in one query and matched to tickets in
     * memory by TICKET_ID. Tickets without a match get USER_EMAIL "".
     */
    @Override
    public RecordSet batchTicketCanUsedDetail(String TICKET_BATCH_ID, int JH, int SY) {
        String sql = "SELECT * FROM " + this.mallTicketTable + "  WHERE TICKET_BATCH_ID=\'" + TICKET_BATCH_ID + "\' ";
        if(JH != 999 && JH != 9) {
            if(JH == 1) {
                sql = sql + " AND ACTIVTION_TIME IS NOT NULL";
            } else {
                sql = sql + " AND ACTIVTION_TIME IS NULL";
            }
        }

        if(SY != 999 && SY != 9) {
            if(SY == 1) {
                sql = sql + " AND USED_TIME IS NOT NULL";
            } else {
                sql = sql + " AND USED_TIME IS NULL";
            }
        }

        SQLExecutor se = this.read_getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql);
        // The table name is written literally; it is the same table as mallTicketSendUserTable.
        String sql1 = "SELECT * FROM t_mall_cashticket_senduser WHERE TICKET_BATCH_ID=\'" + TICKET_BATCH_ID + "\' ";
        RecordSet rec1 = se.executeRecordSet(sql1);

        for (Record r : recs) {
            Record rec0 = rec1.findEq("TICKET_ID", r.getString("TICKET_ID"));
            if(!rec0.isEmpty()) {
                rec0.copyTo(r);
            } else {
                r.put("USER_EMAIL", "");
            }
        }

        return recs;
    }

    /**
     * Creates a month entry with a MONTH_ID supplied by the caller.
     */
    @Override
    public boolean saveSalaryNewMonth(String MONTH_ID, String MONTH, String MEMO) {
        String sql = "INSERT INTO " + this.salarySettingNewMonthTable + "(MONTH_ID,MONTH,MEMO) VALUES(\'" + MONTH_ID + "\',\'" + MONTH + "\',\'" + MEMO + "\')";
        SQLExecutor se = this.getSqlExecutor();
        long b = se.executeUpdate(sql);
        return b > 0L;
    }

    /**
     * Links a ticket batch to a month. COUNT is left to the database until updateBatchTicketCount
     * sets it.
     */
    @Override
    public boolean saveBatchTicket(String MONTH_ID, String TICKET_BATCH_ID, String TICKET_BATCH_NAME) {
        String sql = "INSERT INTO " + this.salarySettingNewTicketBatchTable + "(MONTH_ID,TICKET_BATCH_ID,TICKET_BATCH_NAME) VALUES(\'" + MONTH_ID + "\',\'" + TICKET_BATCH_ID + "\',\'" + TICKET_BATCH_NAME + "\')";
        SQLExecutor se = this.getSqlExecutor();
        long b = se.executeUpdate(sql);
        return b > 0L;
    }

    /**
     * Sets COUNT for one month and batch pair, written as quoted text. insertUserTicket later
     * passes batch counts to the mall logic.
     */
    @Override
    public boolean updateBatchTicketCount(String MONTH_ID, String TICKET_BATCH_ID, int COUNT) {
        String sql = "UPDATE " + this.salarySettingNewTicketBatchTable + " SET COUNT=\'" + COUNT + "\' WHERE MONTH_ID=\'" + MONTH_ID + "\' AND TICKET_BATCH_ID=\'" + TICKET_BATCH_ID + "\' ";
        SQLExecutor se = this.getSqlExecutor();
        long b = se.executeUpdate(sql);
        return b > 0L;
    }

    /**
     * Hard-deletes the link between a month and a batch. Tickets already allocated from the batch
     * stay linked to their rows.
     */
    @Override
    public boolean deleteBatchTicketCount(String MONTH_ID, String TICKET_BATCH_ID) {
        String sql = "DELETE FROM " + this.salarySettingNewTicketBatchTable + " WHERE MONTH_ID=\'" + MONTH_ID + "\' AND TICKET_BATCH_ID=\'" + TICKET_BATCH_ID + "\' ";
        SQLExecutor se = this.getSqlExecutor();
        long b = se.executeUpdate(sql);
        return b > 0L;
    }

    /**
     * Replaces the MONTH text and memo of a month entry.
     */
    @Override
    public boolean updateSalaryNewMonth(String MONTH_ID, String MONTH, String MEMO) {
        String sql = "UPDATE " + this.salarySettingNewMonthTable + " SET MONTH=\'" + MONTH + "\',MEMO=\'" + MEMO + "\' WHERE MONTH_ID=\'" + MONTH_ID + "\' ";
        SQLExecutor se = this.getSqlExecutor();
        long b = se.executeUpdate(sql);
        return b > 0L;
    }

    /**
     * Soft delete: stamps DELETE_TIME, which hides the month from getSingleSalaryNewMonth.
     * singleSalaryNewMonth still finds it, and its imported rows are kept.
     */
    @Override
    public boolean deleteSalaryNewMonth(String MONTH_ID) {
        String sql = "UPDATE " + this.salarySettingNewMonthTable + " SET DELETE_TIME=\'" + DateUtils.now() + "\' WHERE MONTH_ID=\'" + MONTH_ID + "\' ";
        SQLExecutor se = this.getSqlExecutor();
        long b = se.executeUpdate(sql);
        return b > 0L;
    }

    /**
     * Looks up a t_users row whose DISPLAY_NAME equals U1, through the write executor. It is used
     * both to verify imported rows and to choose the ticket recipient.
     */
    public Record getUserErp(String U1) {
        String sql = "SELECT * FROM " + this.userTable + "  WHERE DISPLAY_NAME=\'" + U1 + "\' ";
        SQLExecutor se = this.getSqlExecutor();
        Record rec = se.executeRecord(sql);
        return rec;
    }

    /**
     * Fetches a month by id through the write executor, with no DELETE_TIME filter.
     */
    @Override
    public Record singleSalaryNewMonth(String MONTH_ID) {
        String sql = "SELECT * FROM " + this.salarySettingNewMonthTable + "  WHERE MONTH_ID=\'" + MONTH_ID + "\' ";
        SQLExecutor se = this.getSqlExecutor();
        Record rec = se.executeRecord(sql);
        return rec;
    }

    /**
     * Lists active months, MONTH text descending. Each gets USER_COUNT, its number of imported
     * rows, and BATCH_COUNT, its number of ticket batches. The batch lookup also runs one count
     * per batch, so cost grows with months times batches.
     */
    @Override
    public RecordSet getSingleSalaryNewMonth() {
        String sql = "SELECT * FROM " + this.salarySettingNewMonthTable + "  WHERE DELETE_TIME IS NULL ORDER BY MONTH DESC ";
        SQLExecutor se = this.read_getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql);

        for (Record rec : recs) {
            Record r1 = se.executeRecord("SELECT COUNT(*) AS COUNT1 FROM " + this.salarySettingNewTable + " WHERE MONTH_ID=\'" + rec.getString("MONTH_ID") + "\' ");
            rec.put("USER_COUNT", r1.isEmpty() ? 0L : r1.getInt("COUNT1"));
            RecordSet recs_batch_ticket = this.getSingleSalaryBatchTicket(rec.getString("MONTH_ID"));
            rec.put("BATCH_COUNT", recs_batch_ticket.size());
        }

        return recs;
    }

    /**
     * Marks the salary email as sent by stamping S61, the column the SEND_EMAIL filter tests.
     */
    @Override
    public boolean updateSalaryEmailSend(String MONTH_ID, String IMPORT_ID) {
        String sql = "UPDATE " + this.salarySettingNewTable + " SET S61=\'" + DateUtils.now() + "\' WHERE MONTH_ID=\'" + MONTH_ID + "\' and IMPORT_ID=\'" + IMPORT_ID + "\' ";
        SQLExecutor se = this.getSqlExecutor();
        long b = se.executeUpdate(sql);
        return b > 0L;
    }

    /**
     * Marks the ticket email as sent by stamping S62, the column the SEND_TICKET_MAIL filter
     * tests.
     */
    @Override
    public boolean updateSalaryTicketEmailSend(String MONTH_ID, String IMPORT_ID) {
        String sql = "UPDATE " + this.salarySettingNewTable + " SET S62=\'" + DateUtils.now() + "\' WHERE MONTH_ID=\'" + MONTH_ID + "\' and IMPORT_ID=\'" + IMPORT_ID + "\' ";
        SQLExecutor se = this.getSqlExecutor();
        long b = se.executeUpdate(sql);
        return b > 0L;
    }

    /**
     * Applies the same bands and deductions as the tax step in flashSalary to YSGZ less
     * GESHUI_QZD, rounded to two decimals through DecimalFormat. Example: YSGZ 12000 with
     * threshold 5000 leaves 7000, which falls in the 4500 to 9000 band, so 7000*0.2-555 = 845. A
     * negative difference gives 0.
     */
    private float getGeShui(float YSGZ, float GESHUI_QZD) {
        float DIFF = YSGZ - GESHUI_QZD;
        double gs_diff = 0.0;
        if(DIFF < 0.0F) {
            gs_diff = 0.0;
        } else if(DIFF >= 0.0F && DIFF <= 1500.0F) {
            gs_diff = DIFF * 0.03;
        } else if(DIFF > 1500.0F && DIFF <= 4500.0F) {
            gs_diff = DIFF * 0.1 - 105.0;
        } else if(DIFF > 4500.0F && DIFF <= 9000.0F) {
            gs_diff = DIFF * 0.2 - 555.0;
        } else if(DIFF > 9000.0F && DIFF <= 35000.0F) {
            gs_diff = DIFF * 0.25 - 1005.0;
        } else if(DIFF > 35000.0F && DIFF <= 55000.0F) {
            gs_diff = DIFF * 0.3 - 2755.0;
        } else if(DIFF > 55000.0F && DIFF <= 80000.0F) {
            gs_diff = DIFF * 0.35 - 5505.0;
        } else {
            gs_diff = DIFF * 0.45 - 13505.0;
        }

        DecimalFormat df = new DecimalFormat("######0.00");
        gs_diff = Double.parseDouble(df.format(gs_diff));
        return (float)gs_diff;
    }

    /**
     * Sends one imported row's salary email to the address in U3 and marks S61 on success.
     * YEAR_MONTH must contain a hyphen with the year before it and the month after it, or the
     * split index throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void singleSendSalaryEmail(String MONTH_ID, String IMPORT_ID, String YEAR_MONTH) {
        Record single = this.getSingleSalaryNew(IMPORT_ID);
        // The subject joins the year part and the month part with fixed text written as Unicode
        // escapes.
        String title = YEAR_MONTH.split("-")[0] + "\u5e74" + YEAR_MONTH.split("-")[1] + "\u6708\u85aa\u916c\u660e\u7ec6";
        List<String> receivers = new ArrayList<>();
        receivers.add(single.getString("U3"));
        String content = formatSalaryMailContent(single, single.getString("U1"), YEAR_MONTH);
        boolean b = sendMail.sendEmailGetReady(receivers, title, content, "html", MONTH_ID, single.getString("IMPORT_ID"));
        // The sent marker goes through GlobalLogics.getSalary() rather than this, and is skipped
        // when either id is empty.
        if(b && MONTH_ID.length() > 0 && IMPORT_ID.length() > 0) {
            GlobalLogics.getSalary().updateSalaryEmailSend(MONTH_ID, IMPORT_ID);
        }

    }

    /**
     * Sends ticket emails for a comma-separated list of imported rows, titled with the month after
     * YEAR_MONTH_OLD. Marks S62 for each id whose send succeeds.
     */
    @Override
    public void singleSendSalaryTicketEmail(String MONTH_ID, String IMPORT_IDS, String YEAR_MONTH_OLD) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar lastDate = Calendar.getInstance();
        // The numeric field arguments are Calendar constants: 1 is YEAR, 2 is MONTH and 5 is
        // DAY_OF_MONTH.
        lastDate.set(1, Integer.parseInt(YEAR_MONTH_OLD.split("-")[0]));
        // the month field is zero-based, so this yields the month after YEAR_MONTH_OLD
        lastDate.set(2, Integer.parseInt(YEAR_MONTH_OLD.split("-")[1]));
        // Day 1 is set so the current day of month cannot spill into a later month when the fields
        // are resolved; left on the 31st, a 30-day target month would roll over. A month part of
        // 12 sets zero-based month 12, which the lenient Calendar resolves to January of the next
        // year.
        lastDate.set(5, 1);
        // The yyyy-MM-dd output cut to its first seven characters gives yyyy-MM, so the split
        // below gets the year and month parts.
        String YEAR_MONTH_NEW = sdf.format(lastDate.getTime()).substring(0, 7);
        String title = YEAR_MONTH_NEW.split("-")[0] + "\u5e74" + YEAR_MONTH_NEW.split("-")[1] + "\u6708\u4f18\u60e0\u5238";
        // Each listed id gets its own message, but every message passes the whole IMPORT_IDS
        // string to sendEmailGetReady.
        List<String> ls = StringUtils2.splitList(IMPORT_IDS, ",", true);

        for (String l : ls) {
            Record single = this.getSingleSalaryNewSimple(l);
            RecordSet tickets = this.getSingleSalaryTicket(l);
            String content = formatSalaryTicketMailContent(tickets, single.getString("U1"), YEAR_MONTH_NEW);
            List<String> receivers = new ArrayList<>();
            receivers.add(single.getString("U3"));
            boolean b = sendMail.sendEmailGetReady(receivers, title, content, "html", MONTH_ID, IMPORT_IDS);
            if(b && MONTH_ID.length() > 0 && l.length() > 0) {
                GlobalLogics.getSalary().updateSalaryTicketEmailSend(MONTH_ID, l);
            }
        }

    }

    /**
     * Builds the HTML salary email: a greeting with showUserName, fixed notice lines, then two
     * tables, each a row of fixed labels over a row of values. Labels and values are matched by
     * position, so a label and its column key must move together. The record must already be
     * decrypted, as getSingleSalaryNew returns it, or ciphertext is printed.
     */
    private static String formatSalaryMailContent(Record salary, String showUserName, String YEAR_MONTH) {
        String str1 = showUserName + " : 您好！<br>";
        str1 = str1 + "&nbsp;&nbsp;&nbsp;&nbsp;此邮件载有秘密信息，请核对无误后删除邮件，并切勿对外发布邮件内容。<br>";
        str1 = str1 + "&nbsp;&nbsp;&nbsp;&nbsp;" + YEAR_MONTH + "月份薪酬已转入您的账户，请查收并确认。<br>";
        str1 = str1 + "&nbsp;&nbsp;&nbsp;&nbsp;请查看以下薪酬明细，如有问题，请联系：人力资源部-张三-13800000000<br><br>";
        str1 = str1 + "<table id=\'sample_3\' style=\'width:1060px;border:1px solid black;text-align:center;;border-spacing:1px\'>";
        str1 = str1 + "<tr>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>月份</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>发薪地</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>约定工资</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>基本工资</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>筹划工资</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>基本应发<br>工资</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>绩效应发</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>餐补标准</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>餐补</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>话补标准</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>话补</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>交补标准</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>交补</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>电脑补贴</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>房补</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>出差补贴</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>计税<br>实物补贴</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>奖金</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>全勤天数</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>加班工时</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>加班费</td>";
        str1 = str1 + "</tr>";
        str1 = str1 + "<tr>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + YEAR_MONTH + "</td>";
        // Value cells follow the header cells above one for one. S52 and U9 are plain columns; the
        // others in this row are decrypted amounts.
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S52") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S1") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S3") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S2") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("U9") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S6") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S56") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S8") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S57") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S7") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S64") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S58") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S9") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S65") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S59") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S63") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S10") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S11") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S12") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S13") + "</td>";
        str1 = str1 + "</tr>";
        str1 = str1 + "</table>";
        str1 = str1 + "<br>";
        str1 = str1 + "<br>";
        str1 = str1 + "<table id=\'sample_3\' style=\'width:1060px;border:1px solid black;text-align:center;;border-spacing:1px\'>";
        str1 = str1 + "<tr>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>节假日<br>加班工时</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>节假日<br>加班费</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>缺勤天数</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>缺勤扣款</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>事假天数</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>事假扣款</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>病假天数</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>病假扣款</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>其他补发</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>其他扣款</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>应发工资</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>公司<br>社保合计</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>公司<br>公积金合计</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>个人<br>社保合计</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>个人<br>公积金合计</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>税前工资</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>个税</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>税后扣除</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>对公<br>银行出款</td>";
        str1 = str1 + "<td style=\'border:1px solid black;text-align:center;\'>实发工资<br>(员工实得)</td>";
        str1 = str1 + "</tr>";
        str1 = str1 + "<tr>";
        // Second value row, again in label order. S42 here is the value autoCount derived from S24
        // less S57, and S51 the one it derived from S49 plus S50.
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S14") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S15") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S17") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S18") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S19") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S20") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S21") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S22") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S49") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S23") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S24") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S33") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S34") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S40") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S41") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S42") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S48") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S47") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S50") + "</td>";
        str1 = str1 + "<td  style=\'border:1px solid black;text-align:center;\'>" + salary.getString("S51") + "</td>";
        str1 = str1 + "</tr>";
        str1 = str1 + "</table>";
        return str1;
    }

    /**
     * Builds the ticket email body: a greeting, a fixed line naming the month, one line per ticket
     * with its number and amount separated by non-breaking spaces in the order of the given set,
     * then a fixed closing line.
     */
    private static String formatSalaryTicketMailContent(RecordSet tickets, String showUserName, String YEAR_MONTH) {
        String str1 = showUserName + " : 您好！<br>";
        str1 = str1 + "&nbsp;&nbsp;&nbsp;&nbsp;以下是您" + YEAR_MONTH + "优惠券,请查收。优惠券有效期3个月。<br><br>";

        for (Record rec : tickets) {
            str1 = str1 + "&nbsp;&nbsp;&nbsp;&nbsp;" + rec.getString("TICKET_NO") + "&nbsp;&nbsp;&nbsp;&nbsp;" + rec.getString("AMOUNT") + "<br>";
        }

        str1 = str1 + "<br>&nbsp;&nbsp;&nbsp;&nbsp;如有问题，请联系：人力资源部-张三-13800000000<br><br>";
        return str1;
    }

    /**
     * Inserts rather than updates: creates a new imported row with a fresh IMPORT_ID and only
     * MONTH_ID, U0, U1 and U3 set, leaving every S column to the database.
     */
    @Override
    public boolean updateSalaryNewUser(String MONTH_ID, String U0, String U1, String U3) {
        String sql = "INSERT INTO " + this.salarySettingNewTable + "(IMPORT_ID,MONTH_ID,U0,U1,U3) VALUES(\'" + String.valueOf(RandomUtils.generateId()) + "\',\'" + MONTH_ID + "\',\'" + U0 + "\',\'" + U1 + "\',\'" + U3 + "\')";
        SQLExecutor se = this.getSqlExecutor();
        long b = se.executeUpdate(sql);
        return b > 0L;
    }
}
