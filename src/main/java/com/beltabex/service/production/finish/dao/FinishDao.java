/*
 * Reads and writes yield headers in t_sys_production and their product lines in
 * t_sys_production_product through the SqlEx builder. String arguments pass through escape before
 * being pasted into WHERE clauses, while integer bounds are concatenated directly. Reads return
 * mapped beans, while writes are returned as Transaction objects built with toTransaction or
 * addEx.
 */
package com.beltabex.service.production.finish.dao;

import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.production.finish.bean.FinishBean;
import com.beltabex.service.production.finish.bean.FinishItemBean;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class FinishDao {

    // 转义字符串中的引号和反斜杠, 防止SQL注入; null 原样返回
    private static String escape(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Returns every non-deleted line whose PRODUCTION_ID equals finishId, in whatever order the
     * database yields.
     */
    public List<FinishItemBean> getFinishItem(String finishId) {
        return SqlEx.dql().select("*")
                .from("t_sys_production_product")
                .where("PRODUCTION_ID ='" + escape(finishId) + "'")
                .and("DELETE_TIME IS NULL")
                .toEntityList(FinishItemBean.class);
    }

    /**
     * The parameter order is planId then proId, which differs from the WHERE order. limit(1) keeps
     * only the first non-deleted match if several lines share the pair.
     */
    public FinishItemBean getFinishItem(String planId, String proId) {
        return SqlEx.dql().select("*")
                .from("t_sys_production_product")
                .where("PRO_ID ='" + escape(proId) + "'")
                .and("PLAN_ID ='" + escape(planId) + "'")
                .and("DELETE_TIME IS NULL")
                .limit(1)
                .toEntity(FinishItemBean.class);
    }

    /**
     * Both bounds are inclusive, so minStatus 1 and maxStatus 3 give STATUS >= 1 AND STATUS <= 3,
     * and a minimum above the maximum matches nothing. Deleted headers are excluded.
     */
    public List<FinishBean> getFinishByStatus(int minStatus,int maxStatus) {
        return SqlEx.dql().select("*")
                .from("t_sys_production")
                .where("STATUS >= " + minStatus + "")
                .and("STATUS <= " + maxStatus + "")
                .and("DELETE_TIME IS NULL")
                .toEntityList(FinishBean.class);
    }

    /**
     * Sets STATUS on every row with this production code, with no DELETE_TIME filter. The update
     * is only built here and returned as a Transaction.
     */
    public Transaction updateStatus(String code, int status) {
        return SqlEx.update("t_sys_production")
                .columnAndValue(
                        "STATUS",
                        status
                )
                .where("PRODUCTION_CODE = '" + escape(code) + "'")
                .toTransaction();
    }

    /**
     * Returns the first row with this code, deleted or not, since no DELETE_TIME condition is
     * added.
     */
    public FinishBean getFinishByCode(String code) {
        return SqlEx.dql().select("*")
                .from("t_sys_production")
                .where("PRODUCTION_CODE = '" + escape(code) + "'")
                .limit(1)
                .toEntity(FinishBean.class);
    }

    /**
     * Returns the first header for the plan, deleted or not. limit(1) hides any further headers
     * sharing the planId.
     */
    public FinishBean getFinishByPlanId(String planId) {
        return SqlEx.dql().select("*")
                .from("t_sys_production")
                .where("PLAN_ID = '" + escape(planId) + "'")
                .limit(1)
                .toEntity(FinishBean.class);
    }

    /**
     * Builds a single insert of nine columns, and DELETE_TIME is not among them.
     */
    public Transaction createFinish(FinishBean e) {

        return SqlEx.insert("t_sys_production").columnAndValue(
                        "PRODUCTION_ID", e.getProductionId(),
                        "PRODUCTION_CODE", e.getProductionCode(),
                        "PLAN_ID", e.getPlanId(),
                        "LOSS_VALUE", e.getLossValue(),
                        "ACCURACY_VALUE", e.getAccuracyValue(),
                        "CREATE_TIME", e.getCreateTime(),
                        "CREATE_PERSON", e.getCreatePerson(),
                        "LOSS_VALUE_ODDS", e.getLossValueOdds(),
                        "STATUS", e.getStatus()
                )
                .toTransaction();
    }

    /**
     * Adds one insert per element to a single Transaction in list order, so an empty list yields a
     * transaction with no statements. The wildcard type lets lists of subclasses be passed.
     */
    public Transaction createFinishItem(List<? extends  FinishItemBean> list) {
        Transaction tr = SqlEx.transaction();
        for (FinishItemBean e : list) {
            tr.addEx(
                    SqlEx.insert("t_sys_production_product").columnAndValue(
                            "PRODUCTION_PRO_ID", e.getProductionProId(),
                            "PRO_TYPE", e.getProType(),
                            "PRO_CODE", e.getProCode(),
                            "PLAN_COUNT", e.getPlanCount(),
                            "TRUE_COUNT", e.getTrueCount(),
                            "ACCURACY_VALUE", e.getAccuracyValue(),
                            "MACHINE_ID", e.getMachineId(),
                            "PRODUCTION_ID", e.getProductionId(),
                            "CREATE_TIME", e.getCreateTime(),
                            "LAST_UPDATE_TIME", e.getLastUpdateTime(),
                            "PRO_LOSS_VALUE", e.getProLossValue(),
                            "PRO_ID", e.getProId(),
                            "PRO_NAME", e.getProName(),
                            "MACHINE_NAME", e.getMachineName(),
                            "PRO_LOSS_ODDS", e.getProLossOdds(),
                            "PLAN_ID", e.getPlanId(),
                            "REMARK", e.getRemark(),
                            "PERIOD", e.getPeriod(),
                            "NET_CONTENT",e.getNetContent()
                    )
            );
        }
        return tr;
    }

}
