package com.mirifen.repertory.productInventory;

import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.repertory.channel.utils.EntryNode;

/**
 * Inventory lookups and stock occupation keyed by warehouse id, product id and pick date.
 */
public interface InventoryHelp {
    /**
     * 说明： group 类型查询
     *
     * @param kwId       仓库id
     * @param productIds 产品ids
     * @param days       天数
     * @return 数据集合
     */
    RecordSet inventorySj_groupBy_type(String kwId, String[] productIds, Number... days);

    /**
     * The type argument selects which estimate occupation to subtract; pickDate is a date string.
     */
    RecordSet getEstimateOccSub(Integer type, String kwId, String pickDate);

    /**
     * 说明：库存表达式   商家
     *
     * @param kwId       仓库id
     * @param productIds 产品ids
     * @param days       天数
     * @return 数据集合
     */
    RecordSet inventorySj(String kwId, String[] productIds, Number... days);

    /**
     * The Boolean in the result tells whether the occupation succeeded, and the RecordSet carries
     * the rows behind it.
     */
    EntryNode<Boolean, RecordSet> inventory_filter_occupy(String kwId, String productId, String pickDate);

    /**
     * Overload without days; the four-argument form takes an explicit day count.
     */
    RecordSet inventoryRecord(String kwId, String productId, String pickDate);

    /**
     * 说明：库存记录
     *
     * @param kwId      仓库id
     * @param productId 产品id
     * @param days      天数
     * @return 返回对应库存
     */
    RecordSet inventoryRecord(String kwId, String productId, String pickDate, int days);

    /**
     * 说明：库存记录
     *
     * @param kwId      仓库id
     * @param productId 产品id
     * @param pickDate  进货日期
     * @return recorset
     */
    RecordSet inventoryRecordDate(String kwId, String productId, String pickDate);

    /**
     * 功能描述：占用库存
     *
     * @param history
     * @param kwId
     * @param jsons
     * @return
     */
    EntryNode<Boolean, RecordSet> inventoryReview_filter_occupy(String history, String kwId, String pickDate, String jsons);

    /**
     * 功能描述：占用库存
     *
     * @param kwId  仓库
     * @param jsons sku数量
     * @return true or false
     */
    EntryNode<Boolean, RecordSet> inventory_filter_occupy(String kwId, String history, boolean jsons, int type, String form, String param);

    /**
     * 功能描述：通过表达式占用库存
     *
     * @param kw_id     仓库
     * @param product   productId
     * @param pick_time 进货日期
     * @return true or false
     */
    EntryNode<Boolean, RecordSet> inventoryRecord_filter_occupy(String kw_id, String product, String pick_time);

    /**
     * 功能描述：通过表达式占用库存
     *
     * @param jsons
     * @return true or false
     */
    EntryNode<Boolean, RecordSet> inventoryRecord_filter_occupy(String jsons);

    /**
     * 功能描述：计算占用库存
     *
     * @param kwId      仓库id
     * @param productId 产品id
     * @param pickDatOC 进货日期
     * @return 返回数量
     */
    int inventory_filter_occupy_pro(String productId, String kwId, String pickDatOC);

}
