/*
 * Reads and writes the t_report_cac report table and gathers the per-user, per-city or overall
 * figures that feed it, by building SQL text and running it through executor methods. The list
 * methods share one pattern: optional filters are appended to ' WHERE 1=1 ' and CAC_END_DATE is
 * the fixed first sort key. The paged variants run a COUNT with the same WHERE, then a LIMIT
 * query. The aggregation methods take a cacType where 1 yields rows per user, 2 per WORK_STATE,
 * and other values a single total row. insertBatch replaces the rows for one end date and type
 * inside one transaction.
 */
package com.mirifen.dataReport.cac;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.repertory.channel.utils.http.OrmSQLExecutorBase;
import com.mirifen.repertory.channel.utils.sql.SqlEx;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Queries run through the inherited sqlExe_ReadRecord, sqlExe_ReadRecordSet and
 * sqlExe_updateWithTrans methods. The exceptions are getCityList, which uses the SqlEx builder,
 * and the standalone delete in insertBatch, which goes through SqlEx.getExe().
 */
public class CacImpl extends OrmSQLExecutorBase implements CacLogic {
    private static final Logger L = Logger.getLogger(CacImpl.class);

    // Escapes a value for use inside a single-quoted SQL string literal
    private static String escapeSql(String value) {
        // Null passes through unchanged. Otherwise each backslash is doubled and each single quote
        // doubled, so a\b'c becomes a\\b''c and stays inside its quoted literal.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    // Accepts only ASC/DESC as a sort direction
    private static boolean isSortDirection(String order) {
        // The comparison trims and ignores case, so " desc " passes, but the untrimmed value is
        // what callers append. Callers check order for null first, since trim() on null would
        // throw.
        return "ASC".equalsIgnoreCase(order.trim()) || "DESC".equalsIgnoreCase(order.trim());
    }

    @Override
    public RecordSet getCityList() {
        // Returns one row per distinct WORK_STATE of BD users that are not deleted. Rows whose
        // value is null, an empty string or the text 'null' are left out.
        RecordSet rs = SqlEx.dql().select("WORK_STATE").from("t_users").where("WORK_STATE is NOT NULL").and("ZHIWU LIKE '%BD%'").and("WORK_STATE<>''").and("WORK_STATE<>'null'").and("DELETE_TIME IS NULL").groupBy("WORK_STATE").toRecordSet();
        return rs;
    }

    @Override
    public Record getAllCacPageList(String cityName, String BDName, String cacType, String endDate, String orderName, String order, int page, int count) {
        // '1=1' lets every optional filter start with AND whichever others are present; with no
        // filters it matches every row. The same clause feeds the count and the list queries, so
        // ROWS_COUNT matches the rows that paging walks through.
        StringBuffer sqlCommon = new StringBuffer(" WHERE 1=1 ");
        // A city of "999" skips the city filter, as null and empty values do.
        if (null != cityName && !cityName.equals("") && !cityName.isEmpty() && !cityName.equals("999")) {
            sqlCommon.append(" AND CAC_CITY= '" + escapeSql(cityName) + "' ");
        }
        // The BD name is matched as a substring with LIKE '%...%'. escapeSql touches only quotes
        // and backslashes, so % and _ in the name still act as wildcards.
        if (null != BDName && !BDName.equals("") && !BDName.isEmpty()) {
            sqlCommon.append(" AND CAC_BD like '%" + escapeSql(BDName) + "%' ");
        }
        if (null != cacType && !cacType.equals("") && !cacType.isEmpty()) {
            sqlCommon.append(" AND CAC_TYPE= '" + escapeSql(cacType) + "' ");
        }
        if (null != endDate && !endDate.equals("") && !endDate.isEmpty()) {
            sqlCommon.append(" AND CAC_END_DATE= '" + escapeSql(endDate) + "' ");
        }

        // CAC_END_DATE DESC always stays the first sort key, so a requested column only orders
        // rows that share an end date.
        StringBuffer sqlOrder = new StringBuffer(" ORDER BY CAC_END_DATE DESC ");
        // The extra key is added only when a column and an ASC or DESC direction are both given;
        // any other direction leaves just the default order.
        if (null != orderName && !orderName.equals("") && !orderName.isEmpty() && null != order && !order.equals("") && !order.isEmpty() && isSortDirection(order)) {
            // The column name keeps only letters, digits and underscores, so "SCAN-NUM" reaches
            // the SQL as "SCANNUM".
            sqlOrder.append(" ," + orderName.replaceAll("[^A-Za-z0-9_]", "") + " " + order);
        }

        StringBuffer sqlCount = new StringBuffer("SELECT COUNT(1) c from t_report_cac ");
        sqlCount.append(sqlCommon.toString());

        // The count is read with getInt and widened to long; it drives PAGE_COUNT below.
        long rowNum = sqlExe_ReadRecord(sqlCount.toString()).getInt("c");

        StringBuffer sqlList = new StringBuffer("SELECT USER_ID,CAC_TYPE,CAC_BEGIN_DATE,CAC_END_DATE,CAC_CITY,CAC_BD,SESSIONS,SCAN_NUM,SHARE_NUM,FIRST_ORDER_NUM,ALL_ORDER_NUM,ALL_FIRST_RATIO,COMPLETE_ORDER_RATE,MTD_CAC from t_report_cac ");
        sqlList.append(sqlCommon.toString());
        sqlList.append(sqlOrder.toString());
        // page is 1-based: page 3 with count 20 gives LIMIT 40,20, the 41st to 60th rows.
        sqlList.append(" LIMIT " + (page - 1) * count + "," + count);

        RecordSet rs = sqlExe_ReadRecordSet(sqlList.toString());


        // The page count is the ceiling of rowNum / count. With 20 per page, 45 rows give 2 full
        // pages plus a remainder, so 3; 40 rows give exactly 2; no rows give 0. count must be
        // non-zero whenever rows exist, or the modulo throws ArithmeticException.
        int pageCount = 0;
        if (rowNum > 0) {
            if (rowNum % count == 0) {
                pageCount = (int) (rowNum / count);
            } else {
                pageCount = ((int) (rowNum / count)) + 1;
            }
        }
        // CURRENT_PAGE echoes the requested page even when it lies beyond PAGE_COUNT, in which
        // case DATAS is whatever the LIMIT returns.
        return  Record.of("DATAS", rs, "ROWS_COUNT", rowNum, "PAGE_COUNT", pageCount, "CURRENT_PAGE", page);
    }

    @Override
    public RecordSet getAllCacList(String cityName, String BDName, String cacType, String endDate, String orderName, String order) {
        // Uses the same filters, "999" city rule and ordering as getAllCacPageList, but returns
        // every matching row with no count and no LIMIT.
        StringBuffer sqlWhere = new StringBuffer(" WHERE 1=1 ");
        if (null != cityName && !cityName.equals("") && !cityName.isEmpty() && !cityName.equals("999")) {
            sqlWhere.append(" AND CAC_CITY= '" + escapeSql(cityName) + "' ");
        }
        if (null != BDName && !BDName.equals("") && !BDName.isEmpty()) {
            sqlWhere.append(" AND CAC_BD like '%" + escapeSql(BDName) + "%' ");
        }
        if (null != cacType && !cacType.equals("") && !cacType.isEmpty()) {
            sqlWhere.append(" AND CAC_TYPE= '" + escapeSql(cacType) + "' ");
        }
        if (null != endDate && !endDate.equals("") && !endDate.isEmpty()) {
            sqlWhere.append(" AND CAC_END_DATE= '" + escapeSql(endDate) + "' ");
        }

        StringBuffer sqlOrder = new StringBuffer(" ORDER BY CAC_END_DATE DESC ");
        if (null != orderName && !orderName.equals("") && !orderName.isEmpty() && null != order && !order.equals("") && !order.isEmpty() && isSortDirection(order)) {
            sqlOrder.append(" ," + orderName.replaceAll("[^A-Za-z0-9_]", "") + " " + order);
        }
        StringBuffer sqlList = new StringBuffer("SELECT USER_ID,CAC_TYPE,CAC_BEGIN_DATE,CAC_END_DATE,CAC_CITY,CAC_BD,SESSIONS,SCAN_NUM,SHARE_NUM,FIRST_ORDER_NUM,ALL_ORDER_NUM,ALL_FIRST_RATIO,COMPLETE_ORDER_RATE,MTD_CAC from t_report_cac ");
        sqlList.append(sqlWhere.toString());
        sqlList.append(sqlOrder.toString());
        RecordSet rs = sqlExe_ReadRecordSet(sqlList.toString());

        return rs;
    }

    @Override
    public Record getCostPageList(String userId, String BDName, String cityName, String cacType, String endDate, String orderName, String order, int page, int count) {
        // Built like getAllCacPageList plus an exact USER_ID filter. The list selects the cost and
        // quantity columns of t_report_cac instead of the session and ratio columns.
        StringBuffer sqlCommon = new StringBuffer(" WHERE 1=1 ");
        if (null != userId && !userId.equals("") && !userId.isEmpty()) {
            sqlCommon.append(" AND USER_ID='" + escapeSql(userId) + "' ");
        }
        if (null != BDName && !BDName.equals("") && !BDName.isEmpty()) {
            sqlCommon.append(" AND CAC_BD like '%" + escapeSql(BDName) + "%' ");
        }
        if (null != cityName && !cityName.equals("") && !cityName.isEmpty() && !cityName.equals("999")) {
            sqlCommon.append(" AND CAC_CITY= '" + escapeSql(cityName) + "' ");
        }
        if (null != cacType && !cacType.equals("") && !cacType.isEmpty()) {
            sqlCommon.append(" AND CAC_TYPE= '" + escapeSql(cacType) + "' ");
        }
        if (null != endDate && !endDate.equals("") && !endDate.isEmpty()) {
            sqlCommon.append(" AND CAC_END_DATE= '" + escapeSql(endDate) + "' ");
        }

        StringBuffer sqlOrder = new StringBuffer(" ORDER BY CAC_END_DATE DESC ");
        if (null != orderName && !orderName.equals("") && !orderName.isEmpty() && null != order && !order.equals("") && !order.isEmpty() && isSortDirection(order)) {
            sqlOrder.append(" ," + orderName.replaceAll("[^A-Za-z0-9_]", "") + " " + order);
        }

        StringBuffer sqlCount = new StringBuffer("SELECT COUNT(1) c from t_report_cac ");
        sqlCount.append(sqlCommon.toString());

        long rowNum = sqlExe_ReadRecord(sqlCount.toString()).getInt("c");

        StringBuffer sqlList = new StringBuffer("SELECT USER_ID,CAC_TYPE,CAC_BEGIN_DATE,CAC_END_DATE,CAC_CITY,CAC_BD,SJ_COUNT,GG_COUNT,SM_COUNT,TAIL_COUNT,BIG_PACKAGE_QUANTITY,DEPOSIT_BIG_PACKAGE_QUANTITY,SOLD_COUNT,SOLD_PRICE,PAY_COUNT,TRAFFIC,DELIVER,MATERIEL,SALARY_MONEY,ORDER_TARGET_QUANTITY,TOTAL_COST,TOTAL_ORDER from t_report_cac ");
        sqlList.append(sqlCommon.toString());
        sqlList.append(sqlOrder.toString());
        // Same 1-based offset as getAllCacPageList: page 1 with count 10 gives LIMIT 0,10.
        sqlList.append(" LIMIT " + (page - 1) * count + "," + count);

        RecordSet rs = sqlExe_ReadRecordSet(sqlList.toString());


        // Same ceiling rule: 21 rows at 10 per page give 3 pages.
        int pageCount = 0;
        if (rowNum > 0) {
            if (rowNum % count == 0) {
                pageCount = (int) (rowNum / count);
            } else {
                pageCount = ((int) (rowNum / count)) + 1;
            }
        }
        return  Record.of("DATAS", rs, "ROWS_COUNT", rowNum, "PAGE_COUNT", pageCount, "CURRENT_PAGE", page);
    }

    @Override
    public RecordSet getCostList(String userId, String BDName, String cityName, String cacType, String endDate, String orderName, String order) {
        // Unpaged counterpart of getCostPageList, with the same filters, column list and order.
        StringBuffer sqlWhere = new StringBuffer(" WHERE 1=1 ");
        if (null != userId && !userId.equals("") && !userId.isEmpty()) {
            sqlWhere.append(" AND USER_ID='" + escapeSql(userId) + "' ");
        }
        if (null != BDName && !BDName.equals("") && !BDName.isEmpty()) {
            sqlWhere.append(" AND CAC_BD like '%" + escapeSql(BDName) + "%' ");
        }
        if (null != cityName && !cityName.equals("") && !cityName.isEmpty() && !cityName.equals("999")) {
            sqlWhere.append(" AND CAC_CITY= '" + escapeSql(cityName) + "' ");
        }
        if (null != cacType && !cacType.equals("") && !cacType.isEmpty()) {
            sqlWhere.append(" AND CAC_TYPE= '" + escapeSql(cacType) + "' ");
        }
        if (null != endDate && !endDate.equals("") && !endDate.isEmpty()) {
            sqlWhere.append(" AND CAC_END_DATE= '" + escapeSql(endDate) + "' ");
        }

        StringBuffer sqlOrder = new StringBuffer(" ORDER BY CAC_END_DATE DESC ");
        if (null != orderName && !orderName.equals("") && !orderName.isEmpty() && null != order && !order.equals("") && !order.isEmpty() && isSortDirection(order)) {
            sqlOrder.append(" ," + orderName.replaceAll("[^A-Za-z0-9_]", "") + " " + order);
        }
        StringBuffer sqlList = new StringBuffer("SELECT USER_ID,CAC_TYPE,CAC_BEGIN_DATE,CAC_END_DATE,CAC_CITY,CAC_BD,SJ_COUNT,GG_COUNT,SM_COUNT,TAIL_COUNT,BIG_PACKAGE_QUANTITY,DEPOSIT_BIG_PACKAGE_QUANTITY,SOLD_COUNT,SOLD_PRICE,PAY_COUNT,TRAFFIC,DELIVER,MATERIEL,SALARY_MONEY,ORDER_TARGET_QUANTITY,TOTAL_COST,TOTAL_ORDER from t_report_cac ");
        sqlList.append(sqlWhere.toString());
        sqlList.append(sqlOrder.toString());
        RecordSet rs = sqlExe_ReadRecordSet(sqlList.toString());
        return rs;
    }

    /**
     * Old rows for this end date and type are deleted first, so a rerun for the same date replaces
     * its rows rather than duplicating them. With rows to insert, the delete runs first in the
     * transaction that holds the inserts. An empty or null list still removes the old rows, and the
     * method then returns false.
     */
    @Override
    public boolean insertBatch(List insertSqlList, String endDateStr, int cacType) throws Exception {
        //删除该截止日期和类型的旧数据
        String deleteSql = "delete from t_report_cac where CAC_END_DATE='" + escapeSql(endDateStr) + "' and CAC_TYPE=" + cacType;
        // With rows to insert, the standalone delete is skipped and the count set to 0, so the
        // delete runs inside the transaction below instead. Otherwise sqlExe_update removes the
        // old rows on its own.
        long sucessCount = (insertSqlList != null && insertSqlList.size() > 0) ? 0 : SqlEx.getExe().sqlExe_update(deleteSql);
        //插入新数据
        if (sucessCount >= 0 && insertSqlList != null && insertSqlList.size() > 0) {
            // The delete and all insert statements run in one transaction, so the new rows for this
            // date and type replace the old ones together or not at all.
            List transSqlList = new ArrayList(insertSqlList);
            // Copying leaves the caller's list untouched. Index 0 puts the delete ahead of every
            // insert, so it cannot remove the rows this same call adds.
            transSqlList.add(0, deleteSql);
            return sqlExe_updateWithTrans(transSqlList).success();
        }
        return false;
    }

    @Override
    public RecordSet getUserDtList(String firstDayMonth, String endDateStr, int cacType) throws Exception {
        // cacType 1 keys rows by user id with city and display name, and 2 keys them by
        // WORK_STATE. Any other value selects only the aggregates and, with no GROUP BY, returns
        // one overall row.
        StringBuffer sqlStr = new StringBuffer("select  ");
        if (cacType == 1) {
            sqlStr.append(" USER.USER_ID,USER.WORK_STATE,USER.DISPLAY_NAME,");
        } else if (cacType == 2) {
            sqlStr.append(" USER.WORK_STATE,");
        }
        // SESSIONS counts joined t_sys_dt rows, so each record of a BD user in the range adds one.
        sqlStr.append("COUNT(1) SESSIONS,SUM(DT.SM_COUNT) SMCOUNT,SUM(DT.GG_COUNT) GGCOUNT,SUM(DT.SOLD_COUNT) SOLDCOUNT,SUM(DT.SOLD_PRICE) SOLDPRICE from t_users as USER ,t_sys_dt AS DT ");
        sqlStr.append(" WHERE USER.USER_ID = DT.QTR_ID AND USER.ZHIWU LIKE '%BD%' ");
        sqlStr.append(" AND USER.DELETE_TIME IS NULL AND DT.DELETE_TIME IS NULL ");
        // LEFT(DT_TIME,10) takes the yyyy-MM-dd part and compares it as text, so firstDayMonth
        // must use the same zero-padded form.
        sqlStr.append(" AND LEFT(DT.DT_TIME,10)>='" + escapeSql(firstDayMonth) + "'  ");
        // The upper bound is the day after endDateStr and is exclusive, so records dated
        // endDateStr itself are still counted.
        sqlStr.append(" AND LEFT(DT.DT_TIME,10)<DATE_ADD('" + escapeSql(endDateStr) + "',interval +1 day)  ");
        if (cacType == 1) {
            sqlStr.append(" GROUP BY USER.USER_ID  ");
        } else if (cacType == 2) {
            sqlStr.append(" GROUP BY USER.WORK_STATE  ");
        }
        RecordSet rs = sqlExe_ReadRecordSet(sqlStr.toString());
        return rs;
    }

    @Override
    public RecordSet getSJCountList(String firstDayMonth, String endDateStr, int cacType) throws Exception {
        // Sums SJ_COUNT from t_sys_dt_result, reached from each t_sys_dt record through DT_ID,
        // over the same users and date range as getUserDtList.
        StringBuffer sqlStr = new StringBuffer("select ");
        if (cacType == 1) {
            sqlStr.append(" USER.USER_ID,SUM(TSDR.SJ_COUNT) SJ_COUNT ");
        } else if (cacType == 2) {
            sqlStr.append(" USER.WORK_STATE,SUM(TSDR.SJ_COUNT) SJ_COUNT ");
        } else {
            sqlStr.append(" SUM(TSDR.SJ_COUNT) SJ_COUNT ");
        }
        sqlStr.append(" from t_users as USER ,t_sys_dt AS DT,t_sys_dt_result TSDR ");
        sqlStr.append(" WHERE USER.USER_ID = DT.QTR_ID AND DT.DT_ID = TSDR.DT_ID ");
        sqlStr.append(" AND USER.ZHIWU LIKE '%BD%' ");
        sqlStr.append(" AND USER.DELETE_TIME IS NULL AND DT.DELETE_TIME IS NULL ");
        sqlStr.append(" AND LEFT(DT.DT_TIME,10)>='" + escapeSql(firstDayMonth) + "'  ");
        sqlStr.append(" AND LEFT(DT.DT_TIME,10)<DATE_ADD('" + escapeSql(endDateStr) + "',interval +1 day)  ");
        // Same grouping rule: 1 per user, 2 per WORK_STATE, and any other value a single total
        // row.
        if (cacType == 1) {
            sqlStr.append(" GROUP BY USER.USER_ID  ");
        } else if (cacType == 2) {
            sqlStr.append(" GROUP BY USER.WORK_STATE  ");
        }
        RecordSet rs = sqlExe_ReadRecordSet(sqlStr.toString());
        return rs;
    }
    /**
     * Returns the day count of a 1-based month. The calendar is set to day 1 of month - 1, because
     * Calendar.MONTH is zero-based. roll(DATE, -1) then wraps within that month to its last day
     * without changing the month, so month 2 gives 28 or 29 and month 4 gives 30.
     */
    public static int getDaysByYearMonth(int year, int month) {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, 1);
        calendar.roll(Calendar.DATE, -1);
        int maxDate = calendar.get(Calendar.DATE);
        return maxDate;
    }
    @Override
    public RecordSet getCostList(int dateCount, String firstDayMonth, String endDateStr, int cacType) throws Exception {
        // Cost figures come from t_sys_dt_cost rows of BD users that are not deleted, for the
        // month of endDateStr.
        StringBuffer sqlStr = new StringBuffer("SELECT ");
        // cacType 1 does no aggregation: each matching cost row comes back as it is, one row per
        // cost record.
        if (cacType == 1) {
            sqlStr.append(" TSDC.USER_ID,TSDC.TRAFFIC TRAFFIC,TSDC.MATERIEL MATERIEL,TSDC.DELIVER DELIVER,"+
                    "TSDC.MILK MILK,TSDC.BIG_PACKAGE BIG_PACKAGE,TSDC.BIG_PACKAGE_QUANTITY BIG_PACKAGE_QUANTITY,"+
                    "TSDC.DEPOSIT_MILK DEPOSIT_MILK,TSDC.DEPOSIT_MILK_QUANTITY DEPOSIT_MILK_QUANTITY,"+
                    "TSDC.DEPOSIT_BIG_PACKAGE DEPOSIT_BIG_PACKAGE,TSDC.DEPOSIT_BIG_PACKAGE_QUANTITY DEPOSIT_BIG_PACKAGE_QUANTITY,"+
                    "TSDC.SALARY_MONEY SALARY_MONEY,TSDC.ORDER_TARGET_QUANTITY ORDER_TARGET_QUANTITY ");
        } else if (cacType == 2) {
            // cacType 2 sums traffic, materiel, quantities, salary and targets per WORK_STATE.
            // DELIVER, MILK, BIG_PACKAGE, DEPOSIT_MILK and DEPOSIT_BIG_PACKAGE are selected
            // without SUM, so each yields a single value taken from the group.
            sqlStr.append(" USER.WORK_STATE,SUM(TSDC.TRAFFIC) TRAFFIC,SUM(TSDC.MATERIEL) MATERIEL,TSDC.DELIVER DELIVER,"+
                    "TSDC.MILK MILK,TSDC.BIG_PACKAGE BIG_PACKAGE,SUM(TSDC.BIG_PACKAGE_QUANTITY) BIG_PACKAGE_QUANTITY,"+
                    "TSDC.DEPOSIT_MILK DEPOSIT_MILK,SUM(TSDC.DEPOSIT_MILK_QUANTITY) DEPOSIT_MILK_QUANTITY,"+
                    "TSDC.DEPOSIT_BIG_PACKAGE DEPOSIT_BIG_PACKAGE,SUM(TSDC.DEPOSIT_BIG_PACKAGE_QUANTITY) DEPOSIT_BIG_PACKAGE_QUANTITY,"+
                    "SUM(TSDC.SALARY_MONEY) SALARY_MONEY,SUM(TSDC.ORDER_TARGET_QUANTITY) ORDER_TARGET_QUANTITY ");
        } else {
            // Any other type sums over all matching rows into one row, since no GROUP BY is
            // appended.
            sqlStr.append(" SUM(TSDC.TRAFFIC) TRAFFIC,SUM(TSDC.MATERIEL) MATERIEL,TSDC.DELIVER DELIVER,"+
                    "TSDC.MILK MILK,TSDC.BIG_PACKAGE BIG_PACKAGE,SUM(TSDC.BIG_PACKAGE_QUANTITY) BIG_PACKAGE_QUANTITY,"+
                    "TSDC.DEPOSIT_MILK DEPOSIT_MILK,SUM(TSDC.DEPOSIT_MILK_QUANTITY) DEPOSIT_MILK_QUANTITY,"+
                    "TSDC.DEPOSIT_BIG_PACKAGE DEPOSIT_BIG_PACKAGE,SUM(TSDC.DEPOSIT_BIG_PACKAGE_QUANTITY) DEPOSIT_BIG_PACKAGE_QUANTITY,"+
                    "SUM(TSDC.SALARY_MONEY) SALARY_MONEY,SUM(TSDC.ORDER_TARGET_QUANTITY) ORDER_TARGET_QUANTITY ");
        }
        sqlStr.append(" FROM  t_users as USER ,t_sys_dt_cost AS TSDC ");
        sqlStr.append(" WHERE USER.USER_ID=TSDC.USER_ID ");
        sqlStr.append(" AND USER.ZHIWU LIKE '%BD%' ");
        sqlStr.append(" AND USER.DELETE_TIME IS NULL  ");
        // The cost row's YEAR joined with its zero-padded MONTH must equal the first seven
        // characters of endDateStr. For example, MONTH 3 becomes "03", which lines up with a
        // yyyy-MM prefix.
        sqlStr.append(" AND CONCAT(YEAR,'-',LPAD(MONTH,2,'0'))=LEFT('" + escapeSql(endDateStr) + "',7)  ");
        if (cacType == 2) {
            sqlStr.append(" GROUP BY USER.WORK_STATE");
        }
        RecordSet rs = sqlExe_ReadRecordSet(sqlStr.toString());
        return rs;
    }

    @Override
    public RecordSet getPayCountList(String firstDayMonth, String endDateStr, int cacType) throws Exception {
        // Sums PAY_ALL_COUNT of t_mall_active_total rows linked to a BD user through the BIND_CODE
        // of the user's QR code.
        StringBuffer sqlStr = new StringBuffer("select ");
        if (cacType == 1) {
            sqlStr.append(" USER.USER_ID,SUM(TMAT.PAY_ALL_COUNT) PAYCOUNT ");
        } else if (cacType == 2) {
            sqlStr.append(" USER.WORK_STATE,SUM(TMAT.PAY_ALL_COUNT) PAYCOUNT ");
        } else {
            sqlStr.append(" SUM(TMAT.PAY_ALL_COUNT) PAYCOUNT ");
        }
        sqlStr.append(" from  t_users as USER ,t_mall_active_qrcode as TMAQ,t_mall_active_total AS TMAT ");
        sqlStr.append(" WHERE USER.USER_ID=TMAQ.USER_ID  AND TMAQ.BIND_CODE=TMAT.BIND_CODE ");
        sqlStr.append(" AND USER.ZHIWU LIKE '%BD%' ");
        sqlStr.append(" AND USER.DELETE_TIME IS NULL  ");
        // DATE_FORMAT reduces CREATE_TIME to its date, so the range runs from firstDayMonth
        // through endDateStr inclusive, as in getUserDtList.
        sqlStr.append(" AND DATE_FORMAT(TMAT.CREATE_TIME,'%Y-%m-%d')>='" + escapeSql(firstDayMonth) + "'  ");
        sqlStr.append(" AND DATE_FORMAT(TMAT.CREATE_TIME,'%Y-%m-%d')<DATE_ADD('" + escapeSql(endDateStr) + "',interval +1 day) ");
        if (cacType == 1) {
            sqlStr.append(" GROUP BY USER.USER_ID  ");
        } else if (cacType == 2) {
            sqlStr.append(" GROUP BY USER.WORK_STATE ");
        }
        RecordSet rs = sqlExe_ReadRecordSet(sqlStr.toString());
        return rs;
    }

    @Override
    public RecordSet getFiveWxCountList(String firstDayMonth, String endDateStr, int cacType) throws Exception {
        StringBuffer sqlStr = new StringBuffer("select ");
        if (cacType == 1) {
            // Each qualifying customer counts once per bind code and is weighted by 5, so three
            // distinct pairs give WX_COUNT 15.
            sqlStr.append(" USER.USER_ID,COUNT(1)*5 WX_COUNT ");
        } else if (cacType == 2) {
            sqlStr.append(" USER.WORK_STATE,COUNT(1)*5 WX_COUNT ");
        } else {
            sqlStr.append(" COUNT(1)*5 WX_COUNT ");
        }
        sqlStr.append(" from  ");
        // The subquery keeps scans whose customer used a cash ticket from the listed batches on
        // the same calendar day as the scan. The ticket must have STATUS 2 and the fixed BIND_CODE
        // below, the scan must come after the ticket's creation, and the activity's TJ_TYPE must
        // be 4 or 5.
        sqlStr.append(" ( SELECT s.BIND_CODE,s.CUSTOMER_ID,s.CREATE_TIME  ");
        sqlStr.append(" from t_mall_active_scan s,t_mall_active_qrcode q,t_mall_cashticket_customer c,t_mall_active a  ");
        sqlStr.append(" where s.BIND_CODE =  q.BIND_CODE  ");
        sqlStr.append(" and a.ACTIVE_NO=q.ACTIVE_NO  ");
        sqlStr.append(" and c.CUSTOMER_ID=s.CUSTOMER_ID  ");
        sqlStr.append(" AND s.CREATE_TIME >= '" + escapeSql(firstDayMonth) + "'  ");
        sqlStr.append(" AND s.CREATE_TIME < date_add('" + escapeSql(endDateStr) + "', INTERVAL + 1 DAY)  ");
        sqlStr.append(" and a.TJ_TYPE in (4,5)  ");
        sqlStr.append(" and DATE_FORMAT(c.USED_TIME,'%Y-%m-%d')=DATE_FORMAT(s.CREATE_TIME,'%Y-%m-%d')  ");
        sqlStr.append(" and c.TICKET_BATCH_ID in ('3132929680359799966','3088332586646488493')  ");
        sqlStr.append(" and c.`STATUS`=2  ");
        sqlStr.append(" and s.CREATE_TIME>c.CREATE_TIME  ");
        sqlStr.append(" and c.BIND_CODE='ab42215b7cf842fc8bd2695dc8167eb0'  ");
        // Grouping on BIND_CODE and CUSTOMER_ID collapses repeat scans into one pair. CREATE_TIME
        // is not grouped, so the pair carries the time of one of its scans.
        sqlStr.append(" GROUP BY s.BIND_CODE,s.CUSTOMER_ID  ");
        // The outer query maps each BIND_CODE back to its owner through t_mall_active_qrcode and
        // keeps only BD users that are not deleted.
        sqlStr.append(" ) AS wx,t_users as USER ,t_mall_active_qrcode as TMAQ  ");
        sqlStr.append(" WHERE USER.USER_ID=TMAQ.USER_ID ");
        sqlStr.append(" AND TMAQ.BIND_CODE=wx.BIND_CODE ");
        sqlStr.append(" AND USER.ZHIWU LIKE '%BD%' ");
        sqlStr.append(" AND USER.DELETE_TIME IS NULL  ");
        // The date range is applied again to the carried CREATE_TIME. The day-after bound is what
        // keeps scans made during endDateStr inside the range.
        sqlStr.append(" AND wx.CREATE_TIME>='" + escapeSql(firstDayMonth) + "'  ");
        sqlStr.append(" AND wx.CREATE_TIME<DATE_ADD('" + escapeSql(endDateStr) + "',interval +1 day) ");
        if (cacType == 1) {
            sqlStr.append(" GROUP BY USER.USER_ID  ");
        } else if (cacType == 2) {
            sqlStr.append(" GROUP BY USER.WORK_STATE ");
        }
        RecordSet rs = sqlExe_ReadRecordSet(sqlStr.toString());
        return rs;
    }

    @Override
    public RecordSet getFiveLxCountList(String firstDayMonth, String endDateStr, int cacType) throws Exception {
        // Same query as getFiveWxCountList, weight of 5 included; only the ticket BIND_CODE
        // constant and the LX_COUNT column name differ.
        StringBuffer sqlStr = new StringBuffer("select ");
        if (cacType == 1) {
            sqlStr.append(" USER.USER_ID,COUNT(1)*5 LX_COUNT ");
        } else if (cacType == 2) {
            sqlStr.append(" USER.WORK_STATE,COUNT(1)*5 LX_COUNT ");
        } else {
            sqlStr.append(" COUNT(1)*5 LX_COUNT ");
        }
        sqlStr.append(" from  ");
        sqlStr.append(" ( SELECT s.BIND_CODE,s.CUSTOMER_ID,s.CREATE_TIME  ");
        sqlStr.append(" from t_mall_active_scan s,t_mall_active_qrcode q,t_mall_cashticket_customer c,t_mall_active a  ");
        sqlStr.append(" where s.BIND_CODE =  q.BIND_CODE  ");
        sqlStr.append(" and a.ACTIVE_NO=q.ACTIVE_NO  ");
        sqlStr.append(" and c.CUSTOMER_ID=s.CUSTOMER_ID  ");
        sqlStr.append(" AND s.CREATE_TIME >= '" + escapeSql(firstDayMonth) + "'  ");
        sqlStr.append(" AND s.CREATE_TIME < date_add('" + escapeSql(endDateStr) + "', INTERVAL + 1 DAY)  ");
        sqlStr.append(" and a.TJ_TYPE in (4,5)  ");
        sqlStr.append(" and DATE_FORMAT(c.USED_TIME,'%Y-%m-%d')=DATE_FORMAT(s.CREATE_TIME,'%Y-%m-%d')  ");
        sqlStr.append(" and c.TICKET_BATCH_ID in ('3132929680359799966','3088332586646488493')  ");
        sqlStr.append(" and c.`STATUS`=2  ");
        sqlStr.append(" and s.CREATE_TIME>c.CREATE_TIME  ");
        // This bind code is the only filter that sets this count apart from getFiveWxCountList.
        sqlStr.append(" and c.BIND_CODE='9a1561e0b48a446ea36c7a59ec1d2d93'  ");
        sqlStr.append(" GROUP BY s.BIND_CODE,s.CUSTOMER_ID  ");
        sqlStr.append(" ) AS wx,t_users as USER ,t_mall_active_qrcode as TMAQ  ");
        sqlStr.append(" WHERE USER.USER_ID=TMAQ.USER_ID ");
        sqlStr.append(" AND TMAQ.BIND_CODE=wx.BIND_CODE ");
        sqlStr.append(" AND USER.ZHIWU LIKE '%BD%' ");
        sqlStr.append(" AND USER.DELETE_TIME IS NULL  ");
        sqlStr.append(" AND wx.CREATE_TIME>='" + escapeSql(firstDayMonth) + "'  ");
        sqlStr.append(" AND wx.CREATE_TIME<DATE_ADD('" + escapeSql(endDateStr) + "',interval +1 day) ");
        if (cacType == 1) {
            sqlStr.append(" GROUP BY USER.USER_ID  ");
        } else if (cacType == 2) {
            sqlStr.append(" GROUP BY USER.WORK_STATE ");
        }
        RecordSet rs = sqlExe_ReadRecordSet(sqlStr.toString());
        return rs;
    }

    @Override
    public RecordSet getOrderOldList(String firstDayMonth, String endDateStr, int cacType) throws Exception {
        // Counts come from t_mall_active_total rows whose activity has ACTIVE_TYPE 1 and TJ_TYPE
        // 5, joined to BD users through their QR codes.
        StringBuffer sqlStr = new StringBuffer("select ");
        if (cacType == 1) {
            sqlStr.append(" USER.USER_ID, ");
        } else if (cacType == 2) {
            sqlStr.append(" USER.WORK_STATE, ");
        }
        // FIRST_OLD_COUNT adds four column sums and OTHER_OLD_COUNT adds another four. In SQL a
        // SUM over only NULLs is NULL, and adding it makes the whole total NULL.
        sqlStr.append("SUM(TMAT.COUPON_NUM2)+SUM(TMAT.ORALLY_NUM1)+" +
                "SUM(TMAT.ORALLY_NUM2)+SUM(TMAT.CASH_USED_COUNT_FIRST) FIRST_OLD_COUNT  " +
                ",SUM(TMAT.LIMIT_ACTIVE_NUM)+SUM(TMAT.OTHER_LEVEL_NUM)+SUM(TMAT.COUPON1_NUM)+SUM(TMAT.COUPON2_NUM) OTHER_OLD_COUNT," +
                "SUM(TMAT.SCAN_COUNT) SCAN_COUNT_OLD,SUM(TMAT.SUCCESS_SHARE_COUNT) SHARE_COUNT_OLD  from  " +
                "t_users as USER ,t_mall_active TMA,t_mall_active_qrcode as TMAQ, t_mall_active_total AS TMAT ");
        sqlStr.append(" WHERE " +
                " USER.USER_ID = TMAQ.USER_ID ");
        sqlStr.append(" AND TMAQ.BIND_CODE=TMAT.BIND_CODE ");
        sqlStr.append(" AND TMA.ACTIVE_NO=TMAQ.ACTIVE_NO ");
        sqlStr.append(" AND TMA.ACTIVE_TYPE=1 AND TMA.TJ_TYPE=5 ");
        sqlStr.append(" AND USER.ZHIWU LIKE '%BD%' ");
        sqlStr.append(" AND USER.DELETE_TIME IS NULL  ");
        // Same inclusive date range as getPayCountList, taken on the total row's CREATE_TIME.
        sqlStr.append(" AND DATE_FORMAT(TMAT.CREATE_TIME,'%Y-%m-%d')>='" + escapeSql(firstDayMonth) + "'  ");
        sqlStr.append(" AND DATE_FORMAT(TMAT.CREATE_TIME,'%Y-%m-%d')<DATE_ADD('" + escapeSql(endDateStr) + "',interval +1 day) ");
        if (cacType == 1) {
            sqlStr.append(" GROUP BY USER.USER_ID  ");
        } else if (cacType == 2) {
            sqlStr.append(" GROUP BY USER.WORK_STATE ");
        }
        RecordSet rs = sqlExe_ReadRecordSet(sqlStr.toString());
        return rs;
    }

    @Override
    public RecordSet getOrderNewList(String firstDayMonth, String endDateStr, int cacType) throws Exception {
        // Same shape as getOrderOldList, but for activities with ACTIVE_TYPE 6 and TJ_TYPE 4 and
        // with _NEW column names.
        StringBuffer sqlStr = new StringBuffer("select ");
        if (cacType == 1) {
            sqlStr.append(" USER.USER_ID, ");
        } else if (cacType == 2) {
            sqlStr.append(" USER.WORK_STATE, ");
        }
        // PRIZE_COUNT, CORPORATE_NUM, ALL_LEVEL_NUM, COUPON2_NUM and CASH_USED_COUNT are halved
        // before being added. MySQL division returns a decimal, so a PRIZE_COUNT total of 3 adds
        // 1.5 and the totals can be fractional.
        sqlStr.append("SUM(TMAT.COUPON_NUM2)+SUM(TMAT.PRIZE_COUNT)/2+" +
                "SUM(TMAT.ORALLY_NUM1)+SUM(TMAT.ORALLY_NUM2)+SUM(TMAT.NO_COUPON_NUM)+" +
                "SUM(TMAT.CORPORATE_NUM)/2+SUM(TMAT.LIMIT_ACTIVE_NUM)+SUM(TMAT.ALL_LEVEL_NUM)/2 FIRST_NEW_COUNT " +
                ",SUM(TMAT.COUPON1_NUM)+SUM(TMAT.COUPON2_NUM)/2+SUM(TMAT.OTHER_LEVEL_NUM)+SUM(TMAT.CASH_USED_COUNT)/2 OTHER_NEW_COUNT," +
                "SUM(TMAT.SCAN_COUNT) SCAN_COUNT_NEW,SUM(TMAT.SUCCESS_SHARE_COUNT) SHARE_COUNT_NEW  from " +
                "t_users as USER ,t_mall_active TMA,t_mall_active_qrcode as TMAQ, t_mall_active_total AS TMAT ");
        sqlStr.append(" WHERE " +
                " USER.USER_ID = TMAQ.USER_ID ");
        sqlStr.append(" AND TMAQ.BIND_CODE=TMAT.BIND_CODE ");
        sqlStr.append(" AND TMA.ACTIVE_NO=TMAQ.ACTIVE_NO ");
        sqlStr.append(" AND TMA.ACTIVE_TYPE=6 AND TMA.TJ_TYPE=4 ");
        sqlStr.append(" AND USER.ZHIWU LIKE '%BD%' ");
        sqlStr.append(" AND USER.DELETE_TIME IS NULL  ");
        // Same inclusive range, from firstDayMonth through endDateStr, on the total row's date.
        sqlStr.append(" AND DATE_FORMAT(TMAT.CREATE_TIME,'%Y-%m-%d')>='" + escapeSql(firstDayMonth) + "'  ");
        sqlStr.append(" AND DATE_FORMAT(TMAT.CREATE_TIME,'%Y-%m-%d')<DATE_ADD('" + escapeSql(endDateStr) + "',interval +1 day) ");
        if (cacType == 1) {
            sqlStr.append(" GROUP BY USER.USER_ID  ");
        } else if (cacType == 2) {
            sqlStr.append(" GROUP BY USER.WORK_STATE ");
        }
        RecordSet rs = sqlExe_ReadRecordSet(sqlStr.toString());
        return rs;
    }


}
