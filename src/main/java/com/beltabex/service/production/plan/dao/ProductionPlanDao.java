/*
 * Reads and writes production plans in t_sys_plan and their product rows in t_sys_plan_product
 * through the SqlEx builder, putting filter values into the WHERE text through quote. Plans are
 * soft-deleted by stamping DELETE_TIME, but product rows are hard-deleted. Of the plan reads, only
 * getPlan and getPlanList filter on DELETE_TIME. Write methods return a Transaction, and
 * createPlanItem gathers one insert per row into a single Transaction. createPlan and
 * createPlanItem fill the tracking columns with zeros or empty strings instead of taking them from
 * the beans.
 */
package com.beltabex.service.production.plan.dao;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.production.plan.bean.ProductionPlanBean;
import com.beltabex.service.production.plan.bean.ProductionPlanItemBean;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class ProductionPlanDao {

    /**
     * Same literal builder as in the pick DAO. Non-string values such as planTypeId are quoted
     * too, and a null Integer becomes the quoted text null.
     */
    private static String quote(Object value) {
        String text = String.valueOf(value);
        return "'" + text.replace("\\", "\\\\").replace("'", "''") + "'";
    }

    /**
     * Compares END_DATE, not BEGIN_DATE, with productionDate, so a plan is found by the date it
     * ends.
     */
    public List<ProductionPlanBean> getPlan(String productionDate, String kwId, Integer planTypeId) {
        return SqlEx.dql().select("*").from("t_sys_plan")
                .where("DELETE_TIME IS NULL")
                .and("END_DATE = " + quote(productionDate))
                .and("KW_ID = " + quote(kwId))
                .and("PLAN_TYPE_ID = " + quote(planTypeId))
                .toEntityList(ProductionPlanBean.class);
    }

    public Transaction removeByCode(String planCode) {
        return SqlEx.update("t_sys_plan")
                .columnAndValue("DELETE_TIME", DateUtils.now())
                .where("PLAN_CODE = " + quote(planCode))
                .toTransaction();
    }

    public Transaction updateStatus(String planCode, Integer status) {
        return SqlEx.update("t_sys_plan")
                .columnAndValue("STATE", status)
                .where("PLAN_CODE = " + quote(planCode))
                .toTransaction();
    }

    /**
     * Physically deletes the plan's product rows whose PRO_COUNT is zero or below, for example
     * rows reduced to zero through addPlanItemQuantity.
     */
    public Transaction removeDisableItem(String planId) {
        return SqlEx.delete("t_sys_plan_product")
                .where("PLAN_ID = " + quote(planId))
                .and("PRO_COUNT <= 0")
                .toTransaction();
    }

    /**
     * kwId is always required. factId 999 skips the FACTID filter, and any other value is written
     * unquoted as FACTID=n. An empty code, date or status skips its condition, and rows are newest
     * END_DATE first, then newest CREATE_TIME.
     */
    public List<ProductionPlanBean> getPlanList(String code, String kwId, String status, String beginDate, String endDate, int begin, int limit, int factId) {
        return SqlEx.dql().select("*").from("t_sys_plan")
                .where("DELETE_TIME IS NULL")
                .and("KW_ID = " + quote(kwId))
                .andIf(factId != 999, "FACTID=" + factId)
                .andIf(!code.isEmpty(), "PLAN_CODE = " + quote(code))
                .andIf(!beginDate.isEmpty(), "END_DATE >= " + quote(beginDate))
                .andIf(!endDate.isEmpty(), "END_DATE <= " + quote(endDate))
                .andIf(!status.isEmpty(), "STATE = " + quote(status))
                .orderBy("END_DATE DESC,CREATE_TIME DESC")
                .limit(begin, limit)
                .toEntityList(ProductionPlanBean.class);
    }

    public ProductionPlanBean getPlanById(String planId) {
        return SqlEx.dql().select("*").from("t_sys_plan").where("PLAN_ID = " + quote(planId)).limit(1L).toEntity(ProductionPlanBean.class);
    }

    /**
     * Unlike getPlanById this has no limit, and neither lookup excludes soft-deleted plans.
     */
    public ProductionPlanBean getPlanByCode(String planCode) {
        return SqlEx.dql().select("*").from("t_sys_plan").where("PLAN_CODE = " + quote(planCode)).toEntity(ProductionPlanBean.class);
    }

    public List<ProductionPlanItemBean> getPlanItemByPlanId(String planId) {
        return SqlEx.dql().select("*").from("t_sys_plan_product").where("PLAN_ID = " + quote(planId)).toEntityList(ProductionPlanItemBean.class);
    }

    /**
     * 调整数量
     */
    public Transaction addPlanItemQuantity(String planItemCode, BigDecimal addQuantity) {
        // Passes the text PRO_COUNT + n as a StringBuilder instead of a number; for example,
        // addQuantity -2 gives PRO_COUNT + -2. updatePlanItemQuantity, by contrast, writes the
        // BigDecimal itself.
        return SqlEx.update("t_sys_plan_product")
                .columnAndValue("PRO_COUNT", new StringBuilder("PRO_COUNT + " + addQuantity))
                .where("PLAN_PRO_CODE = " + quote(planItemCode))
                .toTransaction();
    }

    public Transaction updatePlanItemQuantity(String planItemCode, BigDecimal updateQuantity) {
        return SqlEx.update("t_sys_plan_product")
                .columnAndValue("PRO_COUNT", updateQuantity)
                .where("PLAN_PRO_CODE = " + quote(planItemCode))
                .toTransaction();
    }

    /**
     * FACTID 0 is stored as 1, and any other value is kept. The finish and transfer fields always
     * start empty or zero.
     */
    public Transaction createPlan(ProductionPlanBean e) {
        return SqlEx.insert("t_sys_plan").columnAndValue(
                "PLAN_ID", e.getPlanId(),
                "PLAN_CODE", e.getPlanCode(),
                "CREATE_TIME", e.getCreateTime(),
                "BEGIN_DATE", e.getBeginDate(),
                "END_DATE", e.getEndDate(),
                "CREATE_USER", e.getCreateUser(),
                "STATE", e.getState(),
                "KW_ID", e.getKwId(),
                "PLAN_TYPE_ID", e.getPlanTypeId(),
                "DEPARTMENT_ID", e.getDepartmentId(),
                "DEPARTMENT_NAME", e.getDepartmentName(),
                "CREATE_USER_NAME", e.getCreateUserName(),
                "FINISH_TIME", "",
                "FINISH_USER", "",
                "IN_REPO", 0,
                "IN_TRANS", 0,
                "IN_TRANS_IN", 0,
                "FACTID", (e.getFactid() == 0 ? 1 : e.getFactid())
        ).toTransaction();
    }

    public Transaction createPlanItem(List<ProductionPlanItemBean> list) {
        Transaction tr = SqlEx.transaction();
        for (ProductionPlanItemBean e : list) {
            // A null PRO_ID is stored as an empty string. getPlanItemNew looks rows up by PRO_ID,
            // not ITEM_ID, and every counter starts at zero.
            tr.addEx(SqlEx.insert("t_sys_plan_product").columnAndValue(
                    "PLAN_ID", e.getPlanId(),
                    "PRO_ID", e.getProId() == null ? "" : e.getProId(),
                    "PLAN_PRO_CODE", e.getPlanProCode(),
                    "PRO_COUNT", e.getProCount(),
                    "ITEM_ID", e.getItemId(),
                    "ITEM_NAME", e.getItemName(),
                    "UNIT_NAME", e.getUnitName(),
                    "UNIT_ID", e.getUnitId(),
                    "ITEM_TYPE_NAME", e.getItemTypeName(),
                    "ITEM_TYPE_ID", e.getItemTypeId(),
                    "REALLY_PRO_COUNT", 0,
                    "TRANSPORT_PRO_COUNT", 0,
                    "REALLY_TRANSPORT_PRO_COUNT", 0,
                    "IN_REPO", 0,
                    "IN_REPO_COUNT", 0,
                    "IN_TRANS", 0,
                    "IN_TRANS_IN", 0
            ));
        }
        return tr;
    }

    /**
     * Matches the itemId argument against the PRO_ID column and ignores ITEM_ID.
     */
    public ProductionPlanItemBean getPlanItemNew(String planId, String itemId) {
        return SqlEx.dql().select("*").from("t_sys_plan_product")
                .where("PLAN_ID = " + quote(planId))
                .and("PRO_ID = " + quote(itemId))
                .toEntity(ProductionPlanItemBean.class)
                ;
    }

}
