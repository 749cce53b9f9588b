/*
 * Builds and serves a daily report of activities with TJ_TYPE 6, stored one row per activity and
 * day in t_report_active_cooperation_detail. buildOrders walks the requested days one at a time.
 * For each day it deletes that day's rows, then fills four count columns from three metric
 * queries, each passed through saveOrUpdateOrder, which inserts or updates one row per activity.
 * updateData later rewrites the stored BD name and city of existing rows from current activity
 * data. getSql builds the filtered view that both the paged list and the full list select from.
 */
package com.mirifen.dataReport.cooperation;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.http.OrmSQLExecutorBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Reads go through getSqlExecutorExtend_Read and writes through getSqlExecutorExtend, both
 * inherited from OrmSQLExecutorBase.
 */
public class CooperationImpl extends OrmSQLExecutorBase implements CooperationLogic{

    private static final Logger L = Logger.getLogger(CooperationImpl.class);

    @Override
    public void buildOrders(String startDate, String endDate) {
        // A null or empty start date makes the call do nothing, with no task log entry.
        if (startDate == null || "".equals(startDate)) {return;}
        // An empty end date collapses the range to the start day alone.
        if (endDate == null || endDate.equals("")) {endDate = startDate;}
        Date start_date = DateUtils.getDateFromString(startDate, "yyyy-MM-dd");
        Date end_Date = DateUtils.getDateFromString(endDate, "yyyy-MM-dd");
        // A start after the end is clamped, so exactly one day, the start, is processed.
        if(start_date.after(end_Date)){end_Date=start_date;}
        Calendar cal = Calendar.getInstance();
        cal.setTime(start_date);
        try {
            String date; String date1;
            // The end day is included; date1 is the following day, so each metric query covers the
            // half-open window from date up to but not including date1.
            while(!cal.getTime().after(end_Date)){
                date = DateUtils.formatDate(cal.getTime());
                date1 = DateUtils.getAddDateByDay(date, 1, "yyyy-MM-dd");
                L.debug(null, date + "的异业合作订单数据正在处理:" + System.currentTimeMillis());
                // Deleting first makes a rerun of a day replace its rows rather than add to them,
                // and guarantees the first save below inserts.
                deleteOrder(date);
                RecordSet order_list = getOrder(date, date1);
                // One order result feeds two columns: this call inserts each activity's row with
                // order_num, and the next call finds those rows and updates first_order_num.
                saveOrUpdateOrder(date, order_list, "order_num", "order_num");
                saveOrUpdateOrder(date, order_list, "first_order_num", "first_order_num");
                // Subscription and scan results update rows already written for the day and insert
                // new rows for activities with no orders, leaving the other count columns out of
                // the insert.
                saveOrUpdateOrder(date, getSub(date, date1), "SUBSCRIBE_SUM", "SUBSCRIBE_SUM");
                saveOrUpdateOrder(date, getScan(date, date1), "SCAN_COUNT", "SCAN_COUNT");
                GlobalLogics.getWechatOrderLogic().saveReportTasklog("异业合作统计", "成功", "1", date);
                cal.add(Calendar.DATE, 1);
            }
        } catch (Exception e) {
            GlobalLogics.getWechatOrderLogic().saveReportTasklog("异业合作统计", e.getMessage(), "2",
                    DateUtils.formatDate(cal.getTime()));
            L.error(null, e);
        }
        L.debug(null, startDate + "到" + endDate + "的订单异业合作数据处理完毕:" + System.currentTimeMillis());
    }

    @Override
    public void updateData(String startDate, String endDate) {
        StringBuilder sql = new StringBuilder();
        // GROUP BY ACTIVE_NO yields one row per activity, so when several QR code owners share an
        // activity, only one display name is kept.
        sql.append(" SELECT USER.DISPLAY_NAME, TMA.ACTIVE_NO,IFNULL(city.CITY_NAME,'全国') CITY_NAME FROM t_users USER, ");
        sql.append(" t_mall_active_qrcode TMAQ,t_mall_active TMA LEFT JOIN t_sys_city city  ON TMA.CITY_ID=city.CITY_ID");
        sql.append(" WHERE USER.USER_ID = TMAQ.USER_ID AND TMA.ACTIVE_NO = TMAQ.ACTIVE_NO AND TMA.TJ_TYPE = 6 GROUP BY TMA.ACTIVE_NO");
        RecordSet ls = getSqlExecutorExtend_Read().executeRecordSet(sql.toString());
        HashMap<String, String> map_city = new HashMap<>();
        HashMap<String, String> map_bd = new HashMap<>();
        if (ls != null && ls.size() > 0) {
            for (Record rs : ls) {
                map_city.put(rs.getString("ACTIVE_NO", ""), rs.getString("CITY_NAME", ""));
                map_bd.put(rs.getString("ACTIVE_NO", ""), rs.getString("DISPLAY_NAME", ""));
            }
        }
        sql.setLength(0);
        // BETWEEN includes both bounds, so rows dated on either end date are checked.
        sql.append("SELECT t.ID,t.ACTIVE_NO,t.DISPLAY_NAME,t.cityName FROM t_report_active_cooperation_detail t WHERE t.CREATE_TIME  BETWEEN '"
                + escapeSql(startDate) + "' AND '" + escapeSql(endDate) + "'");
        ls = getSqlExecutorExtend_Read().executeRecordSet(sql.toString());
        if (ls != null && ls.size() > 0) {
            for (Record rs : ls) {
                String id = rs.getString("ID", "");
                String active_no = rs.getString("ACTIVE_NO", "");
                String display_name = rs.getString("DISPLAY_NAME", "");
                String cityName = rs.getString("cityName", "");
                // Rows whose stored name and city already match the current values are skipped.
                // Each remaining row gets its own UPDATE, outside any shared transaction.
                if (display_name.equals(map_bd.get(active_no)) && cityName.equals(map_city.get(active_no))) {continue;}
                getSqlExecutorExtend().executeUpdate(
                        "UPDATE t_report_active_cooperation_detail t SET t.DISPLAY_NAME='" + escapeSql(map_bd.get(active_no))
                                + "',t.cityName='" + escapeSql(map_city.get(active_no)) + "' WHERE t.id='" + escapeSql(id) + "'");
            }
        }
    }

    /**
     * 保存或更新异业合作订单统计
     */
    private boolean saveOrUpdateOrder(String report_date, RecordSet rs, String field,
                                      String data_field){
        // Existence is checked against the table as it stands before this batch runs. The method
        // therefore relies on rs holding at most one record per ACTIVE_NO, which the metric
        // queries' GROUP BY ACTIVE_NO provides.
        String sql = ""; List<String> updateSql=new ArrayList<>();
        report_date = escapeSql(report_date);
        for (Record r : rs) {
            String active_no = escapeSql(r.getString("ACTIVE_NO", ""));
            String active_name = escapeSql(r.getString("ACTIVE_NAME", ""));
            String display_name = escapeSql(r.getString("DISPLAY_NAME", ""));
            String cityName = escapeSql(r.getString("cityName", ""));
            // A missing metric value is stored as "0".
            String save_data = escapeSql(r.getString(data_field, "0"));
            // The pair CREATE_TIME and ACTIVE_NO identifies a report row.
            sql = " SELECT 1 FROM t_report_active_cooperation_detail t WHERE t.CREATE_TIME='" + report_date
                    + "' AND t.ACTIVE_NO='" + active_no + "' ";
            Object o = getSqlExecutorExtend_Read().executeScalar(sql);
            if (o == null) {
                // field is written as a column name, so it must name one of the table's count
                // columns; the callers in buildOrders pass constant names.
                updateSql.add("INSERT INTO t_report_active_cooperation_detail (ACTIVE_NO, ACTIVE_NAME, DISPLAY_NAME, CREATE_TIME,cityName,"
                        + field + " )  VALUES('" + active_no + "','" + active_name + "','" + display_name + "','"
                        + report_date + "','" + cityName + "','" + save_data + "')");
            } else {
                updateSql.add("UPDATE t_report_active_cooperation_detail t SET t." + field + "='" + save_data
                        + "' WHERE t.CREATE_TIME='" + report_date + "' AND t.ACTIVE_NO='" + active_no + "'");
            }
        }
        // All statements run in one transaction. An empty rs returns false without touching the
        // database; buildOrders ignores the result.
        if (!updateSql.isEmpty()) {
            return getSqlExecutorExtend().updateWithTrans(updateSql).success();
        }
        return false;
    }

    /**
     * 删除异业合作订单统计
     */
    private void deleteOrder(String report_date) {
        // Removes every activity's row for the day, whatever columns it holds.
        getSqlExecutorExtend()
                .executeUpdate("DELETE FROM t_report_active_cooperation_detail WHERE CREATE_TIME='" + escapeSql(report_date) + "'");
    }

    /**
     * 获取某一天的异业合作订单数量和首单数量
     */
    private RecordSet getOrder(String startDate, String endDate) {
        StringBuffer	sql = new StringBuffer();
        sql.append(" SELECT active.ACTIVE_NAME, active.ACTIVE_NO,");
        // When no city row matches, the LEFT JOIN in getEndSql leaves CITY_ID NULL. NULL<>0 is not
        // true, so such activities also get the fixed '全国' label, as CITY_ID 0 does.
        sql.append(" (CASE WHEN city.CITY_ID<>0 THEN city.CITY_NAME ELSE '全国' END)    cityName,");
        sql.append(" bd.DISPLAY_NAME , active.order_num,  active.first_order_num");
        // Orders are counted per activity with COUNT(DISTINCT ORDER_MAIN_NO), and first orders are
        // summed from is_first_order.
        sql.append(" FROM (SELECT rs.ACTIVE_NAME, COUNT(DISTINCT rs.ORDER_MAIN_NO) order_num,SUM(rs.is_first_order) first_order_num,rs.ACTIVE_NO,rs.BIND_CODE,rs.CITY_ID");
        // The first branch links orders through a cash-ticket bind code, and the second branch
        // takes orders that carry ACTIVE_NO directly. UNION drops rows that come out identical
        // from both branches.
        sql.append(" FROM (SELECT trdo.ORDER_MAIN_NO ,trdo.is_first_order,tma.ACTIVE_NAME,tma.ACTIVE_NO,tma.BIND_CODE,tma.CITY_ID");
        sql.append(" FROM t_mall_cashticket_customer t1,t_mall_active tma,t_report_daily_order trdo");
        sql.append(" WHERE t1.BIND_CODE = tma.BIND_CODE AND t1.ORDER_MAIN_NO = trdo.ORDER_MAIN_NO AND trdo.channel_id IN(1,14,213) ");
        sql.append(" AND trdo.CREATE_TIME >= '" + startDate + "' AND trdo.CREATE_TIME < '" + endDate + "' AND tma.TJ_TYPE = 6 ");
        sql.append(" UNION SELECT  trdo.ORDER_MAIN_NO , trdo.is_first_order, tma.ACTIVE_NAME, tma.ACTIVE_NO,tma.BIND_CODE, tma.CITY_ID ");
        sql.append(" FROM t_report_daily_order trdo,t_mall_active tma WHERE tma.ACTIVE_NO = trdo.ACTIVE_NO AND trdo.channel_id IN(1,14,213)");
        sql.append(" AND trdo.STATUS >= 3 AND trdo.`STATUS` < 20 AND trdo.CREATE_TIME >= '" + startDate + "' AND trdo.CREATE_TIME < '" + endDate
                + "'");
        sql.append(" AND tma.TJ_TYPE = 6) rs");
        sql.append(" GROUP BY rs.ACTIVE_NO) active");
        // The appended joins read the derived table through the alias active set just above.
        sql.append(getEndSql());
        return getSqlExecutorExtend_Read().executeRecordSet(sql.toString());
    }

    /**
     * 获取某一天的异业合作扫码数量
     */
    private RecordSet getScan(String startDate, String endDate) {
        StringBuffer sql = new StringBuffer();
        sql.append(" SELECT. active.ACTIVE_NAME, active.ACTIVE_NO,  bd.DISPLAY_NAME ,active.SCAN_COUNT, ");
        sql.append(" (CASE WHEN city.CITY_ID<>0 THEN city.CITY_NAME ELSE '全国' END) cityName  ");
        // Scan counts are summed from the totals rows whose CREATE_TIME falls in the window, per
        // activity.
        sql.append(" FROM ( SELECT SUM(TMAT.SCAN_COUNT)  SCAN_COUNT, ");
        sql.append(" TMA.ACTIVE_NO,TMA.ACTIVE_NAME,TMA.CITY_ID,TMA.BIND_CODE");
        sql.append(" FROM t_mall_active TMA, t_mall_active_qrcode TMAQ, t_mall_active_total TMAT");
        sql.append(" WHERE TMAQ.BIND_CODE = TMAT.BIND_CODE  AND TMA.ACTIVE_NO = TMAQ.ACTIVE_NO   AND TMA.TJ_TYPE = 6");
        sql.append(" AND TMAT.CREATE_TIME >= '" + startDate + "' AND TMAT.CREATE_TIME < '" + endDate + "'");
        sql.append(" GROUP BY TMA.ACTIVE_NO ) active ");
        sql.append(getEndSql());
        return getSqlExecutorExtend_Read().executeRecordSet(sql.toString());

    }

    /**
     * 获取某一天的异业合作关注数量
     */
    private RecordSet getSub(String startDate, String endDate) {
        StringBuffer sql = new StringBuffer();
        sql.append(" SELECT active.ACTIVE_NAME, active.ACTIVE_NO, bd.DISPLAY_NAME , active.SUBSCRIBE_SUM ,");
        sql.append(" (CASE WHEN city.CITY_ID<>0 THEN city.CITY_NAME ELSE '全国' END)    cityName");
        // Counts distinct customers whose subscription falls in the window and who reached the
        // activity through one of its QR bind codes.
        sql.append(" FROM (SELECT COUNT(DISTINCT c.CUSTOMER_ID)    SUBSCRIBE_SUM, a.ACTIVE_NO,a.ACTIVE_NAME,a.CITY_ID,a.BIND_CODE  ");
        sql.append(" FROM t_mall_customer c JOIN t_mall_active_scan s  ON c.CUSTOMER_ID = s.CUSTOMER_ID ");
        sql.append(" JOIN t_mall_active_qrcode q ON q.BIND_CODE = s.BIND_CODE");
        sql.append(" JOIN t_mall_active a ON a.ACTIVE_NO = q.ACTIVE_NO ");
        sql.append(" WHERE c.SUBSCRIBE_TIME >= '" + startDate + "'  AND c.SUBSCRIBE_TIME < '" + endDate + "' ");
        // The subscription and the scan must fall on the same calendar day.
        sql.append(" AND c.SUBSCRIBE = 1 AND a.TJ_TYPE = 6  AND DATE_FORMAT(c.SUBSCRIBE_TIME,'%Y-%m-%d') = DATE_FORMAT(s.CREATE_TIME,'%Y-%m-%d')");
        // A customer is dropped if any of their openid rows has an unsubscribe time later than 30
        // days before their subscription time.
        sql.append(" AND NOT EXISTS(SELECT 1   FROM t_mall_customer_openid o WHERE o.CUSTOMER_ID = c.CUSTOMER_ID");
        sql.append(" AND o.UN_SUBSCRIBE_TIME > DATE_ADD(c.SUBSCRIBE_TIME,INTERVAL - 30 DAY)  ) GROUP BY a.ACTIVE_NO  ) active ");
        sql.append(getEndSql());
        return getSqlExecutorExtend_Read().executeRecordSet(sql.toString());
    }

    /**
     * sql拼接异业合作
     */
    private String getEndSql() {
        // Expects the outer derived table to be aliased active with CITY_ID and ACTIVE_NO columns.
        // It supplies the city and bd aliases that the three metric selects read from.
        StringBuffer sql = new StringBuffer();
        sql.append(" LEFT JOIN t_sys_city city ON active.CITY_ID = city.CITY_ID ");
        sql.append(" LEFT JOIN (SELECT USER.DISPLAY_NAME,TMA.ACTIVE_NO  FROM t_users USER,t_mall_active TMA,t_mall_active_qrcode TMAQ");
        sql.append(" WHERE USER.USER_ID = TMAQ.USER_ID  AND TMA.ACTIVE_NO = TMAQ.ACTIVE_NO AND TMA.TJ_TYPE = 6");
        sql.append(" GROUP BY TMA.ACTIVE_NO) bd");
        sql.append(" ON active.ACTIVE_NO = bd.ACTIVE_NO ");
        return sql.toString();
    }

    /**
     * 分页查询异业合作统计列表
     */
    @Override
    public Record getAllCooperationPageList(String cityName, String BDName, String beginDate, String endDate,
                                            int tjType, int page, int count) {
        // Runs two queries over the same filtered view: a row count, then one page of rows.
        StringBuffer sqlCount =  new StringBuffer("SELECT COUNT(1) c from  ");
        sqlCount.append(getSql(cityName, BDName, beginDate, endDate, tjType));
        long rowNum = sqlExe_ReadRecord(sqlCount.toString()).getInt("c");
        StringBuffer sqlList =  new StringBuffer("SELECT * from ");
        sqlList.append(getSql(cityName, BDName, beginDate, endDate, tjType));
        // With page 3 and count 20, the clause becomes LIMIT 40,20, returning rows 41 to 60.
        sqlList.append(" LIMIT "+(page - 1) * count + "," + count);
        RecordSet rs = sqlExe_ReadRecordSet(sqlList.toString());
        int pageCount = 0;
        // This is a ceiling division: 45 rows at 20 per page gives 2 with remainder 5, so 3 pages.
        // Zero rows gives 0 pages. If rows exist, count must be non-zero, or the modulo throws
        // ArithmeticException.
        if (rowNum > 0) {
            if (rowNum % count == 0) {
                pageCount = (int)(rowNum / count);
            } else {
                pageCount = (int)(rowNum / count) + 1;
            }
        }
        return Record.of("DATAS", rs, "ROWS_COUNT", rowNum, "PAGE_COUNT", pageCount, "CURRENT_PAGE",
                page);
    }

    /**
     * 拼接异业合作sql语句
     */
    public String getSql ( String cityName, String BDName, String beginDate, String endDate, int tjType){
        // tjType 0 sums the four count columns per ACTIVE_NO over the whole range. Any other value
        // returns the daily rows as stored.
        StringBuffer sqlStr = new StringBuffer();
        if (tjType == 0) {
            // In the summed view, CREATE_TIME holds the literal text begin~end instead of a date.
            sqlStr.append(" ( SELECT t.ACTIVE_NAME,t.cityName,t.DISPLAY_NAME,'" + escapeSql(beginDate) + "~" + escapeSql(endDate) + "' CREATE_TIME, ");
            sqlStr.append(" SUM(t.first_order_num) first_order_num,SUM(t.order_num) order_num,");
            sqlStr.append(" SUM(t.SCAN_COUNT) SCAN_COUNT,SUM(t.SUBSCRIBE_SUM) SUBSCRIBE_SUM from ");
        }else {sqlStr.append(" (SELECT * from ");}
        // where 1=1 lets each optional filter below begin with and.
        sqlStr.append(" t_report_active_cooperation_detail t where 1=1 ");
        // Both date bounds are inclusive, and an empty bound is left out, so the range is open on
        // that side.
        if (null != beginDate && !beginDate.equals("") && !beginDate.isEmpty()) {sqlStr.append(" and t.CREATE_TIME >= '" + escapeSql(beginDate) + "' ");}
        if (null != endDate && !endDate.equals("") && !endDate.isEmpty()) {sqlStr.append(" and t.CREATE_TIME <= '" + escapeSql(endDate) + "' ");}
        // City and BD filters match anywhere in the stored name.
        if (null != cityName && !cityName.equals("") && !cityName.isEmpty()) {sqlStr.append(" and t.cityName like '%" + escapeSql(cityName) + "%' ");}
        if (null != BDName && !BDName.equals("") && !BDName.isEmpty()) {sqlStr.append(" and t.DISPLAY_NAME like '%" + escapeSql(BDName) + "%' ");}
        // Both shapes end as a derived table aliased t, so callers prefix their own SELECT ...
        // from.
        if(tjType== 0) {sqlStr.append(" GROUP BY t.ACTIVE_NO ) t ");}else {sqlStr.append(" ) t ");}
        return sqlStr.toString();
    }

    /**
     * 转义拼接到sql字符串常量中的值
     */
    private static String escapeSql(String value) {
        // Null passes through unchanged.
        if (value == null) {return null;}
        // Backslashes are doubled and single quotes doubled, so a value such as it's becomes it''s
        // inside a quoted literal.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * 查询异业合作统计列表
     */
    @Override
    public RecordSet getAllCooperationList(String cityName, String BDName, String beginDate, String endDate, int tjType) {
        // Every listed column exists in both shapes getSql returns, so either tjType works here.
        StringBuffer sqlList =  new StringBuffer("SELECT t.ACTIVE_NAME,t.CREATE_TIME,t.cityName,t.DISPLAY_NAME,t.SCAN_COUNT,t.SUBSCRIBE_SUM,t.order_num,t.first_order_num from ");
        sqlList.append(getSql(cityName, BDName, beginDate, endDate, tjType));
        RecordSet rs = sqlExe_ReadRecordSet(sqlList.toString());
        return rs;
    }

    /**日期转化*/
    static Date stringToDate(String dataStr) {
        // date starts as the current time, so an unparsable string yields now instead of an
        // exception.
        String str = "yyyy-MM-dd";
        SimpleDateFormat format = new SimpleDateFormat(str);
        Date date = new Date();
        try {
            date = format.parse(dataStr);
        } catch (Exception e) {
            e.getStackTrace();
        }
        return date;
    }

    /**
     * 日期格式转换为Calendar
     */
    static Calendar dateToCalendar(Date date) {
        // Uses the default time zone and locale of Calendar.getInstance.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

}
