/*
 * Builds SQL through the SqlEx fluent builder for outsourced-transfer orders in
 * erp_production_outof and their items in erp_production_outof_item, which are linked by OUT_CODE.
 * Read methods run their query and map rows to beans. Write methods return a Transaction that the
 * service adds to a batch and commits. Orders are soft-deleted by stamping DELETE_TIME, so every
 * order read filters on DELETE_TIME IS NULL, while items are deleted outright. String arguments
 * pass through escape before being concatenated into WHERE clauses.
 */
package com.beltabex.service.production.outof.dao;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.production.outof.bean.OutOfBean;
import com.beltabex.service.production.outof.bean.OutOfItemBean;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 外购调拨dao层
 */
@Repository
public class OutOfDao {

    /**
     * 根据创建时间段查找调拨订单列表,factId为999时不限工厂
     */
    public List<OutOfBean> getOutOfList(String createBeginDate, String createEndDate, int factId) {
        // Both date bounds are inclusive and are compared against CREATE_TIME as quoted literals.
        // Any factId other than 999 adds an exact FACTID match, and results come newest first.
        return SqlEx.dql()
                .select("*")
                .from("erp_production_outof")
                .where("CREATE_TIME >= '" + escape(createBeginDate) + "'")
                .and("CREATE_TIME <= '" + escape(createEndDate) + "'")
                .andIf(factId != 999, "FACTID=" + factId)
                .and("DELETE_TIME IS NULL")
                .orderBy("CREATE_TIME DESC")
                .toEntityList(OutOfBean.class);
    }

    /**
     * 根据状态查找调拨订单列表
     *
     * @param minStatus 最小状态
     * @param maxStatus 最大状态
     */
    public List<OutOfBean> getOutOfList(int minStatus, int maxStatus) {
        // Both status bounds are inclusive, so passing the same value twice selects orders in
        // exactly that status, as getDodoTaskList does with 15. Soft-deleted orders are excluded.
        return SqlEx.dql()
                .select("*")
                .from("erp_production_outof")
                .where("DELETE_TIME IS NULL")
                .and("STATUS >= '" + minStatus + "'")
                .and("STATUS <= '" + maxStatus + "'")
                .toEntityList(OutOfBean.class);
    }


    /**
     * 根据外购调拨单编号获取外购调拨单对象
     */
    public OutOfBean getOutOfByCode(String outCode) {
        // LIMIT 1 returns at most one live order, and OutOfServiceImpl treats a null result as
        // order not found.
        return SqlEx.dql()
                .select("*")
                .from("erp_production_outof")
                .where("OUT_CODE = '" + escape(outCode) + "'")
                .and("DELETE_TIME IS NULL")
                .limit(1L)
                .toEntity(OutOfBean.class);
    }

    /**
     * 根据外购调拨单编号获得外购调拨单子项
     */
    public List<OutOfItemBean> getOutOfItemListByOutCode(String outCode) {
        // Unlike the order queries, this one has no DELETE_TIME filter, because items are removed
        // with a physical DELETE rather than stamped.
        return SqlEx.dql()
                .select("*")
                .from("erp_production_outof_item")
                .where("OUT_CODE = '" + escape(outCode) + "'")
                .toEntityList(OutOfItemBean.class);
    }

    /**
     * 删除外购调拨单(标记删除时间)
     */
    public Transaction removeOutOf(String outCode) {
        // Only stamps DELETE_TIME with the current time, so the row stays but the order reads
        // above stop returning it. The WHERE clause has no DELETE_TIME check, so a repeat call
        // overwrites the stamp.
        return SqlEx.update("erp_production_outof")
                .columnAndValue(
                        "DELETE_TIME", DateUtils.now())
                .where("OUT_CODE = '" + escape(outCode) + "'")
                .toTransaction();
    }

    /**
     * 删除外购调拨单子项
     */
    public Transaction removeOutOfItemById(String outItemId) {
        // Physically deletes one item row by its id. OutOfServiceImpl.removeOutOf batches one of
        // these per item together with the order's soft delete.
        return SqlEx.delete("erp_production_outof_item")
                .where("OUT_ITEM_ID = '" + escape(outItemId) + "'")
                .toTransaction();
    }

    /**
     * 创建外购调拨单
     */
    public Transaction createOutOf(OutOfBean e) {
        // Inserts the header row from the bean's getters. Its OUT_CODE must equal the items'
        // OUT_CODE for getOutOfItemListByOutCode to find them later.
        return SqlEx.insert("erp_production_outof").
                columnAndValue(
                        "OUT_CODE", e.getOutCode(),
                        "CREATE_TIME", e.getCreateTime(),
                        "CREATE_USER_ID", e.getCreateUserId(),
                        "CREATE_USER_NAME", e.getCreateUserName(),
                        "STATUS", e.getStatus(),
                        "OUT_USER_ID", e.getOutUserId(),
                        "OUT_USER_NAME", e.getOutUserName(),
                        "MACHINE_ID", e.getMachineId(),
                        "MACHINE_NAME", e.getMachineName(),
                        "MACHINE_TYPE", e.getMachineType(),
                        "REMARK", e.getRemark(),
                        "PLAN_CODE", e.getPlanCode(),
                        "OUT_TIME", e.getOutTime(),
                        "PRODUCTION_DATE", e.getProductionDate(),
                        "FILLING_MACHINE_ID", e.getFillingMachineId(),
                        "FILLING_MACHINE_NAME", e.getFillingMachineName(),
                        "FACTID", e.getFactId()).toTransaction();
    }

    /**
     * 创建外购调拨单子项
     */
    public Transaction createOutOfItem(OutOfItemBean e) {
        return SqlEx.insert("erp_production_outof_item").
                columnAndValue(
                        "OUT_ITEM_ID", e.getOutItemId(),
                        "OUT_CODE", e.getOutCode(),
                        "ITEM_ID", e.getItemId(),
                        "ITEM_NAME", e.getItemName(),
                        "ITEM_TYPE_ID", e.getItemTypeId(),
                        "ITEM_TYPE_NAME", e.getItemTypeName(),
                        "UNIT_ID", e.getUnitId(),
                        "UNIT_NAME", e.getUnitName(),
                        "QUANTITY", e.getQuantity()
                ).toTransaction();
    }

    /**
     * 更新订单状态
     *
     * @param code   外购调拨单编号
     * @param status 新状态
     */
    public Transaction updateStatus(String code, int status) {
        // Sets STATUS by order code alone. Both inboundNotify and the inbound-over event use it to
        // set status 15.
        return SqlEx.update("erp_production_outof")
                .columnAndValue("STATUS", status)
                .where("OUT_CODE = '" + escape(code) + "'")
                .toTransaction();
    }

    /**
     * Doubles each backslash and then each single quote, so a quote inside a value is written as
     * two quotes within the quoted literal: O'Neil becomes O''Neil. Null is returned as null,
     * which string concatenation renders as the text null.
     */
    private static String escape(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}
