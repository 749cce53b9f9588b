/*
 * Reads and writes pick-material headers in erp_pick_material and their lines in
 * erp_pick_material_item through the SqlEx builder, putting filter strings into the WHERE text
 * through quote. Deletion is soft: the remove methods set DELETE_TIME to the current time, and
 * each read adds DELETE_TIME IS NULL so those rows no longer appear. Write methods return a
 * Transaction instead of a row count. The list variants gather one statement per element into a
 * single Transaction. getListPage and countListPage limit rows to houses selected from t_sys_kw
 * using the KW ids looked up for the current user.
 */
package com.beltabex.service.production.plan.dao;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.production.plan.bean.PickMaterialBean;
import com.beltabex.service.production.plan.bean.PickMaterialItemBean;
import com.beltabex.service.production.plan.bean.vo.PickTrueItemVO;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * A Spring repository with no fields. Each method builds its own statement from its arguments, and
 * the two paging methods also read the current user.
 */
@Repository
public class PickMaterialDao {

    /**
     * Turns any value into a single-quoted SQL literal. String.valueOf runs first, so a null
     * becomes the quoted text null. Backslashes are doubled before quotes are doubled, so the
     * backslashes added for quotes are not escaped again. For example, O'Brien becomes 'O''Brien'.
     */
    private static String quote(Object value) {
        String text = String.valueOf(value);
        return "'" + text.replace("\\", "\\\\").replace("'", "''") + "'";
    }

    /**
     * Finds the live line for one item within one pick. limit(1) keeps a single row when the pick
     * has that item on more than one line.
     */
    public PickMaterialItemBean getItem(String pickId, String itemId) {
        return SqlEx.dql().select("*").from("erp_pick_material_item")
                .where("PICK_ID = " + quote(pickId))
                .and("ITEM_ID = " + quote(itemId))
                .and("DELETE_TIME IS NULL")
                .limit(1L)
                .toEntity(PickMaterialItemBean.class);
    }

    /**
     * Marks the header as deleted by stamping DELETE_TIME. Its lines are left as they are, so a
     * caller that removes a pick also has to remove the lines through removeItemById.
     */
    public Transaction removeById(String pickId) {
        return SqlEx.transaction().addEx(
                SqlEx.update("erp_pick_material").column("DELETE_TIME").value(DateUtils.now())
                        .where("PICK_ID = " + quote(pickId)));
    }

    /**
     * Soft-deletes one line, matched on PICK_ITEM_ID, the key that updateItem and
     * updatePickTrueItem also use.
     */
    public Transaction removeItemById(String pickItemId) {
        return SqlEx.transaction().addEx(
                SqlEx.update("erp_pick_material_item").column("DELETE_TIME").value(DateUtils.now())
                        .where("PICK_ITEM_ID = " + quote(pickItemId)));
    }

    /**
     * Has no limit, unlike getItem, so it depends on PICK_ITEM_ID matching one row.
     */
    public PickMaterialItemBean getItemById(String pickItemId) {
        return SqlEx.dql().select("*").from("erp_pick_material_item")
                .where("PICK_ITEM_ID = " + quote(pickItemId))
                .and("DELETE_TIME IS NULL")
                .toEntity(PickMaterialItemBean.class)
                ;
    }

    public List<PickMaterialBean> getByMrp(String mrpCode) {
        return SqlEx.dql().select("*").from("erp_pick_material")
                .where("MRP_CODE = " + quote(mrpCode))
                .and("DELETE_TIME IS NULL")
                .toEntityList(PickMaterialBean.class)
                ;
    }

    /**
     * Matches on PICK_CODE with no DELETE_TIME condition, so a soft-deleted header with that code
     * is updated as well.
     */
    public Transaction updateStatusByCode(String pickCode, int status) {
        return SqlEx.update("erp_pick_material").column("STATUS").value(status)
                .where("PICK_CODE = " + quote(pickCode))
                .toTransaction();
    }

    /**
     * pickTime is passed through as given, with no format check.
     */
    public Transaction updatePickTime(String pickCode, String pickTime) {
        return SqlEx.update("erp_pick_material").columnAndValue("PICK_TIME", pickTime)
                .where("PICK_CODE = " + quote(pickCode))
                .toTransaction();
    }

    /**
     * Writes only TRUE_QUANTITY for each VO and leaves the planned QUANTITY unchanged. An empty
     * list gives a Transaction with no statements.
     */
    public Transaction updatePickTrueItem(List<PickTrueItemVO> list) {
        Transaction tr = SqlEx.transaction();
        for (PickTrueItemVO e : list) {
            tr.addEx(
                    SqlEx.update("erp_pick_material_item").column("TRUE_QUANTITY").value(e.getQuantity())
                            .where("PICK_ITEM_ID = " + quote(e.getPickItemId()))
            );
        }
        return tr;
    }

    /**
     * Both status bounds are inclusive and are compared as quoted literals; for example, 1 and 3
     * give STATUS >= '1' AND STATUS <= '3'. An empty time bound drops that BILL_TIME condition,
     * and the house list is always applied.
     */
    public List<PickMaterialBean> getList(int minStatus, int maxStatus, List<String> houseIdList, String minPlanBoundTime, String maxPlanBoundTime) {

        return SqlEx.dql().select("*").from("erp_pick_material")
                .where("DELETE_TIME IS NULL")
                .and("STATUS >= '" + minStatus + "'")
                .and("STATUS <= '" + maxStatus + "'")
                .andIf(!minPlanBoundTime.isEmpty(), "BILL_TIME >= " + quote(minPlanBoundTime))
                .andIf(!maxPlanBoundTime.isEmpty(), "BILL_TIME <= " + quote(maxPlanBoundTime))
                .and("HOUSE_ID IN (" + SqlUtils.joinStrUnique(",", houseIdList) + ")")
                .toEntityList(PickMaterialBean.class);

    }

    public PickMaterialBean getById(String pickId) {
        return SqlEx.dql().select("*").from("erp_pick_material")
                .where("PICK_ID = " + quote(pickId))
                .and("DELETE_TIME IS NULL")
                .toEntity(PickMaterialBean.class)
                ;
    }

    public PickMaterialBean getByCode(String pickCode) {
        return SqlEx.dql().select("*").from("erp_pick_material")
                .where("PICK_CODE = " + quote(pickCode))
                .and("DELETE_TIME IS NULL")
                .toEntity(PickMaterialBean.class)
                ;
    }

    public List<PickMaterialItemBean> getItemListByPickId(String pickId) {
        return SqlEx.dql().select("*").from("erp_pick_material_item")
                .where("PICK_ID = " + quote(pickId))
                .and("DELETE_TIME IS NULL")
                .toEntityList(PickMaterialItemBean.class)
                ;
    }

    /**
     * The begin and limit values go straight to the query limit, with newest CREATE_TIME first. An
     * empty string skips its filter. Each date bound applies on its own.
     */
    public List<PickMaterialBean> getListPage(int begin, int limit, String mrpCode, String createBeginDate, String createEndDate, String billTypeId) {
        boolean isDate = !createBeginDate.isEmpty() && !createEndDate.isEmpty();
        // Looks up the KW ids for the current user, so this method needs a user bound to the
        // current request.
        String[] kwids = GlobalLogics.getStorageLogic().existUserKwInfo(Current.getUser().getUserId(), "999");
        // Builds a subquery that limits HOUSE_ID to live level-1 rows of t_sys_kw. The string
        // stays open until the closing parenthesis is added after the optional filter.
        String sql = "HOUSE_ID in (SELECT KW_ID from t_sys_kw where DELETE_TIME is null and LEVEL=1 ";
        // With no KW ids the subquery stays unfiltered and allows every live level-1 house. With
        // ids present, it also requires KW_ID to be one of them.
        if (kwids.length>0){
            sql += "and KW_ID in(" + SqlUtils.joinStrUnique(",", kwids)+")";
        }
        sql += ")";
        return SqlEx.dql().select("*").from("erp_pick_material")
                .where(sql)
                .andIf(!mrpCode.isEmpty(), "MRP_CODE = " + quote(mrpCode))
                .andIf(!createBeginDate.isEmpty(), "CREATE_TIME >= " + quote(createBeginDate))
                .andIf(!createEndDate.isEmpty(), "CREATE_TIME <= " + quote(createEndDate))
                .andIf(!billTypeId.isEmpty(), "BILL_TYPE_ID = " + quote(billTypeId))
                .and("DELETE_TIME IS NULL")
                .orderBy("CREATE_TIME DESC")
                .limit(begin, limit)
                .toEntityList(PickMaterialBean.class)
                ;
    }

    /**
     * This count must apply the same filters as getListPage for paging totals to match.
     */
    public int countListPage(String mrpCode, String createBeginDate, String createEndDate, String billTypeId) {
        boolean isDate = !createBeginDate.isEmpty() && !createEndDate.isEmpty();
        String[] kwids = GlobalLogics.getStorageLogic().existUserKwInfo(Current.getUser().getUserId(), "999");
        String sql = "HOUSE_ID in (SELECT KW_ID from t_sys_kw where DELETE_TIME is null and LEVEL=1 ";
        if (kwids.length>0){
            sql += "and KW_ID in(" + SqlUtils.joinStrUnique(",", kwids)+")";
        }
        sql += ")";
        // The count is aliased as c so the record can read it by name. The value is narrowed to
        // int.
        return (int) SqlEx.dql().select("count(1)c").from("erp_pick_material")
                .where(sql)
                .andIf(!mrpCode.isEmpty(), "MRP_CODE = " + quote(mrpCode))
                .andIf(!createBeginDate.isEmpty(), "CREATE_TIME >= " + quote(createBeginDate))
                .andIf(!createEndDate.isEmpty(), "CREATE_TIME <= " + quote(createEndDate))
                .andIf(!billTypeId.isEmpty(), "BILL_TYPE_ID = " + quote(billTypeId))
                .and("DELETE_TIME IS NULL")
                .toRecord()
                .getInt("c")
                ;
    }

    /**
     * Overwrites nine editable columns, matched on PICK_ID. STATUS, PICK_CODE, CREATE_TIME, the
     * creator fields, IS_BACK and BILL_TYPE_ID are not touched, so those keep the values create
     * wrote.
     */
    public Transaction update(PickMaterialBean e) {
        return SqlEx.update("erp_pick_material").columnAndValue(
                "MRP_CODE", e.getMrpCode(),
                "HOUSE_ID", e.getHouseId(),
                "PICK_TIME", e.getPickTime(),
                "PICK_USER_ID", e.getPickUserId(),
                "PICK_USER_NAME", e.getPickUserName(),
                "REMARK", e.getRemark(),
                "HOUSE_NAME", e.getHouseName(),
                "PRODUCTION_DATE", e.getProductionDate(),
                "BILL_TIME", e.getBillTime()
        ).where("PICK_ID = " + quote(e.getPickId()))
                .toTransaction();
    }

    /**
     * Rewrites every editable column of each line, including PICK_ID and TRUE_QUANTITY. A bean
     * with an unset field therefore writes whatever its getter returns.
     */
    public Transaction updateItem(List<? extends PickMaterialItemBean> list) {
        Transaction t = SqlEx.transaction();
        for (PickMaterialItemBean e : list) {
            t.addEx(
                    SqlEx.update("erp_pick_material_item").columnAndValue(
                            "PICK_ID", e.getPickId(),
                            "ITEM_ID", e.getItemId(),
                            "QUANTITY", e.getQuantity(),
                            "UNIT", e.getUnit(),
                            "UNIT_ID", e.getUnitId(),
                            "TRUE_QUANTITY", e.getTrueQuantity(),
                            "ITEM_NAME", e.getItemName()
                    ).where("PICK_ITEM_ID = " + quote(e.getPickItemId()))
            );
        }
        return t;
    }

    /**
     * Inserts one header with the ids and codes the caller already set on the bean. Nothing is
     * generated here, and DELETE_TIME is left out, so the new row is visible to reads.
     */
    public Transaction create(PickMaterialBean e) {
        return SqlEx.insert("erp_pick_material").columnAndValue(
                "PICK_ID", e.getPickId(),
                "MRP_CODE", e.getMrpCode(),
                "HOUSE_ID", e.getHouseId(),
                "PICK_TIME", e.getPickTime(),
                "PICK_USER_ID", e.getPickUserId(),
                "PICK_USER_NAME", e.getPickUserName(),
                "CREATE_TIME", e.getCreateTime(),
                "STATUS", e.getStatus(),
                "REMARK", e.getRemark(),
                "PICK_CODE", e.getPickCode(),
                "HOUSE_NAME", e.getHouseName(),
                "CREATE_USER_ID", e.getCreateUserId(),
                "CREATE_USER_NAME", e.getCreateUserName(),
                "IS_BACK", e.getIsBack(),
                "PRODUCTION_DATE", e.getProductionDate(),
                "BILL_TIME", e.getBillTime(),
                "BILL_TYPE_ID", e.getBillTypeId()
        ).toTransaction();
    }

    /**
     * Each line must already carry its own PICK_ITEM_ID and the PICK_ID of its header. All inserts
     * go into one Transaction, to be run together with the header insert from create.
     */
    public Transaction createItem(List<? extends PickMaterialItemBean> list) {
        Transaction t = SqlEx.transaction();
        for (PickMaterialItemBean e : list) {
            t.addEx(SqlEx.insert("erp_pick_material_item").columnAndValue(
                    "PICK_ITEM_ID", e.getPickItemId(),
                    "PICK_ID", e.getPickId(),
                    "ITEM_ID", e.getItemId(),
                    "QUANTITY", e.getQuantity(),
                    "UNIT", e.getUnit(),
                    "UNIT_ID", e.getUnitId(),
                    "TRUE_QUANTITY", e.getTrueQuantity(),
                    "ITEM_NAME", e.getItemName()
            ));
        }
        return t;
    }
}
