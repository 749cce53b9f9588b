/*
 * Serves chart and export queries over channel orders: each query method builds SQL with the SqlEx
 * builder and runs it on the read executor, returning rows grouped by person, product or a
 * caller-chosen column. Text values are quoted after passing through esc, and caller-supplied
 * column names must pass ident. excel_order keeps only orders of the configured channel type and
 * adds per-order totals, province and product lines from OrderUtil lookups.
 */
package com.mirifen.repertory.channel.logic;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.repertory.channel.ChartLogic;
import com.mirifen.repertory.channel.utils.Function;
import com.mirifen.repertory.channel.utils.http.OrderUtil;
import com.mirifen.repertory.channel.utils.http.OrmSQLExecutorBase;
import com.mirifen.repertory.channel.utils.http.Table;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.math.BigDecimal;
import java.util.List;

public class ChartImpl extends OrmSQLExecutorBase implements ChartLogic, Table {
    /**
     * Sums item counts and prices of one day's orders on one product line per responsible person;
     * the left join keeps orders with no matching person row, leaving USER_NAME null.
     */
    @Override
    public RecordSet query_day_group_person(String day, String proLine) {
        String sql = SqlEx.dql().select("sum(PRO_COUNT_ALL) count , sum(PRO_PRICE_ALL) price," +
                "t1.AREA,t2.USER_NAME")
                .from("t_sys_channe_order t1")
                .leftJoin("t_sys_channe_responsible_person t2 on t1.PERSON_ID = t2.PERSON_ID")
                .where("t1.CREATE_DATE = '" + esc(day) + "'")
                .and("t1.PRODUCT_LINE = '" + esc(proLine) + "'")
                .groupBy("t1.PERSON_ID")
                .toString();
        RecordSet recordSet = this.getSqlExecutorExtend_Read().executeRecordSet(sql);
        return recordSet;
    }

    @Override
    public RecordSet query_pro_group(String day, String proLine) {
        String sql = SqlEx.dql().select("SUM(COUNT) count ,sum(PRICE) price,"
                + "PRO_NAME")
                .from("t_sys_channe_order_product")
                .where("CREATE_DATE = '" + esc(day) + "'")
                .and("PRODUCT_LINE ='" + esc(proLine) + "'")
                .groupBy("PRO_ID")
                .toString();
        return this.getSqlExecutorExtend_Read().executeRecordSet(sql);
    }

    @Override
    public RecordSet query_pro_group_beginEnd(String beginDate, String endDate, String proLine) {
        // BETWEEN includes both end dates, so a range whose beginDate equals endDate returns the
        // same rows as query_pro_group for that day.
        String sql = SqlEx.dql().select("SUM(COUNT) count ,sum(PRICE) price,"
                + "PRO_NAME")
                .from("t_sys_channe_order_product")
                .where("CREATE_DATE BETWEEN '" + esc(beginDate) + "' and '" + esc(endDate) + "'")
                .and("PRODUCT_LINE = '" + esc(proLine) + "'")
                .groupBy("PRO_ID")
                .toString();
        return this.getSqlExecutorExtend_Read().executeRecordSet(sql);
    }

    @Override
    public RecordSet query_order_group(String beginDate, String endDate, String group
            , String proLine, String type) {
        // group names a column of the order table, for example PERSON_ID or AREA; ident rejects
        // anything that is not a single word before it reaches GROUP BY.
        String sql = SqlEx.dql().select("sum(PRO_COUNT_ALL) count,sum(PRO_PRICE_ALL) price," +
                "t1.PARTNER_ID,t1.AREA,t2.USER_NAME")
                .from("t_sys_channe_order t1")
                .leftJoin("t_sys_channe_responsible_person t2 ON t1.PERSON_ID = t2.PERSON_ID")
                .where("CREATE_DATE BETWEEN '" + esc(beginDate) + "' and '" + esc(endDate) + "'")
                .and("PRODUCT_LINE ='" + esc(proLine) + "'")
                .groupBy("t1." + ident(group))
                .toString();
        // Wrapping the grouped query as a derived table lets the outer ORDER BY name its aliases,
        // so a type of count or price sorts groups from highest to lowest.
        sql = SqlEx.dql()
                .select("*")
                .from("(" + sql + ") t1")
                .orderBy("t1." + ident(type) + " DESC")
                .toString();
        return this.getSqlExecutorExtend_Read().executeRecordSet(sql);
    }

    @Override
    public Record excel_order(List<String> orderNos) {
        Record pro = new Record();
        RecordSet orders = SqlEx.dql()
                .select("t1.DELIVER_DATE,t1.ORDER_NO,t1.CREATE_DATE , t2.BRAND_NAME ")
                .from("t_sys_channe_order t1")
                .innerJoin("t_sys_channe_partner t2 on t1.PARTNER_ID = t2.PARTNER_ID")
                .innerJoin("t_sys_channe_responsible_person t3 on t3.PERSON_ID = t1.PERSON_ID")
                .where("t1.ORDER_NO IN(" + SqlUtils.joinStrUnique(",", orderNos) + ")")
                .orderBy("t2.BRAND_NAME")
                .toRecordSet();
        // No matching order row means nothing to export, so an empty Record is returned before the
        // lookups below run.
        if (orders.isEmpty()) {
            return new Record();
        }
        RecordSet order = OrderUtil.getOrder_by_orderNos(orderNos,true);
        RecordSet pros = OrderUtil.getChannelOrderPro_by_orderNo(orderNos.toArray(new String[orderNos.size()]));
        // Returning true drops the order from orders, so only orders whose OFFLINE_TYPE_ID equals
        // InventoryConfig.channelId are kept and enriched.
        orders.remove(new Function<Record, Boolean>() {
            @Override
            public Boolean call(Record e) throws ServerException {
                String orderNo = e.getString("ORDER_NO");
                Record order0 = order.findEq("ORDER_NO", orderNo);
                //如果不是渠道订单去除
                int offlineTypeId = (int) order0.getInt("OFFLINE_TYPE_ID");
                if (offlineTypeId != InventoryConfig.channelId) {
                    return true;
                }
                RecordSet pros0 = pros.findsEq("ORDER_NO", orderNo);
                long quantity = 0;
                BigDecimal priceAll = BigDecimal.ZERO;
                for (Record p : pros0) {
                    // pro maps PRO_ID to PRO_NAME across all kept orders; a product seen twice
                    // keeps the last name written.
                    pro.put(p.getString("PRO_ID"), p.getString("PRO_NAME"));
                    //获取单价
                    BigDecimal price = p.getDecimal("PRICE");
                    // Free units count toward QUANTITY but not TOTAL_AMOUNT: PRICE 2.50, COUNT 4,
                    // FREE_QUANTITY 1 gives an amount of 10.00 and a quantity of 5. longValue
                    // drops any fraction of the counts.
                    long count = p.getDecimal("COUNT").longValue();
                    long free = p.getDecimal("FREE_QUANTITY").longValue();
                    //计算总金额
                    priceAll = priceAll.add(price.multiply(new BigDecimal(count)));
                    //计算数量
                    quantity += count + free;
                }
                e.put("QUANTITY", quantity);
                e.put("TOTAL_AMOUNT", priceAll);
                e.put("CONSIGNEE_PROVINCENAME", order0.getString("CONSIGNEE_PROVINCENAME"));
                e.put("pro", pros0);
                return false;
            }
        });
        return Record.of("order", orders, "pro", pro);
    }

    /**
     * Doubles backslashes and single quotes so a value stays inside its quotes, e.g. it's becomes
     * it''s; null returns null, which the callers then concatenate as the text null.
     */
    private static String esc(String s) {
        return s == null ? null : s.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Accepts one or more letters, digits or underscores, so PERSON_ID passes while AREA DESC, an
     * empty string or null throws IllegalArgumentException.
     */
    private static String ident(String s) {
        if (s == null || !s.matches("\\w+")) {
            throw new IllegalArgumentException("invalid column: " + s);
        }
        return s;
    }

}
