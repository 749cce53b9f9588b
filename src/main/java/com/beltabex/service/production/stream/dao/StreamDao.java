package com.beltabex.service.production.stream.dao;

import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.production.stream.bean.StreamBean;
import com.beltabex.service.production.stream.bean.StreamItemBean;
import com.beltabex.service.production.stream.bean.vo.StreamReportVO;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 出入库流水 Dao
 */
@Repository
public class StreamDao {

    /**
     * Only builds the insert as a Transaction; nothing is written until the caller executes it.
     */
    public Transaction createStream(StreamBean stream) {
        return SqlEx.insert("erp_stream")
                .columnAndValue("STREAM_CODE", stream.getStreamCode(),
                        "SOURCE_CODE", stream.getSourceCode(),
                        "CREATE_TIME", stream.getCreateTime(),
                        "SOURCE_TIME", stream.getSourceTime(),
                        "SOURCE_TYPE_ID", stream.getSourceTypeId(),
                        "TRANSACTION_CODE", stream.getTransactionCode())
                .toTransaction();
    }

    public Transaction createStreamItem(StreamItemBean stream) {
        return SqlEx.insert("erp_stream_item")
                .columnAndValue("STREAM_ITEM_CODE", stream.getStreamItemCode(),
                        "KW_ID", stream.getKwId(),
                        "PRODUCTION_DATE", stream.getProductionDate(),
                        "QUANTITY", stream.getQuantity(),
                        "ITEM_ID", stream.getItemId(),
                        "SUM_TYPE", stream.getSumType(),
                        "PICKUP_TIME", stream.getPickupTime(),
                        "STREAM_CODE", stream.getStreamCode())
                .toTransaction();
    }

    /**
     * 查询 指定 商品ID 指定 仓库ID 指定日期 库存报表
     *
     * @param itemId     商品ID
     * @param kwId       仓库ID
     * @param pickupTime 日期
     * @return 库存报表
     */
    public List<StreamReportVO> getStreamReport(String itemId, String kwId, String pickupTime) {
        // Net stock per batch: rows with SUM_TYPE 1 add and rows with SUM_TYPE 2 subtract. For
        // example, in 10 and out 3 gives 7. Only QUANTITY > 0 rows count, so negative entries are
        // ignored. Rows are grouped by production date, item and warehouse, so each batch yields one row.
        return SqlEx.dql()
                .select("SUM(CASE WHEN t1.SUM_TYPE = 1 THEN t1.QUANTITY WHEN t1.SUM_TYPE = 2 THEN (0 - t1.QUANTITY) ELSE 0 END ) QUANTITY,t1.PRODUCTION_DATE,t1.ITEM_ID,t1.KW_ID")
                .from("erp_stream_item t1")
                .where("t1.ITEM_ID = '" + escape(itemId) + "'")
                .and("t1.KW_ID = '" + escape(kwId) + "'")
                .and("t1.PICKUP_TIME <= '" + escape(pickupTime) + "'")
                .and("t1.QUANTITY > 0")
                .groupBy("t1.PRODUCTION_DATE,t1.ITEM_ID,t1.KW_ID")
                .orderBy("t1.PRODUCTION_DATE")
                .toEntityList(StreamReportVO.class);
    }

    /**
     * 转义拼接进 SQL 字符串字面量的值，null 原样返回
     */
    private static String escape(String value) {
        // A null value yields the text 'null' when concatenated into the SQL, so it matches
        // literally rather than as SQL NULL.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added while escaping quotes are not
        // escaped again. A single quote is doubled, so a' becomes a''.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

}
