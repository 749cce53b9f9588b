/*
 * Reads and writes product BOM data across four tables: BOM types, BOM headers, their material
 * lines and material tags. Query methods run at once and return beans, and they build material
 * lines through BeanBuild. Write methods return a Transaction built by toTransaction instead of a
 * result.
 */
package com.beltabex.service.production.bom.dao;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.production.bom.bean.BomBean;
import com.beltabex.service.production.bom.bean.BomItemBean;
import com.beltabex.service.production.bom.bean.BomTagBean;
import com.beltabex.service.production.bom.bean.BomTypeBean;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class BomDao {

    /**
     * The int status is compared as a quoted string literal, and every BOM type whose STATUS
     * matches is returned.
     */
    public List<BomTypeBean> getBomTypeListByStatus(int status) {
        List bomTypeBeanList = SqlEx.dql()
                .select("*")
                .from("t_sys_product_bom_type")
                .where("STATUS = '" + status + "'")
                .toEntityList(BomTypeBean.class);
        return bomTypeBeanList;
    }

    /**
     * Looks up one BOM type by id, with the id passed through escapeSql.
     */
    public BomTypeBean getBomTypeById(String bomTypeId) {
        BomTypeBean bomTypeBean = SqlEx.dql()
                .select("*")
                .from("t_sys_product_bom_type")
                .where("BOM_TYPE_ID  = '" + escapeSql(bomTypeId) + "'")
                .toEntity(BomTypeBean.class);
        return bomTypeBean;
    }

    /**
     * Inserts a material line with all eight of its columns, including the comma-joined TAG
     * string. tagList itself is not stored, so only the tag string is persisted.
     */
    public Transaction saveItem(BomItemBean bomItem) {
        Transaction transaction = SqlEx.save("t_sys_product_bom_wl")
                .columnAndValue(
                        "BOM_ID", bomItem.getBomId(),
                        "WL_ID", bomItem.getItemId(),
                        "WL_COUNT", bomItem.getQuantity(),
                        "CREATE_TIME", bomItem.getCreateTime(),
                        "BATCH_LOSS_RATIO", bomItem.getBatchLossRatio(),
                        "TAG", bomItem.getTag(),
                        "UNIT_ID", bomItem.getUnitId(),
                        "TRUE_COUNT", bomItem.getTrueQuantity()
                ).toTransaction();
        return transaction;
    }

    /**
     * Both conditions must match, so only that material's line in that one BOM is deleted, and
     * other BOMs using the same material are untouched.
     */
    public Transaction removeItem(String bomId, String itemId) {
        Transaction transaction = SqlEx.delete("t_sys_product_bom_wl")
                .where("BOM_ID = '" + escapeSql(bomId) + "'")
                .and("WL_ID = '" + escapeSql(itemId) + "'")
                .toTransaction();
        return transaction;
    }

    /**
     * Tags with a DELETE_TIME set count as deleted and are left out.
     */
    public List<BomTagBean> getBomTagList() {
        List bomTagList = SqlEx.dql()
                .select("*")
                .from("t_sys_product_bom_wl_tag")
                .where("DELETE_TIME IS NULL")
                .toEntityList(BomTagBean.class);
        return bomTagList;
    }


    /**
     * Returns every BOM of the product with the given status. A null status becomes the text
     * 'null' in the condition through string concatenation.
     */
    public List<BomBean> getBomByStatus(String itemId, Integer status) {
        List<BomBean> bomBeanList = SqlEx.dql()
                .select("*")
                .from("t_sys_product_bom")
                .where("PRO_ID = '" + escapeSql(itemId) + "'")
                .and("STATUS = '" + status + "'")
                .toEntityList(BomBean.class);
        return bomBeanList;
    }


    /**
     * Changes the status of the BOM rows for one version only.
     */
    public Transaction updateBomStatus(String versionId, Integer status) {
        Transaction transaction = SqlEx.update("t_sys_product_bom")
                .column("STATUS")
                .value(status)
                .where("BOM_VERSION_ID ='" + escapeSql(versionId) + "'")
                .toTransaction();
        return transaction;
    }

    /**
     * Sets the same status on every BOM row of the product, unlike updateBomStatus, which touches
     * one version.
     */
    public Transaction updateAllBomStatus(String itemId, Integer status) {
        Transaction transaction = SqlEx.update("t_sys_product_bom")
                .column("STATUS")
                .value(status)
                .where("PRO_ID = '" + itemId + "'")
                .toTransaction();
        return transaction;
    }

    /**
     * An empty itemId list skips the material filter and returns every line of the BOM. A
     * non-empty list adds a WL_ID IN filter built by SqlUtils.joinStrUnique. Lines come newest
     * first by CREATE_TIME, and a null list throws NullPointerException at the isEmpty check.
     */
    public List<BomItemBean> getBomItemByBom(String bomId, List<String> itemId) {

        RecordSet rs = SqlEx.dql()
                .select("*")
                .from("t_sys_product_bom_wl")
                .where("BOM_ID = '" + escapeSql(bomId) + "'")
                .andIf(!itemId.isEmpty(), "WL_ID IN (" + SqlUtils.joinStrUnique(",", itemId) + ")")
                .orderBy("CREATE_TIME DESC")
                .toRecordSet();

        List<BomItemBean> bomItemBeanList = new ArrayList<>();

        for (Record record : rs) {
            // Each row is converted by BeanBuild, and the list keeps the query's order.
            BomItemBean bomItemBean = BeanBuild.buildBomItemBean(record);
            bomItemBeanList.add(bomItemBean);
        }

        return bomItemBeanList;
    }

    /**
     * Uses the same conversion as getBomItemByBom, but with no material filter and no ordering.
     */
    public List<BomItemBean> getBomItemByBomId(String bomId) {

        RecordSet rs = SqlEx.dql()
                .select("*")
                .from("t_sys_product_bom_wl")
                .where("BOM_ID = '" + bomId + "'")
                .toRecordSet();

        List<BomItemBean> bomItemBeanList = new ArrayList<>();

        for (Record record : rs) {
            BomItemBean bomItemBean = BeanBuild.buildBomItemBean(record);
            bomItemBeanList.add(bomItemBean);
        }

        return bomItemBeanList;
    }


    /**
     * All three keys must match, and limit 1 keeps at most one row even if several match.
     */
    public BomBean getBom(String itemId, String versionId, Integer bomTypeId) {
        BomBean bomBean = SqlEx.dql()
                .select("*")
                .from("t_sys_product_bom")
                .where("PRO_ID = '" + itemId + "'")
                .and("BOM_VERSION_ID = '" + versionId + "'")
                .and("BOM_TYPE_ID = '" + bomTypeId + "'")
                .limit(1L)
                .toEntity(BomBean.class);
        return bomBean;
    }

    /**
     * Writes six header columns; material lines are saved separately through saveItem.
     */
    public Transaction createBom(BomBean bom) {
        Transaction transaction = SqlEx.insert("t_sys_product_bom")
                .columnAndValue(
                        "BOM_ID", bom.getBomId(),
                        "PRO_ID", bom.getProId(),
                        "BOM_NAME", bom.getBomName(),
                        "CREATE_TIME", bom.getCreateTime(),
                        "BOM_VERSION_ID", bom.getBomVersionId(),
                        "STATUS", bom.getStatus()
                ).toTransaction();
        return transaction;
    }

    /**
     * Rewrites the product, name, version and status of the row with the bean's BOM_ID, and leaves
     * CREATE_TIME unchanged.
     */
    public Transaction updateBom(BomBean bom) {
        Transaction transaction = SqlEx.update("t_sys_product_bom")
                .columnAndValue(
                        "PRO_ID", bom.getProId(),
                        "BOM_NAME", bom.getBomName(),
                        "BOM_VERSION_ID", bom.getBomVersionId(),
                        "STATUS", bom.getStatus()
                )
                .where("BOM_ID = '" + bom.getBomId() + "'")
                .toTransaction();
        return transaction;
    }

    /**
     * Doubles each backslash and each single quote, so it's becomes it''s and a\b becomes a\\b.
     * Null is passed through as null.
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

}
