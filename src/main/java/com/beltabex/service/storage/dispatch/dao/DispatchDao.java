/*
 * Reads and writes dispatch headers in erp_storage_dispatch and their lines in
 * erp_storage_dispatch_item by building SQL text with SqlEx. Queries map rows straight into
 * DispatchBean or DispatchItemBean, while each write is handed back as a Transaction, and the item
 * methods gather one statement per list element into a single Transaction. Every header read skips
 * rows whose DELETE_TIME is set, because removing a header only stamps that column, whereas
 * removing a line deletes the row. Each value quoted inside a WHERE clause passes through escape
 * first, while warehouse lists are joined by SqlUtils.joinStrUnique.
 */
package com.beltabex.service.storage.dispatch.dao;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.storage.dispatch.bean.DispatchBean;
import com.beltabex.service.storage.dispatch.bean.DispatchItemBean;

import java.util.List;

public class DispatchDao {
    /**
     * Lists non-deleted dispatches whose FROM_KW is one of the given warehouses. STATUS must lie
     * in the inclusive range minStatus to maxStatus, so 1 and 3 match 1, 2 and 3. The BILL_TIME
     * bounds, the contact substring and the exact code are each added only when their string is
     * non-empty. None of them may be null, since isEmpty() is called on them directly.
     */
    public List<DispatchBean> getDispatchListByOutbound(Integer minStatus,Integer maxStatus,List<String> houseIdList,
                                                        String minPlanBoundTime, String maxPlanBoundTime,
                                                        String contactName, List<String> OfflineTypeId, String code){
        return SqlEx.dql().select("*").from("erp_storage_dispatch")
                .where("DELETE_TIME IS NULL ")
                .and("STATUS >= "+minStatus+"")
                .and("STATUS <= "+maxStatus+"")
                .andIf(!minPlanBoundTime.isEmpty(),"BILL_TIME >= '"+escape(minPlanBoundTime)+"'")
                .andIf(!maxPlanBoundTime.isEmpty(),"BILL_TIME <= '"+escape(maxPlanBoundTime)+"'")
                .andIf(!contactName.isEmpty(),"CONTACT_NAME LIKE '%"+escape(contactName)+"%'")
                .andIf(!code.isEmpty(),"DISPATCH_CODE = '"+escape(code)+"'")
                .and("FROM_KW in  ("+ SqlUtils.joinStrUnique(",",houseIdList)+")")
                .toEntityList(DispatchBean.class);
    }


    /**
     * Applies the same filters as getDispatchListByOutbound, except that the warehouse list is
     * matched against TO_KW, so it finds dispatches arriving at those warehouses.
     */
    public List<DispatchBean> getDispatchListByInbound(Integer minStatus,Integer maxStatus,List<String> houseIdList,
                                                       String minPlanBoundTime, String maxPlanBoundTime,
                                                       String contactName, List<String> OfflineTypeId, String code){
        return SqlEx.dql().select("*").from("erp_storage_dispatch")
                .where("DELETE_TIME IS NULL ")
                .and("STATUS >= "+minStatus+"")
                .and("STATUS <= "+maxStatus+"")
                .andIf(!minPlanBoundTime.isEmpty(),"BILL_TIME >= '"+escape(minPlanBoundTime)+"'")
                .andIf(!maxPlanBoundTime.isEmpty(),"BILL_TIME <= '"+escape(maxPlanBoundTime)+"'")
                .andIf(!contactName.isEmpty(),"CONTACT_NAME LIKE '%"+escape(contactName)+"%'")
                .andIf(!code.isEmpty(),"DISPATCH_CODE = '"+escape(code)+"'")
                .and("TO_KW in  ("+ SqlUtils.joinStrUnique(",",houseIdList)+")")
                .toEntityList(DispatchBean.class);
    }

    /**
     * Rewrites every listed column of one header from the bean, matched by DISPATCH_ID, so the
     * bean should hold the full current row, not just the changed fields. DISPATCH_CODE,
     * CREATE_USER_NAME, CREATE_TIME and DELETE_TIME are not written.
     */
    public Transaction updateDispatch(DispatchBean e){
        return SqlEx.update("erp_storage_dispatch")
                .columnAndValue(
                        "BILL_TIME", e.getBillTime(),
                        "DISPATCH_TYPE", e.getDispatchType(),
                        "FROM_KW", e.getFromKw(),
                        "TO_KW", e.getToKw(),
                        "CITY_NAME", e.getCityName(),
                        "ADDR", e.getAddr(),
                        "PICKUP_TIME", e.getPickupTime(),
                        "DELIVER_TIME", e.getDeliverTime(),
                        "USE_TIME", e.getUseTime(),
                        "STATUS", e.getStatus(),
                        "OUT_STATUS", e.getOutStatus(),
                        "SEND_STATUS", e.getSendStatus(),
                        "IN_STATUS", e.getInStatus(),
                        "CONTACT_NAME", e.getContactName(),
                        "CONTACT_TEL", e.getContactTel(),
                        "REMARK", e.getRemark(),
                        "PRINT_COUNT", e.getPrintCount(),
                        "SEND_USER", e.getSendUser(),
                        "SEND_TIME", e.getSendTime(),
                        "AUDIT_USER", e.getAuditUser(),
                        "AUDIT_TIME", e.getAuditTime(),
                        "PROVINCE_NAME", e.getProvinceName(),
                        "AREA_NAME", e.getAreaName(),
                        "USE_MIN_TIME", e.getUseMinTime(),
                        "USE_MAX_TIME", e.getUseMaxTime(),
                        "DEPARTMENT_ID", e.getDepartmentId()
                ).where("DISPATCH_ID = '"+escape(e.getDispatchId())+"'")
                .toTransaction();
    }


    /**
     * Inserts one header. The caller must already have set DISPATCH_ID and DISPATCH_CODE on the
     * bean, and DELETE_TIME is not written.
     */
    public Transaction createDispatch(DispatchBean e){
        return SqlEx.insert("erp_storage_dispatch")
                .columnAndValue(
                        "DISPATCH_ID", e.getDispatchId(),
                        "DISPATCH_CODE", e.getDispatchCode(),
                        "BILL_TIME", e.getBillTime(),
                        "DISPATCH_TYPE", e.getDispatchType(),
                        "FROM_KW", e.getFromKw(),
                        "TO_KW", e.getToKw(),
                        "CITY_NAME", e.getCityName(),
                        "ADDR", e.getAddr(),
                        "PICKUP_TIME", e.getPickupTime(),
                        "DELIVER_TIME", e.getDeliverTime(),
                        "USE_TIME", e.getUseTime(),
                        "STATUS", e.getStatus(),
                        "OUT_STATUS", e.getOutStatus(),
                        "SEND_STATUS", e.getSendStatus(),
                        "IN_STATUS", e.getInStatus(),
                        "CONTACT_NAME", e.getContactName(),
                        "CONTACT_TEL", e.getContactTel(),
                        "REMARK", e.getRemark(),
                        "PRINT_COUNT", e.getPrintCount(),
                        "SEND_USER", e.getSendUser(),
                        "SEND_TIME", e.getSendTime(),
                        "CREATE_USER_NAME", e.getCreateUserName(),
                        "CREATE_TIME", e.getCreateTime(),
                        "AUDIT_USER", e.getAuditUser(),
                        "AUDIT_TIME", e.getAuditTime(),
                        "PROVINCE_NAME", e.getProvinceName(),
                        "AREA_NAME", e.getAreaName(),
                        "USE_MIN_TIME", e.getUseMinTime(),
                        "USE_MAX_TIME", e.getUseMaxTime(),
                        "DEPARTMENT_ID", e.getDepartmentId()
                ).toTransaction();
    }


    /**
     * Builds one Transaction holding an UPDATE per item, each keyed by DISPATCH_ITEM_ID, and an
     * empty list yields a Transaction with no statements. DISPATCH_ID is not among the columns, so
     * an item cannot be moved to another dispatch here.
     */
    public Transaction updateDispatchItem(List<? extends DispatchItemBean> list){
        Transaction transaction=SqlEx.transaction();
        for(DispatchItemBean el:list){
            transaction.addEx(
                    SqlEx.update("erp_storage_dispatch_item")
                            .columnAndValue(
                                    "ITEM_ID",el.getItemId(),
                                    "ITEM_NAME",el.getItemName(),
                                    "UNIT",el.getUnit(),
                                    "ESTIMATE_COUNT",el.getEstimateCount(),
                                    "DISPATCH_COUNT",el.getDispatchCount(),
                                    "PRODUCTION_DATE",el.getProductionDate(),
                                    "UNIT_NAME",el.getUnitName(),
                                    "ITEM_TYPE_ID",el.getItemTypeId(),
                                    "ITEM_TYPE_NAME", el.getItemTypeName()
                            )
                            .where("DISPATCH_ITEM_ID = '"+escape(el.getDispatchItemId())+"'")
            );
        }
        return transaction;
    }

    /**
     * Builds one Transaction with an INSERT per item, added in list order, so three items give
     * three inserts. Each bean must already carry its own DISPATCH_ITEM_ID and the DISPATCH_ID of
     * its header.
     */
    public Transaction createDispatchItem(List<? extends DispatchItemBean> list){
        Transaction transaction=SqlEx.transaction();
        for(DispatchItemBean el:list){
            transaction.addEx(
                    SqlEx.insert("erp_storage_dispatch_item")
                            .columnAndValue(
                                    "DISPATCH_ITEM_ID",el.getDispatchItemId(),
                                    "DISPATCH_ID",el.getDispatchId(),
                                    "ITEM_ID",el.getItemId(),
                                    "ITEM_NAME",el.getItemName(),
                                    "UNIT",el.getUnit(),
                                    "ESTIMATE_COUNT",el.getEstimateCount(),
                                    "DISPATCH_COUNT",el.getDispatchCount(),
                                    "PRODUCTION_DATE",el.getProductionDate(),
                                    "UNIT_NAME",el.getUnitName(),
                                    "ITEM_TYPE_ID",el.getItemTypeId(),
                                    "ITEM_TYPE_NAME", el.getItemTypeName()
                            )
            );
        }
        return transaction;
    }

    /**
     * Lists non-deleted dispatches created between beginDate and endDate, both ends inclusive,
     * newest first. The code filter is added only when code is non-empty, and code must not be
     * null.
     */
    public List<DispatchBean> getDispatchList( String code, String beginDate,String endDate) {
        // The warehouse ids returned for the current user's id limit the rows below, so a user
        // must be set on Current when this runs.
        String[] kwids=GlobalLogics.getStorageLogic().existUserKwInfo(Current.getUser().getUserId(),"999");
        // A dispatch is kept when either FROM_KW or TO_KW is one of those warehouses. When the
        // array is empty the condition is skipped and rows for every warehouse come back.
        return SqlEx.dql().select("*").from("erp_storage_dispatch t1")
                .where("t1.CREATE_TIME >= '"+escape(beginDate)+"'")
                .and("t1.CREATE_TIME <= '"+escape(endDate)+"'")
                .andIf(!code.isEmpty(), "t1.DISPATCH_CODE = '"+escape(code)+"'")
                .and("t1.DELETE_TIME IS NULL ")
                .andIf(kwids.length>0, "(t1.FROM_KW in("+SqlUtils.joinStrUnique(",",kwids)+") or t1.TO_KW in("+SqlUtils.joinStrUnique(",",kwids)+"))")
                .orderBy("t1.CREATE_TIME DESC")
                .toEntityList(DispatchBean.class);
    }


    /**
     * Returns at most one header for the id, and a soft-deleted dispatch is not found.
     */
    public DispatchBean getDispatchById(String id){
        return SqlEx.dql().select("*").from("erp_storage_dispatch")
                .where("DISPATCH_ID = '"+escape(id)+"'")
                .and("DELETE_TIME IS NULL")
                .limit(1l)
                .toEntity(DispatchBean.class);
    }

    /**
     * Loads all lines of a dispatch by DISPATCH_ID with no DELETE_TIME check. Lines are removed
     * here by a hard DELETE, and the lines of a soft-deleted header still come back.
     */
    public List<DispatchItemBean> getDispatchItemById(String id){
        return SqlEx.dql().select("*").from("erp_storage_dispatch_item")
                .where("DISPATCH_ID = '"+escape(id)+"'")
                .toEntityList(DispatchItemBean.class);
    }

    /**
     * Soft-deletes a header by stamping DELETE_TIME with DateUtils.now(). Its lines in
     * erp_storage_dispatch_item stay in place.
     */
    public Transaction removeDispatchById(String id){
        return SqlEx.update("erp_storage_dispatch")
                .columnAndValue("DELETE_TIME", DateUtils.now())
                .where("DISPATCH_ID = '"+escape(id)+"'")
                .toTransaction();
    }

    /**
     * Permanently deletes a single line, keyed by DISPATCH_ITEM_ID.
     */
    public Transaction removeDispatchItemByDisItemId(String DispatchItemId){
        return SqlEx.delete("erp_storage_dispatch_item")
                .where("DISPATCH_ITEM_ID = '"+escape(DispatchItemId)+"'")
                .toTransaction();
    }

    /**
     * Fetches one line by its own id, whether or not its header was soft-deleted.
     */
    public DispatchItemBean getDispatchItemByDisItemId(String DispatchItemId){
        return SqlEx.dql().select("*").from("erp_storage_dispatch_item")
                .where("DISPATCH_ITEM_ID = '"+escape(DispatchItemId)+"'")
                .limit(1l)
                .toEntity(DispatchItemBean.class);
    }

    /**
     * Finds a non-deleted header by code. With limit 1 and no ordering, if two live rows shared a
     * code, which one is returned is not determined.
     */
    public DispatchBean getDispatchByCode(String code){
        return SqlEx.dql().select("*").from("erp_storage_dispatch")
                .where("DISPATCH_CODE='"+escape(code)+"'")
                .and("DELETE_TIME IS NULL ")
                .limit(1l)
                .toEntity(DispatchBean.class);
    }

    /**
     * Sets only STATUS. IN_STATUS, SEND_STATUS and OUT_STATUS have their own setters below, so
     * each can change independently.
     */
    public Transaction updateStatus(String id, Integer status) {
        return SqlEx.update("erp_storage_dispatch").column("STATUS").value(status)
                .where("DISPATCH_ID='"+escape(id)+"'").toTransaction();
    }

    public Transaction updateInStatus(String id, Integer status) {
        return SqlEx.update("erp_storage_dispatch").column("IN_STATUS").value(status)
                .where("DISPATCH_ID='"+escape(id)+"'").toTransaction();
    }

    /**
     * Adds count to the stored PRINT_COUNT instead of replacing it. The value is the expression
     * text held in a StringBuilder, so a row at 3 with count 1 becomes 4.
     */
    public Transaction addPrintCount(String id, Integer count) {
        return SqlEx.update("erp_storage_dispatch").column("PRINT_COUNT").value(new StringBuilder("PRINT_COUNT + "+count))
                .where("DISPATCH_ID='"+escape(id)+"'").toTransaction();
    }

    public Transaction updateSendStatus(String id, Integer status) {
        return SqlEx.update("erp_storage_dispatch").column("SEND_STATUS").value(status)
                .where("DISPATCH_ID='"+escape(id)+"'").toTransaction();
    }

    public Transaction updateOutStatus(String id, Integer status) {
        return SqlEx.update("erp_storage_dispatch").column("OUT_STATUS").value(status)
                .where("DISPATCH_ID='"+escape(id)+"'").toTransaction();
    }

    /**
     * Writes SEND_USER and SEND_TIME in one statement, storing time as the given string.
     */
    public Transaction updateSendUser(String id, String userName, String time) {
        return SqlEx.update("erp_storage_dispatch").columnAndValue("SEND_USER", userName,"SEND_TIME",time)
                .where("DISPATCH_ID='"+escape(id)+"'").toTransaction();
    }

    /**
     * Writes the auditor and the audit time together, in the same way as updateSendUser.
     */
    public Transaction updateAuditUser(String id, String auditUserName, String time) {
        return SqlEx.update("erp_storage_dispatch").columnAndValue("AUDIT_USER",auditUserName,"AUDIT_TIME",time)
                .where("DISPATCH_ID='"+escape(id)+"'").toTransaction();
    }

    /**
     * Makes a value fit inside a single-quoted SQL literal by doubling each backslash and each
     * single quote, so it's becomes it''s and a\b becomes a\\b.
     */
    private static String escape(Object value) {
        // String.valueOf turns null into the text null, so a null id compares against the literal
        // 'null' instead of throwing.
        String text = String.valueOf(value);
        return text.replace("\\", "\\\\").replace("'", "''");
    }
}
