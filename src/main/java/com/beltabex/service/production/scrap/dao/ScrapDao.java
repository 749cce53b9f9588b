/*
 * Reads and writes scrap orders (erp_production_scrap), their item lines
 * (erp_production_scrap_item) and the type and region tables by building SQL text with SqlEx.
 * Write methods return the Transaction from toTransaction() instead of a result, while reads end
 * in toEntity or toEntityList and map rows onto the bean classes. Most string values placed inside
 * quotes first pass through escapeSql. Reads of orders, types and regions skip rows whose
 * DELETE_TIME is set, and removeScrapById sets that column instead of deleting; item lines are
 * instead removed with a real DELETE.
 */
package com.beltabex.service.production.scrap.dao;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.production.scrap.bean.ScrapBean;
import com.beltabex.service.production.scrap.bean.ScrapItemBean;
import com.beltabex.service.production.scrap.bean.ScrapRegionBean;
import com.beltabex.service.production.scrap.bean.ScrapTypeBean;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Spring registers the class as a repository bean; it holds no fields, so all state lives in the
 * database.
 */
@Repository
public class ScrapDao {

    /**
     * Changes only STATUS on the order matched by its code; updateScrap leaves STATUS out of its
     * column list, so status moves go through this method.
     */
    public Transaction updateScrapStatus(String scrapCode, int status) {
        return SqlEx.update("erp_production_scrap")
                .columnAndValue("STATUS", status).where("SCRAP_CODE = '" + escapeSql(scrapCode) + "'").toTransaction();
    }

    /**
     * Doubles each backslash and each single quote so a value can sit inside a quoted SQL literal,
     * e.g. ab'c becomes ab''c and a\b becomes a\\b.
     */
    private static String escapeSql(String value) {
        // A null value comes back as null, which string concatenation in the callers then writes
        // as the text null between the quotes.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Returns orders without DELETE_TIME whose EXECUTE_DATE lies between the two bounds inclusive,
     * newest first, limited to what the current user may see; both bounds are always applied,
     * unlike the other getScrapList overload where an empty bound is skipped.
     */
    public List<ScrapBean> getScrapList(String exeBeginTime, String exeEndTime, int factId) {
        //查询当前用户关联的仓库，用于限定可见的废品单
        String[] kwids = GlobalLogics.getStorageLogic().existUserKwInfo(Current.getUser().getUserId(), "999");
        // Holds the extra OR branch of the house filter; it stays empty when the user has no
        // linked storage ids, which leaves only orders without a HOUSE_ID visible.
        StringBuilder scrapSql = new StringBuilder();
        if (kwids.length > 0) {
            scrapSql.append(" or (HOUSE_ID in(").append(SqlUtils.joinStrUnique(",", kwids)).append("))");
        }
        SqlEx.dql().select("*").from("erp_production_scrap")
                .where("DELETE_TIME IS NULL")
                .andIf(factId != 999, "FACTID=" + factId)
                .and("(HOUSE_ID is null or HOUSE_ID='' " + scrapSql + ")")
                .and("EXECUTE_DATE >= '" + escapeSql(exeBeginTime) + "'").and("EXECUTE_DATE <= '" + escapeSql(exeEndTime) + "'")
                .orderBy("EXECUTE_DATE DESC").toRecordSet();
        // When factId is 999 no FACTID condition is added, so orders of every factory match; any
        // other value keeps only that factory. The house condition always admits orders with a
        // null or empty HOUSE_ID, plus, when ids were found, those whose HOUSE_ID is in the joined
        // list of the user's ids.
        return SqlEx.dql().select("*").from("erp_production_scrap")
                .where("DELETE_TIME IS NULL")
                .andIf(factId != 999, "FACTID=" + factId)
                .and("(HOUSE_ID is null or HOUSE_ID='' " + scrapSql + ")")
                .and("EXECUTE_DATE >= '" + escapeSql(exeBeginTime) + "'").and("EXECUTE_DATE <= '" + escapeSql(exeEndTime) + "'")
                .orderBy("EXECUTE_DATE DESC").toEntityList(ScrapBean.class);
    }

    /**
     * Soft delete: stamps DELETE_TIME with the current time rather than removing the row, so
     * getScrapByScrapId and getScrapByScrapCode stop returning the order.
     */
    public Transaction removeScrapById(String id) {
        return SqlEx.update("erp_production_scrap")
                .column("DELETE_TIME").value(DateUtils.now()).where("SCRAP_ID = '" + escapeSql(id) + "'").toTransaction();
    }

    /**
     * Unlike orders, item lines are physically deleted, so the row cannot be read back afterwards.
     */
    public Transaction removeScrapItemById(String id) {
        return SqlEx.delete("erp_production_scrap_item")
                .where("SCRAP_ITEM_ID = '" + escapeSql(id) + "'").toTransaction();
    }

    /**
     * A null or empty list returns a new empty list without querying, which also keeps the SQL
     * from ending in an empty IN (). No DELETE_TIME condition is applied.
     */
    public List<ScrapItemBean> getScrapItemListByScrapItemId(List scrapItemId) {
        if (scrapItemId == null || scrapItemId.isEmpty()) {
            return new ArrayList<>();
        }

        return SqlEx.dql().select("*").from("erp_production_scrap_item")
                .where("SCRAP_ITEM_ID IN (" + SqlUtils.joinStrUnique(",", scrapItemId) + ")")
                .toEntityList(ScrapItemBean.class);
    }

    /**
     * Reads at most one item line by its id; no DELETE_TIME condition is applied here, unlike
     * getScrapItemByScrapId.
     */
    public ScrapItemBean getScrapItem(String scrapItemId) {
        return SqlEx.dql().select("*").from("erp_production_scrap_item")
                .where("SCRAP_ITEM_ID ='" + escapeSql(scrapItemId) + "'").limit(1)
                .toEntity(ScrapItemBean.class);
    }

    /**
     * Finds the line for one item inside one order; limit(1) keeps only the first row if several
     * lines share the same order and item pair.
     */
    public ScrapItemBean getScrapItem(String scrapId, String itemId) {
        return SqlEx.dql().select("*").from("erp_production_scrap_item")
                .where("SCRAP_ID ='" + escapeSql(scrapId) + "'").and("ITEM_ID = '" + escapeSql(itemId) + "'").limit(1)
                .toEntity(ScrapItemBean.class);
    }

    /**
     * Rewrites the editable fields of the order matched by SCRAP_ID. SCRAP_CODE, STATUS, HOUSE_ID,
     * FACTID and the creator fields are not in the column list, so they keep the values written by
     * createScrap.
     */
    public Transaction updateScrap(ScrapBean e) {
        return SqlEx.update("erp_production_scrap").
                columnAndValue(
                        "SCRAP_TYPE_ID", e.getScrapTypeId(),
                        "SCRAP_REGION_ID", e.getScrapRegionId(),
                        "CAUSE", e.getCause(),
                        "REMARK", e.getRemark(),
                        "FIND_USER_ID", e.getFindUserId(),
                        "FIND_USER_NAME", e.getFindUserName(),
                        "SCRAP_TYPE_NAME", e.getScrapTypeName(),
                        "SCRAP_REGION_NAME", e.getScrapRegionName(),
                        "SUGGEST", e.getSuggest(),
                        "CHECK_RESULT", e.getCheckResult(),
                        "PLAN_CODE", e.getPlanCode(),
                        "EXECUTE_DATE", e.getExecuteDate()
                )
                .where("SCRAP_ID = '" + escapeSql(e.getScrapId()) + "'").toTransaction();
    }

    /**
     * Inserts a full order row; SCRAP_ID and SCRAP_CODE are taken from the bean as given, so the
     * caller must fill them before calling. DELETE_TIME is not written here.
     */
    public Transaction createScrap(ScrapBean e) {
        return SqlEx.insert("erp_production_scrap").columnAndValue(
                "SCRAP_ID", e.getScrapId(),
                "SCRAP_CODE", e.getScrapCode(),
                "SCRAP_TYPE_ID", e.getScrapTypeId(),
                "SCRAP_REGION_ID", e.getScrapRegionId(),
                "CAUSE", e.getCause(),
                "STATUS", e.getStatus(),
                "REMARK", e.getRemark(),
                "CREATE_USER_ID", e.getCreateUserId(),
                "CREATE_USER_NAME", e.getCreateUserName(),
                "FIND_USER_ID", e.getFindUserId(),
                "FIND_USER_NAME", e.getFindUserName(),
                "CREATE_TIME", e.getCreateTime(),
                "SCRAP_TYPE_NAME", e.getScrapTypeName(),
                "SCRAP_REGION_NAME", e.getScrapRegionName(),
                "SUGGEST", e.getSuggest(),
                "CHECK_RESULT", e.getCheckResult(),
                "HOUSE_ID", e.getHouseId(),
                "PLAN_CODE", e.getPlanCode(),
                "EXECUTE_DATE", e.getExecuteDate(),
                "FACTID", e.getFactid()
        ).toTransaction();
    }

    /**
     * Updates the item data and quantity of one line by SCRAP_ITEM_ID; SCRAP_ID and FACTID keep
     * their inserted values, so a line cannot be moved to another order through this method.
     */
    public Transaction updateScrapItem(ScrapItemBean e) {
        return SqlEx.update("erp_production_scrap_item")
                .columnAndValue(
                        "ITEM_ID", e.getItemId(),
                        "ITEM_NAME", e.getItemName(),
                        "ITEM_TYPE_ID", e.getItemTypeId(),
                        "ITEM_TYPE_NAME", e.getItemTypeName(),
                        "QUANTITY", e.getQuantity(),
                        "UNIT_ID", e.getUnitId(),
                        "UNIT_NAME", e.getUnitName()
                )
                .where("SCRAP_ITEM_ID = '" + escapeSql(e.getScrapItemId()) + "'").toTransaction();
    }

    /**
     * Inserts one line under the order named by getScrapId(); the line id must already be set on
     * the bean.
     */
    public Transaction createScrapItem(ScrapItemBean e) {
        return SqlEx.insert("erp_production_scrap_item").columnAndValue(
                "SCRAP_ITEM_ID", e.getScrapItemId(),
                "SCRAP_ID", e.getScrapId(),
                "ITEM_ID", e.getItemId(),
                "ITEM_NAME", e.getItemName(),
                "ITEM_TYPE_ID", e.getItemTypeId(),
                "ITEM_TYPE_NAME", e.getItemTypeName(),
                "QUANTITY", e.getQuantity(),
                "UNIT_ID", e.getUnitId(),
                "UNIT_NAME", e.getUnitName(),
                "FACTID", e.getFactid()
        ).toTransaction();
    }

    /**
     * Returns all lines of one order whose DELETE_TIME is null.
     */
    public List<ScrapItemBean> getScrapItemByScrapId(String scrapId) {
        return SqlEx.dql().select("*").from("erp_production_scrap_item")
                .where("SCRAP_ID = '" + escapeSql(scrapId) + "'").and("DELETE_TIME IS NULL")
                .toEntityList(ScrapItemBean.class);
    }

    /**
     * Skips removed orders, so the code of an order removed by removeScrapById is treated like an
     * unknown one.
     */
    public ScrapBean getScrapByScrapCode(String scrapCode) {
        return SqlEx.dql().select("*").from("erp_production_scrap")
                .where("SCRAP_CODE = '" + escapeSql(scrapCode) + "'").and("DELETE_TIME IS NULL")
                .limit(1).toEntity(ScrapBean.class);
    }

    /**
     * Same filter as getScrapByScrapCode, keyed by the order id instead of its code.
     */
    public ScrapBean getScrapByScrapId(String scrapId) {
        return SqlEx.dql().select("*").from("erp_production_scrap")
                .where("SCRAP_ID = '" + escapeSql(scrapId) + "'").and("DELETE_TIME IS NULL")
                .limit(1).toEntity(ScrapBean.class);
    }

    /**
     * The Integer id is written between quotes as is; a null id becomes the literal text null.
     */
    public ScrapTypeBean getScrapTypeById(Integer id) {
        return SqlEx.dql().select("*").from("erp_production_scrap_type")
                .where("SCRAP_TYPE_ID = '" + id + "'").and("DELETE_TIME IS NULL")
                .limit(1).toEntity(ScrapTypeBean.class);
    }

    /**
     * Same lookup shape as getScrapTypeById, applied to the region table.
     */
    public ScrapRegionBean getScrapRegionById(Integer id) {
        return SqlEx.dql().select("*").from("erp_production_scrap_region")
                .where("SCRAP_REGION_ID = '" + id + "'").and("DELETE_TIME IS NULL")
                .limit(1).toEntity(ScrapRegionBean.class);
    }

    /**
     * Lists every type not marked deleted, with no ORDER BY, so row order is left to the database.
     */
    public List<ScrapTypeBean> getScrapTypeList() {
        return SqlEx.dql().select("*").from("erp_production_scrap_type")
                .where("DELETE_TIME IS NULL")
                .toEntityList(ScrapTypeBean.class);
    }

    /**
     * Lists every region not marked deleted, again without an ordering clause.
     */
    public List<ScrapRegionBean> getScrapRegionList() {
        return SqlEx.dql().select("*").from("erp_production_scrap_region")
                .where("DELETE_TIME IS NULL")
                .toEntityList(ScrapRegionBean.class);
    }

    /**
     * Both status bounds are inclusive and always applied, while an empty date string drops its
     * condition: minStatus 1, maxStatus 3 with an empty minimum date gives STATUS between 1 and 3
     * and only an upper date limit. The date strings must not be null, since isEmpty() is called
     * on them. No factory or house filter is applied, unlike the other overload.
     */
    public List<ScrapBean> getScrapList(int minStatus, int maxStatus, String minPlanBoundTime, String maxPlanBoundTime) {
        return SqlEx.dql().select("*").from("erp_production_scrap")
                .where("DELETE_TIME IS NULL")
                .andIf(!minPlanBoundTime.isEmpty(), "EXECUTE_DATE >= '" + escapeSql(minPlanBoundTime) + "'")
                .andIf(!maxPlanBoundTime.isEmpty(), "EXECUTE_DATE <= '" + escapeSql(maxPlanBoundTime) + "'")
                .and("STATUS >= '" + minStatus + "'").and("STATUS <= '" + maxStatus + "'")
                .toEntityList(ScrapBean.class);
    }
}
