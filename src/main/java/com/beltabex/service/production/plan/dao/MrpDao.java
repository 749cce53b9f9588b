/*
 * Reads and writes material-requirement records in four tables: erp_mrp heads, erp_mrp_item lines
 * keyed by MRP_ID, and erp_mrp_item_use and erp_mrp_item_root_use rows keyed by MRP_ITEM_ID. Every
 * read skips rows whose DELETE_TIME is set, and the remove methods set DELETE_TIME to the current
 * time instead of deleting, so a removed row vanishes from all reads here. Write methods only
 * build and return a Transaction; nothing in this class executes them. Lookup keys are spliced
 * into WHERE text after escaping, while inserted values go through value(...).
 */
package com.beltabex.service.production.plan.dao;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.production.plan.bean.MrpBean;
import com.beltabex.service.production.plan.bean.MrpItemBean;
import com.beltabex.service.production.plan.bean.MrpItemRootUseBean;
import com.beltabex.service.production.plan.bean.MrpItemUseBean;

import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class MrpDao {

    // Escapes a value for use inside a single-quoted SQL literal
    private static String escape(String value) {
        // A null value comes back unchanged and is then concatenated by callers as the four
        // letters null, so the WHERE clause compares against that text.
        if (value == null) {
            return null;
        }
        // Doubles each backslash and each single quote so they are read as part of the value; for
        // example O'Neil becomes O''Neil and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Returns one page of head records, newest CREATE_TIME first, skipping removed rows; begin and
     * limit are passed unchanged to the builder's limit clause.
     */
    public List<MrpBean> pullMrpMainList(int begin, int limit) {
        return SqlEx.dql().select("*").from("erp_mrp")
                .where("DELETE_TIME IS NULL")
                .orderBy("CREATE_TIME DESC")
                .limit(begin, limit)
                .toEntityList(MrpBean.class);
    }
    /**
     * Stamps DELETE_TIME on every head row with this plan code rather than deleting it; items and
     * uses under it are untouched, so each level has its own removal method.
     */
    public Transaction removeMrpByPlanCode(String planCode) {
        return SqlEx.transaction()
                .addEx(
                        SqlEx.update("erp_mrp").column("DELETE_TIME")
                        .value(DateUtils.now())
                        .where("PLAN_CODE = '" + escape(planCode) + "'")
                );
    }
    /**
     * Marks every item row of one head as removed, keyed by MRP_ID, in the same build-and-return
     * way.
     */
    public Transaction removeMrpItemByMrpId(String mrpId) {
        return SqlEx.transaction()
                .addEx(
                        SqlEx.update("erp_mrp_item").column("DELETE_TIME")
                        .value(DateUtils.now())
                        .where("MRP_ID = '" + escape(mrpId) + "'")
                );
    }

    /**
     * Marks the root-use rows of one item as removed, keyed by MRP_ITEM_ID.
     */
    public Transaction removeMrpItemRootUseByMrpItemId(String mrpItemId) {
        return SqlEx.transaction()
                .addEx(
                        SqlEx.update("erp_mrp_item_root_use").column("DELETE_TIME")
                        .value(DateUtils.now())
                        .where("MRP_ITEM_ID = '" + escape(mrpItemId) + "'")
                );
    }

    /**
     * Separate from the root-use removal, so both must be built to clear all of an item's usage
     * rows.
     */
    public Transaction removeMrpItemUseByMrpItemId(String mrpItemId) {
        return SqlEx.transaction()
                .addEx(
                        SqlEx.update("erp_mrp_item_use").column("DELETE_TIME")
                        .value(DateUtils.now())
                        .where("MRP_ITEM_ID = '" + escape(mrpItemId) + "'")
                );
    }

    /**
     * Maps the matching row that is not removed to a MrpBean; what comes back when nothing matches
     * is decided by toEntity.
     */
    public MrpBean getMrpByMrpCode(String mrpCode) {
        return SqlEx.dql().select("*").from("erp_mrp")
                .where("MRP_CODE =" + "'" + escape(mrpCode) + "'")
                .and("DELETE_TIME IS NULL")
                .toEntity(MrpBean.class);
    }

    /**
     * Same lookup keyed by plan code; once its head is removed, a plan is no longer found here.
     */
    public MrpBean getMrpByPlanCode(String planCode) {
        return SqlEx.dql().select("*").from("erp_mrp")
                .where("PLAN_CODE =" + "'" + escape(planCode) + "'")
                .and("DELETE_TIME IS NULL")
                .toEntity(MrpBean.class);
    }

    /**
     * Lists the live items of one head in no stated order.
     */
    public List<MrpItemBean> getMrpItemByMrpId(String mrpId) {
        return SqlEx.dql().select("*").from("erp_mrp_item")
                .where("MRP_ID =" + "'" + escape(mrpId) + "'")
                .and("DELETE_TIME IS NULL")
                .toEntityList(MrpItemBean.class);
    }

    /**
     * Live use rows of one item, sorted by USE_ITEM_NAME so the list order is fixed by name.
     */
    public List<MrpItemUseBean> getMrpItemUseByMrpItemId(String mrpItemId) {
        return SqlEx.dql().select("*").from("erp_mrp_item_use")
                .where("MRP_ITEM_ID =" + "'" + escape(mrpItemId) + "'")
                .and("DELETE_TIME IS NULL")
                .orderBy("USE_ITEM_NAME")
                .toEntityList(MrpItemUseBean.class);
    }

    /**
     * Same read against the root-use table, with the same name ordering.
     */
    public List<MrpItemRootUseBean> getMrpItemRootUseByMrpItemId(String mrpItemId) {
        return SqlEx.dql().select("*").from("erp_mrp_item_root_use")
                .where("MRP_ITEM_ID =" + "'" + escape(mrpItemId) + "'")
                .and("DELETE_TIME IS NULL")
                .orderBy("USE_ITEM_NAME")
                .toEntityList(MrpItemRootUseBean.class);
    }

    /**
     * Inserts one head row from ids already set on the bean; nothing is generated here, so MRP_ID
     * must be set before items reference it. DELETE_TIME is left out, keeping the new row visible
     * to the reads.
     */
    public Transaction createMrp(MrpBean mrp) {
        return SqlEx.transaction()
                .addEx(
                        SqlEx.insert("erp_mrp").column(
                                "MRP_ID",
                                "CREATE_USER_ID",
                                "CREATE_USER_NAME",
                                "CREATE_TIME",
                                "MRP_CODE",
                                "PLAN_CODE",
                                "PRODUCTION_DATE"
                        ).value(mrp.getMrpId(),
                                mrp.getCreateUserId(),
                                mrp.getCreateUserName(),
                                mrp.getCreateTime(),
                                mrp.getMrpCode(),
                                mrp.getPlanCode(),
                                mrp.getProductionDate())
                );
    }

    /**
     * Adds one insert per item to a single Transaction; an empty list yields a Transaction with no
     * statements. MRP_ID ties each item to its head, and MRP_ITEM_ID is what use rows point to.
     */
    public Transaction createMrpItem(List<? extends MrpItemBean> mrpItemList) {
        Transaction t = SqlEx.transaction();
        for (MrpItemBean item : mrpItemList) {
            t.addEx(
                    SqlEx.insert("erp_mrp_item").column(
                            "MRP_ITEM_ID",
                            "ITEM_ID",
                            "MRP_ID",
                            "ITEM_NAME",
                            "PLAN_QUANTITY",
                            "UNIT",
                            "BOM_VERSION_ID",
                            "ITEM_TYPE_ID",
                            "ITEM_TYPE_NAME"
                    ).value(
                            item.getMrpItemId(),
                            item.getItemId(),
                            item.getMrpId(),
                            item.getItemName(),
                            item.getPlanQuantity(),
                            item.getUnit(),
                            item.getBomVersionId(),
                            item.getItemTypeId(),
                            item.getItemTypeName()
                    )
            );
        }
        return t;
    }

    /**
     * Accepts any Collection, such as a set, unlike the List taken by the item-use insert; the
     * columns match that method's.
     */
    public Transaction createMrpItemRootUse(Collection<? extends MrpItemRootUseBean> mrpItemUseList) {
        Transaction t = SqlEx.transaction();
        for (MrpItemRootUseBean use : mrpItemUseList) {
            t.addEx(
                    SqlEx.insert("erp_mrp_item_root_use").column(
                            "USE_ID",
                            "USE_ITEM_ID",
                            "MRP_ITEM_ID",
                            "USE_ITEM_NAME",
                            "QUANTITY",
                            "UNIT"
                    ).value(
                            use.getUseId(),
                            use.getUseItemId(),
                            use.getMrpItemId(),
                            use.getUseItemName(),
                            use.getQuantity(),
                            use.getUnit()
                    )
            );
        }
        return t;
    }

    /**
     * Builds one insert per use row into erp_mrp_item_use, each bound through value(...) rather
     * than spliced into SQL text.
     */
    public Transaction createMrpItemUse(List<? extends MrpItemUseBean> mrpItemUseList) {
        Transaction t = SqlEx.transaction();
        for (MrpItemUseBean use : mrpItemUseList) {
            t.addEx(
                    SqlEx.insert("erp_mrp_item_use").column(
                            "USE_ID",
                            "USE_ITEM_ID",
                            "MRP_ITEM_ID",
                            "USE_ITEM_NAME",
                            "QUANTITY",
                            "UNIT"
                    ).value(
                            use.getUseId(),
                            use.getUseItemId(),
                            use.getMrpItemId(),
                            use.getUseItemName(),
                            use.getQuantity(),
                            use.getUnit()
                    )
            );
        }
        return t;
    }
}
