/*
 * Reads and writes feed records with the SqlEx builder across three tables: a header in
 * erp_production_feed, and material and machine lines that point back to it through FEED_ID.
 * Queries run at once and map rows onto bean classes. Each insert and the delete returns an
 * uncommitted Transaction, so the service can bundle a header and its lines into one commit.
 * Deleting only stamps DELETE_TIME, and header reads skip stamped rows.
 */
package com.beltabex.service.production.feed.dao;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.Dao;
import com.beltabex.service.production.feed.bean.FeedBean;
import com.beltabex.service.production.feed.bean.FeedItemBean;
import com.beltabex.service.production.feed.bean.FeedMachineBean;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class FeedDao implements Dao<FeedBean,FeedItemBean> {

    /* 转义字符串中的反斜杠和单引号, 用于拼接到 SQL 字面量中 */
    private static String escape(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes and quotes are doubled so the value cannot close the quoted literal it is
        // spliced into, e.g. a'b becomes a''b and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public FeedBean getById(String id) {
        // limit(1) keeps at most one row; the service treats a null result here as a not-found
        // feed.
        return SqlEx.dql()
                .select("*")
                .from("erp_production_feed")
                .where("DELETE_TIME IS NULL")
                .and("FEED_ID = '" + escape(id) + "'")
                .limit(1L)
                .toEntity(FeedBean.class);
    }

    @Override
    public FeedBean getByCode(String code) {
        return SqlEx.dql()
                .select("*")
                .from("erp_production_feed")
                .where("DELETE_TIME IS NULL")
                .and("FEED_CODE = '" + escape(code) + "'")
                .limit(1L)
                .toEntity(FeedBean.class);
    }

    @Override
    public List<FeedBean> getList(String code, String beginTime, String endTime, int factId) {
        // 999 is the no-factory value: the servlet defaults factId to it, and then no FACTID
        // condition is added. An empty code, beginTime or endTime likewise drops its condition, so
        // all defaults return every undeleted feed, newest first.
        return SqlEx.dql()
                .select("*")
                .from("erp_production_feed")
                .where("DELETE_TIME IS NULL")
                .andIf(factId != 999,"FACTID =" + factId)
                .andIf(!code.isEmpty(), "FEED_CODE = '" + escape(code) + "'")
                .andIf(!beginTime.isEmpty(), "FEED_TIME >= '" + escape(beginTime) + "'")
                .andIf(!endTime.isEmpty(), "FEED_TIME <= '" + escape(endTime) + "'")
                .orderBy("FEED_TIME DESC")
                .toEntityList(FeedBean.class);
    }

    @Override
    public List<FeedItemBean> getItemById(String id) {
        // Line reads filter on FEED_ID only, not DELETE_TIME; removeById leaves these rows in
        // place.
        return SqlEx.dql()
                .select("*")
                .from("erp_production_feed_item")
                .where("FEED_ID= '" + escape(id) + "'")
                .toEntityList(FeedItemBean.class);
    }

    public List<FeedMachineBean> getMachineById(String id) {
        return SqlEx.dql()
                .select("*")
                .from("erp_production_feed_machine")
                .where("FEED_ID= '" + escape(id) + "'")
                .toEntityList(FeedMachineBean.class);
    }

    @Override
    public Transaction create(FeedBean e) {
        // Nothing is written until the caller commits the returned Transaction; the department
        // name and line lists of a FeedBO are not columns of this insert.
        return SqlEx.insert("erp_production_feed")
                .columnAndValue("FEED_ID", e.getFeedId(), "FEED_CODE", e.getFeedCode(),
                        "PLAN_CODE", e.getPlanCode(),
                        "CREATE_USER_ID", e.getCreateUserId(), "CREATE_USER_NAME", e.getCreateUserName(),
                        "FEED_USER_ID", e.getFeedUserId(), "FEED_USER_NAME", e.getFeedUserName(),
                        "DEPARTMENT_ID", e.getDepartmentId(), "CREATE_TIME", e.getCreateTime(), "FEED_TIME", e.getFeedTime(),
                        "USED_ITEM_ID", e.getUsedItemId(), "USED_ITEM_NAME", e.getUsedItemName(),
                        "STEP_ID", e.getStepId(), "STEP_NAME", e.getStepName(),
                        "FACTID", e.getFactid())
                .toTransaction();
    }

    public Transaction createMachine(List<? extends FeedMachineBean> list) {
        // One insert per machine line, gathered into one transaction; an empty list yields a
        // transaction with no statements.
        Transaction tr = SqlEx.transaction();
        for (FeedMachineBean e : list) {
            tr.addEx(SqlEx.insert("erp_production_feed_machine")
                    .columnAndValue("FEED_MACHINE_ID", e.getFeedMachineId(), "FEED_ID", e.getFeedId(),
                            "MACHINE_ID", e.getMachineId(), "MACHINE_NAME", e.getMachineName(),
                            "MACHINE_TYPE_ID", e.getMachineTypeId()));
        }
        return tr;
    }

    @Override
    public Transaction createItem(List<? extends FeedItemBean> list) {
        Transaction tr = SqlEx.transaction();
        for (FeedItemBean e : list) {
            // FACTID comes from each line bean; the servlet copies it from the header before this
            // runs.
            tr.addEx(SqlEx.insert("erp_production_feed_item")
                    .columnAndValue("FEED_ITEM_ID", e.getFeedItemId(), "FEED_ID", e.getFeedId(),
                            "ITEM_ID", e.getItemId(), "ITEM_NAME", e.getItemName(),
                            "ITEM_TYPE_ID", e.getItemTypeId(), "ITEM_TYPE_NAME", e.getItemTypeName(),
                            "SOURCE_CODE", e.getSourceCode(), "SOURCE_TYPE_ID", e.getSourceTypeId(),
                            "QUANTITY", e.getQuantity(),
                            "UNIT_ID", e.getUnitId(), "UNIT_NAME", e.getUnitName(),
                            "REMARK", e.getRemark(),
                            "FACTID", e.getFactid()));
        }
        return tr;
    }

    @Override
    public Transaction removeById(String id) {
        // Soft delete: after the current time is stamped, getById, getByCode and getList no longer
        // see the header.
        return SqlEx.update("erp_production_feed")
                .columnAndValue("DELETE_TIME", DateUtils.now())
                .where("FEED_ID = '" + escape(id) + "'")
                .toTransaction();
    }

    @Override
    public Transaction updateStatus(String id, Integer status) {
        return null;
    }

}
