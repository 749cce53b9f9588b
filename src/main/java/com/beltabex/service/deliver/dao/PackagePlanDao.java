/*
 * Builds SqlEx statements over the erp_package_plan and erp_package_plan_item tables. Inserts,
 * deletes and item count increments come back as Transaction objects, status updates go through
 * toResult, and lookups return beans directly. A plan is created by pairing createPackagePlan with
 * createPackagePlanItem, and both read the same PackagePlanBO. Each string key passes through
 * escapeLiteral before it is placed between single quotes in a WHERE clause.
 */
package com.beltabex.service.deliver.dao;

import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.deliver.bean.PackagePlanBean;
import com.beltabex.service.deliver.bean.PackagePlanItemBean;
import com.beltabex.service.deliver.bean.bo.PackagePlanBO;

import java.math.BigDecimal;
import java.util.List;

public class PackagePlanDao {

    public Transaction createPackagePlan(PackagePlanBO packagePlanBO) {

        String packagePalnId = packagePlanBO.getPackagePalnId();
        String createTime = packagePlanBO.getCreateTime();
        String createUser = packagePlanBO.getCreateUser();
        String orderNo = packagePlanBO.getOrderNo();
        String packageTypeId = packagePlanBO.getPackageTypeId();
        Integer count = packagePlanBO.getCount();
        Integer status = packagePlanBO.getStatus();
        Integer printTimes = packagePlanBO.getPrintTimes();
        String remark = packagePlanBO.getRemark();
        String auditUser = packagePlanBO.getAuditUser();
        String auditTime = packagePlanBO.getAuditTime();

        // Columns and values match by position: the thirteen column names must stay in the same
        // order as the thirteen values.
        return SqlEx.transaction().addEx(SqlEx.insert("erp_package_plan")
                .column("PACKAGE_PALN_ID", "ORDER_NO", "PACKAGE_TYPE_ID", "COUNT", "CREATE_TIME",
                        "CREATE_USER", "AUDIT_USER", "AUDIT_TIME", "STATUS", "PRINT_TIMES", "REMARK","FACT_COUNT","SOURCE_TYPE")
                .value(packagePalnId, orderNo, packageTypeId, count, createTime, createUser,
						auditUser,auditTime, status, printTimes, remark,packagePlanBO.getFactCount(),packagePlanBO.getSourceType()));

    }

    /**
     * Adds one insert per item, and each item is tied to the plan through the BO's packagePalnId.
     * An empty list gives a Transaction with no statements, and a null list throws
     * NullPointerException at the loop.
     */
    public Transaction createPackagePlanItem(PackagePlanBO packagePlanBO) {

        Transaction transaction = SqlEx.transaction();
        String packagePalnId = packagePlanBO.getPackagePalnId();
        List<PackagePlanItemBean> packagePlanItemList = packagePlanBO.getPackagePlanItemList();

        for (PackagePlanItemBean packagePlanItemBean : packagePlanItemList) {

            Integer wlCount = packagePlanItemBean.getWlCount();
            String packagePalnItemId = packagePlanItemBean.getPackagePalnItemId();
            String wlCode = packagePlanItemBean.getWlCode();
            String wlId = packagePlanItemBean.getWlId();
            String wlName = packagePlanItemBean.getWlName();

            transaction.addEx(SqlEx.insert("erp_package_plan_item")
                    .column("PACKAGE_PALN_ITEM_ID", "PACKAGE_PALN_ID", "WL_ID", "WL_NAME", "WL_COUNT", "WL_CODE","FACT_COUNT","WL_TYPE_NAME","UNIT_NAME")
                    .value(packagePalnItemId, packagePalnId, wlId, wlName, wlCount, wlCode,packagePlanItemBean.getFactCount(),packagePlanItemBean.getWlTypeName(),packagePlanItemBean.getUnitName()));


        }
        return transaction;
    }

    public PackagePlanBean getPackagePlanById(String id) {

        // limit(1) keeps a single row even if several rows share the id.
        return SqlEx.dql().select("*").from("erp_package_plan").where("PACKAGE_PALN_ID = '" + escapeLiteral(id) + "'")
                .limit(1L).toEntity(PackagePlanBean.class);
    }


    /**
     * No STATUS filter applies here, unlike getPackagePlanByDispatchCode, so a plan marked with
     * status 4 is still returned.
     */
    public PackagePlanBean getPackagePlanByOrderNo(String no) {

        return SqlEx.dql().select("*").from("erp_package_plan").where("ORDER_NO = '" + escapeLiteral(no) + "'")
                .limit(1L).toEntity(PackagePlanBean.class);
    }



    /**
     * Returns every item row whose PACKAGE_PALN_ID column matches the plan id.
     */
    public List<PackagePlanItemBean> getPackagePlanItemById(String packagePlanId) {
        return SqlEx.dql().select("*").from("erp_package_plan_item").where("PACKAGE_PALN_ID = '" + escapeLiteral(packagePlanId) + "'")
                .toEntityList(PackagePlanItemBean.class);
    }

    /**
     * Deletes only the plan row; item rows that carry the same id are left untouched.
     */
    public Transaction deletePackagePlanById(String packagePlanId) {

        String whereStr = "PACKAGE_PALN_ID = '" + escapeLiteral(packagePlanId) + "'";

        return   SqlEx.delete("erp_package_plan").where(whereStr).toTransaction();
    }

    public boolean changePackagePlanStatus(String packagePlanId, Integer status) {
        return SqlEx.update("erp_package_plan").column("STATUS").value(status).where("PACKAGE_PALN_ID='"+escapeLiteral(packagePlanId)+"'").toResult();
    }

    /**
     * STATUS<4 leaves out the plans that removePackagePlan has marked with status 4.
     */
    public PackagePlanBean getPackagePlanByDispatchCode(String dispatchCode){
        return SqlEx.dql().select("*").from("erp_package_plan").where("ORDER_NO = '" + escapeLiteral(dispatchCode) + "'").and("STATUS<4").toEntity(PackagePlanBean.class);

    }

    /**
     * Marks plans as removed by setting STATUS to 4 and blanking both audit fields. The rows stay
     * in the table, and every row with that order number is changed.
     */
    public boolean removePackagePlan(String dispatchCode) {
        return SqlEx.update("erp_package_plan").column("STATUS", "AUDIT_USER", "AUDIT_TIME").value(4,"","").where("ORDER_NO='"+escapeLiteral(dispatchCode)+"'").toResult();
    }

	public Transaction addPackagePlanItemCount(String packageItemId,
			BigDecimal addCount) {
		// The value is text of the form FACT_COUNT + amount. For an addCount of 3 it reads
		// FACT_COUNT + 3, and it is passed as a StringBuffer rather than as a plain value.
		return SqlEx.update("erp_package_plan_item").column("FACT_COUNT").value(new StringBuffer("FACT_COUNT + "+addCount)).where("PACKAGE_PALN_ITEM_ID='"+escapeLiteral(packageItemId)+"' ").toTransaction();
	}

    /**
     * Doubles each backslash and each single quote, so it's becomes it''s and a\b becomes a\\b
     * before quoting.
     */
    private static String escapeLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}
