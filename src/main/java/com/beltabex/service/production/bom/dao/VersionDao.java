/*
 * Manages BOM version rows: it changes the status of one version or of all a product's versions,
 * inserts a version, computes the next version number and fetches a version by id. Writes return a
 * Transaction and reads query at once. Both reads skip versions that have a DELETE_TIME.
 */
package com.beltabex.service.production.bom.dao;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.production.bom.bean.VersionBean;

public class VersionDao {


    /**
     * Affects only the row with this version id.
     */
    public Transaction updateVersionStatus(String versionId, Integer status) {

        Transaction transaction = SqlEx.update("t_sys_product_bom_version")
                .column("STATUS").value(status)
                .where("BOM_VERSION_ID = '" + escape(versionId) + "'")
                .toTransaction();
        return transaction;
    }


    /**
     * Sets one status on every version of the product, including deleted ones, since DELETE_TIME
     * is not checked here.
     */
    public Transaction updateAllVersionStatus(String itemId, Integer status) {

        Transaction transaction = SqlEx.update("t_sys_product_bom_version")
                .column("STATUS").value(status)
                .where("PRO_ID = '" + itemId + "'")
                .toTransaction();
        return transaction;

    }


    /**
     * Inserts eight columns; DELETE_TIME is not written by this insert.
     */
    public Transaction createVersion(VersionBean version) {

        Transaction transaction = SqlEx.insert("t_sys_product_bom_version")
                .columnAndValue(
                        "BOM_VERSION_ID", version.getBomVersionId(),
                        "VERSION_NUMBER", version.getVersionNumber(),
                        "REMARK", version.getRemark(),
                        "CREATE_TIME", version.getCreateTime(),
                        "CREATE_PERSON", version.getCreatePerson(),
                        "VERSION_NAME", version.getVersionName(),
                        "PRO_ID", version.getProId(),
                        "STATUS", version.getStatus()
                ).toTransaction();
        return transaction;
    }


    /**
     * The newest live version is chosen by CREATE_TIME, not by the highest number. If the newest
     * row holds 3, the result is 4 even when an older row holds 5.
     */
    public long newVersionNumber(String itemId) {

        // 取该物料最近一个版本号加一
        Record record = SqlEx.dql()
                .select("VERSION_NUMBER")
                .from("t_sys_product_bom_version")
                .where("DELETE_TIME IS NULL")
                .and("PRO_ID = '" + escape(itemId) + "'")
                .orderBy("CREATE_TIME DESC")
                .limit(1L).toRecord();
        // The int that is read is widened to long before one is added.
        long i = record.getInt("VERSION_NUMBER") + 1L;

        return i;
    }


    /**
     * Returns the version only while its DELETE_TIME is null.
     */
    public VersionBean getVersionById(String versionId) {
        VersionBean versionBean = SqlEx.dql()
                .select("*")
                .from("t_sys_product_bom_version")
                .where("BOM_VERSION_ID = '" + escape(versionId) + "'")
                .and("DELETE_TIME IS NULL")
                .limit(1L)
                .toEntity(VersionBean.class);
        return versionBean;
    }

    /**
     * Quotes the same way as BomDao.escapeSql: backslashes and single quotes are doubled, and null
     * stays null.
     */
    private static String escape(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

}
