/*
 * Reads and writes stock-move bills and their item lines with the SqlEx builder. Both create
 * methods build Transaction objects from a MoveBO and hand them back. The reads map rows onto
 * MoveBean and MoveItemBean. Deletion is soft: DELETE_TIME is stamped, and the header reads filter
 * on it. Each string value placed in a WHERE clause goes through quote.
 */
package com.beltabex.service.storage.move.dao;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.storage.move.bean.MoveBean;
import com.beltabex.service.storage.move.bean.MoveItemBean;
import com.beltabex.service.storage.move.bean.bo.MoveBO;

import java.math.BigDecimal;
import java.util.List;

/**
 * @ClassName MoveDao
 */
public class MoveDao {

    /**
     * Inserts nine header columns taken from the bean. DELETE_TIME is left out of the insert.
     */
    public Transaction createMove(MoveBO moveBO) {
        String moveId = moveBO.getMoveId();
        String moveCode = moveBO.getMoveCode();
        String billTime = moveBO.getBillTime();
        String kwId = moveBO.getKwId();
        Integer status = moveBO.getStatus();
        String remark = moveBO.getRemark();
        String createUserName = moveBO.getCreateUserName();
        String createTime = moveBO.getCreateTime();
        String operateUserId = moveBO.getOperateUserId();

        return SqlEx.transaction()
                .addEx(SqlEx.insert("erp_storage_move")
                        .column("MOVE_ID", "MOVE_CODE", "BILL_TIME", "KW_ID", "STATUS", "REMARK", "CREATE_USER_NAME", "CREATE_TIME","OPERATE_USER_ID")
                        .value(moveId, moveCode, billTime, kwId, status, remark, createUserName, createTime,operateUserId)
        );
    }


    /**
     * Adds one insert per item line to a single transaction. An empty list yields a transaction
     * with no statements. A null list throws NullPointerException at size().
     */
    public Transaction createMoveItem(MoveBO moveBO) {
        Transaction trans = SqlEx.transaction();
        List<MoveItemBean> moveItemList = moveBO.getMoveItemList();
        String moveId = moveBO.getMoveId();

        // Each row gets the header's moveId rather than the item's own, so every line attaches to
        // the bill being created.
        for (int i = 0; i < moveItemList.size(); i++) {
            MoveItemBean itemBean = moveItemList.get(i);
            String moveItemId = itemBean.getMoveItemId();
            String itemId = itemBean.getItemId();
            String itemName = itemBean.getItemName();
            Integer unit = itemBean.getUnit();
            BigDecimal moveCount = itemBean.getMoveCount();
            String productionDate = itemBean.getProductionDate();
            String fromRack = itemBean.getFromRack();
            String toRack = itemBean.getToRack();
            String fromItemBarCode = itemBean.getFromItemBarCode();
            String toItemBarCode = itemBean.getToItemBarCode();
            Integer itemTypeId = itemBean.getItemTypeId();
            String itemTypeName = itemBean.getItemTypeName();
            String fromRackName = itemBean.getFromRackName();
            String toRackName = itemBean.getToRackName();
            String unitName = itemBean.getUnitName();
            trans.addEx(
                    SqlEx.insert("erp_storage_move_item")
                            .column("MOVE_ITEM_ID", "MOVE_ID", "ITEM_ID", "ITEM_NAME", "UNIT", "MOVE_COUNT", "PRODUCTION_DATE", "FROM_RACK", "TO_RACK", "FROM_ITEM_BAR_CODE", "TO_ITEM_BAR_CODE", "ITEM_TYPE_ID", "ITEM_TYPE_NAME", "FROM_RACK_NAME", "TO_RACK_NAME", "UNIT_NAME")
                            .value(moveItemId, moveId, itemId, itemName, unit, moveCount, productionDate, fromRack, toRack, fromItemBarCode, toItemBarCode, itemTypeId, itemTypeName, fromRackName, toRackName, unitName)
            );
        }
        return trans;
    }


    public List<MoveBean> getMoveList(String moveBeginDate, String moveEndDate) {
        // Location ids looked up for the current user. When the array is empty, the andIf below
        // adds no KW_Id condition, so rows from every location match.
        String[] kwids = GlobalLogics.getStorageLogic().existUserKwInfo(Current.getUser().getUserId(), "999");
        // Both date bounds are inclusive. Rows come back with the highest MOVE_CODE first.
        return SqlEx.dql()
                .select("*")
                .from("erp_storage_move t1")
                .where("t1.BILL_TIME >= " + quote(moveBeginDate))
                .and("t1.BILL_TIME <= " + quote(moveEndDate))
                .and("t1.DELETE_TIME IS NULL ")
                .andIf(kwids.length > 0, "t1.KW_Id in(" + SqlUtils.joinStrUnique(",", kwids) + ")")
                .orderBy("t1.MOVE_CODE DESC")
                .toEntityList(MoveBean.class);
    }

    /**
     * Returns at most one bill whose DELETE_TIME is NULL, so a soft-deleted id is treated like a
     * missing one.
     */
    public MoveBean getMoveById(String id) {
        return SqlEx.dql()
                .select("*")
                .from("erp_storage_move")
                .where("MOVE_ID = " + quote(id))
                .and("DELETE_TIME IS NULL")
                .limit(1L)
                .toEntity(MoveBean.class);
    }

    /**
     * No DELETE_TIME filter is applied here, so the lines of a soft-deleted bill are still
     * returned.
     */
    public List<MoveItemBean> getMoveItemById(String id) {
        return SqlEx.dql()
                .select("*")
                .from("erp_storage_move_item")
                .where("MOVE_ID = " + quote(id))
                .toEntityList(MoveItemBean.class);
    }

    /**
     * Returns the boolean from toResult rather than a Transaction. It checks neither DELETE_TIME
     * nor the current status before writing.
     */
    public boolean changeMoveStatus(String id, Integer status) {
        return SqlEx.update("erp_storage_move")
                .column("STATUS")
                .value(status)
                .where("MOVE_ID=" + quote(id))
                .toResult();
    }

    /**
     * Soft delete that stamps DELETE_TIME on the header with DateUtils.now(). Item lines are left
     * unchanged.
     */
    public Transaction removeMoveById(String id) {
        return SqlEx.update("erp_storage_move")
                .column("DELETE_TIME")
                .value(DateUtils.now())
                .where("MOVE_ID=" + quote(id))
                .toTransaction();
    }

    /**
     * Wraps the value in single quotes after doubling backslashes and quotes, so it's becomes
     * 'it''s'. A null value turns into the quoted text 'null' through String.valueOf.
     */
    private static String quote(String value) {
        return "'" + String.valueOf(value).replace("\\", "\\\\").replace("'", "''") + "'";
    }
}
