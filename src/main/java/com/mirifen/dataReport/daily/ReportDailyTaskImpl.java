/*
 * Builds a daily order report for promotion channels. Dozens of MySQL queries count orders over a
 * date range, and the counts are written as four rows of t_report_daily_active_total. bulidData
 * clears three shared maps and escapes the dates. It then runs exeMethodList to fill the maps,
 * turns them into INSERT statements with getInsertSqlList and writes them through insertBatch.
 * mapAll holds counts over all qualifying orders, mapFirst the same counts limited to first
 * orders, and mapNewUser those for customers listed in t_report_daily_newuser for the order's
 * month; every map key becomes a report column. The total methods must run last, because
 * normal_buy is derived from the category counts already stored, and the fourth row is computed as
 * mapAll minus mapNewUser.
 */
package com.mirifen.dataReport.daily;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.repertory.channel.utils.http.OrmSQLExecutorBase;
import com.mirifen.repertory.channel.utils.sql.SqlEx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;

/**
 * 日报统计
 */
public class ReportDailyTaskImpl extends OrmSQLExecutorBase implements ReportDailyTaskLogic{

    /**
     * Counts over every qualifying order, keyed by report column name such as dt_active_buy or
     * total_buy. Values are Integer except mtd_money, which becomes a Float once getTotalOrderNum
     * has run. joinSql writes this map as report type 1 and also walks its keys for report type 4,
     * so a key missing here is missing from both rows.
     */
    Map mapAll = new HashedMap() ;
    /**
     * Same keys as mapAll, filled by the calls that pass isFirstOrder "1", so every count is
     * limited to rows with is_first_order = 1. joinSql writes it as report type 2.
     */
    Map mapFirst = new HashedMap() ;
    /**
     * Same keys, filled by the NewUser methods, which keep only orders whose CUSTOMER_ID appears
     * in t_report_daily_newuser with report_date equal to the order's year-month. It is written as
     * report type 3 and subtracted key by key from mapAll to produce report type 4.
     */
    Map mapNewUser = new HashedMap() ;


    /**
     * 统计日报表主方法（读取原始表）
     * @return
     */
    @Override
    public boolean bulidData(String beginDate,String endDate) {
        // The maps are instance fields reused by every call on this object. Clearing them means
        // each value written below comes from this run's queries only, and no key from an earlier
        // date range is carried into the new INSERT statements.
        mapAll.clear();
        mapFirst.clear();
        mapNewUser.clear() ;
        // Both dates are placed inside single-quoted SQL literals in every query, and beginDate is
        // later written as report_date. They are therefore escaped once, here, before any query
        // string is built.
        beginDate = escapeSqlLiteral(beginDate);
        endDate = escapeSqlLiteral(endDate);
        Map mapLessFive = new HashedMap() ;
        // MySQL date_format pattern giving a year-month-day string. Most queries group by it, so a
        // range that falls within one calendar day yields at most one row per query.
        String format = "%Y-%m-%d" ;

        // Stays false if any query or the write throws, because the catch below only logs.
        boolean result = false ;
        try {
            // Must finish before getInsertSqlList, which only reads the three maps that this call
            // fills and runs no queries of its own.
            exeMethodList(beginDate, endDate, format);
            // beginDate doubles as the report date. It is written into all four rows, and
            // insertBatch uses it to delete the rows already stored for that date, so running
            // again for the same begin date replaces the earlier report.
            List list = getInsertSqlList(beginDate);
            result = this.insertBatch(list,beginDate);

        } catch (Exception e) {
            // Only the message is logged and the exception is not rethrown, so callers learn of a
            // failure only through the false return value.
            log.error("日报统计出错" + e.getMessage());
        }
        return result;
    }

    /**
     * Doubles each backslash and each single quote so the value can sit inside a single-quoted
     * MySQL string literal; null is returned unchanged. Example: the text a'b\c becomes a''b\\c,
     * which MySQL reads back as the original a'b\c.
     */
    private static String escapeSqlLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Fills the three maps in a fixed order. Most metrics are fetched three times: for all orders
     * into mapAll, with isFirstOrder "1" into mapFirst, and through the NewUser variant into
     * mapNewUser. An empty isFirstOrder string leaves the is_first_order condition out entirely.
     * The query methods that take no map argument pick their map and key themselves.
     */
    public void exeMethodList(String beginDate,String endDate,String format){
        // One try wraps the whole list. If any query throws, every call after it is skipped and the
        // exception is rethrown, so no report is written for this run.
        try{
        getDtOrderNum(beginDate, endDate, format);
        getDtOrderNumFirst(beginDate, endDate, format);
        getDtOrderNumNewUser(beginDate, endDate, format);
        // The last argument is compared with t_mall_active_qrcode.ACTIVE_QRCODE_ID. weixin_pic,
        // old_user_stimulate and Hifive_country each use their own id, and the same id must be
        // passed in all three calls of a group so that the mapAll, mapFirst and mapNewUser values
        // describe the same qrcode.
        getQrcodeOrderNum(beginDate, endDate, format,"weixin_pic" ,mapAll,"","145");
        getQrcodeOrderNum(beginDate, endDate, format,"weixin_pic" ,mapFirst,"1","145");
        getQrcodeOrderNumNewUser(beginDate, endDate, format,"weixin_pic" ,mapNewUser,"145");
        getQrcodeOrderNum(beginDate, endDate, format,"old_user_stimulate" ,mapAll,"","218");
        getQrcodeOrderNum(beginDate, endDate, format,"old_user_stimulate" ,mapFirst,"1","218");
        getQrcodeOrderNumNewUser(beginDate, endDate, format,"old_user_stimulate" ,mapNewUser,"218");
        // department and activeType are empty in every getActiveOrderNum call here, so only the
        // TJ_TYPE value ("7" for weixin_menu) and, where given, the activity number narrow the
        // activity. The value is inserted unquoted into the SQL.
        getActiveOrderNum(beginDate, endDate, format, "", "" ,"7","weixin_menu", mapAll,"","");
        getActiveOrderNum(beginDate, endDate, format, "", "" ,"7","weixin_menu", mapFirst,"1","");
        getActiveOrderNumNewUser(beginDate, endDate, format, "", "" ,"7","weixin_menu", mapNewUser,"");
        getQrcodeOrderNum(beginDate, endDate, format,"Hifive_country" ,mapAll,"","60");
        getQrcodeOrderNum(beginDate, endDate, format,"Hifive_country" ,mapFirst,"1","60");
        getQrcodeOrderNumNewUser(beginDate, endDate, format,"Hifive_country" ,mapNewUser,"60");
        getActiveOrderNum(beginDate, endDate, format, "", "" ,"16","packaging_magazine", mapAll,"","");
        getActiveOrderNum(beginDate, endDate, format, "", "" ,"16","packaging_magazine", mapFirst,"1","");
        getActiveOrderNumNewUser(beginDate, endDate, format, "", "" ,"16","packaging_magazine", mapNewUser,"");
        getActiveOrderNum(beginDate, endDate, format, "", "" ,"9","new_subscribe", mapAll,"","");
        getActiveOrderNum(beginDate, endDate, format, "", "" ,"9","new_subscribe", mapFirst,"1","");
        getActiveOrderNumNewUser(beginDate, endDate, format, "", "" ,"9","new_subscribe", mapNewUser,"");
        getActiveOrderNum(beginDate, endDate, format, "", "" ,"8","lx_active", mapAll,"","");
        getActiveOrderNum(beginDate, endDate, format, "", "" ,"8","lx_active", mapFirst,"1","");
        getActiveOrderNumNewUser(beginDate, endDate, format, "", "" ,"8","lx_active", mapNewUser,"");
        // The remind, red-packet and duijiang groups write fixed keys into fixed maps inside their
        // own methods, so they take no map or field name.
        getRemindOrderNum(beginDate, endDate, format);
        getRemindOrderNumFirst(beginDate, endDate, format);
        getRemindOrderNumNewUser(beginDate, endDate, format);
        getRedOrderNum(beginDate, endDate, format);
        getRedOrderNumFirst(beginDate, endDate, format);
        getRedOrderNumNewUser(beginDate, endDate, format);
        getActiveOrderNum(beginDate, endDate, format, "", "" ,"13","push_buy", mapAll,"","");
        getActiveOrderNum(beginDate, endDate, format, "", "" ,"13","push_buy", mapFirst,"1","");
        getActiveOrderNumNewUser(beginDate, endDate, format, "", "" ,"13","push_buy", mapNewUser,"");
        getActiveOrderNum(beginDate, endDate, format, "", "" ,"1","kol_buy", mapAll,"","");
        getActiveOrderNum(beginDate, endDate, format, "", "" ,"1","kol_buy", mapFirst,"1","");
        getActiveOrderNumNewUser(beginDate, endDate, format, "", "" ,"1","kol_buy", mapNewUser,"");
        // The batch-name fragment is matched with LIKE and wildcards on both sides, so every
        // ticket batch whose name contains it counts toward sms_buy.
        getBatchNameOrderNum(beginDate, endDate, format,"短信","sms_buy", mapAll,"");
        getBatchNameOrderNum(beginDate, endDate, format,"短信","sms_buy", mapFirst,"1");
        getBatchNameOrderNumNewUser(beginDate, endDate, format,"短信","sms_buy", mapNewUser);
        // Counts orders tied to activities with TJ_TYPE 11 into the time_limit_buy column of each
        // map.
        getTimeLimitBuyOrderNum(beginDate, endDate, format,"time_limit_buy" ,mapAll,"");
        getTimeLimitBuyOrderNum(beginDate, endDate, format,"time_limit_buy" ,mapFirst,"1");
        getTimeLimitBuyOrderNumNewUser(beginDate, endDate, format,"time_limit_buy" ,mapNewUser);
        // The two arguments after the map are ACTIVE_TYPE and then TJ_TYPE. All three limit-buy
        // columns use ACTIVE_TYPE 6 and differ only in TJ_TYPE: 13, 1 and 12.
        getLimitOrderNum(beginDate,endDate,format,"push_limit_buy",mapAll,"6","13","");
        getLimitOrderNum(beginDate,endDate,format,"push_limit_buy",mapFirst,"6","13","1");
        getLimitOrderNumNewUser(beginDate,endDate,format,"push_limit_buy",mapNewUser,"6","13");
        getLimitOrderNum(beginDate,endDate,format,"brand_limit_buy",mapAll,"6","1","");
        getLimitOrderNum(beginDate,endDate,format,"brand_limit_buy",mapFirst,"6","1","1");
        getLimitOrderNumNewUser(beginDate,endDate,format,"brand_limit_buy",mapNewUser,"6","1");
        getLimitOrderNum(beginDate,endDate,format,"welfare_limit_buy",mapAll,"6","12","");
        getLimitOrderNum(beginDate,endDate,format,"welfare_limit_buy",mapFirst,"6","12","1");
        getLimitOrderNumNewUser(beginDate,endDate,format,"welfare_limit_buy",mapNewUser,"6","12");
        // please_yoghourt counts only ORDER_CLASS 4 orders on ACTIVE_TYPE 3 activities; see
        // getPleaseOrderNum.
        getPleaseOrderNum(beginDate, endDate, format, "please_yoghourt", mapAll, "");
        getPleaseOrderNum(beginDate, endDate, format, "please_yoghourt", mapFirst, "1");
        getPleaseOrderNumNewUser(beginDate, endDate, format, "please_yoghourt", mapNewUser);
        // tjType is empty for pic_spread, so this column is selected by the fixed ACTIVE_NO passed
        // as the last argument. That argument is compared as a quoted string.
        getActiveOrderNum(beginDate, endDate, format, "", "" ,"","pic_spread", mapAll,"","3091558013518851627");
        getActiveOrderNum(beginDate, endDate, format, "", "" ,"","pic_spread", mapFirst,"1","3091558013518851627");
        getActiveOrderNumNewUser(beginDate, endDate, format, "", "" ,"","pic_spread", mapNewUser,"3091558013518851627");
        // pic_spread_active is counted from t_mall_customer_qrcode instead of an activity. Its
        // new-user variant writes mapNewUser under a fixed key and takes no map argument.
        getPicSpreadActiveOrderNum(beginDate, endDate, format, "pic_spread_active", mapAll,"");
        getPicSpreadActiveOrderNum(beginDate, endDate, format, "pic_spread_active", mapFirst,"1");
        getPicSpreadActiveOrderNumNewUser(beginDate, endDate, format);
        getDuijiangOrderNum(beginDate, endDate, format);
        getDuijiangOrderNumFirst(beginDate, endDate, format);
        getDuijiangOrderNumNewUser(beginDate, endDate, format);
        // These run after every category query, so the subtraction that yields normal_buy sees all
        // of them. Run any earlier, the categories not yet queried would be read as 0 and
        // normal_buy would come out too high.
        getTotalOrderNum(beginDate, endDate,mapAll,"");
        getTotalOrderNum(beginDate, endDate,mapFirst,"1");
        getTotalOrderNumNewUser(beginDate, endDate);

        }catch (Exception e){
            log.error("统计活动日报异常：",e.getMessage());
            e.printStackTrace();
            // Wrapping lets checked exceptions from the query methods leave this method, which
            // declares none. bulidData catches it, which turns the failure into a false result,
            // and no delete or insert is attempted.
            throw new RuntimeException(e);
        }
    }

    /**
     * Replaces the report rows for reportDate: every row of t_report_daily_active_total with that
     * report_date is removed, then the given INSERT statements run. reportDate is embedded in the
     * delete as a quoted literal, which is why bulidData escapes it first.
     */
    public  boolean insertBatch(List insertSqlList,String reportDate) throws Exception {
        String deleteSql = "delete from t_report_daily_active_total where report_date='" + reportDate + "'";
        // With a non-empty list the delete is not executed here and sucessCount is set to 0, so
        // the check below passes and the delete runs inside the transaction. Only with a null or
        // empty list does the delete run on its own through SqlEx.
        long sucessCount = (insertSqlList!=null && insertSqlList.size()>0) ? 0 : SqlEx.getExe().sqlExe_update(deleteSql);
        // Nothing is inserted, and false is returned, when the list is null or empty. The delete
        // and the four INSERTs run together in one transaction, so either all report types are
        // written or the old rows stay.
        if(sucessCount>=0 && insertSqlList!=null && insertSqlList.size()>0) {
            // Copied so that adding the delete below leaves the caller's list unchanged.
            List transSqlList = new ArrayList(insertSqlList);
            // Placed first so the old rows for the date are removed before the new ones are
            // inserted. At the end of the list it would delete the rows just written.
            transSqlList.add(0, deleteSql);
            return sqlExe_updateWithTrans(transSqlList).success();
        }
        return false ;
    }


    /**
     * Builds one INSERT per report type in this order: 1 all orders, 2 first orders, 3 new users,
     * 4 all orders minus new users. Each statement reads the maps as they stand, so exeMethodList
     * must already have run, and the list always holds four statements.
     */
    public List getInsertSqlList(String reportDate) throws Exception {
        List listSql = new ArrayList() ;
        String totalSql = joinSql(1, reportDate);
        listSql.add(totalSql);
        String firstSql = joinSql(2,reportDate);
        listSql.add(firstSql);
        String newuserSql = joinSql(3,reportDate);
        listSql.add(newuserSql);
        String olduserSql = joinSql(4, reportDate);
        listSql.add(olduserSql);
        return listSql ;
    }

    /**
     * Starts the INSERT with the fixed report_type and report_date columns and lets loopMap append
     * the rest. Types 1 to 3 copy mapAll, mapFirst and mapNewUser as they are. Type 4 walks
     * mapAll's keys with isCompute 1, so each value becomes mapAll minus mapNewUser for that key.
     */
    public String joinSql(int reportType,String reportDate){
        StringBuffer sql = new StringBuffer("INSERT into t_report_daily_active_total( report_type,report_date");
        if(reportType==1){
            loopMap(0,1,reportDate,mapAll,sql);
        }else if(reportType==2){
            loopMap(0,2,reportDate,mapFirst,sql);
        }else if(reportType==3){
            loopMap(0,3,reportDate,mapNewUser,sql);
        }else if(reportType==4){
            loopMap(1,4,reportDate,mapAll,sql);
        }
        return sql.toString() ;
    }

    /**
     * Appends one column per map entry together with its value, building the column list and the
     * VALUES list in the same pass. Their order therefore matches whatever order the map iterates
     * in. Example: type 1 with {total_buy=120, mtd_money=450.5} gives "(
     * report_type,report_date,total_buy,mtd_money) VALUES(1,'…',120,450.5)", with the report date
     * between the quotes.
     */
    public void loopMap(int isCompute,int reportType,String reportDate,Map map,StringBuffer sql){
        StringBuffer keyStr = new StringBuffer("");
        // report_type goes in as a bare number and report_date as a quoted literal. The map values
        // that follow are appended without quotes, which works because every value is numeric.
        StringBuffer valueStr = new StringBuffer(") VALUES("+reportType+",'"+reportDate+"'");
        Iterator<Map.Entry<String,String>> it = map.entrySet().iterator();
        try {
            // Only joinSql's type 4 passes 1 here; it reads values from mapAll and mapNewUser by
            // key instead of using the iterated entry's value.
            if(isCompute==1){
                while (it.hasNext()){
                    Map.Entry<String,String> entry = it.next();
                    keyStr.append(","+entry.getKey());
                    // mtd_money is the only float column. Every other key is treated as an integer
                    // count, so Integer.parseInt would throw if another key ever held a
                    // non-integer value.
                    if(entry.getKey().equals("mtd_money")){
                        valueStr.append(","+getCompareValueFloat("mtd_money"));
                    }else{
                        valueStr.append(","+getCompareValueInt(entry.getKey()));
                    }
                }
            }else{
                while (it.hasNext()){
                    Map.Entry<String,String> entry = it.next();
                    keyStr.append(","+entry.getKey());
                    // String.valueOf writes the number's own text, such as 120 or 450.5.
                    valueStr.append(","+String.valueOf(entry.getValue()));
                }
            }
        } catch (Exception e) {
            // A failure while walking the map is printed and swallowed. The statement is still
            // closed and returned with whatever entries were appended before the failure.
            e.printStackTrace();
        }

        // The VALUES part already begins with the closing parenthesis of the column list, so
        // appending the columns first and then the values yields one complete statement.
        valueStr.append(")");
        sql.append(keyStr.toString());
        sql.append(valueStr.toString());
    }

    /**
     * Old-user count for one key: mapAll minus mapNewUser, with a missing key in either map read
     * as 0. Example: total_buy 120 in mapAll and 30 in mapNewUser gives 90. The values are parsed
     * through toString, so Integer and String values both work.
     */
    public int getCompareValueInt(String keyStr){
        return Integer.parseInt(mapAll.get(keyStr)==null ? "0" : mapAll.get(keyStr).toString() )-Integer.parseInt(( mapNewUser.get(keyStr)==null ? "0" : mapNewUser.get(keyStr).toString()));
    }
    /**
     * Float version, used only for mtd_money. Example: 450.5 in mapAll and 100.0 in mapNewUser
     * gives 350.5. An Integer 0, stored when a total query found nothing, parses as 0.0.
     */
    public float getCompareValueFloat(String keyStr){
        return Float.parseFloat(mapAll.get(keyStr)==null ? "0" : mapAll.get(keyStr).toString() )-Float.parseFloat(( mapNewUser.get(keyStr)==null ? "0" : mapNewUser.get(keyStr).toString()));
    }


    /**
     * dt_active_buy 订单量：部门3下统计类型为4、5、6的活动订单
     * @param beginDate
     * @param endDate
     */
    public void getDtOrderNum(String beginDate,String endDate,String format) throws Exception {
        // The five UNION branches each yield pairs of day and order number, drawn from tickets and
        // orders linked to DEPT_ID 3 activities. The first two branches need TJ_TYPE 4 or 5,
        // through the activity's BIND_CODE or through an activity qrcode. The third requires
        // ACTIVE_TYPE 6. The last two require TJ_TYPE 6. UNION drops repeated pairs, and
        // COUNT(DISTINCT) counts each order once per day even when several branches match it.
        String querySql = "SELECT CREATE_TIME,COUNT(DISTINCT ORDER_MAIN_NO) orderNum from " +
                "(select date_format(trdo."+ "CREATE_TIME,'" + format +"'"+") CREATE_TIME,trdo.ORDER_MAIN_NO "+
                "from t_mall_cashticket_customer t1 ,t_mall_active tma,t_report_daily_order trdo "+
                "         where t1.BIND_CODE=tma.BIND_CODE "+
                "                 and t1.ORDER_MAIN_NO=trdo.ORDER_MAIN_NO and trdo.STATUS>=3 and trdo.`STATUS`<20" +
                "                and trdo.channel_id in (1,14) and trdo.ORDER_CLASS in (1,4)"+
                "               and trdo.CREATE_TIME>='"+beginDate+"' and trdo.CREATE_TIME<'"+endDate+"' " +
                "and tma.TJ_TYPE in (4,5) and tma.DEPT_ID=3 "+
                " UNION " +
                "select date_format(trdo.CREATE_TIME,'" + format +"'"+") CREATE_TIME," +
                "trdo.ORDER_MAIN_NO  " +
                      "from t_mall_cashticket_customer t1 , " +
                      "t_mall_active_qrcode t2 ,t_report_daily_order trdo ,t_mall_active a , " +
                      "t_mall_cashticket t "+
                     "         where t1.BIND_CODE=t2.BIND_CODE and a.ACTIVE_NO=t2.ACTIVE_NO" +
                      " and t.TICKET_ID=t1.TICKET_ID " +
                "                and t1.ORDER_MAIN_NO=trdo.ORDER_MAIN_NO and trdo.STATUS>=3 and trdo.`STATUS`<20" +
                "                and trdo.channel_id in (1,14) and trdo.ORDER_CLASS in (1,4) "+
                "                and trdo.CREATE_TIME>='"+beginDate+"' and trdo.CREATE_TIME<'"+endDate+"'  " +
                " and a.TJ_TYPE in (4,5) and a.DEPT_ID=3 " +
                "  UNION" +
                "  select date_format(trdo.CREATE_TIME,'" + format +"'"+") CREATE_TIME," +
                "  trdo.ORDER_MAIN_NO   " +
                "         from t_mall_active_qrcode t1,t_mall_order_main trdo ,t_mall_active a " +
                "           where   t1.BIND_CODE=trdo.BIND_CODE and a.ACTIVE_NO=t1.ACTIVE_NO" +
                "         and a.ACTIVE_TYPE=6 and trdo.channel_id in (1,14) and trdo.ORDER_CLASS in (1,4) " +
                "          and a.TJ_TYPE in (4,5) and a.DEPT_ID=3  and trdo.STATUS>=3 and trdo.`STATUS`<20" +
                "         and trdo.CREATE_TIME>='"+beginDate+"' and trdo.CREATE_TIME<'"+endDate+"' "+
                "UNION "+
                "select date_format(trdo.CREATE_TIME,'" + format +"'"+") CREATE_TIME,trdo.ORDER_MAIN_NO "+
                "from t_mall_cashticket_customer t1 ,t_mall_active tma,t_report_daily_order trdo "+
                "          where t1.BIND_CODE=tma.BIND_CODE and t1.ORDER_MAIN_NO=trdo.ORDER_MAIN_NO "+
                "  and trdo.channel_id in (1,14) "+
                "            and trdo.CREATE_TIME>='"+beginDate+"' and trdo.CREATE_TIME<'"+endDate+"'" +
                " and tma.TJ_TYPE = 6 and tma.DEPT_ID=3 "+
                "UNION " +
                "select date_format(trdo.CREATE_TIME,'" + format +"'"+") CREATE_TIME,trdo.ORDER_MAIN_NO " +
                "          from t_report_daily_order trdo ,t_mall_active a  " +
                "           where  a.ACTIVE_NO=trdo.ACTIVE_NO  AND a.ACTIVE_TYPE = 6 and trdo.channel_id in (1,14) " +
                "          and a.TJ_TYPE=6 and a.DEPT_ID=3  and trdo.STATUS>=3 and trdo.`STATUS`<20 " +
                "          and trdo.CREATE_TIME>='"+beginDate+"' and trdo.CREATE_TIME<'"+endDate+"' "+
                ") ok GROUP BY CREATE_TIME";
        RecordSet rs = sqlExe_ReadRecordSet(querySql);
        // With no matching orders no row comes back, so 0 is stored explicitly. Without it the key
        // would be absent, and joinSql, which writes only existing keys, would leave the column
        // out of the INSERT.
        if(rs.isEmpty()){
            mapAll.put("dt_active_buy",0);
        }
        // Every row overwrites the same key, so when the range spans several days only the count
        // of the last row returned is kept. A range within one day gives at most one row.
        for(Record r:rs){
            mapAll.put("dt_active_buy", r.getInt("orderNum"));
        }
    }

    /**
     * dt_active_buy 首单订单量，条件同上
     * @param beginDate
     * @param endDate
     */
    public void getDtOrderNumFirst(String beginDate,String endDate,String format) throws Exception {
        // Same five branches as getDtOrderNum, each also requiring trdo.is_first_order = 1; the
        // result goes to mapFirst under dt_active_buy.
        String querySql = "SELECT CREATE_TIME,COUNT(DISTINCT ORDER_MAIN_NO) orderNum from " +
                "(select date_format(trdo."+ "CREATE_TIME,'" + format +"'"+") CREATE_TIME,trdo.ORDER_MAIN_NO "+
                "from t_mall_cashticket_customer t1 ,t_mall_active tma,t_report_daily_order trdo "+
                "         where t1.BIND_CODE=tma.BIND_CODE  and  trdo.is_first_order=1"+
                "                and t1.ORDER_MAIN_NO=trdo.ORDER_MAIN_NO and trdo.STATUS>=3 and trdo.`STATUS`<20" +
                "                and trdo.channel_id in (1,14) and trdo.ORDER_CLASS in (1,4)"+
                "               and trdo.CREATE_TIME>='"+beginDate+"' and trdo.CREATE_TIME<'"+endDate+"' " +
                "and tma.TJ_TYPE in (4,5) and tma.DEPT_ID=3 "+
                " UNION " +
                "select date_format(trdo.CREATE_TIME,'" + format +"'"+") CREATE_TIME," +
                "trdo.ORDER_MAIN_NO  " +
                "from t_mall_cashticket_customer t1 , " +
                "t_mall_active_qrcode t2 ,t_report_daily_order trdo ,t_mall_active a , " +
                "t_mall_cashticket t "+
                "         where t1.BIND_CODE=t2.BIND_CODE and a.ACTIVE_NO=t2.ACTIVE_NO" +
                " and t.TICKET_ID=t1.TICKET_ID " +
                "                and t1.ORDER_MAIN_NO=trdo.ORDER_MAIN_NO and trdo.STATUS>=3 and trdo.`STATUS`<20" +
                "                and trdo.channel_id in (1,14) and trdo.ORDER_CLASS in (1,4) "+
                "                and trdo.CREATE_TIME>='"+beginDate+"' and trdo.CREATE_TIME<'"+endDate+"'  " +
                " and a.TJ_TYPE in (4,5) and a.DEPT_ID=3 " +
                "  and  trdo.is_first_order=1" +
                "   UNION" +
                "   select date_format(trdo.CREATE_TIME,'" + format +"'"+") CREATE_TIME," +
                "   trdo.ORDER_MAIN_NO   " +
                "         from t_mall_active_qrcode t1,t_report_daily_order trdo ,t_mall_active a " +
                "           where   t1.BIND_CODE=trdo.BIND_CODE and a.ACTIVE_NO=t1.ACTIVE_NO" +
                "         and a.ACTIVE_TYPE=6 and trdo.channel_id in (1,14)  and trdo.ORDER_CLASS in (1,4) " +
                "          and a.TJ_TYPE in (4,5) and a.DEPT_ID=3  and  trdo.is_first_order=1 " +
                "and trdo.STATUS>=3 and trdo.`STATUS`<20" +
                "         and trdo.CREATE_TIME>='"+beginDate+"' and trdo.CREATE_TIME<'"+endDate+"' "+
                "UNION "+
                "select date_format(trdo.CREATE_TIME,'" + format +"'"+") CREATE_TIME,trdo.ORDER_MAIN_NO "+
                "from t_mall_cashticket_customer t1 ,t_mall_active tma,t_report_daily_order trdo "+
                "          where t1.BIND_CODE=tma.BIND_CODE and t1.ORDER_MAIN_NO=trdo.ORDER_MAIN_NO "+
                "  and trdo.channel_id in (1,14) "+
                "            and trdo.CREATE_TIME>='"+beginDate+"' and trdo.CREATE_TIME<'"+endDate+"'" +
                " and tma.TJ_TYPE = 6 and tma.DEPT_ID=3 "+
                " and  trdo.is_first_order=1 "+
                "UNION " +
                "select date_format(trdo.CREATE_TIME,'" + format +"'"+") CREATE_TIME,trdo.ORDER_MAIN_NO " +
                "          from t_report_daily_order trdo ,t_mall_active a  " +
                "           where  a.ACTIVE_NO=trdo.ACTIVE_NO AND a.ACTIVE_TYPE = 6 and trdo.channel_id in (1,14) " +
                "          and a.TJ_TYPE=6 and a.DEPT_ID=3  and trdo.STATUS>=3 and trdo.`STATUS`<20 " +
                " and  trdo.is_first_order=1 "+
                "         and trdo.CREATE_TIME>='"+beginDate+"' and trdo.CREATE_TIME<'"+endDate+"' "+
                ") firstOrder GROUP BY CREATE_TIME";

        RecordSet rs = sqlExe_ReadRecordSet(querySql);
        // An empty result stores 0 so that mapFirst still carries the dt_active_buy column into
        // the type 2 INSERT.
        if(rs.isEmpty()){
            mapFirst.put("dt_active_buy",0);
        }
        for(Record r:rs){
            mapFirst.put("dt_active_buy", r.getInt("orderNum"));
        }
    }

    public void getDtOrderNumNewUser(String beginDate,String endDate,String format) throws Exception {
        // Wraps a union of the same five branches, now also carrying CUSTOMER_ID, and joins it to
        // t_report_daily_newuser. The join matches the customer and a report_date equal to the
        // order day cut to year-month. For example, an order day of the form YYYY-MM-15 matches
        // report_date YYYY-MM, so membership is decided per month, not per day.
        String querySql = "SELECT userOrder.CREATE_TIME,COUNT(DISTINCT userOrder.ORDER_MAIN_NO) orderNum " +
                "from " +
                "(SELECT * from (" +
                "select date_format(trdo."+ "CREATE_TIME,'" + format +"'"+") CREATE_TIME,trdo.ORDER_MAIN_NO,trdo.CUSTOMER_ID   "+
                " from t_mall_cashticket_customer t1 ,t_mall_active tma,t_report_daily_order trdo "+
                "           where t1.BIND_CODE=tma.BIND_CODE " +
                "                  and t1.ORDER_MAIN_NO=trdo.ORDER_MAIN_NO and trdo.STATUS>=3 and trdo.`STATUS`<20 " +
                "                and trdo.channel_id in (1,14) and trdo.ORDER_CLASS in (1,4)"+
                "               and trdo.CREATE_TIME>='"+beginDate+"' and trdo.CREATE_TIME<'"+endDate+"' " +
                "and tma.TJ_TYPE in (4,5) and tma.DEPT_ID=3"+
                " UNION " +
                "select date_format(trdo.CREATE_TIME,'" + format +"'"+") CREATE_TIME,trdo.ORDER_MAIN_NO,trdo.CUSTOMER_ID   " +
                "from t_mall_cashticket_customer t1 , t_mall_active_qrcode t2 ,t_report_daily_order trdo ," +
                "t_mall_active a ,  t_mall_cashticket t"+
                "          where t1.BIND_CODE=t2.BIND_CODE and a.ACTIVE_NO=t2.ACTIVE_NO" +
                " and t.TICKET_ID=t1.TICKET_ID " +
                "                 and t1.ORDER_MAIN_NO=trdo.ORDER_MAIN_NO and trdo.STATUS>=3 and trdo.`STATUS`<20" +
                "                and trdo.channel_id in (1,14) and trdo.ORDER_CLASS in (1,4) " +
                "                 and trdo.CREATE_TIME>='"+beginDate+"' and trdo.CREATE_TIME<'"+endDate+"' " +
                "  and a.TJ_TYPE in (4,5) and a.DEPT_ID=3" +
                " UNION" +
                " select date_format(trdo.CREATE_TIME,'" + format +"'"+") CREATE_TIME,trdo.ORDER_MAIN_NO "+
                ",trdo.CUSTOMER_ID         from t_mall_active_qrcode t1,t_report_daily_order trdo ,t_mall_active a  " +
                "          where   t1.BIND_CODE=trdo.BIND_CODE and a.ACTIVE_NO=t1.ACTIVE_NO" +
                " and a.ACTIVE_TYPE=6 and  trdo.STATUS>=3 and trdo.`STATUS`<20  " +
                "  and a.TJ_TYPE in (4,5) and a.DEPT_ID=3  and trdo.channel_id in (1,14) and trdo.ORDER_CLASS in (1,4) "+
                " and trdo.CREATE_TIME>='"+beginDate+"' and trdo.CREATE_TIME<'"+endDate+"' "+
                "UNION "+
                "select date_format(trdo.CREATE_TIME,'" + format +"'"+") CREATE_TIME,trdo.ORDER_MAIN_NO,trdo.CUSTOMER_ID " +
                " from t_mall_cashticket_customer t1 ,t_mall_active tma,t_report_daily_order trdo "+
                "          where t1.BIND_CODE=tma.BIND_CODE and t1.ORDER_MAIN_NO=trdo.ORDER_MAIN_NO "+
                "  and trdo.channel_id in (1,14) "+
                "            and trdo.CREATE_TIME>='"+beginDate+"' and trdo.CREATE_TIME<'"+endDate+"'" +
                " and tma.TJ_TYPE = 6  and tma.DEPT_ID=3"+
                " UNION " +
                "select date_format(trdo.CREATE_TIME,'" + format +"'"+") CREATE_TIME,trdo.ORDER_MAIN_NO,trdo.CUSTOMER_ID " +
                "         from t_report_daily_order trdo ,t_mall_active a  " +
                "          where  a.ACTIVE_NO=trdo.ACTIVE_NO AND a.ACTIVE_TYPE = 6 and trdo.channel_id in (1,14) " +
                "          and a.TJ_TYPE=6 and a.DEPT_ID=3  and trdo.STATUS>=3 and trdo.`STATUS`<20 " +
                "          and trdo.CREATE_TIME>='"+beginDate+"' and trdo.CREATE_TIME<'"+endDate+"' "+
                ") userOrderList  ) userOrder , t_report_daily_newuser newuser " +
                " where userOrder.CUSTOMER_ID=newuser.CUSTOMER_ID AND newuser.report_date=date_format(userOrder.CREATE_TIME,'%Y-%m') " +
                " GROUP BY userOrder.CREATE_TIME";
        RecordSet rs = sqlExe_ReadRecordSet(querySql);
        if(rs.isEmpty()){
            mapNewUser.put("dt_active_buy",0);
        }
        for(Record r:rs){
            mapNewUser.put("dt_active_buy", r.getInt("orderNum"));
        }
    }

    /**
     * 限时限量抢购 orderNum
     * @param beginDate
     * @param endDate
     */
    public void getTimeLimitBuyOrderNum(String beginDate,String endDate,String format,String fieldName,Map map,String isFirstOrder) throws Exception {
        // Two branches, both requiring TJ_TYPE 11. In the first, the order's own BIND_CODE equals
        // the activity's BIND_CODE. In the second, a ticket used on the order was bound through a
        // qrcode of that activity.
        StringBuffer querySql = new StringBuffer(" SELECT userOrder.CREATE_TIME,COUNT(DISTINCT userOrder.ORDER_MAIN_NO) orderNum from " +
                " (  SELECT date_format(trdo."+ "CREATE_TIME,'" + format +"'"+") CREATE_TIME," +
                "trdo.ORDER_MAIN_NO  " +
                "FROM t_mall_active tma,t_report_daily_order trdo  " +
                "WHERE trdo.BIND_CODE = tma.BIND_CODE " +
                "AND trdo.STATUS >= 3 AND trdo.STATUS < 20  AND trdo.channel_id IN (1, 14) AND trdo.ORDER_CLASS IN (1, 4) "+
                " AND trdo.CREATE_TIME>='" + beginDate + "' and trdo.CREATE_TIME<'" + endDate +"' "+
                " AND tma.TJ_TYPE=11 ");

        // Each SELECT of the UNION has its own WHERE, so the first-order condition is appended
        // once before the UNION text and once after the second branch. With only one of them, the
        // other branch would still count every order.
        if(isFirstOrder!=null && !isFirstOrder.equals("")){
            querySql.append(" and trdo.is_first_order = "+isFirstOrder+" ");
        }

        querySql.append(" UNION " +
                " SELECT date_format(trdo."+ "CREATE_TIME,'" + format +"'"+") CREATE_TIME,trdo.ORDER_MAIN_NO  " +
                "FROM t_mall_active tma,t_mall_cashticket_customer t1 ,t_mall_active_qrcode tmaq ,t_report_daily_order trdo  " +
                "WHERE t1.BIND_CODE=tmaq.BIND_CODE and tmaq.ACTIVE_NO=tma.ACTIVE_NO and t1.ORDER_MAIN_NO=trdo.ORDER_MAIN_NO  " +
                " AND trdo.STATUS >= 3 AND trdo.STATUS < 20  AND trdo.channel_id IN (1, 14) AND trdo.ORDER_CLASS IN (1, 4) "+
                " AND trdo.CREATE_TIME>='" + beginDate + "' and trdo.CREATE_TIME<'" + endDate +"' "+
                " AND tma.TJ_TYPE=11 ");

        if(isFirstOrder!=null && !isFirstOrder.equals("")){
            querySql.append(" and trdo.is_first_order = "+isFirstOrder+" ");
        }

        // Grouping by the formatted day gives one row per day; the map keeps the last one.
        querySql.append(") userOrder GROUP BY userOrder.CREATE_TIME; ");

        RecordSet rs = sqlExe_ReadRecordSet(querySql);
        if(rs.isEmpty()){
            map.put(fieldName,0);
        }
        for(Record r:rs){
            map.put(fieldName, r.getInt("orderNum"));
        }
    }

    public void getTimeLimitBuyOrderNumNewUser(String beginDate,String endDate,String format,String fieldName,Map map) throws Exception {
        // New-user version of getTimeLimitBuyOrderNum; it has no first-order condition. There is
        // no GROUP BY, so the COUNT over the join yields a single row, with a count of 0 when
        // nothing matches.
        StringBuffer querySql = new StringBuffer("SELECT userOrder.CREATE_TIME,COUNT(DISTINCT userOrder.ORDER_MAIN_NO) orderNum " +
                " from ( " +
                " SELECT date_format(trdo."+ "CREATE_TIME,'" + format +"'"+") CREATE_TIME," +
                "trdo.ORDER_MAIN_NO,trdo.CUSTOMER_ID  " +
                " FROM t_mall_active tma,t_report_daily_order trdo  " +
                "WHERE trdo.BIND_CODE = tma.BIND_CODE " +
                " AND trdo.STATUS >= 3 AND trdo.`STATUS` < 20  AND trdo.CREATE_TIME>='" + beginDate + "' and trdo.CREATE_TIME<'" + endDate +"' " +
                " AND trdo.channel_id IN (1, 14) AND trdo.ORDER_CLASS IN (1, 4) " +
                " AND tma.TJ_TYPE=11 "+
                " UNION " +
                " SELECT date_format(trdo."+ "CREATE_TIME,'" + format +"'"+") CREATE_TIME," +
                "trdo.ORDER_MAIN_NO,trdo.CUSTOMER_ID   " +
                " FROM t_mall_active tma,t_mall_cashticket_customer t1 ,t_mall_active_qrcode tmaq ,t_report_daily_order trdo  " +
                "WHERE t1.BIND_CODE=tmaq.BIND_CODE and tmaq.ACTIVE_NO=tma.ACTIVE_NO and t1.ORDER_MAIN_NO=trdo.ORDER_MAIN_NO  " +
                " AND trdo.STATUS >= 3 AND trdo.STATUS < 20  AND trdo.channel_id IN (1, 14) AND trdo.ORDER_CLASS IN (1, 4) " +
                " AND trdo.CREATE_TIME>='" + beginDate + "' and trdo.CREATE_TIME<'" + endDate +"' " +
                " AND tma.TJ_TYPE=11 "+
                " ) userOrder,t_report_daily_newuser newuser  where  userOrder.CUSTOMER_ID=newuser.CUSTOMER_ID " +
                "AND newuser.report_date=date_format(userOrder.CREATE_TIME,'%Y-%m') ");
        RecordSet rs = sqlExe_ReadRecordSet(querySql);
        if(rs.isEmpty()){
            map.put(fieldName,0);
        }
        for(Record r:rs){
            map.put(fieldName, r.getInt("orderNum"));
        }
    }



    /*******================券到期提醒后的购买订单量 =================*********/
    public void getRemindOrderNum(String beginDate,String endDate,String format) throws Exception {
        // Counts ticket rows with count(1), not distinct orders. It keeps tickets with
        // SEND_EXPIRE_SUCCESS above 0 that were used 1 or 5 days before END_TIME. Example:
        // END_TIME on the 10th and USED_TIME on the 9th gives a datediff of 1 and counts; a
        // USED_TIME on the 7th gives 3 and does not. An order with two such tickets adds 2.
        String querySql = "select date_format(trdo."+ "CREATE_TIME,'" + format +"'"+") CREATE_TIME,count(1) orderNum "+
                " from t_mall_cashticket_customer tmcc,t_report_daily_order trdo "+
                "   where tmcc.ORDER_MAIN_NO=trdo.ORDER_MAIN_NO "+
                "   and trdo.CREATE_TIME>='"+beginDate+"' and trdo.CREATE_TIME<'"+endDate+"'" +
                "  and trdo.STATUS>=3 and trdo.`STATUS`<20 " +
                "  and trdo.channel_id in (1,14) "+
                "  and trdo.ORDER_CLASS in (1,4) "+
                "  and tmcc.SEND_EXPIRE_SUCCESS > 0 " +
                "   and datediff(tmcc.END_TIME,tmcc.USED_TIME) in(1,5) ";
        // Without GROUP BY the aggregate returns one row, so the isEmpty branch below rarely
        // applies and the row's count is stored instead.
        RecordSet rs = sqlExe_ReadRecordSet(querySql);
        if(rs.isEmpty()){
            mapAll.put("remind_buy",0);
        }
        for(Record r:rs){
            mapAll.put("remind_buy", r.getInt("orderNum"));
        }
    }

    public void getRemindOrderNumFirst(String beginDate,String endDate,String format) throws Exception {
        // Same conditions as getRemindOrderNum with trdo.is_first_order = 1 added; the result goes
        // to mapFirst.
        String querySql = "select date_format(trdo."+ "CREATE_TIME,'" + format +"'"+") CREATE_TIME,count(1) orderNum "+
                " from t_mall_cashticket_customer tmcc,t_report_daily_order trdo "+
                "   where tmcc.ORDER_MAIN_NO=trdo.ORDER_MAIN_NO "+
                "   and trdo.CREATE_TIME>='"+beginDate+"' and trdo.CREATE_TIME<'"+endDate+"'" +
                "  and trdo.STATUS>=3 and trdo.`STATUS`<20 " +
                "  and trdo.channel_id in (1,14) "+
                "  and trdo.ORDER_CLASS in (1,4) "+
                "  and tmcc.SEND_EXPIRE_SUCCESS > 0 " +
                "   and datediff(tmcc.END_TIME,tmcc.USED_TIME) in(1,5) "+
                "  and trdo.is_first_order=1 ";
        RecordSet rs = sqlExe_ReadRecordSet(querySql);
        if(rs.isEmpty()){
            mapFirst.put("remind_buy",0);
        }
        for(Record r:rs){
            mapFirst.put("remind_buy", r.getInt("orderNum"));
        }
    }

    public void getRemindOrderNumNewUser(String beginDate,String endDate,String format) throws Exception {
       // Unlike the two remind queries above, this one counts distinct orders. It keeps only
       // customers listed in t_report_daily_newuser for the order's month.
       String querySql = "SELECT userOrder.CREATE_TIME,COUNT(DISTINCT userOrder.ORDER_MAIN_NO) orderNum " +
               " from ( select date_format(trdo."+ "CREATE_TIME,'" + format +"'"+") CREATE_TIME," +
               "trdo.ORDER_MAIN_NO ,trdo.CUSTOMER_ID " +
               " from t_mall_cashticket_customer tmcc,t_report_daily_order trdo "+
               "   where tmcc.ORDER_MAIN_NO=trdo.ORDER_MAIN_NO "+
               "   and trdo.CREATE_TIME>='"+beginDate+"' and trdo.CREATE_TIME<'"+endDate+"'" +
               "  and trdo.STATUS>=3 and trdo.`STATUS`<20 " +
               "  and trdo.channel_id in (1,14) "+
               "  and trdo.ORDER_CLASS in (1,4) "+
               "  and tmcc.SEND_EXPIRE_SUCCESS > 0 " +
               "   and datediff(tmcc.END_TIME,tmcc.USED_TIME) in(1,5) "+
               " ) userOrder,t_report_daily_newuser newuser " +
               " where  userOrder.CUSTOMER_ID=newuser.CUSTOMER_ID " +
               "AND newuser.report_date=date_format(userOrder.CREATE_TIME,'%Y-%m')" ;
        RecordSet rs = sqlExe_ReadRecordSet(querySql);
        if(rs.isEmpty()){
            mapNewUser.put("remind_buy",0);
        }
        for(Record r:rs){
            mapNewUser.put("remind_buy", r.getInt("orderNum"));
        }
    }

    /**
     * 按t_mall_cashticket_batch中的批次名称模糊匹配统计订单量
     * @param beginDate
     * @param endDate
     */
    public void getBatchNameOrderNum(String beginDate,String endDate,String format,String batchName,String fieldName,Map map,String isFirstOrder) throws Exception {
        // Joins each ticket to its batch by TICKET_BATCH_ID and keeps orders that used a ticket
        // whose batch name contains batchName anywhere. batchName is placed inside the LIKE
        // literal as given.
        StringBuffer querySql = new StringBuffer("select date_format(trdo."+ "CREATE_TIME,'" + format +"'"+") CREATE_TIME," +
              "COUNT(DISTINCT trdo.ORDER_MAIN_NO) orderNum  "
              + " from t_mall_cashticket_customer t1,t_mall_cashticket_batch tmcb,t_report_daily_order trdo    where t1.TICKET_BATCH_ID=tmcb.TICKET_BATCH_ID "
              + "and t1.ORDER_MAIN_NO=trdo.ORDER_MAIN_NO  "
              + " and tmcb.TICKET_BATCH_NAME like '%" + batchName + "%'"
              + "  and trdo.CREATE_TIME>='" + beginDate + "' and trdo.CREATE_TIME<'" + endDate +"' "
              + " and trdo.STATUS>=3 and trdo.`STATUS`<20 " +
                "  and trdo.channel_id in (1,14) "+
                "  and trdo.ORDER_CLASS in (1,4) ");
        // A null or empty isFirstOrder keeps all orders; "1" limits the count to first orders. The
        // value is inserted unquoted.
        if(isFirstOrder!=null && !isFirstOrder.equals("")){
            querySql.append(" and trdo.is_first_order = "+isFirstOrder+" ");
        }
        RecordSet rs = sqlExe_ReadRecordSet(querySql);
        if(rs.isEmpty()){
            map.put(fieldName,0);
        }
        for(Record r:rs){
            map.put(fieldName, r.getInt("orderNum"));
        }
    }

    public void getBatchNameOrderNumNewUser(String beginDate,String endDate,String format,String batchName,String fieldName,Map map) throws Exception {
        // New-user version of getBatchNameOrderNum with the same LIKE match on the batch name,
        // joined to t_report_daily_newuser by customer and order month.
        StringBuffer querySql = new StringBuffer("SELECT userOrder.CREATE_TIME,COUNT(DISTINCT userOrder.ORDER_MAIN_NO) orderNum " +
                " from ( " +
                "select date_format(trdo."+ "CREATE_TIME,'" + format +"'"+") CREATE_TIME," +
                "trdo.ORDER_MAIN_NO ,trdo.CUSTOMER_ID " +
                " from t_mall_cashticket_customer t1,t_mall_cashticket_batch tmcb,t_report_daily_order trdo    where t1.TICKET_BATCH_ID=tmcb.TICKET_BATCH_ID "
                + "and t1.ORDER_MAIN_NO=trdo.ORDER_MAIN_NO "
                + "  and tmcb.TICKET_BATCH_NAME like '%" + batchName + "%' "
                + "  and trdo.CREATE_TIME>='" + beginDate + "' and trdo.CREATE_TIME<'" + endDate +"' "
                + " and trdo.STATUS>=3 and trdo.`STATUS`<20 " +
                "  and trdo.channel_id in (1,14) "+
                "  and trdo.ORDER_CLASS in (1,4) ) userOrder,t_report_daily_newuser newuser " +
                " where  userOrder.CUSTOMER_ID=newuser.CUSTOMER_ID " +
                "AND newuser.report_date=date_format(userOrder.CREATE_TIME,'%Y-%m')");
        RecordSet rs = sqlExe_ReadRecordSet(querySql);
        if(rs.isEmpty()){
            map.put(fieldName,0);
        }
        for(Record r:rs){
            map.put(fieldName, r.getInt("orderNum"));
        }
    }


    /**
     * 图文给力推荐，查询判断t_mall_customer_qrcode中的qrcode_name 图文名称不为空
     * @param beginDate
     * @param endDate
     */
    public void getPicSpreadActiveOrderNum(String beginDate,String endDate,String format,String fieldName,Map map,String isFirstOrder) throws Exception {
        // Counts distinct orders whose BIND_CODE matches a t_mall_customer_qrcode row with a
        // non-null qrcode_name. Unlike the activity queries, this query has no channel or
        // ORDER_CLASS condition, so orders of every channel and class are counted.
        StringBuffer querySql = new StringBuffer("SELECT date_format(trdo."+ "CREATE_TIME,'" + format +"'"+") CREATE_TIME," +
                       "COUNT(DISTINCT trdo.ORDER_MAIN_NO) orderNum" +
                       " from t_mall_customer_qrcode tmcq,t_report_daily_order trdo " +
                       "where tmcq.bind_code=trdo.BIND_CODE and tmcq.qrcode_name is not NULL "+
                       "  and trdo.STATUS>=3 and trdo.`STATUS`<20 "+
                       "  and trdo.CREATE_TIME>='"+beginDate+"' and trdo.CREATE_TIME<'"+endDate+"' ");
        if(isFirstOrder!=null && !isFirstOrder.equals("")){
            querySql.append(" and trdo.is_first_order = "+isFirstOrder+" ");
        }
        RecordSet rs = sqlExe_ReadRecordSet(querySql);
        if(rs.isEmpty()){
            map.put(fieldName,0);
        }
        for(Record r:rs){
            map.put(fieldName, r.getInt("orderNum"));
        }
    }

    /**
     * Same conditions as getPicSpreadActiveOrderNum, limited to new users for the order's month.
     * It always writes mapNewUser under the fixed key pic_spread_active, the same key the other
     * two calls pass in.
     */
    public void getPicSpreadActiveOrderNumNewUser(String beginDate,String endDate,String format) throws Exception {
        String querySql = "SELECT userOrder.CREATE_TIME,COUNT(DISTINCT userOrder.ORDER_MAIN_NO) orderNum from ( " +
                " SELECT date_format(trdo."+ "CREATE_TIME,'" + format +"'"+") CREATE_TIME," +
                "trdo.ORDER_MAIN_NO,trdo.CUSTOMER_ID  from t_mall_customer_qrcode tmcq,t_report_daily_order trdo " +
                "where tmcq.bind_code=trdo.BIND_CODE and tmcq.qrcode_name is not NULL " +
                "  and trdo.STATUS>=3 and trdo.`STATUS`<20 " +
                "  and trdo.CREATE_TIME>='"+beginDate+"' and trdo.CREATE_TIME<'"+endDate+"' "+
                ") userOrder,t_report_daily_newuser newuser  where  userOrder.CUSTOMER_ID=newuser.CUSTOMER_ID " +
                "AND newuser.report_date=date_format(userOrder.CREATE_TIME,'%Y-%m') ";
        RecordSet rs = sqlExe_ReadRecordSet(querySql);
        if(rs.isEmpty()){
            mapNewUser.put("pic_spread_active",0);
        }
        for(Record r:rs){
            mapNewUser.put("pic_spread_active", r.getInt("orderNum"));
        }
    }

    /**
     * duijiang_buy 订单量：支付类型为2或8，且每次配送的支付金额小于60元
     * 该类订单需要单独拎出来统计，不算在线上正常购买订单内
     * @param beginDate
     * @param endDate
     */
    public void getDuijiangOrderNum(String beginDate,String endDate,String format) throws Exception {
        // The inner query sums PAYAMOUNT per order over pay types 2 and 8, for ORDER_CLASS 1 only.
        // The outer query keeps orders whose sum per delivery is under 60. Example: 150 paid over
        // 3 deliveries gives 50 and counts; 200 over 3 deliveries gives about 66.7 and does not.
        // Payments of other types are left out of the sum entirely.
        String querySql = "SELECT date_format(t."+ "CREATE_TIME,'" + format +"'"+") CREATE_TIME,COUNT(DISTINCT t.ORDER_MAIN_NO) orderNum " +
                "FROM ( " +
                " SELECT trdo.create_time,trdo.ORDER_MAIN_NO,trdo.DELIVER_COUNT,sum(pa.PAYAMOUNT) PAYAMOUNT "+
                "FROM  " +
                " t_mall_order_pay AS pa inner join t_report_daily_order AS trdo " +
                "  ON pa.order_main_no=trdo.order_main_no   " +
                "WHERE trdo.CREATE_TIME>='"+beginDate+"' and trdo.CREATE_TIME<'"+endDate+"'" +
                " AND pa.PAYTYPE_ID in(2,8)  AND trdo.STATUS>=3 AND trdo.STATUS<20 AND trdo.channel_id in(1,14) " +
                "AND trdo.order_CLASS=1 "+
                " GROUP BY trdo.ORDER_MAIN_NO,trdo.DELIVER_COUNT" +
                ") t WHERE  t.PAYAMOUNT/t.DELIVER_COUNT < 60";
        RecordSet rs = sqlExe_ReadRecordSet(querySql);
        if(rs.isEmpty()){
            mapAll.put("duijiang_buy",0);
        }
        for(Record r:rs){
            mapAll.put("duijiang_buy", r.getInt("orderNum"));
        }
    }

    public void getDuijiangOrderNumFirst(String beginDate,String endDate,String format) throws Exception {
        // Same per-delivery rule as getDuijiangOrderNum, with is_first_order = 1 added in the
        // inner query; the result goes to mapFirst.
        String querySql = "SELECT date_format(t."+ "CREATE_TIME,'" + format +"'"+") CREATE_TIME,COUNT(DISTINCT t.ORDER_MAIN_NO) orderNum " +
                "FROM ( " +
                " SELECT trdo.create_time,trdo.ORDER_MAIN_NO,trdo.DELIVER_COUNT,sum(pa.PAYAMOUNT) PAYAMOUNT "+
                "FROM  " +
                " t_mall_order_pay AS pa inner join t_report_daily_order AS trdo " +
                "  ON pa.order_main_no=trdo.order_main_no   " +
                "WHERE trdo.CREATE_TIME>='"+beginDate+"' and trdo.CREATE_TIME<'"+endDate+"'" +
                " AND pa.PAYTYPE_ID in(2,8)  AND trdo.STATUS>=3 AND trdo.STATUS<20 AND trdo.channel_id in(1,14) " +
                "AND trdo.order_CLASS=1 and trdo.is_first_order = 1 "+
                " GROUP BY trdo.ORDER_MAIN_NO,trdo.DELIVER_COUNT" +
                ") t WHERE  t.PAYAMOUNT/t.DELIVER_COUNT < 60";
        RecordSet rs = sqlExe_ReadRecordSet(querySql);
        if(rs.isEmpty()){
            mapFirst.put("duijiang_buy",0);
        }
        for(Record r:rs){
            mapFirst.put("duijiang_buy", r.getInt("orderNum"));
        }
    }

    public void getDuijiangOrderNumNewUser(String beginDate,String endDate,String format) throws Exception {
        // Applies the same per-delivery rule, carrying CUSTOMER_ID through the inner query so the
        // outer join can keep only orders of customers listed in t_report_daily_newuser for the
        // order's month.
        String querySql = "SELECT userOrder.CREATE_TIME,COUNT(DISTINCT userOrder.ORDER_MAIN_NO) orderNum from ( " +
                "SELECT date_format(t."+ "CREATE_TIME,'" + format +"'"+") CREATE_TIME," +
                "t.ORDER_MAIN_NO,t.CUSTOMER_ID   " +
                "FROM ( " +
                " SELECT trdo.create_time,trdo.ORDER_MAIN_NO,trdo.CUSTOMER_ID,trdo.DELIVER_COUNT,sum(pa.PAYAMOUNT) PAYAMOUNT "+
                "FROM  " +
                " t_mall_order_pay AS pa inner join t_report_daily_order AS trdo " +
                "  ON pa.order_main_no=trdo.order_main_no   " +
                "WHERE trdo.CREATE_TIME>='"+beginDate+"' and trdo.CREATE_TIME<'"+endDate+"'" +
                " AND pa.PAYTYPE_ID in(2,8)  AND trdo.STATUS>=3 AND trdo.STATUS<20 AND trdo.channel_id in(1,14) " +
                "AND trdo.order_CLASS=1 "+
                " GROUP BY trdo.ORDER_MAIN_NO,trdo.DELIVER_COUNT" +
                " ) t " +
                " WHERE  t.PAYAMOUNT/t.DELIVER_COUNT < 60 " +
                " )  userOrder,t_report_daily_newuser newuser " +
                "where  userOrder.CUSTOMER_ID=newuser.CUSTOMER_ID " +
                "AND newuser.report_date=date_format(userOrder.CREATE_TIME,'%Y-%m') "+
                " GROUP BY userOrder.CREATE_TIME";

        RecordSet rs = sqlExe_ReadRecordSet(querySql);
        if(rs.isEmpty()){
            mapNewUser.put("duijiang_buy",0);
        }
        for(Record r:rs){
            mapNewUser.put("duijiang_buy", r.getInt("orderNum"));
        }
    }

    /**
     * 查询全部订单
     * @param beginDate
     * @param endDate
     */
    public void getTotalOrderNum(String beginDate,String endDate,Map map,String isFirstOrder) throws Exception {
        // Accumulators for the per-channel rows. totalPayMoney is a boxed Float, and it is stored
        // as is under mtd_money.
        int totalCount = 0;
        int totalQuantity = 0;
        Float totalPayMoney = 0.0f;
        int weixinCount = 0;
        int taobaoCount = 0;
        // One row per CHANNEL_ID with the order count, summed QUANTITY and summed PAY_AMOUNT. This
        // query covers every channel, not only channels 1 and 14.
        StringBuffer querySql = new StringBuffer("select CHANNEL_ID,"+
                "count(1) orderSum,sum(QUANTITY) quantitySum,sum(PAY_AMOUNT) payamountSum from t_report_daily_order"+
                "   where (STATUS >= 3 and STATUS < 20)  "+
                " and ORDER_CLASS in (1,4)  "+
                " and CREATE_TIME>='"+beginDate+"' and CREATE_TIME<'"+endDate+"' " );
        if(isFirstOrder!=null && !isFirstOrder.equals("")){
            querySql.append(" and is_first_order = "+isFirstOrder+" ");
        }
        querySql.append( " group by CHANNEL_ID ");
        RecordSet rs = sqlExe_ReadRecordSet(querySql);
        // These zeros are overwritten by the puts at the end, which run even for an empty result.
        if(rs.isEmpty()){
            map.put("total_buy", 0);
            map.put("mall_buy", 0);
            map.put("tmall", 0);
            map.put("total_quantity", 0);
            map.put("mtd_money", 0);
            map.put("normal_buy", 0);
        }
        for (Record result:rs){
            int channel = (int)result.getInt("CHANNEL_ID");
            int count = (int)result.getInt("orderSum");
            totalCount += count ;
            totalQuantity += (int)result.getInt("quantitySum");
            totalPayMoney += (float)result.getFloat("payamountSum");
            // Channels 1 and 14 make up mall_buy, the same pair the category queries filter on,
            // and channel 9 makes up tmall. Any other channel counts only toward total_buy,
            // total_quantity and mtd_money.
            if(channel==1 || channel==14){
                weixinCount+=count ;
            }else if(channel==9){
                taobaoCount+=count ;
            }
        }

        // Each category count is read back from the same map. A key that was never written reads
        // as 0, and toString parsing accepts both Integer and String values.
        int dtCount = Integer.parseInt(map.get("dt_active_buy")==null ? "0" : map.get("dt_active_buy").toString());
        int weixin_pic = Integer.parseInt(map.get("weixin_pic")==null ? "0" : map.get("weixin_pic").toString());
        int old_user_stimulate = Integer.parseInt(map.get("old_user_stimulate")==null ? "0" : map.get("old_user_stimulate").toString());
        int weixin_menu = Integer.parseInt(map.get("weixin_menu")==null ? "0" : map.get("weixin_menu").toString());
        int Hifive_country = Integer.parseInt(map.get("Hifive_country")==null ? "0" : map.get("Hifive_country").toString());
        int packaging_magazine = Integer.parseInt(map.get("packaging_magazine")==null ? "0" : map.get("packaging_magazine").toString());
        int new_subscribe = Integer.parseInt(map.get("new_subscribe")==null ? "0" : map.get("new_subscribe").toString());
        int lx_active = Integer.parseInt(map.get("lx_active")==null ? "0" : map.get("lx_active").toString());
        int red_packet_buy = Integer.parseInt(map.get("red_packet_buy")==null ? "0" : map.get("red_packet_buy").toString());
        int push_buy = Integer.parseInt(map.get("push_buy")==null ? "0" : map.get("push_buy").toString());
        int kol_buy = Integer.parseInt(map.get("kol_buy")==null ? "0" : map.get("kol_buy").toString());
        int sms_buy = Integer.parseInt(map.get("sms_buy")==null ? "0" : map.get("sms_buy").toString());
        int time_limit_buy = Integer.parseInt(map.get("time_limit_buy")==null ? "0" : map.get("time_limit_buy").toString());
        int push_limit_buy = Integer.parseInt(map.get("push_limit_buy")==null ? "0" : map.get("push_limit_buy").toString());
        int brand_limit_buy = Integer.parseInt(map.get("brand_limit_buy")==null ? "0" : map.get("brand_limit_buy").toString());
        int welfare_limit_buy = Integer.parseInt(map.get("welfare_limit_buy")==null ? "0" : map.get("welfare_limit_buy").toString());
        int pleaseYoghourt = Integer.parseInt(map.get("please_yoghourt")==null ? "0" : map.get("please_yoghourt").toString());
        int pic_spread = Integer.parseInt(map.get("pic_spread")==null ? "0" : map.get("pic_spread").toString());
        int pic_spread_active = Integer.parseInt(map.get("pic_spread_active")==null ? "0" : map.get("pic_spread_active").toString());
        int duijiang_buy = Integer.parseInt(map.get("duijiang_buy")==null ? "0" : map.get("duijiang_buy").toString());

        // normal_buy is what remains of the mall channels after every category count is removed.
        // Example: mall_buy 100, dt_active_buy 10, weixin_pic 5 and all other categories 0 gives
        // 85. An order counted in several categories is subtracted once per category, so the
        // result can fall below zero.
        int normal_buy = weixinCount-dtCount-weixin_pic-old_user_stimulate-weixin_menu-Hifive_country-packaging_magazine-
                new_subscribe-lx_active-red_packet_buy-push_buy-kol_buy-sms_buy-time_limit_buy-push_limit_buy-
                brand_limit_buy-welfare_limit_buy-pleaseYoghourt-pic_spread-pic_spread_active-duijiang_buy;
        // For an empty result these store 0, and normal_buy becomes 0 minus the category counts.
        map.put("total_buy",totalCount);
        map.put("mall_buy",weixinCount);
        map.put("tmall",taobaoCount);
        map.put("total_quantity",totalQuantity);
        map.put("mtd_money",totalPayMoney);
        map.put("normal_buy",normal_buy);
    }

    /**
     * Counterpart of getTotalOrderNum that always writes mapNewUser. It has no first-order
     * condition and must run after all the NewUser category methods, whose counts it subtracts.
     */
    public void getTotalOrderNumNewUser(String beginDate,String endDate) throws Exception {
        int totalCount = 0;
        int totalQuantity = 0;
        Float totalPayMoney = 0.0f;
        int weixinCount = 0;
        int taobaoCount = 0;
        // Joins each order to t_report_daily_newuser by customer and by the order's year-month,
        // then groups by channel as getTotalOrderNum does. STATUS and ORDER_CLASS are left
        // unqualified and are resolved against the tables in the join.
        StringBuffer querySql = new StringBuffer("select trdo.CHANNEL_ID,count(1) orderSum,"+
                "sum(trdo.QUANTITY) quantitySum, sum(trdo.PAY_AMOUNT) payamountSum from t_report_daily_order trdo," +
                "t_report_daily_newuser newuser "+
                "   where trdo.CREATE_TIME>='"+beginDate+"' and trdo.CREATE_TIME<'"+endDate+"' "+
                " and ORDER_CLASS in (1,4)   " +
                "and trdo.CUSTOMER_ID=newuser.CUSTOMER_ID AND newuser.report_date=date_format(trdo.CREATE_TIME,'%Y-%m') "+
                "    and (STATUS >= 3 and STATUS < 20)  group by CHANNEL_ID ");

        RecordSet rs = sqlExe_ReadRecordSet(querySql);
        if(rs.isEmpty()){
            mapNewUser.put("total_buy",0);
            mapNewUser.put("mall_buy",0);
            mapNewUser.put("tmall",0);
            mapNewUser.put("total_quantity",0);
            mapNewUser.put("mtd_money",0);
            mapNewUser.put("normal_buy",0);
        }
        for (Record result:rs){
            int channel = (int)result.getInt("CHANNEL_ID");
            int count = (int)result.getInt("orderSum");
            totalCount += count ;
            totalQuantity += (int)result.getInt("quantitySum");
            totalPayMoney += (float)result.getFloat("payamountSum");
            if(channel==1 || channel==14){
                weixinCount+=count ;
            }else if(channel==9){
                taobaoCount+=count ;
            }
        }

        // Reads the new-user category counts. These exist only if the NewUser methods in
        // exeMethodList ran first; any missing one counts as 0.
        int dtCount = Integer.parseInt(mapNewUser.get("dt_active_buy")==null ? "0" : mapNewUser.get("dt_active_buy").toString());
        int weixin_pic = Integer.parseInt(mapNewUser.get("weixin_pic")==null ? "0" : mapNewUser.get("weixin_pic").toString());
        int old_user_stimulate = Integer.parseInt(mapNewUser.get("old_user_stimulate")==null ? "0" : mapNewUser.get("old_user_stimulate").toString());
        int weixin_menu = Integer.parseInt(mapNewUser.get("weixin_menu")==null ? "0" : mapNewUser.get("weixin_menu").toString());
        int Hifive_country = Integer.parseInt(mapNewUser.get("Hifive_country")==null ? "0" : mapNewUser.get("Hifive_country").toString());
        int packaging_magazine = Integer.parseInt(mapNewUser.get("packaging_magazine")==null ? "0" : mapNewUser.get("packaging_magazine").toString());
        int new_subscribe = Integer.parseInt(mapNewUser.get("new_subscribe")==null ? "0" : mapNewUser.get("new_subscribe").toString());
        int lx_active = Integer.parseInt(mapNewUser.get("lx_active")==null ? "0" : mapNewUser.get("lx_active").toString());
        int red_packet_buy = Integer.parseInt(mapNewUser.get("red_packet_buy")==null ? "0" : mapNewUser.get("red_packet_buy").toString());
        int push_buy = Integer.parseInt(mapNewUser.get("push_buy")==null ? "0" : mapNewUser.get("push_buy").toString());
        int kol_buy = Integer.parseInt(mapNewUser.get("kol_buy")==null ? "0" : mapNewUser.get("kol_buy").toString());
        int sms_buy = Integer.parseInt(mapNewUser.get("sms_buy")==null ? "0" : mapNewUser.get("sms_buy").toString());
        int time_limit_buy = Integer.parseInt(mapNewUser.get("time_limit_buy")==null ? "0" : mapNewUser.get("time_limit_buy").toString());
        int push_limit_buy = Integer.parseInt(mapNewUser.get("push_limit_buy")==null ? "0" : mapNewUser.get("push_limit_buy").toString());
        int brand_limit_buy = Integer.parseInt(mapNewUser.get("brand_limit_buy")==null ? "0" : mapNewUser.get("brand_limit_buy").toString());
        int welfare_limit_buy = Integer.parseInt(mapNewUser.get("welfare_limit_buy")==null ? "0" : mapNewUser.get("welfare_limit_buy").toString());
        int pleaseYoghourt = Integer.parseInt(mapNewUser.get("please_yoghourt")==null ? "0" : mapNewUser.get("please_yoghourt").toString());
        int pic_spread = Integer.parseInt(mapNewUser.get("pic_spread")==null ? "0" : mapNewUser.get("pic_spread").toString());
        int pic_spread_active = Integer.parseInt(mapNewUser.get("pic_spread_active")==null ? "0" : mapNewUser.get("pic_spread_active").toString());
        int duijiang_buy = Integer.parseInt(mapNewUser.get("duijiang_buy")==null ? "0" : mapNewUser.get("duijiang_buy").toString());

        // Same formula as in getTotalOrderNum. Example: new-user mall_buy 40, dt_active_buy 4 and
        // red_packet_buy 6, others 0, gives 30.
        int normal_buy = weixinCount-dtCount-weixin_pic-old_user_stimulate-weixin_menu-Hifive_country-packaging_magazine-
                new_subscribe-lx_active-red_packet_buy-push_buy-kol_buy-sms_buy-time_limit_buy-push_limit_buy-
                brand_limit_buy-welfare_limit_buy-pleaseYoghourt-pic_spread-pic_spread_active-duijiang_buy;

        mapNewUser.put("total_buy",totalCount);
        mapNewUser.put("mall_buy",weixinCount);
        mapNewUser.put("tmall",taobaoCount);
        mapNewUser.put("total_quantity",totalQuantity);
        mapNewUser.put("mtd_money",totalPayMoney);
        mapNewUser.put("normal_buy",normal_buy);
    }


    /**
     * Counts distinct orders that used a ticket bound to the activity qrcode whose
     * ACTIVE_QRCODE_ID equals qrcodeId, and stores the count under fieldName in the given map.
     * qrcodeId is compared as a quoted string.
     */
    public void getQrcodeOrderNum(String beginDate,String endDate,String format,String fieldName,Map map,String isFirstOrder,String qrcodeId) throws Exception {

        StringBuffer querySql = new StringBuffer(" select date_format(trdo."+ "CREATE_TIME,'" + format +"'"+") CREATE_TIME," +
                "COUNT(DISTINCT trdo.ORDER_MAIN_NO) orderNum  "+
                "   from  t_mall_cashticket_customer t1 ,t_mall_active_qrcode tmaq ,t_report_daily_order trdo "+
                "   where t1.BIND_CODE=tmaq.BIND_CODE and t1.ORDER_MAIN_NO=trdo.ORDER_MAIN_NO  "+
                "       and trdo.STATUS>=3 and trdo.`STATUS`<20  "+
                "     and trdo.channel_id in (1,14)  "+
                "     and trdo.ORDER_CLASS in (1,4)  "+
                "     and trdo.CREATE_TIME>='"+beginDate+"' and trdo.CREATE_TIME<'"+endDate+"'  " +
                "     and tmaq.ACTIVE_QRCODE_ID='"+qrcodeId+"' ");
        if(isFirstOrder!=null && !isFirstOrder.equals("")){
            querySql.append(" and trdo.is_first_order = "+isFirstOrder+" ");
        }
        // Groups by the same date_format expression that is selected, so the rows are per day.
        querySql.append(" GROUP BY date_format(trdo."+ "CREATE_TIME,'" + format +"'"+") ");
        RecordSet rs = sqlExe_ReadRecordSet(querySql.toString());
        if(rs.isEmpty()){
            map.put(fieldName,0);
        }
        for (Record r:rs){
            map.put(fieldName,r.getInt("orderNum"));
        }
    }
    /**
     * New-user version of getQrcodeOrderNum, with the same qrcode match, joined to
     * t_report_daily_newuser by customer and order month.
     */
    public void getQrcodeOrderNumNewUser(String beginDate,String endDate,String format,String fieldName,Map map,String qrcodeId) throws Exception {

        StringBuffer querySql = new StringBuffer("SELECT userOrder.CREATE_TIME,COUNT(DISTINCT userOrder.ORDER_MAIN_NO) orderNum " +
                        "from " +
                        "(select date_format(trdo."+ "CREATE_TIME,'" + format +"'"+") CREATE_TIME,trdo.ORDER_MAIN_NO,trdo.CUSTOMER_ID   "+
                        " from  t_mall_cashticket_customer t1 ,t_mall_active_qrcode tmaq ,t_report_daily_order trdo "+
                        "   where t1.BIND_CODE=tmaq.BIND_CODE and t1.ORDER_MAIN_NO=trdo.ORDER_MAIN_NO  "+
                        "        and trdo.STATUS>=3 and trdo.`STATUS`<20  "+
                        "     and trdo.channel_id in (1,14)   "+
                        "     and trdo.ORDER_CLASS in (1,4)  "+
                        "     and trdo.CREATE_TIME>='"+beginDate+"' and trdo.CREATE_TIME<'"+endDate+"'  " +
                        "     and tmaq.ACTIVE_QRCODE_ID='"+qrcodeId+"' ) userOrder,t_report_daily_newuser newuser" +
                        " where  userOrder.CUSTOMER_ID=newuser.CUSTOMER_ID AND newuser.report_date=date_format(userOrder.CREATE_TIME,'%Y-%m')"+
                        " GROUP BY userOrder.CREATE_TIME ");

        RecordSet rs = sqlExe_ReadRecordSet(querySql.toString());
        if(rs.isEmpty()){
            map.put(fieldName,0);
        }
        for (Record r:rs){
            map.put(fieldName,r.getInt("orderNum"));
        }
    }


    public void getActiveOrderNum(String beginDate,String endDate,String format,String department,String activeType,String tjType,String fieldName,Map map,String isFirstOrder,String activeNo) throws Exception {
        // Two branches select the activity's orders. In the first, a ticket was bound through a
        // qrcode of the activity, joined by ACTIVE_NO. In the second, a ticket was bound to the
        // activity's own BIND_CODE. The outer COUNT(DISTINCT) counts an order once even if both
        // branches find it.
        StringBuffer querySql = new StringBuffer("SELECT CREATE_TIME,COUNT(DISTINCT ORDER_MAIN_NO) orderNum from " +
                " (  " +
                " SELECT date_format(trdo."+ "CREATE_TIME,'" + format +"'"+") CREATE_TIME," +
                "trdo.ORDER_MAIN_NO  " +
                "FROM t_mall_cashticket_customer t1, t_mall_active tma, t_mall_active_qrcode tmaq, t_report_daily_order trdo  " +
                "WHERE tmaq.ACTIVE_NO = tma.ACTIVE_NO AND t1.BIND_CODE = tmaq.BIND_CODE AND t1.ORDER_MAIN_NO = trdo.ORDER_MAIN_NO" +
                " AND trdo. STATUS >= 3 AND trdo.`STATUS` < 20 " +
                " AND trdo.CREATE_TIME>='" + beginDate + "' and trdo.CREATE_TIME<'" + endDate +"' " +
                " AND trdo.channel_id IN (1, 14) AND trdo.ORDER_CLASS IN (1, 4) ");

        // Each optional condition is added only when its argument is non-null and non-empty.
        // Numeric ones are inserted unquoted and activeNo inside quotes, so empty arguments leave
        // that column unfiltered.
        if(department!=null && !department.equals("")){
            querySql.append(" and tma.DEPT_ID = "+department+" ");
        }

        if(activeType!=null && !activeType.equals("")){
            querySql.append(" and tma.ACTIVE_TYPE = "+activeType+" ");
        }

        if(tjType!=null && !tjType.equals("")){
            querySql.append(" and tma.TJ_TYPE = "+tjType+" ");
        }

        if(isFirstOrder!=null && !isFirstOrder.equals("")){
            querySql.append(" and trdo.is_first_order = "+isFirstOrder+" ");
        }

        if(activeNo!=null && !activeNo.equals("")){
            querySql.append(" and tma.ACTIVE_NO = '"+activeNo+"' ");
        }

        // The second branch repeats the same conditions so both halves of the UNION select the
        // same activities. A condition left out of one half would widen only that half's matches.
        querySql.append("UNION " +
                " SELECT date_format(trdo."+ "CREATE_TIME,'" + format +"'"+") CREATE_TIME," +
                "trdo.ORDER_MAIN_NO  " +
                "FROM t_mall_cashticket_customer t1, t_mall_active tma, t_report_daily_order trdo  " +
                "WHERE t1.BIND_CODE = tma.BIND_CODE AND t1.ORDER_MAIN_NO = trdo.ORDER_MAIN_NO" +
                " AND trdo. STATUS >= 3 AND trdo.`STATUS` < 20 " +
                " AND trdo.CREATE_TIME>='" + beginDate + "' and trdo.CREATE_TIME<'" + endDate +"' " +
                " AND trdo.channel_id IN (1, 14) AND trdo.ORDER_CLASS IN (1, 4) ");

        if(department!=null && !department.equals("")){
            querySql.append(" and tma.DEPT_ID = "+department+" ");
        }
        if(activeType!=null && !activeType.equals("")){
            querySql.append(" and tma.ACTIVE_TYPE = "+activeType+" ");
        }
        if(tjType!=null && !tjType.equals("")){
            querySql.append(" and tma.TJ_TYPE = "+tjType+" ");
        }
        if(isFirstOrder!=null && !isFirstOrder.equals("")){
            querySql.append(" and trdo.is_first_order = "+isFirstOrder+" ");
        }
        if(activeNo!=null && !activeNo.equals("")){
            querySql.append(" and tma.ACTIVE_NO = '"+activeNo+"' ");
        }

        // The derived table is aliased t and grouped by its formatted day column.
        querySql.append(") t GROUP BY CREATE_TIME");

        RecordSet rs = sqlExe_ReadRecordSet(querySql.toString());
        if(rs.isEmpty()){
            map.put(fieldName,0);
        }
        for (Record r:rs){
            map.put(fieldName,r.getInt("orderNum"));
        }
    }

    public void getActiveOrderNumNewUser(String beginDate,String endDate,String format,String department,String activeType,String tjType,String fieldName,Map map,String activeNo) throws Exception {
        // New-user version of getActiveOrderNum. It has no isFirstOrder parameter, but otherwise
        // applies the same optional conditions to both branches.
        StringBuffer querySql = new StringBuffer("SELECT userOrder.CREATE_TIME,COUNT(DISTINCT userOrder.ORDER_MAIN_NO) orderNum from " +
                " ( " +
                " SELECT date_format(trdo."+ "CREATE_TIME,'" + format +"'"+") CREATE_TIME," +
                "trdo.ORDER_MAIN_NO,trdo.CUSTOMER_ID " +
                " FROM t_mall_cashticket_customer t1, t_mall_active tma, t_mall_active_qrcode tmaq, t_report_daily_order trdo " +
                " WHERE tmaq.ACTIVE_NO = tma.ACTIVE_NO AND t1.BIND_CODE = tmaq.BIND_CODE AND t1.ORDER_MAIN_NO = trdo.ORDER_MAIN_NO " +
                " AND trdo. STATUS >= 3 AND trdo.`STATUS` < 20 " +
                " AND trdo.CREATE_TIME>='" + beginDate + "' and trdo.CREATE_TIME<'" + endDate +"' " +
                " AND trdo.channel_id IN (1, 14) AND trdo.ORDER_CLASS IN (1, 4) ");

        if(department!=null && !department.equals("")){
            querySql.append(" and tma.DEPT_ID = "+department+" ");
        }
        if(activeType!=null && !activeType.equals("")){
            querySql.append(" and tma.ACTIVE_TYPE = "+activeType+" ");
        }
        if(tjType!=null && !tjType.equals("")){
            querySql.append(" and tma.TJ_TYPE = "+tjType+" ");
        }
        if(activeNo!=null && !activeNo.equals("")){
            querySql.append(" and tma.ACTIVE_NO = '"+activeNo+"' ");
        }

        querySql.append(
                "UNION " +
                " SELECT date_format(trdo."+ "CREATE_TIME,'" + format +"'"+") CREATE_TIME," +
                "trdo.ORDER_MAIN_NO,trdo.CUSTOMER_ID " +
                " FROM t_mall_cashticket_customer t1, t_mall_active tma, t_report_daily_order trdo  " +
                "WHERE t1.BIND_CODE = tma.BIND_CODE AND t1.ORDER_MAIN_NO = trdo.ORDER_MAIN_NO" +
                " AND trdo. STATUS >= 3 AND trdo.`STATUS` < 20 " +
                " AND trdo.CREATE_TIME>='" + beginDate + "' and trdo.CREATE_TIME<'" + endDate +"' " +
                " AND trdo.channel_id IN (1, 14) AND trdo.ORDER_CLASS IN (1, 4) ");

        if(department!=null && !department.equals("")){
            querySql.append(" and tma.DEPT_ID = "+department+" ");
        }
        if(activeType!=null && !activeType.equals("")){
            querySql.append(" and tma.ACTIVE_TYPE = "+activeType+" ");
        }
        if(tjType!=null && !tjType.equals("")){
            querySql.append(" and tma.TJ_TYPE = "+tjType+" ");
        }
        if(activeNo!=null && !activeNo.equals("")){
            querySql.append(" and tma.ACTIVE_NO = '"+activeNo+"' ");
        }

        // The union is joined to t_report_daily_newuser by customer and by the order day cut to
        // year-month.
        querySql.append(" ) userOrder,t_report_daily_newuser newuser " +
                " where  userOrder.CUSTOMER_ID=newuser.CUSTOMER_ID AND newuser.report_date=date_format(userOrder.CREATE_TIME,'%Y-%m') "+
                "  GROUP BY userOrder.CREATE_TIME");
        RecordSet rs = sqlExe_ReadRecordSet(querySql.toString());
        if(rs.isEmpty()){
            map.put(fieldName,0);
        }
        for (Record r:rs){
            map.put(fieldName,r.getInt("orderNum"));
        }
    }


    /**
     * 查询红包订单，活动类型ACTIVE_TYPE为2
     * @param beginDate
     * @param endDate
     */
    public void getRedOrderNum(String beginDate,String endDate,String format) throws Exception {
            // Two branches for ACTIVE_TYPE 2. In the first, a ticket was bound through a qrcode of
            // the activity. In the second, a ticket was bound to the activity's own BIND_CODE. The
            // second branch still joins t_mall_active_qrcode on ACTIVE_NO, so it matches only
            // activities that have at least one qrcode row.
            String querySql = "SELECT CREATE_TIME, COUNT(DISTINCT ORDER_MAIN_NO) orderNum" +
                    " from ( "+
                    " SELECT date_format( trdo." + "CREATE_TIME, '" + format + "' ) CREATE_TIME, " +
                    "trdo.ORDER_MAIN_NO  " +
                    "FROM t_mall_cashticket_customer t1, t_mall_active tma, t_mall_active_qrcode tmaq, t_report_daily_order trdo  " +
                    "WHERE tmaq.ACTIVE_NO = tma.ACTIVE_NO AND t1.BIND_CODE = tmaq.BIND_CODE AND t1.ORDER_MAIN_NO = trdo.ORDER_MAIN_NO " +
                    " AND trdo. STATUS >= 3 AND trdo.`STATUS` < 20 " +
                    "and trdo.CREATE_TIME>='" + beginDate + "' and trdo.CREATE_TIME<'" + endDate + "'" +
                    " AND trdo.channel_id IN (1, 14) AND trdo.ORDER_CLASS IN (1, 4) " +
                    " AND tma.ACTIVE_TYPE = 2 " +
                    " UNION " +
                    " SELECT date_format( trdo." + "CREATE_TIME, '" + format + "' ) CREATE_TIME, " +
                    "trdo.ORDER_MAIN_NO  " +
                    "FROM t_mall_cashticket_customer t1, t_mall_active tma, t_mall_active_qrcode tmaq, t_report_daily_order trdo  " +
                    "WHERE tmaq.ACTIVE_NO = tma.ACTIVE_NO " +
                    " AND t1.BIND_CODE = tma.BIND_CODE AND t1.ORDER_MAIN_NO = trdo.ORDER_MAIN_NO " +
                    " AND trdo. STATUS >= 3 AND trdo.`STATUS` < 20 " +
                    "and trdo.CREATE_TIME>='" + beginDate + "' and trdo.CREATE_TIME<'" + endDate + "'" +
                    " AND trdo.channel_id IN (1, 14) AND trdo.ORDER_CLASS IN (1, 4) " +
                    " AND tma.ACTIVE_TYPE = 2 " +
                    ") ok GROUP BY CREATE_TIME";

            RecordSet rs = sqlExe_ReadRecordSet(querySql);
            if (rs.isEmpty()) {
                mapAll.put("red_packet_buy", 0);
            }
            for (Record r : rs) {
                mapAll.put("red_packet_buy", r.getInt("orderNum"));
            }
    }

    public void getRedOrderNumFirst(String beginDate,String endDate,String format) throws Exception {
        // Same two branches as getRedOrderNum, each with is_first_order = 1; the result goes to
        // mapFirst under red_packet_buy.
        String querySql = "SELECT CREATE_TIME, COUNT(DISTINCT ORDER_MAIN_NO) orderNum" +
                " from ( "+
                " SELECT date_format( trdo." + "CREATE_TIME, '" + format + "' ) CREATE_TIME, " +
                "trdo.ORDER_MAIN_NO  " +
                "FROM t_mall_cashticket_customer t1, t_mall_active tma, t_mall_active_qrcode tmaq, t_report_daily_order trdo  " +
                "WHERE tmaq.ACTIVE_NO = tma.ACTIVE_NO AND t1.BIND_CODE = tmaq.BIND_CODE AND t1.ORDER_MAIN_NO = trdo.ORDER_MAIN_NO " +
                " AND trdo. STATUS >= 3 AND trdo.`STATUS` < 20 " +
                "and trdo.CREATE_TIME>='" + beginDate + "' and trdo.CREATE_TIME<'" + endDate + "'" +
                " AND trdo.channel_id IN (1, 14) AND trdo.ORDER_CLASS IN (1, 4) " +
                " AND tma.ACTIVE_TYPE = 2 and trdo.is_first_order = 1 "+
                " UNION " +
                " SELECT date_format( trdo." + "CREATE_TIME, '" + format + "' ) CREATE_TIME, " +
                "trdo.ORDER_MAIN_NO  " +
                "FROM t_mall_cashticket_customer t1, t_mall_active tma, t_mall_active_qrcode tmaq, t_report_daily_order trdo  " +
                "WHERE tmaq.ACTIVE_NO = tma.ACTIVE_NO " +
                " AND t1.BIND_CODE = tma.BIND_CODE AND t1.ORDER_MAIN_NO = trdo.ORDER_MAIN_NO " +
                " AND trdo. STATUS >= 3 AND trdo.`STATUS` < 20 " +
                "and trdo.CREATE_TIME>='" + beginDate + "' and trdo.CREATE_TIME<'" + endDate + "'" +
                " AND trdo.channel_id IN (1, 14) AND trdo.ORDER_CLASS IN (1, 4) " +
                " AND tma.ACTIVE_TYPE = 2 and trdo.is_first_order = 1 "+
                ") ok GROUP BY CREATE_TIME";
        RecordSet rs = sqlExe_ReadRecordSet(querySql);
        if (rs.isEmpty()) {
            mapFirst.put("red_packet_buy", 0);
        }
        for (Record r : rs) {
            mapFirst.put("red_packet_buy", r.getInt("orderNum"));
        }
    }

    public void getRedOrderNumNewUser(String beginDate,String endDate,String format) throws Exception {
        // New-user version of getRedOrderNum. It has no GROUP BY, so a single aggregate row comes
        // back, with a count of 0 when nothing matches.
        String querySql = "SELECT userOrder.CREATE_TIME,COUNT(DISTINCT userOrder.ORDER_MAIN_NO) orderNum" +
                " from ( "+
                " SELECT date_format( trdo." + "CREATE_TIME,'" + format + "' ) CREATE_TIME, " +
                "trdo.ORDER_MAIN_NO,trdo.CUSTOMER_ID  " +
                " FROM t_mall_cashticket_customer t1, t_mall_active tma, t_mall_active_qrcode tmaq, t_report_daily_order trdo  " +
                "WHERE tmaq.ACTIVE_NO = tma.ACTIVE_NO AND t1.BIND_CODE = tmaq.BIND_CODE AND t1.ORDER_MAIN_NO = trdo.ORDER_MAIN_NO " +
                " AND trdo. STATUS >= 3 AND trdo.`STATUS` < 20 " +
                " and trdo.CREATE_TIME>='" + beginDate + "' and trdo.CREATE_TIME<'" + endDate + "'" +
                " AND trdo.channel_id IN (1, 14) AND trdo.ORDER_CLASS IN (1, 4) " +
                " AND tma.ACTIVE_TYPE = 2 " +
                " UNION " +
                " SELECT date_format( trdo." + "CREATE_TIME,'" + format + "' ) CREATE_TIME, " +
                "trdo.ORDER_MAIN_NO,trdo.CUSTOMER_ID  " +
                " FROM t_mall_cashticket_customer t1, t_mall_active tma, t_mall_active_qrcode tmaq, t_report_daily_order trdo  " +
                "WHERE tmaq.ACTIVE_NO = tma.ACTIVE_NO " +
                " AND t1.BIND_CODE = tma.BIND_CODE AND t1.ORDER_MAIN_NO = trdo.ORDER_MAIN_NO " +
                " AND trdo. STATUS >= 3 AND trdo.`STATUS` < 20 " +
                " and trdo.CREATE_TIME>='" + beginDate + "' and trdo.CREATE_TIME<'" + endDate + "'" +
                " AND trdo.channel_id IN (1, 14) AND trdo.ORDER_CLASS IN (1, 4) " +
                " AND tma.ACTIVE_TYPE = 2 "+
                " ) userOrder,t_report_daily_newuser newuser  " +
                "  where  userOrder.CUSTOMER_ID=newuser.CUSTOMER_ID AND newuser.report_date=date_format(userOrder.CREATE_TIME,'%Y-%m')";
        RecordSet rs = sqlExe_ReadRecordSet(querySql);
        if (rs.isEmpty()) {
            mapNewUser.put("red_packet_buy", 0);
        }
        for (Record r : rs) {
            mapNewUser.put("red_packet_buy", r.getInt("orderNum"));
        }
    }


    /**
     * 活动类型ACTIVE_TYPE为3、ORDER_CLASS为4的订单量
     * @param beginDate
     * @param endDate
     */
    public void getPleaseOrderNum(String beginDate,String endDate,String format,String fieldName,Map map,String isFirstOrder) throws Exception {
       // The order's own BIND_CODE must equal the BIND_CODE of a qrcode belonging to an
       // ACTIVE_TYPE 3 activity; no ticket table is involved. Only ORDER_CLASS 4 is accepted,
       // where most other activity queries accept 1 or 4.
       StringBuffer querySql = new StringBuffer(" SELECT date_format( trdo."+ "CREATE_TIME,'" + format +"'"+") CREATE_TIME," +
               "COUNT(DISTINCT trdo.ORDER_MAIN_NO) orderNum " +
               " FROM t_mall_active tma, t_mall_active_qrcode tmaq, t_report_daily_order trdo " +
               " WHERE tmaq.ACTIVE_NO = tma.ACTIVE_NO AND trdo.BIND_CODE = tmaq.BIND_CODE " +
               " AND trdo.STATUS >= 3 AND trdo.`STATUS` < 20 " +
               "and trdo.CREATE_TIME>='"+beginDate+"' and trdo.CREATE_TIME<'"+endDate+"' " +
               " AND trdo.channel_id IN (1, 14) AND trdo.ORDER_CLASS=4 " +
               " AND tma.ACTIVE_TYPE = 3 ");

        // The first-order condition is appended before GROUP BY, because text after GROUP BY would
        // no longer belong to the WHERE clause.
        if(isFirstOrder!=null && !isFirstOrder.equals("")){
            querySql.append(" and trdo.is_first_order = "+isFirstOrder+" ");
        }

        querySql.append(" GROUP BY CREATE_TIME ");
        RecordSet rs = sqlExe_ReadRecordSet(querySql.toString());
        if(rs.isEmpty()){
            map.put(fieldName,0);
        }
        for(Record r:rs){
            map.put(fieldName, r.getInt("orderNum"));
        }
    }

    public void getPleaseOrderNumNewUser(String beginDate,String endDate,String format,String fieldName,Map map) throws Exception {
        // New-user version of getPleaseOrderNum with the same ORDER_CLASS 4 and ACTIVE_TYPE 3
        // conditions, joined to t_report_daily_newuser by customer and order month.
        StringBuffer querySql = new StringBuffer("SELECT userOrder.CREATE_TIME,COUNT(DISTINCT userOrder.ORDER_MAIN_NO) orderNum " +
                "from ( " +
                "  select date_format(trdo."+ "CREATE_TIME,'" + format +"'"+") CREATE_TIME,trdo.ORDER_MAIN_NO,trdo.CUSTOMER_ID  "+
                "FROM t_mall_active tma, t_mall_active_qrcode tmaq, t_report_daily_order trdo " +
                "WHERE tmaq.ACTIVE_NO = tma.ACTIVE_NO AND trdo.BIND_CODE = tmaq.BIND_CODE " +
                "AND trdo.STATUS >= 3 AND trdo.`STATUS` < 20 " +
                "and trdo.CREATE_TIME>='"+beginDate+"' and trdo.CREATE_TIME<'"+endDate+"' " +
                " AND trdo.channel_id IN (1, 14) AND trdo.ORDER_CLASS=4  "+
                " AND tma.ACTIVE_TYPE = 3 ) userOrder,t_report_daily_newuser newuser  "+
                " where  userOrder.CUSTOMER_ID=newuser.CUSTOMER_ID AND newuser.report_date=date_format(userOrder.CREATE_TIME,'%Y-%m')  "+
                "  GROUP BY userOrder.CREATE_TIME ");

        RecordSet rs = sqlExe_ReadRecordSet(querySql.toString());
        if(rs.isEmpty()){
            map.put(fieldName,0);
        }
        for(Record r:rs){
            map.put(fieldName, r.getInt("orderNum"));
        }
    }



    /**
     * 限购活动订单量：按活动类型ACTIVE_TYPE和统计类型TJ_TYPE筛选
     * @param beginDate
     * @param endDate
     */
    public void getLimitOrderNum(String beginDate,String endDate,String format,String fieldName,Map map,String activeType,String tjType,String isFirstOrder) throws Exception {
        // The order's own BIND_CODE must equal the activity's BIND_CODE. activeType and tjType
        // narrow the activity, and exeMethodList passes ACTIVE_TYPE 6 in every call, with a
        // TJ_TYPE per column.
        StringBuffer querySql = new StringBuffer(" SELECT date_format( trdo." + "CREATE_TIME, '" + format + "' ) CREATE_TIME, " +
                "COUNT(DISTINCT trdo.ORDER_MAIN_NO) orderNum " +
                " from t_mall_active tma,t_report_daily_order trdo " +
                "WHERE trdo.BIND_CODE = tma.BIND_CODE " +
                "AND trdo.STATUS >= 3 AND trdo.STATUS < 20 " +
                " AND trdo.channel_id IN (1, 14) AND trdo.ORDER_CLASS IN (1, 4) " +
                "and trdo.CREATE_TIME>='" + beginDate + "' and trdo.CREATE_TIME<'" + endDate + "' ");

        // The conditions must all be appended before the GROUP BY added below, because after it
        // they would no longer be part of the WHERE clause.
        if(activeType!=null && !activeType.equals("")){
            querySql.append(" and tma.ACTIVE_TYPE = "+activeType+" ");
        }
        if(tjType!=null && !tjType.equals("")){
            querySql.append(" and tma.TJ_TYPE = "+tjType+" ");
        }
        if(isFirstOrder!=null && !isFirstOrder.equals("")){
            querySql.append(" and trdo.is_first_order = "+isFirstOrder+" ");
        }
        querySql.append(" GROUP BY CREATE_TIME ");

        RecordSet rs = sqlExe_ReadRecordSet(querySql.toString());
        if(rs.isEmpty()){
            map.put(fieldName,0);
        }
        for(Record r:rs){
            map.put(fieldName, r.getInt("orderNum"));
        }
    }


    public void getLimitOrderNumNewUser(String beginDate,String endDate,String format,String fieldName,Map map,String activeType,String tjType) throws Exception {
        // New-user version of getLimitOrderNum. The ACTIVE_TYPE and TJ_TYPE conditions go inside
        // the derived table, before it is joined to t_report_daily_newuser by customer and order
        // month.
        StringBuffer querySql = new StringBuffer("SELECT userOrder.CREATE_TIME,COUNT(DISTINCT userOrder.ORDER_MAIN_NO) orderNum " +
                "from ( " +
                " SELECT date_format(trdo."+ "CREATE_TIME,'" + format +"'"+") CREATE_TIME,trdo.ORDER_MAIN_NO,trdo.CUSTOMER_ID" +
                " from t_mall_active tma,t_report_daily_order trdo " +
                "WHERE trdo.BIND_CODE = tma.BIND_CODE " +
                "AND trdo.STATUS >= 3 AND trdo.STATUS < 20 " +
                " AND trdo.channel_id IN (1, 14) AND trdo.ORDER_CLASS IN (1, 4) " +
                "and trdo.CREATE_TIME>='" + beginDate + "' and trdo.CREATE_TIME<'" + endDate + "' ");

        if(activeType!=null && !activeType.equals("")){
            querySql.append(" and tma.ACTIVE_TYPE = "+activeType+" ");
        }
        if(tjType!=null && !tjType.equals("")){
            querySql.append(" and tma.TJ_TYPE = "+tjType+" ");
        }
        querySql.append(" ) userOrder,t_report_daily_newuser newuser   " +
                "where  userOrder.CUSTOMER_ID=newuser.CUSTOMER_ID AND newuser.report_date=date_format(userOrder.CREATE_TIME,'%Y-%m')" +
                "  GROUP BY userOrder.CREATE_TIME ");

        RecordSet rs = sqlExe_ReadRecordSet(querySql.toString());
        if(rs.isEmpty()){
            map.put(fieldName,0);
        }
        for(Record r:rs){
            map.put(fieldName, r.getInt("orderNum"));
        }
    }

}
