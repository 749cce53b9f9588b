/*
 * Builds per-day statistics for a group-buying campaign and serves paged summaries of them.
 * bulidData(String) has each query builder put one SQL string into a shared map, keyed by a column
 * name of the summary table. bulidData(Map) then runs each query on the read executor and hands
 * the record set and its key to buildActiveTotal4Version, which does the write. bulidData4Date
 * repeats this day by day on a background thread, and getStatistics and getLinkGrouponStatistics
 * read the summed table t_mall_active_total back with a count-then-page pair of queries. The
 * builders share the date pattern field and two of them read the bindcode field.
 */
package com.mirifen.repertory.mallredpackets;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MallGrouponStatisticsImpl extends SQLExecutorBase implements MallGrouponStatisticsLogic,Initializable {
     /**
      * MySQL date_format pattern that keeps the date and writes a literal 00:00:00, so all rows of
      * one day land in one group; a CREATE_TIME of 14:37:05 becomes that day at 00:00:00. Every
      * builder except getRedPackagePv2 splices it into its SELECT and GROUP BY.
      */
     private  final  String format ="%Y-%m-%d 00:00:00";
     /**
      * Bind code spliced into the queries of getToShoppingButtonClick and getNewUserPv. It is an
      * instance field, so a value assigned in bulidData(String) is seen by those builders and by
      * later calls on the same instance.
      */
     private String bindcode = "3c5ba88705c8487dbb25b384b92c7446";
    /**
     * Builds and runs the queries for one day. Each query covers the half-open window from the
     * given day up to the same time one day later. An empty date means today as returned by
     * DateUtils.date(). A non-empty date is escaped before it is spliced into SQL. The date must
     * not be null, because isEmpty is called on it.
     */
    @Override
    public void bulidData(String date) {
        // The configured web host decides whether bindcode is reassigned; on hosts whose name
        // contains "test" or "check" the field is set before any builder reads it.
        String temp =  GlobalConfig.get().getString("server.web.host");
        if(temp.contains("test") || temp.contains("check")){
             bindcode = "3c5ba88705c8487dbb25b384b92c7446";

        }
        String t = DateUtils.date();
        if(!date.isEmpty()){
            t = escapeSql(date);
        }
        //key 为统计列名，value 为对应的统计SQL
        Map<String,String> map =  new HashMap<>();
        getFirstUv(t,map);
        getFirstPv(t,map);
        getJoinGrouponButtonNum(t,map);
        getMallButtonClick(t,map);
        getStartButtonNum(t,map);
        getInfoPageUv(t,map);
        getInfoButtonClick(t,map);
        getOrderConfirUv(t,map);
        getInviteButtonClick(t,map);
        getNewUserSubSUBSCRIBEPv(t,map);
        getInviteNewUserPv(t,map);
        getTransformPv(t,map);
        getFriendCircleNum4Invite1_share(t,map);
        getFriendCircleNum4Invite_index(t,map);
        getSendFriendNum4_share(t,map);
        getSendFriendNum4_index(t,map);
        getSendFriendNum(t,map);
        getShareNum(t,map);
        getNewUserSubSUBSCRIBEUv(t,map);
        getInviteNewUserUv(t,map);
        getInviteNewUserUv2(t,map);
        //以下两项统计前一天的数据
        getNewUser4Invite(DateUtils.getAddDateByDay(t,-1,"yyyy-MM-dd"),map);
        getNewUser4Red(DateUtils.getAddDateByDay(t,-1,"yyyy-MM-dd"),map);
        getNewUserSuccess(t,map);
        getNewUserPv(t,map);
        getTransformUv(t,map);
        getTakedRedpackgeButtonClick(t,map);
        getUsedCouponCount(t,map);
        getUsedCouponCount4FirstOrder(t,map);
        getToShoppingButtonClick(t,map);
        getFriendCircleNum(t,map);
        getNewUserSuccess4Index(t,map);
        //统计前一天的数据
        getRedPackagePv2(DateUtils.getAddDateByDay(t,-1,"yyyy-MM-dd"),map);
        //参加拼团次数: t_mall_active_groupon_detail 和 t_mall_order_main 通过 ORDER_MAIN_NO 关联，订单 STATUS >= 3 AND STATUS < 20
        getNumOfJoinGroupPurchase(t,map);
        //开团人数: t_mall_active_groupon 中只有一笔订单的用户
        getNumOfNewUserOpenGroupPurchase(t,map);
        //开团成功人数: IS_PRIZE=1 且只有一笔订单的用户
        getNumOfNewUserSuccessfullyOpenGroupPurchase(t,map);
        //参团人数: t_mall_active_groupon_detail 中只有一笔订单的用户
        getNumOfNewUserJoinGroupPurchase(t,map);
        // All builders must have filled the map before this call, because the queries are only run
        // here.
        bulidData(map);
    }
    //逐条执行统计SQL，并按列名写入汇总表
    @Override
    public   void bulidData(Map<String,String> map){
        // A single try wraps the whole loop, so the first query or write that throws ends the run.
        // Entries already written stay written, the remaining entries are skipped, and only the
        // exception message is logged.
        try{
            for (Map.Entry<String, String> entry : map.entrySet()) {
                log.info("团购统计:"+entry.getKey()+":"+entry.getValue() +";");
                // The key travels with its record set so buildActiveTotal4Version knows which
                // summary column the counts belong to.
                GlobalLogics.getMallActiveVersion()
                        .buildActiveTotal4Version(getSqlExecutor_Read().executeRecordSet(entry.getValue()),entry.getKey());
            }
        }catch (Exception e){
            log.error("团购统计出错,"+e.getMessage());
        }

    }
    //从指定日期的下一天起，逐日统计到今天
    @Override
    public void bulidData4Date(final String t) {
        // A new one-thread pool is made on each call and the loop runs on it. The method therefore
        // returns at once, and errors thrown inside the loop are not caught by the try here.
        try{
            ExecutorService pool = Executors.newFixedThreadPool(1);
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    // i counts days after t, so t itself is never rebuilt. For example, if t is
                    // three days before today, the loop builds t+1, t+2 and t+3; t+3 equals today,
                    // the comparison is at least 0, and the loop stops. If t is today or later,
                    // only t+1 is built.
                    boolean b = true;
                    String date = t;
                    int i=0;
                    while (b) {
                        i++;
                        String t1 = DateUtils.getAddDateByDay(date,i,"yyyy-MM-dd");
                        bulidData(t1);
                        // The stop test is plain string order, so it relies on DateUtils.date()
                        // returning text that sorts like the yyyy-MM-dd value built above.
                        if(t1.compareTo(DateUtils.date()) >= 0){
                            b=  false;
                            break;
                        }
                    }
                }

            });
            // shutdown lets the task already submitted run to the end but takes no new work, so
            // the thread goes away after the last day is built.
            pool.shutdown();

         }catch(Exception e){
            log.debug(e.getMessage());
        }
    }

    //转义放入单引号SQL字符串中的值
    private static String escapeSql(String value) {
        // Doubles each backslash and each single quote, for values placed inside single-quoted SQL
        // literals; for example a'b becomes a''b.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Unique-visitor shape, shared by most builders below. The inner query groups page-view rows
     * by day, customer and version so each customer appears once per group. The outer count(1)
     * then gives the number of distinct customers per bind code, day and version, with LEVEL fixed
     * at 1. Here the rows are limited to the page '/active/group_pay/index.html'.
     */
    public Map<String,String> getFirstUv(String date,Map<String,String> map){
        String sql= "select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID, count(1) COUNT from (SELECT  BIND_CODE,"
                + "date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID from "
                + "t_mall_active_pv pv   where "
                + " pv.PAGE='/active/group_pay/index.html' " +
                " and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)  "
                + "GROUP BY date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t  "
                + " group by BIND_CODE,CREATE_TIME, VERSION_DETAIL_ID";
        map.put("FIRST_PAGE_UV",sql);
        return map;
    }
    /**
     * Counts groupon rows per bind code, day and version. CUSTOMER_ID is selected but not grouped,
     * so the count is one per row, not one per customer.
     */
    private void getFirstPv(String date,Map<String,String> map) {
        String sql =  "SELECT  pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID" +
                ",count(1) COUNT  from t_mall_active_groupon pv " +
                " where pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day) " +
                " GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.VERSION_DETAIL_ID ";
        map.put("RED_FIRST_PAGE_UV",sql);
    }

    /**
     * Counts groupon rows with IS_PRIZE=1 in the same grouping; bulidData(String) passes it the
     * day before.
     */
    public Map<String,String> getNewUser4Red(String date, Map<String,String> map) {
        String sql = "SELECT  pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID"
                + ",count(1) COUNT  from t_mall_active_groupon pv  "
                + " where  "
                + " pv.IS_PRIZE=1 " +
                " and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day) " +
                " GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.VERSION_DETAIL_ID ";
        map.put("COUPON_NUM1",sql);
        return map;
    }
    /**
     * 参团订单数，订单状态 3 到 19
     */
    public Map<String,String> getNumOfJoinGroupPurchase(String date,Map<String,String> map){
        // The STATUS test sits in WHERE, so groupon detail rows with no matching order have NULL
        // STATUS, fail it and drop out. The LEFT JOIN therefore counts only rows whose order
        // status is from 3 to 19.
        String sql= "SELECT T1.BIND_CODE,DATE_FORMAT(T1.CREATE_TIME,'"+format+"') CREATE_TIME,T1"
                + ".VERSION_DETAIL_ID,COUNT(1) COUNT "
                + " FROM t_mall_active_groupon_detail T1"
                + " LEFT JOIN t_mall_order_main T2 ON T1.ORDER_MAIN_NO = T2.ORDER_MAIN_NO "
                + " where  T2.`STATUS` >= 3 AND "
                + " T2.`STATUS` < 20  AND T1.CREATE_TIME>='"+date+"' and T1.CREATE_TIME<date_add('"+date+"',interval +1 day)  "
                + " GROUP BY T1.BIND_CODE,DATE_FORMAT(T1.CREATE_TIME,'"+format+"'),T1.VERSION_DETAIL_ID ";
        map.put("SEND_OLD_USER_UV",sql);
        return map;
    }
    /**
     * 只有一笔订单的用户中的开团人数
     */
    public Map<String,String> getNumOfNewUserOpenGroupPurchase(String date,Map<String,String> map){
        // The inner query lists each customer once per bind code, day and version. The correlated
        // subquery keeps only customers whose total number of orders, over all dates and statuses,
        // is exactly 1; a customer with 0 or 2 orders drops out. The outer query counts those who
        // remain.
        String sql="SELECT T2.BIND_CODE,T2.CREATE_TIME,T2.VERSION_DETAIL_ID,COUNT(1) "
                + "COUNT FROM( SELECT T1.BIND_CODE,DATE_FORMAT(T1.CREATE_TIME,'"+format+"') "
                + "CREATE_TIME,T1.CUSTOMER_ID,T1.VERSION_DETAIL_ID "
                + "FROM t_mall_active_groupon T1  "
                + "WHERE T1.CREATE_TIME >= '"+date+"' AND T1.CREATE_TIME < DATE_ADD('"+date+"',interval +1 day) "
                + "GROUP BY T1.BIND_CODE,DATE_FORMAT(T1.CREATE_TIME,'"+format+"'),"
                + "T1.CUSTOMER_ID,T1.VERSION_DETAIL_ID )AS T2  "
                + " WHERE (SELECT COUNT(*) FROM t_mall_order_main T3 WHERE T3.CUSTOMER_ID = T2.CUSTOMER_ID ) =1 "
                + " GROUP BY T2.BIND_CODE,T2.CREATE_TIME,T2.VERSION_DETAIL_ID";
        map.put("RECEIVE_OLD_USER_UV",sql);
        return map;
    }
    /**
     * 只有一笔订单的用户中的开团成功人数（IS_PRIZE=1）
     */
    public Map<String,String> getNumOfNewUserSuccessfullyOpenGroupPurchase(String date,Map<String,String> map) {
        // Same filter as getNumOfNewUserOpenGroupPurchase, with IS_PRIZE=1 applied inside before
        // the one-order test.
        String sql =  "SELECT T2.BIND_CODE,T2.CREATE_TIME,T2.VERSION_DETAIL_ID,COUNT"
                +"(1) COUNT FROM( SELECT T1.BIND_CODE,DATE_FORMAT(T1.CREATE_TIME,'"+format+"') CREATE_TIME,T1"
                +".VERSION_DETAIL_ID,T1.CUSTOMER_ID FROM t_mall_active_groupon T1  "
                +"WHERE T1.CREATE_TIME >= '"+date+"' AND T1.CREATE_TIME < DATE_ADD('"+date+"',interval +1 day) "
                +"AND T1.IS_PRIZE=1 "
                +"GROUP BY T1.BIND_CODE,DATE_FORMAT(T1.CREATE_TIME,'"+format+"'),"
                +"T1.CUSTOMER_ID,T1.VERSION_DETAIL_ID )AS T2  "
                +" WHERE (SELECT COUNT(*) FROM t_mall_order_main T3 WHERE T3.CUSTOMER_ID = T2.CUSTOMER_ID ) =1 "
                +" GROUP BY T2.BIND_CODE,T2.CREATE_TIME,T2.VERSION_DETAIL_ID";
        map.put("RECEIVE_NEW_USER_UV",sql);
        return map;
    }
    /**
     * 只有一笔订单的用户中的参团人数
     */
    public Map<String,String> getNumOfNewUserJoinGroupPurchase(String date,Map<String,String> map) {
        // Same one-order filter, applied to customers found in t_mall_active_groupon_detail rather
        // than t_mall_active_groupon.
        String sql= "SELECT T2.BIND_CODE,T2.CREATE_TIME,T2.VERSION_DETAIL_ID,COUNT(1) "
                + "COUNT FROM( SELECT T1.BIND_CODE,DATE_FORMAT(T1.CREATE_TIME,'"+format+"') "
                + "CREATE_TIME,T1.VERSION_DETAIL_ID,T1.CUSTOMER_ID "
                + "FROM t_mall_active_groupon_detail T1  "
                + "WHERE T1.CREATE_TIME >= '"+date+"' AND T1.CREATE_TIME < DATE_ADD('"+date+"',interval +1 day) "
                + "GROUP BY T1.BIND_CODE,DATE_FORMAT(T1.CREATE_TIME,'"+format+"'),"
                + "T1.CUSTOMER_ID,T1.VERSION_DETAIL_ID )AS T2  "
                + " WHERE (SELECT COUNT(*) FROM t_mall_order_main T3 WHERE T3.CUSTOMER_ID = T2.CUSTOMER_ID ) =1 "
                + " GROUP BY T2.BIND_CODE,T2.CREATE_TIME,T2.VERSION_DETAIL_ID";
        map.put("FINISH_PAGE_UV",sql);
        return map;
    }
    /**
     * Sums INVITE_COUNT over prize rows rather than counting rows; bulidData(String) passes it the
     * day before.
     */
    public Map<String,String> getNewUser4Invite(String date,Map<String,String> map) {
        String sql = " SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.VERSION_DETAIL_ID " +
                ",SUM(pv.INVITE_COUNT) COUNT  from t_mall_active_groupon pv  "
                + " where  "
                + " pv.IS_PRIZE=1 " +
                " and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day) " +
                " GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.VERSION_DETAIL_ID ";
        map.put("COUPON_NUM2",sql);
        return map;
    }
    /**
     * PAGE holds event names as well as page paths; this counts distinct customers per group with
     * the event 'index_quPingTuan'.
     */
    public Map<String,String> getJoinGrouponButtonNum(String date,Map<String,String> map) {
        String sql = "select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( "
                + "select pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID,1 LEVEL"
                +",VERSION_DETAIL_ID   from t_mall_active_pv pv  where pv.CREATE_TIME>='"+date+"' "
                + "and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)   "
                + " and pv.PAGE='index_quPingTuan' "
                + " group by pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) T "
                + " group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID";
        map.put("PAY_CLICK1",sql);
        return map;
    }
    /**
     * Distinct customers per bind code, day and version with the event 'index_chiDuShi'.
     */
    public Map<String,String> getMallButtonClick(String date,Map<String,String> map) {
        String sql = "select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( "
                + "  SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,1 LEVEL,pv"
                +".CUSTOMER_ID, VERSION_DETAIL_ID   from t_mall_active_pv pv  "
                +" where pv.PAGE='index_chiDuShi'  and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)  "
                +" GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,"
                + "pv.VERSION_DETAIL_ID) T   group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID";
        map.put("NEWS_CLICK",sql);
        return map;
    }
    /**
     * Distinct customers with the event 'index_quKuaiTuan', stored as CORPORATE_NUM.
     */
    public Map<String,String> getStartButtonNum(String date,Map<String,String> map) {
        String sql = "select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ("
                +" SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME "
                +" ,pv.CUSTOMER_ID ,pv.VERSION_DETAIL_ID  from t_mall_active_pv pv  "
                +" where pv.PAGE='index_quKuaiTuan'  and pv.CREATE_TIME>='"+date+"' "
                +"and pv.CREATE_TIME<date_add('"+date+"',interval +1 day) "
                +" GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') "
                +",pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t  "
                +" group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID";
        map.put("CORPORATE_NUM",sql);
        return map;
    }
    /**
     * Distinct customers who viewed '/topay.html', stored as SHARE_UV1.
     */
    public Map<String,String> getInfoPageUv(String date,Map<String,String> map) {
        String sql = "select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( "
                + " SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID"
                +",pv.VERSION_DETAIL_ID  from t_mall_active_pv pv  "
                +"where pv.PAGE='/topay.html' and pv.CREATE_TIME>='"+date+"' "
                +"and pv.CREATE_TIME<date_add('"+date+"',interval +1 day) "
                +" GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID"
                +",pv.VERSION_DETAIL_ID) t  group by BIND_CODE,CREATE_TIME, VERSION_DETAIL_ID";
        map.put("SHARE_UV1",sql);
        return  map;
    }
    /**
     * Distinct customers with the event 'tuanGou_zhiFu', stored as PAY_CLICK2.
     */
    public Map<String,String> getInfoButtonClick(String date,Map<String,String> map) {
        String sql = "select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( "
                +" SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,1 LEVEL,pv.CUSTOMER_ID, "
                +"VERSION_DETAIL_ID  from t_mall_active_pv pv  "
                +" where pv.PAGE='tuanGou_zhiFu'  and pv.CREATE_TIME>='"+date+"' "
                +"and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)  "
                +"GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID)"
                + " T  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID ";
        map.put("PAY_CLICK2",sql);
        return map;
    }
    /**
     * Distinct customers who viewed '/active/group_pay/open_succ.html', stored as PRIZE_COUNT.
     */
    public Map<String,String> getOrderConfirUv(String date,Map<String,String> map) {
        String sql = "select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ("
                +" SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,1 LEVEL,pv.CUSTOMER_ID"
                +",VERSION_DETAIL_ID   from t_mall_active_pv pv  "
                +"where pv.PAGE='/active/group_pay/open_succ.html' "
                +"  and pv.CREATE_TIME>='"+date+"' "
                +"and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)  GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME"
                +",'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) T  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID ";
        map.put("PRIZE_COUNT",sql);
        return map;
    }

    /**
     * Distinct customers with the event 'open_share', stored as NO_COUPON_NUM.
     */
    private Map<String,String> getInviteButtonClick(String date,Map<String,String> map) {
        String sql= "select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ("
                +" SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,1 LEVEL,"
                +"pv.CUSTOMER_ID, VERSION_DETAIL_ID   from t_mall_active_pv pv  "
                +"where pv.PAGE='open_share' and pv.CREATE_TIME>='"+date+"' and "
                +"pv.CREATE_TIME<date_add('"+date+"',interval +1 day) GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"')"
                +",pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) T group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID ";
        map.put("NO_COUPON_NUM",sql);
        return map;
    }
    /**
     * Counts every 'start_succ_notice' row per bind code, day and version, with no per-customer
     * step, so repeat rows from one customer all count.
     */
    public Map<String,String> getNewUserSubSUBSCRIBEUv(String date,Map<String,String> map) {
        String sql = " SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.VERSION_DETAIL_ID"
                +",count(1) COUNT from t_mall_active_pv pv  "
                +"where pv.PAGE='start_succ_notice' and pv.CREATE_TIME>='"+date+"' "
                +"and pv.CREATE_TIME<date_add('"+date+"',interval +1 day) "
                +"GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.VERSION_DETAIL_ID ";
        map.put("SHARE_UV2",sql);
        return map;
    }
    /**
     * Filters the same page and grouping as getOrderConfirUv, so SUCCESS_SHARE_COUNT and
     * PRIZE_COUNT receive the same counts.
     */
    public Map<String,String> getShareNum(String date,Map<String,String> map) {
        String sql = "select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( "
                + "SELECT pv.BIND_CODE, date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID"
                +",pv.VERSION_DETAIL_ID  from t_mall_active_pv pv  "
                + "where pv.PAGE='/active/group_pay/open_succ.html'  and pv.CREATE_TIME>='"+date+"' "
                + "and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)  "
                + "GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID ) T "
                + " group by BIND_CODE,CREATE_TIME, VERSION_DETAIL_ID";
        map.put("SUCCESS_SHARE_COUNT",sql);
        return map;
    }
    /**
     * Distinct customers who viewed '/active/group_pay/cantuan.html', stored as COUPON1_NUM.
     */
    public Map<String,String> getNewUserSuccess(String date,Map<String,String> map) {
        String sql = "select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from "
                + "( SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID"
                +",pv.VERSION_DETAIL_ID from t_mall_active_pv pv "
                + "  where  pv.PAGE='/active/group_pay/cantuan.html' and pv.CREATE_TIME>='"+date+"' "
                + "and pv.CREATE_TIME<date_add('"+date+"',interval +1 day) GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"')"
                +",pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t "
                + " group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID";
        map.put("COUPON1_NUM",sql);
        return map;
    }
    /**
     * Distinct customers with the event 'cuantuan_btn', stored as ORDER_CUSTOMER_NUM.
     */
    public Map<String,String> getNewUserSuccess4Index(String date,Map<String,String> map) {
        String sql= "select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from (SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID  from t_mall_active_pv pv "
                +"   where pv.PAGE='cuantuan_btn' and pv.CREATE_TIME>='"+date+"'   "
                +"and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)"
                + " GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID";
        map.put("ORDER_CUSTOMER_NUM",sql);
        return map;
    }

    /**
     * Distinct customers who viewed '/active/group_pay/group_succ.html', stored as
     * OTHER_LEVEL_NUM.
     */
    public Map<String,String> getInviteNewUserUv2(String date,Map<String,String> map) {
        String sql = "select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID from t_mall_active_pv pv "
                + "   where "
                + " pv.PAGE='/active/group_pay/group_succ.html' and pv.CREATE_TIME>='"+date+"' "
                + "and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)"
                + " GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID";
        map.put("OTHER_LEVEL_NUM",sql);
        return map;
    }
    /**
     * Distinct customers with the event 'group_succ_btn', stored as ORALLY_NUM1.
     */
    public Map<String,String> getUsedCouponCount(String date,Map<String,String> map) {
        String sql = " select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID "
                + "from t_mall_active_pv pv "
                + "   where pv.PAGE='group_succ_btn' and pv.CREATE_TIME>='"+date+"' "
                + "and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)"
                + " GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID"
                + ") t  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID";
        map.put("ORALLY_NUM1",sql);
        return map;
    }
    /**
     * Distinct customers who viewed '/active/group_pay/final_succ.html', stored as ORALLY_NUM2.
     */
    private Map<String,String> getUsedCouponCount4FirstOrder(String date,Map<String,String> map) {
        String sql = "select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( SELECT pv.BIND_CODE,"
                +" date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID  "
                +"from t_mall_active_pv pv   where "
                +" pv.PAGE='/active/group_pay/final_succ.html'  and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)  "
                + "GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID ) T  "
                + "group by BIND_CODE,CREATE_TIME, VERSION_DETAIL_ID";
        map.put("ORALLY_NUM2",sql);
        return map;
    }

    /**
     * Distinct customers who viewed 'overtime.html', stored as COUPON2_NUM.
     */
    private Map<String,String> getFriendCircleNum(String date,Map<String,String> map) {
        String sql = " select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID, VERSION_DETAIL_ID " +
                " from t_mall_active_pv pv " +
                "   where " +
                " pv.PAGE='overtime.html'  and pv.CREATE_TIME>='"+date+"' " +
                "and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)" +
                 " GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) T  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID ";
        map.put("COUPON2_NUM",sql);
        return map;
    }

    /**
     * Distinct customers with the event 'overtime_btn', stored as LIMIT_ACTIVE_NUM.
     */
    private Map<String,String> getTakedRedpackgeButtonClick(String date,Map<String,String> map) {
        String sql =  "select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,1 LEVEL,pv.CUSTOMER_ID"
                +", VERSION_DETAIL_ID   from t_mall_active_pv pv  "
                + "where  pv.PAGE='overtime_btn'  and pv.CREATE_TIME>='"+date+"' "
                +" and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)  "
                +"GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) T  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID";
        map.put("LIMIT_ACTIVE_NUM",sql);
        return map;
    }
    /**
     * Distinct customers who viewed '/active/group_pay/fallow.html', stored as INVITE_UV.
     */
    public Map<String,String> getInviteNewUserUv(String date,Map<String,String> map) {
        String sql = "select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ("+
                " SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID"
                +",pv.VERSION_DETAIL_ID from t_mall_active_pv pv "
                + "   where pv.PAGE='/active/group_pay/fallow.html' and pv.CREATE_TIME>='"+date+"' "
                + "and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)"
                + " GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID ) t" +
                "  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID";
        map.put("INVITE_UV",sql);
        return map;
    }

    /**
     * 当天关注并绑定到 bindcode 的用户数
     */
    private Map<String,String> getToShoppingButtonClick(String date,Map<String,String> map) {
        // Reads t_mall_customer rather than page views: customers with SUBSCRIBE=1 whose
        // SUBSCRIBE_TIME falls in the day, under the bindcode field. Its result has no
        // VERSION_DETAIL_ID column, unlike the other builders.
        String sql = "SELECT c.BIND_CODE,date_format(c.SUBSCRIBE_TIME,'"+format+"') CREATE_TIME,count(1) COUNT  " +
                " from t_mall_customer c " +
                "WHERE  " +
                "c.SUBSCRIBE_TIME>='"+date+"' and c.SUBSCRIBE_TIME<date_add('"+date+"',interval +1 day) " +
                " and c.SUBSCRIBE=1  and c.BIND_CODE='"+bindcode+"'  " +
                "GROUP BY c.BIND_CODE,date_format(c.SUBSCRIBE_TIME,'"+format+"')";
        map.put("SUBSCRIBE_COUNT",sql);
        return map;
    }
    /**
     * Distinct customers who viewed '/active/group_pay/middle.html', stored as INVITE_COUNT.
     */
    private Map<String,String> getTransformUv(String date,Map<String,String> map) {
        String sql = "select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID from t_mall_active_pv pv "
                + "   where pv.PAGE='/active/group_pay/middle.html' and pv.CREATE_TIME>='"+date+"' "
                + "and pv.CREATE_TIME<date_add('"+date+"',interval +1 day) GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"')"
                +",pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID) t  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID";
        map.put("INVITE_COUNT",sql);
        return map;
    }

    private Map<String,String> getNewUserPv(String date,Map<String,String> map) {
        // Has no PAGE filter. It counts distinct customers with any page-view row under the
        // bindcode field; the inner COUNT column is not used by the outer count.
        String sql =  "select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID"
                +",pv.VERSION_DETAIL_ID,count(1) COUNT  from t_mall_active_pv pv  "
                + "where "
                +" pv.BIND_CODE='"+bindcode+"'  and"
                + " pv.CREATE_TIME>='"+date+"' and "
                + " pv.CREATE_TIME<date_add('"+date+"',interval +1 day) " +
                " GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID ) t "
                + " group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID";
        map.put("RED_SHARE_UV1",sql);
        return map;
    }
    /**
     * 拼团活动订单中的首单数（此前没有有效订单）
     */
    public Map<String,String> getRedPackagePv2(String date,Map<String,String> map) {
        // Counts orders per bind code, day and version that meet three conditions: status 3 to 19,
        // an ACTIVE_NO listed in t_mall_active_groupon_config, and no earlier order by the same
        // customer with status 2 to 19 and ORDER_CLASS 1 or 4. The day is formatted as '%Y-%m-%d'
        // with no time part, unlike the shared pattern. An order whose ACTIVE_NO has several
        // config rows is counted once per row. bulidData(String) passes it the day before.
        String sql = "  SELECT " +
                "om.BIND_CODE, date_format(om.CREATE_TIME,'%Y-%m-%d') CREATE_TIME, 1 LEVEL,om.VERSION_DETAIL_ID,count(1) COUNT from " +
                "                    t_mall_order_main om " +
                "                    join t_mall_active_groupon_config c on c.ACTIVE_NO=om.ACTIVE_NO " +
                "                   where   om.`STATUS`>=3 " +
                "                    and om.`STATUS`<20 " +
                "                   and om.CREATE_TIME>='" + date + "' and om.CREATE_TIME<date_add('" + date + "',interval +1 day) " +
                "                   and not  EXISTS (SELECT 1 from t_mall_order_main omm " +
                "                        where omm.CUSTOMER_ID=om.CUSTOMER_ID " +
                "                        and omm.CREATE_TIME<om.CREATE_TIME  " +
                "                  and omm.`STATUS`>=2 " +
                "                    and omm.`STATUS`<20 " +
                "                   and omm.ORDER_CLASS in(1,4)   " +
                " )" +
                "  GROUP BY om.BIND_CODE,date_format(om.CREATE_TIME,'%Y-%m-%d'),om.VERSION_DETAIL_ID";
        map.put("RED_CORPORATE_NUM",sql);
        return map;
    }

    public Map<String,String> getNewUserSubSUBSCRIBEPv(String date,Map<String,String> map) {
        // Distinct customers per group for the PAGE value written here, stored as RED_SHARE_UV2.
        String sql = "select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from " +
                "(SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID," +
                "pv.VERSION_DETAIL_ID  from t_mall_active_pv pv " +
                "   where pv.PAGE='notice_succ_4 ' and pv.CREATE_TIME>='"+date+"' " +
                "and pv.CREATE_TIME<date_add('"+date+"',interval +1 day) " +
                " GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"')," +
                "pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID )" +
                " T group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID" ;
        map.put("RED_SHARE_UV2",sql);
        return map;

    }
    public Map<String,String> getInviteNewUserPv(String date,Map<String,String> map) {
        // Counts every 'join_share_notice' row per bind code, day and version, with no
        // per-customer step.
        String sql = " SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.VERSION_DETAIL_ID,count(1) COUNT  from t_mall_active_pv pv "
                + "   where pv.PAGE='join_share_notice' and pv.CREATE_TIME>='"+date+"' "
                + "and pv.CREATE_TIME<date_add('"+date+"',interval +1 day) "
                + " GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.VERSION_DETAIL_ID";
        map.put("RED_INVITE_UV",sql);
        return map;
    }

    private Map<String,String> getTransformPv(String date,Map<String,String> map) {
        // Distinct customers with the event 'notice_succ_2', stored as RED_INVITE_COUNT.
        String sql = "select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID from " +
                "t_mall_active_pv pv   where pv.PAGE='notice_succ_2' " +
                " and pv.CREATE_TIME>='"+date+"' " +
                " and pv.CREATE_TIME<date_add('"+date+"',interval +1 day) " +
                "GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"')," +
                "pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID )T  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID";
        map.put("RED_INVITE_COUNT",sql);
        return map;
    }
    private Map<String,String> getFriendCircleNum4Invite1_share(String date,Map<String,String> map) {
        // Counts every 'join_succ_notice' row per group, with no per-customer step.
        String sql = "SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME, VERSION_DETAIL_ID ,count(1) COUNT  from t_mall_active_pv pv   where pv.PAGE='join_succ_notice'  and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)  GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.VERSION_DETAIL_ID ";


        map.put("share_Invite_COUPON2_NUM",sql);
        return map;

    }
    private Map<String,String> getFriendCircleNum4Invite_index(String date,Map<String,String> map) {

        // Counts every 'join_fail_notice' row per group, with no per-customer step.
        String sql = " SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME, VERSION_DETAIL_ID,count(1) COUNT  from t_mall_active_pv pv" +
                "   where pv.PAGE='join_fail_notice'  and pv.CREATE_TIME>='"+date+"' " +
                "and pv.CREATE_TIME<date_add('"+date+"',interval +1 day) " +
                " GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"')," +
                "pv.VERSION_DETAIL_ID ";


        map.put("index_Invite_COUPON2_NUM",sql);
        return map;

    }
    private Map<String,String> getSendFriendNum(String date,Map<String,String> map) {

        // Distinct customers with the event 'index_3', stored as PAY_COUNT.
        String sql = "select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from ( SELECT pv.BIND_CODE," +
                "date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID,VERSION_DETAIL_ID  " +
                "from t_mall_active_pv pv   where  " +
                "pv.PAGE='index_3'  " +
                " and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)  " +
                "GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID )T" +
                "  group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID";

        map.put("PAY_COUNT",sql);
        return map;

    }
    private Map<String,String> getSendFriendNum4_share(String date,Map<String,String> map) {
        // Counts 'join_over_notice' rows per bind code, day and version. CUSTOMER_ID is selected
        // but not grouped, so the count is per row.
        String sql = " SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID,VERSION_DETAIL_ID," +
                "count(1) COUNT  from t_mall_active_pv pv   where pv.PAGE='join_over_notice'   and pv.CREATE_TIME>='"+date+"' " +
                "and pv.CREATE_TIME<date_add('"+date+"',interval +1 day)  " +
                " GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.VERSION_DETAIL_ID ";
        map.put("share_Invite_PAY_COUNT",sql);
        return map;
    }
    private Map<String,String> getSendFriendNum4_index(String date,Map<String,String> map) {
        // Distinct customers with the event 'index_1', stored as index_Invite_PAY_COUNT.
        String sql = "select BIND_CODE,CREATE_TIME,1 LEVEL, VERSION_DETAIL_ID,count(1) COUNT from " +
                "( SELECT pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"') CREATE_TIME,pv.CUSTOMER_ID,VERSION_DETAIL_ID " +
                " from t_mall_active_pv pv " +
                "   where pv.PAGE='index_1'   " +
                "and pv.CREATE_TIME>='"+date+"' and pv.CREATE_TIME<date_add('"+date+"',interval +1 day) " +
                " GROUP BY pv.BIND_CODE,date_format(pv.CREATE_TIME,'"+format+"'),pv.CUSTOMER_ID,pv.VERSION_DETAIL_ID )T " +
                " group by BIND_CODE,CREATE_TIME,VERSION_DETAIL_ID";
        map.put("index_Invite_PAY_COUNT",sql);
        return map;
    }
    /**
     * 按日期和二维码名称分页汇总拼团统计数据
     */
    @Override
    public Record getStatistics(String bindcode ,int page,int count,String startTime,String endTime){
        // {0} is filled by MessageFormat with a column list and $1 is replaced by the optional
        // filters. EXISTS keeps only QR codes whose ACTIVE_NO appears in the groupon config. The
        // bindcode parameter hides the field of the same name.
        String sql="SELECT {0} from t_mall_active_total t  join t_mall_active_qrcode q  " +
                "on q.BIND_CODE=t.BIND_CODE where EXISTS  " +
                " (SELECT 1 from t_mall_active_groupon_config c " +
                "WHERE q.ACTIVE_NO=c.ACTIVE_NO) $1  ";
        String where="";
        // An empty bindcode, startTime or endTime skips that filter; none of them may be null,
        // because length() is called on each.
        if (bindcode.length() > 0) {
            where += " AND q.BIND_CODE = '" + escapeSql(bindcode) + "' ";
        }
        if (startTime.length() > 0) {
            where += " AND t.CREATE_TIME >= '" + escapeSql(startTime) + "' ";
        }
        if (endTime.length() > 0) {
            where += " AND t.CREATE_TIME <= '" + escapeSql(endTime) + "' ";
        }
        sql =  sql.replace("$1",where);
        //MessageFormat 会把 '' 还原成 '
        sql =  sql.replace("'","''");
        // The logged text uses the column list count(1) as COUNT1, while the executed count below
        // selects 1 inside a grouped subquery, so the log does not show the statement actually
        // run.
        log.info("sql="+ MessageFormat.format(sql,"count(1) as COUNT1"));
        // The same statement template is run first, grouped as the data query is and then counted,
        // to get the total row count for paging. It then runs a second time with the real column list.
        int rowNum = (int)getSqlExecutor_Read().executeRecord("select count(1) as COUNT1 from (" + MessageFormat.format(sql,"1") + " GROUP BY t.CREATE_TIME,q.QRCODE_NAME) g").getInt("COUNT1");
        // The page count rounds up: 45 rows at 20 per page gives 45/20 = 2 with remainder 5, so 3
        // pages; 40 rows gives 2. count must be positive whenever rows exist, or the division
        // fails.
        int page_count = 0;
        if (rowNum > 0) {
            if(rowNum%count==0){
                page_count = rowNum/count;
            }else{
                page_count =  rowNum/count +1;
            }

        }
        // Page 0 and page 1 both start at offset 0; page 3 with count 20 starts at offset 40.
        int p = 0;
        if(page != 0 && page!=1){
            p = (page-1)*count;
        }else{
            p = 0;
        }

        // Each summary column is summed per day and QR code name, so bind codes that share a QR
        // code name merge into one row.
        String col = " t.CREATE_TIME,  q.QRCODE_NAME, " +
                "                sum(t.ALL_LEVEL_NUM) ALL_LEVEL_NUM," +
                "               sum(t.ORALLY_NUM1) ORALLY_NUM1, " +
                "               sum(t.ORALLY_NUM2) ORALLY_NUM2, " +
                "               sum(t.INVITE_COUNT) INVITE_COUNT, " +
                "               sum(t.NO_COUPON_NUM) NO_COUPON_NUM, " +
                "                sum(t.SUBSCRIBE_COUNT) SUBSCRIBE_COUNT, " +
                "                 sum(t.LIMIT_ACTIVE_NUM) LIMIT_ACTIVE_NUM," +
                "               sum(t.COUPON2_NUM) COUPON2_NUM, " +
                "               sum(t.PAY_COUNT) PAY_COUNT, " +
                "               sum(t.INVITE_UV) INVITE_UV, " +
                "               sum(t.SHARE_UV1) SHARE_UV1, " +
                "               sum(t.PRIZE_COUNT) PRIZE_COUNT, " +
                "               sum(t.PAY_CLICK2) PAY_CLICK2, " +
                "               sum(t.NEWS_CLICK) NEWS_CLICK, " +
                "               sum(t.CORPORATE_NUM) CORPORATE_NUM, " +
                "               sum(t.SHARE_UV2) SHARE_UV2, " +
                "               sum(t.SUCCESS_SHARE_COUNT) SUCCESS_SHARE_COUNT, " +
                "               sum(t.PAY_CLICK1) PAY_CLICK1, " +
                "               sum(t.COUPON_NUM1) COUPON_NUM1, " +
                "               sum(t.COUPON_NUM2) COUPON_NUM2, " +
                "               sum(t.COUPON1_NUM) COUPON1_NUM, " +
                "               sum(t.ORDER_CUSTOMER_NUM) ORDER_CUSTOMER_NUM, " +
                "           sum(t.RED_FIRST_PAGE_UV) RED_FIRST_PAGE_UV,  " +
                "             sum(t.RED_INVITE_COUNT) RED_INVITE_COUNT, " +
                "              sum(t.RED_CORPORATE_NUM) RED_CORPORATE_NUM, " +
                "               sum(t.RED_SHARE_UV2) RED_SHARE_UV2, " +
                "sum(t.RED_INVITE_UV) RED_INVITE_UV, " +
                "sum(t.RED_OTHER_LEVEL_NUM) RED_OTHER_LEVEL_NUM,sum(t.OTHER_LEVEL_NUM) OTHER_LEVEL_NUM," +
                "sum(t.RED_SHARE_UV1) RED_SHARE_UV1, " +
                "sum(t.share_Invite_PAY_COUNT) share_Invite_PAY_COUNT, " +
                "sum(t.index_Invite_PAY_COUNT) index_Invite_PAY_COUNT," +
                "sum(t.share_Invite_COUPON2_NUM) share_Invite_COUPON2_NUM, " +
                "sum(t.index_Invite_COUPON2_NUM) index_Invite_COUPON2_NUM," +
                "sum(t.RED_PRIZE_COUNT) RED_PRIZE_COUNT, " +
                "sum(t.RED_ALL_LEVEL_NUM) RED_ALL_LEVEL_NUM, " +
                "sum(t.FIRST_PAGE_UV) FIRST_PAGE_UV  ";
        // Formatting happens before the GROUP BY and LIMIT are appended, so that text is never
        // passed through MessageFormat.
        sql = MessageFormat.format(sql,col);

        // MySQL LIMIT offset,count returns one page; the grouping matches the one used for the row
        // count, so ROWS_COUNT and the pages agree.
        sql +=" GROUP BY t.CREATE_TIME,q.QRCODE_NAME  ORDER BY t.CREATE_TIME desc LIMIT "+p+","+count+" ";
        log.info("统计查询sql="+sql);

        RecordSet cash = getSqlExecutor_Read().executeRecordSet(sql);
        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT",rowNum);
        out_rec.put("PAGE_COUNT",page_count);
        // CURRENT_PAGE reports 1 for page 0 or 1, matching the offset of 0 used above.
        if(page!=0&&page!=1){
            out_rec.put("CURRENT_PAGE",page);
        }else{
            out_rec.put("CURRENT_PAGE",1);
        }
        out_rec.put("PAGE_SIZE",count);
        out_rec.put("DATAS",cash);
        return out_rec;
    }
    /**
     * 按日期和活动名称分页汇总 TJ_TYPE=24 活动的统计数据
     */
    @Override
    public Record getLinkGrouponStatistics(int page,int count,String startTime,String endTime){
        // Limits the rows to activities with TJ_TYPE=24 and has no bind code filter. A total row
        // with no matching QR code gets a NULL ACTIVE_NO, fails the inner join to t_mall_active
        // and is dropped despite the LEFT JOIN.
        String sql="SELECT {0} from t_mall_active_total t  " +
                "left join t_mall_active_qrcode q on q.BIND_CODE=t.BIND_CODE  " +
                "join t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO" +
                "   where a.TJ_TYPE=24 $1  ";
        String where="";
        // Empty startTime or endTime skips that bound; getStatistics documents the quote doubling
        // that follows.
        if (startTime.length() > 0) {
            where += " AND t.CREATE_TIME >= '" + escapeSql(startTime) + "' ";
        }
        if (endTime.length() > 0) {
            where += " AND t.CREATE_TIME <= '" + escapeSql(endTime) + "' ";
        }
        sql =  sql.replace("$1",where);
        //MessageFormat 会把 '' 还原成 '
        sql =  sql.replace("'","''");
        log.info("sql="+ MessageFormat.format(sql,"count(1) as COUNT1"));
        // The row total counts the groups of the same template, grouped as the data query is, with
        // no LIMIT.
        int rowNum = (int)getSqlExecutor_Read().executeRecord("select count(1) as COUNT1 from (" + MessageFormat.format(sql,"1") + " GROUP BY t.CREATE_TIME,a.ACTIVE_NAME) g").getInt("COUNT1");
        // Same round-up page count as getStatistics; for example 21 groups at 10 per page gives 3
        // pages.
        int page_count = 0;
        if (rowNum > 0) {
            if(rowNum%count==0){
                page_count = rowNum/count;
            }else{
                page_count =  rowNum/count +1;
            }

        }
        // Offset (page-1)*count, with page 0 treated as page 1.
        int p = 0;
        if(page != 0 && page!=1){
            p = (page-1)*count;
        }else{
            p = 0;
        }

        // Sums the same summary columns as getStatistics, but per day and activity name, so all QR
        // codes of one activity merge into one row.
        String col = " t.CREATE_TIME,  a.ACTIVE_NAME, " +
                "                sum(t.ALL_LEVEL_NUM) ALL_LEVEL_NUM," +
                "               sum(t.ORALLY_NUM1) ORALLY_NUM1, " +
                "               sum(t.ORALLY_NUM2) ORALLY_NUM2, " +
                "               sum(t.INVITE_COUNT) INVITE_COUNT, " +
                "               sum(t.NO_COUPON_NUM) NO_COUPON_NUM, " +
                "                sum(t.SUBSCRIBE_COUNT) SUBSCRIBE_COUNT, " +
                "                 sum(t.LIMIT_ACTIVE_NUM) LIMIT_ACTIVE_NUM," +
                "               sum(t.COUPON2_NUM) COUPON2_NUM, " +
                "               sum(t.PAY_COUNT) PAY_COUNT, " +
                "               sum(t.INVITE_UV) INVITE_UV, " +
                "               sum(t.SHARE_UV1) SHARE_UV1, " +
                "               sum(t.PRIZE_COUNT) PRIZE_COUNT, " +
                "               sum(t.PAY_CLICK2) PAY_CLICK2, " +
                "               sum(t.NEWS_CLICK) NEWS_CLICK, " +
                "               sum(t.CORPORATE_NUM) CORPORATE_NUM, " +
                "               sum(t.SHARE_UV2) SHARE_UV2, " +
                "               sum(t.SUCCESS_SHARE_COUNT) SUCCESS_SHARE_COUNT, " +
                "               sum(t.PAY_CLICK1) PAY_CLICK1, " +
                "               sum(t.COUPON_NUM1) COUPON_NUM1, " +
                "               sum(t.COUPON_NUM2) COUPON_NUM2, " +
                "               sum(t.COUPON1_NUM) COUPON1_NUM, " +
                "               sum(t.ORDER_CUSTOMER_NUM) ORDER_CUSTOMER_NUM, " +
                "           sum(t.RED_FIRST_PAGE_UV) RED_FIRST_PAGE_UV,  " +
                "             sum(t.RED_INVITE_COUNT) RED_INVITE_COUNT, " +
                "              sum(t.RED_CORPORATE_NUM) RED_CORPORATE_NUM, " +
                "               sum(t.RED_SHARE_UV2) RED_SHARE_UV2, " +
                "sum(t.RED_INVITE_UV) RED_INVITE_UV, " +
                "sum(t.RED_OTHER_LEVEL_NUM) RED_OTHER_LEVEL_NUM,sum(t.OTHER_LEVEL_NUM) OTHER_LEVEL_NUM," +
                "sum(t.RED_SHARE_UV1) RED_SHARE_UV1, " +
                "sum(t.share_Invite_PAY_COUNT) share_Invite_PAY_COUNT, " +
                "sum(t.index_Invite_PAY_COUNT) index_Invite_PAY_COUNT," +
                "sum(t.share_Invite_COUPON2_NUM) share_Invite_COUPON2_NUM, " +
                "sum(t.index_Invite_COUPON2_NUM) index_Invite_COUPON2_NUM," +
                "sum(t.RED_PRIZE_COUNT) RED_PRIZE_COUNT, " +
                "sum(t.RED_ALL_LEVEL_NUM) RED_ALL_LEVEL_NUM, " +
                "sum(t.FIRST_PAGE_UV) FIRST_PAGE_UV  ";
        sql = MessageFormat.format(sql,col);

        // Groups by the same day and activity name as the count query, which keeps PAGE_COUNT
        // consistent with the rows this query can return.
        sql +=" GROUP BY t.CREATE_TIME,a.ACTIVE_NAME ORDER BY t.CREATE_TIME desc LIMIT "+p+","+count+" ";
        log.info("统计查询sql="+sql);

        RecordSet cash = getSqlExecutor_Read().executeRecordSet(sql);
        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT",rowNum);
        out_rec.put("PAGE_COUNT",page_count);
        // As in getStatistics, page 0 is reported as page 1.
        if(page!=0&&page!=1){
            out_rec.put("CURRENT_PAGE",page);
        }else{
            out_rec.put("CURRENT_PAGE",1);
        }
        out_rec.put("PAGE_SIZE",count);
        out_rec.put("DATAS",cash);
        return out_rec;
    }
}
