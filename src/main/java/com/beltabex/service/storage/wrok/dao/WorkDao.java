/*
 * Reads and writes the erp_storage_work and erp_storage_work_item tables through the SqlEx
 * builder. Work rows are keyed by TASK_SOURCE_CODE and item rows by WORK_ITEM_ID or WORK_ID. Query
 * methods return mapped WorkBean or WorkItemBean objects directly. The update, delete and insert
 * methods instead return a Transaction object to the caller, which lets writes be combined, as
 * createWorkItem does with addEx. Each string concatenated into a quoted where clause passes
 * through escape first.
 */
package com.beltabex.service.storage.wrok.dao;

import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.storage.wrok.bean.WorkBean;
import com.beltabex.service.storage.wrok.bean.WorkItemBean;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class WorkDao {

    // Escapes a value placed inside a single-quoted SQL literal; null stays null
    private static String escape(String value) {
        // For example, ab'c becomes ab''c and a\b becomes a\\b, so a quote inside the value reads
        // as part of the string. A null result concatenated into a clause turns into the text
        // null, which then matches the literal word null.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * limit(1) yields at most one row. There is no ORDER BY, so when several rows share the code,
     * which one comes back is not fixed.
     */
    public WorkBean getWorkByTaskSourceId(String taskSourceId) {
        return SqlEx.dql().select("*")
                .from("erp_storage_work")
                .where("TASK_SOURCE_CODE = '" + escape(taskSourceId) + "'")
                .limit(1L)
                .toEntity(WorkBean.class);
    }

    /**
     * Filters on the same TASK_SOURCE_CODE column as getWorkByTaskSourceId, so both methods build
     * the same query for the same input.
     */
    public WorkBean getWorkByCode(String code) {
        return SqlEx.dql().select("*")
                .from("erp_storage_work")
                .where("TASK_SOURCE_CODE = '" + escape(code) + "'")
                .limit(1L)
                .toEntity(WorkBean.class);
    }

    /**
     * No limit here, so every item row with that WORK_ID is returned.
     */
    public List<WorkItemBean> getWorkItemByWorkId(String workId) {
        return SqlEx.dql().select("*")
                .from("erp_storage_work_item")
                .where("WORK_ID = '" + escape(workId) + "'")
                .toEntityList(WorkItemBean.class);
    }

    /**
     * All three arguments must be non-null, since isEmpty is called on each, and an empty value
     * drops that filter. "1=1" gives each andIf a clause to attach to. For example, status "",
     * inOutType "1" and an empty houseList give WHERE 1=1 AND IN_OUT_TYPE = '1'. The house ids are
     * joined by SqlUtils.joinStrUnique rather than escape.
     */
    public List<WorkBean> getWorkList(String status, String inOutType, List<String> houseList) {
        return SqlEx.dql().select("*")
                .from("erp_storage_work")
                .where("1=1")
                .andIf(!status.isEmpty(), "STATUS = '" + escape(status) + "'")
                .andIf(!houseList.isEmpty(), "ORG_HOUSE_ID IN (" + SqlUtils.joinStrUnique(",", houseList) + ")")
                .andIf(!inOutType.isEmpty(), "IN_OUT_TYPE = '" + escape(inOutType) + "'")
                .toEntityList(WorkBean.class);
    }

    /**
     * No limit, so every work row with that code gets the new status. The Integer status is handed
     * to the builder as a value, not concatenated.
     */
    public Transaction updateWorkStatus(String code, Integer status) {
        return SqlEx.update("erp_storage_work")
                .columnAndValue("STATUS", status)
                .where("TASK_SOURCE_CODE = '" + escape(code) + "'")
                .toTransaction();
    }

    /**
     * Deletes every item row carrying that WORK_ITEM_ID.
     */
    public Transaction removeWorkItem(String workItemId) {
        return SqlEx.delete("erp_storage_work_item")
                .where("WORK_ITEM_ID = '" + escape(workItemId) + "'")
                .toTransaction();
    }

    public WorkItemBean getWorkItemById(String workItemId) {
        return SqlEx.dql().select("*")
                .from("erp_storage_work_item")
                .where("WORK_ITEM_ID = '" + escape(workItemId) + "'")
                .limit(1L)
                .toEntity(WorkItemBean.class);
    }

    /**
     * Touches only the erp_storage_work table.
     */
    public Transaction removeWorkByTaskSourceCode(String taskSourceCode) {
        return SqlEx.delete("erp_storage_work")
                .where("TASK_SOURCE_CODE = '" + escape(taskSourceCode) + "'")
                .toTransaction();
    }

    /**
     * Arguments alternate between column name and value, sixteen pairs in all. The values go to
     * the builder directly, without escape.
     */
    public Transaction createWork(WorkBean e) {
        return SqlEx.insert("erp_storage_work")
                .columnAndValue("WORK_ID", e.getWorkId(),
                        "TASK_SOURCE_CODE", e.getTaskSourceCode(),
                        "UPDATE_TIME", e.getUpdateTime(),
                        "UPDATE_USER_ID", e.getUpdateUserId(),
                        "STATUS", e.getStatus(),
                        "UPDATE_USER_NAME", e.getUpdateUserName(),
                        "ORG_HOUSE_ID", e.getOrgHouseId(),
                        "PLAN_IN_OUT_DATE", e.getPlanInOutDate(),
                        "TRUE_IN_OUT_DATE", e.getTrueInOutDate(),
                        "SUPPLIER_ID", e.getSupplierId(),
                        "SUPPLIER_NAME", e.getSupplierName(),
                        "REMARK", e.getRemark(),
                        "CREATE_TIME", e.getCreateTime(),
                        "CREATE_USER_ID", e.getCreateUserId(),
                        "CREATE_USER_NAME", e.getCreateUserName(),
                        "SOURCE_TYPE_ID", e.getSourceTypeId())
                .toTransaction();
    }

    /**
     * Adds one insert per element, in list order, to a single Transaction. An empty list gives a
     * Transaction with no statements, and a null list throws NullPointerException. The wildcard
     * accepts lists of WorkItemBO as well.
     */
    public Transaction createWorkItem(List<? extends WorkItemBean> list) {
        Transaction tr = SqlEx.transaction();
        for (WorkItemBean e : list) {
            tr.addEx(SqlEx.insert("erp_storage_work_item")
                    .columnAndValue("WORK_ITEM_ID", e.getWorkItemId(),
                            "ITEM_CODE", e.getItemCode(),
                            "QUANTITY", e.getQuantity(),
                            "RACK_CODE", e.getRackCode(),
                            "HOUSE_ID", e.getHouseId(),
                            "PRODUCTION_DATE", e.getProductionDate(),
                            "UNIT_ID", e.getUnitId(),
                            "ITEM_NAME", e.getItemName(),
                            "UNIT_NAME", e.getUnitName(),
                            "TASK_SOURCE_CODE", e.getTaskSourceCode(),
                            "BAR_CODE", e.getBarCode())
            );
        }
        return tr;
    }

}
