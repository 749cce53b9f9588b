package com.mirifen.repertory.mallactive;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.SQLExecutorBase;
import java.text.MessageFormat;

public class MallActiveImpl extends SQLExecutorBase implements MallActiveLogic, Initializable {
   @Override
   public RecordSet getCustomerActiveBDOrderDetail(String startTime,String endTime,String orderNo) {
        SQLExecutor se = getSqlExecutor_Read();
        String sql = " ";
        RecordSet recs = new RecordSet();
        try {
            // The start bound is inclusive and the end bound exclusive. The order number must
            // match exactly.
            sql = "SELECT c.NICK_NAME, om.ORDER_MAIN_NO,om.`STATUS`,om.TOTAL_AMOUNT,om.CREATE_TIME,o.CONSIGNEE_NAME,p.ISSUCCESS,p.TRADE_NO,p.PAYTYPE_ID,ct.TICKET_NO,p.PAYTYPE_NAME,p.PAYAMOUNT from t_mall_order_main om \n" +
                    "join t_mall_order_pay p on om.ORDER_MAIN_NO=p.ORDER_MAIN_NO \n" +
                    "INNER JOIN t_mall_order o on om.ORDER_MAIN_NO=o.ORDER_MAIN_NO\n" +
                    "join t_mall_customer c on c.CUSTOMER_ID=om.CUSTOMER_ID\n" +
                    "LEFT JOIN t_mall_cashticket ct on ct.TICKET_NO=p.CASHTICKET_NO\n" +
                    " where om.CREATE_TIME>='" + sqlValue(startTime) + "' and om.CREATE_TIME<'" + sqlValue(endTime) + "' and om.ORDER_MAIN_NO='" + sqlValue(orderNo) + "' ORDER BY om.CREATE_TIME desc  ";
            log.info("顾客订单支付详细sql=" + sql);
            return se.executeRecordSet(sql);

        } catch (Exception e) {
            e.printStackTrace();
            return recs;
        }
    }

    @Override
    public RecordSet getOrderCouponDetail(String orderNo) {
        SQLExecutor se = getSqlExecutor_Read();
        String sql = " ";
        RecordSet recs = new RecordSet();
        try {
            // Only successful payments of PAYTYPE_ID 3 are returned, joined to the customer ticket
            // used.
            sql = "SELECT  om.ORDER_MAIN_NO,om.`STATUS`,om.TOTAL_AMOUNT,om.CREATE_TIME,p.ISSUCCESS,p.TRADE_NO,p.PAYTYPE_ID,ct.TICKET_ID,p.PAYTYPE_NAME,p.PAYAMOUNT from t_mall_order_main om " +
                    " join t_mall_order_pay p on om.ORDER_MAIN_NO=p.ORDER_MAIN_NO " +
                    "  JOIN t_mall_cashticket_customer ct on ct.TICKET_CUSTOMER_ID=p.CASHTICKET_ID " +
                    " where  om.ORDER_MAIN_NO='" + sqlValue(orderNo) + "'  and p.PAYTYPE_ID=3  and p.ISSUCCESS=1  ";
            log.info("顾客优惠券支付记录sql=" + sql);
            return se.executeRecordSet(sql);

        } catch (Exception e) {
            e.printStackTrace();
            return recs;
        }
    }
   @Override
   public Record getActiveAnalysisBD(Context ctx,String activeNo,String startTime,String endTime) {
        SQLExecutor se = getSqlExecutor_Read();
        String sql0 = "select {0} from(\n" +
                "select '' LEVEL,t3.ACTIVE_NO,t3.ACTIVE_NAME,t2.QRCODE_NAME,'' cc,0 ssfc,sum(t1.SCAN_COUNT) SCAN_COUNT,\n" +
                "(sum(t1.SUCCESS_SHARE_COUNT)/sum(t1.SCAN_COUNT))*100 yxl,sum(t1.SUCCESS_SHARE_COUNT) SUCCESS_SHARE_COUNT,\n" +
                "(sum(t1.SHARE_UV1)/sum(t1.SUCCESS_SHARE_COUNT)) dkl, (sum(t1.PAY_CLICK2)/sum(t1.FIRST_PAGE_UV))*100 shouyzhl," +
                "sum(t1.COUPON_NUM1) COUPON_NUM1,sum(t1.COUPON_NUM2) COUPON_NUM2,sum(t1.ORALLY_NUM1) ORALLY_NUM1," +
                "sum(t1.ORALLY_NUM2) ORALLY_NUM2,sum(t1.NO_COUPON_NUM) NO_COUPON_NUM,sum(t1.ALL_LEVEL_NUM) ALL_LEVEL_NUM," +
                "sum(t1.OTHER_LEVEL_NUM) OTHER_LEVEL_NUM,sum(t1.COUPON1_NUM) COUPON1_NUM,sum(t1.COUPON2_NUM) COUPON2_NUM,sum(t1.LIMIT_ACTIVE_NUM) LIMIT_ACTIVE_NUM," +
                "sum(t1.SUBSCRIBE_COUNT) SUBSCRIBE_COUNT,((sum(t1.CASH_USED_COUNT_FIRST)+sum(t1.COUPON_NUM2)+sum(t1.ORALLY_NUM1)+sum(t1.ORALLY_NUM2))/(sum(t1.SUCCESS_SHARE_COUNT)|1)*100) scgmxs," +
                "((sum(t1.CASH_USED_COUNT_FIRST)+sum(t1.COUPON_NUM2)+sum(t1.ORALLY_NUM1)+sum(t1.ORALLY_NUM2)" +
                "+sum(t1.OTHER_LEVEL_NUM)+sum(t1.COUPON1_NUM)+sum(t1.COUPON2_NUM)" +
                "+sum(t1.LIMIT_ACTIVE_NUM))/(sum(t1.SUCCESS_SHARE_COUNT)|1)*100) qcgmxs," +
                "(sum(t1.PAY_COUNT)/sum(t1.FIRST_PAGE_UV))*100 gmzhl,sum(t1.PAY_COUNT) npgms " +
                ",(sum(t1.CASH_USED_COUNT_FIRST)/sum(t1.PAY_COUNT))*100 shiyzhl " +
                ",sum(CASH_USED_COUNT_FIRST) npsys ,(sum(CASH_USED_COUNT_FIRST)/sum(t1.SUCCESS_SHARE_COUNT)) gmxs " +
                "from t_mall_active_total t1 inner join t_mall_active_qrcode t2 on t1.BIND_CODE=t2.BIND_CODE\n" +
                " INNER JOIN t_mall_active t3 on t2.ACTIVE_NO=t3.ACTIVE_NO where t3.ACTIVE_TYPE=1 $1\n" +
                " GROUP BY t3.ACTIVE_NO,t3.ACTIVE_NAME,t2.QRCODE_NAME) t2 ";
        String where = "";
        // An empty activeNo means all activities of ACTIVE_TYPE 1 are included.
        if (activeNo.length() > 0) {
            where += " AND t2.ACTIVE_NO='" + sqlValue(activeNo) + "' ";
        }
        if (startTime.length() > 0) {
            where += " AND t1.CREATE_TIME >= '" + sqlValue(startTime) + "' ";
        }
        if(endTime.length()>0){
            where+=" AND t1.CREATE_TIME <= '"+sqlValue(endTime)+"' ";
        }
        // The filters are inserted inside the grouped subquery, so they restrict rows before
        // summing.
        sql0=sql0.replace("$1",where);
        // MessageFormat treats a single quote as an escape character, so every quote is doubled
        // first so that it comes out as one literal quote. For example, 'x' becomes ''x'' here and
        // 'x' again after format. Values already escaped by sqlValue are doubled here and then
        // halved back by format.
        sql0 = sql0.replace("'", "''");
        String soldListColumn = "'" + DateUtils.formatDate(startTime, "MM月dd日") + "-" + DateUtils.formatDate(endTime, "MM月dd日") + "' as CREATE_TIME,t2.* ";
        // Only {0} in the pattern is substituted. The inserted column text is not parsed as a
        // pattern, so its single quotes stay as they are.
        String sql = MessageFormat.format(sql0, soldListColumn);
        // Rows are ordered by the gmxs ratio, highest first.
        sql = sql+ " ORDER BY t2.gmxs desc ";
        RecordSet recs = se.executeRecordSet(sql, null);
        Record out_rec = new Record();
        out_rec.put("DATAS", recs);
        return out_rec;

    }

    @Override
    public Record getActiveData4Version(String activeNo, String startTime, String endTime, Integer page,Integer count) {
        // If the scalar query returns no row, the version name falls back to an empty string.
        String sql_version="select t4.VERSION_DETAIL_NAME from t_mall_release_version_detail t4  where  t4.VERSION=''  ORDER BY  t4.CREATE_TIME desc  limit 1";
        Object object= getSqlExecutor_Read().executeScalar(sql_version);
        String VERSION_DETAIL_NAME=object==null?"":object.toString();
        String sql0 = "select {0} from(\n" +
                "SELECT '' LEVEL,T.ACTIVE_NO,T.ACTIVE_NAME,T.QRCODE_NAME,T.VERSION_DETAIL_NAME,'' cc,0 ssfc,sum(T.SCAN_COUNT) SCAN_COUNT,\n" +
                "sum(T.SUCCESS_SHARE_COUNT) SUCCESS_SHARE_COUNT,\n" +
                "sum(T.SHARE_UV1) SHARE_UV1,sum(T.PAY_ALL_COUNT) PAY_ALL_COUNT,sum(T.SHARE_UV2) SHARE_UV2,\n" +
                "(sum(T.SUCCESS_SHARE_COUNT)/sum(T.SUCCESS_SHARE_COUNT))*100 yxl,\n"+
                "(sum(T.SHARE_UV1)+sum(T.SHARE_UV2))/sum(T.SUCCESS_SHARE_COUNT) dkl,\n"+//分享打开次数/分享有效次数
                "(sum(T.PAY_ALL_COUNT)/sum(T.SUCCESS_SHARE_COUNT))*100 dtcyhdzh,sum(T.NEWS_CLICK) NEWS_CLICK,sum(T.CASH_USED_COUNT) CASH_USED_COUNT,\n"+
                "sum(T.FIRST_PAGE_UV) FIRST_PAGE_UV,\n" +
                "sum(IFNULL(T.CORPORATE_NUM,0)) CORPORATE_NUM,\n" +
                "(sum(T.PAY_CLICK2)/sum(T.FIRST_PAGE_UV))*100 as syzhl, \n"+
                "(sum(T.PAY_CLICK1))/(sum(T.PAY_CLICK2))*100 bdyzhl, sum(T.PAY_ALL_COUNT)/sum(T.PAY_CLICK1)*100 cgzfl,\n"+
                "(sum(T.INVITE__PAGE_SHARE_COUNT))/(sum(T.PAY_ALL_COUNT))*100 yqyzhl, \n"+
                "(sum(T.CASH_USED_COUNT)/sum(T.PAY_ALL_COUNT))*100 yhqghl,(sum(T.PAY_ALL_COUNT)/sum(T.SCAN_COUNT))*100 cbb,\n"+
                "sum(T.PAY_COUNT) PAY_COUNT,sum(T.INVITE_UV)/sum(T.PAY_ALL_COUNT) cgyqbl,sum(T.INVITE_COUNT)/sum(T.INVITE_UV) yqxs   from " +

                "( select '' LEVEL,t3.ACTIVE_NO,t3.ACTIVE_NAME,t1.CREATE_TIME,t2.QRCODE_NAME,'"+sqlValue(VERSION_DETAIL_NAME)+"' VERSION_DETAIL_NAME,  t1.SCAN_COUNT,t1.SUCCESS_SHARE_COUNT,"+
                " t1.SHARE_UV1,t1.PAY_CLICK2,t1.FIRST_PAGE_UV,t1.COUPON_NUM1,t1.COUPON_NUM2,t1.ORALLY_NUM1,"+
                " t1.ORALLY_NUM2,t1.NO_COUPON_NUM,t1.ALL_LEVEL_NUM,t1.OTHER_LEVEL_NUM,t1.COUPON1_NUM,t1.COUPON2_NUM,t1.LIMIT_ACTIVE_NUM,t1.PAY_COUNT,"+
                "t1.CASH_USED_COUNT_FIRST,t1.VERSION_DETAIL_ID,t1.BIND_CODE,t1.PAY_ALL_COUNT,t1.SHARE_UV2,t1.NEWS_CLICK,t1.CASH_USED_COUNT,t1.CORPORATE_NUM,"+
                "t1.PAY_CLICK1,t1.INVITE__PAGE_SHARE_COUNT,t1.INVITE_UV,t1.INVITE_COUNT from t_mall_active_total t1 inner join t_mall_active_qrcode t2" +
                " on t1.BIND_CODE=t2.BIND_CODE INNER JOIN t_mall_active t3 on t2.ACTIVE_NO=t3.ACTIVE_NO where t3.ACTIVE_TYPE=1 and t1.VERSION_DETAIL_ID=''   $1 " +
                " UNION all select '' LEVEL,t3.ACTIVE_NO,t3.ACTIVE_NAME,t1.CREATE_TIME,t2.QRCODE_NAME, t4.VERSION_DETAIL_NAME ,t1.SCAN_COUNT,t1.SUCCESS_SHARE_COUNT," +
                " t1.SHARE_UV1,t1.PAY_CLICK2,t1.FIRST_PAGE_UV,t1.COUPON_NUM1,t1.COUPON_NUM2,t1.ORALLY_NUM1,"+
                " t1.ORALLY_NUM2,t1.NO_COUPON_NUM,t1.ALL_LEVEL_NUM,t1.OTHER_LEVEL_NUM,t1.COUPON1_NUM,t1.COUPON2_NUM,t1.LIMIT_ACTIVE_NUM,t1.PAY_COUNT,"+
                "t1.CASH_USED_COUNT_FIRST,t1.VERSION_DETAIL_ID,t1.BIND_CODE,t1.PAY_ALL_COUNT,t1.SHARE_UV2,t1.NEWS_CLICK,t1.CASH_USED_COUNT,t1.CORPORATE_NUM,"+
                "t1.PAY_CLICK1,t1.INVITE__PAGE_SHARE_COUNT ,t1.INVITE_UV,t1.INVITE_COUNT from t_mall_active_total t1 inner join t_mall_active_qrcode t2" +
                " on t1.BIND_CODE=t2.BIND_CODE INNER JOIN t_mall_active t3 on t2.ACTIVE_NO=t3.ACTIVE_NO JOIN t_mall_release_version_detail t4 on t4.VERSION_DETAIL_ID=t1.VERSION_DETAIL_ID where t3.ACTIVE_TYPE=1  " +
                "  $1) T " +
                "  GROUP BY T.ACTIVE_NO,T.ACTIVE_NAME,T.QRCODE_NAME,T.VERSION_DETAIL_NAME " +
                ") t2  ";
        String where = "";
        // activeNo, startTime and endTime must be non-null because length() is called on them. An
        // empty string leaves that filter out.
        if (activeNo.length() > 0) {
            where += " AND t2.ACTIVE_NO='" + sqlValue(activeNo) + "' ";
        }
        // These conditions apply to t1.CREATE_TIME, and both range bounds are inclusive.
        if (startTime.length() > 0) {
            where += " AND t1.CREATE_TIME >= '" + sqlValue(startTime) + "' ";
        }
        if(endTime.length()>0){
            where+=" AND t1.CREATE_TIME <= '"+sqlValue(endTime)+"' ";
        }
        // String.replace substitutes every occurrence, so both UNION branches receive the same
        // filters.
        sql0=sql0.replace("$1",where);
        // Quotes are doubled so MessageFormat prints them literally. Without this, the quoted
        // filter values and the empty-string literals would lose their quotes.
        sql0 = sql0.replace("'", "''");

        log.info("版本统计count sql="+MessageFormat.format(sql0, "count(1) as COUNT1"));
        // The count runs over the same grouped derived table, so it counts aggregated rows, not
        // raw rows in t_mall_active_total.
        int rowNum = (int) getSqlExecutor_Read().executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt("COUNT1");
        int page_count=0;
        if (rowNum > 0) {
            // This is a ceiling division: 25 rows at 10 per page give 3 pages. count must be
            // non-zero, or this throws ArithmeticException.
            if (rowNum % count == 0)
                page_count = rowNum / count;
            else
                page_count = rowNum / count + 1;
        }
        // The first column is a label built from the two dates formatted as MM月dd日, not a stored
        // time.
        String soldListColumn = "'" + DateUtils.formatDate(startTime, "MM月dd日") + "-" + DateUtils.formatDate(endTime, "MM月dd日") + "' as CREATE_TIME,t2.* ";
        String sql = MessageFormat.format(sql0, soldListColumn);

        int p=0;
        // Pages 0 and 1 both map to the first page. Otherwise the offset is (page-1)*count, so
        // page 3 at 10 per page starts at row 20.
        if(page==0||page==1){
            p=0;
        }else{
            p=(page-1)*count;
        }

        // Sorts by activity and then by version name descending, so the page order is stable
        // across requests.
        sql = sql+ " ORDER BY t2.ACTIVE_NO,t2.VERSION_DETAIL_NAME desc LIMIT "+p+","+count+" ";
        log.info("版本统计 sql="+sql);
        RecordSet recs = getSqlExecutor_Read().executeRecordSet(sql, null);
        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        // Reports page 1 when page 0 was requested, matching the offset used above.
        out_rec.put("CURRENT_PAGE", (page==0||page==1)?1:page);
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);
        return out_rec;

    }

    /**
     * Escapes a value for a single-quoted SQL literal by doubling backslashes and single quotes,
     * so O'Neil becomes O''Neil. Null is returned unchanged.
     */
    private static String sqlValue(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }
}
