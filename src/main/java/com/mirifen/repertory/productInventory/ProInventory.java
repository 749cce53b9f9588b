package com.mirifen.repertory.productInventory;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.entity.t_mall_order_group_product;
import com.mirifen.repertory.channel.utils.JsonParams;

import java.util.List;
import java.util.Map;

/**
 * Inventory write operations, batch queries and edit logging for the stock screens.
 */
public interface ProInventory {

    /**
     * 说明：添加库存
     *
     * @param kwId       kw
     * @param productId  productId
     * @param pickDate   pickDate
     * @param skuId      skuId
     * @param amount     amount
     * @return true or false
     */
    boolean add_inventoryRecordCount(String kwId, String productId, String pickDate, String skuId, long amount);

    /**
     * 功能描述：添加删除数量
     *
     * @param kwId       kwId
     * @param id         id
     * @return true or false
     */
    boolean add_inventoryCount(String kwId, long id);

    /**
     * Batch rows for the given warehouse id.
     */
    RecordSet query_productBatch(String kw);

    /**
     * @param products
     * @param kwId
     * @param pickDate
     * @return
     * @throws ServerException
     */
    Map.Entry<List, List> build_fushInventoryPoint(List<t_mall_order_group_product> products, String kwId, String pickDate) throws ServerException;

    boolean create_remark_log_type(String name);

    RecordSet query_inventory_edit_remark_type();

    RecordSet query_production_sku( String kwId, String pickDate,String productId, String status );

    RecordSet query_productionSku_duanHuo( String pickDate);

    RecordSet query_productionSku_duanHuo(String kwId,String pickDate);

    /**
     * Records an inventory edit with its old and new value lists so the change can be traced back
     * to the user.
     */
    boolean log_update_inventoryCount(String userName, long caseType, long typeId, List oldValue, List newValue, String kwId, JsonParams jp);

    /**
     * Hours are passed as strings and stored per warehouse and item.
     */
    boolean saveInventoryConfig(String kwId, String itemId, String openHour, String closeHour, String ddClosePick);
    RecordSet query_production_kpi(String productId,String pickDate,String ststus,String isUseTmp);
    Record query_inventory_edit_log(long version, long remarkId, String startTime, String endTime, String itemName, String logType,  String streets, String itemIds, String userId);
}
