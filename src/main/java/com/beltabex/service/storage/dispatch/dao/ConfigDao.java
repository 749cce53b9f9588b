/*
 * Reads warehouse dispatch configuration from t_sys_kw_dispatch and inventory edit times from
 * t_sys_product_inventory_edit_time through the SqlEx query builder. It returns DispatchConfigBean
 * objects, a Record, a RecordSet or a list of KW_ID values. Filters are built by joining strings
 * into the WHERE text, and single string ids pass through escapeSql first. Several methods are
 * static, so they can be called without the Spring-managed instance.
 */
package com.beltabex.service.storage.dispatch.dao;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.beltabex.service.sold.util.InventoryUtil;
import com.beltabex.service.storage.dispatch.bean.DispatchConfigBean;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class ConfigDao {

    public List<DispatchConfigBean> getWarehouseDispatchList() {
    	List<String> list = new ArrayList<String>();
		// One fixed warehouse id is left out of the result, and rows with a DELETE_TIME are left
		// out too.
		list.add("3075471091313167026");
		
        return SqlEx.dql().select("*").from("t_sys_kw_dispatch").where("DELETE_TIME is null").and("KW_ID NOT IN (" + SqlUtils.joinStrUnique(",",list) + ")").toEntityList(DispatchConfigBean.class);
    }

    public List<DispatchConfigBean> getConfigByEnable() {
        return SqlEx.dql().select("*").from("t_sys_kw_dispatch").where("STATUS = '" + InventoryUtil.kw_fenCangConfig_enableStatus + "'").toEntityList(DispatchConfigBean.class);
    }

    public DispatchConfigBean getConfigById(String id) {
        return SqlEx.dql(60).select("*").from("t_sys_kw_dispatch").where("ID = '" + escapeSql(id) + "'").toEntity(DispatchConfigBean.class);
    }

    /**
     * Returns only the KW_ID column of the enabled rows, not whole config objects.
     */
    public static List<String> getKw_fenCang() {
        return SqlEx.dql().select("*").from("t_sys_kw_dispatch").where("STATUS = '" + InventoryUtil.kw_fenCangConfig_enableStatus + "'").toRecordSet().getStringColumnValues("KW_ID");
    }

    public DispatchConfigBean getWarehouseDispatchById(String id) {
        // limit(1) has no ordering, so if several rows share a KW_ID, which one comes back is not
        // fixed here.
        return SqlEx.dql().select("*").from("t_sys_kw_dispatch").where("KW_ID = '" + escapeSql(id) + "'").limit(1).toEntity(DispatchConfigBean.class);
    }

    /**
     * 获取启用状态的分仓配置，列表非空时只取其中的仓库。
     */
    public List<DispatchConfigBean> getConfigByOrgHouseId(List<String> orgHouseId) {
        // A null list throws NullPointerException at isEmpty before any query runs.
        int enableStatus = InventoryUtil.kw_fenCangConfig_enableStatus;
        return SqlEx.dql().select("*")
                    .from("t_sys_kw_dispatch")
                    .where("STATUS = '" + enableStatus + "'")
                    .andIf(!orgHouseId.isEmpty(),"KW_ID IN (" + SqlUtils.joinStrUnique(",", orgHouseId) + ")")
                    .toEntityList(DispatchConfigBean.class);
    }
    
    public static Record getInventoryEditTime(String kwId) {
    	return SqlEx.dql().select("*").from("t_sys_product_inventory_edit_time").where("KW_ID = '" + escapeSql(kwId) + "'").limit(1).toRecord();
    }
    
    public static RecordSet getInventoryEditTime() {
    	return SqlEx.dql().select("*").from("t_sys_product_inventory_edit_time").toRecordSet();
    }

    // 转义引号和反斜杠，用于拼接到单引号包围的 SQL 字面量中
    private static String escapeSql(String value) {
        // For example, O'Brien becomes O''Brien and a\b becomes a\\b. A null value stays null, and
        // string joining then puts the text null between the quotes.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }
}
