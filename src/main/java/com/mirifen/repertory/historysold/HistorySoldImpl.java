/*
 * Stores and reads sale records kept in three tables: a header table keyed by SOLD_ID, a product
 * table and an express table whose rows point back to a header through SOLD_ID. Every method
 * builds its SQL as a string, putting each text value inside single quotes after escapeSql. It
 * runs the statement through a new SQLExecutor made from the connection factory and database name
 * that init sets, so init has to run before any other call. Write methods return whether at least
 * one row changed. Detail and list reads attach each sale's product and express rows. The report
 * methods group sales by year-month, carrier or day and store PRO_COUNT tallies back onto the
 * grouping records they return.
 */
package com.mirifen.repertory.historysold;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no per-call state. Only the connection fields and the table names live on the instance;
 * init sets the connection fields and destroy clears them.
 */
public class HistorySoldImpl implements HistorySoldLogic, Initializable {
    private final static Logger L = Logger.getLogger(HistorySoldImpl.class);
    /**
     * Set by init from the "dbcp" factory and shared by every executor that getSqlExecutor
     * creates.
     */
    private ConnectionFactory connectionFactory;
    /**
     * Database name read from the service.user.db setting, null when that key is absent;
     * getSqlExecutor passes it to each executor.
     */
    private String db;


    /**
     * Header table. Most methods read or write it, and the report methods group its rows.
     */
    private String soldTable = "t_sys_sold";
    /**
     * Product rows. A sale can own several, all matched by SOLD_ID and, for single-row work, by
     * PRO_ID as well.
     */
    private String soldProductTable = "t_sys_sold_product";
    /**
     * Express rows. A sale can own several; WL_ID identifies one row and SOLD_ID links it to its
     * sale.
     */
    private String soldExpressTable = "t_sys_sold_express";

    @Override
    public void init() {
        Configuration conf = GlobalConfig.get();
        // The factory is fetched by the name "dbcp"; every executor this class makes shares it.
        connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
        db = conf.getString("service.user.db", null);
    }

    @Override
    public void destroy() {
        soldTable = null;
        // The field takes whatever close returns rather than keeping the old reference.
        connectionFactory = ConnectionFactory.close(connectionFactory);
        db = null;
    }

    /**
     * A new executor is made on every call. Methods that run several statements make one and reuse
     * it through a local variable.
     */
    private SQLExecutor getSqlExecutor() {
        return new SQLExecutor(connectionFactory, db);
    }

    /**
     * Escapes a value for use inside a single-quoted SQL literal. A null input comes back as null,
     * and string concatenation then writes the four letters null between the quotes.
     */
    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes must be doubled before quotes are escaped. Done the other way round, the
        // backslash added in front of a quote would itself be doubled, and the quote would end the
        // literal again. Example: O'Brien becomes O\'Brien, and a\ becomes a\\.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Inserts one header row. CREATE_TIME comes from DateUtils.now(), not from the caller. STATE
     * and PRO_COUNT are ints but are still written inside quotes like the text columns.
     */
    @Override
    public boolean saveSold(String SOLD_ID, String SOLD_CHANNEL, String SOLD_CODE, String SOLD_TYPE, String PRO_PSSD, String INVOICE_NAME, String INVOICE_TITLE, String MEMO, String XDSJ, String ESTR, int STATE, String USER_ID, String BUYER, String MEMO2, String BUY_TIMES, String SOLD_STATE, String WL_TIME, int PRO_COUNT, String PRO_ALL_PRICE, String THRQ,String PRO_NAME) {
        // SOLD_CODE is trimmed before it is stored, so a null SOLD_CODE throws
        // NullPointerException before any SQL runs.
        String sql = "INSERT INTO " + soldTable + " (SOLD_ID, SOLD_CHANNEL, SOLD_CODE,SOLD_TYPE,PRO_PSSD,INVOICE_NAME," +
                "INVOICE_TITLE,MEMO,XDSJ,ESTR,STATE,USER_ID,BUYER,CREATE_TIME,MEMO2,BUY_TIMES," +
                "SOLD_STATE,WL_TIME,PRO_COUNT,PRO_ALL_PRICE,THRQ) VALUES ('"
                + escapeSql(SOLD_ID) + "','" + escapeSql(SOLD_CHANNEL) + "','" + escapeSql(SOLD_CODE.trim()) + "','" + escapeSql(SOLD_TYPE) + "','" + escapeSql(PRO_PSSD) + "','"
                + escapeSql(INVOICE_NAME) + "','" + escapeSql(INVOICE_TITLE) + "','" + escapeSql(MEMO) + "','" + escapeSql(XDSJ) + "','" + escapeSql(ESTR) + "','"
                + STATE + "','" + escapeSql(USER_ID) + "','" + escapeSql(BUYER) + "','" + DateUtils.now() + "','" + escapeSql(MEMO2) + "','" + escapeSql(BUY_TIMES) + "','"
                + escapeSql(SOLD_STATE) + "','" + escapeSql(WL_TIME) + "','" + PRO_COUNT + "','" + escapeSql(PRO_ALL_PRICE) + "','" + escapeSql(THRQ) + "') ";
        SQLExecutor se = this.getSqlExecutor();
        // The result is true only if the insert reports at least one affected row.
        long n = se.executeUpdate(sql);
        return n > 0;
    }

    @Override
    public RecordSet existsSoldCode(String SOLD_CODE) {
        boolean exists = false;
        String sql = "SELECT SOLD_ID FROM " + soldTable + "  WHERE SOLD_CODE='"+escapeSql(SOLD_CODE)+"' ";
        SQLExecutor se =  this.getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);
        return recs;
    }

    @Override
    public boolean existsSoldInfo(String SOLD_CODE,String XDSJ,String PRO_NAME,String SHR,String SHR_PHONE,String SHR_ADDR,String THRQ) {
        boolean exists = false;
        SQLExecutor se = this.getSqlExecutor();
        String sql0100 = "SELECT SOLD_CODE FROM "+soldTable+" WHERE SOLD_CODE='"+escapeSql(SOLD_CODE)+"' AND THRQ='"+escapeSql(THRQ)+"' ";
        RecordSet recs0100 = se.executeRecordSet(sql0100,null);
        // If no header has both this SOLD_CODE and this THRQ, the method returns false without
        // running any express, product or XDSJ query.
        if (recs0100.size()>0){
            String sql = "SELECT SOLD_ID FROM " + soldExpressTable + "  WHERE SHR='"+ escapeSql(SHR) +"' AND SHR_PHONE='"+escapeSql(SHR_PHONE)+"' AND SHR_ADDR='"+escapeSql(SHR_ADDR)+"' ";
            RecordSet recs = se.executeRecordSet(sql, null);
            if (recs.size() > 0) {
                for (Record rec : recs) {
                    // Runs one product query for each matching express row. A sale with several
                    // matching express rows is checked once per row.
                    String sql0 = "SELECT SOLD_ID FROM " + soldProductTable + " WHERE SOLD_ID='" + escapeSql(rec.getString("SOLD_ID")) + "' AND PRO_NAME='" + escapeSql(PRO_NAME) + "'";
                    RecordSet recs0 = se.executeRecordSet(sql0, null);
                    if (recs0.size() > 0) {
                        for (Record rec0 : recs0) {
                            // Each product row found leads to one more header query, so the number
                            // of queries grows with the matching express rows times their matching
                            // products.
                            String sql01 = "SELECT SOLD_ID FROM " + soldTable + " WHERE SOLD_ID='" + escapeSql(rec0.getString("SOLD_ID")) + "' AND XDSJ='" + escapeSql(XDSJ) + "' ";
                            RecordSet recs01 = se.executeRecordSet(sql01, null);
                            if (recs01.size() > 0) {
                                exists = true;
                                // Stops at the first full match; later express or product rows are
                                // not read.
                                return exists;
                            }
                        }
                    }
                }
            }
        }
        return exists;
    }

    /**
     * Looks for another live sale (DELETE_TIME IS NULL) in the same channel with the same code.
     * TRIM is applied to the stored code, so stored padding does not hide a match; the argument
     * itself is compared as given. Returns the first matching row as read by executeRecord.
     */
    public Record existsSoldInfoForUpdate(String SOLD_CHANNEL, String SOLD_CODE, String SOLD_ID) {
        String sql = "SELECT SOLD_CODE FROM " + soldTable + "  WHERE DELETE_TIME IS NULL AND SOLD_CHANNEL='" + escapeSql(SOLD_CHANNEL) + "' AND TRIM(SOLD_CODE)='" + escapeSql(SOLD_CODE) + "' ";
        // A non-empty SOLD_ID leaves that sale out, so checking an edit against itself finds
        // nothing. An empty SOLD_ID checks every sale in the channel, and a null SOLD_ID throws
        // before any query runs.
        if (SOLD_ID.length() > 0) {
            sql += " AND SOLD_ID !='" + escapeSql(SOLD_ID) + "' ";
        }
        SQLExecutor se = this.getSqlExecutor();
        Record rec = se.executeRecord(sql, null);
        return rec;
    }

    /**
     * Overwrites the listed header columns of one sale by SOLD_ID. PRO_PSSD, the invoice fields,
     * ESTR, STATE, USER_ID and CREATE_TIME are left as they are. Unlike saveSold, SOLD_CODE is
     * stored without trimming.
     */
    @Override
    public boolean updateSoldInfo(String SOLD_ID, String SOLD_CHANNEL, String SOLD_CODE, String SOLD_TYPE, String MEMO, String XDSJ, String BUYER, String MEMO2, String BUY_TIMES, String SOLD_STATE, String THRQ, String WL_TIME, int PRO_COUNT, String PRO_ALL_PRICE) {
        String sql = "UPDATE " + soldTable + " SET SOLD_CHANNEL='" + escapeSql(SOLD_CHANNEL) + "',SOLD_CODE='" + escapeSql(SOLD_CODE) + "',SOLD_TYPE='" + escapeSql(SOLD_TYPE) + "'" +
                ",MEMO='" + escapeSql(MEMO) + "',XDSJ='" + escapeSql(XDSJ) + "',BUYER='" + escapeSql(BUYER) + "',MEMO2='" + escapeSql(MEMO2) + "',WL_TIME='" + escapeSql(WL_TIME) + "',PRO_COUNT='" + PRO_COUNT + "',PRO_ALL_PRICE='" + escapeSql(PRO_ALL_PRICE) + "'" +
                ",BUY_TIMES='" + escapeSql(BUY_TIMES) + "',SOLD_STATE='" + escapeSql(SOLD_STATE) + "',THRQ='" + escapeSql(THRQ) + "' WHERE SOLD_ID='" + escapeSql(SOLD_ID) + "'";
        SQLExecutor se = this.getSqlExecutor();
        long n = se.executeUpdate(sql);
        return n > 0;
    }

    @Override
    public boolean deleteSoldInfo(String SOLD_ID) {
        String sql = "DELETE FROM " + soldTable + " WHERE SOLD_ID='" + escapeSql(SOLD_ID) + "'";
        SQLExecutor se = this.getSqlExecutor();
        long n = se.executeUpdate(sql);
        return n > 0;
    }

    @Override
    public Record getSingleSoldInfo(String SOLD_ID) {
        String sql = "SELECT * FROM " + soldTable + " WHERE SOLD_ID='" + escapeSql(SOLD_ID) + "'";
        SQLExecutor se = this.getSqlExecutor();
        Record rec = se.executeRecord(sql, null);
        rec = formatSoldDetail(rec, true, true);
        return rec;
    }

    private static String soldAllColumn = "SOLD_ID, SOLD_CHANNEL, SOLD_CODE,SOLD_TYPE,PRO_PSSD,INVOICE_NAME,INVOICE_TITLE,PRO_ALL_PRICE,EXPRESS_ALL_PRICE,MEMO,XDSJ,ESTR,STATE,USER_ID,BUYER,CREATE_TIME,MEMO2,BUY_TIMES,SOLD_STATE,THRQ";
    /**
     * Columns read for each page row. formatSoldDetailForList then adds SOLD_PRODUCTS and copies
     * in the fields of the newest express row.
     */
    private static String soldListColumn = "SOLD_ID, SOLD_CHANNEL, SOLD_CODE,SOLD_TYPE,XDSJ,STATE,PRO_ALL_PRICE,EXPRESS_ALL_PRICE,SOLD_STATE,THRQ";

    @Override
    public Record getAllSoldPageList(Context ctx, String SOLD_CHANNEL, String WL_INFO, String SOLD_CODE, String PRO_NAME, String START_TIME, String END_TIME, int page, int count) {
        SQLExecutor se = getSqlExecutor();

        String sql0 = "SELECT COUNT(*) AS COUNT1 FROM " + soldTable + "  WHERE DELETE_TIME IS NULL ";
        if (PRO_NAME.length() > 0 && !PRO_NAME.equals("0")) {
            // Substring match with LIKE; the value is escaped for quoting, but % and _ inside it
            // still act as wildcards.
            sql0 += " AND PRO_NAME LIKE '%" + escapeSql(PRO_NAME) + "%' ";
        }
        if (SOLD_CODE.length() > 0 && !SOLD_CODE.equals("0")) {
            sql0 += " AND SOLD_CODE  LIKE '%" + escapeSql(SOLD_CODE) + "%'";
        }
        if (WL_INFO.length() > 0 && !WL_INFO.equals("0")) {
            String wlInfo = escapeSql(WL_INFO);
            // WL_INFO is matched against five express columns at once, and a sale qualifies if any
            // of its express rows matches any of them.
            sql0 += " AND (SOLD_ID IN (SELECT SOLD_ID FROM " + soldExpressTable + " WHERE (SHR LIKE '%" + wlInfo + "%' OR SHR_PHONE LIKE '%" + wlInfo + "%' OR SHR_ADDR LIKE '%" + wlInfo + "%' OR WL_NAME LIKE '%" + wlInfo + "%' OR WL_CODE LIKE '%" + wlInfo + "%'))) ";
        }

        if (SOLD_CHANNEL.length() > 0 && !SOLD_CHANNEL.equals("999")) {
            sql0 += " AND SOLD_CHANNEL='" + escapeSql(SOLD_CHANNEL) + "' ";
        }
        if (START_TIME.length() > 0) {
            // XDSJ bounds are compared as text with >= and <=, so they only give date order if
            // both sides use the same layout.
            sql0 += " AND XDSJ >= '" + escapeSql(START_TIME) + "' ";
        }
        if (END_TIME.length() > 0) {
            sql0 += " AND XDSJ <= '" + escapeSql(END_TIME) + "' ";
        }

        // Takes the total from the COUNT1 alias of the count query and rounds the page count up.
        // Example: 23 rows at count 10 gives 23 % 10 = 3, so 23 / 10 + 1 = 3 pages, while 20 rows
        // gives exactly 2. If rows exist, count must be positive, or the modulo throws
        // ArithmeticException.
        int rowNum = (int) se.executeRecord(sql0, null).getInt("COUNT1");
        int page_count = 0;
        if (rowNum > 0) {
            if (rowNum % count == 0) {
                page_count = rowNum / count;
            } else {
                page_count = rowNum / count + 1;
            }
        }
        // These filter clauses repeat the count query's clauses one for one. ROWS_COUNT and
        // PAGE_COUNT match the listed rows only while both stay the same.
        String sql = "SELECT " + soldListColumn + " FROM " + soldTable + " WHERE DELETE_TIME IS NULL  ";
        if (PRO_NAME.length() > 0 && !PRO_NAME.equals("0")) {
            sql += " AND PRO_NAME LIKE '%" + escapeSql(PRO_NAME) + "%' ";
        }
        if (SOLD_CODE.length() > 0 && !SOLD_CODE.equals("0")) {
            sql += " AND SOLD_CODE  LIKE '%" + escapeSql(SOLD_CODE) + "%'";
        }
        if (WL_INFO.length() > 0 && !WL_INFO.equals("0")) {
            String wlInfo = escapeSql(WL_INFO);
            sql += " AND (SOLD_ID IN (SELECT SOLD_ID FROM " + soldExpressTable + " WHERE (SHR LIKE '%" + wlInfo + "%' OR SHR_PHONE LIKE '%" + wlInfo + "%' OR SHR_ADDR LIKE '%" + wlInfo + "%' OR WL_NAME LIKE '%" + wlInfo + "%' OR WL_CODE LIKE '%" + wlInfo + "%'))) ";
        }
        if (SOLD_CHANNEL.length() > 0 && !SOLD_CHANNEL.equals("999")) {
            sql += " AND SOLD_CHANNEL='" + escapeSql(SOLD_CHANNEL) + "' ";
        }
        if (START_TIME.length() > 0) {
            sql += " AND XDSJ >= '" + escapeSql(START_TIME) + "' ";
        }
        if (END_TIME.length() > 0) {
            sql += " AND XDSJ <= '" + escapeSql(END_TIME) + "' ";
        }
        int p = 0;
        // Pages 0 and 1 both start at offset 0; a later page skips the earlier pages' rows.
        // Example: page 3 with count 10 gives offset (3 - 1) * 10 = 20.
        if (page != 0 && page != 1) {
            p = (page - 1) * count;
        } else {
            p = 0;
        }
        // MySQL's LIMIT offset,count form, applied after ordering by XDSJ with the newest first.
        sql += " ORDER BY XDSJ DESC LIMIT " + p + "," + count + " ";
        RecordSet recs = se.executeRecordSet(sql, null);

        if (recs.size() > 0) {
            // formatSoldDetailForList changes each record in place and returns the same instance,
            // so the records in recs are already enriched when they are put under DATAS.
            for (Record rec : recs) {
                rec = formatSoldDetailForList(rec);
            }
        }

        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        // CURRENT_PAGE reports page 0 as 1, matching the offset used above.
        if (page != 0 && page != 1) {
            out_rec.put("CURRENT_PAGE", page);
        } else {
            out_rec.put("CURRENT_PAGE", 1);
        }
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);
        return out_rec;
    }

    /**
     * Adds a short product list and flattens the newest express row into the sale record. An empty
     * record is returned untouched, with no product or express query.
     */
    public Record formatSoldDetailForList(Record rec) {
        if (rec.isEmpty()) {
            return rec;
        }
        RecordSet recs_pro = getAllSoldProductForList(rec.getString("SOLD_ID"));
        // Only PRO_ID, PRO_NAME and PRO_COUNT per product; the detail path reads every product
        // column instead.
        rec.put("SOLD_PRODUCTS", recs_pro);

        // getAllSoldExpress orders by CREATE_TIME DESC, so the first record is the most recently
        // created express row for this sale.
        Record rec_express = getAllSoldExpress(rec.getString("SOLD_ID")).getFirstRecord();
        rec_express.copyTo(rec);
        return rec;
    }

    /**
     * Adds SOLD_PRODUCTS always and SOLD_EXPRESS only when getProWl is set. getProDetail decides
     * whether each product row is merged with the product service's data. Unlike the list version,
     * it does not check for an empty record first.
     */
    public Record formatSoldDetail(Record rec, boolean getProDetail, boolean getProWl) {
        RecordSet recs_pro = getAllSoldProduct(rec.getString("SOLD_ID"), getProDetail);
        rec.put("SOLD_PRODUCTS", recs_pro);
        if (getProWl) {
            RecordSet recs_express = getAllSoldExpress(rec.getString("SOLD_ID"));
            rec.put("SOLD_EXPRESS", recs_express);
        }
        return rec;
    }

    @Override
    public boolean saveSoldProduct(String SOLD_PRODUCT_ID, String SOLD_ID, String PRO_ID, String PRO_NAME, String PRO_COUNT, String PRO_SINGLE_PRICE, String PRO_ALL_PRICE, String MEMO) {
        String sql = "INSERT INTO " + soldProductTable + " (SOLD_PRODUCT_ID,SOLD_ID, PRO_ID, PRO_NAME, PRO_COUNT,PRO_SINGLE_PRICE,PRO_ALL_PRICE,MEMO,CREATE_TIME)" +
                " VALUES ('" + escapeSql(SOLD_PRODUCT_ID) + "','" + escapeSql(SOLD_ID) + "','" + escapeSql(PRO_ID) + "','" + escapeSql(PRO_NAME.trim()) + "','" + escapeSql(PRO_COUNT) + "','" + escapeSql(PRO_SINGLE_PRICE) + "','" + escapeSql(PRO_ALL_PRICE) + "'" +
                ",'" + escapeSql(MEMO) + "','" + DateUtils.now() + "') ";
        SQLExecutor se = this.getSqlExecutor();
        long n = se.executeUpdate(sql);
        return n > 0;
    }

    @Override
    public boolean updateSoldProduct(String SOLD_ID, String PRO_NAME, String PRO_COUNT, String PRO_SINGLE_PRICE, String PRO_ALL_PRICE, String MEMO) {
        String sql = "UPDATE " + soldProductTable + " SET PRO_NAME='" + escapeSql(PRO_NAME) + "',PRO_COUNT='" + escapeSql(PRO_COUNT) + "',PRO_SINGLE_PRICE='" + escapeSql(PRO_SINGLE_PRICE) + "',PRO_ALL_PRICE='" + escapeSql(PRO_ALL_PRICE) + "'" +
                ",MEMO='" + escapeSql(MEMO) + "'  WHERE SOLD_ID='" + escapeSql(SOLD_ID) + "' ";
        SQLExecutor se = this.getSqlExecutor();
        long n = se.executeUpdate(sql);
        return n > 0;
    }

    @Override
    public boolean deleteSoldProduct(String SOLD_ID) {
        String sql = "DELETE FROM " + soldProductTable + " WHERE SOLD_ID='" + escapeSql(SOLD_ID) + "' ";
        SQLExecutor se = this.getSqlExecutor();
        long n = se.executeUpdate(sql);
        return n > 0;
    }

    public boolean deleteSoldProductOnly(String SOLD_ID, String PRO_ID) {
        String sql = "DELETE FROM " + soldProductTable + " WHERE SOLD_ID='" + escapeSql(SOLD_ID) + "' AND PRO_ID='" + escapeSql(PRO_ID) + "' ";
        SQLExecutor se = this.getSqlExecutor();
        long n = se.executeUpdate(sql);
        return n > 0;
    }

    /**
     * Reads only the three columns the page list shows, for one sale.
     */
    public RecordSet getAllSoldProductForList(String SOLD_ID) {
        String sql = "SELECT PRO_ID,PRO_NAME,PRO_COUNT FROM " + soldProductTable + " WHERE SOLD_ID='" + escapeSql(SOLD_ID) + "' ";
        SQLExecutor se = this.getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);
        return recs;
    }

    @Override
    public int updateSoldPrice(Context ctx) {
        String sql = "SELECT SOLD_ID,PRO_ALL_PRICE FROM " + soldProductTable + "  ";
        SQLExecutor se = this.getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);
        for (Record rec : recs) {
            se.executeUpdate("UPDATE " + soldTable + " SET PRO_ALL_PRICE='" + escapeSql(rec.getString("PRO_ALL_PRICE")) + "' WHERE SOLD_ID='" + escapeSql(rec.getString("SOLD_ID")) + "' ");
        }
        return recs.size();
    }

    @Override
    public int updateSoldProCount(Context ctx) {
        String sql = "SELECT SOLD_ID,PRO_COUNT FROM " + soldProductTable + "  ";
        SQLExecutor se = this.getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);
        for (Record rec : recs) {
            se.executeUpdate("UPDATE " + soldTable + " SET PRO_COUNT='" + escapeSql(rec.getString("PRO_COUNT")) + "' WHERE SOLD_ID='" + escapeSql(rec.getString("SOLD_ID")) + "' ");
        }
        return recs.size();
    }

    @Override
    public int updateSoldWlTime(Context ctx) {
        String sql = "SELECT SOLD_ID,WL_TIME FROM " + soldExpressTable + "  ";
        SQLExecutor se = this.getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);
        for (Record rec : recs) {
            se.executeUpdate("UPDATE " + soldTable + " SET WL_TIME='" + escapeSql(rec.getString("WL_TIME")) + "' WHERE SOLD_ID='" + escapeSql(rec.getString("SOLD_ID")) + "' ");
        }
        return recs.size();
    }

    @Override
    public int updateSoldThrq(Context ctx) {
        String sql = "SELECT SOLD_ID,WL_TIME FROM " + soldExpressTable + "  ";
        SQLExecutor se = this.getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);
        TimeUtils tu = new TimeUtils();
        for (Record rec : recs) {
            String WL_TIME = rec.getString("WL_TIME");
            String THRQ = tu.getOtherDaySimple(WL_TIME, -1);
            se.executeUpdate("UPDATE " + soldTable + " SET THRQ='" + escapeSql(THRQ) + "' WHERE SOLD_ID='" + escapeSql(rec.getString("SOLD_ID")) + "' ");
        }
        return recs.size();
    }

    /**
     * Returns every column of the sale's product rows. With getProDetail set, the product service
     * is called once per row, and the fields of the product it returns for PRO_ID are copied into
     * that row.
     */
    public RecordSet getAllSoldProduct(String SOLD_ID, boolean getProDetail) {
        String sql = "SELECT * FROM " + soldProductTable + " WHERE SOLD_ID='" + escapeSql(SOLD_ID) + "' ";
        SQLExecutor se = this.getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);
        if (recs.size() > 0) {
            if (getProDetail) {
                for (Record record : recs) {
                    Record pro_info = GlobalLogics.getSysProduct().getSingleProductSimple(record.getString("PRO_ID"));
                    pro_info.copyTo(record);
                }
            }
        }
        return recs;
    }

    /**
     * Returns the first product row for this sale and PRO_ID; used to tell whether the pair is
     * already stored.
     */
    public Record getExistsSoldProduct(String SOLD_ID, String PRO_ID) {
        String sql = "SELECT SOLD_ID,PRO_NAME,PRO_COUNT,PRO_SINGLE_PRICE,PRO_ALL_PRICE FROM " + soldProductTable + " WHERE SOLD_ID='" + escapeSql(SOLD_ID) + "' AND PRO_ID='" + escapeSql(PRO_ID) + "'";
        SQLExecutor se = this.getSqlExecutor();
        Record rec = se.executeRecordSet(sql, null).getFirstRecord();
        return rec;
    }

    @Override
    public boolean saveSoldExpress(String WL_ID, String SOLD_ID, String SHR, String SHR_PHONE, String SHR_ADDR, String WL_NAME, String WL_CODE, String WL_TIME, String WL_PRICE, String PS_TIMES) {
        String sql = "INSERT INTO " + soldExpressTable + " (WL_ID,SOLD_ID, SHR,SHR_PHONE,SHR_ADDR, WL_NAME,WL_CODE,WL_TIME,WL_PRICE,CREATE_TIME,PS_TIMES)" +
                " VALUES ('" + escapeSql(WL_ID) + "','" + escapeSql(SOLD_ID) + "','" + escapeSql(SHR) + "','" + escapeSql(SHR_PHONE) + "','" + escapeSql(SHR_ADDR) + "','" + escapeSql(WL_NAME) + "'" +
                ",'" + escapeSql(WL_CODE.trim()) + "','" + escapeSql(WL_TIME) + "' ,'" + escapeSql(WL_PRICE) + "','" + DateUtils.now() + "','" + escapeSql(PS_TIMES) + "') ";
        SQLExecutor se = this.getSqlExecutor();
        long n = se.executeUpdate(sql);
        return n > 0;
    }

    /**
     * Matches on sale, carrier name and code together, so the same code under another carrier or
     * sale is not found.
     */
    public Record getExistsWl(String SOLD_ID, String WL_NAME, String WL_CODE) {
        String sql = "SELECT * FROM " + soldExpressTable + " WHERE SOLD_ID='" + escapeSql(SOLD_ID) + "' AND WL_CODE='" + escapeSql(WL_CODE) + "' AND WL_NAME='" + escapeSql(WL_NAME) + "' ";
        SQLExecutor se = this.getSqlExecutor();
        Record rec = se.executeRecord(sql, null);
        return rec;
    }


    @Override
    public boolean updateSoldExpressSingle(String SOLD_ID, String SHR, String SHR_PHONE, String SHR_ADDR, String WL_NAME, String WL_CODE, String WL_TIME, String WL_PRICE, String PS_TIMES) {
        String sql = "UPDATE " + soldExpressTable + " SET SHR='" + escapeSql(SHR) + "',SHR_PHONE='" + escapeSql(SHR_PHONE) + "',SHR_ADDR='" + escapeSql(SHR_ADDR) + "',WL_NAME='" + escapeSql(WL_NAME) + "'" +
                ",WL_CODE='" + escapeSql(WL_CODE) + "',WL_TIME='" + escapeSql(WL_TIME) + "',WL_PRICE='" + escapeSql(WL_PRICE) + "',PS_TIMES='" + escapeSql(PS_TIMES) + "' WHERE SOLD_ID='" + escapeSql(SOLD_ID) + "' ";
        SQLExecutor se = this.getSqlExecutor();
        long n = se.executeUpdate(sql);
        return n > 0;
    }

    @Override
    public boolean updateSoldExpressWl(String SOLD_ID, String WL_NAME, String WL_CODE) {
        String sql = "UPDATE " + soldExpressTable + " SET WL_NAME='" + escapeSql(WL_NAME) + "',WL_CODE='" + escapeSql(WL_CODE) + "' WHERE SOLD_ID='" + escapeSql(SOLD_ID) + "' ";
        SQLExecutor se = this.getSqlExecutor();
        long n = se.executeUpdate(sql);
        return n > 0;
    }


    /**
     * Removes one express row by WL_ID. The header's EXPRESS_ALL_PRICE keeps its old total until
     * updateSoldExpressPrice runs.
     */
    public boolean deleteSoldExpress(String WL_ID) {
        String sql = "DELETE FROM " + soldExpressTable + " WHERE WL_ID='" + escapeSql(WL_ID) + "'";
        SQLExecutor se = this.getSqlExecutor();
        long n = se.executeUpdate(sql);
        return n > 0;
    }


    /**
     * Reads one express row by WL_ID, with the same columns that getAllSoldExpress returns.
     */
    public Record getSingleSoldExpress(String WL_ID) {
        String sql = "SELECT WL_ID,SHR,SHR_PHONE,SHR_ADDR, WL_NAME,WL_CODE,WL_TIME,WL_PRICE,PS_TIMES FROM " + soldExpressTable + " WHERE WL_ID='" + escapeSql(WL_ID) + "' ";
        SQLExecutor se = this.getSqlExecutor();
        Record rec = se.executeRecord(sql, null);
        return rec;
    }

    /**
     * Newest first by CREATE_TIME; formatSoldDetailForList takes the first record, so it depends
     * on this order.
     */
    public RecordSet getAllSoldExpress(String SOLD_ID) {
        String sql = "SELECT WL_ID,SHR,SHR_PHONE,SHR_ADDR, WL_NAME,WL_CODE,WL_TIME,WL_PRICE,PS_TIMES FROM " + soldExpressTable + " WHERE SOLD_ID='" + escapeSql(SOLD_ID) + "' ORDER BY CREATE_TIME DESC";
        SQLExecutor se = this.getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);
        return recs;
    }

    /**
     * Sums PRO_ALL_PRICE over the sale's product rows as floats. A null or unparsable price is
     * caught and counts as 0. Example: "12.5", "abc" and "7" give 12.5 + 0 + 7 = 19.5. A sale with
     * no product rows gives 0.
     */
    public float getAllSoldProPrice(String SOLD_ID) {
        float all_sold_pro_price = 0f;
        SQLExecutor se = this.getSqlExecutor();
        String sql1 = "SELECT PRO_ALL_PRICE FROM " + soldProductTable + " WHERE SOLD_ID='" + escapeSql(SOLD_ID) + "' ";
        RecordSet recs_product = se.executeRecordSet(sql1, null);
        for (Record rec_product : recs_product) {
            float p2 = 0f;
            try {
                p2 = Float.parseFloat(rec_product.getString("PRO_ALL_PRICE"));
            } catch (Exception e) {
            }
            all_sold_pro_price += p2;
        }
        return all_sold_pro_price;
    }

    /**
     * Sums WL_PRICE over the sale's express rows in the same way; null or unparsable prices count
     * as 0.
     */
    public float getAllSoldExpressPrice(String SOLD_ID) {
        float all_sold_express_price = 0f;
        String sql = "SELECT WL_PRICE FROM " + soldExpressTable + " WHERE SOLD_ID='" + escapeSql(SOLD_ID) + "' ";
        SQLExecutor se = this.getSqlExecutor();
        RecordSet recs_express = se.executeRecordSet(sql, null);
        for (Record rec_express : recs_express) {
            float p1 = 0f;
            try {
                p1 = Float.parseFloat(rec_express.getString("WL_PRICE"));
            } catch (Exception e) {
            }
            all_sold_express_price += p1;
        }
        return all_sold_express_price;
    }


    /**
     * Writes the float sum as String.valueOf renders it, so 19.5 is stored as "19.5" and 20 as
     * "20.0".
     */
    public boolean updateSoldProPrice(String SOLD_ID) {
        float all_sold_pro_price = getAllSoldProPrice(SOLD_ID);
        String sql = "UPDATE " + soldTable + " SET PRO_ALL_PRICE='" + String.valueOf(all_sold_pro_price) + "' WHERE SOLD_ID='" + escapeSql(SOLD_ID) + "' ";
        SQLExecutor se = this.getSqlExecutor();
        long n = se.executeUpdate(sql);
        return n > 0;
    }

    /**
     * Recomputes EXPRESS_ALL_PRICE from the express rows in the same way, so it should be called
     * after express rows are added, changed or removed.
     */
    public boolean updateSoldExpressPrice(String SOLD_ID) {
        float all_sold_express_price = getAllSoldExpressPrice(SOLD_ID);
        String sql = "UPDATE " + soldTable + " SET EXPRESS_ALL_PRICE='" + String.valueOf(all_sold_express_price) + "' WHERE SOLD_ID='" + escapeSql(SOLD_ID) + "' ";
        SQLExecutor se = this.getSqlExecutor();
        long n = se.executeUpdate(sql);
        return n > 0;
    }


    @Override
    public RecordSet getAllSoldForWL(String THRQ, String WL_NAME) {
        SQLExecutor se = this.getSqlExecutor();
        String sql0 = "SELECT S.SOLD_ID,S.SOLD_CODE,S.XDSJ,S.THRQ,S.PRO_COUNT,S.PRO_ALL_PRICE,E.WL_TIME,E.WL_NAME,E.WL_CODE,E.SHR,E.SHR_ADDR,E.SHR_PHONE,P.PRO_NAME,S.MEMO,S.MEMO2 FROM " + soldTable + " S INNER JOIN " + soldProductTable + " P ON S.SOLD_ID=P.SOLD_ID INNER JOIN " + soldExpressTable + " E ON S.SOLD_ID=E.SOLD_ID WHERE 1=1 ";
        if (THRQ.length() > 0) {
            sql0 += " AND S.THRQ='" + escapeSql(THRQ) + "' ";
        }
         if (WL_NAME.length()>0&&!WL_NAME.equals("全部")){
            sql0 += " AND E.WL_NAME='" + escapeSql(WL_NAME) + "' ";
        }
        RecordSet recs2 = se.executeRecordSet(sql0, null);

        return recs2;
    }

    @Override
    public RecordSet getAllSoldReportMonth() {
        String sql = "SELECT DISTINCT(LEFT(THRQ,7)) AS THRQ1 from " + soldTable + " ORDER BY THRQ1 DESC";
        SQLExecutor se = this.getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);
        for (Record rec : recs) {
            String YEAR_MONTH = rec.getString("THRQ1");
            // Collects the SOLD_CODE of rows with an unreadable count, an unreadable price or a
            // too-short date. A code can be added more than once, and the list is joined with
            // commas into err_.
            List<String> err_ = new ArrayList<>();
            int m_all = 0;
            int m_ls_xs_by_ch = 0;
            int m_by_xs_by_ch = 0;
            int m_ls_dj_by_ch = 0;
            int m_by_dj_by_ch = 0;
            int m_month_sgld_all = 0;
            int m_by_sg_by_ch = 0;
            int m_ls_sg_by_ch = 0;
            int m_month_other_all = 0;
            int m_month_dt_all = 0;
            List<String> ls_ls_xs_by_ch = new ArrayList<>();
            RecordSet recs_ls_xs_by_ch = new RecordSet();
            List<String> ls_ls_dj_by_ch = new ArrayList<>();
            RecordSet recs_ls_dj_by_ch = new RecordSet();
            List<String> ls_ls_sg_by_ch = new ArrayList<>();
            RecordSet recs_ls_sg_by_ch = new RecordSet();
            String sql00 = "SELECT SOLD_CODE,SOLD_ID,XDSJ,PRO_COUNT,WL_TIME,BUYER,SOLD_CHANNEL,PRO_ALL_PRICE,THRQ FROM " + soldTable + " WHERE LEFT(THRQ,7)='" + escapeSql(YEAR_MONTH) + "'";
            RecordSet recs2 = se.executeRecordSet(sql00, null);
            for (Record rec2 : recs2) {
                // THRQ is among the columns selected by sql00, so this value is the stored
                // delivery date.
                String THRQ = rec2.getString("THRQ");
                String WL_TIME = rec2.getString("WL_TIME");
                String SOLD_CODE = rec2.getString("SOLD_CODE");
                int PRO_COUNT = 0;
                try {
                    // If PRO_COUNT cannot be read, the row stays in the tallies with a count of 0
                    // and its code is added to err_.
                    PRO_COUNT = (int) rec2.getInt("PRO_COUNT");
                } catch (Exception e) {
                    err_.add(SOLD_CODE);
                }
                String XDSJ = rec2.getString("XDSJ");
                String BUYER = rec2.getString("BUYER");
                String SOLD_CHANNEL = rec2.getString("SOLD_CHANNEL");
                // m_all is added to before the short-date check, so skipped rows count toward
                // m_all but toward no other counter.
                m_all += PRO_COUNT;
                // When THRQ is shorter than a year-month, WL_TIME takes its place. The check below
                // skips the row when either THRQ or XDSJ is still short, so the substring calls
                // only see dates of at least seven characters.
                if (THRQ.length() < 7) {
                    THRQ = WL_TIME;
                }
                if (THRQ.length() < 7 || XDSJ.length() < 7) {
                    err_.add(SOLD_CODE);
                    continue;
                }

                // An unparsable price is left at 0 and lands in the below-60 bucket, after its
                // code is added to err_.
                float price = 0f;
                try {
                    price = Float.parseFloat(rec2.getString("PRO_ALL_PRICE"));
                } catch (Exception e) {
                    err_.add(SOLD_CODE);
                }
                if (price < 60f) {
                    // substring(0, 7) and the parses of (0, 4) and (5, 7) expect year, separator
                    // and month in that layout. A non-digit there throws NumberFormatException,
                    // which is not caught and ends the whole report.
                    if (THRQ.substring(0, 7).equals(XDSJ.substring(0, 7))) {
                        m_by_dj_by_ch += PRO_COUNT;
                    } else {
                        // syf becomes 1 only when XDSJ's month is earlier than THRQ's. Example:
                        // same year, XDSJ month 03 and THRQ month 05 gives 3 < 5, so the row is
                        // counted as ls. A later XDSJ leaves syf at 0, and the row enters neither
                        // counter of this bucket.
                        int syf = 0;
                        if (XDSJ.substring(0, 4).equals(THRQ.substring(0, 4))) {
                            if (Integer.parseInt(XDSJ.substring(5, 7)) < Integer.parseInt(THRQ.substring(5, 7))) {
                                syf = 1;
                            }
                        } else {
                            if (Integer.parseInt(XDSJ.substring(0, 4)) < Integer.parseInt(THRQ.substring(0, 4))) {
                                syf = 1;
                            }
                        }
                        if (syf > 0) {
                            m_ls_dj_by_ch += PRO_COUNT;
                            // Two structures grow side by side: the list keeps each THRQ month
                            // once in first-seen order, and the record set keeps one YM and PC
                            // entry per row. The loops after the row loop merge them into
                            // per-month totals.
                            if (!ls_ls_dj_by_ch.contains(THRQ.substring(0, 7))) {
                                ls_ls_dj_by_ch.add(THRQ.substring(0, 7));
                            }
                            Record rec_dj = new Record();
                            rec_dj.put("YM", THRQ.substring(0, 7));
                            rec_dj.put("PC", PRO_COUNT);
                            recs_ls_dj_by_ch.add(rec_dj);
                        }
                    }
                }

                if (price >= 60f) {
                    // Same split as the below-60 block for rows priced 60 and up. The two price
                    // tests do not overlap, so each row enters exactly one of the two buckets.
                    if (THRQ.substring(0, 7).equals(XDSJ.substring(0, 7))) {
                        m_by_xs_by_ch += PRO_COUNT;
                    } else {
                        int syf = 0;
                        if (XDSJ.substring(0, 4).equals(THRQ.substring(0, 4))) {
                            if (Integer.parseInt(XDSJ.substring(5, 7)) < Integer.parseInt(THRQ.substring(5, 7))) {
                                syf = 1;
                            }
                        } else {
                            if (Integer.parseInt(XDSJ.substring(0, 4)) < Integer.parseInt(THRQ.substring(0, 4))) {
                                syf = 1;
                            }
                        }
                        if (syf > 0) {
                            m_ls_xs_by_ch += PRO_COUNT;
                            if (!ls_ls_xs_by_ch.contains(THRQ.substring(0, 7))) {
                                ls_ls_xs_by_ch.add(THRQ.substring(0, 7));
                            }
                            Record rec_dj = new Record();
                            rec_dj.put("YM", THRQ.substring(0, 7));
                            rec_dj.put("PC", PRO_COUNT);
                            recs_ls_xs_by_ch.add(rec_dj);

                        }
                    }
                }

                // The empty-BUYER tally does not depend on price, so such a row also counts in one
                // of the price buckets. A null BUYER throws here.
                if (BUYER.length() <= 0) {
                    m_month_sgld_all += PRO_COUNT;
                    if (XDSJ.substring(0, 7).equals(THRQ.substring(0, 7))) {
                        m_by_sg_by_ch += PRO_COUNT;
                    } else {
                        int syf = 0;
                        if (XDSJ.substring(0, 4).equals(THRQ.substring(0, 4))) {
                            if (Integer.parseInt(XDSJ.substring(5, 7)) < Integer.parseInt(THRQ.substring(5, 7))) {
                                syf = 1;
                            }
                        } else {
                            if (Integer.parseInt(XDSJ.substring(0, 4)) < Integer.parseInt(THRQ.substring(0, 4))) {
                                syf = 1;
                            }
                        }
                        if (syf > 0) {
                            m_ls_sg_by_ch += PRO_COUNT;
                            if (!ls_ls_sg_by_ch.contains(THRQ.substring(0, 7))) {
                                ls_ls_sg_by_ch.add(THRQ.substring(0, 7));
                            }
                            Record rec_dj = new Record();
                            rec_dj.put("YM", THRQ.substring(0, 7));
                            rec_dj.put("PC", PRO_COUNT);
                            recs_ls_sg_by_ch.add(rec_dj);
                        }
                    }
                }
                // Only the two channel literals tested inside are added up; any other channel
                // value adds to neither counter.
                if (!SOLD_CHANNEL.equals("微信销售")) {
                    if (SOLD_CHANNEL.equals("线下地推")) {
                        m_month_dt_all += PRO_COUNT;
                    }
                    if (SOLD_CHANNEL.equals("第三方销售")) {
                        m_month_other_all += PRO_COUNT;
                    }
                }
            }
            // Totals PC for each distinct month. Example: entries (M1, 2), (M2, 1) and (M1, 3)
            // give (M1, 5) and (M2, 1), in the order the months were first seen. The nested loop
            // is quadratic in the row count, which stays small per month.
            RecordSet out_recs_ls_xs_by_ch = new RecordSet();
            if (ls_ls_xs_by_ch.size() > 0) {
                for (String str_ls_xs : ls_ls_xs_by_ch) {
                    Record out_rec_sold = new Record();
                    int k = 0;
                    for (Record sold_behind : recs_ls_xs_by_ch) {
                        if (sold_behind.getString("YM").equals(str_ls_xs)) {
                            k += sold_behind.getInt("PC");
                        }
                    }
                    out_rec_sold.put("YM", str_ls_xs);
                    out_rec_sold.put("PC", k);
                    out_recs_ls_xs_by_ch.add(out_rec_sold);
                }
            }
            // Same merge for the below-60 ls entries.
            RecordSet out_recs_ls_dj_by_ch = new RecordSet();
            if (ls_ls_dj_by_ch.size() > 0) {
                for (String str_ls_dj : ls_ls_dj_by_ch) {
                    Record out_rec_dj = new Record();
                    int k = 0;
                    for (Record dj_behind : recs_ls_dj_by_ch) {
                        if (dj_behind.getString("YM").equals(str_ls_dj)) {
                            k += dj_behind.getInt("PC");
                        }
                    }
                    out_rec_dj.put("YM", str_ls_dj);
                    out_rec_dj.put("PC", k);
                    out_recs_ls_dj_by_ch.add(out_rec_dj);
                }
            }
            // Same merge for the empty-BUYER ls entries.
            RecordSet out_recs_ls_sg_by_ch = new RecordSet();
            if (ls_ls_sg_by_ch.size() > 0) {
                for (String str_ls_sg : ls_ls_sg_by_ch) {
                    Record out_rec_sg = new Record();
                    int k = 0;
                    for (Record sg_behind : recs_ls_sg_by_ch) {
                        if (sg_behind.getString("YM").equals(str_ls_sg)) {
                            k += sg_behind.getInt("PC");
                        }
                    }
                    out_rec_sg.put("YM", str_ls_sg);
                    out_rec_sg.put("PC", k);
                    out_recs_ls_sg_by_ch.add(out_rec_sg);
                }
            }
            // When the empty-BUYER units equal all units of the month, the empty-BUYER counters
            // and list are cleared before output. A month with no units (both 0) also takes this
            // path, with no visible effect.
            if (m_all == m_month_sgld_all) {
                m_month_sgld_all = 0;
                m_ls_sg_by_ch = 0;
                m_by_sg_by_ch = 0;
                out_recs_ls_sg_by_ch.clear();
            }
            // Counters and merged lists are written onto the grouping record itself, so the
            // returned set is the distinct-month query's result with these keys added.
            rec.put("m_all", m_all);
            rec.put("m_ls_xs_by_ch", m_ls_xs_by_ch);
            rec.put("m_by_xs_by_ch", m_by_xs_by_ch);

            rec.put("out_recs_ls_xs_by_ch", out_recs_ls_xs_by_ch);
            rec.put("out_recs_ls_dj_by_ch", out_recs_ls_dj_by_ch);
            rec.put("out_recs_ls_sg_by_ch", out_recs_ls_sg_by_ch);

            rec.put("m_ls_dj_by_ch", m_ls_dj_by_ch);
            rec.put("m_by_dj_by_ch", m_by_dj_by_ch);
            rec.put("m_by_sg_by_ch", m_by_sg_by_ch);
            rec.put("m_ls_sg_by_ch", m_ls_sg_by_ch);
            rec.put("m_month_sgld_all", m_month_sgld_all);
            rec.put("m_month_other_all", m_month_other_all);
            rec.put("m_month_dt_all", m_month_dt_all);

            // Comma-joined codes of problem rows for this month; an empty string when there were
            // none.
            rec.put("err_", StringUtils2.join(",", err_));
        }
        return recs;
    }

    @Override
    public RecordSet getAllSoldReportMonthXS() {
        String sql = "SELECT DISTINCT(LEFT(XDSJ,7)) AS XDSJ1 from " + soldTable + " ORDER BY XDSJ1 DESC";
        SQLExecutor se = this.getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);
        for (Record rec : recs) {
            String YEAR_MONTH = rec.getString("XDSJ1");
            List<String> err_ = new ArrayList<>();
            int m_all = 0;
            int m_by_xs_by_ch = 0;
            int m_by_xs_hx_ch = 0;
            int m_by_dj_by_ch = 0;
            int m_by_dj_hx_ch = 0;
            int m_month_sgld_all = 0;
            int m_by_sg_by_ch = 0;
            int m_by_sg_hx_ch = 0;
            int m_month_other_all = 0;
            int m_month_dt_all = 0;
            List<String> ls_by_xs_hx_ch = new ArrayList<>();
            RecordSet recs_by_xs_hx_ch = new RecordSet();
            List<String> ls_by_dj_hx_ch = new ArrayList<>();
            RecordSet recs_by_dj_hx_ch = new RecordSet();
            List<String> ls_by_sg_hx_ch = new ArrayList<>();
            RecordSet recs_by_sg_hx_ch = new RecordSet();
            int temp = 0;
            // As in the delivery-month report, this query selects THRQ, so the WL_TIME fallback
            // below applies only when the stored THRQ is short.
            String sql00 = "SELECT SOLD_CODE,SOLD_ID,XDSJ,PRO_COUNT,PRO_ALL_PRICE,WL_TIME,BUYER,SOLD_CHANNEL,THRQ FROM " + soldTable + " WHERE LEFT(XDSJ,7)='" + escapeSql(YEAR_MONTH) + "'";
            RecordSet recs2 = se.executeRecordSet(sql00, null);
            // The per-row handling repeats the THRQ report: PRO_COUNT is read, m_all is added to
            // before the short-date skip, and an unparsable price falls into the below-60 bucket.
            for (Record rec2 : recs2) {
                String XDSJ = rec2.getString("XDSJ");
                String THRQ = rec2.getString("THRQ");
                String WL_TIME = rec2.getString("WL_TIME");
                String SOLD_CODE = rec2.getString("SOLD_CODE");
                String PRO_ALL_PRICE = rec2.getString("PRO_ALL_PRICE");
                int PRO_COUNT = 0;
                try {
                    PRO_COUNT = (int) rec2.getInt("PRO_COUNT");
                } catch (Exception e) {
                    err_.add(SOLD_CODE);
                }
                m_all += PRO_COUNT;
                String BUYER = rec2.getString("BUYER");
                String SOLD_CHANNEL = rec2.getString("SOLD_CHANNEL");
                if (THRQ.length() < 7) {
                    THRQ = WL_TIME;
                }
                if (THRQ.length() < 7 || XDSJ.length() < 7) {
                    err_.add(SOLD_CODE);
                    continue;
                }
                float price = 0f;
                try {
                    price = Float.parseFloat(PRO_ALL_PRICE);
                } catch (Exception e) {
                    err_.add(SOLD_CODE);
                }

                if (price < 60f) {
                    // Here XDSJ is the grouping month, so a match means the sale's THRQ falls in
                    // the same month it is grouped under.
                    if (XDSJ.substring(0, 7).equals(THRQ.substring(0, 7))) {
                        m_by_dj_by_ch += PRO_COUNT;
                    } else {
                        int syf = 0;
                        if (XDSJ.substring(0, 4).equals(THRQ.substring(0, 4))) {
                            if (Integer.parseInt(XDSJ.substring(5, 7)) < Integer.parseInt(THRQ.substring(5, 7))) {
                                syf = 1;
                            }
                        } else {
                            if (Integer.parseInt(XDSJ.substring(0, 4)) < Integer.parseInt(THRQ.substring(0, 4))) {
                                syf = 1;
                            }
                        }
                        // The YM recorded for a later-month row is its THRQ month, so the merged
                        // lists show in which later months this month's sales have THRQ.
                        if (syf > 0) {
                            m_by_dj_hx_ch += PRO_COUNT;
                            if (!ls_by_dj_hx_ch.contains(THRQ.substring(0, 7))) {
                                ls_by_dj_hx_ch.add(THRQ.substring(0, 7));
                            }
                            Record rec_dj = new Record();
                            rec_dj.put("YM", THRQ.substring(0, 7));
                            rec_dj.put("PC", PRO_COUNT);
                            recs_by_dj_hx_ch.add(rec_dj);
                        }
                    }
                }
                if (price >= 60f) {
                    if (XDSJ.substring(0, 7).equals(THRQ.substring(0, 7))) {
                        m_by_xs_by_ch += PRO_COUNT;
                    } else {
                        temp += PRO_COUNT;
                        int syf = 0;
                        if (XDSJ.substring(0, 4).equals(THRQ.substring(0, 4))) {
                            if (Integer.parseInt(XDSJ.substring(5, 7)) < Integer.parseInt(THRQ.substring(5, 7))) {
                                syf = 1;
                            }
                        } else {
                            if (Integer.parseInt(XDSJ.substring(0, 4)) < Integer.parseInt(THRQ.substring(0, 4))) {
                                syf = 1;
                            }
                        }
                        if (syf > 0) {
                            m_by_xs_hx_ch += PRO_COUNT;
                            if (!ls_by_xs_hx_ch.contains(THRQ.substring(0, 7))) {
                                ls_by_xs_hx_ch.add(THRQ.substring(0, 7));
                            }

                            Record rec_dj = new Record();
                            rec_dj.put("YM", THRQ.substring(0, 7));
                            rec_dj.put("PC", PRO_COUNT);
                            recs_by_xs_hx_ch.add(rec_dj);
                        }
                    }
                }
                // As in the THRQ report, the empty-BUYER tally does not depend on price, and a
                // null BUYER throws.
                if (BUYER.length() <= 0) {
                    m_month_sgld_all += PRO_COUNT;
                    if (XDSJ.substring(0, 7).equals(THRQ.substring(0, 7))) {
                        m_by_sg_by_ch += PRO_COUNT;
                    } else {
                        int syf = 0;
                        if (XDSJ.substring(0, 4).equals(THRQ.substring(0, 4))) {
                            if (Integer.parseInt(XDSJ.substring(5, 7)) < Integer.parseInt(THRQ.substring(5, 7))) {
                                syf = 1;
                            }
                        } else {
                            if (Integer.parseInt(XDSJ.substring(0, 4)) < Integer.parseInt(THRQ.substring(0, 4))) {
                                syf = 1;
                            }
                        }
                        if (syf > 0) {
                            m_by_sg_hx_ch += PRO_COUNT;
                            if (!ls_by_sg_hx_ch.contains(THRQ.substring(0, 7))) {
                                ls_by_sg_hx_ch.add(THRQ.substring(0, 7));
                            }
                            Record rec_dj = new Record();
                            rec_dj.put("YM", THRQ.substring(0, 7));
                            rec_dj.put("PC", PRO_COUNT);
                            recs_by_sg_hx_ch.add(rec_dj);
                        }
                    }
                }
                // Channel tallies use the same two literals as the THRQ report.
                if (!SOLD_CHANNEL.equals("微信销售")) {
                    if (SOLD_CHANNEL.equals("线下地推")) {
                        m_month_dt_all += PRO_COUNT;
                    }
                    if (SOLD_CHANNEL.equals("第三方销售")) {
                        m_month_other_all += PRO_COUNT;
                    }
                }
            }
            // Merges per-row entries into one PC total per later THRQ month, in first-seen order.
            RecordSet out_recs_by_xs_hx_ch = new RecordSet();
            if (ls_by_xs_hx_ch.size() > 0) {
                for (String sold_behind_th_month : ls_by_xs_hx_ch) {
                    Record out_rec_sold = new Record();
                    int k = 0;
                    for (Record sold_behind : recs_by_xs_hx_ch) {
                        if (sold_behind.getString("YM").equals(sold_behind_th_month)) {
                            k += sold_behind.getInt("PC");
                        }
                    }
                    out_rec_sold.put("YM", sold_behind_th_month);
                    out_rec_sold.put("PC", k);
                    out_recs_by_xs_hx_ch.add(out_rec_sold);
                }
            }
            RecordSet out_recs_by_dj_hx_ch = new RecordSet();
            if (ls_by_dj_hx_ch.size() > 0) {
                for (String dj_behind_th_month : ls_by_dj_hx_ch) {
                    Record out_rec_dj = new Record();
                    int k = 0;
                    for (Record dj_behind : recs_by_dj_hx_ch) {
                        if (dj_behind.getString("YM").equals(dj_behind_th_month)) {
                            k += dj_behind.getInt("PC");
                        }
                    }
                    out_rec_dj.put("YM", dj_behind_th_month);
                    out_rec_dj.put("PC", k);
                    out_recs_by_dj_hx_ch.add(out_rec_dj);
                }
            }

            RecordSet out_recs_by_sg_hx_ch = new RecordSet();
            if (ls_by_sg_hx_ch.size() > 0) {
                for (String sg_behind_th_month : ls_by_sg_hx_ch) {
                    Record out_rec_sg = new Record();
                    int k = 0;
                    for (Record sg_behind : recs_by_sg_hx_ch) {
                        if (sg_behind.getString("YM").equals(sg_behind_th_month)) {
                            k += sg_behind.getInt("PC");
                        }
                    }
                    out_rec_sg.put("YM", sg_behind_th_month);
                    out_rec_sg.put("PC", k);
                    out_recs_by_sg_hx_ch.add(out_rec_sg);
                }
            }

            // Same reset as the THRQ report: when every unit of the month has an empty BUYER, the
            // empty-BUYER figures are zeroed and the list is cleared.
            if (m_all == m_month_sgld_all) {
                m_month_sgld_all = 0;
                m_by_sg_by_ch = 0;
                m_by_sg_hx_ch = 0;
                out_recs_by_sg_hx_ch.clear();
            }
            rec.put("m_all", m_all);
            rec.put("m_by_xs_by_ch", m_by_xs_by_ch);
            rec.put("m_by_xs_hx_ch", m_by_xs_hx_ch);
            rec.put("m_by_dj_by_ch", m_by_dj_by_ch);
            rec.put("m_by_dj_hx_ch", m_by_dj_hx_ch);
            rec.put("m_by_sg_by_ch", m_by_sg_by_ch);
            rec.put("m_by_sg_hx_ch", m_by_sg_hx_ch);

            // These list keys differ from the ones getAllSoldReportMonth uses for the matching
            // lists, so callers must read each report by its own key names.
            rec.put("m_month_sold_month_all_recs", out_recs_by_xs_hx_ch);
            rec.put("m_month_dj_month_all_recs", out_recs_by_dj_hx_ch);
            rec.put("m_month_sg_month_all_recs", out_recs_by_sg_hx_ch);

            rec.put("m_month_sgld_all", m_month_sgld_all);
            rec.put("m_month_other_all", m_month_other_all);
            rec.put("m_month_dt_all", m_month_dt_all);
            rec.put("err_", StringUtils2.join(",", err_));
        }
        return recs;
    }

    @Override
    public RecordSet getReportForWl(String START_TIME, String END_TIME) {
        SQLExecutor se = this.getSqlExecutor();
        String sql = "SELECT DISTINCT(WL_NAME) FROM " + soldExpressTable + " WHERE WL_NAME != '' ";
        sql += " ORDER BY WL_NAME ";
        RecordSet recs = se.executeRecordSet(sql, null);
        for (Record rec : recs) {
            String WL_NAME = rec.getString("WL_NAME");
            int PRO_C = 0;
            int WL_C = 0;
            List<String> wl_code = new ArrayList<>();
            // The THRQ bounds are compared as text and each is skipped when empty. A null bound
            // throws on length().
            String sql1 = "SELECT S.SOLD_ID,S.PRO_COUNT,E.WL_NAME,E.WL_CODE FROM " + soldTable + " S INNER JOIN " + soldExpressTable + " E ON E.SOLD_ID=S.SOLD_ID WHERE E.WL_NAME='" + escapeSql(WL_NAME) + "' ";

            if (START_TIME.length() > 0) {
                sql1 += " AND S.THRQ >='" + escapeSql(START_TIME) + "' ";
            }
            if (END_TIME.length() > 0) {
                sql1 += " AND S.THRQ <='" + escapeSql(END_TIME) + "' ";
            }
            RecordSet recs_sold = se.executeRecordSet(sql1, null);
            if (recs_sold.size() > 0) {
                for (Record record : recs_sold) {
                    // Repeated codes are ignored. Example: rows (code A, 2), (code A, 3) and (code
                    // B, 1) give WL_C 2 and PRO_C 2 + 1 = 3.
                    if (!wl_code.contains(record.getString("WL_CODE"))) {
                        wl_code.add(record.getString("WL_CODE"));
                        WL_C += 1;
                        PRO_C += record.getInt("PRO_COUNT");
                    }
                }
            }
            rec.put("PRO_C", PRO_C);
            rec.put("WL_C", WL_C);

        }

        return recs;
    }

    @Override
    public RecordSet getAllSoldReportDaily(String START_TIME) {
        String sql = "SELECT DISTINCT(PRO_NAME) AS PRO_NAME1 from " + soldProductTable + " WHERE SOLD_ID IN (SELECT SOLD_ID FROM " + soldTable + " WHERE (XDSJ='" + escapeSql(START_TIME) + "' OR THRQ='" + escapeSql(START_TIME) + "' )) ORDER BY PRO_NAME1";
        SQLExecutor se = this.getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);
        for (Record rec : recs) {
            String PRO_NAME = rec.getString("PRO_NAME1");

            List<String> err_ = new ArrayList<>();
            int m_xs_all = 0;
            int m_xs_wx = 0;
            int m_xs_sg = 0;
            int m_xs_wx_dj = 0;
            // A sale that holds several products is counted under every matching product name,
            // each time with the header's full PRO_COUNT.
            String sql00 = "SELECT SOLD_CODE,SOLD_ID,XDSJ,PRO_COUNT,WL_TIME,BUYER,SOLD_CHANNEL,PRO_ALL_PRICE FROM " + soldTable + " WHERE XDSJ='" + escapeSql(START_TIME) + "' AND SOLD_ID IN (SELECT SOLD_ID FROM " + soldProductTable + " WHERE PRO_NAME='" + escapeSql(PRO_NAME) + "')";
            RecordSet recs2 = se.executeRecordSet(sql00, null);
            for (Record rec2 : recs2) {
                String SOLD_CODE = rec2.getString("SOLD_CODE");
                int PRO_COUNT = 0;
                try {
                    PRO_COUNT = (int) rec2.getInt("PRO_COUNT");
                } catch (Exception e) {
                    err_.add(SOLD_CODE);
                }
                String BUYER = rec2.getString("BUYER");
                // The _all counter takes every row. Below 60 goes to _wx_dj, and 60 or more splits
                // by BUYER: empty to _sg, otherwise _wx. An unparsable price counts as 0, so the
                // row lands in _wx_dj.
                m_xs_all += PRO_COUNT;
                float price = 0f;
                try {
                    price = Float.parseFloat(rec2.getString("PRO_ALL_PRICE"));
                } catch (Exception e) {
                    err_.add(SOLD_CODE);
                }
                if (price < 60f) {
                    m_xs_wx_dj += PRO_COUNT;
                }
                if (price >= 60f) {
                    if (BUYER.length() <= 0) {
                        m_xs_sg += PRO_COUNT;
                        continue;
                    } else {
                        m_xs_wx += PRO_COUNT;
                    }
                }
            }

            int m_ch_all = 0;
            int m_ch_wx = 0;
            int m_ch_sg = 0;
            int m_ch_wx_dj = 0;
            // Second pass with the same rules, selecting by THRQ instead of XDSJ. A sale whose
            // XDSJ and THRQ are both START_TIME is counted in both passes.
            String sql01 = "SELECT SOLD_CODE,SOLD_ID,XDSJ,PRO_COUNT,WL_TIME,BUYER,SOLD_CHANNEL,PRO_ALL_PRICE FROM " + soldTable + " WHERE THRQ='" + escapeSql(START_TIME) + "' AND SOLD_ID IN (SELECT SOLD_ID FROM " + soldProductTable + " WHERE PRO_NAME='" + escapeSql(PRO_NAME) + "')";
            RecordSet recs21 = se.executeRecordSet(sql01, null);
            for (Record rec2 : recs21) {
                String SOLD_CODE = rec2.getString("SOLD_CODE");
                int PRO_COUNT = 0;
                try {
                    PRO_COUNT = (int) rec2.getInt("PRO_COUNT");
                } catch (Exception e) {
                    err_.add(SOLD_CODE);
                }
                String BUYER = rec2.getString("BUYER");
                m_ch_all += PRO_COUNT;
                float price = 0f;
                try {
                    price = Float.parseFloat(rec2.getString("PRO_ALL_PRICE"));
                } catch (Exception e) {
                    err_.add(SOLD_CODE);
                }
                if (price < 60f) {
                    m_ch_wx_dj += PRO_COUNT;
                }
                if (price >= 60f) {
                    if (BUYER.length() <= 0) {
                        m_ch_sg += PRO_COUNT;
                        continue;
                    } else {
                        m_ch_wx += PRO_COUNT;
                    }
                }
            }
            // Both passes' counters are written onto the product-name record; the per-name err_
            // list is built but not added to the record.
            rec.put("m_xs_all", m_xs_all);
            rec.put("m_xs_wx", m_xs_wx);
            rec.put("m_xs_sg", m_xs_sg);
            rec.put("m_xs_wx_dj", m_xs_wx_dj);
            rec.put("m_ch_all", m_ch_all);
            rec.put("m_ch_wx", m_ch_wx);
            rec.put("m_ch_sg", m_ch_sg);
            rec.put("m_ch_wx_dj", m_ch_wx_dj);

        }
        return recs;
    }

}
