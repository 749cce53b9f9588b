/*
 * Builds and runs reporting queries that compare estimate quantities (SJ_COUNT) with occupied
 * quantities (PRO_COUNT) per product, grouped by order type or by partner, and queries that list
 * products whose estimate is used up. Each public method runs its string arguments through
 * escapeSql. It then fills the $-placeholders or positional %n$s slots of one SQL template held in
 * a field and hands the text to Q.list. When the warehouse argument contains a comma, the methods
 * switch to templates that use IN lists and pool figures across the listed warehouses.
 */
package com.mirifen.service.report.logic;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.common.Constants;
import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.repertory.channel.utils.sql.Q;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * No method assigns the template fields below; each call builds a new string from them with
 * replace or String.format, so calls on this Spring-managed bean share no mutable state.
 */
@Repository
public class SkuDepartment {
    /**
     * Single-day, single-warehouse accuracy per order type and product. The first branch starts
     * from occupy rows and LEFT JOINs estimate totals; the second starts from estimate rows and
     * LEFT JOINs occupy totals. A pair matched on both sides yields identical rows, which the
     * outer DISTINCT folds into one. sku is 1 - |occ/yc - 1|: occ 80 and yc 100 give 0.8, occ 120
     * also gives 0.8, and occ 250 gives -0.5. A row with no match on the other side has NULL occ
     * or yc, so its sku is NULL.
     */
    String day_department_estimate_kpi =
            "SELECT DISTINCT * FROM ((" +
            " SELECT  sum(t1.PRO_COUNT) occ, t2.SJ_COUNT yc, 1 - ABS(( sum(t1.PRO_COUNT) / t2.SJ_COUNT ) - 1 ) sku,t1.OCCUPY_TYPE type, t1.PRO_ID " +
            "FROM t_sys_product_occupy_channel t1 LEFT JOIN ( SELECT SUM(SJ_COUNT) SJ_COUNT, PRO_ID, SJ_TYPE, KW_ID " +
            "FROM t_sys_product_kc_estimate WHERE YEAR_MONTH_DAY = '$date' " +
            " GROUP BY KW_ID, SJ_TYPE, PRO_ID )" +
            " t2 ON ( t1.PRO_ID = t2.PRO_ID AND t1.OCCUPY_TYPE = t2.SJ_TYPE AND t1.KW_ID = t2.KW_ID ) " +
            "WHERE OCCUPY_DATE = '$date' AND t1.KW_ID = '$kwId' $proId " +
            "GROUP BY t1.KW_ID, t1.OCCUPY_TYPE, t1.PRO_ID " +
            ") " +
            "UNION ALL ( " +
            "SELECT t2.OCC_COUNT occ, sum(t1.SJ_COUNT) yc, 1 - ABS((t2.OCC_COUNT / t1.SJ_COUNT) - 1 ) sku, t1.SJ_TYPE type, t1.PRO_ID " +
            "FROM t_sys_product_kc_estimate t1 LEFT JOIN ( SELECT SUM(PRO_COUNT) OCC_COUNT, PRO_ID, OCCUPY_TYPE, KW_ID " +
            "FROM t_sys_product_occupy_channel WHERE occupy_date = '$date' GROUP BY KW_ID, OCCUPY_TYPE, PRO_ID " +
            ") t2 ON ( t1.PRO_ID = t2.PRO_ID AND t2.OCCUPY_TYPE = t1.SJ_TYPE AND t1.KW_ID = t2.KW_ID ) " +
            "WHERE YEAR_MONTH_DAY = '$date' AND t1.KW_ID = '$kwId'  $proId " +
            "GROUP BY t1.KW_ID, t1.SJ_TYPE, t1.PRO_ID " +
            ")) t";
    /**
     * Same shape as the single-day department query, but both tables are filtered by the inclusive
     * range $date1..$date2. occ and yc are therefore totals over the whole range before the ratio
     * is taken.
     */
    String day_department_estimate_kpi_temp =
            "SELECT DISTINCT * FROM ((" +
                    " SELECT  sum(t1.PRO_COUNT) occ, t2.SJ_COUNT yc, 1 - ABS(( sum(t1.PRO_COUNT) / t2.SJ_COUNT ) - 1 ) sku,t1.OCCUPY_TYPE type, t1.PRO_ID " +
                    "FROM t_sys_product_occupy_channel t1 LEFT JOIN ( SELECT SUM(SJ_COUNT) SJ_COUNT, PRO_ID, SJ_TYPE, KW_ID " +
                    "FROM t_sys_product_kc_estimate WHERE YEAR_MONTH_DAY >= '$date1' and YEAR_MONTH_DAY <= '$date2' " +
                    " GROUP BY KW_ID, SJ_TYPE, PRO_ID )" +
                    " t2 ON ( t1.PRO_ID = t2.PRO_ID AND t1.OCCUPY_TYPE = t2.SJ_TYPE AND t1.KW_ID = t2.KW_ID ) " +
                    "WHERE OCCUPY_DATE >= '$date1' and OCCUPY_DATE <= '$date2' AND t1.KW_ID = '$kwId' $proId " +
                    "GROUP BY t1.KW_ID, t1.OCCUPY_TYPE, t1.PRO_ID " +
                    ") " +
                    "UNION ALL ( " +
                    "SELECT t2.OCC_COUNT occ, sum(t1.SJ_COUNT) yc, 1 - ABS((t2.OCC_COUNT / t1.SJ_COUNT) - 1 ) sku, t1.SJ_TYPE type, t1.PRO_ID " +
                    "FROM t_sys_product_kc_estimate t1 LEFT JOIN ( SELECT SUM(PRO_COUNT) OCC_COUNT, PRO_ID, OCCUPY_TYPE, KW_ID " +
                    "FROM t_sys_product_occupy_channel WHERE occupy_date >= '$date1' and occupy_date <= '$date2' GROUP BY KW_ID, OCCUPY_TYPE, PRO_ID " +
                    ") t2 ON ( t1.PRO_ID = t2.PRO_ID AND t2.OCCUPY_TYPE = t1.SJ_TYPE AND t1.KW_ID = t2.KW_ID ) " +
                    "WHERE YEAR_MONTH_DAY >= '$date1' and YEAR_MONTH_DAY <= '$date2' AND t1.KW_ID = '$kwId'  $proId " +
                    "GROUP BY t1.KW_ID, t1.SJ_TYPE, t1.PRO_ID " +
                    ")) t";

    /**
     * Partner form of the department query: it joins and groups by PARTNER_NO, returned as type,
     * against the per-partner estimate table. Its columns are in the same order in both UNION ALL
     * branches, as the union requires.
     */
    String day_channel_estimate_kpi =
            "SELECT DISTINCT * FROM ((" +
            " SELECT 1 - ABS(( sum(t1.PRO_COUNT) / t2.SJ_COUNT ) - 1 ) sku, sum(t1.PRO_COUNT) occ, t2.SJ_COUNT yc, t1.PARTNER_NO type, t1.PRO_ID " +
            "FROM t_sys_product_occupy_channel t1 LEFT JOIN ( SELECT SUM(SJ_COUNT) SJ_COUNT, PRO_ID, PARTNER_NO, KW_ID " +
            "FROM t_sys_product_kc_estimate_channel WHERE YEAR_MONTH_DAY = '$date' " +
            "GROUP BY KW_ID, PARTNER_NO, PRO_ID " +
            ") t2 ON ( t1.PRO_ID = t2.PRO_ID AND t1.PARTNER_NO = t2.PARTNER_NO AND t1.KW_ID = t2.KW_ID ) " +
            "WHERE OCCUPY_DATE = '$date' AND t1.KW_ID = '$kwId' $proId " +
            "GROUP BY t1.KW_ID, t1.PARTNER_NO, t1.PRO_ID " +
            ") UNION ALL ( " +
            "SELECT 1 - ABS((t2.OCC_COUNT / t1.SJ_COUNT) - 1 ) sku, t2.OCC_COUNT occ, sum(t1.SJ_COUNT) yc, t1.PARTNER_NO type, t1.PRO_ID " +
            "FROM t_sys_product_kc_estimate_channel t1 LEFT JOIN ( SELECT SUM(PRO_COUNT) OCC_COUNT, PRO_ID, PARTNER_NO, KW_ID " +
            "FROM t_sys_product_occupy_channel WHERE occupy_date = '$date' GROUP BY KW_ID, PARTNER_NO, PRO_ID " +
            ") t2 ON ( t1.PRO_ID = t2.PRO_ID AND t2.PARTNER_NO = t1.PARTNER_NO AND t1.KW_ID = t2.KW_ID ) " +
            "WHERE YEAR_MONTH_DAY = '$date' AND t1.KW_ID = '$kwId' $proId " +
            "GROUP BY t1.KW_ID, t1.PARTNER_NO, t1.PRO_ID " +
            ")) t";
    /**
     * Date-range form of the partner query; $date1 and $date2 bound both tables inclusively.
     */
    String day_channel_estimate_kpi_temp =
            "SELECT DISTINCT * FROM ((" +
                    " SELECT 1 - ABS(( sum(t1.PRO_COUNT) / t2.SJ_COUNT ) - 1 ) sku, sum(t1.PRO_COUNT) occ, t2.SJ_COUNT yc, t1.PARTNER_NO type, t1.PRO_ID " +
                    "FROM t_sys_product_occupy_channel t1 LEFT JOIN ( SELECT SUM(SJ_COUNT) SJ_COUNT, PRO_ID, PARTNER_NO, KW_ID " +
                    "FROM t_sys_product_kc_estimate_channel WHERE YEAR_MONTH_DAY >= '$date1' AND YEAR_MONTH_DAY <= '$date2' " +
                    "GROUP BY KW_ID, PARTNER_NO, PRO_ID " +
                    ") t2 ON ( t1.PRO_ID = t2.PRO_ID AND t1.PARTNER_NO = t2.PARTNER_NO AND t1.KW_ID = t2.KW_ID ) " +
                    "WHERE OCCUPY_DATE >= '$date1' AND OCCUPY_DATE <= '$date2' AND t1.KW_ID = '$kwId' $proId " +
                    "GROUP BY t1.KW_ID, t1.PARTNER_NO, t1.PRO_ID " +
                    ") UNION ALL ( " +
                    "SELECT 1 - ABS((t2.OCC_COUNT / t1.SJ_COUNT) - 1 ) sku, t2.OCC_COUNT occ, sum(t1.SJ_COUNT) yc, t1.PARTNER_NO type, t1.PRO_ID " +
                    "FROM t_sys_product_kc_estimate_channel t1 LEFT JOIN ( SELECT SUM(PRO_COUNT) OCC_COUNT, PRO_ID, PARTNER_NO, KW_ID " +
                    "FROM t_sys_product_occupy_channel WHERE occupy_date >= '$date1' AND occupy_date <= '$date2' GROUP BY KW_ID, PARTNER_NO, PRO_ID " +
                    ") t2 ON ( t1.PRO_ID = t2.PRO_ID AND t2.PARTNER_NO = t1.PARTNER_NO AND t1.KW_ID = t2.KW_ID ) " +
                    "WHERE YEAR_MONTH_DAY >= '$date1' AND YEAR_MONTH_DAY <= '$date2' AND t1.KW_ID = '$kwId' $proId " +
                    "GROUP BY t1.KW_ID, t1.PARTNER_NO, t1.PRO_ID " +
                    ")) t";
    /**
     * Positional slots are %1$s for the occupy date, %2$s for the estimate date, %3$s for the
     * warehouse and %4$s for the order type. sub is the summed estimate minus the occupied
     * quantity, with a missing occupy row counted as 0, and only rows with sub <= 0 are kept. For
     * example, estimate 50 with 60 occupied gives -10 and is kept, while estimate 50 with nothing
     * occupied gives 50 and is dropped.
     */
    String day_estimate_duanhuoduanhuo = " SELECT sub,PRO_ID FROM (SELECT  sum(t1.SJ_COUNT)  - ifnull(t2.OCC_COUNT,0) sub, t1.SJ_TYPE type, t1.PRO_ID " +
            "FROM t_sys_product_kc_estimate t1 LEFT JOIN ( SELECT SUM(PRO_COUNT) OCC_COUNT, PRO_ID, OCCUPY_TYPE,KW_ID " +
            "FROM t_sys_product_occupy WHERE occupy_date = '%1$s' GROUP BY KW_ID,OCCUPY_TYPE, PRO_ID ) t2 ON ( t1.PRO_ID = t2.PRO_ID AND t2.OCCUPY_TYPE = t1.SJ_TYPE AND t1.KW_ID = t2.KW_ID )" +
            " WHERE YEAR_MONTH_DAY = '%2$s'   AND t1.KW_ID = '%3$s' AND t1.SJ_TYPE = '%4$s' GROUP BY t1.SJ_TYPE, t1.PRO_ID ) t where t.sub <= 0";
    /**
     * Same shortfall check as the previous template, but it reads t_sys_product_kc_sj instead of
     * the estimate table.
     */
    String day_kc_duanhuoduanhuo= " SELECT sub,PRO_ID FROM (SELECT  sum(t1.SJ_COUNT)  - ifnull(t2.OCC_COUNT,0) sub, t1.SJ_TYPE type, t1.PRO_ID " +
            "FROM t_sys_product_kc_sj t1 LEFT JOIN ( SELECT SUM(PRO_COUNT) OCC_COUNT, PRO_ID, OCCUPY_TYPE,KW_ID " +
            "FROM t_sys_product_occupy WHERE occupy_date = '%1$s' GROUP BY KW_ID,OCCUPY_TYPE, PRO_ID ) t2 ON ( t1.PRO_ID = t2.PRO_ID AND t2.OCCUPY_TYPE = t1.SJ_TYPE AND t1.KW_ID = t2.KW_ID ) " +
            "WHERE YEAR_MONTH_DAY = '%2$s'   AND t1.KW_ID = '%3$s'  AND t1.SJ_TYPE = '%4$s' GROUP BY t1.SJ_TYPE, t1.PRO_ID ) t where t.sub <= 0";
    String day_weixin_esti="SELECT " +
            "t1.PRO_ID, t1.YEAR_MONTH_DAY date, t1.SJ_COUNT yc, t2.PRO_COUNT occ, t1.SJ_COUNT - t2.PRO_COUNT sub, t3.SJ_COUNT kc " +
            "FROM `t_sys_product_kc_estimate` t1 LEFT JOIN t_sys_product_occupy_sum t2 ON ( t1.SJ_TYPE = t2.OCCUPY_TYPE AND t1.KW_ID = t2.KW_ID " +
            "AND t1.PRO_ID = t2.PRO_ID AND t1.YEAR_MONTH_DAY = t2.OCCUPY_DATE ) " +
            "LEFT JOIN t_sys_product_kc_sj t3 ON ( t1.SJ_TYPE = t3.SJ_TYPE AND t1.KW_ID = t3.KW_ID " +
            "AND t1.PRO_ID = t3.PRO_ID AND t1.YEAR_MONTH_DAY = t3.YEAR_MONTH_DAY ) " +
            "WHERE t1.SJ_TYPE = %1$s AND t1.KW_ID = '%2$s' " +
            "AND t1.YEAR_MONTH_DAY >= '%3$s' AND t1.YEAR_MONTH_DAY <= '%4$s' " +
            "AND t1.SJ_COUNT > 0 AND t1.SJ_COUNT - t2.PRO_COUNT <= 0";
    /**
     * Per-day rows for one partner, order type and warehouse. The inner query totals occupied
     * quantity per day and product. The outer query keeps days where the estimate is positive and
     * the estimate minus the occupied quantity is zero or less. With no matching occupy row,
     * t2.PRO_COUNT is NULL, the last condition is not true, and the row drops out. For example, yc
     * 30 with occ 35 gives sub -5 and is returned, while yc 30 with occ 20 is not.
     */
    String day_weixin_esti0="SELECT " +
            "t1.PRO_ID, t1.YEAR_MONTH_DAY date, t1.SJ_COUNT yc, t2.PRO_COUNT occ, t1.SJ_COUNT - t2.PRO_COUNT sub, t3.SJ_COUNT kc " +
            "FROM `t_sys_product_kc_estimate_channel` t1 LEFT JOIN ( " +
            "SELECT SUM(PRO_COUNT) PRO_COUNT, PRO_ID, OCCUPY_DATE FROM t_sys_product_occupy_channel t1 " +
            "WHERE t1.OCCUPY_TYPE = '$typeId' " +
            "AND t1.KW_ID = '$kwId' " +
            "AND t1.OCCUPY_DATE >= '$beginEstDate' AND t1.OCCUPY_DATE <= '$endEstDate' AND t1.PARTNER_NO = '$partnerNo' " +
            "GROUP BY t1.OCCUPY_DATE, t1.PRO_ID ) t2 ON ( t1.PRO_ID = t2.PRO_ID AND t1.YEAR_MONTH_DAY = t2.OCCUPY_DATE ) " +
            "LEFT JOIN t_sys_product_kc_sj_channel t3 ON ( t1.KW_ID = t3.KW_ID " +
            "AND t1.PRO_ID = t3.PRO_ID AND t1.YEAR_MONTH_DAY = t3.YEAR_MONTH_DAY AND t3.PARTNER_NO = '$partnerNo' ) " +
            "WHERE t1.SJ_TYPE = '$typeId' AND t1.PARTNER_NO = '$partnerNo'" +
            " AND t1.KW_ID = '$kwId' " +
            "AND t1.YEAR_MONTH_DAY >= '$beginEstDate' AND t1.YEAR_MONTH_DAY <= '$endEstDate' " +
            "AND t1.SJ_COUNT > 0 " +
            "AND t1.SJ_COUNT - t2.PRO_COUNT <= 0";
    /**
     * Totals PRO_COUNT per order type and partner over an inclusive date range, then adds the
     * partner's brand name and the order type's name; lookups with no match leave those names
     * NULL. Because the outer GROUP BY includes the total c, two inner groups with the same names
     * and the same total become one row.
     */
    String channelOutQuantity="SELECT t1.c quantity, t3.OFFLINE_TYPE_NAME, t2.BRAND_NAME " +
            "FROM ( SELECT SUM(PRO_COUNT) c, OCCUPY_TYPE, PARTNER_NO " +
            "FROM t_sys_product_occupy_channel WHERE OCCUPY_DATE >= '$beginDate' AND OCCUPY_DATE <= '$endDate' " +
            "GROUP BY OCCUPY_TYPE, PARTNER_NO ) t1 " +
            "LEFT JOIN t_sys_channe_partner t2 ON t1.PARTNER_NO = t2.PARTNER_NUMBER " +
            "LEFT JOIN t_offline_order_type t3 ON t1.OCCUPY_TYPE = t3.OFFLINE_TYPE_ID GROUP BY t3.OFFLINE_TYPE_NAME, t2.BRAND_NAME, t1.c";

    /**
     * Occupy-side half for several warehouses. $kwId goes inside IN (...), and KW_ID is absent
     * from the grouping and join keys, so figures for a type and product are summed across all
     * listed warehouses. The caller merges this result with the estimate-side half in memory
     * rather than by UNION ALL.
     */
    String day_department_estimate_kpi_mutikw_left=" SELECT sum(t1.PRO_COUNT) occ, t2.SJ_COUNT yc, 1 - ABS(( sum(t1.PRO_COUNT) / t2.SJ_COUNT ) - 1 ) sku, t1.OCCUPY_TYPE type, t1.PRO_ID " +
            "FROM t_sys_product_occupy_channel t1 LEFT JOIN ( SELECT SUM(SJ_COUNT) SJ_COUNT, PRO_ID, SJ_TYPE, KW_ID " +
            "FROM t_sys_product_kc_estimate WHERE YEAR_MONTH_DAY = '$date' " +
            "AND KW_ID IN ($kwId) GROUP BY SJ_TYPE, PRO_ID )" +
            " t2 ON ( t1.PRO_ID = t2.PRO_ID AND t1.OCCUPY_TYPE = t2.SJ_TYPE ) " +
            "WHERE OCCUPY_DATE = '$date' AND t1.KW_ID IN ($kwId) $proId " +
            "GROUP BY t1.OCCUPY_TYPE, t1.PRO_ID  ";
    /**
     * Estimate-side half for several warehouses, grouped by type and product only, with the same
     * sku formula as the left half.
     */
    String day_department_estimate_kpi_mutikw_right=" SELECT 1 - ABS((t2.OCC_COUNT / t1.SJ_COUNT) - 1 ) sku, t2.OCC_COUNT occ, sum(t1.SJ_COUNT) yc, t1.SJ_TYPE type, t1.PRO_ID " +
            "FROM t_sys_product_kc_estimate t1 LEFT JOIN ( SELECT SUM(PRO_COUNT) OCC_COUNT, PRO_ID, OCCUPY_TYPE, KW_ID " +
            "FROM t_sys_product_occupy_channel WHERE occupy_date = '$date' AND KW_ID IN ($kwId) GROUP BY OCCUPY_TYPE, PRO_ID " +
            ") t2 ON ( t1.PRO_ID = t2.PRO_ID AND t2.OCCUPY_TYPE = t1.SJ_TYPE ) " +
            "WHERE YEAR_MONTH_DAY = '$date' AND t1.KW_ID IN ($kwId) $proId " +
            "GROUP BY t1.SJ_TYPE, t1.PRO_ID ";
    /**
     * Partner form of the multi-warehouse occupy-side half, grouped by PARTNER_NO and product.
     */
    String day_channel_estimate_kpi_mutikw_left=" SELECT 1 - ABS(( sum(t1.PRO_COUNT) / t2.SJ_COUNT ) - 1 ) sku, sum(t1.PRO_COUNT) occ, t2.SJ_COUNT yc, t1.PARTNER_NO type, t1.PRO_ID " +
            "FROM t_sys_product_occupy_channel t1 LEFT JOIN ( SELECT SUM(SJ_COUNT) SJ_COUNT, PRO_ID, PARTNER_NO, KW_ID " +
            "FROM t_sys_product_kc_estimate_channel WHERE YEAR_MONTH_DAY = '$date' " +
            "AND KW_ID IN ($kwId) GROUP BY PARTNER_NO, PRO_ID " +
            ") t2 ON ( t1.PRO_ID = t2.PRO_ID AND t1.PARTNER_NO = t2.PARTNER_NO ) " +
            "WHERE OCCUPY_DATE = '$date' AND t1.KW_ID IN ($kwId) $proId " +
            "GROUP BY t1.PARTNER_NO, t1.PRO_ID " ;
    /**
     * Partner form of the multi-warehouse estimate-side half.
     */
    String day_channel_estimate_kpi_mutikw_right=" SELECT 1 - ABS((t2.OCC_COUNT / t1.SJ_COUNT) - 1 ) sku, t2.OCC_COUNT occ, sum(t1.SJ_COUNT) yc, t1.PARTNER_NO type, t1.PRO_ID " +
            "FROM t_sys_product_kc_estimate_channel t1 LEFT JOIN ( SELECT SUM(PRO_COUNT) OCC_COUNT, PRO_ID, PARTNER_NO, KW_ID " +
            "FROM t_sys_product_occupy_channel WHERE occupy_date = '$date' AND KW_ID IN ($kwId) GROUP BY PARTNER_NO, PRO_ID " +
            ") t2 ON ( t1.PRO_ID = t2.PRO_ID AND t2.PARTNER_NO = t1.PARTNER_NO ) " +
            "WHERE YEAR_MONTH_DAY = '$date' AND t1.KW_ID IN ($kwId) $proId " +
            "GROUP BY t1.PARTNER_NO, t1.PRO_ID " ;
    /**
     * Multi-warehouse form of the estimate shortfall check; %3$s fills the IN (...) list.
     */
    String day_estimate_duanhuoduanhuo_mutikw = " SELECT sub,PRO_ID FROM (SELECT  sum(t1.SJ_COUNT)  - ifnull(t2.OCC_COUNT,0) sub, t1.SJ_TYPE type, t1.PRO_ID " +
            "FROM t_sys_product_kc_estimate t1 LEFT JOIN ( SELECT SUM(PRO_COUNT) OCC_COUNT, PRO_ID, OCCUPY_TYPE,KW_ID " +
            "FROM t_sys_product_occupy WHERE occupy_date = '%1$s' GROUP BY KW_ID,OCCUPY_TYPE, PRO_ID ) t2 ON ( t1.PRO_ID = t2.PRO_ID AND t2.OCCUPY_TYPE = t1.SJ_TYPE AND t1.KW_ID = t2.KW_ID )" +
            " WHERE YEAR_MONTH_DAY = '%2$s'   AND t1.KW_ID IN (%3$s) AND t1.SJ_TYPE = '%4$s' GROUP BY t1.SJ_TYPE, t1.PRO_ID ) t where t.sub <= 0";

    String day_kc_duanhuoduanhuo_mutikw= " SELECT sub,PRO_ID FROM (SELECT  sum(t1.SJ_COUNT)  - ifnull(t2.OCC_COUNT,0) sub, t1.SJ_TYPE type, t1.PRO_ID " +
            "FROM t_sys_product_kc_sj t1 LEFT JOIN ( SELECT SUM(PRO_COUNT) OCC_COUNT, PRO_ID, OCCUPY_TYPE,KW_ID " +
            "FROM t_sys_product_occupy WHERE occupy_date = '%1$s' GROUP BY OCCUPY_TYPE, PRO_ID ) t2 ON ( t1.PRO_ID = t2.PRO_ID AND t2.OCCUPY_TYPE = t1.SJ_TYPE AND t1.KW_ID = t2.KW_ID ) " +
            "WHERE YEAR_MONTH_DAY = '%2$s'   AND t1.KW_ID IN(%3$s)  AND t1.SJ_TYPE = '%4$s' GROUP BY t1.SJ_TYPE, t1.PRO_ID ) t where t.sub <= 0";

    String day_weixin_esti_mutikw="SELECT " +
            "t1.PRO_ID, t1.YEAR_MONTH_DAY date, t1.SJ_COUNT yc, t2.PRO_COUNT occ, t1.SJ_COUNT - t2.PRO_COUNT sub, t3.SJ_COUNT kc " +
            "FROM `t_sys_product_kc_estimate` t1 LEFT JOIN t_sys_product_occupy_sum t2 ON ( t1.SJ_TYPE = t2.OCCUPY_TYPE AND t1.KW_ID = t2.KW_ID " +
            "AND t1.PRO_ID = t2.PRO_ID AND t1.YEAR_MONTH_DAY = t2.OCCUPY_DATE ) " +
            "LEFT JOIN t_sys_product_kc_sj t3 ON ( t1.SJ_TYPE = t3.SJ_TYPE AND t1.KW_ID = t3.KW_ID " +
            "AND t1.PRO_ID = t3.PRO_ID AND t1.YEAR_MONTH_DAY = t3.YEAR_MONTH_DAY ) " +
            "WHERE t1.SJ_TYPE = %1$s AND t1.KW_ID IN (%2$s)  " +
            "AND t1.YEAR_MONTH_DAY >= '%3$s' AND t1.YEAR_MONTH_DAY <= '%4$s' " +
            "AND t1.SJ_COUNT > 0 AND t1.SJ_COUNT - t2.PRO_COUNT <= 0";
    /**
     * Multi-warehouse form of the per-partner daily check. Occupied quantities are summed over all
     * listed warehouses per day and product before the comparison.
     */
    String day_weixin_esti0_mutikw="SELECT " +
            "t1.PRO_ID, t1.YEAR_MONTH_DAY date, t1.SJ_COUNT yc, t2.PRO_COUNT occ, t1.SJ_COUNT - t2.PRO_COUNT sub, t3.SJ_COUNT kc " +
            "FROM `t_sys_product_kc_estimate_channel` t1 LEFT JOIN ( " +
            "SELECT SUM(PRO_COUNT) PRO_COUNT, PRO_ID, OCCUPY_DATE FROM t_sys_product_occupy_channel t1 " +
            "WHERE t1.OCCUPY_TYPE = '$typeId' " +
            "AND t1.KW_ID IN ($kwId) " +
            "AND t1.OCCUPY_DATE >= '$beginEstDate' AND t1.OCCUPY_DATE <= '$endEstDate' AND t1.PARTNER_NO = '$partnerNo' " +
            "GROUP BY t1.OCCUPY_DATE, t1.PRO_ID ) t2 ON ( t1.PRO_ID = t2.PRO_ID AND t1.YEAR_MONTH_DAY = t2.OCCUPY_DATE ) " +
            "LEFT JOIN t_sys_product_kc_sj_channel t3 ON ( t1.KW_ID = t3.KW_ID " +
            "AND t1.PRO_ID = t3.PRO_ID AND t1.YEAR_MONTH_DAY = t3.YEAR_MONTH_DAY AND t3.PARTNER_NO = '$partnerNo' ) " +
            "WHERE t1.SJ_TYPE = '$typeId' AND t1.PARTNER_NO = '$partnerNo'" +
            " AND t1.KW_ID IN ($kwId) " +
            "AND t1.YEAR_MONTH_DAY >= '$beginEstDate' AND t1.YEAR_MONTH_DAY <= '$endEstDate' " +
            "AND t1.SJ_COUNT > 0 " +
            "AND t1.SJ_COUNT - t2.PRO_COUNT <= 0";


    /**
     * Returns accuracy rows per order type and product for one day. kwId may be one warehouse or a
     * comma-separated list. proId must not be null; when it is non-empty, only those products are
     * returned.
     */
    public RecordSet getEstimateAccuracyForDepartment(String date,String kwId,List proId){
        // escapeSql returns null for null, and String.replace throws on a null replacement, so
        // date and kwId must be non-null.
        date=escapeSql(date);
        kwId=escapeSql(kwId);
        // With no products, $proId becomes a single space and no product filter applies.
        String proStr=" ";
        if(!proId.isEmpty()){
            // The filter names t1, the driving table in each branch, so it restricts both halves
            // of the query.
            proStr="AND t1.PRO_ID in ("+ SqlUtils.joinStrUnique(",",proId) +")";
        }
        // several warehouses: query both sides separately and merge them in memory
        if(kwId.contains(",")){
            // The result of Constants.formatString(kwId) fills IN ($kwId), while the
            // single-warehouse path below places kwId between quotes.
            RecordSet left=Q.list(day_department_estimate_kpi_mutikw_left.replace("$date",date).replace("$proId",proStr).replace("$kwId", Constants.formatString(kwId)));
            RecordSet right=Q.list(day_department_estimate_kpi_mutikw_right.replace("$date",date).replace("$proId",proStr).replace("$kwId", Constants.formatString(kwId)));

            // Both sets are matched on type and PRO_ID. leftJoin is called on left with right,
            // then fullJoin on right with left, and right is returned. The merged result is
            // therefore whatever these two calls, in this order, leave in right.
            left.leftJoin("type","PRO_ID",right);
            right.fullJoin("type","PRO_ID",left);
            return right;
        }else{
            // Single warehouse: one query covers both sides through UNION ALL.
            return Q.list(day_department_estimate_kpi.replace("$date",date).replace("$proId",proStr).replace("$kwId", kwId));
        }
    }

    /**
     * Date-range form with no multi-warehouse branch; kwId is placed between quotes as a single
     * value.
     */
    public RecordSet getEstimateAccuracyForDepartmentTemp(String date1, String date2, String kwId, List proId){
        date1=escapeSql(date1);
        date2=escapeSql(date2);
        kwId=escapeSql(kwId);
        String proStr=" ";
        if(!proId.isEmpty()){
            proStr="AND t1.PRO_ID in ("+ SqlUtils.joinStrUnique(",",proId) +")";
        }
        // $date1 and $date2 are distinct names and neither is a prefix of the other, so replacing
        // them one after the other cannot overwrite either.
        return Q.list(day_department_estimate_kpi_temp
                .replace("$date1",date1).replace("$date2",date2).replace("$proId",proStr).replace("$kwId", kwId));
    }

    /**
     * Same flow as getEstimateAccuracyForDepartment, but rows are keyed by partner number instead
     * of order type.
     */
    public RecordSet getEstimateAccuracyForPartner(String date,String kwId,List proId){
        date=escapeSql(date);
        kwId=escapeSql(kwId);
        String proStr=" ";
        if(!proId.isEmpty()){
            proStr="AND t1.PRO_ID in ("+ SqlUtils.joinStrUnique(",",proId) +")";
        }
        // several warehouses: query both sides separately and merge them in memory
        if(kwId.contains(",")){
            RecordSet left=Q.list(day_channel_estimate_kpi_mutikw_left.replace("$date",date).replace("$proId",proStr).replace("$kwId", Constants.formatString(kwId)));
            RecordSet right=Q.list(day_channel_estimate_kpi_mutikw_right.replace("$date",date).replace("$proId",proStr).replace("$kwId", Constants.formatString(kwId)));

            // Same two-step merge as in the department method; right is the set returned.
            left.leftJoin("type","PRO_ID",right);
            right.fullJoin("type","PRO_ID",left);
            return right;
        }else{
            return Q.list(day_channel_estimate_kpi.replace("$date",date).replace("$proId",proStr).replace("$kwId", kwId));
        }
    }

    /**
     * Date-range partner form; like the department range method, it has no comma branch.
     */
    public RecordSet getEstimateAccuracyForPartnerTemp(String date1, String date2, String kwId, List proId){
        date1=escapeSql(date1);
        date2=escapeSql(date2);
        kwId=escapeSql(kwId);
        String proStr=" ";
        if(!proId.isEmpty()){
            proStr="AND t1.PRO_ID in ("+ SqlUtils.joinStrUnique(",",proId) +")";
        }
        return Q.list(day_channel_estimate_kpi_temp
                .replace("$date1",date1).replace("$date2",date2).replace("$proId",proStr).replace("$kwId", kwId));
    }

    /**
     * 统计渠道出库种类/出库量
     */
    public RecordSet getSumChannelOutQuantity(String beginDate,String endDate){
        beginDate=escapeSql(beginDate);
        endDate=escapeSql(endDate);
        // Both bounds are substituted as quoted strings and compared inclusively on OCCUPY_DATE.
        String sql=channelOutQuantity.replace("$beginDate",beginDate).replace("$endDate",endDate);

        RecordSet rs=Q.list(sql);
        return rs;
    }
    /**
     * Collects products whose summed estimate for the day does not exceed the quantity occupied
     * that day. The warehouse comes from InventoryConfig.getBeijingShengchanKw() and the order
     * type from InventoryConfig.yunyingId.
     */
    public Record day_estimate_duanhuo(String date){
        date=escapeSql(date);
        String kwId= InventoryConfig.getBeijingShengchanKw();
        Integer type=InventoryConfig.yunyingId;
        // date fills both %1$s and %2$s, so occupy and estimate figures are compared for the same
        // day; the Integer type is rendered by %s inside quotes.
        RecordSet rs=Q.list(String.format(day_estimate_duanhuoduanhuo,date,date,kwId,type));
        // duanhuo holds the row count and pros the rows; an empty result gives 0 and an empty set.
        return Record.of("duanhuo",rs.size(),"pros",rs);
    }
    /**
     * Same as day_estimate_duanhuo, but compares against the kc_sj table instead of the estimate
     * table.
     */
    public Record day_kc_duanhuo(String date){
        date=escapeSql(date);
        String kwId= InventoryConfig.getBeijingShengchanKw();
        Integer type=InventoryConfig.yunyingId;
        RecordSet rs=Q.list(String.format(day_kc_duanhuoduanhuo,date,date,kwId,type));
        return Record.of("duanhuo",rs.size(),"pros",rs);
    }
    /**
     * Daily rows over an inclusive estimate date range where the occupied quantity met or exceeded
     * a positive estimate. The partner comes from ChannelUtil.weixinPartnerNo() and the order type
     * from InventoryConfig.yunyingId.
     */
    public RecordSet weixin_esti(String beginEstDate,String endEstDate,String kwId){
        beginEstDate=escapeSql(beginEstDate);
        endEstDate=escapeSql(endEstDate);
        kwId=escapeSql(kwId);
        // A comma in kwId selects the IN-list template, which sums occupied quantities across
        // warehouses.
        if(kwId.contains(",")){
            // String.replace substitutes every occurrence, which is needed because $kwId,
            // $partnerNo and $typeId each appear in both the inner and the outer query.
            String sql=day_weixin_esti0_mutikw.replace("$kwId",Constants.formatString(kwId))
                    .replace("$partnerNo",ChannelUtil.weixinPartnerNo())
                    .replace("$typeId",InventoryConfig.yunyingId+"")
                    .replace("$beginEstDate",beginEstDate)
                    .replace("$endEstDate",endEstDate);
            RecordSet rs=Q.list(sql);
            return rs;
        }else{
            // Single warehouse: kwId is compared by equality between quotes in both the inner and
            // the outer query.
            String sql=day_weixin_esti0.replace("$kwId",kwId)
                    .replace("$partnerNo",ChannelUtil.weixinPartnerNo())
                    .replace("$typeId",InventoryConfig.yunyingId+"")
                    .replace("$beginEstDate",beginEstDate)
                    .replace("$endEstDate",endEstDate);

            RecordSet rs=Q.list(sql);
            return rs;
        }

    }

    /**
     * Doubles each backslash and each single quote so the value can be placed between single
     * quotes in the SQL text: x'y becomes x''y and a\b becomes a\\b. A null input returns null.
     */
    private static String escapeSql(String value){
        if(value==null){
            return null;
        }
        return value.replace("\\","\\\\").replace("'","''");
    }
}
