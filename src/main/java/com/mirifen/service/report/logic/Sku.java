/*
 * Runs raw SQL through the Q and SqlEx helpers for product and order reporting. It computes a
 * per-day accuracy of occupied against estimated stock, and reads daily sales, pickup and estimate
 * totals per product and channel. save_report_product_analysis merges those totals into
 * t_report_product_analysis. Two other methods denormalise order data, one into package PRO_DETAIL
 * text and one into t_mall_order_details rows. Caller-supplied values are spliced into SQL text
 * after passing through esc.
 */
package com.mirifen.service.report.logic;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.common.StringUtil;
import com.mirifen.repertory.channel.utils.Global;
import com.mirifen.repertory.channel.utils.sql.Q;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class Sku {

    /**
     * Positional placeholders let one date range and type filter both the estimate subquery (1-3)
     * and the occupy rows (4-6). The sku column applies the same 1 - |occupy/estimate - 1| score
     * per date and product. The inner join drops occupy rows that have no matching estimate for
     * that day and product.
     */
    String day_estimate = "SELECT SUM(PRO_COUNT) occ, t2.SJ_COUNT yc, t1.PRO_ID, 1 - ABS(( SUM(t1.PRO_COUNT) / t2.SJ_COUNT) - 1 ) sku, " +
            "OCCUPY_DATE date FROM t_sys_product_occupy t1 JOIN ( SELECT SUM(SJ_COUNT) SJ_COUNT, YEAR_MONTH_DAY, PRO_ID FROM " +
            "t_sys_product_kc_estimate WHERE YEAR_MONTH_day >= '%1$s' AND YEAR_MONTH_day <= '%2$s' AND SJ_TYPE = '%3$s' GROUP BY " +
            "YEAR_MONTH_DAY, PRO_ID ) t2 ON ( t1.OCCUPY_DATE = t2.YEAR_MONTH_DAY AND t1.PRO_ID = t2.PRO_ID ) WHERE OCCUPY_DATE >= " +
            "'%4$s' AND OCCUPY_DATE <= '%5$s' AND OCCUPY_TYPE = '%6$s' GROUP BY t1.OCCUPY_DATE, t1.PRO_ID";

    public RecordSet day_estimate(String beginDate, String endDate, String offlineTypeId) {
        // The three arguments are passed twice so they line up with placeholders %1$s to %6$s.
        return Q.list(String.format(day_estimate,esc(beginDate),esc(endDate),esc(offlineTypeId),esc(beginDate),esc(endDate),esc(offlineTypeId)));
    }

    /**
     * Doubles each backslash and each single quote so the value stays inside a single-quoted SQL
     * literal, e.g. O'Neil becomes O''Neil. A null input is returned as null, and Java string
     * concatenation then writes it as the text "null".
     */
    private static String esc(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    public RecordSet get_sales_count(String dateStr) {
        // TO_DAYS compares calendar days only, so any CREATE_TIME on the same date as dateStr
        // matches. The '%Y-%m-%d' here is plain SQL text, not a Java format string.
        String get_sales_count = "SELECT t3.`PRODUCT_ID`,t1.`CHANNEL_ID`,DATE_FORMAT(t1.`CREATE_TIME`,'%Y-%m-%d') DATE,SUM(t3.`QUANTITY`) SALES_COUNT "
                + "FROM t_mall_order_main t1 RIGHT JOIN t_mall_order t2 ON t1.order_main_no = t2.order_main_no "
                + "RIGHT JOIN t_mall_order_group_product t3 ON t3.`ORDER_NO`=t2.`ORDER_NO` "
                + "WHERE TO_DAYS(`CREATE_TIME`)=TO_DAYS('" + esc(dateStr) + "') AND t1.`ORDER_CLASS`='1' GROUP BY t3.`PRODUCT_ID`,t1.`CHANNEL_ID`";
        return Q.list(get_sales_count);
    }

    public RecordSet get_pickup_count(String dateStr) {
        // Mirrors get_sales_count, but the rows are chosen and dated by PICKUP_TIME rather than
        // CREATE_TIME.
        String get_pickup_count = "SELECT t3.`PRODUCT_ID`,t1.`CHANNEL_ID`,DATE_FORMAT(t2.`PICKUP_TIME`,'%Y-%m-%d') DATE,SUM(t3.`QUANTITY`) PICKUP_COUNT "
                + "FROM t_mall_order_main t1 RIGHT JOIN t_mall_order t2 ON t1.order_main_no = t2.order_main_no "
                + "RIGHT JOIN t_mall_order_group_product t3 ON t3.`ORDER_NO`=t2.`ORDER_NO` "
                + "WHERE TO_DAYS(`PICKUP_TIME`)=TO_DAYS('" + esc(dateStr) + "') AND t1.`ORDER_CLASS`='1' GROUP BY t3.`PRODUCT_ID`,t1.`CHANNEL_ID`";
        return Q.list(get_pickup_count);
    }

    public RecordSet get_estimate_count(String dateStr) {
        // Aliases PRODUCT_ID, CHANNEL_ID and DATE match the two queries above, so
        // save_report_product_analysis can take records from any of them. The channel comes from
        // the partner table, and channel '-1' is excluded.
        String get_estimate_count = "SELECT t1.PRO_ID PRODUCT_ID, t2.CHANNEL_ID, t1.YEAR_MONTH_DAY DATE, SUM(t1.SJ_COUNT) ESTIMATE_COUNT FROM t_sys_product_kc_estimate_channel t1 LEFT JOIN t_sys_channe_partner t2 ON " +
                " t1.PARTNER_NO=t2.PARTNER_NUMBER WHERE t1.YEAR_MONTH_DAY='" + esc(dateStr) + "' AND CHANNEL_ID!='-1' GROUP BY t1.PRO_ID, t2.CHANNEL_ID";
        return Q.list(get_estimate_count);
    }

    /**
     * For each record, an existing row keyed by product, channel and date has only column col
     * overwritten. A missing row is inserted with all three counts. Every statement is queued on
     * one transaction, so either all are applied on commit or the commit reports failure. col must
     * be SALES_COUNT, PICKUP_COUNT or ESTIMATE_COUNT for the update to pick a value.
     */
    public boolean save_report_product_analysis(RecordSet records, String col) {

        Transaction t = SqlEx.transaction();
        String UPDATE_COUNT = "";
        for (Record rec : records) {
            String DATE = rec.getString("DATE");
            String PRODUCT_ID = rec.getString("PRODUCT_ID");
            String CHANNEL_ID = rec.getString("CHANNEL_ID");
            // An empty count becomes "0". A record from get_sales_count therefore inserts
            // ESTIMATE_COUNT and PICKUP_COUNT as 0 when those fields are empty.
            String SALES_COUNT = (!"".equals(rec.getString("SALES_COUNT"))) ? rec.getString("SALES_COUNT") : "0";
            String PICKUP_COUNT = (!"".equals(rec.getString("PICKUP_COUNT"))) ? rec.getString("PICKUP_COUNT") : "0";
            String ESTIMATE_COUNT = (!"".equals(rec.getString("ESTIMATE_COUNT"))) ? rec.getString("ESTIMATE_COUNT") : "0";
            // The existence check reads the table directly while earlier inserts are still only
            // queued on t.
            RecordSet rs = get_report_product_analysis(rec);
            if (rs.size() > 0) {
                if ("SALES_COUNT".equals(col)) {
                    UPDATE_COUNT = SALES_COUNT;
                }
                if ("PICKUP_COUNT".equals(col)) {
                    UPDATE_COUNT = PICKUP_COUNT;
                }
                if ("ESTIMATE_COUNT".equals(col)) {
                    UPDATE_COUNT = ESTIMATE_COUNT;
                }
                t.addEx(SqlEx.update("t_report_product_analysis")
                        .column(col)
                        .value(UPDATE_COUNT)
                        .where("PRODUCT_ID='" + esc(PRODUCT_ID) + "'")
                        .and("DATE='" + esc(DATE) + "'")
                        .and("CHANNEL_ID='" + esc(CHANNEL_ID) + "'"));
            } else {
                t.addEx(SqlEx.insert("t_report_product_analysis")
                        .column("PRODUCT_ID", "DATE", "CHANNEL_ID", "ESTIMATE_COUNT", "SALES_COUNT", "PICKUP_COUNT")
                        .value(PRODUCT_ID, DATE, CHANNEL_ID, ESTIMATE_COUNT, SALES_COUNT, PICKUP_COUNT));
            }
        }
        // Nothing is written until this commit, and its success flag is the method's result.
        return t.commit().success();
    }

    public RecordSet getProFlowByProductionDate(String productionDate) {
        // Sums PRO_COUNT per product and order for batch-detail rows with the given production
        // date. Rows are restricted to the warehouse id from InventoryConfig and ordered by
        // product, then occupy type.
        return SqlEx.dql().select("SUM(PRO_COUNT)QUANTITY,PRO_ID,ORDER_NO,t2.OCCUPY_TYPE OFFLINE_TYPE_ID")
                .from("t_sys_product_occupy_batch_detail t1")
                .leftJoin("t_sys_product_occupy_batch t2 on t1.OCCUPY_BATCH_ID = t2.OCCUPY_BATCH_ID")
                .where("t1.PRODUCTION_DATE ='" + esc(productionDate) + "'")
                .and("t2.KW_ID = '" + esc(InventoryConfig.getBeijingShengchanKw()) + "'")
                .groupBy("t2.PRO_ID,ORDER_NO")
                .orderBy("t2.PRO_ID,OFFLINE_TYPE_ID")
                .toRecordSet();
    }

    /**
     * Looks up the analysis row by its composite key of product, channel and date, taken from the
     * given record.
     */
    public RecordSet get_report_product_analysis(Record record) {
        String PRODUCT_ID = record.getString("PRODUCT_ID");
        String CHANNEL_ID = record.getString("CHANNEL_ID");
        String DATE = record.getString("DATE");
        return SqlEx.dql().select("*").from("t_report_product_analysis")
                .where(" PRODUCT_ID='" + esc(PRODUCT_ID) + "'")
                .and(" CHANNEL_ID='" + esc(CHANNEL_ID) + "'")
                .and(" DATE='" + esc(DATE) + "'")
                .toRecordSet();
    }

    /**
     * Rebuilds PRO_DETAIL for every package whose pickup time is on or after the fixed cutoff.
     * Names and counts are concatenated with no separator, e.g. "Milk(2)Bread(1)". It runs one
     * product query per package.
     */
    public long update_order_details() {
        Transaction t = SqlEx.transaction();

        String sql = "SELECT * FROM `t_mall_order_package` WHERE STR_TO_DATE(pickup_time,'%Y-%m-%d %H:%i:%s')>='2017-01-05 00:00:00'";
        RecordSet rs = Q.list(sql);
        for (Record record : rs) {
            String package_code = record.getString("PACKAGE_CODE");
            RecordSet rs2 = SqlEx.dql().select("*").from("t_mall_order_package_product").where("package_code='" + esc(package_code) + "'").toRecordSet();
            String pro_detail = "";
            for (Record record2 : rs2) {
                String pro_name = record2.getString("PRO_NAME");
                String pro_count = record2.getString("PRO_COUNT");
                pro_detail += (pro_name + "(" + pro_count + ")");
            }
            t.addStr("UPDATE t_mall_order_package SET PRO_DETAIL='" + esc(pro_detail) + "' WHERE package_code='" + esc(package_code) + "'");
        }
        // The transaction only collects the UPDATE strings. They are executed together through
        // sqlExe_update rather than t.commit, and its long result is returned.
        List allsql = t.getSqlAll();
        return SqlEx.getExe().sqlExe_update(allsql);

    }

    /**
     * Copies each order picked up up to the end date that is not yet in t_mall_order_details into
     * that table. Each row carries flattened product-group text and package JSON.
     */
    public String save_order_details(String dateStr) {
        SqlEx.transaction();
        //获取配置
        String db_begindate = Global.getConfig().getString("save_order_details.begindate");
        String db_enddate = Global.getConfig().getString("save_order_details.enddate");
        // The trailing "and" lets this lower bound sit directly before the end-date condition. An
        // empty config value removes the lower bound entirely.
        String beginStr = " TO_DAYS(`PICKUP_TIME`) >= TO_DAYS('$begindate') and ";
        if (StringUtil.isEmptyDisable(db_begindate))
            beginStr = "";
        else
            beginStr = beginStr.replace("$begindate", esc(db_begindate));
        // A configured end date replaces the dateStr argument.
        if (!StringUtil.isEmptyDisable(db_enddate))
            dateStr = db_enddate;

        // The NOT IN subquery skips orders already copied, so repeated runs only add new orders.
        String order_details_sql = "SELECT * FROM t_mall_order t1 LEFT JOIN t_mall_order_main t2 ON t1.ORDER_MAIN_NO = t2.ORDER_MAIN_NO " +
                "WHERE " + beginStr + " TO_DAYS(`PICKUP_TIME`) <= TO_DAYS('" + esc(dateStr) + "') AND t1.`ORDER_NO`  NOT IN (SELECT order_no FROM t_mall_order_details)";
        RecordSet rs = Q.list(order_details_sql);
        String failedOrderNo = "";
        for (Record record : rs) {
            //订单相关
            String ORDER_NO = record.getString("ORDER_NO");
            String ORDER_MAIN_NO = record.getString("ORDER_MAIN_NO");
            String CONSIGNEE_NAME = record.getString("CONSIGNEE_NAME");
            String CONSIGNEE_TEL = record.getString("CONSIGNEE_TEL");
            String CONSIGNEE_PHONE = record.getString("CONSIGNEE_PHONE");
            String CONSIGNEE_ADDR = record.getString("CONSIGNEE_ADDR");
            String CONSIGNEE_HOUSENUM = record.getString("CONSIGNEE_HOUSENUM");
            String CONSIGNEE_PROVINCENAME = record.getString("CONSIGNEE_PROVINCENAME");
            String CONSIGNEE_CITYNAME = record.getString("CONSIGNEE_CITYNAME");
            String CONSIGNEE_AREANAME = record.getString("CONSIGNEE_AREANAME");
            String DELIVER_DATE = record.getString("DELIVER_DATE");
            String DELIVER_ID = record.getString("DELIVER_ID");
            String DELIVER_NAME = record.getString("DELIVER_NAME");
            String WAYBILL_NO = record.getString("WAYBILL_NO");
            String STATUS = record.getString("STATUS");
            String REMARK = record.getString("REMARK");
            String SPEC = record.getString("SPEC");
            String CHANNEL_ID = record.getString("CHANNEL_ID");
            String CHANNEL_ORDER_NO = record.getString("CHANNEL_ORDER_NO");
            String CUSTOMER_ID = record.getString("CUSTOMER_ID");
            String CREATE_TIME = record.getString("CREATE_TIME");
            String PAY_TIME = record.getString("PAY_TIME");
            String TOTAL_AMOUNT = record.getString("TOTAL_AMOUNT");
            String ORDER_AMOUNT = record.getString("ORDER_AMOUNT");
            String PAY_AMOUNT = record.getString("PAY_AMOUNT");
            String DELIVER_COUNT = record.getString("DELIVER_COUNT");
            String ORDER_CLASS = record.getString("ORDER_CLASS");
            String PICKUP_TIME = record.getString("PICKUP_TIME");
            String DC_ID = record.getString("DC_ID");
            String ORDER_SOURCE = record.getString("ORDER_SOURCE");
            // An empty payment time falls back to the creation time.
            if ("".equals(PAY_TIME))
                PAY_TIME = CREATE_TIME;
            //产品组相关
            RecordSet prors = Q.list("SELECT ORDER_NO,GROUP_TYPE,GROUP_ID,PRODUCT_ID,PRODUCT_NAME,QUANTITY FROM "
                    + "`t_mall_order_group_product` WHERE ORDER_NO='" + esc(ORDER_NO) + "'");
            // Each product row becomes GROUP_TYPE_GROUP_ID_PRODUCT_ID_PRODUCT_NAME_QUANTITY, and
            // the rows are joined by "|", e.g. "1_0_P1_Milk_2|2_5_P2_Bread_1". An empty group id
            // is written as 0.
            String ORDER_PRODUCT_INFO = "";
            for (Record r : prors) {
                String GROUP_TYPE = r.getString("GROUP_TYPE");
                String GROUP_ID = r.getString("GROUP_ID");
                if ("".equals(GROUP_ID))
                    GROUP_ID = "0";
                String PRODUCT_ID = r.getString("PRODUCT_ID");
                String PRODUCT_NAME = r.getString("PRODUCT_NAME");
                // Pipes are stripped from names so "|" only ever separates entries.
                PRODUCT_NAME = PRODUCT_NAME.replace("|", "");
                String QUANTITY = r.getString("QUANTITY");
                String info = GROUP_TYPE + "_" + GROUP_ID + "_" + PRODUCT_ID + "_" + PRODUCT_NAME + "_" + QUANTITY + "|";
                ORDER_PRODUCT_INFO += info;
            }
            // Removes the "|" left after the last entry. With no product rows, the string stays
            // empty.
            if (ORDER_PRODUCT_INFO != "") {
                ORDER_PRODUCT_INFO = ORDER_PRODUCT_INFO.substring(0, ORDER_PRODUCT_INFO.length() - 1);
            } else {
                ORDER_PRODUCT_INFO = "";
            }

            //包裹相关
            RecordSet pacrs = Q.list("SELECT * FROM `t_mall_order_package` WHERE ORDER_NO='" + esc(ORDER_NO) + "'");
            // The order's package rows are stored as one JSON text.
            String ORDER_PACKAGE_INFO = JsonUtils.toJson(pacrs, false);
            // Each order is inserted on its own and at once, so a failed insert does not stop or
            // undo the others.
            boolean b = SqlEx.insert("t_mall_order_details")
                    .column("ORDER_NO", "ORDER_MAIN_NO", "CONSIGNEE_NAME", "CONSIGNEE_TEL", "CONSIGNEE_PHONE", "CONSIGNEE_ADDR", "CONSIGNEE_HOUSENUM", "CONSIGNEE_PROVINCENAME", "CONSIGNEE_CITYNAME",
                            "CONSIGNEE_AREANAME", "DELIVER_DATE", "DELIVER_ID", "DELIVER_NAME", "WAYBILL_NO", "STATUS", "REMARK", "SPEC", "CHANNEL_ID", "CHANNEL_ORDER_NO", "CUSTOMER_ID", "CREATE_TIME", "PAY_TIME",
                            "TOTAL_AMOUNT", "ORDER_AMOUNT", "PAY_AMOUNT", "DELIVER_COUNT", "ORDER_CLASS", "PICKUP_TIME", "DC_ID", "ORDER_PRODUCT_INFO", "ORDER_PACKAGE_INFO", "ORDER_SOURCE")
                    .value(ORDER_NO, ORDER_MAIN_NO, CONSIGNEE_NAME, CONSIGNEE_TEL, CONSIGNEE_PHONE, CONSIGNEE_ADDR, CONSIGNEE_HOUSENUM, CONSIGNEE_PROVINCENAME, CONSIGNEE_CITYNAME, CONSIGNEE_AREANAME, DELIVER_DATE,
                            DELIVER_ID, DELIVER_NAME, WAYBILL_NO, STATUS, REMARK, SPEC, CHANNEL_ID, CHANNEL_ORDER_NO, CUSTOMER_ID, CREATE_TIME, PAY_TIME, TOTAL_AMOUNT, ORDER_AMOUNT, PAY_AMOUNT, DELIVER_COUNT, ORDER_CLASS, PICKUP_TIME, DC_ID, ORDER_PRODUCT_INFO, ORDER_PACKAGE_INFO, ORDER_SOURCE)
                    .toResult();
            // Failed order numbers accumulate comma-terminated, e.g. "A1,B2,".
            if (!b) failedOrderNo += ORDER_NO + ",";
        }
        // Returns the all-imported message only when no insert failed. Otherwise it returns the
        // failure message followed by the failed order list.
        if ("".equals(failedOrderNo)) {
            return "成功导入所有订单";
        } else {
            return "导入失败的订单为：" + failedOrderNo;
        }
    }
}
