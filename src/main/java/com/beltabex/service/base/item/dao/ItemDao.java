/*
 * Data access for the t_sys_wl item table, built on the SqlEx fluent query builder. Reads use two
 * filter styles. The methods with uppercase parameters skip a filter when its string is empty or
 * equals "999", while the later overloads skip only empty strings. Most reads add DELETE_TIME IS
 * NULL. Writes return the Transaction built by SqlEx to the caller instead of a row count. String
 * values concatenated into WHERE text go through escape, and mapping rows to beans is left to
 * BeanBuild.
 */
package com.beltabex.service.base.item.dao;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.base.item.bean.ItemBean;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class ItemDao {

    // 转义拼接进SQL字符串的值
    private static String escape(String value) {
        // Doubles each backslash and each single quote, so ab'c becomes ab''c and a\b becomes
        // a\\b. Null passes through as null, which string concatenation then writes as the text
        // null inside the quotes.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * 使用条件查询数量
     *
     * @param WL_CODE
     * @param DEPARTMENT_ID
     * @param WL_MODEL
     * @param WL_TYPE_ID
     * @param FOOT_WL_TYPE_ID
     * @param WL_SPEC
     * @param WL_NAME
     * @param GYS_ID
     * @return
     */
    public int countItem(String WL_CODE, String DEPARTMENT_ID,
                         String WL_MODEL, String WL_TYPE_ID,
                         List<String> FOOT_WL_TYPE_ID, String WL_SPEC,
                         String WL_NAME, String GYS_ID){
        // Every String filter must be non-null, because length() is called on it, and
        // FOOT_WL_TYPE_ID must be a non-null list. A string filter applies only when it is
        // non-empty and not "999", and the type list applies only when it has entries. For
        // example, WL_CODE "A1" with every other string empty and an empty list counts undeleted
        // rows whose code contains A1. The filters must stay identical to getItemList's, or the
        // count will not match the pages.
        return (int)SqlEx.dql()
                        .select("count(1) c")
                        .from("t_sys_wl")
                        .where("DELETE_TIME IS NULL")
                        .andIf((WL_MODEL.length() > 0 && !WL_MODEL.equals("999")), "WL_MODEL='" + escape(WL_MODEL) + "'")
                        .andIf((WL_CODE.length() > 0 && !WL_CODE.equals("999")) , " WL_CODE LIKE '%" + escape(WL_CODE) + "%'")
                        .andIf((WL_TYPE_ID.length() > 0 && !WL_TYPE_ID.equals("999")), "WL_TYPE_ID='" + escape(WL_TYPE_ID) + "'")
                        .andIf(FOOT_WL_TYPE_ID.size() > 0, "FOOT_WL_TYPE_ID in (" + SqlUtils.joinStrUnique(",", FOOT_WL_TYPE_ID) + ")")
                        .andIf((WL_SPEC.length() > 0 && !WL_SPEC.equals("999")),  "WL_SPEC LIKE '%" + escape(WL_SPEC) + "%'")
                        .andIf((WL_NAME.length() > 0 && !WL_NAME.equals("999")), "WL_NAME LIKE '%"+ escape(WL_NAME) + "%'")
                        .andIf((GYS_ID.length() > 0 && !GYS_ID.equals("999")), "GYS_ID LIKE '%"+ escape(GYS_ID) + "%'")
                        .andIf((DEPARTMENT_ID.length() > 0 && !DEPARTMENT_ID.equals("999")), "DEPARTMENT_ID = '" + escape(DEPARTMENT_ID) + "'")
                        .toRecord()
                        .getInt("c");
     }

    /**
     * 使用条件查询物料
     * @param WL_CODE
     * @param DEPARTMENT_ID
     * @param WL_MODEL
     * @param WL_TYPE_ID
     * @param FOOT_WL_TYPE_ID
     * @param WL_SPEC
     * @param WL_NAME
     * @param GYS_ID
     * @param begin
     * @param count
     * @return
     */
    public RecordSet getItemList(String WL_CODE, String DEPARTMENT_ID,
                                 String WL_MODEL, String WL_TYPE_ID,
                                 List<String> FOOT_WL_TYPE_ID, String WL_SPEC,
                                 String WL_NAME, String GYS_ID, int begin, int count){
        // Uses the same filters as the first countItem, sorts by CREATE_TIME newest first and
        // passes begin and count to limit unchanged. Because the order is fixed, successive pages
        // do not shuffle rows unless two share a CREATE_TIME.
        return SqlEx.dql()
                    .select("*")
                    .from("t_sys_wl")
                    .where("DELETE_TIME IS NULL")
                    .andIf((WL_MODEL.length() > 0 && !WL_MODEL.equals("999")) , "WL_MODEL='" + escape(WL_MODEL) + "'")
                    .andIf((WL_CODE.length() > 0 && !WL_CODE.equals("999")) , " WL_CODE LIKE '%" + escape(WL_CODE) + "%'")
                    .andIf((WL_TYPE_ID.length() > 0 && !WL_TYPE_ID.equals("999")), "WL_TYPE_ID='" + escape(WL_TYPE_ID) + "'")
                    .andIf(FOOT_WL_TYPE_ID.size() > 0, "FOOT_WL_TYPE_ID in (" + SqlUtils.joinStrUnique(",", FOOT_WL_TYPE_ID) + ")")
                    .andIf((WL_SPEC.length() > 0 && !WL_SPEC.equals("999")),  "WL_SPEC LIKE '%" + escape(WL_SPEC) + "%'")
                    .andIf((WL_NAME.length() > 0 && !WL_NAME.equals("999")) , "WL_NAME LIKE '%"+ escape(WL_NAME) + "%'")
                    .andIf((GYS_ID.length() > 0 && !GYS_ID.equals("999")) , "GYS_ID LIKE '%"+ escape(GYS_ID) + "%'")
                    .andIf((DEPARTMENT_ID.length() > 0 && !DEPARTMENT_ID.equals("999")), "DEPARTMENT_ID = '" + escape(DEPARTMENT_ID) + "'")
                    .orderBy("CREATE_TIME DESC")
                    .limit(begin,count)
                    .toRecordSet();
    }

    /**
     * Overload with the other filter style: only an empty string skips a filter, "999" has no
     * special meaning, and a null argument throws on isEmpty. Status values are compared as quoted
     * strings, and SEAL_STATUS is always fixed to '0', which matches Constant.ITEM_SEAL_DISABLE.
     */
    public int countItem(String itemName, String itemTypeId, String bomStatus, String soldStatus) {
        long total = SqlEx.dql()
                .select("count(1)c")
                .from("t_sys_wl")
                .where("DELETE_TIME IS NULL")
                .andIf(!itemName.isEmpty(),"WL_NAME like '%" + escape(itemName) + "%'")
                .andIf(!itemTypeId.isEmpty(),"WL_TYPE_ID = '" + escape(itemTypeId) + "'")
                .andIf(!bomStatus.isEmpty(),"BOM_STATUS = '" + escape(bomStatus) + "'")
                .andIf(!soldStatus.isEmpty(),"SOLD_STATUS = '" + escape(soldStatus) + "'")
                .and("SEAL_STATUS = '0'")
                .toRecord()
                .getInt("c");
        return (int)total;

    }

    /**
     * An empty itemTypeId drops the type condition, so the result is the WL_ID of every undeleted
     * item. A null itemTypeId throws.
     */
    public List<String> getItemIdByType(String itemTypeId) {
        List<String> idList = SqlEx.dql()
                .select("WL_ID")
                .from("t_sys_wl")
                .where("DELETE_TIME IS NULL")
                .andIf(!itemTypeId.isEmpty(),"WL_TYPE_ID = '" + escape(itemTypeId) + "'")
                .toRecordSet()
                .getStringColumnValues("WL_ID");
        return idList;
    }

    public List<ItemBean> getItemListById(List<String> itemIdList) {
        // Returns early on an empty list, because an IN clause with nothing inside is not valid
        // SQL. The fresh ArrayList lets callers add to the result.
        if(itemIdList.isEmpty()){
            return new ArrayList<>();
        }
        // This query has no DELETE_TIME condition, so ids of deleted items still come back as
        // beans.
        RecordSet rs = SqlEx.dql()
                            .select("*")
                            .from("t_sys_wl")
                            .where("WL_ID IN (" + SqlUtils.joinStrUnique(",",itemIdList) + ")")
                            .toRecordSet();
        List<ItemBean> itemList = new ArrayList<>();
        for (Record record: rs){
            ItemBean itemBean = BeanBuild.buildItemBean(record);
            itemList.add(itemBean);
        }
        return itemList;
    }


    /**
     * Paged list with the empty-string filter style, where sealStatus is an optional filter rather
     * than fixed. With no orderBy, rows come in whatever order the database returns.
     */
    public List<ItemBean> getItemList(int begin, int size, String itemName, String itemTypeId, String bomStatus, String soldStatus, String sealStatus) {
        RecordSet rs  = SqlEx.dql()
                .select("*")
                .from("t_sys_wl")
                .where("DELETE_TIME IS NULL")
                .andIf(!itemName.isEmpty(),"WL_NAME like '%" + escape(itemName) + "%'")
                .andIf(!itemTypeId.isEmpty(),"WL_TYPE_ID = '" + escape(itemTypeId) + "'")
                .andIf(!bomStatus.isEmpty(),"BOM_STATUS = '" + escape(bomStatus) + "'")
                .andIf(!soldStatus.isEmpty(),"SOLD_STATUS = '" + escape(soldStatus) + "'")
                .andIf(!sealStatus.isEmpty(),"SEAL_STATUS = '" + escape(sealStatus) + "'")
                .limit(begin,size)
                .toRecordSet();
        List<ItemBean> itemList = new ArrayList<>();
        for (Record record: rs){
            ItemBean itemBean = BeanBuild.buildItemBean(record);
            itemList.add(itemBean);
        }
        return itemList;
    }

    /**
     * Deleted rows are excluded, so an id whose row has DELETE_TIME set is treated like an unknown
     * id. Either way the caller gets whatever BeanBuild makes of the result, which is null for a
     * null or empty record.
     */
    public ItemBean getItemById(String itemId){
        Record record = SqlEx.dql()
                .select("*")
                .from("t_sys_wl")
                .where("WL_ID = '" + escape(itemId) + "'")
                .and("DELETE_TIME IS NULL")
                .limit(1L)
                .toRecord();
        ItemBean itemBean = BeanBuild.buildItemBean(record);
        return itemBean;
    }

    /**
     * Matches the code exactly, unlike the LIKE filter on WL_CODE in countItem. With limit 1, if
     * several undeleted items share a code, only one of them is returned.
     */
    public ItemBean getItemByCode(String itemCode) {
        Record record = SqlEx.dql()
                .select("*")
                .from("t_sys_wl")
                .where("WL_CODE = '" + escape(itemCode) + "'")
                .and("DELETE_TIME IS NULL")
                .limit(1L)
                .toRecord();
        ItemBean itemBean = BeanBuild.buildItemBean(record);
        return itemBean;
    }

    /**
     * The new code goes through value() rather than into the SQL text, and only itemId is escaped
     * into the WHERE clause. There is no DELETE_TIME condition, so a deleted row's code can be
     * changed too.
     */
    public Transaction updateItemCode(String itemId, String itemCode) {
        return SqlEx.update("t_sys_wl")
                .column("WL_CODE")
                .value(itemCode)
                .where("WL_ID = '" + escape(itemId) + "'")
                .toTransaction();
    }

    /**
     * WL_ID, CREATE_TIME, CREATE_USER_ID, CREATE_USER_NAME and DELETE_TIME are not in the column
     * list, so an update keeps the row's id, creator and creation time. Every other listed column
     * is set from the bean. The bean's itemId alone selects the row, so it must be set.
     */
    public Transaction updateItem(ItemBean item) {
        return SqlEx.update("t_sys_wl")
                    .columnAndValue(
                            "WL_MODEL",item.getItemModel(),
                            "WL_TYPE",item.getItemTypeName(),
                            "WL_CODE",item.getCode(),
                            "WL_SPEC",item.getSpec(),
                            "WL_NAME",item.getName(),
                            "WL_DW",item.getUnit(),
                            "WL_DAILY_USED",item.getDailyUsed(),
                            "GYS_ID",item.getGysId(),
                            "GYS_PERIOD",item.getGysPeriod(),
                            "SAFE_PERIOD",item.getSafePeriod(),
                            "WL_PRICE",item.getPrice(),
                            "MEMO",item.getRemark(),
                            "WL_TYPE_ID",item.getItemTypeId(),
                            "UNIT_ID",item.getUnitId(),
                            "SOLD_STATUS",item.getSoldStatus(),
                            "PURCHASE_STATUS",item.getPurchaseStatus(),
                            "BOM_STATUS",item.getBomStatus(),
                            "PROXY_STATUS",item.getProxyStatus(),
                            "SEAL_STATUS",item.getSealStatus(),
                            "TRANSPORT_TYPE",item.getTransportType(),
                            "IS_ESTIMATE_CONTROL",item.getIsEstimateControl(),
                            "IS_OUT_PRODUCTION",item.getIsOutProduction(),
                            "IS_OCCUPY_TRUE_INVENTORY",item.getIsOccupyTrueInventory(),
                            "FOOT_WL_TYPE",item.getFootItemTypeName(),
                            "FOOT_WL_TYPE_ID",item.getFootItemTypeId(),
                            "DEPARTMENT_ID",item.getDepartmentId()
                    )
                    .where("WL_ID = '" + escape(item.getItemId()) + "'")
                    .toTransaction();
    }


    /**
     * Writes every column BeanBuild reads except DELETE_TIME, leaving that column to the table.
     * WL_ID and CREATE_TIME come from the bean, because nothing here generates them.
     */
    public Transaction createItem(ItemBean item) {
        return SqlEx.insert("t_sys_wl")
                    .columnAndValue(
                            "WL_ID",item.getItemId(),
                            "WL_MODEL",item.getItemModel(),
                            "WL_TYPE",item.getItemTypeName(),
                            "WL_CODE",item.getCode(),
                            "WL_SPEC",item.getSpec(),
                            "WL_NAME",item.getName(),
                            "WL_DW",item.getUnit(),
                            "WL_DAILY_USED",item.getDailyUsed(),
                            "GYS_ID",item.getGysId(),
                            "GYS_PERIOD",item.getGysPeriod(),
                            "SAFE_PERIOD",item.getSafePeriod(),
                            "WL_PRICE",item.getPrice(),
                            "MEMO",item.getRemark(),
                            "CREATE_TIME",item.getCreateTime(),
                            "WL_TYPE_ID",item.getItemTypeId(),
                            "UNIT_ID",item.getUnitId(),
                            "SOLD_STATUS",item.getSoldStatus(),
                            "PURCHASE_STATUS",item.getPurchaseStatus(),
                            "BOM_STATUS",item.getBomStatus(),
                            "PROXY_STATUS",item.getProxyStatus(),
                            "SEAL_STATUS",item.getSealStatus(),
                            "CREATE_USER_ID",item.getCreateUserId(),
                            "CREATE_USER_NAME",item.getCreateUserName(),
                            "TRANSPORT_TYPE",item.getTransportType(),
                            "IS_ESTIMATE_CONTROL",item.getIsEstimateControl(),
                            "IS_OUT_PRODUCTION",item.getIsOutProduction(),
                            "IS_OCCUPY_TRUE_INVENTORY",item.getIsOccupyTrueInventory(),
                            "FOOT_WL_TYPE",item.getFootItemTypeName(),
                            "FOOT_WL_TYPE_ID",item.getFootItemTypeId(),
                            "DEPARTMENT_ID",item.getDepartmentId()

                    )
                    .toTransaction();
    }

}
