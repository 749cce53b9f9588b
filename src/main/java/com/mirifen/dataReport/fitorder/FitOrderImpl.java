/*
 * Builds and serves two daily activity reports from order, scan, page-view, invitation and coupon
 * tables. The first is the BD report, made of detail rows in t_report_active_fit_bd plus
 * per-QR-name daily totals. The second is a per-bind-code, per-version funnel for ACTIVE_TYPE 1
 * activities in t_report_active_fit_detail. The build methods walk each day from start to end
 * inclusive, rewrite or upsert that day's rows, and log a success or failure task per day through
 * the wechat order logic. The three list methods share one paging pattern. They fill a `$1`
 * placeholder with escaped filters, run the text once with a count column and once with the real
 * columns, and return the totals with one page of rows under DATAS.
 */
package com.mirifen.dataReport.fitorder;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.common.GlobalLogics;
import com.mirifen.dataReport.wechatorder.WecharOrderConstants;
import com.mirifen.repertory.channel.utils.http.OrmSQLExecutorBase;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads go through getSqlExecutor_Read or getSqlExecutorExtend_Read and writes through
 * getSqlExecutorExtend, all inherited from OrmSQLExecutorBase. The class keeps no per-instance
 * state, so each method works only from its arguments and the database.
 */
public class FitOrderImpl extends OrmSQLExecutorBase implements FitOrderLogic{
    private static final Logger log = Logger.getLogger(FitOrderImpl.class);

    // 转义查询条件中的引号和反斜杠，防止拼接SQL时被注入
    private static String escapeSql(String value) {
        // Backslashes are doubled before quotes, so O'Brien becomes O''Brien and a\b becomes a\\b.
        // The value must be non-null, which is why callers read parameters with an empty-string
        // default.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * 查询地推老流程每日数据
     */
    @Override
    public Record getFitBDOrderList(QueryParams qp) {
        // PAGE is the 1-based page number and COUNT the rows per page. COUNT must be positive,
        // since a zero COUNT throws ArithmeticException at the modulo below once any row matches.
        int pageSize = (int)qp.getInt("PAGE", 1);
        int pageRow = (int)qp.getInt("COUNT", 20);
        String startTime=qp.getString("startTime","");
        String endTime=qp.getString("endTime","");
        String cityName=qp.getString("cityName","");
        String bind_name=qp.getString("bind_name","");
        // 0是按照天 ,1，是按照码来统计
        String tjType=qp.getString("tjType","0");

        // MessageFormat fills `{0}` with either the count expression or the select list, and `$1`
        // is replaced by the WHERE fragment. The inner query is wrapped as derived table a so the
        // grouped form can still be counted and ordered by its REPORT_DATE alias.
        String sql = " SELECT {0} FROM ( ";
        if (tjType.equals("0")){
            sql += "SELECT t.REPORT_DATE,t.ACTIVE_NAME,t.CITY_NAME,t.QRCODE_NAME,t.ORDER_COUNT,t.FIRST_ORDER_COUNT,t.SCAN_COUNT,t.SUB_COUNT FROM  t_report_active_fit_day_bd  t  where 1=1 $1 ";
        }else{
            // With any tjType other than "0", rows are merged per QRCODE_NAME. REPORT_DATE becomes
            // the earliest and latest day joined by the range marker, and the four counts are
            // summed over the filtered days.
            sql += "SELECT CONCAT(MIN(t.REPORT_DATE),'到',MAX(t.REPORT_DATE)) REPORT_DATE,t.ACTIVE_NAME,t.CITY_NAME,t.QRCODE_NAME,SUM(t.ORDER_COUNT) ORDER_COUNT,SUM(t.FIRST_ORDER_COUNT) FIRST_ORDER_COUNT ,SUM(t.SCAN_COUNT) SCAN_COUNT,SUM(t.SUB_COUNT) SUB_COUNT FROM  t_report_active_fit_day_bd  t where 1=1 $1  GROUP BY t.QRCODE_NAME ";
        }
         sql += " ) a   ";
        String where="";
        // An empty filter adds nothing. startTime and endTime compare against REPORT_DATE as
        // strings and include both ends, while city and QR-code name match anywhere in the stored
        // value.
        if (startTime.length()>0){
            where +=" AND t.REPORT_DATE >= '"+escapeSql(startTime)+"' ";
        }

        if (endTime.length()>0){
            where +=" AND t.REPORT_DATE <= '"+escapeSql(endTime)+"' ";
        }
        if (cityName.length()>0){
            where +="  AND t.CITY_NAME LIKE '%"+escapeSql(cityName)+"%' ";
        }

        if (bind_name.length()>0){
            where +="  AND t.QRCODE_NAME LIKE '%"+escapeSql(bind_name)+"%' ";
        }
        // The fragment lands inside the derived table, so in the grouped form the filters apply
        // before grouping.
        sql= sql.replace("$1",where);
        // MessageFormat treats a single quote as the start of quoted text, so every quote is
        // doubled here and collapsed back to one by each format call. Without this step the quotes
        // around the filter literals would disappear. An escaped O''Brien reaches SQL as O''Brien
        // again.
        sql = sql.replace("'", "''");
        // The first format replaces {0} with a count expression, giving the total rows that match
        // the filters regardless of paging.
        int rowCount = (int)this.getSqlExecutor_Read().executeRecord(MessageFormat.format(sql, "count(1) as COUNT1"), null).getInt("COUNT1");
        // This is ceiling division. 45 rows at 20 per page gives 45 % 20 = 5, so 45 / 20 + 1 = 3
        // pages; 40 rows gives exactly 2, and 0 rows leaves 0.
        int pageCount = 0;
        if (rowCount > 0) {
            if (rowCount % pageRow == 0) {
                pageCount = rowCount / pageRow;
            } else {
                pageCount = rowCount / pageRow + 1;
            }
        }
        int p = 0;
        // Page 0 and page 1 both start at offset 0. Page 3 with 20 rows starts at (3 - 1) * 20 =
        // 40.
        if (pageSize != 0 && pageSize != 1) {
            p = (pageSize - 1) * pageRow;
        } else {
            p = 0;
        }
        String col=" * ";
        // The second format of the same quote-doubled text puts the real columns in place of {0}.
        // ORDER BY and LIMIT are appended after formatting, so they need no quote handling.
        sql = MessageFormat.format(sql, col);
        sql +=" ORDER BY a.REPORT_DATE DESC LIMIT " + p + "," + pageRow + " ";

        // cash holds only the requested page, and DATAS carries it unchanged.
        RecordSet cash = this.getSqlExecutor_Read().executeRecordSet(sql);

        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowCount);
        out_rec.put("PAGE_COUNT", pageCount);
        // CURRENT_PAGE reports 1 for a requested page of 0, matching the offset chosen above.
        if (pageSize != 0 && pageSize != 1) {
            out_rec.put("CURRENT_PAGE", pageSize);
        } else {
            out_rec.put("CURRENT_PAGE", 1);
        }

        out_rec.put("PAGE_SIZE", pageRow);
        out_rec.put("DATAS", cash);

        return out_rec;
    }

    /**
     *
     *  优惠券明细
     * @param qp
     * @return
     */
    @Override
    public Record getFitBDDetailOrderList(QueryParams qp) {
        int pageSize = (int)qp.getInt("PAGE", 1);
        int pageRow = (int)qp.getInt("COUNT", 20);
        String startTime=qp.getString("startTime","");
        String endTime=qp.getString("endTime","");
        String activeName=qp.getString("activeName","");
        String bind_name=qp.getString("bind_name","");


        // Reads detail rows written by addReportBdDetail, at most one per order-coupon row.
        // Filters are report date, activity name and bind name, with the same count, format and
        // paging steps as getFitBDOrderList.
        String sql = " SELECT {0} FROM t_report_active_fit_bd t  WHERE 1=1 $1 ";

        String where="";
        if (startTime.length()>0){
            where +=" AND t.REPORT_DATE >= '"+escapeSql(startTime)+"' ";
        }

        if (endTime.length()>0){
            where +=" AND t.REPORT_DATE <= '"+escapeSql(endTime)+"' ";
        }
        if (activeName.length()>0){
            where +="  AND t.ACTIVE_NAME LIKE '%"+escapeSql(activeName)+"%' ";
        }

        if (bind_name.length()>0){
            where +="  AND t.BIND_NAME LIKE '%"+escapeSql(bind_name)+"%' ";
        }
        sql= sql.replace("$1",where);
        sql = sql.replace("'", "''");
        // The count runs before paging, so ROWS_COUNT covers all matching detail rows.
        int rowCount = (int)this.getSqlExecutor_Read().executeRecord(MessageFormat.format(sql, "count(1) as COUNT1"), null).getInt("COUNT1");
        int pageCount = 0;
        if (rowCount > 0) {
            if (rowCount % pageRow == 0) {
                pageCount = rowCount / pageRow;
            } else {
                pageCount = rowCount / pageRow + 1;
            }
        }
        int p = 0;
        if (pageSize != 0 && pageSize != 1) {
            p = (pageSize - 1) * pageRow;
        } else {
            p = 0;
        }
        String col="  * ";
        sql = MessageFormat.format(sql, col);
        // t.ID is added as a secondary order inside each report date.
        sql +=" ORDER BY t.REPORT_DATE desc,t.ID  LIMIT " + p + "," + pageRow + " ";

        RecordSet cash = this.getSqlExecutor_Read().executeRecordSet(sql);
        // After the page is fetched, each row gets display labels added in place.
        if (cash!=null &&cash.size()>0){
            for (Record rs:cash){
                // ORDER_TYPE codes come from initReportDetail. Codes 1 and 2 mean a scan was found
                // before the order, for coupon-channel and other orders. Code 3 means a scan was
                // found at the coupon claim time, and code 4 means no scan at all. Any other value
                // leaves TYPE_NAME empty.
                String type=rs.getString("ORDER_TYPE","0");
                String type_name="";
                if (type.equals("1")){
                    type_name="扫码用劵";
                }else if (type.equals("2")){
                    type_name="扫码没用劵";
                }else if (type.equals("3")){
                    type_name="用劵扫码";
                }else if (type.equals("4")){
                    type_name="用劵没扫码";
                }
                rs.put("TYPE_NAME",type_name);
                // FIRSR_ORDER is overwritten in place: the stored IS_FIRST_ORDER flag becomes a
                // label, and only the string "1" counts as a first order.
                rs.put("FIRSR_ORDER",rs.getString("FIRSR_ORDER","").equals("1")?"首单":"不是首单");
            }
        }

        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowCount);
        out_rec.put("PAGE_COUNT", pageCount);
        if (pageSize != 0 && pageSize != 1) {
            out_rec.put("CURRENT_PAGE", pageSize);
        } else {
            out_rec.put("CURRENT_PAGE", 1);
        }

        out_rec.put("PAGE_SIZE", pageRow);
        out_rec.put("DATAS", cash);

        return out_rec;
    }

    /**
     * 构建地推老流程统计
     * 1,将流程中所有优惠券的记录都写入明细表
     * 2，计算每日汇总表
     * @param startDate
     * @param endDate
     */
    @Override
    public void buildFitBdOrders(String startDate, String endDate) {
        // A blank start returns without work. A blank end means a single day, and an end earlier
        // than the start is raised to the start, so at least one day is processed.
        if (startDate == null || "".equals(startDate)) return; //开始日期不能为空

        if (endDate == null || endDate.equals(""))
            endDate = startDate;

        // Both dates are parsed as yyyy-MM-dd, and cal then steps whole days up to and including
        // end_Date.
        Date start_date = DateUtils.getDateFromString(startDate, "yyyy-MM-dd");
        Date end_Date = DateUtils.getDateFromString(endDate, "yyyy-MM-dd");
        if (start_date.after(end_Date)) {
            end_Date = start_date;
        }
        String date ;
        Calendar cal = Calendar.getInstance();
        cal.setTime(start_date);
        // The try wraps the whole loop. The first failing day is logged with status "2" and the
        // days after it are not processed, while earlier days keep their rebuilt rows and success
        // logs.
        try {
            while (!cal.getTime().after(end_Date)) {
                date = DateUtils.formatDate(cal.getTime());
                log.debug(null, date + "的地推老流程数据正在处理:" + System.currentTimeMillis());

                // The C-path batch list is queried again for each day, before that day's detail
                // rows are deleted.
                List<String> c_cash_list=getCCash(); // 取出 C路径的优惠券
                // Delete then rebuild makes a rerun for the same day replace its rows instead of
                // adding duplicates. saveDayDate must follow initReportDetail because it
                // aggregates the freshly written detail rows.
                delReportBdDetail(date); // 删除当前明细数据
                initReportDetail(date,c_cash_list);// 初始化明细表
                saveDayDate(date); // 写入每日汇总表
                GlobalLogics.getWechatOrderLogic().saveReportTasklog("地推老流程统计", "成功", "1", date);
                cal.add(Calendar.DATE, 1); //增加一天

            }
        } catch (Exception e) {
            GlobalLogics.getWechatOrderLogic().saveReportTasklog("地推老流程统计", e.getMessage(), "2", DateUtils.formatDate(cal.getTime()));
            log.error(null, e);
        }
        log.debug(null, startDate + "到" + endDate + "的订单地推老流程数据处理完毕:" + System.currentTimeMillis());
    }
    // 进入计算每日汇总数据
    private void saveDayDate(String date){
        // The day's summary rows are removed first for the same rerun reason as the detail table;
        // the date string goes into the SQL as given.
        this.getSqlExecutorExtend().executeUpdate("DELETE FROM t_report_active_fit_day_bd WHERE REPORT_DATE='"+date+"'");   // 删除汇总数据

        StringBuffer sql = new StringBuffer();
        // Groups the day's detail rows by BIND_NAME. BIND_CODE, ACTIVE_NAME and ACTIVE_CITY_NAME
        // are not grouped, so each comes from one row of its group. ORDER_COUNT counts rows with
        // an order number, and FIRSR_ORDER counts rows whose flag is 1.
        sql.append(" SELECT t.REPORT_DATE,t.BIND_CODE,t.ACTIVE_NAME,t.BIND_NAME,t.ACTIVE_CITY_NAME,COUNT(t.ORDER_MAIN_NO) ORDER_COUNT,SUM(IF(t.FIRSR_ORDER=1,1,0)) FIRSR_ORDER");
        sql.append(" FROM t_report_active_fit_bd t  WHERE t.REPORT_DATE='"+date+"' GROUP  BY t.REPORT_DATE,t.BIND_NAME  ");

        RecordSet ls = this.getSqlExecutor_Read().executeRecordSet(sql.toString());
        if (ls != null && ls.size() > 0) {
            List<String> updateSql = new ArrayList<String>();
            for (Record rs : ls) {
                String report_date=escapeSql(rs.getString("REPORT_DATE",""));
                String bind_code=rs.getString("BIND_CODE","");
                String active_name=escapeSql(rs.getString("ACTIVE_NAME",""));
                String bind_name=escapeSql(rs.getString("BIND_NAME",""));
                String active_city_name=escapeSql(rs.getString("ACTIVE_CITY_NAME",""));
                String order_count=escapeSql(rs.getString("ORDER_COUNT","0"));
                String firsr_order=escapeSql(rs.getString("FIRSR_ORDER","0"));

                // Scan and subscribe counts are looked up per group by that group's bind code,
                // which costs two extra queries per summary row.
                String scan_count=getScanCount(bind_code,date);

                String sub_count=getSubCount(bind_code,date);

                String sql1="INSERT INTO t_report_active_fit_day_bd (REPORT_DATE, ACTIVE_NAME, CITY_NAME, QRCODE_NAME, ORDER_COUNT, FIRST_ORDER_COUNT, SCAN_COUNT, SUB_COUNT) VALUES" +
                        "('"+report_date+"','"+active_name+"','"+active_city_name+"','"+bind_name+"','"+order_count+"','"+firsr_order+"','"+scan_count+"','"+sub_count+"')";
                updateSql.add(sql1);
            }
            // All of the day's inserts are sent together through updateWithTrans.
            if (!updateSql.isEmpty()){
                this.getSqlExecutorExtend().updateWithTrans(updateSql).success();
            }
        }

    }

    // 扫码数
    private String getScanCount(String bind_code,String date){
        // The window runs from midnight of date to midnight of the next day with BETWEEN, which
        // includes both ends. A scan stamped exactly at the next midnight therefore also falls in
        // the following day's window. The count comes back as a string defaulting to "0".
        String date1=DateUtils.getAddDateByDay(date, 1,"yyyy-MM-dd");
        StringBuffer sql = new StringBuffer();
        sql.append(" SELECT COUNT(1) COUNT FROM t_mall_active_scan a   WHERE a.BIND_CODE='"+escapeSql(bind_code)+"' AND a.CREATE_TIME BETWEEN  '"+date+"' AND '"+date1+"' ");
        return this.getSqlExecutor_Read().executeRecord(sql.toString()).getString("COUNT","0");
    }
    // 关注数
    private String getSubCount(String bind_code,String date){
        // Uses the same day window as getScanCount, counting customers under the bind code by
        // SUBSCRIBE_TIME.
        String date1=DateUtils.getAddDateByDay(date, 1,"yyyy-MM-dd");
        StringBuffer sql = new StringBuffer();
        sql.append(" SELECT COUNT(1) COUNT FROM t_mall_customer a   WHERE a.BIND_CODE='"+escapeSql(bind_code)+"' AND a.SUBSCRIBE_TIME BETWEEN  '"+date+"' AND '"+date1+"'");
        return this.getSqlExecutor_Read().executeRecord(sql.toString()).getString("COUNT","0");
    }

    /**
     * 初始化 某天的地推老流程
     * @param date 日期
     */
    private void initReportDetail(String date,List c_cash_list){

        // Each order row for the day is classified and at most one detail row is written for it.
        // Orders with no matching scan that did not come through the coupon channel are dropped,
        // and type "0" is never written.
        RecordSet ls = getOrder(date);  // 取得 当天的订单
        if (ls!=null && ls.size()>0){
            for (Record rs:ls){
                String ticket_batch_id=rs.getString("TICKET_BATCH_ID","");
                // Coupons from C-path batches are left out of this report entirely. An order
                // without a coupon has an empty batch id and is kept unless the list itself holds
                // an empty id.
                if (c_cash_list.contains(ticket_batch_id)){
                    continue;
                }
                String create_time=rs.getString("CREATE_TIME","");
                String customer_id=rs.getString("CUSTOMER_ID","");
                String cash_create_time=rs.getString("CASH_CREATE_TIME","");
                String channel_type=rs.getString("CHANNEL_TYPE","");
                String cash_bind_code=rs.getString("BIND_CODE","");

                // is_cash marks orders whose CHANNEL_TYPE equals the CHANNELTJTYPE5 channel code.
                boolean is_cash=channel_type.equals(WecharOrderConstants.ChannelType.CHANNELTJTYPE5.getChannel_type());

                String  type="0";

                // Finds the customer's latest scan on the order's day, up to the order time.
                // CREATE_TIME must have at least 10 characters, since the lookup cuts its first 10
                // as the day.
                Record scan_rs=getCustomerScanDetail(customer_id,create_time); // 先取下单时间

                // A scan before the order takes priority: type 1 for coupon-channel orders, type 2
                // for others.
                if (scan_rs!=null && scan_rs.size()>0){
                    if (is_cash){
                        type="1";
                    }else{
                        type="2";
                    }
                    addReportBdDetail(rs,scan_rs,date,type);
                }else{
                    if (is_cash){
                        // Falls back to a scan on the coupon-claim day up to the claim time. The
                        // length check keeps the 10-character cut in getCustomerScanDetail from
                        // throwing on an empty claim time.
                        Record cash_scan_rs=cash_create_time.length()>=10?getCustomerScanDetail(customer_id,cash_create_time):null; // 优惠券领取时间
                        if (cash_scan_rs!=null && cash_scan_rs.size()>0) {
                            type = "3";
                            addReportBdDetail(rs,cash_scan_rs,date,type);
                        }else{
                            // Type 4 has no scan, so activity, QR name and city come from the QR
                            // code the coupon is bound to. If that code has no TJ_TYPE 5 activity,
                            // the order is skipped.
                            type="4";

                            //没有扫码记录，直接取优惠券所绑定二维码的活动信息
                            Record cash_rs=getActiveQrcodeDeatil(cash_bind_code);
                            if (cash_rs!=null && cash_rs.size()>0){
                                addReportBdDetail(rs,cash_rs,date,type);
                            }
                        }
                    }
                }
            }
        }

    }
    /**
     * 得到某天的订单及其优惠券信息
     * @param date
     * @return
     */
    private RecordSet getOrder(String date){
        StringBuffer sql = new StringBuffer();
        // Left joins keep orders without a coupon or customer row, with those columns empty. An
        // order joined to several coupon rows appears once per coupon. SUBSCRIBE_TIME is blanked
        // for customers whose SUBSCRIBE is not 1.
        sql.append(" SELECT t.ORDER_MAIN_NO,t.CUSTOMER_ID,t.IS_FIRST_ORDER,t.CREATE_TIME,b.TICKET_BATCH_NAME,a.TICKET_BATCH_ID,a.CREATE_TIME CASH_CREATE_TIME,");
        sql.append(" a.TICKET_CUSTOMER_ID,d.NICK_NAME,CASE WHEN d.SUBSCRIBE=1 THEN d.SUBSCRIBE_TIME ELSE '' END SUBSCRIBE_TIME,t.CHANNEL_TYPE,a.BIND_CODE");
        sql.append(" FROM t_report_order_detail t LEFT JOIN t_mall_cashticket_customer a ON t.ORDER_MAIN_NO=a.ORDER_MAIN_NO ");
        sql.append(" LEFT JOIN t_mall_cashticket_batch  b  ON a.TICKET_BATCH_ID=b.TICKET_BATCH_ID");
        sql.append(" LEFT JOIN t_mall_customer d ON t.CUSTOMER_ID=d.CUSTOMER_ID");
        // Selects orders by CREATE_DATE equal to the loop's yyyy-MM-dd string.
        sql.append(" WHERE t.CREATE_DATE='").append(date).append("'");

        return this.getSqlExecutorExtend_Read().executeRecordSet(sql.toString());
    }

    /**
     * 得到C路径的优惠券ID
     * @return
     */
    private List<String> getCCash(){
        StringBuffer sql = new StringBuffer();
        // Returns the batches attached to any TJ_TYPE 6 activity, de-duplicated by GROUP BY;
        // initReportDetail uses the list only for its contains check.
        sql.append("SELECT TICKET_BATCH_ID FROM t_mall_active a ,t_mall_active_cashticket b WHERE a.BIND_CODE=b.BIND_CODE AND a.TJ_TYPE=6  GROUP BY b.TICKET_BATCH_ID");

        return this.getSqlExecutorExtend_Read().queryList(String.class,sql.toString());
    }

    // 删除某天的地推老流程明细数据
    private long delReportBdDetail(String date){
        StringBuffer sql = new StringBuffer();
        sql.append(" DELETE FROM t_report_active_fit_bd WHERE REPORT_DATE='").append(date).append("'");
        return getSqlExecutorExtend().executeUpdate(sql.toString());
    }

    /**
     * Merges the order row with a scan or activity row into one detail row. When scan_rs comes
     * from getActiveQrcodeDeatil it has no ID or CREATE_TIME, so SCAN_ID and SCAN_TIME are stored
     * empty. CASH_ID holds TICKET_CUSTOMER_ID, and ORDER_TIME holds the order's CREATE_TIME.
     */
    private long addReportBdDetail(Record rs,Record scan_rs,String report_date ,String order_type){
        String order_main_no=escapeSql(rs.getString("ORDER_MAIN_NO",""));
        String is_first_order=escapeSql(rs.getString("IS_FIRST_ORDER",""));
        String create_time=escapeSql(rs.getString("CREATE_TIME",""));
        String ticket_batch_name=escapeSql(rs.getString("TICKET_BATCH_NAME",""));
        String ticket_customer_id=escapeSql(rs.getString("TICKET_CUSTOMER_ID",""));
        String nick_name=escapeSql(rs.getString("NICK_NAME",""));
        String subscribe_time=escapeSql(rs.getString("SUBSCRIBE_TIME",""));

        String scan_id=escapeSql(scan_rs.getString("ID",""));
        String scan_time=escapeSql(scan_rs.getString("CREATE_TIME",""));
        String active_no=escapeSql(scan_rs.getString("ACTIVE_NO",""));
        String active_name=escapeSql(scan_rs.getString("ACTIVE_NAME",""));
        String qrcode_name=escapeSql(scan_rs.getString("QRCODE_NAME",""));
        String bind_code=escapeSql(scan_rs.getString("BIND_CODE",""));
        String city_name=escapeSql(scan_rs.getString("CITY_NAME",""));
        report_date=escapeSql(report_date);
        order_type=escapeSql(order_type);

        StringBuffer sql = new StringBuffer();
        sql.append(" INSERT INTO t_report_active_fit_bd (REPORT_DATE, ACTIVE_NO, ACTIVE_NAME, BIND_CODE, BIND_NAME, ");
        sql.append(" ACTIVE_CITY_NAME, ORDER_TYPE, ORDER_MAIN_NO, FIRSR_ORDER, CASH_NAME, ORDER_TIME, SCAN_TIME, SUB_TIME,CASH_ID,SCAN_ID,NICK_NAME) VALUES('");
        sql.append(report_date).append("','").append(active_no).append("','").append(active_name).append("','").append(bind_code).append("','");
        sql.append(qrcode_name).append("','").append(city_name).append("','").append(order_type).append("','").append(order_main_no).append("','");
        sql.append(is_first_order).append("','").append(ticket_batch_name).append("','").append(create_time).append("','").append(scan_time).append("','");
        sql.append(subscribe_time).append("','").append(ticket_customer_id).append("','").append(scan_id).append("','").append(nick_name).append("')");
        return getSqlExecutorExtend().executeUpdate(sql.toString());
    }
    /**
     * 取用户的扫码行为
     * @param customer_id
     * @param date
     * @return
     */
    private Record getCustomerScanDetail(String customer_id, String date){
        StringBuffer sql = new StringBuffer();
        sql.append(" SELECT t.ID,t.CREATE_TIME,t.CUSTOMER_ID, a.ACTIVE_NO,a.ACTIVE_NAME,b.QRCODE_NAME,b.BIND_CODE,w.CITY_NAME");
        sql.append(" FROM t_mall_active_scan t LEFT JOIN t_mall_active_qrcode b  ON t.BIND_CODE=b.BIND_CODE");
        sql.append(" LEFT JOIN t_mall_active a ON b.ACTIVE_NO=a.ACTIVE_NO");
        sql.append(" LEFT JOIN t_sys_city w ON a.CITY_ID=w.CITY_ID "); // 取城市名称
        // Only scans of QR codes under TJ_TYPE 5 activities count. The window runs from the first
        // 10 characters of date (its day) to the full timestamp, both inclusive, and only the
        // latest scan is kept.
        sql.append(" WHERE a.TJ_TYPE=5 AND t.CUSTOMER_ID='").append(escapeSql(customer_id)).append("'");
        sql.append(" AND t.CREATE_TIME>='").append(escapeSql(date.substring(0, 10))).append("' AND t.CREATE_TIME<='").append(escapeSql(date)).append("'");
        sql.append(" ORDER BY t.CREATE_TIME DESC LIMIT 1");
        Record record = this.getSqlExecutor_Read().executeRecord(sql.toString());
        return record;

    }

    /**
     * 获取地推老流程的二维码下活动信息(没有扫码，没有领取优惠明细的用户)
     * @param bind_code
     * @return
     */
    private Record getActiveQrcodeDeatil(String bind_code){
        StringBuffer sql = new StringBuffer();
        sql.append(" SELECT a.ACTIVE_NAME,a.ACTIVE_NO,b.QRCODE_NAME,b.BIND_CODE,c.CITY_NAME ");
        sql.append(" FROM t_mall_active a LEFT JOIN t_mall_active_qrcode b ON a.ACTIVE_NO=b.ACTIVE_NO  LEFT JOIN t_sys_city c ON a.CITY_ID=c.CITY_ID");
        // Looks up the TJ_TYPE 5 activity, QR name and city for one bind code.
        sql.append(" WHERE a.TJ_TYPE=5 AND b.BIND_CODE='").append(escapeSql(bind_code)).append("'");
        Record record = this.getSqlExecutor_Read().executeRecord(sql.toString());
        return record;
    }




    /**
     * 构建五元活动统计
     */
    @Override
    public void buildOrders(String startDate, String endDate) {
        // Day handling matches buildFitBdOrders. A blank start returns, a blank or earlier end
        // becomes the start, and a failure ends the run after logging status "2" for the failing
        // day.
        if (startDate == null || "".equals(startDate)) return; //开始日期不能为空

        if (endDate == null || endDate.equals(""))
            endDate = startDate;

        Date start_date = DateUtils.getDateFromString(startDate, "yyyy-MM-dd");
        Date end_Date = DateUtils.getDateFromString(endDate, "yyyy-MM-dd");
        if (start_date.after(end_Date)) {
            end_Date = start_date;
        }
        String date ;
        Calendar cal = Calendar.getInstance();
        cal.setTime(start_date);
        try{
            while (!cal.getTime().after(end_Date)){
                date = DateUtils.formatDate(cal.getTime());
                // date1 is the next day in the same format, and every query below uses BETWEEN
                // date AND date1 with both ends included.
                String date1=DateUtils.getAddDateByDay(date, 1,"yyyy-MM-dd"); // 加上一天上面用between 所以要加一天
                log.debug(null, date + "的五元活动订单数据正在处理:" + System.currentTimeMillis());


                // 计算浏览量
                saveOrUpdateFitOrder(date,getUv(date,date1,"/active/act_fit/fit.html"),"FIT_UV"); // 浏览5元页面人数
                // Each call writes one column of t_report_active_fit_detail for every bind code
                // and version in its result. A row is created the first time its key appears, so
                // the order of these calls decides only which call inserts.
                saveOrUpdateFitOrder(date,getUv(date,date1,"/active/act_fit/fit_invite.html"),"FIT_INVITE_UV"); // 邀请浏览人数
                saveOrUpdateFitOrder(date,getUv(date,date1,"/active/act_fit/fitpay"),"FORM_UV"); // 点击跳转人数
                saveOrUpdateFitOrder(date,getUv(date,date1,"/active/act_fit/fit_attention.html"),"FIT_ATTENTION_UV"); // 关注浏览人数
                saveOrUpdateFitOrder(date,getUv(date,date1,"/active/act_fit/alert.html"),"ALERT_UV"); // 弹出页人数

                saveOrUpdateFitOrder(date,getUv(date,date1,"from_fit"),"ALERT_NEXT_UV"); // 弹出页点击下一步人数
                saveOrUpdateFitOrder(date,getUv(date,date1,"/active/act_fit/fitpay"),"FIT_BT_UV"); // 5元页面点击跳转人数
                saveOrUpdateFitOrder(date,getUv(date,date1,"/active/act_fit/formpay"),"FORM_BT_UV"); // 本人成功购买结果页人数

                // The true flag restricts page views to visits with a non-empty SOURCCE, which
                // marks visits reached through an invitation.
                saveOrUpdateFitOrder(date,getUv(date,date1,"/active/act_fit/fit.html",true),"BY_INVITE_FIT_UV"); // 邀请好友浏览5元页面的人数
                saveOrUpdateFitOrder(date,getUv(date,date1,"/active/act_fit/fit_invite.html",true),"BY_INVITE_INVITE_UV"); // 好友邀请页被成功邀请用户的浏览量
                // SAVE_DATA1 is the number of distinct sources among invited visits of fit.html,
                // and it is stored as SOURCE_INVITE_FIT_UV.
                saveOrUpdateFitOrder(date,getUv(date,date1,"/active/act_fit/fit.html",true),"SOURCE_INVITE_FIT_UV","SAVE_DATA1"); // 成功邀请的成员人数
                // The invite query runs once and feeds two columns: distinct inviters and total
                // invitation rows.
                RecordSet invite_list=getInvite(date,date1);
                saveOrUpdateFitOrder(date,invite_list,"INVITE_UV","INVITE_UV"); // 我邀请的有效人数
                saveOrUpdateFitOrder(date,invite_list,"INVITE_COUNT","INVITE_COUNT"); // 我邀请的人数


                // 下单人数
                saveOrUpdateFitOrder(date,getFitOrder(date,date1,false),"FIT_ORDER_UV_COUNT","ORDER_UV"); // 本人下单并且支付成功的人数
                // Same order query as the line above, limited to invited customers' orders and
                // stored under its own column.
                saveOrUpdateFitOrder(date,getFitOrder(date,date1,true),"INVITE_PAY_UV","ORDER_UV"); // 邀请下单并且支付成功的人数
                saveOrUpdateFitOrder(date,getFitCashOrder(date,date1,false),"CASH_ORDER_COUNT","ORDER_COUNT"); // 本人已购买的订单量
                saveOrUpdateFitOrder(date,getFitCashOrder(date,date1,true),"CASH_FIRST_ORDER_UV","ORDER_UV");// 本人已购买并且是首单的人数

                // 计算其他
                saveOrUpdateFitOrder(date,getNewSubscribe(date,date1),"ATTENTION_UV","COUNT"); //新关注用户的量
                // getCashCount also returns INVITE_QUANTITY_MIN, which saveOrUpdateFitOrder
                // appends to the column name. A rule with minimum 3 writes CASH_COUNT3, and one
                // with 18 writes CASH_COUNT18.
                saveOrUpdateFitOrder(date,getCashCount(date,date1),"CASH_COUNT","CUSTOMER_COUNT"); // 领取优惠券的人数


                // Logged after every column for the day is written. Detail rows are never deleted
                // here, so a key missing from a rerun's result keeps its earlier value in that
                // column.
                GlobalLogics.getWechatOrderLogic().saveReportTasklog("五元活动统计", "成功", "1", date);
                cal.add(Calendar.DATE, 1); //增加一天

            }
        }catch (Exception e){
            GlobalLogics.getWechatOrderLogic().saveReportTasklog("五元活动统计", e.getMessage(), "2", DateUtils.formatDate(cal.getTime()));
            log.error(null, e);
        }
        log.debug(null, startDate+"到"+endDate+"的订单五元活动数据处理完毕:" + System.currentTimeMillis());

    }

    /*
    浏览量
     */
    private RecordSet getUv(String startDate, String endDate,String page){
        // Without the invite flag every visit to the page counts.
        return  getUv(startDate,endDate,page,false);
    }
    private RecordSet getUv(String startDate, String endDate,String page,boolean invite){
        StringBuffer sql = new StringBuffer();
        sql.append(" SELECT a.ACTIVE_NO,a.ACTIVE_NAME, b.BIND_CODE,b.QRCODE_NAME,t.VERSION_DETAIL_ID, ");
        // Results are per bind code and version: SAVE_DATA is distinct visitors, PV is all visits,
        // and SAVE_DATA1 is distinct sources. Callers pick one of these through data_field.
        sql.append(" COUNT(DISTINCT t.CUSTOMER_ID) SAVE_DATA,COUNT(1) PV, COUNT(DISTINCT t.SOURCCE) SAVE_DATA1 ");
        sql.append(" FROM  t_mall_active_pv t LEFT JOIN t_mall_active_qrcode b ON t.BIND_CODE=b.BIND_CODE");
        sql.append(" LEFT JOIN  t_mall_active a ON a.ACTIVE_NO=b.ACTIVE_NO WHERE t.PAGE='").append(page).append("' ");
        sql.append(" AND t.CREATE_TIME BETWEEN '").append(startDate).append("' AND '").append(endDate).append("' ");
        if (invite){ // 含邀请
            sql.append(" AND t.SOURCCE <>'' ");
        }
        sql.append(" GROUP BY t.BIND_CODE,t.VERSION_DETAIL_ID");

        return this.getSqlExecutorExtend_Read().executeRecordSet(sql.toString());
    }

    /**
     * 每日我邀请的数据
     * @param startDate
     * @param endDate
     * @return
     */
        private RecordSet getInvite(String startDate, String endDate){
            StringBuffer sql = new StringBuffer();
            sql.append(" SELECT  a.ACTIVE_NO,a.ACTIVE_NAME, b.BIND_CODE,b.QRCODE_NAME,t.VERSION_DETAIL_ID,");
            // INVITE_COUNT counts invitation rows and INVITE_UV counts distinct inviting
            // customers, limited to ACTIVE_TYPE 1 activities.
            sql.append(" COUNT(1) INVITE_COUNT,COUNT(DISTINCT t.CUSTOMER_ID) INVITE_UV  ");
            sql.append(" FROM t_mall_active_invite t ,t_mall_active a ,t_mall_active_qrcode b ");
            sql.append(" WHERE t.ACTIVE_NO=a.ACTIVE_NO AND t.BIND_CODE=b.BIND_CODE AND a.ACTIVE_NO=b.ACTIVE_NO ");
            sql.append(" AND a.ACTIVE_TYPE=1   AND t.CREATE_TIME BETWEEN '").append(startDate).append("' AND '").append(endDate).append("' ");
            sql.append(" GROUP BY t.BIND_CODE,t.VERSION_DETAIL_ID");

            return this.getSqlExecutorExtend_Read().executeRecordSet(sql.toString());
        }

    /**
     * 每日本人下单成功的数量
     * @param startDate
     * @param endDate
     * @param is_order 是否只统计被邀请用户的订单
     * @return
     */
    private RecordSet getFitOrder(String startDate, String endDate,boolean is_order){
        StringBuffer sql = new StringBuffer();
        sql.append(" SELECT  a.ACTIVE_NO,a.ACTIVE_NAME, b.BIND_CODE,b.QRCODE_NAME,t.VERSION_DETAIL_ID,");
        sql.append(" COUNT(DISTINCT t.CUSTOMER_ID) ORDER_UV   ");
        sql.append(" FROM t_mall_order_main t,t_mall_active_qrcode b,t_mall_active a ,t_mall_active_customer c  ");
        sql.append(" WHERE t.BIND_CODE=b.BIND_CODE AND b.ACTIVE_NO=a.ACTIVE_NO AND t.ORDER_MAIN_NO=c.ORDER_MAIN_NO ");
        sql.append(" AND a.ACTIVE_TYPE=1 AND t.CREATE_TIME BETWEEN '").append(startDate).append("' AND '").append(endDate).append("' ");
        // Statuses 3 through 19 are the orders counted here.
        sql.append(" AND   t.STATUS >= 3    AND t.STATUS < 20 ");
        if (is_order){
            // Invited orders are those whose activity-customer row has a non-empty
            // SOURCE_CUSTOMER_ID.
            sql.append(" AND c.SOURCE_CUSTOMER_ID<>'' ");
        }
        sql.append("  GROUP BY t.BIND_CODE,t.VERSION_DETAIL_ID ");

        return this.getSqlExecutorExtend_Read().executeRecordSet(sql.toString());
    }

    /**
     * 每日使用优惠券的下单数量
     * @param startDate
     * @param endDate
     * @return
     */
    private RecordSet getFitCashOrder(String startDate, String endDate,boolean is_first_order){
        StringBuffer sql = new StringBuffer();
        sql.append(" select  a.ACTIVE_NO,a.ACTIVE_NAME, b.BIND_CODE,b.QRCODE_NAME,c.VERSION_DETAIL_ID ,");
        sql.append(" COUNT(1) ORDER_COUNT, COUNT(DISTINCT t.CUSTOMER_ID) ORDER_UV   ");
        sql.append(" FROM t_mall_order_main t, t_mall_cashticket_customer c ,t_mall_active_qrcode b ,t_mall_active a,t_report_order_detail f ");
        // Orders are tied to the activity through the coupon's bind code rather than the order's,
        // and grouped by the coupon's bind code and version. The report-detail join supplies
        // IS_FIRST_ORDER for the first-order filter.
        sql.append(" WHERE t.ORDER_MAIN_NO=c.ORDER_MAIN_NO AND c.BIND_CODE=b.BIND_CODE AND b.ACTIVE_NO=a.ACTIVE_NO AND t.ORDER_MAIN_NO=f.ORDER_MAIN_NO ");
        sql.append(" AND a.ACTIVE_TYPE=1 AND   t.CREATE_TIME BETWEEN '").append(startDate).append("' AND '").append(endDate).append("' ");
        sql.append(" AND   t.STATUS >= 3    AND t.STATUS < 20 ");
        if (is_first_order){
            sql.append(" AND f.IS_FIRST_ORDER=1 ");
        }
        sql.append("  GROUP BY c.BIND_CODE,c.VERSION_DETAIL_ID  ");

        return this.getSqlExecutorExtend_Read().executeRecordSet(sql.toString());
    }

    /**
     * 每日新关注用户
     * @param startDate
     * @param endDate
     * @return
     */
    private RecordSet getNewSubscribe(String startDate, String endDate){
        StringBuffer sql = new StringBuffer();
        sql.append(" SELECT a.ACTIVE_NO,a.ACTIVE_NAME, b.BIND_CODE,b.QRCODE_NAME,t.VERSION_DETAIL_ID ,");
        sql.append(" COUNT(DISTINCT t.CUSTOMER_ID)   COUNT ");
        sql.append(" FROM t_mall_customer t,t_mall_active a ,t_mall_active_qrcode b ");
        sql.append(" WHERE  t.BIND_CODE=b.BIND_CODE AND b.ACTIVE_NO=a.ACTIVE_NO ");
        sql.append(" AND t.CREATE_TIME  BETWEEN '").append(startDate).append("' AND '").append(endDate).append("' ");
        // Counts customers created in the window who have SUBSCRIBE 1 and a non-empty bind code.
        sql.append(" AND t.SUBSCRIBE = 1 AND a.ACTIVE_TYPE=1  AND t.BIND_CODE IS NOT NULL    AND t.BIND_CODE <> '' ");
        sql.append("   GROUP BY t.BIND_CODE,t.VERSION_DETAIL_ID ");

        return this.getSqlExecutorExtend_Read().executeRecordSet(sql.toString());
    }

    /**
     * 每日扫码领取的优惠券数量
     * @param startDate
     * @param endDate
     * @return
     */
    private RecordSet getCashCount(String startDate, String endDate){
        StringBuffer sql = new StringBuffer();
        sql.append(" SELECT  f.ACTIVE_NO,f.ACTIVE_NAME, d.BIND_CODE,d.QRCODE_NAME,b.VERSION_DETAIL_ID,");
        // Grouping also by INVITE_QUANTITY_MIN yields one row per rule tier, and that tier becomes
        // the CASH_COUNT column suffix.
        sql.append(" a.INVITE_QUANTITY_MIN   ,COUNT(DISTINCT b.CUSTOMER_ID) CUSTOMER_COUNT ");
        sql.append(" FROM t_mall_active_rule a ,t_mall_cashticket_customer t,t_mall_active_customer b,t_mall_active_qrcode d,t_mall_active f ");
        sql.append(" WHERE a.BIND_CODE=t.BIND_CODE AND t.CUSTOMER_ID=b.CUSTOMER_ID AND a.ACTIVE_NO=b.ACTIVE_NO AND b.BIND_CODE=d.BIND_CODE AND d.ACTIVE_NO=f.ACTIVE_NO ");
        sql.append(" AND t.CREATE_TIME BETWEEN '").append(startDate).append("' AND '").append(endDate).append("' ");
        sql.append(" GROUP BY b.BIND_CODE,b.VERSION_DETAIL_ID,a.INVITE_QUANTITY_MIN");
        return this.getSqlExecutorExtend_Read().executeRecordSet(sql.toString());
    }

    private boolean saveOrUpdateFitOrder(String report_date, RecordSet rs, String field) {
        // Stores each row's SAVE_DATA value.
        return saveOrUpdateFitOrder(report_date,rs,field,"SAVE_DATA");
    }
    private boolean saveOrUpdateFitOrder(String report_date, RecordSet rs, String field , String data_field) {
        String sql="";
        // 插入更新数据
        List<String> updateSql = new ArrayList<String>();
        // A report row is keyed by date, bind code and version. Statements are only queued and run
        // at the end, so a second row with the same key in one batch would not see the first
        // insert through the SELECT. insertedKeys turns that second row into an UPDATE queued
        // after the INSERT. The newline separator keeps bind code "ab" with version "c" apart from
        // "a" with "bc".
        Set<String> insertedKeys = new HashSet<String>();

        // rs must be non-null. An empty set queues nothing, and the method then returns false.
        for (Record r : rs) {
            String active_no=escapeSql(r.getString("ACTIVE_NO",""));
            String active_name=escapeSql(r.getString("ACTIVE_NAME",""));
            String bind_code=escapeSql(r.getString("BIND_CODE",""));
            String qrcode_name=escapeSql(r.getString("QRCODE_NAME",""));
            String version_detail_id=escapeSql(r.getString("VERSION_DETAIL_ID",""));
            // A missing value defaults to "0", so an inserted row never stores an empty count.
            String save_data=escapeSql(r.getString(data_field,"0"));   // 默认保存的数据 别的人需要保存其他数据
            // This is empty for every query except getCashCount, where it becomes part of the
            // column name.
            String invite_quantity_min=r.getString("INVITE_QUANTITY_MIN","");

            sql=" SELECT 1 FROM t_report_active_fit_detail t WHERE t.REPORT_DATE='"+report_date+"' AND t.BIND_CODE='"+bind_code+"' AND t.VERSION_ID='"+version_detail_id+"'";
            Object o = this.getSqlExecutorExtend_Read().executeScalar(sql);
            if (o == null && insertedKeys.add(bind_code + "\n" + version_detail_id)) {
                // The INSERT sets only the key columns and this one metric column; later calls
                // fill the other metric columns through UPDATE.
                sql="INSERT INTO t_report_active_fit_detail (REPORT_DATE, ACTIVE_NO, ACTIVE_NAME, BIND_CODE, BIND_CODE_NAME, VERSION_ID,"+field+invite_quantity_min+" )  VALUES" +
                        "('" + report_date + "','" + active_no + "','" + active_name + "','" + bind_code + "','" + qrcode_name + "','" + version_detail_id+"','"+save_data+"')";
                updateSql.add(sql);
            }else{
                sql="UPDATE t_report_active_fit_detail t SET t."+field+invite_quantity_min+"='"+save_data+"' WHERE t.REPORT_DATE='"+report_date+"' AND t.BIND_CODE='"+bind_code+"' AND t.VERSION_ID='"+version_detail_id+"'";
                updateSql.add(sql);
            }

        }

        if (!updateSql.isEmpty()) {
            // All statements for this metric run in one transaction, and its success flag is
            // returned.
            return this.getSqlExecutorExtend().updateWithTrans(updateSql).success();
        }
        return false;
    }
    // 五元活动
    @Override
    public Record getFitOrderList(QueryParams qp){
        // Reads the funnel rows written by buildOrders with the shared count and paging steps; the
        // activity and version filters are exact matches.
        int pageSize = (int)qp.getInt("PAGE", 1);
        int pageRow = (int)qp.getInt("COUNT", 20);
        String startTime=qp.getString("startTime","");
        String endTime=qp.getString("endTime","");
        String activeNo=qp.getString("activeNo","");
        String versionId=qp.getString("versionId","");


        // The left join adds the version name, which is empty when no version detail matches.
        String sql = " SELECT {0} FROM t_report_active_fit_detail t LEFT JOIN t_mall_release_version_detail a  ON t.VERSION_ID=a.VERSION_DETAIL_ID  WHERE 1=1 $1 ";

        String where="";
        if (startTime.length()>0){
            where +=" AND t.REPORT_DATE >= '"+escapeSql(startTime)+"' ";
        }

        if (endTime.length()>0){
            where +=" AND t.REPORT_DATE <= '"+escapeSql(endTime)+"' ";
        }
        if (activeNo.length()>0){
            where +=" AND t.ACTIVE_NO = '"+escapeSql(activeNo)+"' ";
        }

        if (versionId.length()>0){
            where +=" AND t.VERSION_ID = '"+escapeSql(versionId)+"' ";
        }
        sql= sql.replace("$1",where);
        sql = sql.replace("'", "''");
        int rowCount = (int)this.getSqlExecutor_Read().executeRecord(MessageFormat.format(sql, "count(1) as COUNT1"), null).getInt("COUNT1");
        int pageCount = 0;
        if (rowCount > 0) {
            if (rowCount % pageRow == 0) {
                pageCount = rowCount / pageRow;
            } else {
                pageCount = rowCount / pageRow + 1;
            }
        }
        int p = 0;
        if (pageSize != 0 && pageSize != 1) {
            p = (pageSize - 1) * pageRow;
        } else {
            p = 0;
        }
        String col="  t.*,IFNULL(a.VERSION_DETAIL_NAME,'') VERSION_DETAIL_NAME ";
        sql = MessageFormat.format(sql, col);
        sql +=" ORDER BY t.REPORT_DATE desc,t.ID  LIMIT " + p + "," + pageRow + " ";

        RecordSet cash = this.getSqlExecutor_Read().executeRecordSet(sql);

        // Ratios are computed per fetched row with div at 2 decimals. A zero or missing count
        // yields 0.0 instead of failing. ZDJRS afterwards adds the CASH_COUNT tier columns 3, 6,
        // 9, 18 and 36, each read as 0 when absent.
        if (cash != null && cash.size() > 0) {
            for (Record rs : cash) {
                // 本人下单支付成功人数 / 浏览5元页面人数
                rs.put("FIT_ZH",div(rs.getFloat("FIT_ORDER_UV_COUNT",0.0),rs.getFloat("FIT_UV",0.0),2));

                // Example: BY_INVITE_FIT_UV 3 over FIT_INVITE_UV 8 gives 0.375, which rounds half
                // up to 0.38.
                rs.put("FIT_INVITE_ZH",div(rs.getFloat("BY_INVITE_FIT_UV",0.0),rs.getFloat("FIT_INVITE_UV",0.0),2)) ;  // 好友邀请转化率 邀请好友五元页面浏览
                rs.put("FIT_ZHL",div(rs.getFloat("FIT_BT_UV",0.0),rs.getFloat("FIT_UV",0.0),2)); // 点击跳转的转化率
                rs.put("FORM_ZHL",div(rs.getFloat("FORM_BT_UV",0.0),rs.getFloat("FORM_UV",0.0),2)); // 已成功购买/页面跳转
                rs.put("PAY_SUCCESS_ZFL",div(rs.getFloat("FIT_ORDER_UV_COUNT",0.0),rs.getFloat("FORM_BT_UV",0.0),2)) ; // 成功支付/进入支付转化率
                rs.put("ATTENTION_ZHL",div(rs.getFloat("ATTENTION_UV",0.0),rs.getFloat("FIT_ATTENTION_UV",0.0),2)) ; // 新的关注用户/浏览关注页人数转化率
                rs.put("FIT_INVITE_ZHL",div(rs.getFloat("INVITE_UV",0.0),rs.getFloat("FIT_INVITE_UV",0.0),2)) ; // 邀请有效人数/页面人数

                rs.put("DKL",div(rs.getFloat("BY_INVITE_FIT_UV",0.0),rs.getFloat("INVITE_COUNT",0.0),2)); // 打开率
                rs.put("CGYQ_BL",div(rs.getFloat("SOURCE_INVITE_FIT_UV",0.0),rs.getFloat("FIT_INVITE_UV",0.0),2)); // 成功邀请比例 成功邀请用户人数/好友邀请页面浏览数
                rs.put("QQXS",div(rs.getFloat("BY_INVITE_FIT_UV",0.0),rs.getFloat("SOURCE_INVITE_FIT_UV",0.0),2)); // 舆情效果(好友被邀请之后进行页面浏览的人数)/(邀请成功的用户人数)

                rs.put("BYQZZHL",div(rs.getFloat("INVITE_PAY_UV",0.0),rs.getFloat("BY_INVITE_FIT_UV",0.0),2)); // 被邀请人支付成功人数/被邀请人浏览5元页面人数
                rs.put("YQY_SY_BL",div(rs.getFloat("FIT_INVITE_UV",0.0),rs.getFloat("FIT_UV",0.0),2)); // 邀请页浏览人数/五元页浏览人数

                // 弹出页上点击的下一步/弹出页浏览人数
                rs.put("ZZY_TZL",div(rs.getFloat("ALERT_NEXT_UV",0.0),rs.getFloat("ALERT_UV",0.0),2)); // 弹出页上点击的跳转转化率

                // 领取优惠券的人数
                rs.put("ZDJRS",rs.getInteger("CASH_COUNT3",0)+rs.getInteger("CASH_COUNT6",0)+rs.getInteger("CASH_COUNT9",0)+rs.getInteger("CASH_COUNT18",0)+rs.getInteger("CASH_COUNT36",0));

            }
        }
        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowCount);
        out_rec.put("PAGE_COUNT", pageCount);
        if (pageSize != 0 && pageSize != 1) {
            out_rec.put("CURRENT_PAGE", pageSize);
        } else {
            out_rec.put("CURRENT_PAGE", 1);
        }

        out_rec.put("PAGE_SIZE", pageRow);
        out_rec.put("DATAS", cash);

        return out_rec;
    }

    /**
     * 相除
     * @param dividend
     * @param divisor
     * @param scale
     * @return
     */
    public static Double div(Double dividend, Double divisor, Integer scale) {
        // Returns 0.0 when either operand is zero, which also avoids division by zero. A null
        // operand throws on unboxing.
        if (dividend == 0 || divisor == 0) {
            return 0.00;
        } else {
            // The scale check only runs when both operands are nonzero.
            if (scale < 0) {
                throw new IllegalArgumentException("The scale must be a positive integer or zero");
            } else {
                // Double.toString keeps the short decimal form, so 0.1 becomes exactly 0.1 rather
                // than its binary expansion.
                BigDecimal b1 = new BigDecimal(Double.toString(dividend));
                BigDecimal b2 = new BigDecimal(Double.toString(divisor));
                // Rounding mode 4 is BigDecimal.ROUND_HALF_UP: 2 / 3 at scale 2 gives 0.67, and 7
                // / 3 gives 2.33.
                return b1.divide(b2, scale, 4).doubleValue();
            }
        }
    }

    /**
     * 乘法
     * @param value1
     * @param value2
     * @return
     */
    public static Double mul(Number value1, Number value2) {
        // Uses the same decimal-string conversion as div. The exact product is turned back into a
        // double, so 0.1 * 3 yields 0.3 instead of 0.30000000000000004.
        BigDecimal b1 = new BigDecimal(Double.toString(value1.doubleValue()));
        BigDecimal b2 = new BigDecimal(Double.toString(value2.doubleValue()));
        return b1.multiply(b2).doubleValue();
    }
}
